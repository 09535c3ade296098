/*
 * Copies an image file into the shared gallery through the game activity's ContentResolver. It
 * inserts a MediaStore row, streams the file into that row's output stream, and deletes the row
 * again on any failure, so no empty entry remains.
 */
package com.norlavex.support.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.norlavex.support.components.EglsBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class ImageUtil {

    /**
     * Copies the image file at path into the system gallery (MediaStore.Images).
     *
     * @return true when it was saved, false otherwise
     */
    public static boolean saveGallery(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType == null || !mimeType.startsWith("image/")) {
            mimeType = "image/png";
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, which is why only one value is
        // divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        ContentResolver resolver = EglsBase.gameActivity.getContentResolver();
        Uri uri = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            out = resolver.openOutputStream(uri);
            if (out == null) {
                // Without an output stream the new row would stay empty, so it is deleted.
                resolver.delete(uri, null, null);
                return false;
            }
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            // IOException, or SecurityException without the storage permission
            e.printStackTrace();
            // uri is still null when insert itself threw, so there is no row to remove.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        } finally {
            // Both streams are closed on every path, including after the successful return.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
