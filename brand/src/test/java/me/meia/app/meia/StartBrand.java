package me.meia.app.meia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import me.meia.standin.BrandSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the brand app under Robolectric against the stand-in site (not a test; surefire runs it
 * only when named):
 * mvn -q -f brand/pom.xml test -Dtest=StartBrand -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dstart.activity=.activity.LoginActivity] [-Dstart.extras=key=value,...]
 * Robolectric creates MeiaApp from the manifest; this starts the launcher (or the named activity
 * with the extras), does the WebView's part of loading its page, runs the main looper a few
 * seconds, prints the screen's visible texts and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrand {

    @Test
    public void start() throws Exception {
        BrandSite.start();
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start/" + type.getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    /**
     * Prints the visible texts; a WebView, which Robolectric does not render, is loaded here as the
     * WebView would: the page is fetched and its client told that it started.
     */
    private static void print(View view) throws Exception {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = web.getUrl();
            String page;
            try (InputStream in = new URL(url).openStream()) {
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("web page: " + url + " \"" + page.replaceAll("(?s).*<title>(.*)</title>.*", "$1")
                    + "\", " + page.length() + " chars, loading");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
