/*
 * Drives an activity under Robolectric the way the system and the user would. reset clears static
 * state between launches, and storage mounts external storage. launch builds the activity, then
 * settle loops the main looper, opening started EglsPermissionActivity screens and answering
 * permission requests until a condition holds. frames calls the game view's renderer as the GL
 * thread would. engine and screen read back what happened. Two identity sets make each permission
 * request answered once and each view surfaced once. reset empties both, and launch empties
 * opened.
 */
package com.norlavex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.manager.components.AGMHelper;
import com.norlavex.support.activities.EglsPermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part around an activity under Robolectric: it plays the system and the user (storage,
 * permission answers, the GL thread's renderer calls) and shows the screen. The code does the rest.
 */
public final class Host {

    /**
     * Identity sets: a new request object counts as new even when it equals an older one field by
     * field.
     */
    private static final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Object> surfaced = Collections.newSetFromMap(new IdentityHashMap<>());
    public static final List<Activity> opened = new ArrayList<>();
    /**
     * Remembers across resets whether the engine library was ever loaded in this JVM.
     */
    private static boolean engineLoaded;

    private Host() {
    }

    /**
     * Forgets the previous launch in this JVM: the singletons and start-up flags that a new
     * process would not have. The engine library stays loaded, as it would in one process.
     */
    public static void reset() throws Exception {
        // Each class must declare a static field named instance. A renamed field makes reset throw
        // NoSuchFieldException.
        for (String name : new String[]{"com.norlavex.manager.components.AGMHelper",
                "com.norlavex.manager.components.AGMFloateInput", "com.norlavex.manager.components.AGMFloateMedia",
                "com.norlavex.manager.components.AGMFloateMonitor", "com.norlavex.manager.components.AGMFloateGyroscope"}) {
            Class<?> cls = Class.forName(name);
            set(cls, "instance", null);
        }
        Class<?> base = Class.forName("com.norlavex.support.components.EglsBase");
        set(base, "isInitOK", false);
        set(base, "isLoadPropFile", false);
        set(base, "gameActivity", null);
        Class<?> natives = Class.forName("com.norlavex.manager.natives.AGMNativeHelper");
        set(natives, "isInitialized", false);
        // A library loaded once stays loaded in this process: loading a second copy would split
        // the engine's state between the two.
        Field loaded = natives.getDeclaredField("isLoaded");
        loaded.setAccessible(true);
        // Trace: the first reset reads false and writes false. After a launch sets isLoaded, the
        // next reset reads true and writes true, and every later reset keeps it true.
        engineLoaded |= (boolean) loaded.get(null);
        loaded.set(null, engineLoaded);
        answered.clear();
        surfaced.clear();
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The engine stand-in's lines since the given count (ENGINE_LOG, set by the build). */
    public static List<String> engine(int from) throws Exception {
        // ENGINE_LOG must be set, or Paths.get throws NullPointerException. A missing log file
        // reads as an empty list.
        java.nio.file.Path log = java.nio.file.Paths.get(System.getenv("ENGINE_LOG"));
        List<String> lines = java.nio.file.Files.exists(log) ? java.nio.file.Files.readAllLines(log) : new ArrayList<>();
        // from is clamped, so a 5-line log with from 8 gives an empty list instead of throwing.
        return lines.subList(Math.min(from, lines.size()), lines.size());
    }

    /** The game view shows: start-up is done. */
    public static boolean gameShown() {
        // Both checks are needed: the view is null before start-up creates it, and it is not shown
        // until it is attached and visible.
        return AGMHelper.getInstance().getGameView() != null && AGMHelper.getInstance().getGameView().isShown();
    }

    /** Mounts the external storage with the given free space. */
    public static void storage(long availableMb) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Blocks are 4096 bytes: 2048 MB gives 2048*1024*1024/4096 = 524288 free and available
        // blocks out of 1048576 in total. The arithmetic runs in long before the int cast.
        int blocks = (int) (availableMb * 1024 * 1024 / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    /** Starts the activity as the launcher does, answering each permission question with grant. */
    public static <T extends Activity> T launch(Class<T> cls, boolean grant, BooleanSupplier done) {
        opened.clear();
        // The system property host.log routes Robolectric's log to standard output.
        if (Boolean.getBoolean("host.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // setup runs the activity through create, start, resume and visible before settling
        // begins.
        T activity = Robolectric.buildActivity(cls).setup().get();
        // The 10-second limit does not fail anything by itself; the caller's assertions decide.
        settle(activity, grant, done, 10000);
        return activity;
    }

    /** Lets the UI thread and the workers run until done, opening started screens and answering permission requests. */
    public static void settle(Activity game, boolean grant, BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only a permission screen at the head of the started queue is taken. Other started
            // intents stay queued for the test to inspect.
            Intent next = shadowOf(game).peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && EglsPermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(game).getNextStartedActivity();
                opened.add(Robolectric.buildActivity(EglsPermissionActivity.class, next).setup().get());
            }
            // The game and every opened permission screen are asked each round, since a request
            // can come from any of them.
            answer(game, grant);
            for (Activity a : new ArrayList<>(opened)) {
                answer(a, grant);
            }
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                // A last idle runs work posted by the final answer before returning, whether done
                // held or time ran out.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                // The short sleep gives background workers time to progress between looper rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // getLastRequestedPermission keeps returning the same request, so without the answered set
        // each round would answer it again.
        if (request == null || !answered.add(request)) {
            return;
        }
        // Every permission in the request gets the same answer; mixed answers are not produced.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granted in the application shadow before the callback, so a checkSelfPermission made
            // inside onRequestPermissionsResult already sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the game view's renderer as the GL thread would: surface once, then the given frames. */
    public static void frames(int count) throws Exception {
        GLSurfaceView view = AGMHelper.getInstance().getGameView();
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
        // Surface calls happen once per view until reset clears surfaced; later calls only draw
        // frames.
        if (surfaced.add(view)) {
            // A view not yet laid out has size 0, so 1280 by 720 is used instead.
            int width = view.getWidth() > 0 ? view.getWidth() : 1280;
            int height = view.getHeight() > 0 ? view.getHeight() : 720;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        }
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
            // Idling after each frame runs UI work the renderer posted, such as hiding the input
            // box, before the next frame.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen as text: the view tree with ids and texts, the latest dialog and toast. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("screen of " + activity.getClass().getName() + "\n");
        dump(activity.getWindow().getDecorView(), "  ", sb);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing is listed.
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" / ")
                    .append(shadowOf(dialog).getMessage()).append('\n');
        }
        // ShadowToast keeps the latest text, so a toast shown earlier is still reported here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private static void dump(View view, String indent, StringBuilder sb) {
        // A GONE or INVISIBLE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up; NO_ID and negative ids are left out.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // ids made in code have no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        sb.append('\n');
        // Children are printed depth-first, two spaces deeper per level, in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }
}
