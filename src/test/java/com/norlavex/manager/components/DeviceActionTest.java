/*
 * Checks the device actions the engine asks for by command: opening a URL, dialling, mail,
 * installing an APK, system share, saving an image to the gallery, vibration and the gyroscope.
 * Each test launches the game with VideoTest's game() and sends commands through engine() (several
 * at once) or command() (one). It then inspects the started intents, the shadow vibrator, the
 * content resolver or the sensor listeners. Arguments start at field 1, and a command with missing
 * arguments is expected to start nothing.
 */
package com.norlavex.manager.components;

import static com.norlavex.manager.components.VideoTest.command;
import static com.norlavex.manager.components.VideoTest.engine;
import static com.norlavex.manager.components.VideoTest.game;
import static com.norlavex.manager.components.VideoTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.norlavex.lib.Host;
import com.norlavex.lib.TestActivity;
import com.norlavex.support.components.EglsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The device actions the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionTest {

    @Test
    public void urlDialAndMailOpenTheirApps() throws Exception {
        TestActivity activity = game();
        // Nine commands give five intents. Command 100 URL-decodes only when field 2 is true,
        // turning '+' into a space. "100", "151@", "151" and "152@x@" start nothing.
        engine("100@https%3A%2F%2Fshop.example%2Fa%3Fb%3D1%26c%3Dd+e@true", "100@https://shop.example/x%20y",
                "100", "151@10086", "151@", "151", "152@x@help%40games.example@Hello", "152@x@a%40b.example", "152@x@");
        List<Intent> started = started(activity);
        assertEquals(5, started.size());
        Intent intent = started.get(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/a?b=1&c=d e", intent.getDataString());
        assertEquals("https://shop.example/x%20y", started.get(1).getDataString());
        intent = started.get(2);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
        intent = started.get(3);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // Field 2 of 152 is the address, URL-decoded so %40 becomes @; field 3 is the subject.
        assertEquals("mailto:help@games.example", intent.getDataString());
        assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        intent = started.get(4);
        assertEquals("mailto:a@b.example", intent.getDataString());
        // A missing subject field gives an empty subject, not a missing extra.
        assertEquals("", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void installsOnlyANewerApk() throws Exception {
        TestActivity activity = game();
        String same = new File(EglsBase.externalFileDir, "same.apk").getPath();
        String newer = new File(EglsBase.externalFileDir, "newer.apk").getPath();
        // Both archives report this app's package and differ only in version code, 1 and 2.
        for (String path : new String[]{same, newer}) {
            PackageInfo info = new PackageInfo();
            info.packageName = activity.getPackageName();
            info.versionCode = path.equals(newer) ? 2 : 1;
            shadowOf(activity.getPackageManager()).setPackageArchiveInfo(path, info);
        }
        // No path, the version-1 archive and a path with no archive info all start nothing and
        // leave the activity running.
        engine("101", "101@" + same, "101@" + EglsBase.externalFileDir + "/none.apk");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        command("101@" + newer);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + newer, intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Installing starts the package-archive view intent and finishes the game activity.
        assertTrue(activity.isFinishing());
    }

    private static Intent shared(Intent chooser, String type, String text, Uri stream) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The helper returns the wrapped ACTION_SEND intent so callers can check further extras.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(type, intent.getType());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(stream, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        return intent;
    }

    @Test
    public void systemShareTextImageAndBoth() throws Exception {
        TestActivity activity = game();
        File image = new File(EglsBase.externalFileDir, "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Field 1 is the mode (1 text, 2 image, 3 both), field 2 the chooser title, 3 the subject,
        // 4 the text, and 5 an image name inside the external file dir. Mode 3 without an image
        // falls back to a text share, and mode 2 with a missing file starts nothing, so four
        // intents.
        engine("2006@1@Share@Title@Come play", "2006@2@Share@@@shot.png", "2006@3@Share@Title@Come play@shot.png",
                "2006@3@Share@Title@Come play", "2006@2@Share@@@none.png");
        List<Intent> started = started(activity);
        assertEquals(4, started.size());
        assertEquals("Title", shared(started.get(0), "text/plain", "Come play", null).getStringExtra(Intent.EXTRA_SUBJECT));
        shared(started.get(1), "image/*", null, Uri.fromFile(image));
        shared(started.get(2), "image/*", "Come play", Uri.fromFile(image));
        shared(started.get(3), "text/plain", "Come play", null);
    }

    @Test
    public void savesImageToGallery() throws Exception {
        TestActivity activity = game();
        File image = new File(EglsBase.externalFileDir, "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The stream is registered at the image URI with id 1, where the saved bytes are expected
        // to land, so the copy can be read back.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        engine("1029@" + image.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, gallery.toByteArray());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("shot.png", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(0, failed());
        command("1029@" + EglsBase.externalFileDir + "/none.png");
        assertEquals(1, failed());
        // The missing file logs one failure and adds no second insert.
        assertEquals(1, inserts.size());
    }

    private static long failed() {
        // Counts AGMTester lines that contain the save-failure message; each failed save adds one.
        return ShadowLog.getLogsForTag("AGMTester").stream().filter(l -> l.msg.contains("保存截图失败")).count();
    }

    @Test
    public void vibratesOnceOrByPattern() throws Exception {
        TestActivity activity = game();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        engine("142@0@300@128");
        // In mode 0, field 2 is the duration in ms and field 3 the amplitude.
        assertEquals(300, vibrator.getMilliseconds());
        command("142@1@0|100|200@0|255|0@1");
        assertArrayEquals(new long[]{0, 100, 200}, vibrator.getPattern());
        // In mode 1, field 2 holds the timings, field 3 the amplitudes and field 4 the repeat
        // index.
        assertEquals(1, vibrator.getRepeat());
        command("142@1@0|50@0|255");
        assertArrayEquals(new long[]{0, 50}, vibrator.getPattern());
        // Without the repeat field the pattern plays once (repeat -1).
        assertEquals(-1, vibrator.getRepeat());
        long before = vibrator.getMilliseconds();
        command("142@0@900");
        command("142@2@900@1");
        // Mode 0 without an amplitude and the unknown mode 2 both leave the last duration
        // unchanged.
        assertEquals(before, vibrator.getMilliseconds());
    }

    @Test
    public void gyroscopeValuesReachTheEngineWhileOn() throws Exception {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(gyro);
        game();
        engine("2010@true");
        // The mark is taken after enabling, so only sensor-driven calls are checked.
        int mark = Host.engine(0).size();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{1, 2, 3}).build());
        shadowOf(Looper.getMainLooper()).idle();
        // the device is upright here: X and Y swap
        assertTrue(Host.engine(mark).contains("engine: nativeSetGyro(2, 1, 3)"));

        command("2010@false");
        // Turning the gyroscope off unregisters every listener.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
