// Stand-in for the juno library's Files, which no registry serves: only the members this program calls.
package juno.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;

public final class Files {

    private Files() {}

    public static String readString(File file, Charset charset) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), charset);
    }

    public static String readString(File file, String encoding) throws IOException {
        return readString(file, Charset.forName(encoding));
    }

    public static String readString(File file) throws IOException {
        return readString(file, "UTF-8");
    }

    public static void write(File file, String contents, boolean append, String encoding) throws IOException {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(contents.getBytes(encoding));
        }
    }

    public static void copy(File src, File dest) throws IOException {
        java.nio.file.Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
