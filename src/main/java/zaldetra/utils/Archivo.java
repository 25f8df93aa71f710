/*
 * Static file helpers: folder and file creation with parents made on demand, path joining, text
 * reading and writing, zip listing and extraction, unique file naming, recursive deletion, date
 * sorting and per-OS base folders for shared and per-user data. The path constants are computed at
 * class load from system properties and from appData and userData, so their values depend on the
 * running OS. Zip extraction uses newFileIfExists so extracted files do not overwrite existing
 * ones, and checks that every entry stays inside the target folder.
 */
package zaldetra.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import juno.io.Files;
import juno.io.IOUtils;
import juno.util.Util;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

public class Archivo {

    public static final String USER_DIR = System.getProperty("user.dir");
    public static final String USER_HOME = System.getProperty("user.home");
    public static final String TMPDIR = System.getProperty("java.io.tmpdir");

    public static final String appPath = USER_DIR;
    public static final String appDataPath = fPath(appData(), "PDF Label CUT");
    public static final String userDataPath = fPath(userData(), "PDF Label CUT");
    public static final String appTmpPath = fPath(TMPDIR, "PDF Label CUT");

    /**
     * Returns root/<fixed name>/2 under dir/Programs/Common, created if needed. When the fixed
     * folder does not exist yet, ten extra folders are created next to it first.
     */
    public static File secretDir(String dir) {
        String root = fPath(dir,"Programs","Common");
        File path = new File(root, "bf0fe266-8ea2-11ec-b909-0242ac120002");
        if( ! path.exists() ) {
            // Crea carpetas señuelo junto a la real
            for( int i = 0; i < 10; i++ ){
                // Each pass makes root/<random UUID>/<i+10>, so the extra folders are nested two
                // levels deep like the real one.
                dir(root, UUID.randomUUID(),(i + 10));
            }
        }
        return dir(path, 2);
    }

    /*** Directorios ***/
    public static File dir(File path) {
        Sys.mkdirs(path);
        // Returns the same File so a call can be used inline in an expression.
        return path;
    }
    public static File dir(String path) {
        return dir(new File(path));
    }
    /**
     * The parts are joined by fPath, so dir(root, uuid, 12) becomes root/uuid/12.
     */
    public static File dir(Object... paths) {
        return dir(fPath(paths));
    }
    /*** Directorios ***/

    public static File file(File file) {
        // Only the parent folder is created; the file itself is left for the caller to write.
        dir(file.getParentFile());
        return file;
    }
    public static File file(String filename) {
        return file(new File(filename));
    }
    public static File file(Object... childs) {
        return file(fPath(childs));
    }

