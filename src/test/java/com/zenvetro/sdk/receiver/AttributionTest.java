/*
 * Checks how the install referrer broadcast and the Kochava attribution set the source, mainsource
 * and subsource fields that ToolUtils.getSource returns and that the getsid and getsource reports
 * send.
 */
package com.zenvetro.sdk.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.kochava.base.Tracker;
import com.zenvetro.sdk.*;
import com.zenvetro.sdk.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Map;

/** The install referrer and the Kochava attribution set the source that reports carry. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private MainActivity demo;
    private ReportTest.Net net;

    @Before
    public void setUp() throws Exception {
        net = new ReportTest.Net();
        // The attribution is static, so it is reset before each activity starts.
        Tracker.setTestAttribution("");
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        net.server.shutdown();
    }

    /** The store's INSTALL_REFERRER broadcast. */
    private void referrer(String value) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(demo.getPackageName());
        demo.sendBroadcast(value == null ? intent : intent.putExtra("referrer", value));
        // Delivery of the broadcast waits on the main looper; idling it runs the receiver before
        // the source is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String source() {
        Map<String, String> s = ToolUtils.getSource();
        return s.get("source") + "|" + s.get("mainsource") + "|" + s.get("subsource");
    }

    @Test
    public void referrerThenKochavaSetTheSourceOfReports() throws Exception {
        // Encoded twice and with utm_source given twice: the first value, fb_spring_a, wins and is
        // split at its first underscore.
        referrer(URLEncoder.encode(URLEncoder.encode("utm_medium=cpc&utm_source=fb_spring_a&utm_source=x", "UTF-8"), "UTF-8"));
        new XCloudService() {
            public void onFail(String msg) {}

            public void onSuccess(String msg) {}
        }.getSidInfo("7");
        net.await(demo, () -> net.has("/Pt/getsid", "source=fb_spring_a", "mainsource=fb", "subsource=spring_a"));

        Tracker.setTestAttribution("{adgroup_name:whatsappshare_42}");
        net.await(demo, () -> net.has("/Pt/getsource", "source=whatsappshare_42", "mainsource=whatsappshare", "subsource=42"));
    }

    @Test
    public void referrerParsingAndSourceTypes() {
        referrer(null);
        referrer("utm_medium=cpc");
        referrer("utm_source=");
        // No extra, no utm_source and an empty utm_source all leave the default; the trailing
        // empty part is the subsource.
        assertEquals("Google play|Google play|", source());
        referrer("utm_source%3D_x%26utm_source%3Dy");
        // The first value _x wins; its leading underscore gives no split, so mainsource is _x and
        // subsource is empty.
        assertEquals("_x|_x|", source());

        SPUtils.putParam(demo, "source_type", "3");
        SPUtils.putParam(demo, "branch_source", "br_1_2");
        Tracker.setTestAttribution("{}");
        // Source type 3 takes branch_source, split at its first underscore; type 9 falls back to
        // the default.
        assertEquals("br_1_2|br|1_2", source());
        SPUtils.putParam(demo, "source_type", "9");
        assertEquals("Google play|Google play|", source());
    }
}
