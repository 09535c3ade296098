/*
 * Declares the callbacks that the game side implements for an SDK bridge. Most sdk-prefixed
 * methods take one command object from AGMCommander. The rest take a Bundle, a raw String array or
 * nothing.
 */
package com.norlavex.manager.interfaces;

import android.os.Bundle;

import com.norlavex.manager.bean.AGMCommander;

public interface AGMInteractionListener {

    public void sdkInit(Bundle bundle);

    public void sdkStartApp(String[] params);

    public void sdkLogin(AGMCommander.LoginCmd cmd);

    public void sdkLogout(AGMCommander.LogoutCmd cmd);

    /**
     * This method and the six after it, through sdkExitGameData, all take the same
     * UserInfoSubmitCmd, so the method chosen, not the command type, tells which game event is
     * reported.
     */
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd cmd);

    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd cmd);

    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd cmd);

    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd cmd);

    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd cmd);

    public void sdkVipLevelUpData(AGMCommander.UserInfoSubmitCmd cmd);

    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd cmd);

    public void sdkPayment(AGMCommander.PurchaseCmd cmd);

    public void sdkExitApp(String[] params);

    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd cmd);

    public void sdkWeChatShare(AGMCommander.ShareCmd cmd);

    public void sdkQQShare(AGMCommander.ShareCmd cmd);

    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd cmd);

    public void sdkCustomerService(AGMCommander.CustomerServiceCmd cmd);

    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd cmd);

    public void sdkUserCenter(AGMCommander.UserCenterCmd cmd);

    /**
     * These callbacks take no command object, only a String array or no argument at all.
     */
    public void callbackInitOK();

    public void netConnChange(String[] params);

    public void sdkAuthSuccess(String[] params);

    public void sdkAuthFailed(String[] params);

    public void sdkBackLogin(String[] params);

    public void sdkWeiBoShare(AGMCommander.ShareCmd cmd);

    public void sdkFacebookShare(AGMCommander.ShareCmd cmd);

    public void sdkNaverCafeShare(AGMCommander.ShareCmd cmd);

    public void sdkLINEShare(AGMCommander.ShareCmd cmd);

    /**
     * Takes SDKShareCmd rather than the ShareCmd used by the per-platform share methods above.
     */
    public void sdkShare(AGMCommander.SDKShareCmd cmd);

    public void exit();

}
