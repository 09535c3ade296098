/*
 * Builds request maps for the game backend's HTTP endpoints, sends each one through
 * APIUser.ins().sendParam, and passes the raw result to the abstract onSuccess or onFail that a
 * subclass supplies. Most methods read the stored uid from SPUtils preferences through the shared
 * Constant.ctx, and some also read sid or gidloginid. They stamp a time in seconds and pass an
 * itemArray that lists some or all of the map's keys. A few calls change shared state: getSidInfo
 * and getRoleInfo store sid and rid, and getShareCDK caches codes per uid and pushes them into the
 * shared WebView Constant.wv. Constant.ctx must be set before any method except getRoleInfo's
 * neighbours run, because nearly every one reads preferences or device data through it.
 */
package com.zenvetro.sdk;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.constant.EventEnum;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏接口
 */
public abstract class XCloudService {
    /**
     * Log tag used by upload's result logging and by the caught exceptions in getShareCDK and
     * sendAnalytics.
     */
    private final static String TAG = "SDK***XCloudService";

    /**
     * 渠道注册用户来源
     */
    public void upSource() {
        // Reports where the user registered from, merging the device id and ToolUtils.getSource()
        // entries with the stored login ids.
        Map<String, String> map = new HashMap<>();
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        // TextUtils.isEmpty also covers null, so a missing preference becomes "" and the map never
        // gets a null uid here.
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        String gidloginid = (String) SPUtils.getParam(Constant.ctx, "gidloginid", "");
        if (TextUtils.isEmpty(gidloginid)) {
            gidloginid = "";
        }
        // The Android ID is sent under the key "only".
        String only = PhoneManager.getAndroidId(); //设备号
        map.put("uid", uid);
        map.put("gidloginid", gidloginid);
        map.put("only", only);
        // putAll runs after uid, gidloginid and only, so a source entry with the same key replaces
        // them; "time" is put afterwards and always wins.
        map.putAll(ToolUtils.getSource());
        // Milliseconds are truncated to whole seconds, e.g. 1700000000987 becomes 1700000000.
        long time = System.currentTimeMillis() / 1000;
        map.put("time", String.valueOf(time));
        // Only these four keys are listed; the source entries travel in the map but are absent
        // from itemArray.
        String[] itemArray = new String[]{"uid", "gidloginid", "only", "time"};
        // The same URL is passed twice, and both callbacks forward the unchanged result string.
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Pt/getsource", "https://api.gamestudio.example/Pt/getsource", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }
    /**
     * 账户绑定
     */
    public void accountBinding(Map<String, String> params) {
        // The stored uid goes in first, so a caller-supplied "uid" in params overrides it.
        Map<String, String> map = new HashMap<>();
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        map.put("uid", uid);
        map.putAll(params);
        long time = System.currentTimeMillis() / 1000;
        map.put("time", String.valueOf(time));
        // The caller is expected to supply "type", because itemArray names it but this method
        // never sets it.
        String[] itemArray = new String[]{"uid", "type", "time"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Suspension/login_method", "https://api.gamestudio.example/Suspension/login_method", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                // The null check lets binding complete when no WebView is open; otherwise the page
                // is reloaded before the subclass hears of success.
                if (Constant.wv != null) {
                    Constant.wv.reload();
                }
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }
    /**
     * 充值下单
     */
    public void order(String uid, int sid, int gid, String app_id, String game_order, float amount, String currency, int game_money, int game_good_id, String role_level, String data, int time, String product_id, String role_name) {
        // Every argument is stored as a string, e.g. amount 9.99f becomes "9.99". Unlike the other
        // methods, time comes from the caller rather than the clock.
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("sid", String.valueOf(sid));
        map.put("gid", String.valueOf(gid));
        map.put("app_id", app_id);
        map.put("game_order", game_order);
        map.put("amount", String.valueOf(amount));
        map.put("currency", currency);
        map.put("game_money", String.valueOf(game_money));
        map.put("game_good_id", String.valueOf(game_good_id));
        // The channel is fixed, whatever store the caller actually used.
        map.put("channel", "Google play");
        map.put("data", data);
        map.put("time", String.valueOf(time));
        map.put("product_id", product_id);
        map.put("role_name", role_name);
        map.put("ip", PhoneManager.getIP(Constant.ctx));
        // All 15 map keys are listed: the first 13 in alphabetical order, then role_name and ip.
        String[] itemArray = new String[]{"amount", "app_id", "channel", "currency", "data", "game_good_id", "game_money", "game_order", "gid", "product_id", "sid", "time", "uid", "role_name", "ip"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Api/order", "https://api.gamestudio.example/Api/order", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }

    /**
     * 发送服务器Id
     */
    public void getSidInfo(String sid) {
        // The sid is saved before the request, so sendAnalytics can read it even if the request
        // fails. A null sid is stored as the text "null" while the map receives null.
        SPUtils.putParam(Constant.ctx, "sid", String.valueOf(sid));
        // Unlike upSource, these values are not normalized, so whatever the preference lookup
        // returns is sent.
        String gidloginid = (String) SPUtils.getParam(Constant.ctx, "gidloginid", "");
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("lastsid", sid);
        map.put("entry_type", "Google play");
        map.put("entry_name", "com.examplestudio.game.gp");
        map.put("entry_lang", "pt");
        map.putAll(ToolUtils.getSource());
        map.put("gidloginid", gidloginid);
        // url is always empty, yet it is still listed in itemArray.
        map.put("url", "");
        long time = System.currentTimeMillis() / 1000;
        map.put("time", String.valueOf(time));
        String[] itemArray = new String[]{"uid", "lastsid", "entry_type", "entry_name", "entry_lang", "gidloginid", "url", "time"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Pt/getsid", "https://api.gamestudio.example/Pt/getsid", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                // On success the floating menu gets its item. Then event 3 is reported through a
                // throwaway instance whose callbacks do nothing, so the analytics outcome never
                // reaches this instance's onSuccess or onFail.
                FloatBallOpen.getInstance().addFloatMenuItem();
                XCloudService service = new XCloudService() {
                    @Override
                    public void onSuccess(String msg) {
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                };
                // This sends an empty rid and subclass. It does nothing if EventEnum has no name
                // for action 3.
                service.sendAnalytics("", 3, "");
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }

    /**
     * 发送角色信息
     */
    public void getRoleInfo(String rid) {
        // The rid is only stored locally; no request is made and neither callback fires.
        SPUtils.putParam(Constant.ctx, "rid", rid);
    }


    /**
     * 角色手机数据
     */
    public void getPhoneInfo() {
        String android_model = Build.MODEL;
        // getWindowSize is called once per axis, and the x and y values are reported as width and
        // height.
        String android_width = String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x);
        String android_height = String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y);
        String android_simoperatornam = PhoneManager.getSimOperator(Constant.ctx);
        // Seconds are cast to int here, while the other methods keep a long.
        int time = (int) (System.currentTimeMillis() / 1000);
        // The "imei" key actually carries the Android ID.
        String android_imei = PhoneManager.getAndroidId();
        Map<String, String> map = new HashMap<>();
        map.put("imei", android_imei);
        map.put("model", android_model);
        map.put("width", android_width);
        map.put("height", android_height);
        map.put("simoperatornam", android_simoperatornam);
        map.put("time", String.valueOf(time));
        // The keys are listed in alphabetical order and cover the whole map.
        String[] itemArray = new String[]{"height", "imei", "model", "simoperatornam", "time", "width"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Pt/getandroid", "https://api.gamestudio.example/Pt/getandroid", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }

    /**
     * 图片上传
     */
    public void upload(String imagecode, String path) {
        // The path is not checked. The dots in the file name become underscores, e.g.
        // "shot.v2.png" is sent as "shot_v2_png".
        File imgFile  = new  File(path);
        long time = System.currentTimeMillis() / 1000;
        String filename = imgFile.getName().replace(".", "_");
        Map<String, String> map = new HashMap<>();
        map.put("filename", filename);
        map.put("imagecode", imagecode);
        map.put("time", String.valueOf(time));
        String[] itemArray = new String[]{"filename", "imagecode", "time"};
        // This overload also receives the unmodified file name and the File itself alongside the
        // parameter map.
        APIUser.ins().sendParam(map, itemArray, imgFile.getName(),imgFile, "https://api.gamestudio.example/Pt/upload", "https://api.gamestudio.example/Pt/upload", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                Log.d(TAG, "upload Success=" + result);
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                Log.d(TAG, "upload Failure=" + result);
                XCloudService.this.onFail(result);
            }
        });
    }
    /**
     * 获取分享的图片
     */
    public void getShareImage(String type) {
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> map = new HashMap<>();
        // The caller's type is sent unchanged with the current time in seconds.
        map.put("type", type);
        map.put("time", String.valueOf(time));
        String[] itemArray = new String[]{"type", "time"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Suspension/share", "https://api.gamestudio.example/Suspension/share", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }
    /**
     * 获取分享cdk
     */
    public void getShareCDK(String type) {
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        // An empty string is sent when no uid is stored.
        map.put("uid", (String) SPUtils.getParam(Constant.ctx, "uid", ""));
        // The game id is fixed at "20".
        map.put("gameid","20");
        map.put("time", String.valueOf(time));
        String[] itemArray = new String[]{"type", "uid", "gameid", "time"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Suspension/share_cdk", "https://api.gamestudio.example/Suspension/share_cdk", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                // getString throws JSONException when "cdk" is absent; that is caught and logged.
                // The subclass's onSuccess is never called on this success path, because the code
                // goes to the WebView instead.
                try {
                    JSONObject jobj = new JSONObject(result);
                    String cdk=jobj.getString("cdk");
                    if (TextUtils.isEmpty(cdk)) {
                        return;
                    }
                    String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
                    // "1" selects the first share channel. Any other value, including null, falls
                    // through to the second.
                    if ("1".equals(Constant.SHARE_TYPE)){
                        // The code is cached per uid, e.g. uid "42" gives the key
                        // "share_whatsapp_cdk_42", so the failure path can show it again later.
                        SPUtils.putParam(Constant.ctx, "share_whatsapp_cdk_" + uid, cdk);
                        // JSONObject.quote turns the code into a quoted, escaped JavaScript
                        // string, e.g. ab"c becomes "ab\"c". This assumes Constant.wv is set.
                        Constant.wv.loadUrl("javascript:setCDK1(" + JSONObject.quote(cdk) + ")");
                    } else {
                        SPUtils.putParam(Constant.ctx, "share_messenger_cdk_" + uid, cdk);
                        Constant.wv.loadUrl("javascript:setCDK2(" + JSONObject.quote(cdk) + ")");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onMySuccess: ", e);
                }
            }

            @Override
            public void onMyFailure(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // A status of "127" shows the toast and returns early, which also skips the
                    // onFail call at the end.
                    String status=jobj.getString("status");
                    if ("127".equals(status)){
                        ToolUtils.toast(Constant.ctx.getString(R.string.cdk_finish));
                        return;
                    }
                    String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
                    String cdk;
                    if ("1".equals(Constant.SHARE_TYPE)){
                        // A code cached by an earlier success is pushed to the page again; nothing
                        // is pushed when the cache for this uid is empty.
                        cdk=(String) SPUtils.getParam(Constant.ctx, "share_whatsapp_cdk_" + uid, "");
                        if (!TextUtils.isEmpty(cdk)) {
                            Constant.wv.loadUrl("javascript:setCDK1(" + JSONObject.quote(cdk) + ")");
                        }
                    } else {
                        cdk=(String) SPUtils.getParam(Constant.ctx, "share_messenger_cdk_" + uid, "");
                        if (!TextUtils.isEmpty(cdk)) {
                            Constant.wv.loadUrl("javascript:setCDK2(" + JSONObject.quote(cdk) + ")");
                        }
                    }
                } catch (JSONException e) {
                    // A result that is not JSON, or has no status, is only logged, and control
                    // still reaches onFail.
                    Log.e(TAG, "onMyFailure: ", e);
                }
                // Every failure except status "127" ends here with the raw result.
                XCloudService.this.onFail(result);
            }
        });
    }

    /**
     * 用户创建角色
     */
    public void createRole(String rid, String rolename, String sid, String role_type, String level, String combat, String dph, String vip) {
        // createRole sends the role fields under server names: role_type becomes profession, level
        // becomes grade, and the clock time becomes moditime.
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("rid", rid);
        map.put("rolename", rolename);
        map.put("sid", sid);
        map.put("profession", role_type);
        map.put("grade", level);
        map.put("combat", combat);
        map.put("dph", dph);
        map.put("vip", vip);
        map.put("entry_type", "Google play");
        map.put("moditime", String.valueOf(time));
        // The order of itemArray differs from the order of insertion: sid comes before profession
        // and rolename.
        String[] itemArray = new String[]{"uid", "rid", "sid", "profession", "rolename", "grade", "combat", "dph", "vip", "entry_type", "moditime"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Pt/userinfo", "https://api.gamestudio.example/Pt/userinfo", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }

    /**
     * 用户升级
     */
    public void upgrade(String rid, String rolename, String sid, String role_type, String level, String combat, String dph, String vip) {
        // This builds the same map and itemArray as createRole, but posts to the level-up
        // endpoint.
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("rid", rid);
        map.put("rolename", rolename);
        map.put("sid", sid);
        map.put("profession", role_type);
        map.put("grade", level);
        map.put("combat", combat);
        map.put("dph", dph);
        map.put("vip", vip);
        map.put("entry_type", "Google play");
        map.put("moditime", String.valueOf(time));
        String[] itemArray = new String[]{"uid", "rid", "sid", "profession", "rolename", "grade", "combat", "dph", "vip", "entry_type", "moditime"};
        APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Pt/userup", "https://api.gamestudio.example/Pt/userup", new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                XCloudService.this.onSuccess(result);
            }

            @Override
            public void onMyFailure(String result) {
                XCloudService.this.onFail(result);
            }
        });
    }
    /**
     * 上传用户埋点
     */
    public void sendAnalytics(String rid, int action, String subclass) {
        // An action with no configured name is logged and dropped, and neither callback fires.
        String actionName = EventEnum.getEventName(action);
        if (TextUtils.isEmpty(actionName)) {
            Log.w(TAG, "sendAnalytics: 没有配置该事件类型===" + action);
            return;
        }
        String uid = (String) SPUtils.getParam(Constant.ctx, "uid", "");
        String sid = (String) SPUtils.getParam(Constant.ctx, "sid", "");
        long time = System.currentTimeMillis() / 1000;
        String active = "";
        // Only actions 5 and 6 get a custom label, e.g. action 5 with subclass "12" gives
        // "level_12", and action 6 with "3" gives "VIP 3 achieved". Other actions use actionName.
        switch (action) {
            case 5:// 升级upgrade
                active = "level_"+subclass;
                break;
            case 6:// vip 等级
                active = "VIP "+subclass+" achieved";
                break;
        }
        // The local logger has its own try, so a failure there does not stop the server report
        // below.
        try {
            Bundle params = new Bundle();
            params.putString("uid", uid);
            params.putString("active", TextUtils.isEmpty(active) ? actionName : active);
            Constant.logger.logEvent(actionName, params);
        } catch (Exception e) {
            Log.e(TAG, "sendFacebookAnalytics: 埋点接口异常", e);
        }
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("sid", sid);
            map.put("rid", rid);
            // The numeric action code itself is sent as mainclass.
            map.put("mainclass", String.valueOf(action));
            map.put("subclass", subclass);
            map.put("entry_type", "Google play");
            map.put("moditime", String.valueOf(time));
            String mark = "";
            // The Android ID fills mark only when no uid is stored, so events without a login
            // still identify the device. mark is left out of itemArray.
            if (TextUtils.isEmpty(uid)){
                mark = PhoneManager.getAndroidId();
            }
            map.put("mark", mark);
            String[] itemArray = new String[]{"uid", "sid", "rid", "mainclass", "subclass", "entry_type", "moditime"};
            APIUser.ins().sendParam(map, itemArray, "https://api.gamestudio.example/Pt/buried", "https://api.gamestudio.example/Pt/buried", new BaseJsonRes() {
                @Override
                public void onMySuccess(String result) {
                    XCloudService.this.onSuccess(result);
                }

                @Override
                public void onMyFailure(String result) {
                    XCloudService.this.onFail(result);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "sendUCAnalytics: 埋点接口异常", e);
        }
    }
    /**
     * 接口报错
     */
    public abstract void onFail(String msg);

    /**
     * 接口请求成功
     */
    public abstract void onSuccess(String msg);

}
