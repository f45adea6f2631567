/*
 * Drives the app screen by screen under Robolectric and records what each screen shows. Before
 * run, the server is started once for the class and its base address is stored in a system
 * property. run builds the first intent, either for a named screen with parsed extras or for the
 * launcher. Each step then opens the activity, lets the main looper and background work settle,
 * and captures it. If input is configured, it fills the screen, settles and captures again. The
 * intent the screen started becomes the next step, until none is started or MAX_SCREENS is
 * reached.
 */
package com.ellevan.abcplus.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.camera.video.ShadowCameraRecorder;

import com.ellevan.abcplus.modules.guide.ColdStartSplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stub.server.StubServer;

/**
 * The host's part of the start (not a test: CI's default run skips it, the name does not end in Test).
 * Creates the app from the manifest under Robolectric, starts the server stand-in (stubs/server) and
 * points the app at it, launches the launcher (ColdStartSplashActivity) and follows each activity it
 * starts, printing the screen's class and view tree and saving a PNG under target/screens/.
 *
 * <pre>
 * mvn -B test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 *     [-Dscreen=com.ellevan.abcplus.modules.login.LoginActivity] [-Dextras=k=v,k2=3]
 *     [-Dinput.LoginActivity=name,phone,password]
 * </pre>
 * -Dscreen opens that screen (with -Dextras: digits become int extras, true/false booleans, the
 * rest strings) instead of the launcher, and follows what it starts. -Dinput.&lt;Screen&gt;=v1,v2,... types the values into that
 * screen's text fields in order, ticks its agreement check and presses its main button, so the run
 * goes on (for example sign-up on LoginActivity). The camera's recorder is the host's stand-in (ShadowCameraRecorder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowCameraRecorder.class, ShadowCameraRecorder.ShadowRecording.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    // Caps the chain of followed screens, the first one included, so a screen that keeps starting
    // activities cannot keep the run going forever.
    private static final int MAX_SCREENS = 12;
    // Relative to the working directory; run creates it before show writes any PNG into it.
    private static final File OUT = new File("target/screens");

    @BeforeClass
    public static void startServer() throws Exception {
        File seed = new File("stubs/server/seed.json");
        // The seed file is used only when it exists as a file; otherwise the server starts with
        // null.
        String base = StubServer.start(seed.isFile() ? seed.getPath() : null);
        // Set in @BeforeClass, so it is in place before run builds the first activity.
        System.setProperty(StubServer.API_DOMAIN_PROPERTY, base);
        System.out.println("[start] server " + base);
    }

    @Test
    public void run() throws Exception {
        OUT.mkdirs();
        String screen = System.getProperty("screen");
        Intent intent;
        if (screen != null && !screen.isEmpty()) {
            // A wrong class name throws ClassNotFoundException here, ending the run before any
            // screen opens.
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
            // With the empty default, putExtras adds nothing: "".split(",") gives one empty pair,
            // which has no '=' and is skipped.
            putExtras(intent, System.getProperty("extras", ""));
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), ColdStartSplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (int step = 1; intent != null && step <= MAX_SCREENS; step++) {
            Activity activity = open(intent);
            settle(4000);
            show(step, activity, "");
            String input = System.getProperty("input." + activity.getClass().getSimpleName());
            if (input != null) {
                // The limit -1 keeps trailing empty values, so "name,," gives three values and the
                // second and third fields are set to empty text instead of being left as they
                // were.
                type(activity, input.split(",", -1));
                settle(4000);
                // The _filled suffix keeps the second capture of a step from overwriting the first
                // PNG.
                show(step, activity, "_filled");
            }
            // Read after typing, so an activity started by pressing the main button is the one
            // followed.
            intent = nextStarted(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            // Falls back to the application's started intents, for screens that start activities
            // through the application context.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // An intent without a component cannot be opened by open, so it ends the run like no
        // intent at all.
        return next == null || next.getComponent() == null ? null : next;
    }

    /** Runs the main looper (delayed posts included) while background requests finish. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 200 ms, then sleeps 40 ms of real time
            // so worker threads can post their results; the loop is bounded by wall-clock time,
            // not by a pass count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40);
        }
    }

    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no '=' (-1) and pairs with an empty key such as "=5" (0).
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            // Only the first '=' splits, so "k=a=b" gives key k and value "a=b".
            String value = pair.substring(eq + 1);
            // At most nine digits always fits an int (999,999,999 < 2^31), so parseInt cannot
            // overflow; "1234567890" stays a string extra.
            if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private static void type(Activity activity, String[] values) {
        View root = activity.getWindow().getDecorView();
        java.util.List<View> views = new java.util.ArrayList<>();
        // Pre-order: fields are filled in the order they appear in the view tree, top to bottom.
        collect(root, views);
        int index = 0;
        View button = null;
        for (View view : views) {
            String name = view.getClass().getSimpleName();
            // Extra fields beyond the values are left untouched, and extra values are unused.
            if (view instanceof EditText && index < values.length) {
                ((EditText) view).setText(values[index++]);
            } else if (name.equals("AgreeCheck")) {
                view.performClick();
            } else if (button == null && (name.equals("LoginButton") || name.equals("Button"))) {
                button = view;
            }
        }
        if (button != null) {
            // Pressed only after the loop, so every field is filled and every AgreeCheck is ticked
            // before submitting.
            button.performClick();
        }
    }

    private static void collect(View view, java.util.List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void show(int step, Activity activity, String suffix) throws Exception {
        String name = activity.getClass().getName();
        System.out.println("[start] screen " + step + ": " + name);
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(root, "  ", tree);
        System.out.print(tree);
        // A decor view that has not been laid out reports 0, so it falls back to 1080 by 1920.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        // Lays the tree out at the fallback size only when the width is zero, so draw has real
        // bounds.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Step 3 of LoginActivity with input gives "03_LoginActivity_filled.png"; %02d keeps the
        // files sorted up to step 99.
        File png = new File(OUT, String.format("%02d_%s%s.png", step, activity.getClass().getSimpleName(), suffix));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] saved " + png.getPath());
    }

    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // generated ids have no name
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        // Covers EditText and buttons too, since they extend TextView; empty text is omitted.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
