/*
 * Hosts the AGMHelper singleton in a plain Activity. It hands the helper a native handler from
 * TestLibManager and a listener, then passes each lifecycle step, activity result, permission
 * result and key press on to the helper. After the helper reports through onCreated, sdkInit sends
 * one fixed command string, and content-change reports go into tv when it is set. Of the
 * AGMInteractionListener callbacks, only exit and sdkInit act; the rest have empty bodies.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.manager.interfaces.AGMInteractionListener;

public class TestActivity extends Activity implements AGMInteractionListener, View.OnClickListener {

    private TextView tv;
    /**
     * Obtained once per onCreate from TestLibManager, which builds a new handler on every call;
     * this same instance is given to the helper.
     */
    private AGMNativeHandler agmNativeHandler;

    private boolean isPressShift = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agmNativeHandler = TestLibManager.getAGMNativeHandler();
        // sdkInit runs only when the helper calls onCreated, not directly here; the listener
        // captures savedInstanceState, which is why the parameter is final.
        AGMHelper.getInstance().onCreate(this, agmNativeHandler, new AGMHelper.OnAGMHelperListener() {
            @Override
            public void onCreated() {
                sdkInit(savedInstanceState);
            }

            @Override
            public void onTypeContentChanged(String content) {
                // Content reports that arrive while tv is unset are dropped rather than throwing.
                if (tv != null) {
                    tv.setText(content);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle forward calls super first and the helper second, so the platform's step
        // is done before the helper sees it.
        AGMHelper.getInstance().onResume();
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
        AGMHelper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls return this one rather
        // than the launch intent; the helper is told only after that, with no arguments.
        setIntent(intent);
        AGMHelper.getInstance().onNewIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AGMHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AGMHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Defers wholly to super, which routes key events on to onKeyDown and onKeyUp below.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void exit() {
        // finish ends this activity; its onDestroy then forwards to the helper.
        finish();
    }

    @Override
    public void sdkInit(Bundle savedInstanceState) {
        // Sends one fixed command string to the helper; the Bundle is not passed on.
        AGMHelper.getInstance().onCommand("300@@0@12");
    }

    @Override
    public void callbackInitOK() {

    }

    @Override
    public void sdkLogin(AGMCommander.LoginCmd loginCmd) {

    }

    @Override
    public void sdkPayment(AGMCommander.PurchaseCmd purchaseCmd) {

    }

    @Override
    public void sdkUserCenter(AGMCommander.UserCenterCmd userCenterCmd) {

    }

    @Override
    public void sdkLogout(AGMCommander.LogoutCmd logoutCmd) {

    }

    @Override
    public void sdkBackLogin(String[] result) {

    }

    @Override
    public void sdkAuthSuccess(String[] result) {

    }

    @Override
    public void sdkAuthFailed(String[] result) {

    }

    @Override
    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkVipLevelUpData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd setFloatViewCmd) {

    }

    @Override
    public void sdkShare(AGMCommander.SDKShareCmd sdkShareCmd) {

    }

    @Override
    public void sdkFacebookShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkWeiBoShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkLINEShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkQQShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkWeChatShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkNaverCafeShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd switchAccountCmd) {

    }

    @Override
    public void sdkCustomerService(AGMCommander.CustomerServiceCmd customerServiceCmd) {

    }

    @Override
    public void sdkExitApp(final String[] exitAppResult) {

    }

    @Override
    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd beginnerMissionStatusCmd) {

    }

    @Override
    public void sdkStartApp(String[] result) {

    }

    @Override
    public void netConnChange(String[] result) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called, so the Activity's default key handling is skipped and the
        // helper's return value alone decides whether the key counts as consumed.
        return AGMHelper.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // As in onKeyDown, the release goes only to the helper, and its result is returned as is.
        return AGMHelper.getInstance().onKeyUp(keyCode, event);
    }

    private void showKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Targets the decor view, so no focused text field is needed; SHOW_FORCED asks the input
        // method to stay open until it is hidden explicitly.
        mgr.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the decor view's window token, so it works whichever view in this window has
        // focus.
        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

}
