/*
 * Downloads an image over HTTP on AsyncTask's background thread and decodes it into a Bitmap, then
 * passes the result and the URL to the callback on the main thread. A blank or malformed URL, an
 * I/O failure or data that cannot be decoded each yield a null bitmap, so the callback must accept
 * null.
 */
package com.norlavex.manager.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norlavex.support.utils.FormatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AGMImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
	ImageLoadedCallback mImageLoadedCallback = null;
	String downloadUrl = null;
	public AGMImageDownloadTask(ImageLoadedCallback callback) {
		mImageLoadedCallback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		// Only the first parameter is used; it is kept in a field so onPostExecute can report it
		// with the result.
		downloadUrl = params[0];
		if(FormatUtil.isStringBlank(downloadUrl)) return null;
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(downloadUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if(myFileUrl == null) return null;

		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// decodeStream returns null when the data is not a decodable image.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Runs on success and on failure, disconnecting and closing the stream either way.
			if(conn != null) {
				conn.disconnect();
			}
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap btm) {
		// The callback given to the constructor must not be null.
		mImageLoadedCallback.loaded(btm, downloadUrl);
	}

	public interface ImageLoadedCallback {
		public void loaded(Bitmap bitmap, String downloadUrl);
	}
}
