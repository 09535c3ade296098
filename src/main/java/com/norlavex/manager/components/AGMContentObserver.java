/*
 * Watches the external images table. On each change while the game is in the foreground, it picks
 * the newest image whose path is in a DCIM or screenshot folder and posts it to the handler with
 * the code given at construction. onResume() records the current image count and onStop() pauses
 * handling. A change is acted on only when the count has grown since the last record. For each
 * change, setDCIM and setScreenshot fill one candidate apiece from cursor rows, and the candidates
 * are then compared by media id.
 */
package com.norlavex.manager.components;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.norlavex.manager.bean.AGMMedia;

import java.util.Locale;

public class AGMContentObserver extends ContentObserver {
  private Context mContext;
  private Handler mHandler;
  private int messageCode;
  private AGMMedia screenshotAgmMedia;
  private AGMMedia dcimAgmMedia;
  private boolean isEnterGame = true;
  private boolean isGetMedia;
  private boolean isSetScreenshot;
  private boolean isSetDCIM;
  /**
   * count is not lowered when images are removed. For example, with count 10, one deletion
   * followed by one addition brings the total back to 10, so nothing is posted until onResume()
   * takes a new baseline.
   */
  private int count = 0;

  public AGMContentObserver(Context context, Handler handler, int code) {
    super(handler);
    mContext = context;
    mHandler = handler;
    messageCode = code;
  }

  /**
   * All per-change state is cleared first, so candidates from an earlier change never carry into
   * this one.
   */
  @Override public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    isGetMedia = false;
    isSetScreenshot = false;
    isSetDCIM = false;
    screenshotAgmMedia = null;
    dcimAgmMedia = null;
    Uri imagUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    if (isEnterGame) {
      // Rows come in descending _ID order, so the first match found for each folder is the newest,
      // and the set flags stop later rows from replacing it.
      Cursor cursor = mContext.getContentResolver()
          .query(imagUri, null, null, null, MediaStore.Images.Media._ID + " desc");
      if (cursor != null) {
        if (cursor.getCount() > count) {
          count = cursor.getCount();
          while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            // DCIM is tested first, so the newest path such as DCIM/Screenshots becomes the DCIM
            // candidate, and a later matching row can still become the screenshot candidate.
            if (!isSetDCIM && path.toLowerCase(Locale.getDefault()).contains("dcim")) {
              setDCIM(cursor,path);
            } else if (!isSetScreenshot && path.toLowerCase(Locale.getDefault()).contains("screenshots")) {
              setScreenshot(cursor,path);
            }else if(path.toLowerCase(Locale.getDefault()).contains("截屏")){
           	  setScreenshot(cursor,path);
            }
          }
          cursor.close();
          AGMMedia tempMedial = null;
          // The first rule that fires wins, through isGetMedia. With no screenshot, the DCIM
          // candidate is used; with no DCIM, the screenshot; with both, the larger id. For
          // example, a screenshot with id 120 beats a DCIM image with id 95.
          if (!isGetMedia && (screenshotAgmMedia == null || screenshotAgmMedia.getData().length() ==0)) {
            tempMedial = dcimAgmMedia;
            isGetMedia = true;
          }
          if (!isGetMedia && (dcimAgmMedia == null ||dcimAgmMedia.getData().length() ==0)) {
            tempMedial = screenshotAgmMedia;
            isGetMedia = true;
          }
          if (!isGetMedia && (screenshotAgmMedia.getData().length() >0 &&dcimAgmMedia.getData().length()  >0)) {
            tempMedial = (screenshotAgmMedia.getId() > dcimAgmMedia.getId()) ? screenshotAgmMedia : dcimAgmMedia;
            isGetMedia = true;
          }
          // If neither folder matched, tempMedial is null and a null object is still posted.
          if(mHandler!=null){
          	mHandler.obtainMessage(messageCode,tempMedial).sendToTarget();
          }
        } else {
          cursor.close();
        }
      }
    }
  }

  /**
   * Takes a new baseline count, so images added while stopped do not trigger a post. Only the
   * count is read, so the sort order has no effect here.
   */
  public void onResume() {
    isEnterGame = true;
    Uri imagUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    Cursor cursor = mContext.getContentResolver()
        .query(imagUri, null, null, null, MediaStore.Images.Media.DATA + " desc");
    if (cursor != null) {
      count = cursor.getCount();
      cursor.close();
    }
  }

  public void onStop() {
    isEnterGame = false;
  }
  
  /**
   * Copies path, display name, id, date added and MIME type from the cursor's current row. Only
   * the first call per change has any effect.
   */
  private void setScreenshot(Cursor cursor,String path){
	  if(!isSetScreenshot){
	         screenshotAgmMedia = new AGMMedia();
	         screenshotAgmMedia.setData(path);
	         String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
	         screenshotAgmMedia.setDisplayName(displayName);
	         long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
	         screenshotAgmMedia.setId(id);
	         long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
	         screenshotAgmMedia.setDateAdded(dateAdded);
	         String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
	         screenshotAgmMedia.setMimeType(mime);
	         isSetScreenshot = true;
	   }
  }
  
  /**
   * Same as setScreenshot, but fills the DCIM candidate and is guarded by isSetDCIM.
   */
  private void setDCIM(Cursor cursor,String path){
	  if(!isSetDCIM){
		  dcimAgmMedia = new AGMMedia();
		  dcimAgmMedia.setData(path);
	      String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
	      dcimAgmMedia.setDisplayName(displayName);
	      long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
	      dcimAgmMedia.setId(id);
	      long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
	      dcimAgmMedia.setDateAdded(dateAdded);
	      String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
	      dcimAgmMedia.setMimeType(mime);
          isSetDCIM = true;
	  }
  }
}
