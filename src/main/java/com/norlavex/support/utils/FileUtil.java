/*
 * File helpers for the game's resource folder: mapping game-style relative paths under
 * EglsBase.externalFileDir, listing and clearing directories, reading whole files, writing streams
 * through a temp file and a rename, and a simple key=value format. loadPropFile reads through
 * readByteFromFile into loadPropData. savePropData and savePropFile build the text and write it
 * through saveInputStreamToFile, so a prop file is always replaced whole rather than edited.
 */
package com.norlavex.support.utils;

import com.norlavex.support.components.EglsBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class FileUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Path of a game resource under EglsBase.externalFileDir. Game paths may use '\' as
     * separator (as in file.prop), e.g. "video\intro.mp4" gives "<externalFileDir>/video/intro.mp4".
     * An empty or null path names no file and gives "" (e.g. a share without an image).
     */
    public static String absoluteToExternalFileDir(String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) {
            return "";
        }
        String path = relativePath.replace('\\', File.separatorChar);
        // Leading separators are removed so the join never produces a doubled separator; e.g.
        // "\video\a.mp4" becomes "video/a.mp4".
        while (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        return EglsBase.externalFileDir + File.separator + path;
    }

    /**
     * Deletes the files directly inside dir; sub directories are left alone.
     */
    public static void deleteFileInDir(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when dir does not exist or is not a directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // The delete result is not checked; a file that cannot be deleted is left in
                // place.
                file.delete();
            }
        }
    }

    /**
     * Adds every file under dir, recursively, to out (directories themselves are not added).
     */
    public static void getFilesInDir(List<File> out, String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The recursion goes as deep as the tree, and files are added in listFiles order,
                // which is unsorted.
                getFilesInDir(out, file.getAbsolutePath());
            } else {
                out.add(file);
            }
        }
    }

    /**
     * Parses "key=value" lines (UTF-8) into out. Blank lines and lines starting with '#' are
     * skipped; key and value are trimmed; the value is everything after the first '='.
     */
    public static void loadPropData(byte[] data, Map<String, String> out) {
        if (data == null) {
            return;
        }
        String text = new String(data, UTF_8);
        // A leading byte-order mark would otherwise become part of the first key.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        // Splitting on CRLF, CR or LF handles files saved on any platform.
        String[] lines = text.split("\r\n|\r|\n");
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                continue;
            }
            int index = trimmed.indexOf('=');
            // This skips lines with no '=' (index -1) and lines with an empty key (index 0).
            // Example: "a = b=c" gives key "a" and value "b=c". A repeated key overwrites the
            // earlier value.
            if (index <= 0) {
                continue;
            }
            out.put(trimmed.substring(0, index).trim(), trimmed.substring(index + 1).trim());
        }
    }

    public static void loadPropFile(File file, Map<String, String> out) {
        // An unreadable file gives null data, so out is left unchanged.
        loadPropData(readByteFromFile(file.getAbsolutePath()), out);
    }

    /**
     * Whole content of the file, or null when it can't be read.
     */
    public static byte[] readByteFromFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Any read error, including a missing file, gives null; bytes already read are
            // discarded.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the stream to path and closes it; parent directories are created. With append the
     * bytes are added to the end of the file (used to join numbered chunks). Otherwise the bytes
     * go to a temp file that is then renamed over path, so a file in use (e.g. a loaded .so) is
     * never overwritten in place. With sync the data is flushed to the disk before closing.
     */
    public static void saveInputStreamToFile(InputStream in, String path, boolean append, boolean sync)
            throws IOException {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The temp file sits in the same directory as the target, named target plus ".tmp", so the
        // rename stays within one directory.
        File dest = append ? target : new File(parent, target.getName() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest, append);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            if (sync) {
                // getFD().sync() blocks until the bytes reach storage, so the data survives a
                // sudden power loss.
                out.getFD().sync();
            }
        } catch (IOException e) {
            // On failure the partial temp file is removed; in append mode the target keeps
            // whatever bytes were already written.
            if (!append) {
                dest.delete();
            }
            throw e;
        } finally {
            // Both streams are closed here, including the caller's input stream, before the
            // rename, so the temp file is complete when it takes the target's name.
            closeQuietly(out);
            closeQuietly(in);
        }
        if (!append && !dest.renameTo(target)) {
            dest.delete();
            throw new IOException("can not rename " + dest + " to " + target);
        }
    }

    /**
     * Writes the whole map as "key=value" lines to path.
     */
    public static void savePropData(String path, Map<String, String> data) {
        if (path == null) {
            return;
        }
        savePropFile(new File(path), data);
    }

    public static void savePropFile(File file, Map<String, String> data) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Lines follow the map's iteration order, and keys and values are written as they are.
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        try {
            saveInputStreamToFile(new ByteArrayInputStream(builder.toString().getBytes(UTF_8)),
                    file.getAbsolutePath(), false, false);
        } catch (IOException e) {
            // Write errors are printed, not thrown, so callers get no signal of failure.
            e.printStackTrace();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
