/*
 * Holds the endpoint addresses the SDK posts to, each built when the interface loads by joining a
 * base host with a path; interface fields are implicitly public static final constants.
 */
package com.zenvetro.sdk.net;

public interface ApiUrl {
    String HOST_URL = "https://api.sample-sdk.example/";

    /**
     * Most endpoints sit under this prefix, so GetSid_URL becomes HOST_URL followed by Pt/getsid.
     */
    String Service_Path = "Pt/";

    String GetPhoneInfo_URL = HOST_URL + Service_Path + "getandroid";
    String Upsource_URL = HOST_URL + Service_Path + "getsource";
    String GetSid_URL = HOST_URL + Service_Path + "getsid";
    String GetFB_URL = HOST_URL + Service_Path + "getfbandroiddata";
    String GetGO_URL = HOST_URL + Service_Path + "getgoogle";
    String GetAK_URL = HOST_URL + Service_Path + "getaccountkit";
    String Upload_URL = HOST_URL + Service_Path + "upload";
    String Create_Role_URL = HOST_URL + Service_Path + "userinfo";
    String Upgrade_URL = HOST_URL + Service_Path + "userup";
    String Analytics_URL = HOST_URL + Service_Path + "buried";

    String Order_URL = HOST_URL + Service_Path + "order";
    /**
     * These skip Pt/: the order and PagSmile check endpoints use the Api/ path, while the Google
     * and Samsung checks go to a separate payment host.
     */
    String Order_New_URL = HOST_URL + "Api/order";
    String PayCheck_Google_URL = "https://payment.sample-sdk.example/Googlepay/check";
    String PayCheck_Samsung_URL = "https://payment.sample-sdk.example/Samsungpay/check";
    String PayCheck_PagSmile_URL = HOST_URL + "Api/check";

    String Share_URL = HOST_URL + "Suspension/share";
    String Share_cdk_URL = HOST_URL + "Suspension/share_cdk";
    String Float_Item_URL = HOST_URL + "Suspension/getsuspension";
    String Account_binding_URL = HOST_URL + "Suspension/login_method";

}
