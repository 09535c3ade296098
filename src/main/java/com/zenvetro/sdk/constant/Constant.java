/*
 * Central store of fixed SDK identifiers, string keys and the integer codes and share links, plus
 * mutable static fields shared by the whole process. The mutable fields are the context, the
 * activities, the WebView and the Facebook AppEventsLogger, along with FILEPATH, FB_APP_ID,
 * KOCHAVA_APP_GUID, SHARE_TYPE and noneflag. The object fields are null and the non-final strings
 * are empty until some code assigns them, so readers must check them before use. Every reader sees
 * the last value written, because they are static.
 */
package com.zenvetro.sdk.constant;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsLogger;

/**
 * 常量
 */
public class Constant {

    /**api保存路径*/
    public static String FILEPATH = "";
    /**游戏外接交互页面预设路径*/
    public static String LOAD_AK_URL = "https://portal.example/Pt/accountkit#facebook";
    /**当前上下文*/
    public static Context ctx;
    /**游戏主activity*/
    public static Activity act;
    /**登录所在activity*/
    public static Activity loginAct;
    /**分享所在activity*/
    public static Activity floatballWebViewActivity;
    /**分享类型标志*/
    public static String SHARE_TYPE = "";
    /**应用接入渠道名称*/
    public static final String CHANNEL = "Google play";
    /**branch来源key*/
    public static final String BRANCH_SOURCE = "branch_source";
    /**谷歌来源key*/
    public static final String GOOGLE_SOURCE = "google_source";
    /**kochava来源key*/
    public static final String KOCHAVA_SOURCE = "kochava_source";
    /**入口包名*/
    public static final String ENTRY_NAME = "com.zenvetro.ahbr.gp";
    /**上次登录方式*/
    public static final String SOURCE_TYPE = "source_type";
    /**登录成功后昵称*/
    public static final String NAME = "name";
    /**用户邮箱*/
    public static final String EMAIL = "email";
    /**用户手机号*/
    public static final String PHONE_NUM = "phone_num";
    /**应用id*/
    public static final String APP_ID = "20";
    /**应用语言*/
    public static final String LANGUAGE = "pt";
    /**游戏id*/
    public static final String GAME_ID = "20";
    /**FB应用ID*/
    public static String FB_APP_ID = "";
    /**kochava应用GUID*/
    public static String KOCHAVA_APP_GUID = "";
    /**游戏gid登录ID*/
    public static final String GID_LOGIN_ID = "gidloginid";
    /**SP:UID*/
    public static final String SP_KEY_UID = "uid";
    /**SP:TOKEN*/
    public static final String SP_KEY_TOKEN = "token";
    /**SP:SID*/
    public static final String SP_KEY_SID = "sid";
    /**状态*/
    public static final String STATUS = "status";
    /**支付步骤*/
    public static final String MENU_ITEM = "menu_item";
    /**支付类型*/
    public static final String PAY_TYPE  = "pay_type";
    /**是否是缺省支付方式*/
    public static boolean noneflag = false;
    /**登录数据状态数据*/
    public static final String LOGIN_DATA_STATUS = "login_data_status";
    /**登陆后部分渠道信息*/
    public static final String LOGIN_DATA_MAP = "login_data_map";
    /**支付回调*/
    public static final String PAY_CHECKS = "pay_checks";
    /**支付回调次数*/
    public static final String PAY_CHECKS_TIMES = "pay_checks_times";
    /**分享添加cdk标志*/
    public static final String SHARE_CDK1 = "share_whatsapp_cdk";
    /**分享添加cdk标志*/
    public static final String SHARE_CDK2 = "share_messenger_cdk";
    /**RID字符*/
    public static final String SP_KEY_RID = "rid";

    /**
     * These codes come in three pairs: 2001/2002, 1001/1002 and 3001/3002. The thousands digit
     * separates the GO, FB and AK prefixes, and the last digit separates the LG variant (1) from
     * the BD variant (2). Keep that pattern if you add a pair, so the codes stay unique.
     */
    public static final int GOLG = 2001;
    public static final int GOBD = 2002;
    public static final int FBLG = 1001;
    public static final int FBBD = 1002;
    public static final int AKLG = 3001;
    public static final int AKBD = 3002;
    public static final String TECNOFUT_SHARE_TITLE = "descarregar";
    /**
     * The three share links are the same except for the adgroup_name value at the end:
     * whatsappshare_, messengershare_ or linkshare_. Each value ends in an underscore, so the
     * parameter value continues if text is appended to the string.
     */
    public static final String TECNOFUT_WHATSAPP_SHARE_URL = "https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=7095&ko_exchange=true&site_id=&device_id=device_id&creative_id=&adgroup_name=whatsappshare_";
    public static final String TECNOFUT_MESSENGER_SHARE_URL = "https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=7095&ko_exchange=true&site_id=&device_id=device_id&creative_id=&adgroup_name=messengershare_";
    public static final String TECNOFUT_LINK_SHARE_URL = "https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID&network_id=7095&ko_exchange=true&site_id=&device_id=device_id&creative_id=&adgroup_name=linkshare_";
    /**
     * A single static WebView and event logger are shared by all callers. Both are null until
     * assigned, and a new assignment replaces the instance that every other user sees.
     */
    public static WebView wv;
    public static AppEventsLogger logger;

}
