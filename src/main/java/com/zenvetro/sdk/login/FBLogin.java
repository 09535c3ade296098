/*
 * Runs the SDK's sign-in layer: initSdk stores the context and activity in Constant, wires the
 * Facebook login callback, starts the other login providers and Kochava attribution, and launches
 * background threads. login() records a mode code and opens the Facebook login; the host
 * activity's onActivityResult must be forwarded so the callback can fetch the Graph profile and
 * then either register the player (getLoginInfo → fbLoginInfo) or bind the account (fbBinding).
 * fbLoginInfo, akLoginInfo and goLoginInfo post to the server and, on success, cache the request
 * map and provider tag in SPUtils. saveUid stores the returned ids, and isLogin replays the cached
 * request on later launches.
 */
package com.zenvetro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.service.AccountKitLogin;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoogleGameLogin;
import com.zenvetro.sdk.utils.PayCheckThread;
import com.zenvetro.sdk.utils.PermissionThread;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; all state lives in its fields and in the
 * static Constant holders.
 */
public class FBLogin {
    private final static String TAG = "SDK***FBLogin";
    private static FBLogin instance;
    /**
     * The map of the most recent server login request, kept so the success callback can cache the
     * exact map that was sent.
     */
    private Map<String, String> loginMap;

    /**
     * Receives onSuccess from saveUid and onError from failed requests or Facebook errors; while
     * it is null, outcomes are only stored or logged.
     */
    private CallBackListener mListener;

    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Stays empty until initLogin replaces it, so a login before initSdk asks for no read
     * permissions.
     */
    private List<String> permissions = Collections.emptyList();


    public static FBLogin getInstance() {
        if (instance == null) {
            instance = new FBLogin();
        }
        return instance;
    }

    private FBLogin() {

    }

    /**
     * Chosen by login() and read later in the Facebook success callback to pick between profile
     * login (Constant.FBLG) and account binding (Constant.FBBD); any other value only logs.
     */
    private int code = 0;

    /**
     * Constant.ctx, act and the app ids are set before the try block because initLogin's error
     * toast, kochavaInit and the Graph requests all read them from Constant.
     */
    public void initSdk(Context context, Activity activity) {
        Constant.ctx = context;
        Constant.act = activity;
        Constant.FB_APP_ID = context.getString(R.string.facebook_app_id);
        Constant.KOCHAVA_APP_GUID = context.getString(R.string.kochava_app_guid);
        // One try covers every step, so an exception stops the rest; if kochavaInit throws, for
        // example, the event logger is never created and neither thread starts.
        try {

            initLogin();
            //初始化login
            GoogleGameLogin.getInstance().init();
            AccountKitLogin.getInstance().init();
            //初始化kochava
            kochavaInit();
            //初始化FB
            Constant.logger = AppEventsLogger.newLogger(context, Constant.FB_APP_ID);
            sendPhoneData();
            new PermissionThread().start();
            new PayCheckThread().start();
        } catch (Exception e) {
            Log.e(TAG, "initSdk 初始化失败: ", e);
        }
    }

    /**
     * Asks the server to record device information; both callbacks are empty, so the outcome is
     * ignored.
     */
    private void sendPhoneData() {
        XCloudService service = new XCloudService() {
            @Override
            public void onSuccess(String strRes) {

            }

            @Override
            public void onFail(String error) {

            }
        };
        service.getPhoneInfo();
    }

