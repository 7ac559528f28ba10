/*
 * Drives the app screen by screen for a person to look at and asserts nothing: start() builds each
 * activity from an Intent, runLooper lets its queued work and replies run, then printTexts and
 * save record what is on show. The next Intent is the activity that Robolectric recorded as
 * started, so the chain follows the app's own navigation. It stops after four screens, at an
 * Intent with no component, or when nothing new was started. Each PNG is named by the activity's
 * simple class name, so an activity reached twice overwrites its earlier picture.
 */
package me.meia.meiaedu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.meia.standin.BackEnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command for the main app, not a test: under Robolectric it creates the real
 * MeiaApplication against the stand-in back end, starts the launcher (or -Dstart.activity=Name
 * with -Dstart.extras=k=v,...), lets the main looper run, follows the screens it opens, and for each
 * prints the visible texts and saves a PNG under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackEnd.start();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "BootStartActivity");
        // A name without a dot is taken as a class in the app's activity package, so
        // BootStartActivity becomes me.meia.meiaedu.activity.BootStartActivity; a dotted name is
        // used as given.
        Intent intent = new Intent(app, Class.forName(name.contains(".") ? name : "me.meia.meiaedu.activity." + name));
        // Each comma-separated piece is split at its first '=', so "id=7,q=a=b" gives the string
        // extras id "7" and q "a=b"; pieces without '=', such as the empty default, are skipped.
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            if (kv.contains("=")) {
                intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            // setup() takes the activity through create, start and resume and makes it visible,
            // and it gets this Intent, so its extras reach getIntent().
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Each screen gets start.seconds (default 4) of real time before it is read.
            runLooper(Long.getLong("start.seconds", 4));
            // Only a dialog that is still showing replaces the activity's window as the root that
            // is printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName()
                    + (root == activity.getWindow().getDecorView() ? "" : " (dialog)"));
            printTexts(root);
            System.out.println("PNG " + save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName()));
            if (root != activity.getWindow().getDecorView()) {
                System.out.println("PNG " + save(root, activity.getClass().getSimpleName() + "-dialog"));
            }
            // An implicit Intent (no component) cannot be built here, so it is printed and ends
            // the chain.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("-> " + intent);
                intent = null;
            }
        }
    }

    /** Runs the main looper for the given seconds, in real time, so that network replies arrive. */
    private static void runLooper(long seconds) throws InterruptedException {
        // Ten 100 ms steps a second; for example, 4 seconds gives 40 steps, which advance the
        // looper clock by 4 s and also sleep 4 s of wall time so replies from other threads get
        // posted.
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is not visible, so hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static File save(View view, String name) throws Exception {
        // A view that is not laid out has a size of 0, and it is then drawn at 720 by 1280, which
        // is the configured 360dp by 640dp at xhdpi (twice).
        int w = view.getWidth() > 0 ? view.getWidth() : 720;
        int h = view.getHeight() > 0 ? view.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
