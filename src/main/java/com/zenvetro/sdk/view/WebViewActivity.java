/*
 * Shows the login page Constant.LOAD_AK_URL in a full-screen WebView and gives its JavaScript
 * LoginBridge as "android", through which the page starts a Facebook, Google or phone login. The
 * activity publishes its WebView as Constant.wv and itself as Constant.loginAct. Activity results
 * go to the three login singletons, since the flows they start from here answer to this activity.
 */
package com.zenvetro.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.service.AccountKitLogin;
import com.zenvetro.sdk.service.GoogleGameLogin;
import com.zenvetro.sdk.utils.AndroidBug5497Workaround;

/**
 * H5登录页: the page chooses the login through the "android" JavaScript object. FBLogin finishes
 * this page (Constant.loginAct) after a successful login.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AndroidBug5497Workaround.assistActivity(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps link navigation inside this WebView rather than an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so the first page load already sees the bridge.
        webView.addJavascriptInterface(new LoginBridge(), "android");
        // Shared with FloatballWebViewActivity: it holds the WebView of whichever page was created
        // last.
        Constant.wv = webView;
        Constant.loginAct = this;
        webView.loadUrl(Constant.LOAD_AK_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the float ball page, MessengerService gets no results here, and none of the three
        // calls is filtered by requestCode.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleGameLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        AccountKitLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Only this instance's own reference is cleared, so a newer login page stays reachable if
        // an older one is destroyed late.
        if (Constant.loginAct == this) {
            Constant.loginAct = null;
        }
        super.onDestroy();
    }

    /**
     * Called by the page from a background thread; each login starts on the UI thread.
     */
    public class LoginBridge {
        @JavascriptInterface
        public void facebookLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // FBLG, GOLG and AKLG mark these flows as logins, where the float ball page
                    // passes FBBD, GOBD and AKBD for bindings.
                    FBLogin.getInstance().login(WebViewActivity.this, Constant.FBLG);
                }
            });
        }

        @JavascriptInterface
        public void googleLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoogleGameLogin.getInstance().startSignInIntent(WebViewActivity.this, Constant.GOLG);
                }
            });
        }

        @JavascriptInterface
        public void phoneLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountKitLogin.getInstance().phoneLogin(WebViewActivity.this, Constant.AKLG);
                }
            });
        }
    }
}
