/*
 * Registers every item's folder with one WatchService for file creation, and runs a daemon thread
 * that takes each batch of events, waits briefly and passes each new file to the listener. For
 * each file it gathers the items whose folder is the file's parent, sorts them, and hands over
 * their models, so one listener can choose among several items sharing a folder. Files are handled
 * one at a time on that thread, so a slow listener delays the next file. close ends the service,
 * which makes take throw and stops the thread.
 */
package zaldetra.services;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

import juno.util.Util;

import zaldetra.utils.Log;

/**
 * Watches the path() of each item; a new file in one is handed, with the models of the items on
 * that folder in compareTo order, to the listener, on the watcher's own thread.
 */
public class WatchFiles<T> implements Closeable {

    public interface OnPath<T> extends Comparable<T> {

        File path();

        T model();
    }

    public interface OnFile<T> {

        void onFile(File file, List<T> models);
    }

    /**
     * Folders are registered only in the constructor, so a folder an item gets later is not
     * watched.
     */
    private final List<? extends OnPath<T>> items;
    private final OnFile<T> listener;
    private final WatchService service = FileSystems.getDefault().newWatchService();

    public WatchFiles(List<? extends OnPath<T>> items, OnFile<T> listener) throws IOException {
        this.items = items;
        this.listener = listener;
        for (OnPath<T> item : items) {
            // Items without a folder are skipped here and are never matched in onFile.
            if (item.path() != null) {
                item.path().toPath().register(service, StandardWatchEventKinds.ENTRY_CREATE);
            }
        }
    }

    public WatchFiles<T> start() {
        Thread thread = new Thread(this::run, "WatchFiles");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    private void run() {
        try {
            while (true) {
                WatchKey key = service.take();
                Path dir = (Path) key.watchable();
                for (WatchEvent<?> event : key.pollEvents()) {
                    if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                        // lets whoever creates the file finish writing it
                        Util.delay(500);
                        onFile(dir.resolve((Path) event.context()).toFile());
                    }
                }
                // Without the reset, the key gets no further events for that folder.
                key.reset();
            }
        } catch (Exception e) {
            // closed
            Log.d("WatchFiles stopped: %s", e);
        }
    }

    private void onFile(File file) {
        List<OnPath<T>> onPath = new ArrayList<>();
        for (OnPath<T> item : items) {
            if (item.path() != null && item.path().toPath().equals(file.toPath().getParent())) {
                onPath.add(item);
            }
        }
        // An item is compared with the other's model, so two layouts on one folder come out in
        // their compareTo order and the listener tries the first of them first.
        onPath.sort((a, b) -> a.compareTo(b.model()));
        List<T> models = new ArrayList<>();
        for (OnPath<T> item : onPath) {
            models.add(item.model());
        }
        listener.onFile(file, models);
    }

    @Override
    public void close() throws IOException {
        service.close();
    }
}
