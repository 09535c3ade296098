/*
 * Runs Google sign-in for one of two purposes, login or account binding, chosen by the code passed
 * to startSignInIntent and read back when the host forwards the activity result. Order matters:
 * Constant.ctx must be set and init must build the client before startSignInIntent or signOut, and
 * the host activity must pass its onActivityResult calls here. A successful login becomes a field
 * map plus a device JSON string, stores name and email locally and goes to FBLogin.goLoginInfo. A
 * successful binding posts the account id and email through XCloudService, and a failed binding
 * signs the client out again.
 */
package com.zenvetro.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

public class GoogleGameLogin {
    private static final String TAG = "SDK***GoogleGameLogin";
    /**
     * Shared instance, created lazily by getInstance, so the pending code below is shared by every
     * caller.
     */
    public static GoogleGameLogin googleGameLogin;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Used both to start the sign-in activity and to recognize its result; another flow in the
     * host activity using the same value would have its results read here as sign-in results.
     */
    public static final int RC_SIGN_IN = 9002;
    /**
     * Purpose of the pending sign-in, set by startSignInIntent and compared with Constant.GOLG and
     * Constant.GOBD when the result arrives; a later call overwrites it.
     */
    private int code = 0;

    private GoogleGameLogin(){}

    public static GoogleGameLogin getInstance() {
        if(null == googleGameLogin) {
            googleGameLogin = new GoogleGameLogin();
        }
        return googleGameLogin;
    }

    /**
     * Email, profile and id are requested on top of the defaults so that sendLoginData can read
     * those account fields.
     */
    public void init() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(Constant.ctx, gso);
    }

    private boolean isSignedIn() {
        // True when GoogleSignIn still holds a last signed-in account for this context.
        return (GoogleSignIn.getLastSignedInAccount(Constant.ctx) != null);
    }

    /**
     * The result goes to the activity's onActivityResult with RC_SIGN_IN and reaches this class
     * only if the activity forwards it to onActivityResult below.
     */
    public void startSignInIntent(Activity self, int code) {
        this.code = code;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        self.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
        // Completion is only logged, and the listener is registered against Constant.act, so that
        // activity must be set.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(Constant.act, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "signOut: google game sign out");
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every result here. resultCode
        // is not checked; success comes from the sign-in result itself, and a result Intent
        // without one, e.g. null, is ignored too.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (null == result) return;
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // 2001: login, 2002: account binding
                if (code==Constant.GOLG) {
                    sendLoginData(acct);
                }else if (code==Constant.GOBD) {
                    googleBinding(acct);
                }else {
                    Log.d(TAG, "onActivityResult: 你想干啥？");
                }


            } else {
                // Status code and message only reach the log; no callback reports the failure, and
                // an empty message is replaced by a fixed label.
                int statusCode = result.getStatus().getStatusCode();
                String stateMsg = result.getStatus().getStatusMessage();
                stateMsg = (null == stateMsg || stateMsg.isEmpty())?"signin_other_error":stateMsg;
                Log.w(TAG, "onActivityResult: "+statusCode+","+stateMsg);
            }
        }
    }

    /**
     * Collects account fields, fixed game fields, source fields and device details into one string
     * map and hands it to FBLogin for the login request.
     */
    private void sendLoginData(GoogleSignInAccount acct) {
        String displayName = acct.getDisplayName();
        String familyName = acct.getFamilyName();
        String givenName = acct.getGivenName();
        String email = acct.getEmail();
        String personId = acct.getId();
        Uri personPhoto = acct.getPhotoUrl();

        Map<String, String> info = new HashMap<>();
        info.put("gameid", "20");
        info.put("person_id", personId);
        info.put("display_name", displayName);
        info.put("family_name", familyName);
        info.put("given_name", givenName);
        info.put("email", email);
        // A missing photo URL is sent as an empty string.
        info.put("photo", personPhoto==null?"":personPhoto.toString());

        info.put("entry_type", "Google play");
        info.put("entry_name", "com.zenvetro.ahbr.gp");
        info.put("entry_lang", "pt");
        // Source entries go in after the fixed fields, so a source key of the same name replaces
        // them, while device and time are put afterwards and win over any source value.
        info.putAll(ToolUtils.getSource());
        JSONObject device = new JSONObject();
        // Fields are put in order; if one throws, those already put are kept and the partial
        // object is still sent.
        try {
            device.put("imei", PhoneManager.getAndroidId());
            // Seconds as a string, e.g. 12345678 ms becomes "12345"; the top-level time is read
            // again later and can differ by one.
            device.put("time", String.valueOf(System.currentTimeMillis()/1000));
            device.put("model", Build.MODEL);
            device.put("width", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).x));
            device.put("height", String.valueOf(PhoneManager.getWindowSize(Constant.ctx).y));
            device.put("simoperatornam", PhoneManager.getSimOperator(Constant.ctx));
            device.put("version", PhoneManager.getVersionRelease());
        } catch (Exception e) {
            Log.e(TAG, "===获取设备信息失败:",e);
        }

        info.put("device", device.toString());
        info.put("time", String.valueOf(System.currentTimeMillis()/1000));

        // Stored as family name followed by given name, with no separator; a missing one is left out.
        SPUtils.putParam(Constant.ctx, "name", (null == familyName ? "" : familyName) + (null == givenName ? "" : givenName));
        SPUtils.putParam(Constant.ctx, "email", email);
        SPUtils.putParam(Constant.ctx, "phone_num", "");

        FBLogin.getInstance().goLoginInfo(info);
    }

    /**
     * Sends binding type "2" with the account email and id; success reloads Constant.wv and shows
     * a confirmation toast.
     */
    private void googleBinding(GoogleSignInAccount acct) {
        Log.d(TAG, "googleBunding: 绑定google账号");
        String email = acct.getEmail();
        String personId = acct.getId();

        Map<String, String> bindPar = new HashMap<>();
        bindPar.put("type", "2");//2:google
        bindPar.put("email", email);
        bindPar.put("person_id", personId);
        new XCloudService(){
            @Override
            public void onSuccess(String resultMsg) {
                Constant.wv.reload();
                ToolUtils.toast(Constant.ctx.getString(R.string.binding_google_200));
            }

            @Override
            public void onFail(String errorMsg) {
                // Any binding failure signs the client out, so a later attempt starts from a
                // signed-out client.
                GoogleGameLogin.this.signOut();
                if(!TextUtils.isEmpty(errorMsg)){
                    try {
                        // A status of "125" gets its own message; a non-JSON error or one without
                        // "status" throws JSONException and, like any other status, ends in the
                        // generic failure toast.
                        String status = new JSONObject(errorMsg).getString("status");
                        if("125".equals(status)){
                            ToolUtils.toast(Constant.ctx.getString(R.string.binding_google_125));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToolUtils.toast(Constant.ctx.getString(R.string.binding_google_400));
            }
        }.accountBinding(bindPar);
    }

}
