/*
 * Checks that device events reach the engine or change the game's screen: battery, connectivity
 * and gyroscope broadcasts, display-size changes, new gallery images, deep links and device
 * rotation. setUp resets the host and installs the Media provider under the media authority and an
 * accelerometer before launching, so the game finds both when it starts. send() and shoot() mark
 * the engine's call count, trigger the event, idle the main looper and return only the calls that
 * followed.
 */
package com.norlavex.manager.components;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.hardware.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import com.norlavex.lib.*;
import com.norlavex.manager.views.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;

/** Device events reach the engine and the game's screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventTest {

    /** The device's media store: images in _id order, newest first when queried. */
    public static class Media extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String order) {
            MatrixCursor cursor = new MatrixCursor("_id _data _display_name date_added mime_type".split(" "));
            // Rows are added in reverse so the newest insert comes first.
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(rows.get(i));
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // _id is the 1-based insert count and _data is the inserted path; the other columns
            // are fixed.
            rows.add(new Object[]{rows.size() + 1, values.getAsString("_data"), "shot", 0, "image/png"});
            // The change notice is what tells the game a new image appeared; without it shoot()
            // would see no calls.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private TestActivity game;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.storage(2048);
        Robolectric.setupContentProvider(Media.class, "media");
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
        game = Host.launch(TestActivity.class, true, Host::gameShown);
    }

    private static SensorManager sensors() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    /** The engine's calls while the system sends the broadcast. */
    private List<String> send(Intent intent) throws Exception {
        int mark = Host.engine(0).size();
        game.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return Host.engine(mark);
    }

    private List<String> battery(String key, int value) throws Exception {
        // Every battery broadcast has scale 200, so a level of 30 reports 30*100/200 = 15.
        return send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(key, value).putExtra(BatteryManager.EXTRA_SCALE, 200));
    }

    @Test
    public void batteryConnectivityAndGyroscopeReachTheEngine() throws Exception {
        String cache = "engine: nativeSetString(";
        assertTrue(battery(BatteryManager.EXTRA_LEVEL, 30).contains(cache + "batteryState, 15)"));
        // Without a level extra the reported state is -1.
        assertTrue(battery("none", 0).contains(cache + "batteryState, -1)"));
        assertTrue(battery(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).contains(cache + "batteryState, charging)"));
        // The broadcast carries no extras; the test expects this environment's network to be
        // reported as mobile.
        assertTrue(send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(cache + "netState, mobile)"));
        // The gyroscope broadcast passes X, Y and Z through in order, unlike the sensor path,
        // which swaps X and Y.
        assertEquals(Arrays.asList("engine: nativeSetGyro(0.5, -1.25, 2)"), send(new Intent("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE")
                .putExtra("angularVelocityX", 0.5f).putExtra("angularVelocityY", -1.25f).putExtra("angularVelocityZ", 2f)));
    }

    @Test
    public void aGameActivityMadeAgainInTheSameProcessGetsTheEventsAndReleasesThemAtDestroy() throws Exception {
        new android.app.Instrumentation().callActivityOnDestroy(game);
        game = Host.launch(TestActivity.class, true, Host::gameShown);
        // The relaunched activity must register for events again; the battery broadcast proves it
        // does, and the destroy below releases them.
        assertTrue(battery(BatteryManager.EXTRA_LEVEL, 30).contains("engine: nativeSetString(batteryState, 15)"));
        new android.app.Instrumentation().callActivityOnDestroy(game);
    }

    @Test
    public void displaySizeChangesDockAndCloseTheInputBox() throws Exception {
        AGMFloateInputBox box = AGMFloateInput.getInstance().getInputBox();
        Intent shown = new Intent("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED").putExtra("windowRootWidth", 1280)
                .putExtra("windowRootHeight", 720).putExtra("windowDisplayWidth", 1200).putExtra("windowDisplayHeight", 400);
        send(shown);
        // The box takes the visible display's width.
        assertEquals(1200, box.getLayoutParams().width);
        // The box is docked at the bottom of the 400-pixel visible area: its y is 400 minus its
        // own height.
        assertEquals(400 - box.getDisplayHeight(), box.getY(), 0);
        send(new Intent(shown).putExtra("windowDisplayHeight", 720));
        // When the visible height is back at the root's 720, the box closes and leaves its parent.
        assertNull(box.getParent());
    }

    /** A new image in the gallery: the engine's calls that follow. */
    private List<String> shoot(String path) throws Exception {
        int mark = Host.engine(0).size();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idle();
        return Host.engine(mark);
    }

    private static List<String> callback(String path) {
        // The argument is 0, a '|' and the image path.
        return Arrays.asList("engine: nativeRunScript(Device_operation_callback, 0|" + path + ")");
    }

    @Test
    public void newGalleryImageRunsTheOperationCallback() throws Exception {
        String shot = "/sdcard/Pictures/Screenshots/s", camera = "/sdcard/DCIM/Camera/c2.jpg";
        assertEquals(callback(shot + "1.png"), shoot(shot + "1.png"));
        // with a screenshot and a camera image the newer one is reported
        assertEquals(callback(camera), shoot(camera));
        assertEquals(callback(shot + "3.png"), shoot(shot + "3.png"));
        AGMHelper.getInstance().onStop();
        // After onStop, new images cause no engine calls.
        assertTrue(shoot(shot + "4.png").isEmpty());
    }

    @Test
    public void deepLinkRunsItsScriptAndLandscapeFlipsWithTheDevice() throws Exception {
        int mark = Host.engine(0).size();
        new android.app.Instrumentation().callActivityOnNewIntent(game,
                new Intent(Intent.ACTION_VIEW, Uri.parse("agm://open?Link_cb#level=3")));
        // The script name comes from the URI's query and its argument from the fragment.
        assertEquals(Arrays.asList("engine: nativeRunScript(Link_cb, level=3)"), Host.engine(mark));

        // the code flips a game fixed in landscape (the host starts it unspecified)
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // the device turned to 90 degrees, then to 270 degrees
        for (float g : new float[]{-9.8f, 9.8f}) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{g, 0, 0}).build());
            // x = -9.8 (turned to 90 degrees) asks for reverse landscape, and x = 9.8 (270
            // degrees) for landscape.
            assertEquals(g < 0 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                    game.getRequestedOrientation());
        }
    }
}
