package me.meia.meiaedu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the paused main looper until a condition holds: replies arrive from OkHttp's threads and
 * are posted to the main looper, as on a device.
 */
public final class Wait {

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