    /**
     * Must run before any login() call: the callback manager created here is the one
     * onActivityResult forwards to.
     */
    private void initLogin() {
        //实例化CallbackManager
        callbackManager = CallbackManager.Factory.create();
        //注册我们的登录回调
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                //拿到accessToken
                final AccessToken accessToken = loginResult.getAccessToken();
                // code is the value passed to the latest login() call, since the result arrives
                // after the login screen closes.
                if (code == Constant.FBLG) {
                    getLoginInfo(accessToken);
                } else if (code == Constant.FBBD) {
                    fbBinding(accessToken);
                } else {
                    Log.d(TAG, "onSuccess: 你想干啥？");
                }
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "登录已被取消！");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "登录失败：" + e);
                // Toast and listener error are used only for onError; a cancel is just logged and
                // the listener is not told.
                Toast.makeText(Constant.ctx, "Por favor verifique a ligação da rede ou volte a entrar no Facebook e volte a entrar no jogo", Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onError(e.getMessage());
                }
            }
        });

        //设置权限
        permissions = Arrays.asList("email", "public_profile");
    }


    /**
     * Configures the Kochava tracker with the application context; the listener runs whenever
     * attribution data arrives.
     */
    private void kochavaInit() {
        Tracker.configure(new Tracker.Configuration(Constant.ctx.getApplicationContext())
                .setAppGuid(Constant.KOCHAVA_APP_GUID)
                .setAttributionUpdateListener(new AttributionUpdateListener() {
                    @Override
                    public void onAttributionUpdated(@NonNull String attributionJson) {
                        /*
                         * Android获取多渠道ID
                         */
                        try {
                            JSONObject attributionObject = new JSONObject(attributionJson);
                            Log.d(TAG, "onAttributionUpdated: attributionObject===" + attributionJson);
                            // getString throws when the key is absent, which the catch below logs,
                            // so nothing is stored for attribution without an adgroup_name.
                            String adgroup_name = attributionObject.getString("adgroup_name");
                            Log.d(TAG, "kochava_source: " + adgroup_name);
                            if (TextUtils.isEmpty(adgroup_name)) {
                                return;
                            }
                            // The source type and ad group are saved before upSource, so the
                            // upload can read them from preferences.
                            SPUtils.putParam(Constant.ctx, "source_type", "2");
                            SPUtils.putParam(Constant.ctx, "kochava_source", adgroup_name);
                            XCloudService service = new XCloudService() {
                                @Override
                                public void onSuccess(String strRes) {

                                }

                                @Override
                                public void onFail(String error) {

                                }
                            };
                            service.upSource();
                        } catch (Exception e) {
                            Log.e(TAG, "onAttributionUpdated: ", e);
                        }
                    }
                }));
    }


    //以下自定义方法


    //Facebook登录之后获取信息
    public void getLoginInfo(AccessToken accessToken) {
        // Asynchronous Graph "me" request; the callback builds the server login map, and nothing
        // happens when the returned object is null.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d(TAG, "onCompleted: response.getError..." + response.getError());
                if (object != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token_for_business", object.optString("token_for_business"));
                    // Placeholder only: the key is overwritten further down with the cleaned
                    // object.
                    map.put("ids_for_business", object.optString("ids_for_business"));
                    //来源：fb
                    map.put("type", "1");
                    //设备信息
                    JSONObject deviceInfo = new JSONObject();
                    // Seconds since the epoch, cut to int; 1,700,000,000,123 ms becomes
                    // 1700000000. The same value goes into the device JSON and the map's time
                    // field.
                    int timestamp = (int) (System.currentTimeMillis() / 1000);
                    JSONObject idsForBusinessObj = new JSONObject();
                    try {
                        String idsForBusiness = object.optString("ids_for_business");
                        // If the field is empty or is not JSON this throws, skipping the device
                        // fields too, so the map carries "{}" for both ids_for_business and
                        // device.
                        idsForBusinessObj = new JSONObject(idsForBusiness);
                        JSONArray data = idsForBusinessObj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            JSONObject app = obj.getJSONObject("app");
                            // Removes the category, namespace and link from each app entry in
                            // place, so only the remaining app fields reach the server.
                            app.remove("category");
                            app.remove("namespace");
                            app.remove("link");
                        }
                        deviceInfo.put("imei", PhoneManager.getAndroidId());
                        deviceInfo.put("time", String.valueOf(timestamp));
                        deviceInfo.put("model", Build.MODEL);
                        deviceInfo.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
                        deviceInfo.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
                        deviceInfo.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));
                        deviceInfo.put("version", PhoneManager.getVersionRelease());
                    } catch (JSONException e) {
                        Log.e(TAG, "onCompleted: ===", e);
                    }
                    map.put("ids_for_business", idsForBusinessObj.toString());
                    map.put("device", deviceInfo.toString());
                    //渠道号
                    map.put("gameid", "20");
                    map.put("fbappid", Constant.FB_APP_ID);
                    map.put("facebook_id", object.optString("id"));
                    map.put("entry_lang", "pt");
                    map.put("entry_type", "Google play");//代表渠道
                    map.put("entry_name", "com.zenvetro.ahbr.gp");//代表包名，可写死
                    // Merges in the source keys from ToolUtils; any key it returns with the same
                    // name replaces an entry added above.
                    map.putAll(ToolUtils.getSource());
                    map.put("first_name", object.optString("first_name"));
                    map.put("last_name", object.optString("last_name"));
                    map.put("middle_name", object.optString("middle_name"));
                    map.put("name", object.optString("name"));
                    map.put("short_name", object.optString("short_name"));
                    map.put("name_format", object.optString("name_format"));
                    map.put("home_page", object.optString("home_page"));
                    map.put("sex", object.optString("gender"));
                    map.put("birthday", object.optString("birthday"));
                    // The picture is always sent empty, although the request asks Facebook for it.
                    map.put("picture", "");
                    map.put("email", object.optString("email"));
                    map.put("location", object.optString("location"));
                    map.put("locale", object.optString("locale"));
                    map.put("regip", object.optString("regip"));
                    map.put("regdate", object.optString("reg_date"));

                    map.put("time", String.valueOf(timestamp));
                    // Saves the first and last name joined with no separator, e.g. "Ana" and
                    // "Silva" become "AnaSilva"; the phone number is saved as empty.
                    SPUtils.putParam(Constant.ctx, "name", object.optString("first_name") + object.optString("last_name"));
                    SPUtils.putParam(Constant.ctx, "email", object.optString("email"));
                    SPUtils.putParam(Constant.ctx, "phone_num", "");
                    fbLoginInfo(map);
                }
            }
        });

        Bundle parameters = new Bundle();
        // The same field list is used by fbBinding; the map above reads token_for_business,
        // ids_for_business and the name fields from this response.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name,token_for_business,ids_for_business,middle_name,short_name,name_format,location");
        request.setParameters(parameters);
        request.executeAsync();

    }


    //绑定FB账号
    public void fbBinding(AccessToken accessToken) {
        // Sends only the Facebook id and business token to accountBinding; with a null profile
        // object nothing is sent and no toast appears.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    Log.d(TAG, "onCompleted: 绑定fb账号");
                    String facebookID = object.optString("id");
                    String tokenForBusiness = object.optString("token_for_business");
                    Map<String, String> map = new HashMap<>();
                    map.put("type", "1");
                    map.put("facebook_id", facebookID);
                    map.put("token_for_business", tokenForBusiness);
                    XCloudService service = new XCloudService() {
                        @Override
                        public void onSuccess(String strRes) {
                            //绑定账号成功后刷新页面
                            Constant.wv.reload();
                            ToolUtils.toast(Constant.ctx.getString(R.string.binding_facebook_200));
                        }

                        @Override
                        public void onFail(String strRes) {
                            //如果绑定失败，则将登录的账号退出
                            getLoginManager().logOut();
                            if (!TextUtils.isEmpty(strRes)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(strRes);
                                    String status = jsonObject.getString("status");
                                    // Status "125" gets its own message and returns; an empty
                                    // body, a body that is not JSON, a missing status or any other
                                    // status falls through to the generic failure toast.
                                    if ("125".equals(status)) {
                                        ToolUtils.toast(Constant.ctx.getString(R.string.binding_facebook_125));
                                        return;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ToolUtils.toast(Constant.ctx.getString(R.string.binding_facebook_400));
                        }
                    };
                    service.accountBinding(map);
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name,token_for_business,ids_for_business,middle_name,short_name,name_format,location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //Facebook登录信息
    public void fbLoginInfo(final Map<String, String> map) {
        // Key order handed to sendParam together with the map; the map also carries
        // ids_for_business, device and the ToolUtils source keys, which are not listed here.
        String[] seq = {"token_for_business", "type", "gameid", "fbappid", "facebook_id", "entry_lang", "entry_type", "entry_name", "first_name", "last_name",
                "middle_name", "name", "short_name", "name_format", "home_page", "sex", "birthday", "picture", "email", "location", "locale", "regip", "regdate", "time"};
        // Stored before sending, so the success callback caches this map unless another login call
        // replaces the field first.
        this.loginMap = map;
        APIUser.ins().sendParam(map, seq, "https://api.game.example/Pt/getfbandroiddata", "https://api.game.example/Pt/getfbandroiddata", new BaseJsonRes() {
            @Override
            public void onMySuccess(String strRes) {
                //登陆信息缓存，用户自动登录
                SPUtils.putParam(Constant.ctx, "login_data_map", JSON.toJSONString(loginMap));
                // The "FB" tag tells isLogin to replay this map through fbLoginInfo.
                SPUtils.putParam(Constant.ctx, "login_data_status", "FB");
                saveUid(strRes);
            }

            @Override
            public void onMyFailure(String strRes) {
                // On failure the cached identity and map are cleared, so isLogin cannot replay
                // them; the stored token and provider tag are kept.
                SPUtils.remove(Constant.ctx, "uid");
                SPUtils.remove(Constant.ctx, "gidloginid");
                SPUtils.remove(Constant.ctx, "login_data_map");
                if (mListener != null) {
                    mListener.onError(strRes);
                }
            }
        });
    }

    //AccountKit登录
    public void akLoginInfo(final Map<String, String> map) {
        // Same flow as fbLoginInfo for the AccountKit endpoint; the caller's map must hold these
        // keys, including time.
        String[] seq = {"gameid", "accountkit_id", "phone_number", "entry_type", "entry_name", "entry_lang", "time"};
        this.loginMap = map;
        APIUser.ins().sendParam(map, seq, "https://api.game.example/Pt/getaccountkit", "https://api.game.example/Pt/getaccountkit", new BaseJsonRes() {
            @Override
            public void onMySuccess(String strRes) {
                //登陆信息缓存，用户自动登录
                SPUtils.putParam(Constant.ctx, "login_data_map", JSON.toJSONString(loginMap));
                // "AK" makes isLogin replay the cached map through akLoginInfo.
                SPUtils.putParam(Constant.ctx, "login_data_status", "AK");
                saveUid(strRes);
            }

            @Override
            public void onMyFailure(String strRes) {
                SPUtils.remove(Constant.ctx, "uid");
                SPUtils.remove(Constant.ctx, "gidloginid");
                SPUtils.remove(Constant.ctx, "login_data_map");
                if (mListener != null) {
                    mListener.onError(strRes);
                }
            }
        });
    }


    //Google登录信息
    public void goLoginInfo(final Map<String, String> map) {
        // Same flow again for the Google endpoint and its profile keys.
        String[] seq = {"gameid", "person_id", "email", "family_name", "given_name", "display_name", "entry_type", "entry_name", "entry_lang", "time"};
        this.loginMap = map;
        APIUser.ins().sendParam(map, seq, "https://api.game.example/Pt/getgoogle", "https://api.game.example/Pt/getgoogle", new BaseJsonRes() {
            @Override
            public void onMySuccess(String strRes) {
                //登陆信息缓存，用户自动登录
                SPUtils.putParam(Constant.ctx, "login_data_map", JSON.toJSONString(loginMap));
                // "GO" makes isLogin replay the cached map through goLoginInfo.
                SPUtils.putParam(Constant.ctx, "login_data_status", "GO");
                saveUid(strRes);
            }

            @Override
            public void onMyFailure(String strRes) {
                SPUtils.remove(Constant.ctx, "uid");
                SPUtils.remove(Constant.ctx, "gidloginid");
                SPUtils.remove(Constant.ctx, "login_data_map");
                if (mListener != null) {
                    mListener.onError(strRes);
                }
            }
        });
    }

    /**
     * Shared success path of all three login calls: it stores the server ids, then always sends
     * analytics event 2, closes the login activity and notifies the listener, even when the body
     * is empty.
     */
    private void saveUid(String strRes) {
        if (!TextUtils.isEmpty(strRes)) {
            try {
                JSONObject jsonObject = new JSONObject(strRes);
                // getString throws on a missing key, so a reply without uid skips gidloginid and
                // token as well; the catch only logs it.
                String uid = jsonObject.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    SPUtils.putParam(Constant.ctx, "uid", uid);
                }
                String gidLoginId = jsonObject.getString("gidloginid");
                if (!TextUtils.isEmpty(gidLoginId)) {
                    SPUtils.putParam(Constant.ctx, "gidloginid", gidLoginId);
                }
                String token = jsonObject.getString("token");
                if (!TextUtils.isEmpty(token)) {
                    SPUtils.putParam(Constant.ctx, "token", token);
                }
            } catch (JSONException e) {
                Log.e(TAG, "saveUid: 登录返回数据异常", e);
            }
            // Runs whenever the body is non-empty, even if parsing failed above.
            FloatBallOpen.getInstance().init();
        }
        XCloudService service = new XCloudService() {
            @Override
            public void onSuccess(String strRes) {

            }

            @Override
            public void onFail(String error) {

            }
        };
        // Stage 2 here pairs with stage 1 in isLogin; the result is ignored.
        service.sendAnalytics("", 2, "");
        if (null != Constant.loginAct) {
            Constant.loginAct.finish();
        }
        if (null != mListener) {
            // The listener gets the raw response text, not the parsed ids.
            mListener.onSuccess(strRes);
        }
    }


    //辅助方法
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }

        return loginManager;
    }

    /**
     * The host activity must call this from its own onActivityResult, or the Facebook callback
     * never fires; before initSdk the call is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The mode is saved before the login screen opens because the callback reads it only after the
     * screen returns.
     */
    public void login(Activity activity, int code) {
        this.code = code;
        getLoginManager().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Signs out of all three providers and hides the float ball. Unlike a failed login, it also
     * clears the token, but it leaves login_data_status in place.
     */
    public void logout() {
        getLoginManager().logOut();
        AccountKitLogin.getInstance().logOut();
        GoogleGameLogin.getInstance().signOut();
        FloatBallOpen.getInstance().setFloatballVisible(false);
        SPUtils.remove(Constant.ctx, "uid");
        SPUtils.remove(Constant.ctx, "token");
        SPUtils.remove(Constant.ctx, "gidloginid");
        SPUtils.remove(Constant.ctx, "login_data_map");
    }


    public void setListener(CallBackListener listener) {
        mListener = listener;
    }

    /**
     * 自动默认登录
     */
    public static boolean isLogin(Context context) {
        try {
            XCloudService service = new XCloudService() {
                @Override
                public void onSuccess(String strRes) {

                }

                @Override
                public void onFail(String error) {

                }
            };
            service.sendAnalytics("", 1, "");
            String loginMapStr = (String) SPUtils.getParam(context, "login_data_map", "");
            if (TextUtils.isEmpty(loginMapStr)) {
                return false;
            }
            // fastjson builds a raw Map here; the values are taken as strings because that is how
            // the login methods cached them.
            Map<String, String> map = JSON.parseObject(loginMapStr, Map.class);
            // Only time is refreshed, so, for example, a map cached with time 1700000000 is sent
            // again with the current second count.
            map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            String loginStatus = (String) SPUtils.getParam(context, "login_data_status", "");
            if ("FB".equals(loginStatus)) {
                getInstance().fbLoginInfo(map);
            } else if ("AK".equals(loginStatus)) {
                getInstance().akLoginInfo(map);
            } else if ("GO".equals(loginStatus)) {
                getInstance().goLoginInfo(map);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "isLogin: 登录信息自动上报失败", e);
            return false;
        }
        // The result depends only on the uid stored when this line runs, not on the outcome of the
        // replayed request, which reports through mListener.
        String uid = (String) SPUtils.getParam(context, "uid", "");
        return !TextUtils.isEmpty(uid);
    }
}
