/*
 * Downloads images listed in a JSON array and saves them as files in a fixed subfolder of external
 * storage. For each entry in order, run fetches the bytes with getImage, decodes them to a bitmap
 * and writes it with saveFile. The work runs on a separate thread only when start is called.
 */
package com.zenvetro.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads each {filePath, fileName} entry on this thread and saves it under external storage in
 * "zenvetro". A failing entry is logged and the loop continues.
 */
public class ImgDonwoad extends Thread {
    private static final String TAG = "SDK***ImgDonwoad";
    private JSONArray array = null;

    public ImgDonwoad(JSONArray array) {
        this.array = array;
    }

    @Override
    public void run() {
        if (null == array || 0==array.length()) return;

        for (int i=0; i<array.length(); i++) {
            try {
                // A missing "filePath" or "fileName" key throws here, and only that entry is
                // skipped.
                JSONObject obj = array.getJSONObject(i);
                String filePath = obj.getString("filePath");
                String fileName = obj.getString("fileName");
                Bitmap bitmap = null;
                // Null bytes, or bytes that do not decode, leave the bitmap null, so saveFile
                // throws and the entry is logged as failed.
                byte[] data = ImgDonwoad.getImage(filePath);
                if (null != data){
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }else {
                    Log.w(TAG, "run: 图片异常" );
                }
                String path = ImgDonwoad.saveFile(bitmap, fileName);
                Log.d(TAG, "run: path========="+path);
            } catch (Exception e) {
                Log.e(TAG, "run: ", e);
            }
        }
    }

    /**
     * Returns the body of a GET with a 5 second connect timeout, or null when the response code is
     * not 200.
     */
    public static byte[] getImage(String path) throws Exception{
        byte[] data = null;
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        if(conn.getResponseCode() == 200){
            data = readStream(inputStream);
        } else {
            inputStream.close();
        }
        return data;
    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream and closes it, so callers must not
     * reuse the stream.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception{
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while((len = inputStream.read(buffer)) != -1){
            bos.write(buffer, 0, len);
        }
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }

    public static String saveFile(Bitmap bm, String fileName) throws IOException {
        File tmp = new File(Environment.getExternalStorageDirectory().getPath());
        if (!tmp.exists()) {
            tmp.mkdir();
        }
        File dirs = new File(Environment.getExternalStorageDirectory().getPath() + "/zenvetro");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        String path = dirs + "/" + fileName;
        File myCaptureFile = new File(path);
        // Comparing canonical paths rejects names that resolve outside the folder: "a.png" passes
        // and "../a.png" throws. This check runs before the bitmap check.
        if (!myCaptureFile.getCanonicalPath().startsWith(dirs.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        if (null == bm) {
            throw new IOException("No image for " + fileName);
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // The format depends on whether the last path segment contains "PNG" in any case, so
        // "mypng.jpg" is saved as PNG and "a.jpg" as JPEG; quality 80 only affects JPEG.
        if (fileName.substring(fileName.lastIndexOf("/") + 1).toUpperCase().contains("PNG")) {
            bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
        } else {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        }

        bos.flush();
        bos.close();
        return path;
    }
}
