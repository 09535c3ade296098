/*
 * Drives the float ball through a real MainActivity against a mock server. A Facebook login
 * fetches the suspension menu and downloads its images. Choosing a server asks for the overlay
 * permission and then shows the ball, whose taps open menu items either in a browser or in
 * FloatballWebViewActivity. The second test calls that page's JavaScript bridge directly and
 * checks the share requests, the CDK strings passed back to the page and the account bindings.
 * serve resets the ball's static state and must run before the activity is built.
 */
package com.zenvetro.sdk.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Environment;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.MessageDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenvetro.sdk.*;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.utils.ImgDonwoad2;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.view.FloatballWebViewActivity;
import com.zenvetro.sdk.view.FloatballWebViewActivity.FloatballBridge;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** The float ball after login, its menu, and the web page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private ReportTest.Net net;
    private MainActivity demo;

    private void serve() throws Exception {
        // floatBallOpen is static and outlives a single test, so it is cleared here.
        FloatBallOpen.floatBallOpen = null; // a new process
        net = new ReportTest.Net();
        for (String img : new String[]{"a.png", "b.png", "s.jpg"}) {
            // Every image is answered with the bytes of a real PNG, so the files written are
            // non-empty and decode to drawables.
            net.answers.put("/cdn/" + img, new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_hide.png")))));
        }
    }

    private static String loaded() {
        return shadowOf(Constant.wv).getLastLoadedUrl();
    }

    private boolean toast(int id) {
        return demo.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The ball, then the open menu (the screens' windows left out). */
    private List<View> views() {
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(demo.getSystemService(Context.WINDOW_SERVICE))).getViews());
        // Each activity window adds its decor view, which is a FrameLayout; a ball or menu that
        // was itself a FrameLayout would be dropped too.
        views.removeIf(v -> v instanceof FrameLayout);
        return views;
    }

    private static void tap(View ball) {
        // Down and up fall at the same point with no move event between them, the gesture the ball
        // opens its menu on.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void afterLoginTheBallShowsItsMenuAndHidesInBackground() throws Exception {
        serve();
        net.answer("/Pt/getfbandroiddata", "{status:200,uid:u7,gidloginid:g,token:t}");
        // The third entry's img starts with ../, and menu_item keeps only the first two entries.
        // The first URL ends in uid= and gets the uid appended; browser 1 opens outside the app,
        // browser 0 opens in FloatballWebViewActivity.
        net.answer("/Suspension/getsuspension", "{status:200,cdn_url:'" + net.server.url("/cdn") + "',data:[{img:a.png,url:'https://n.example/?uid=',browser:1},"
                + "{img:b.png,url:'https://p.example/b',browser:0},{img:'../x.png',url:u,browser:1}]}");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        demo = screen.get();
        LoginManager.setTestAccount("fb1", "tk", "Ann", "a@x");
        demo.findViewById(R.id.tv_fbLogin).performClick();
        DemoScreenTest.answer(demo);
        File dir = new File(Environment.getExternalStorageDirectory(), "zenvetro");
        // Both kept images end up in the zenvetro folder of external storage.
        net.await(demo, () -> new File(dir, "a.png").length() > 0 && new File(dir, "b.png").length() > 0);
        JSONArray menu = new JSONArray((String) SPUtils.getParam(demo, "menu_item", ""));
        assertEquals(2, menu.length());
        // There is no ball before a server is chosen, even after login.
        assertTrue(views().isEmpty());

        // choosing a server builds the menu; the ball asks for the overlay permission first
        demo.findViewById(R.id.tv_uploadSid).performClick();
        net.await(demo, () -> String.valueOf(shadowOf(demo).peekNextStartedActivity()).contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        ShadowSettings.setCanDrawOverlays(true);
        // The ball appears only on a resume that follows the granted permission.
        screen.pause().resume();
        assertEquals(1, views().size());
        View ball = views().get(0);
        tap(ball);
        ViewGroup items = (ViewGroup) views().get(1);
        // The menu has three children for its two entries.
        assertEquals(3, items.getChildCount());
        assertNotNull(((ImageView) items.getChildAt(0)).getDrawable());
        items.getChildAt(0).performClick();
        assertEquals("https://n.example/?uid=u7", shadowOf(demo).getNextStartedActivity().getDataString());
        // Choosing an item closes the menu and leaves only the ball.
        assertEquals(1, views().size());
        tap(ball);
        items.getChildAt(1).performClick();
        Intent page = shadowOf(demo).getNextStartedActivity();
        assertEquals(FloatballWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://p.example/b", page.getStringExtra("url"));

        screen.pause();
        // Pausing removes the ball, and resuming adds back the same view instance.
        assertTrue(views().isEmpty());
        screen.resume();
        assertEquals(ball, views().get(0));
        tap(ball);
        items.getChildAt(2).performClick();
        screen.pause().resume();
        // After the third child is clicked, the ball stays gone across a pause and resume.
        assertTrue(views().isEmpty());
        net.server.shutdown();
    }

    @Test
    public void noImagesGiveNoPaths() {
        assertTrue(ImgDonwoad2.donwloadImag(new JSONArray()).isEmpty());
    }

    @Test
    public void pageBridgeSharesAndBindsAccounts() throws Exception {
        serve();
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The uid goes into the share links and into the per-user CDK keys checked below.
        SPUtils.putParam(demo, "uid", "u7");
        FloatballWebViewActivity page = Robolectric.buildActivity(FloatballWebViewActivity.class,
                new Intent().putExtra("url", "https://p.example/b")).setup().get();
        FloatballBridge js = (FloatballBridge) shadowOf(Constant.wv).getJavascriptInterface("android");
        assertEquals("https://p.example/b", loaded());
        net.answer("/Suspension/share", "{status:200,url:'" + net.server.url("/cdn/s.jpg") + "',imagetitle:T,imagesubtitle:S}");
        // The CDK holds a single quote, to check that it reaches the page unchanged inside the
        // double-quoted argument of setCDK1.
        net.answer("/Suspension/share_cdk", "{status:200,cdk:\"C'1\"}");

        js.whatsAppShare();
        net.await(demo, () -> "javascript:setCDK1(\"C'1\")".equals(loaded()) && net.has("/Suspension/share_cdk", "type=whatsapp", "uid=u7"));
        // The started intent wraps the WhatsApp send intent in EXTRA_INTENT.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("T S https://\\S+adgroup_name=whatsappshare_u7"));
        assertTrue(new File(send.getParcelableExtra(Intent.EXTRA_STREAM).toString()).length() > 0);
        // A CDK from a successful share is stored under share_whatsapp_cdk plus the uid.
        assertEquals("C'1", SPUtils.getParam(demo, "share_whatsapp_cdk_u7", ""));

        MessageDialog.setMessengerInstalled(true);
        String[] shared = new String[1];
        MessengerService.getInstance().setListener(net.listener(shared));
        net.answer("/Suspension/share_cdk", "{status:127}");
        js.messengerShare();
        // Status 127 gives the cdk_finish toast, while the Messenger share still goes ahead with
        // the image URL.
        net.await(demo, () -> String.valueOf(shared[0]).contains("imageUrl=" + net.server.url("/cdn/s.jpg")) && toast(R.string.cdk_finish));
        SPUtils.putParam(demo, "share_messenger_cdk_u7", "OLD");
        net.answer("/Suspension/share_cdk", "{status:400}");
        js.messengerShare();
        // On status 400, the CDK stored earlier for this user is passed to setCDK2 instead.
        net.await(demo, () -> "javascript:setCDK2(\"OLD\")".equals(loaded()));

        js.linkShare();
        assertTrue(((ClipboardManager) demo.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().endsWith("linkshare_u7"));

        LoginManager.setTestAccount("fb1", "tk", "Ann", "a@x");
        GoogleSignIn.setTestAccount("g1", "g@x", "G", "G", "X", null);
        AccountKit.setTestAccount("ak1", "+5511");
        js.facebookBinding();
        DemoScreenTest.answer(page);
        // Bindings send type 1, 2 or 3 for Facebook, Google or AccountKit, each with its own id
        // fields. Each toasts the string named after the provider and the answer's status.
        net.await(demo, () -> net.has("/Suspension/login_method", "type=1", "facebook_id=fb1", "uid=u7") && toast(R.string.binding_facebook_200));
        js.googleBinding();
        DemoScreenTest.answer(page);
        net.await(demo, () -> net.has("/Suspension/login_method", "type=2", "person_id=g1") && toast(R.string.binding_google_200));
        net.answer("/Suspension/login_method", "{status:125}");
        js.phoneBinding();
        DemoScreenTest.answer(page);
        net.await(demo, () -> net.has("/Suspension/login_method", "type=3", "accountkit_id=ak1", "phone_number=+5511") && toast(R.string.binding_accountkit_125));
        net.server.shutdown();
    }
}
