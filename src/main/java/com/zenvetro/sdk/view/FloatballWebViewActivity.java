/*
 * Hosts the float ball web page, named by the "url" extra, in a full-screen WebView and exposes
 * FloatballBridge to its JavaScript as "android". Through the bridge the page starts WhatsApp,
 * Messenger or link shares and Facebook, Google or phone bindings. The activity publishes itself
 * and its WebView through Constant so other SDK code can reach them, and it clears its own
 * reference when destroyed. Every activity result goes to the four login and share singletons,
 * because the flows they start from this activity answer here.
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
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoogleGameLogin;
import com.zenvetro.sdk.service.MessengerService;

/**
 * 悬浮球网页: shows the "url" extra. The page runs the shares and the account bindings through the
 * "android" JavaScript object and gets the share CDKs back through setCDK1/setCDK2.
 */
public class FloatballWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigated links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The interface is added before loadUrl so the page's scripts can find it from the first
        // load.
        webView.addJavascriptInterface(new FloatballBridge(), "android");
        Constant.floatballWebViewActivity = this;
        // Constant.wv is shared with WebViewActivity, so it points at whichever of the two pages
        // was created last.
        Constant.wv = webView;
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No requestCode filtering happens here; every result reaches all four singletons.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleGameLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        AccountKitLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        MessengerService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so an older instance destroyed late
        // does not wipe a newer one's reference.
        if (Constant.floatballWebViewActivity == this) {
            Constant.floatballWebViewActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Called by the page from a background thread; each action runs on the UI thread.
     */
    public class FloatballBridge {
        @JavascriptInterface
        public void whatsAppShare() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // SHARE_TYPE is set before the share starts: "1" marks WhatsApp, "2" marks
                    // Messenger, and linkShare leaves it as it was.
                    Constant.SHARE_TYPE = "1";
                    FloatBallOpen.getInstance().whatsAppShare(FloatballWebViewActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void messengerShare() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Constant.SHARE_TYPE = "2";
                    FloatBallOpen.getInstance().messengerShare(FloatballWebViewActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void linkShare() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatBallOpen.getInstance().linkShare();
                }
            });
        }

        @JavascriptInterface
        public void facebookBinding() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The binding calls pass FBBD, GOBD and AKBD to the same flows that
                    // WebViewActivity starts with FBLG, GOLG and AKLG.
                    FBLogin.getInstance().login(FloatballWebViewActivity.this, Constant.FBBD);
                }
            });
        }

        @JavascriptInterface
        public void googleBinding() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoogleGameLogin.getInstance().startSignInIntent(FloatballWebViewActivity.this, Constant.GOBD);
                }
            });
        }

        @JavascriptInterface
        public void phoneBinding() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountKitLogin.getInstance().phoneLogin(FloatballWebViewActivity.this, Constant.AKBD);
                }
            });
        }
    }
}
