/*
 * Shows a floating ball with a menu over the host app. init builds a new ball manager and fetches
 * the menu list from the server. Each entry gets an image download, and the list is stored under
 * "menu_item". addFloatMenuItem later builds menu items once from that stored list, plus a final
 * hide item. A lifecycle listener counts resumed activities to hide or show the ball.
 * Constant.noneflag, set by the hide item and cleared by init, keeps the ball hidden until init
 * runs again. The share methods fetch share data through XCloudService, launch a share, then call
 * getShareCDK.
 */
package com.zenvetro.sdk.service;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.floatball.FloatBallManager;
import com.zenvetro.sdk.floatball.floatball.FloatBallCfg;
import com.zenvetro.sdk.floatball.menu.FloatMenuCfg;
import com.zenvetro.sdk.floatball.menu.MenuItem;
import com.zenvetro.sdk.floatball.permission.FloatPermissionManager;
import com.zenvetro.sdk.floatball.utils.BackGroudSeletor;
import com.zenvetro.sdk.floatball.utils.DensityUtil;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.utils.ImgDonwoad;
import com.zenvetro.sdk.utils.ImgDonwoad2;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.view.FloatballWebViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启悬浮球
 **/
public class FloatBallOpen {
    private static final String TAG = "SDK***FloatBallOpen";

    public static FloatBallOpen floatBallOpen;
    private FloatBallOpen(){}

    /**
     * Created on the first call. The field is public, so it can also be read or replaced directly.
     */
    public static FloatBallOpen getInstance() {
        if(floatBallOpen==null){
            floatBallOpen = new FloatBallOpen();
        }
        return floatBallOpen;
    }

