/*
 * Runs phone-number login and phone binding through the account kit library. phoneLogin stores a
 * caller code and opens the kit activity; the host activity must pass its result to
 * onActivityResult. A returned access token leads to accountKitCallBack, which loads the current
 * account and picks a path from the stored code. A login code builds a request map and hands it to
 * FBLogin. A binding code posts the number through XCloudService and reports the outcome with a
 * toast. init must run first, with Constant.ctx already set.
 */
package com.zenvetro.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountKitLogin登录
 **/
public class AccountKitLogin {
    private static final String TAG = "SDK***AccountKitLogin";

    private static AccountKitLogin accountKitLogin;
    private AccountKitLogin(){}

    /**
     * Created on the first call and then reused, so the code field below is shared by every
     * caller.
     */
    public static AccountKitLogin getInstance() {
        if(accountKitLogin==null){
            accountKitLogin = new AccountKitLogin();
        }
        return accountKitLogin;
    }

    public void init(){
        // Uses the application context, so the kit does not hold on to an activity; the callback
        // only logs.
        AccountKit.initialize(Constant.ctx.getApplicationContext(), new AccountKit.InitializeCallback() {
            @Override
            public void onInitialized() {
                Log.d(TAG,"AccountKit onInitialized: ===");
            }
        });
    }

    /**
     * Set by phoneLogin and read later by the asynchronous account callback; each new phoneLogin
     * call overwrites it.
     */
    private int code = 0;
    // app request code
    private static final int APP_REQUEST_CODE = 99;
    /**
     * phone 登录
     */
    public void phoneLogin(Activity activity,int code) {
        this.code = code;

        Intent intent = new Intent(activity, AccountKitActivity.class);
        // The TOKEN response type makes a success come back as an access token, which is the only
        // branch that goes on to accountKitCallBack.
        AccountKitConfiguration.AccountKitConfigurationBuilder builder = new  AccountKitConfiguration.AccountKitConfigurationBuilder( LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);

        intent.putExtra( AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build());
        // The result goes to the host activity, not here; it has to forward it to onActivityResult
        // with the same request code.
        activity.startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * Only request code 99 is handled. Errors and cancellation are just logged, and the message
     * built here is logged, never shown. An authorization-code success is logged too but goes no
     * further.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            // The result is read from the kit's extra key "account_kit_log_in_result".
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                Log.e(TAG,"onActivityResult: getError==="+loginResult.getError());
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                    accountKitCallBack();
                } else {
                    toastMessage = String.format("Success:%s...", loginResult.getAuthorizationCode().substring(0,10));
                }
            }
            Log.d(TAG,"onActivityResult: toastMessage==="+toastMessage);
        }
    }

    /**
     * Also called after a failed binding, so the next try starts without a kit session.
     */
    public void logOut(){
        AccountKit.logOut();
    }

    //获取当前账号并按请求码处理登录或绑定
    public void accountKitCallBack(){
        // The callback comes later, so the code it checks is whatever the latest phoneLogin call
        // stored.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                if (null == account){
                    Log.e(TAG,"onSuccess: AK登录异常");
                    return;
                }
                if (code == Constant.AKLG){
                    sendLoginData(account);
                }else if (code == Constant.AKBD){
                    phoneBinding(account);
                }else {
                    // Any code other than the two constants is logged and ignored.
                    Log.d(TAG,"onSuccess: 你要干啥？");
                }
            }
            @Override
            public void onError(AccountKitError accountKitError) {
                Log.e(TAG,"accountKitError: ==="+accountKitError.toString());
            }
        });
    }

    /**
     * Every value is a string. The device details are nested as a JSON string under "device".
     * Source keys from ToolUtils.getSource are added after the fixed keys, so a shared key name
     * takes the source's value.
     */
    private void sendLoginData(Account account) {
        String accountKitId = account.getId();
        String phoneNumber = "";
        PhoneNumber number = account.getPhoneNumber();
        if (number != null) {
            phoneNumber = number.toString();
        }

        Map<String,String> map = new HashMap<>();
        map.put("gameid","20");
        map.put("accountkit_id",accountKitId);
        map.put("phone_number",phoneNumber);
        map.put("entry_type","Google play");
        map.put("entry_name","com.example.game.gp");
        map.put("entry_lang","pt");
        map.putAll(ToolUtils.getSource());
        JSONObject deviceObj = new JSONObject();
        // If any device lookup throws, the fields put before it stay and the rest are left out;
        // the request is still sent.
        try {
            deviceObj.put("imei", PhoneManager.getAndroidId());
            // Timestamps are Unix seconds. The top-level "time" is read again later, so the two
            // values can differ by one.
            deviceObj.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            deviceObj.put("model", Build.MODEL);
            deviceObj.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
            deviceObj.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
            deviceObj.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));//SIM卡运营商名称
            deviceObj.put("version", PhoneManager.getVersionRelease());//Android系统版本号
        } catch (Exception e) {
            Log.e(TAG,"===获取设备信息失败:",e);
        }

        Log.d(TAG,"device: "+deviceObj.toString());
        map.put("device", deviceObj.toString());

        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Phone login gives no name or email, so both are cleared and only the phone number is
        // stored.
        SPUtils.putParam(Constant.ctx,"name","");
        SPUtils.putParam(Constant.ctx,"email","");
        SPUtils.putParam(Constant.ctx,"phone_num",phoneNumber);
        FBLogin.getInstance().akLoginInfo(map);
    }

    private void phoneBinding(Account account) {
        PhoneNumber phoneNumber = account.getPhoneNumber();
        String phoneNumberStr = "";
        if (phoneNumber!=null) {
            phoneNumberStr = phoneNumber.toString();
        }
        String accountKitId = account.getId();

        Map<String, String> params = new HashMap<>();
        // The value "3" is sent as the "type" parameter of the binding request.
        params.put("type", "3");
        params.put("phone_number", phoneNumberStr);
        params.put("accountkit_id", accountKitId);
        Log.d(TAG,"phoneBunding: 绑定手机号");
        new XCloudService() {
            @Override
            public void onSuccess(String result) {
                // Reloads the shared web view so the page shows the new binding.
                Constant.wv.reload();
                ToolUtils.toast(Constant.ctx.getString(R.string.binding_accountkit_200));
            }
            
            @Override
            public void onFail(String result) {
                // Any failure first signs out of the kit session.
                logOut();
                if (!TextUtils.isEmpty(result)){
                    try {
                        // A JSON "status" of "125" gets its own message. An empty result,
                        // unparsable JSON or a missing status field falls through to the generic
                        // message below.
                        if ("125".equals(new JSONObject(result).getString("status"))){
                            ToolUtils.toast(Constant.ctx.getString(R.string.binding_accountkit_125));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToolUtils.toast(Constant.ctx.getString(R.string.binding_accountkit_400));
            }

        }.accountBinding(params);
    }
}
