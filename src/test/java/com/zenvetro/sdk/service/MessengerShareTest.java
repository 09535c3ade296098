/*
 * Follows MessengerService.messengerShare from the image upload to the Messenger dialog. The
 * upload goes out whether or not Messenger is installed, its Base64 url is decoded into the shared
 * content, and every failure reaches the CallBackListener as an error string.
 */
package com.zenvetro.sdk.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import com.facebook.share.widget.MessageDialog;
import com.zenvetro.sdk.*;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** An image is uploaded, then shared through the Messenger dialog. */
@RunWith(RobolectricTestRunner.class)
public class MessengerShareTest {

    @Test
    public void uploadThenShareThroughMessenger() throws Exception {
        ReportTest.Net net = new ReportTest.Net();
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        net.await(demo, () -> net.has("/Pt/getandroid"));
        SPUtils.putParam(demo, "uid", "u7");
        // The dots in the name show that the upload's form field turns them into underscores while
        // the filename keeps them.
        File img = new File(demo.getFilesDir(), "shot.v2.png");
        Files.write(img.toPath(), new byte[]{1, 2, 3});
        net.answer("/Pt/upload", "{status:200,imagetitle:T,imagesubtitle:S,url:'"
                + Base64.encodeToString("https://cdn.example/s.png".getBytes(), Base64.NO_WRAP) + "'}");
        String[] got = new String[1];
        CallBackListener listener = net.listener(got);
        MessengerService messenger = MessengerService.getInstance();
        messenger.init(demo);

        shadowOf(demo.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        messenger.messengerShare("1", img.getPath(), listener);
        // Without Messenger, the upload is still sent, but the share ends in a toast asking to
        // download it.
        net.await(demo, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Por favor, descarregar o Messenger"));
        assertTrue(net.seen.toString(), net.seen.toString().matches("(?s).*/Pt/upload.*shot_v2_png.*filename=\"shot.v2.png\".*"));

        MessageDialog.setMessengerInstalled(true);
        messenger.messengerShare("1", img.getPath(), listener);
        net.await(demo, () -> got[0] != null);
        // The listener sees the decoded image URL and a link tagged messengershare plus the uid.
        assertTrue(got[0], got[0].matches(".*title=T, subtitle=S, imageUrl=https://cdn.example/s.png, button.*adgroup_name=messengershare_u7}.*"));

        // a missing image sends nothing; a failed upload shares nothing; the listener hears of both
        int sent = net.seen.size();
        messenger.messengerShare("1", "/no.png", listener);
        // A missing file fails at once, before any request, so got is already set without a wait.
        assertEquals("error no image: /no.png", got[0]);
        net.answer("/Pt/upload", "{status:500}");
        got[0] = null;
        messenger.messengerShare("1", img.getPath(), listener);
        net.await(demo, () -> got[0] != null);
        // The failed upload is the only request added, and its raw answer follows the word error.
        assertEquals(sent + 1, net.seen.size());
        assertEquals("error {status:500}", got[0]);
        net.server.shutdown();
    }
}
