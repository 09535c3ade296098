/*
 * Downloads a JSON array of {filePath, fileName} entries through a thread pool and returns the
 * saved paths; the caller blocks until the list is complete. Each entry becomes a MyCallable that
 * fetches the bytes with getImage, decodes them and writes the bitmap with saveFile into the same
 * external storage subfolder, returning "" on failure. The helpers behave like those in
 * ImgDonwoad, with the same file name check and format choice.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgDonwoad2 {
    private static final String TAG = "SDK***ImgDonwoad";

    /**
     * Returns one path per entry, in array order, with "" for an entry whose download or save
     * failed. An empty array gives an empty list.
     */
    public static List<String> donwloadImag(JSONArray array) {
        List<String> list = new ArrayList<>();
        int threadSize = array.length();
        // Math.max keeps the pool size at least 1, since a fixed pool of 0 threads is rejected
        // when the array is empty.
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threadSize));
        try {
            for (int i = 0; i < threadSize; i++) {
                // A non-object entry or a missing key becomes an empty string, which makes the URL
                // invalid in getImage, so that entry yields "".
                JSONObject obj = array.optJSONObject(i);
                String filePath = null == obj ? "" : obj.optString("filePath");
                String fileName = null == obj ? "" : obj.optString("fileName");
                Future<Object> futureTask = pool.submit(new MyCallable(filePath, fileName));
                // Each task is waited for before the next is submitted, so downloads run one after
                // another and the list keeps array order.
                Object o = futureTask.get();
                list.add(o.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutdown sits in finally so the pool's threads end even when a get throws.
            if (null != pool)
                pool.shutdown();
        }

        return list;
    }

    /**
     * Returns the GET body when the response code is 200, otherwise null, with a 5 second connect
     * timeout.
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
        // Rejects names that resolve outside the folder, such as "../a.png", before checking for a
        // bitmap.
        if (!myCaptureFile.getCanonicalPath().startsWith(dirs.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        if (null == bm) {
            throw new IOException("No image for " + fileName);
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        if (fileName.substring(fileName.lastIndexOf("/") + 1).toUpperCase().contains("PNG")) {
            bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
        } else {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        }

        bos.flush();
        bos.close();
        return path;
    }

    static class MyCallable implements Callable<Object> {
        private String mFilePath, mFileName;
        /**
         * Holds the decoded image between download and save; each instance handles a single entry.
         */
        private Bitmap mBitmap;

        MyCallable(String filePath, String fileName) {
            mFilePath = filePath;
            mFileName = fileName;
        }

        @Override
        public Object call() throws Exception {
            // Stays "" unless saveFile returns, so a failed download, decode or save gives ""
            // instead of an exception from Future.get.
            String path = "";
            try {
                byte[] data = ImgDonwoad2.getImage(mFilePath);
                if (null != data){
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }else {
                    Log.w(TAG, "call: Image error!" );
                }
                path = ImgDonwoad2.saveFile(mBitmap, mFileName);
            } catch (IOException e) {
                Log.e(TAG, "call: IOException", e);
            }catch (Exception e){
                Log.e(TAG, "call: Exception",e);
                e.printStackTrace();
            }
            return path;
        }
    }
}