    public void init(){
        // Clears a hide chosen from the menu, so a rebuilt ball can show again.
        Constant.noneflag =false;
        if (mFloatballManager!=null){
            // The old manager is hidden before it is dropped, so its ball does not stay on screen
            // once nothing refers to it.
            mFloatballManager.hide();
            mFloatballManager = null;
        }
        initSinglePageFloatball(true);

        try {
            // An exception thrown while starting the request is only logged, so the lifecycle
            // listener is still registered.
            downloadImage();
        } catch (Exception e) {
            Log.e(TAG,"init: 下载悬浮球菜单图片失败",e);
        }

        // This listener counts resumed activities. It is registered once however often init runs,
        // and onDestroy removes it.
        Constant.act.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
        Constant.act.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycleListener);
    }

    private FloatBallManager mFloatballManager;
    private FloatPermissionManager mFloatPermissionManager;

    /**
     * Sizes are given in dp and turned into pixels. Without a menu config the ball has no tap
     * menu.
     */
    private void initSinglePageFloatball(boolean showMenu) {
        //准备悬浮球配置
        int floatballSize = DensityUtil.dip2px(Constant.ctx, 45);//边长45
        Drawable defIcon = BackGroudSeletor.getdrawble("ic_floatball",Constant.ctx);
        FloatBallCfg ballCfg = new FloatBallCfg(floatballSize, defIcon,
                FloatBallCfg.Gravity.RIGHT_CENTER);//设置悬浮球属性:尺寸、Icon、自动吸附方式
        /*
         * 准备菜单的配置
         */
        if (showMenu) {
            int menuWidth = DensityUtil.dip2px(Constant.ctx, 180);//菜单宽
            int menuItemSize = DensityUtil.dip2px(Constant.ctx, 40);//菜单项宽(菜单项为正方形,该值为边长)
            FloatMenuCfg menuCfg = new FloatMenuCfg(
                    menuWidth, menuItemSize);
            //创建自己的OverlayManager:需传入配置
            mFloatballManager = new FloatBallManager(Constant.ctx.getApplicationContext(),
                    ballCfg, menuCfg);
        } else {//不显示悬浮球单击菜单: new 的时候,不传FloatMenuCfg
            mFloatballManager = new FloatBallManager(Constant.ctx.getApplicationContext(),
                    ballCfg);
        }
        // Must come after the manager is created, because setFloatPermission calls methods on it.
        setFloatPermission();
    }

    private void downloadImage() {
        new APIUser().sendParam(new HashMap<>(), null,
                "https://games.example/Suspension/getsuspension",
                "https://games.example/Suspension/getsuspension",
                new BaseJsonRes() {
                    @Override
                    public void onMySuccess(String result) {
                        if (TextUtils.isEmpty(result))return;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String cdn_url = jsonObject.getString("cdn_url");
                            // Makes sure there is exactly one slash between the base and the image
                            // name.
                            if (!cdn_url.endsWith("/")) cdn_url+="/";
                            JSONArray dataArr = jsonObject.getJSONArray("data");
                            if (null == dataArr || dataArr.length() == 0) {//清空存储
                                // An empty list clears the stored menu, so later builds add
                                // nothing from the server.
                                SPUtils.putParam(Constant.ctx, "menu_item", "");
                                return;
                            }
                            JSONArray newDataArr = new JSONArray();
                            String path = Environment.getExternalStorageDirectory().getPath();
                            path += "/zenvetro";
                            String img,filePath,url,browser;
                            JSONObject obj;
                            for (int i = 0; i < dataArr.length(); i++) {
                                jsonObject = dataArr.getJSONObject(i);
                                img = jsonObject.getString("img");
                                // Rejected entries are neither downloaded nor stored. If all are
                                // rejected, "[]" is stored, and addFloatMenuItem then builds a
                                // menu with only the hide item.
                                if (!isInsideFolder(path, img)) {
                                    Log.e(TAG, "onMySuccess: 忽略无效的图片名=" + img);
                                    continue;
                                }
                                filePath = cdn_url + img;
                                url = jsonObject.getString("url");
                                browser = jsonObject.getString("browser");
                                obj = new JSONObject();
                                obj.put("filePath", filePath);
                                obj.put("fileName", img);
                                obj.put("url", url);
                                obj.put("browser", browser);
                                obj.put("img", path + "/" + img);
                                newDataArr.put(obj);
                            }
                            // The list is saved as soon as the download thread starts; each stored
                            // "img" is the local path the menu icon is loaded from.
                            new ImgDonwoad(newDataArr).start();
                            SPUtils.putParam(Constant.ctx, "menu_item", newDataArr.toString());
                        } catch (JSONException e) {
                            // A missing key aborts the whole update, so nothing is downloaded and
                            // the menu stored earlier stays.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyFailure(String result) {
                        Log.e(TAG, "onMyFailure: 获取悬浮球菜单失败=" + result);
                    }
                });
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
     * "zenvetro2/a.png" from matching. A name that resolves to the folder itself, such as ".",
     * gives false, and so does an IOException.
     */
    private static boolean isInsideFolder(String base, String name) {
        try {
            File dir = new File(base).getCanonicalFile();
            File file = new File(dir, name).getCanonicalFile();
            // Example: base "/sdcard/zenvetro" and name "../x.png" resolve to "/sdcard/x.png",
            // which fails the prefix "/sdcard/zenvetro/".
            return file.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 添加悬浮球菜单项
     */
    private String uid;
    /**
     * Builds the menu only once per manager. A URL ending in "uid=" gets the uid read here, so
     * "…?uid=" becomes "…?uid=123". A later uid change reaches the menu only after init creates a
     * new manager.
     */
    public void addFloatMenuItem() {

        try {
            // Nothing can be built before init has created the manager.
            if (mFloatballManager==null) return;
            uid = (String) SPUtils.getParam(Constant.ctx,"uid","");

            // Any item means the entries and the hide item were already added and built, so the
            // ball is only shown again.
            if (mFloatballManager.getMenuItemSize() > 0) {
                setFloatballVisible(true);
                return;
            }
            String menu_item = (String) SPUtils.getParam(Constant.ctx, "menu_item", "");
            // Nothing stored yet, either because the fetch has not finished or because the list
            // was cleared; a later call can still build the menu.
            if (TextUtils.isEmpty(menu_item)) return;
            JSONArray dataArr = new JSONArray(menu_item);
            JSONObject object;
            for (int i = 0; i < dataArr.length(); i++) {
                object = dataArr.getJSONObject(i);
                String img = object.getString("img");
                String url = object.getString("url");
                String browser = object.getString("browser");
                if (url.endsWith("uid=")){
                    url+=uid;
                }
                mFloatballManager.addMenuItem(createMenuItem(img,url,browser));//悬浮球拉起页页的图
            }

            // Always added last. It sets noneflag, so setFloatballVisible keeps the ball hidden
            // until init clears the flag.
            MenuItem menuItem = new MenuItem(BackGroudSeletor.getdrawble("ic_hide",Constant.ctx)) {
                @Override
                public void action() {
                    Constant.noneflag = true;
                    mFloatballManager.hide();
                }
            };

            mFloatballManager.addMenuItem(menuItem);
            // Called once, after every item is added.
            mFloatballManager.buildMenu();
            setFloatballVisible(true);
        } catch (JSONException e) {
            Log.e(TAG, "addFloatMenuItem: ", e);
        }
    }

    /**
     * 创建悬浮球菜单
     * @param img 图标
     * @param url 链接
     * @param browser 是否拉起系统浏览器
     * @return MenuItem
     */
    private MenuItem createMenuItem(String img,String url,String browser) {
        // The action reads mUrl and mBrowser, which belong to the MenuItem base class.
        return new MenuItem(BackGroudSeletor.getdrawble2(img, Constant.ctx), url, browser) {
            @Override
            public void action() {
                mFloatballManager.closeMenu();

                // Closes an open web view page first, so only one is open at a time.
                if (Constant.floatballWebViewActivity != null) {
                    Constant.floatballWebViewActivity.finish();
                }
                // Only "1" opens an external viewer for the URL; any other value opens the in-app
                // web view activity.
                if ("1".equals(mBrowser)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(mUrl);
                    intent.setData(content_url);
                    Constant.act.startActivity(intent);
                }else {
                    Intent intent = new Intent(Constant.ctx, FloatballWebViewActivity.class);
                    intent.putExtra("url", mUrl);
                    Constant.act.startActivity(intent);
                }
            }
        };
    }

    private void setFloatPermission() {
        mFloatPermissionManager = new FloatPermissionManager();
        // The permission checks and requests go to FloatPermissionManager. A request always uses
        // Constant.act and reports true.
        mFloatballManager.setPermission(new FloatBallManager.IFloatBallPermission() {
            @Override
            public boolean onRequestFloatBallPermission() {
                requestFloatBallPermission(Constant.act);
                return true;
            }

            @Override
            public boolean hasFloatBallPermission(Context context) {
                return mFloatPermissionManager.checkPermission(context);
            }

            @Override
            public void requestFloatBallPermission(Activity activity) {
                mFloatPermissionManager.applyPermission(activity);
            }
        });
    }

    /**
     * Set by both share methods and read in their asynchronous callbacks; a second share started
     * before the first reply replaces it.
     */
    private Activity act;
    /**
     * whatsApp 分享
     */
    public void whatsAppShare(Activity act) {
        this.act = act;
        // The reply is parsed inside this callback. A JSON error is only logged; any other
        // exception is logged and a fixed toast is shown.
        new XCloudService(){
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String uid = (String) SPUtils.getParam(Constant.ctx,"uid","");
                    //取得图片路径
                    String shareFilePath = jsonObject.getString("url");
                    JSONArray dataArr = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("filePath",  shareFilePath);
                    // The file name uses the current time in seconds.
                    object.put("fileName", "tecnofut_" + System.currentTimeMillis()/1000 + ".jpg");
                    dataArr.put(0,object);
                    // The image is downloaded inside this callback. No result leaves the stream
                    // path empty.
                    List<String>  filePaths = ImgDonwoad2.donwloadImag(dataArr);
                    shareFilePath = "";
                    if (filePaths != null && filePaths.size() > 0) {
                        shareFilePath = filePaths.get(0);
                    }

                    String imagetitle = jsonObject.getString("imagetitle");
                    String imagesubtitle = jsonObject.getString("imagesubtitle");
                    String shareTitle = imagetitle + " " + imagesubtitle;
                    // The share link ends with the current uid, which is empty when no one is
                    // signed in.
                    String shareUlr = "https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=7095&ko_exchange=true&site_id=&device_id=device_id&creative_id=&adgroup_name=whatsappshare_"+uid;
                    String shareText = shareTitle + " "+shareUlr;

                    Intent whatsIntent = new Intent(Intent.ACTION_SEND);
                    whatsIntent.setType("*/*");
                    Uri imageUri = Uri.parse(shareFilePath);
                    whatsIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    whatsIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Limits the share to the one messaging app named by this package.
                    whatsIntent.setPackage("com.whatsapp");

                    FloatBallOpen.this.act.startActivity(Intent.createChooser(whatsIntent, "Share Image"));

                    Constant.FILEPATH = "";
                    // Runs as soon as the share sheet opens, not after a share completes.
                    getShareCDK("whatsapp");
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.getMessage(),e);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(),e);
                    ToolUtils.toast("Por favor, instalem o WhatsApp e desembarquem.");
                }
            }

            @Override
            public void onFail(String result) {
                Log.e(TAG, "onFail: " + result);
            }
        }.getShareImage("6");
    }

    /**
     * Messenger 分享
     */
    public void messengerShare(Activity act) {
        this.act = act;
        new XCloudService(){
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String imagetitle = jsonObject.getString("imagetitle");
                    String imagesubtitle = jsonObject.getString("imagesubtitle");
                    String shareFilePath = jsonObject.getString("url");

                    // The service is initialised with the stored activity on every share. Unlike
                    // the image share, the remote image URL is passed as is, with no download.
                    MessengerService.getInstance().init(FloatBallOpen.this.act);
                    MessengerService.getInstance().messengerShare(imagetitle, imagesubtitle, Uri.parse(shareFilePath));
                    getShareCDK("messenger");
                } catch (JSONException e) {
                    Log.e(TAG, "onSuccess: "+ e.getMessage(),e);
                }
            }

            @Override
            public void onFail(String result) {
                Log.e(TAG, "onFail: " + result);
            }
        }.getShareImage("6");
    }

    /**
     * copy链接
     */
    public void linkShare() {
        String uid = (String) SPUtils.getParam(Constant.ctx,"uid","");
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) Constant.ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Same link format as the image share, with "linkshare_" and the uid at the end.
        String shareUlr = "https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=7095&ko_exchange=true&site_id=&device_id=device_id&creative_id=&adgroup_name=linkshare_"+uid;
        myClipboard.setText(shareUlr);
    }

    public void setFloatballVisible(boolean visible) {
        // Does nothing until the menu has at least one item, so the ball never shows before
        // addFloatMenuItem has built it.
        if (mFloatballManager == null || mFloatballManager.getMenuItemSize() < 1){
            return;
        }
        // The ball shows only when asked to and noneflag is false; every other case, including a
        // request to show after the hide item was tapped, hides it.
        if (visible && !Constant.noneflag) {
            mFloatballManager.show();
        } else {
            mFloatballManager.hide();
        }
    }

    private ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityLifeCycleListener();
    /**
     * Number of resumed activities; above zero counts as foreground.
     */
    private int resumed = 0;

    public boolean isApplicationInForeground() {
        return resumed > 0;
    }

    public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // When one app activity opens another, the old one pauses before the new one resumes,
            // so the count can hit zero for a moment and the ball hides until the next resume.
            resumed--;
            if (!isApplicationInForeground()) {
                setFloatballVisible(false);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Shows the ball again only when a uid is stored.
            resumed++;
            String uid = (String) SPUtils.getParam(Constant.ctx,"uid","");
            if (!TextUtils.isEmpty(uid)){
                setFloatballVisible(true);
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    public void onDestroy(){
        // Only removes the listener; it neither hides the ball nor resets the resume count.
        Constant.act.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
    }
}
