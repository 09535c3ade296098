/*
 * Hosts the game as an Android activity and receives SDK commands as the AGMInteractionListener.
 * Lifecycle, key, permission and activity-result callbacks are forwarded to the AGMHelper
 * singleton, and GooglePayManage also receives resume, destroy and activity results. AGMHelper is
 * started in onCreate; once it reports onCreated, sdkInit sets appId and registers the FBLogin and
 * GooglePayManage listeners. Login commands record a callback script name in AGMBase and open
 * WebViewActivity when FBLogin.isLogin is false, and a later login success builds a pipe-delimited
 * string and runs that script. Role, level, server and VIP commands pass their fields to
 * XCloudService calls whose callbacks only log.
 */
package com.zenvetro.ahbr.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.pay.GooglePayManage;
import com.zenvetro.sdk.view.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK支持的Demo类
 */
public class MainActivity extends Activity implements AGMInteractionListener {

    /**
     * Assigned this instance at the start of each onCreate, so static code reaches the most
     * recently created activity.
     */
    public static MainActivity me = null;
    /**
     * A fresh handler from EGLSLibManager on each onCreate; the same object is handed to
     * AGMHelper.onCreate.
     */
    private AGMNativeHandler mAGMNativeHandler = null;


    /**
     * Set true only by the FBLogin success callback, even when its JSON then fails to parse.
     * Cleared only by sdkChangeAccount after it logs out.
     */
    private boolean isLogin = false;
    /**
     * Null until initData runs inside sdkInit. A login success arriving before that would put the
     * text "null" into the login string, because StringBuilder.append writes a null String that
     * way.
     */
    private String appId = null;
    /**
     * Set whenever role-creation data arrives; nothing in this class resets it.
     */
    private boolean isNewRole = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        me = this;
        mAGMNativeHandler = EGLSLibManager.getAGMNativeHandler();
        // SDK setup is deferred: sdkInit runs from the onCreated callback, not directly here, so
        // the login and payment listeners are registered only after AGMHelper signals it is ready.
        // savedInstanceState is captured by the anonymous listener for that later call.
        AGMHelper.getInstance().onCreate(this, mAGMNativeHandler, new AGMHelper.OnAGMHelperListener() {
            @Override
            public void onTypeContentChanged(String type) {
                /**
                 * 这里是检查输入设备类型改变。<br/>
                 * <font color="red">摇杆</font> or <font color="blue">键盘</font> or
                 * <font color="green">触屏</font> or <font color="black">鼠标</font>
                 */
            }

            @Override
            public void onCreated() {
                /** 可做SDK等初始化 */
                MainActivity.this.sdkInit(savedInstanceState);
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AGMHelper resumes first; GooglePayManage is then asked for order results on every
        // resume, including the first one after onCreate.
        AGMHelper.getInstance().onResume();

        //**********************谷歌支付 调用示例 **********************
        //检查订单结果
        GooglePayManage.getInstance().getOrderResult();
        //************************************************************
    }

    @Override
    protected void onPause() {
        super.onPause();
        AGMHelper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AGMHelper.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AGMHelper.onDestroy runs before GooglePayManage.dispose is handed this activity.
        AGMHelper.getInstance().onDestroy();

        //**********************谷歌支付 调用示例 **********************
        GooglePayManage.getInstance().dispose(this);
        //************************************************************
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent before notifying AGMHelper means anything reading getIntent from
        // then on sees the new intent rather than the launch one.
        setIntent(intent);
        AGMHelper.getInstance().onNewIntent();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both AGMHelper and GooglePayManage, whatever the requestCode.
        AGMHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);

        //**********************谷歌支付 调用示例 **********************
        GooglePayManage.getInstance().onActivityResult(this, requestCode, resultCode, data);
        //************************************************************

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AGMHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Activity's own onKeyDown is not called, so whether a key press counts as handled is
        // exactly what AGMHelper returns; onKeyUp below works the same way.
        return AGMHelper.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return AGMHelper.getInstance().onKeyUp(keyCode, event);
    }

    @Override
    public void exit() {
        // Finishes the activity when the exit command arrives; cleanup is left to the onDestroy
        // forwarding that follows finish().
        finish();
    }

    @Override
    public void callbackInitOK() {

    }

    @Override
    public void sdkInit(Bundle savedInstanceState) {
        // initData runs first so that appId is set before any login callback builds its string.
        initData();

        //**********************Facebook 调用示例 **********************
        FBLogin.getInstance().initSdk(this,this);
        // Registered right after initSdk; onSuccess expects a JSON object carrying string fields
        // uid and token.
        FBLogin.getInstance().setListener(new CallBackListener() {
            @Override
            public void onSuccess(String json) {
                AGMTester.printDebug("CallBackListener -> onSuccess()");
                // Set before parsing, so it stays true even when the JSON lacks uid or token and
                // no script runs.
                isLogin = true;
                try {
                    JSONObject obj = new JSONObject(json);
                    // getString throws JSONException when a key is missing, which jumps to the
                    // catch below without calling the script.
                    String uid = obj.getString("uid");
                    String token = obj.getString("token");
                    // Builds token|appId|uid|channel|role| with channel and role left empty. For
                    // example, token "t9", appId "20" and uid "u1" give "t9|20|u1|||", trailing
                    // separator included.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(token);
                    stringBuilder.append("|");
                    stringBuilder.append(appId);//CP指定
                    stringBuilder.append("|");
                    stringBuilder.append(uid);
                    stringBuilder.append("|");
                    stringBuilder.append("");//渠道
                    stringBuilder.append("|");
                    stringBuilder.append("");//角色标识
                    stringBuilder.append("|");
                    // The script name is read from AGMBase.loginCallbackScript as it stands when
                    // the callback fires, after sdkLogin has set it from the LoginCmd.
                    AGMHelper.getInstance().runScripts(AGMBase.loginCallbackScript,stringBuilder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancel() {
                AGMTester.printDebug("CallBackListener -> onCancel()");
            }
            @Override
            public void onError(String msg) {
                AGMTester.printDebug("CallBackListener -> onError():error = " + msg);
            }
        });
        //************************************************************

        //**********************谷歌支付 调用示例 **********************

        //初始化支付
        GooglePayManage.getInstance().init(this);

        //支付回调监听
        GooglePayManage.getInstance().setBuyListener(new GooglePayManage.BuyListener() {
            @Override
            public void orderSuccess() {
                // All four purchase outcomes only log; none of them reports back to the game
                // through AGMHelper.
                AGMTester.printDebug("BuyListener -> orderSuccess()");
            }

            @Override
            public void orderFail() {
                AGMTester.printDebug("BuyListener -> orderFail()");
            }

            @Override
            public void payCheckSuccess() {
                AGMTester.printDebug("BuyListener -> payCheckSuccess()");
            }

            @Override
            public void payCheckFail() {
                AGMTester.printDebug("BuyListener -> payCheckFail()");
            }
        });
        //************************************************************
    }

    private void initData()
    {
        // Fixed value appended as the second field of the login string.
        appId = "20";
    }

    /**
     * This and the other empty overrides accept their commands and take no action.
     */
    @Override
    public void sdkAuthSuccess(String[] extra) {

    }

    @Override
    public void sdkAuthFailed(String[] extra) {

    }

    @Override
    public void sdkLogin(AGMCommander.LoginCmd data) {
        if (data != null) {
            // Stores the script name in static state that the FBLogin success callback reads
            // later; with null data the previously stored name is kept.
            AGMBase.loginCallbackScript = data.getLoginCallbackScriptName();
        }

        //**********************Facebook 调用示例 **********************
        if (!FBLogin.isLogin(this))
        {
            // WebViewActivity opens only when FBLogin.isLogin reports no session. With a session
            // already present nothing starts, and this method runs no callback script.
            Intent intent = new Intent(this, WebViewActivity.class);
            startActivity(intent);
        }
        //************************************************************
    }

    @Override
    public void sdkLogout(AGMCommander.LogoutCmd data) {

        //**********************Facebook 调用示例 **********************
        FBLogin.getInstance().logout();
        //************************************************************

    }

    @Override
    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd data) {

        //**********************Facebook 调用示例 **********************
        if (isLogin){
            // Logs out only if this activity has seen a login success, then clears the flag so a
            // repeated command skips the logout.
            FBLogin.getInstance().logout();
            isLogin = false;
        }
        if (!FBLogin.isLogin(this))
        {
            // FBLogin.isLogin is checked after the logout attempt; WebViewActivity opens only if
            // it now reports no session.
            Intent intent = new Intent(this, WebViewActivity.class);
            startActivity(intent);
        }
        //************************************************************
    }

    @Override
    public void sdkBackLogin(String[] param) {

    }

    @Override
    public void sdkPayment(AGMCommander.PurchaseCmd data) {
        // Null data starts no purchase.
        if (data != null){
            // The three fields go to GooglePayManage.goToBuy together with fixed literal
            // arguments; the outcome arrives on the BuyListener registered in sdkInit.
            String productId = data.getProductId();			//商品id
            String userId = data.getUserId();				//用户id
            String orderInfo = data.getOrderInfo();			//订单信息

            //**********************谷歌支付 调用示例 **********************
            GooglePayManage.getInstance().goToBuy(this, productId, userId, orderInfo, "BRL", "1", "");
            //**************************************************************
        }
    }

    @Override
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd data) {

    }

    @Override
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd data) {
        if (data != null){
            isNewRole = true;
            String roleId = data.getRoleId();//角色ID
            String roleName = data.getRoleName();//角色名称
            String serverId = data.getServerId();//服务器ID
            String job = data.getRoleCareer();//角色职业
            // Numeric fields become strings by concatenation, e.g. role level 12 becomes "12"; the
            // same applies to CE, DPH and VIP level.
            String level = "" + data.getRoleLevel();//角色等级
            String attack = "" + data.getCE();//攻击力
            String dph = "" + data.getDPH();//DPH
            String vip = "" + data.getVipLevel();//VIP等级

            //**********************XCloud Service 调用示例 **********************
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    // Each XCloudService call uses its own anonymous instance whose callbacks only
                    // log, so nothing here orders the analytics request after the createRole
                    // result.
                    AGMTester.printDebug("XCloudService -> onSuccess():createRole");
                }
                @Override
                public void onFail(String msg) {
                    AGMTester.printDebug("XCloudService -> onFail():createRole");
                }
            }.createRole(roleId, roleName, serverId, job, level, attack, dph, vip);
            //******************************************************************

            //**********************XCloud Service 上报角色创建协议 *******************
            new XCloudService() {
                // Sends event code 4 with an empty third argument; the level-up path sends 5 with
                // the level string, and the VIP path sends 6 with the VIP level.
                @Override
                public void onSuccess(String msg) {
                    AGMTester.printDebug("XCloudService -> onSuccess():sendAnalytics 1");
                }
                @Override
                public void onFail(String msg) {
                    AGMTester.printDebug("XCloudService -> onFail():sendAnalytics 1");
                }
            }.sendAnalytics(roleId, 4, "");
            //******************************************************************

        }
    }

    @Override
    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd data) {

        // Null data sends nothing; otherwise the same fields as role creation are gathered, sent
        // through upgrade, and followed by analytics code 5.
        if (data != null){
            String roleId = data.getRoleId();//角色ID
            String roleName = data.getRoleName();//角色名称
            String serverId = data.getServerId();//服务器ID
            String job = data.getRoleCareer();//角色职业
            // The same level string is reused as the third sendAnalytics argument below.
            String level = "" + data.getRoleLevel();//角色等级
            String attack = "" + data.getCE();//攻击力
            String dph = "" + data.getDPH();//DPH
            String vip = "" + data.getVipLevel();//VIP等级

            //**********************XCloud Service 调用示例 **********************
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    AGMTester.printDebug("XCloudService -> onSuccess():upgrade");
                }
                @Override
                public void onFail(String msg) {
                    AGMTester.printDebug("XCloudService -> onFail():upgrade");
                }
            }.upgrade(roleId, roleName, serverId, job, level, attack, dph, vip);
            //******************************************************************

            //**********************XCloud Service 上报角色升级协议 *******************
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    AGMTester.printDebug("XCloudService -> onSuccess():sendAnalytics 5");
                }
                @Override
                public void onFail(String msg) {
                    AGMTester.printDebug("XCloudService -> onFail():sendAnalytics 5");
                }
            }.sendAnalytics(roleId, 5,level);
            //******************************************************************
        }

    }

    @Override
    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd data) {
        if (data != null){
            // Only the server id is read from the command, and the getSidInfo reply is only
            // logged.
            String serverId = data.getServerId();//服务器ID

            //**********************XCloud Service 调用示例 **********************
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    AGMTester.printDebug("XCloudService -> onSuccess():getSidInfo");
                }
                @Override
                public void onFail(String msg) {
                    AGMTester.printDebug("XCloudService -> onFail():getSidInfo");
                }
            }.getSidInfo(serverId);
            //******************************************************************
        }
    }

    @Override
    public void sdkVipLevelUpData(AGMCommander.UserInfoSubmitCmd data) {
        if (data != null){
            String roleId = data.getRoleId();//角色ID
            // The int VIP level becomes text for the third sendAnalytics argument, e.g. 3 becomes
            // "3".
            int vipLevel = data.getVipLevel();//VIP等级

            //**********************XCloud Service 上报VIP等级提升协议 *******************
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    AGMTester.printDebug("XCloudService -> onSuccess():sendAnalytics 1");
                }
                @Override
                public void onFail(String msg) {
                    AGMTester.printDebug("XCloudService -> onFail():sendAnalytics 1");
                }
            }.sendAnalytics(roleId, 6,vipLevel + "");
            //******************************************************************
        }
    }

    @Override
    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd beginnerMissionStatusCmd) {

    }

    @Override
    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd data) {

    }

    @Override
    public void sdkShare(AGMCommander.SDKShareCmd data) {

    }

    @Override
    public void netConnChange(String[] extra) {

    }

    @Override
    public void sdkStartApp(String[] extra) {

    }

    @Override
    public void sdkExitApp(String[] extra) {

    }

    @Override
    public void sdkCustomerService(AGMCommander.CustomerServiceCmd data) {

    }

    @Override
    public void sdkWeiBoShare(AGMCommander.ShareCmd data) {

    }

    @Override
    public void sdkWeChatShare(AGMCommander.ShareCmd data) {

    }

    @Override
    public void sdkFacebookShare(AGMCommander.ShareCmd data) {

    }

    @Override
    public void sdkQQShare(AGMCommander.ShareCmd data) {

    }

    @Override
    public void sdkLINEShare(AGMCommander.ShareCmd data) {

    }

    @Override
    public void sdkNaverCafeShare(AGMCommander.ShareCmd data) {

    }

    @Override
    public void sdkUserCenter(AGMCommander.UserCenterCmd data) {

    }
}
