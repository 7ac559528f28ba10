/*
 * Tests, under Robolectric, what the application's onCreate leaves behind, the launch screen's
 * check of the package signature, and the first-run screen's hand-off to the main screen. setUp
 * starts the BackEnd, takes the running MeiaApplication and its "config" preferences, turns on
 * strict activity checks, signs the user out, and then calls restart, so each test begins from a
 * fresh onCreate. restart acts like a new process: it clears the two static device-id caches and
 * calls onCreate again, while any SharedPreferences already written survive. Tests that depend on
 * a stored flag write it first and call restart second, so onCreate reads the new value.
 */
package me.meia.meiaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.time.Duration;

import me.meia.meiaedu.activity.BootStartActivity;
import me.meia.meiaedu.activity.MainActivity;
import me.meia.meiaedu.activity.SplashActivity;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.cache.CacheManager;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.standin.BackEnd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main app's start: MeiaApplication's work, the signature check at launch, and the first-run
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MeiaApplication mApp;
    /**
     * The "config" preferences, where the tests read the flags and token that onCreate stores and
     * write the flags it reads on the next restart.
     */
    private SharedPreferences mConfig;
    private BackEnd mBackEnd;

    @Before
    public void setUp() throws Exception {
        // Started before anything else, because restart below runs onCreate, and the push test
        // expects the device token that onCreate registers to reach the back end's devices table.
        mBackEnd = BackEnd.start();
        mApp = (MeiaApplication) RuntimeEnvironment.getApplication();
        mConfig = mApp.getSharedPreferences("config", Context.MODE_PRIVATE);
        // start screens as a device does: an undeclared one throws ActivityNotFoundException
        shadowOf(mApp).checkActivities(true);
        // Clears any signed-in user left by an earlier test, so every test starts signed out.
        UserUtils.setUserInfo(mApp, null);
        restart();
    }

    /** A new process: statics are gone, prefs stay. */
    private void restart() throws Exception {
        // CacheManager keeps the device id in the private static field sUUID. Reflection nulls it
        // so that onCreate has to recover the id rather than reuse the copy held in memory, as a
        // new process would.
        Field uuid = CacheManager.class.getDeclaredField("sUUID");
        uuid.setAccessible(true);
        uuid.set(null, null);
        // Nulled as well, so a non-null value after onCreate can only come from onCreate setting
        // it again.
        Constants.sUuid = null;
        mApp.onCreate();
    }

    @Test
    public void start_keepsDeviceIdVersionAndWifiFlag() throws Exception {
        // The first onCreate sets a non-empty device id and the version name and number, and
        // stores isWifiPlay as true when the key is absent.
        String udid = Constants.sUuid;
        assertNotNull(udid);
        assertFalse(udid.isEmpty());
        assertEquals("1.0.0", Constants.sVersionCode);
        assertEquals(1, Constants.sVersionNum);
        assertTrue(mConfig.getBoolean("isWifiPlay", false));

        // commit writes synchronously, so the false flag is stored before restart. After restart,
        // the id is the same one as before and onCreate has not reset the flag to true.
        mConfig.edit().putBoolean("isWifiPlay", false).commit();
        restart();
        assertEquals(udid, Constants.sUuid);
        assertFalse(mConfig.getBoolean("isWifiPlay", true));
    }

    @Test
    public void push_startsOnlyAfterConsent() throws Exception {
        Wait.until("looper", () -> true);
        // Without agreePrivacy stored, the push agent has no registration id and no token was
        // saved to preferences.
        assertEquals("", PushAgent.getInstance(mApp).getRegistrationId());
        assertEquals("", mConfig.getString("deviceToken", ""));

        // Once consent is saved, a new onCreate registers push. The test waits for the token to
        // appear in preferences, then checks that it equals the agent's id and that it was sent to
        // the back end under this device's udid.
        mConfig.edit().putBoolean("agreePrivacy", true).commit();
        restart();
        Wait.until("device token kept", () -> !mConfig.getString("deviceToken", "").isEmpty());
        String token = PushAgent.getInstance(mApp).getRegistrationId();
        assertEquals(token, mConfig.getString("deviceToken", ""));
        assertEquals(token, mBackEnd.find("devices", "udid", Constants.sUuid).get("token").getAsString());
    }

    @Test
    public void signCheck_refusesPackageSignedWithAnotherKey() throws Exception {
        // A certificate that is not the app's own: the keystore path from the system property,
        // with .p12 replaced by .crt, is read as X.509, and its encoded bytes become the package's
        // only signature.
        byte[] otherKey;
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore").replace(".p12", ".crt"))) {
            otherKey = CertificateFactory.getInstance("X509").generateCertificate(in).getEncoded();
        }
        // This is the PackageInfo the shadow package manager serves, so replacing its signatures
        // changes what the app sees when it checks its own package.
        PackageInfo info = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        info.signatures = new Signature[]{new Signature(otherKey)};

        // With the foreign signature, the boot screen shows an alert whose message contains the
        // expected phrase and leaves its normal layout uninflated (tv_version_code is absent).
        // Even after five seconds of main-looper time, it starts no next screen.
        BootStartActivity boot = Robolectric.buildActivity(BootStartActivity.class).setup().get();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertTrue(shadowOf(tip).getMessage().toString().contains("官方渠道"));
        assertNull(boot.findViewById(R.id.tv_version_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(boot).getNextStartedActivity());
    }

    @Test
    public void splash_marksFirstRunAndOpensMain() {
        // isWelcomeShow stays false until the enter button is pressed. The click sets the flag,
        // starts MainActivity, and finishes the splash.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(mConfig.getBoolean("isWelcomeShow", false));
        splash.findViewById(R.id.btn_enter).performClick();
        assertTrue(mConfig.getBoolean("isWelcomeShow", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