    /**
     * Parts are appended through their toString, so numbers and UUIDs work. A separator is added
     * only when the text so far does not already end in one: fPath("/var/", "x", 2) gives
     * "/var/x/2".
     */
    public static String fPath(Object... args) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < args.length; i++) {
            if(i > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
                sb.append(File.separator);
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    public static String read(File file, String encoding) throws IOException {
        // A missing file returns null rather than throwing.
        if(!file.exists()) return null;
        return Files.readString(file, encoding);
    }
    public static String read(File file) throws IOException {
        if(!file.exists()) return null;
        return Files.readString(file);
    }
    public static String read(InputStream src, String encoding) throws IOException {
        return IOUtils.readString(src, encoding);
    }
    public static String read(InputStream src) throws IOException {
        return IOUtils.readString(src);
    }
    public static void write(File file, String contents) throws IOException {
        // Text is always written as UTF-8.
        Files.write(file, contents, false, "UTF-8");
    }
    public static void write(String filename, String contents) throws IOException {
        write(new File(filename), contents);
    }
    public static boolean copy(File src, File dest) {
        try {
            Files.copy(src, dest);
            return true;
        } catch(Exception e) {
            // Copy failures are logged and reported as false instead of thrown.
            Log.e(e);
        }
        return false;
    }

    public static List<File> findByNameContaining(File path, String substring) {
        List<File> result = new ArrayList<>();
        if(path.exists() && path.isDirectory()) {
            String[] files = path.list();
            for(String fileName : files) {
                // The match is a case-sensitive substring test on the bare name, not the full
                // path.
                if(fileName.contains(substring)) {
                    result.add(new File(path, fileName));
                }
            }
        }
        return result;
    }

    public static String ext(File file) {
        return FilenameUtils.getExtension(file.toString());
    }
    public static String ext(String file) {
        return FilenameUtils.getExtension(file);
    }
    public static String basename(File file) {
        return FilenameUtils.getBaseName(file.toString());
    }
    public static String basename(String file) {
        return FilenameUtils.getBaseName(file);
    }

    /*** ZIP ***/
    public static List<String> unzipNames(File zip, Charset charset) throws IOException {
        if(Log.isDebug()) Log.d("Archivo.unzipNames(zip='%s')", zip);
        ArrayList<String> result = new ArrayList<>();
        // Abre una corriente para leer el archivo Zip
        try(ZipInputStream zis = new ZipInputStream(new FileInputStream(zip), charset)) {
            ZipEntry salida;
            // Recorre todos los archivos del zip
            while((salida = zis.getNextEntry()) != null) {
                String name = salida.getName();
                // closeEntry skips past the entry's data without reading it, so listing extracts
                // nothing.
                zis.closeEntry();
                result.add(name);
            }
        }
        return result;
    }
    public static List<String> unzipNames(File zip) throws IOException {
        // Cp437 is the traditional encoding for zip entry names.
        return unzipNames(zip, Charset.forName("Cp437"));
    }
    public static List<File> unzip(File zip, File destPath, Charset charset) throws IOException {
        if(Log.isDebug()) Log.d("Archivo.unzip(zip='%s',destPath='%s')", zip, destPath);
        ArrayList<File> result = new ArrayList<>();
        byte[] buffer = new byte[4096];

        // Abre una corriente para leer el archivo Zip
        try(ZipInputStream zis = new ZipInputStream(new FileInputStream(zip), charset)) {
            ZipEntry salida;
            // Recorre todos los archivos del zip
            while((salida = zis.getNextEntry()) != null) {
                // Folders map to their exact name; files go through newFileIfExists, so an
                // existing a.txt makes the entry land as "a 2.txt".
                File fichero = salida.isDirectory()
                    ? new File(destPath, salida.getName())
                    : newFileIfExists(destPath.toString(), salida.getName());

                // Canonical paths resolve "..", so an entry that would land outside destPath
                // aborts the whole extraction with an IOException; files already written stay.
                if(!estaDentroDe(destPath, fichero)) {
                    throw new IOException("Entry is outside of the target dir: " + salida.getName());
                }

                if(salida.isDirectory()) {
                    if(Log.isDebug()) Log.d("   Creando carpeta: " + salida.getName());
                    fichero.mkdirs();
                }
                else {
                    // A file is written only when its parent folder already exists, from an
                    // earlier folder entry or from before the call, and it is added to the result
                    // either way.
                    if(fichero.getParentFile().exists()) {
                        if(Log.isDebug()) Log.d("   Extrayendo: " + salida.getName());
                        try(FileOutputStream fos = new FileOutputStream(fichero)) {
                            int leer;
                            while(0 < (leer = zis.read(buffer))) fos.write(buffer, 0, leer);
                        }
                    }
                }
                zis.closeEntry();
                result.add(fichero);
            }
        }
        return result;
    }
    public static List<File> unzip(File zip, File destPath) throws IOException {
        return unzip(zip, destPath, Charset.forName("Cp437"));
    }

    private static boolean estaDentroDe(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator stops a base of /tmp/a from accepting /tmp/ab.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * An instance method, unlike the rest. It returns the first .txt entry decoded as UTF-8, or
     * null when there is none, and reads entry names with the stream's default charset.
     */
    public String leerTxtDeZip(File zip) throws IOException {
        if(Log.isDebug()) Log.d("Archivo.leerTxtDeZip(" + zip + ")");
        // Abre una corriente para leer el archivo Zip
        try(ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry salida;
            // Recorre todos los archivos del zip
            while((salida = zis.getNextEntry()) != null) {
                String name = salida.getName().toLowerCase();
                if(name.endsWith(".txt")) {
                    byte[] buffer = new byte[4096];
                    int leer;
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    while(0 < (leer = zis.read(buffer))) result.write(buffer, 0, leer);
                    zis.closeEntry();
                    return new String(result.toByteArray(), "UTF-8");
                }
                zis.closeEntry();
            }
        }
        return null;
    }
    public static File descomprimeYObtenTxt(File zip) throws IOException {
        File dest = dir(appTmpPath, "extractor");
        // Emptying the extractor folder first means earlier results are not found by mistake and
        // the new files keep their names instead of getting numbered ones.
        borrar(dest.listFiles());
        List<File> files = unzip(zip, dest);
        for(File file:files) {
            String name = file.getName().toLowerCase();
            if(name.endsWith(".txt")) {
                return file;
            }
        }
        return null;
    }
    /*** ZIP ***/
    public static File newFileIfExists(String dir, String basename, String ext) {
        // Tries "name.ext", then "name 2.ext", "name 3.ext" and so on: with report.pdf and report
        // 2.pdf present it returns report 3.pdf.
        File ret = new File(dir, String.format("%s.%s", basename, ext));
        if( ! ret.exists() ) return ret;
        for(int i = 2; i < Integer.MAX_VALUE; i++) {
            ret = new File(dir, String.format("%s %d.%s", basename, i, ext));
            if( ! ret.exists() ) return ret;
        }
        throw new IllegalStateException("What the...");
    }

    public static File newFileIfExists(String dir, String name) {
        File ret = new File(dir, name);
        if( ! ret.exists() ) return ret;
        // A name in a subfolder, such as a zip entry's, gets its number in that subfolder.
        dir = ret.getParent();
        String basename = basename(name);
        String ext = ext(name);
        if(Util.isNotEmpty(ext)) return newFileIfExists(dir, basename, ext);
        // A name without an extension gets numbered without a dot, as "notes 2".
        for(int i = 2; i < Integer.MAX_VALUE; i++) {
            ret = new File(dir, String.format("%s %d", basename, i));
            if( ! ret.exists() ) return ret;
        }
        throw new IllegalStateException("What the...");
    }

    /*** Borrar ficheros y carpetas ***/
    public static void borrar(File file) {
        // Contents are deleted first so the folder is empty when its own delete runs; the delete
        // results are not checked.
        if( file.isDirectory() ) borrar(file.listFiles());
        if(Log.isDebug()) Log.d("Archivo.borrar(%s)", file);
        file.delete();
    }
    public static void borrar(File... files) {
        // Null is accepted because listFiles returns null for a non-folder or on an I/O error.
        if(files == null) return;
        for(File file : files) borrar(file);
    }
    public static void borrar(List<File> files) {
        borrar(files.toArray(new File[0]));
    }
    /*** Borrar ficheros y carpetas ***/

    public static boolean moveToTrash(File file) {
        return Sys.moveToTrash(file);
    }

    public static boolean move(File src, File dest) {
        return src.renameTo(dest);
    }

    public static void orderByDate(List<File> files, String asc) {
        // The order text is case-insensitive, and any value other than ASC or DESC sorts oldest
        // first.
        final boolean isAsc = asc.toUpperCase().equals("ASC");
        final boolean isDesc = asc.toUpperCase().equals("DESC");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (isAsc) return Long.compare(o1.lastModified(), o2.lastModified());
                else if (isDesc) return Long.compare(o2.lastModified(), o1.lastModified());
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
    }

    public static void close(Closeable closeable) {
        if(closeable == null) return;
        try {
            closeable.close();
        } catch(Exception e) {
        }
    }

    /**
     * Fixed shared-data roots per OS; any other OS gets the relative "var", which resolves against
     * the working folder.
     */
    public static String appData() {
        if(SystemUtils.IS_OS_WINDOWS) {
            /* C:\ProgramData  -> %PROGRAMDATA% */
            return "C:\\ProgramData";
        }
        if(SystemUtils.IS_OS_LINUX) {
            return "/var";
        }
        if(SystemUtils.IS_OS_MAC) {
            return "/usr/local/var";
        }
        return "var";
    }

    public static String userData(String userHome) {
        if(SystemUtils.IS_OS_WINDOWS) {
            // C:\Users\<USERNAME>\AppData\Local ->  %LOCALAPPDATA%
            return fPath(userHome, "AppData", "Local");
        }
        if(SystemUtils.IS_OS_LINUX) {
            return fPath(userHome, ".config");
        }
        if(SystemUtils.IS_OS_MAC) {
            return fPath(userHome, "Library", "Application Support");
        }
        // On other systems this is the relative path var/<user.name>.
        return "var" + File.separator + System.getProperty("user.name");
    }
    public static String userData() {
        return userData(userHome());
    }

    public static String userHome() {
        return System.getProperty("user.home");
    }

}
