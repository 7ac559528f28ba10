/*
 * Exercises the app end to end under Robolectric. Each test starts a fresh MainActivity, takes the
 * meiaBridge object its WebView registered, and calls that object and the WebView clients
 * directly. State carries between tests through the static Constants fields and the
 * Constants.INFO_FILE shared preferences, so setup clears Constants.user first. Uploads and
 * downloads go through HttpUtil to a site started once for the class. waitFor waits for background
 * work by polling and draining the main looper. The helpers at the end read the prefs, decode the
 * stored user and read streams into byte arrays.
 */
package me.meia.app.meia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import me.meia.app.meia.activity.LoginActivity;
import me.meia.app.meia.activity.MainActivity;
import me.meia.app.meia.domain.UserInfo;
import me.meia.app.meia.util.SerializeUtil;
import me.meia.app.meia.wxapi.WXEntryActivity;
import me.meia.standin.BrandSite;
import me.zenvoro.lxutil.HttpUtil;
import me.zenvoro.lxutil.JsonUtil;
import me.zenvoro.lxutil.Row;
import me.zenvoro.lxutil.RowUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The brand app's jobs, from its start (Robolectric creates MeiaApp from the manifest) against the
 * stand-in site. The WebView is Robolectric's shadow, so the tests call the bridge and the clients
 * as the page and the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandAppTest {
    /**
     * A successful login answer for user 7 with a nickname. USER_8 has no nickname and is used to
     * show a second login replacing the first.
     */
    private static final String USER_7 = "{\"code\":0,\"data\":{\"userid\":7,\"email\":\"a@brand.example\",\"nickname\":\"小美\"}}";
    private static final String USER_8 = "{\"code\":0,\"data\":{\"userid\":8,\"email\":\"b@brand.example\"}}";
    /**
     * A site page that MeiaUtil.canExit must not treat as an exit page, so Back on it goes back in
     * history.
     */
    private static final String PAGE = Constants.baseURL + "/course/1.html";
    /**
     * A Back key-down event passed straight to onKeyDown.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private ActivityController<MainActivity> mMain;
    private WebView mWeb;
    private MeiaBridge mBridge;

    @BeforeClass
    public static void site() throws Exception {
        // Every test that uploads, downloads or shares needs the site running, so it starts once
        // before the class.
        BrandSite.start();
    }

    @Before
    public void startMain() {
        Constants.user = null; // a new process: nothing but prefs carries over
        // setup runs the lifecycle through resume, so onCreate has already loaded the index and
        // registered the bridge.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        mWeb = mMain.get().findViewById(R.id.mainWebView);
        // This is the same object the page reaches under the name meiaBridge.
        mBridge = (MeiaBridge) shadowOf(mWeb).getJavascriptInterface("meiaBridge");
    }

    @Test
    public void startKeepsTheDeviceIdAndRestoresUserAndConfig() {
        MeiaApp app = (MeiaApp) RuntimeEnvironment.getApplication();
        // With uuid cleared, onCreate has to set the device id again rather than keep the field.
        Constants.uuid = null;
        app.onCreate();
        UUID id = Constants.uuid;
        // The expected id is the name-based UUID of the ANDROID_ID bytes, and it is also written
        // to prefs under device_id.
        assertEquals(UUID.nameUUIDFromBytes(ShadowDeviceSecure.ANDROID_ID.getBytes()), id);
        assertEquals(id.toString(), info().getString("device_id", null));
        assertEquals("1.0.0", Constants.versionName);
        assertFalse(Constants.isLogin);
        assertFalse(Constants.config.getIsWifiOnly());

        // Login and the Wi-Fi-only setting are saved. Clearing every static field then acts like a
        // process restart, so the second onCreate can only bring them back from storage.
        mBridge.login(USER_7);
        mBridge.setWifiOnly();
        Constants.uuid = null;
        Constants.user = null;
        Constants.isLogin = false;
        Constants.config = null;
        app.onCreate();
        assertEquals(id, Constants.uuid);
        assertTrue(Constants.isLogin);
        assertEquals("a@brand.example", Constants.user.getEmail());
        assertTrue(Constants.config.getIsWifiOnly());
    }

    @Test
    public void mainLoadsTheIndexKeepsLinksAndServesBundledScripts() throws Exception {
        View spinner = mMain.get().findViewById(R.id.loading_spinner);
        WebViewClient client = shadowOf(mWeb).getWebViewClient();
        // onCreate loads indexUrl, and MeiaUtil.initWebView has turned JavaScript on.
        assertEquals(Constants.indexUrl, shadowOf(mWeb).getLastLoadedUrl());
        assertTrue(mWeb.getSettings().getJavaScriptEnabled());
        // Finishing a page hides the spinner, and starting one shows it again.
        client.onPageFinished(mWeb, Constants.indexUrl);
        assertEquals(View.GONE, spinner.getVisibility());
        // The client takes over link loads: it returns true and loads the URL into the same
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(mWeb, PAGE));
        assertEquals(PAGE, shadowOf(mWeb).getLastLoadedUrl());
        client.onPageStarted(mWeb, PAGE, null);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        for (String name : new String[]{"date.js", "dropload.min.js", "happy.js", "iscroll.js", "jquery.min.js",
                "lazyload.min.js", "swiper.min.js", "zepto.min.js"}) {
            // Each bundled script is served from assets whatever its query string. For example,
            // .../js/zepto.min.js?v=2 returns the bytes of assets js/zepto.min.js as
            // text/javascript.
            WebResourceResponse js = client.shouldInterceptRequest(mWeb, Constants.baseURL + "/js/" + name + "?v=2");
            assertEquals("text/javascript", js.getMimeType());
            assertArrayEquals(name, read(mWeb.getContext().getAssets().open("js/" + name)), read(js.getData()));
        }
        // A script with no bundled copy gets null, so the WebView fetches it normally.
        assertNull(client.shouldInterceptRequest(mWeb, Constants.baseURL + "/js/app.js"));
    }

    @Test
    public void fullScreenVideoTakesTheScreenUntilBackOrStop() {
        WebChromeClient chrome = shadowOf(mWeb).getWebChromeClient();
        FrameLayout box = mMain.get().findViewById(R.id.videoFullContainer);
        // hidden counts onCustomViewHidden calls. An array lets the lambda change the count.
        int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
        shadowOf(mWeb).getWebViewClient().shouldOverrideUrlLoading(mWeb, PAGE);
        View video = new View(mMain.get());
        chrome.onShowCustomView(video, callback);
        // A second show while a video is already up is refused at once: its callback fires and the
        // first view stays, so the count is 1.
        chrome.onShowCustomView(new View(mMain.get()), callback);
        assertEquals(View.GONE, mWeb.getVisibility());
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(1, box.getChildCount());
        assertSame(video, box.getChildAt(0));
        assertEquals(1, hidden[0]);

        // Back while the video is up hides it and returns true. The stored callback fires,
        // bringing the count to 2.
        assertTrue(mMain.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(View.VISIBLE, mWeb.getVisibility());
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(0, box.getChildCount());
        assertEquals(2, hidden[0]);

        chrome.onShowCustomView(video, callback);
        // Stopping the activity also hides the video, bringing the count to 3.
        mMain.pause().stop();
        assertEquals(View.VISIBLE, mWeb.getVisibility());
        assertEquals(3, hidden[0]);
    }

    @Test
    public void backGoesBackOnPagesAndExitsOnTheIndexOnASecondPressWithinASecond() throws Exception {
        MainActivity main = mMain.get();
        // History is the index, then PAGE. Back on PAGE goes back and returns true.
        shadowOf(mWeb).pushEntryToHistory(Constants.indexUrl);
        shadowOf(mWeb).pushEntryToHistory(PAGE);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(Constants.indexUrl, mWeb.getUrl());

        // The first Back on the index shows the exit toast and returns false without finishing.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // After 1.2 s the 1 s timer has reset isExit, so this press again counts as a first press
        // and does not finish.
        Thread.sleep(1200);
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(main.isFinishing());
        SecurityManager none = System.getSecurityManager();
        // System.exit would end the test JVM. This manager allows every permission but turns an
        // exit into an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second press within a second calls finish, then the exit attempt throws here.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back even on failure, so later tests run as usual.
            System.setSecurityManager(none);
        }
        // finish runs before System.exit, so the activity is already finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPickedHeadIsUploadedSavedAndShown() throws Exception {
        mBridge.login(USER_7);
        // selectByGallery creates Constants.outHeadFile and starts a content pick for a result,
        // with that file as EXTRA_OUTPUT.
        mBridge.selectByGallery();
        IntentForResult pick = shadowOf(mMain.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(Constants.SELECT_FROM_GALLERY, pick.requestCode);
        assertEquals(Uri.fromFile(Constants.outHeadFile), pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        byte[] image = "picked image bytes".getBytes("UTF-8");
        // The test writes the bytes the gallery would have written into that file.
        Files.write(Constants.outHeadFile.toPath(), image);

        // RESULT_OK for SELECT_FROM_GALLERY starts MainActivity's upload thread.
        shadowOf(mMain.get()).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // The upload runs off the main thread, so the test polls until the reload it posts has run
        // once.
        waitFor(() -> shadowOf(mWeb).getReloadInvocations() == 1);
        assertEquals(mMain.get().getString(R.string.head_uploaded), ShadowToast.getTextOfLatestToast());
        String head = Constants.user.getHead();
        // A code-0 reply stores the returned URL with "!s" appended. The pattern asks for a
        // word-character name ending in .jpg.
        assertTrue(head, head.matches("http://u\\.brand\\.example/upload/\\w+\\.jpg!s"));
        assertEquals(head, stored().getHead());
        File served = new File(mMain.get().getCacheDir(), "served");
        // Downloading the stored head URL, suffix included, gives back exactly the picked bytes.
        assertTrue(HttpUtil.doGetFile(head, served.getPath()));
        assertArrayEquals(image, Files.readAllBytes(served.toPath()));
    }

    @Test
    public void aPhotoIsCroppedThenAnEmptyCropIsRefusedAndACancelSaysSo() throws Exception {
        MainActivity main = mMain.get();
        mBridge.login(USER_7);
        // With no activity that handles image capture, selectByCamera only shows camera_not and
        // starts nothing.
        mBridge.selectByCamera();
        assertEquals(main.getString(R.string.camera_not), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        ComponentName camera = new ComponentName("camera.app", "camera.app.Shoot");
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity with an IMAGE_CAPTURE filter makes a camera resolvable for the
        // second try.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, shoot);
        mBridge.selectByCamera();
        IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.SELECT_FROM_CAMERA, shot.requestCode);
        // The photo file is kept to check that the cropper reads from it and writes to a different
        // file.
        File photo = Constants.outHeadFile;
        // RESULT_OK for SELECT_FROM_CAMERA makes MainActivity start the cropper on the photo, with
        // a new output file.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        assertEquals(Constants.SELECT_FROM_CAMERA_CROP, crop.requestCode);
        assertNotEquals(photo, Constants.outHeadFile);
        assertEquals(Uri.fromFile(Constants.outHeadFile), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The crop result uploads the new output file, which is still empty, and the site answers
        // with code 1.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> !ShadowLog.getLogsForTag("upload resp->").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("upload resp->").get(0).msg.contains("\"code\":1"));
        // A short wait and a looper drain let any posted work run. With code 1 the head stays null
        // and nothing reloads.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Constants.user.getHead());
        assertEquals(0, shadowOf(mWeb).getReloadInvocations());

        mBridge.selectByGallery();
        // A cancelled result from any request code shows image_cancel.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.image_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginPageGoesOnToMainOnceLoggedInAndBackLeavesForMain() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        WebView web = login.get().findViewById(R.id.loginWebView);
        // LoginActivity loads Constants.loginUrl when it is created.
        assertEquals(Constants.loginUrl, shadowOf(web).getLastLoadedUrl());
        login.pause().resume();
        // Before any login, resuming leaves the login screen open.
        assertFalse(login.get().isFinishing());
        MeiaBridge bridge = (MeiaBridge) shadowOf(web).getJavascriptInterface("meiaBridge");
        bridge.login(USER_7);
        // After the bridge login, the next resume finishes LoginActivity and starts MainActivity.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());

        bridge.logout();
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        web = login.get().findViewById(R.id.loginWebView);
        shadowOf(web).pushEntryToHistory(Constants.loginUrl);
        shadowOf(web).pushEntryToHistory(PAGE);
        // After logout a new LoginActivity stays open. Back first walks its history, then on
        // loginUrl it finishes and opens MainActivity.
        assertTrue(login.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(Constants.loginUrl, web.getUrl());
        login.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(login.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgeLoginStoresEachUserInTurnAndLogoutForgets() throws Exception {
        // Login sets Constants.user and writes the serialized user and state 1 to prefs.
        mBridge.login(USER_7);
        assertEquals(7, Constants.user.getUserid());
        assertEquals("小美", stored().getNickname());
        assertEquals(1, info().getInt("state", 0));
        // A second login replaces the stored user, and getUser returns it as JSON.
        mBridge.login(USER_8);
        assertEquals(8, stored().getUserid());
        assertTrue(mBridge.getUser().contains("\"email\":\"b@brand.example\""));
        assertEquals(Constants.uuid.toString(), mBridge.getUdid());
        // isLogin answers with JSON holding the device id and the current user id, which is 8
        // here.
        assertEquals("{\"udid\":\"" + Constants.uuid + "\",\"userid\":8}", mBridge.isLogin());

        // updateUser sets one property by name and saves it. For example, the text "310" ends up
        // as city 310.
        mBridge.updateUser("city", "310");
        mBridge.updateUser("nickname", "小八");
        assertEquals(310, stored().getCity());
        assertEquals("小八", stored().getNickname());

        // Malformed JSON and a zero userid are both ignored, so user 8 stays stored.
        mBridge.login("{code:0,data:");
        mBridge.login("{\"code\":0,\"data\":{\"userid\":0}}");
        assertEquals(8, stored().getUserid());
        // A nonzero code removes the stored user and sets state to 0.
        mBridge.login("{\"code\":1}");
        assertFalse(info().contains("user"));
        assertEquals(0, info().getInt("state", -1));

        mBridge.login(USER_7);
        // Logout clears the field, the login flag and both prefs keys. isLogin then reports userid
        // 0.
        mBridge.logout();
        assertNull(Constants.user);
        assertFalse(Constants.isLogin);
        assertFalse(info().contains("user") || info().contains("state"));
        assertNull(mBridge.getUser());
        assertEquals("{\"udid\":\"" + Constants.uuid + "\",\"userid\":0}", mBridge.isLogin());
    }

    @Test
    public void wifiOnlyStopsVideoOnMobileDataOnly() {
        assertEquals("{\"isWifiOnly\":false}", mBridge.getConfig());
        // At start the active network counts as mobile, so video is allowed only while Wi-Fi-only
        // is off.
        assertTrue(MeiaUtil.isMobileNetwork(mMain.get()));
        assertTrue(mBridge.canVideo());
        mBridge.setWifiOnly();
        assertEquals("{\"isWifiOnly\":true}", mBridge.getConfig());
        assertFalse(mBridge.canVideo());
        // Once the active network is a connected Wi-Fi network, video is allowed again even with
        // Wi-Fi-only on.
        shadowOf(mMain.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        assertTrue(mBridge.canVideo());
        mBridge.closeWifiOnly();
        assertEquals("{\"isWifiOnly\":false}", mBridge.getConfig());
    }

    @Test
    public void cacheSizeCountsTheCacheAndClearEmptiesIt() throws Exception {
        // The external cache is cleared only when storage reports mounted, so the state is set
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = mMain.get().getCacheDir();
        new File(cache, "pages").mkdirs();
        Files.write(new File(cache, "a").toPath(), new byte[2048]);
        Files.write(new File(cache, "pages/b").toPath(), new byte[1024]);
        File external = new File(mMain.get().getExternalCacheDir(), "c");
        Files.write(external.toPath(), new byte[10]);
        // 2048 + 1024 internal bytes give 3072 / 1024 = "3.00KB". The 10 external bytes are not in
        // the figure, since 3082 bytes would round to "3.01KB".
        assertEquals("3.00KB", mBridge.getCacheSize());
        mBridge.clearCache();
        // After clearing, under 1 KB remains, which formats as "0KB", and the external file is
        // gone too.
        assertEquals("0KB", mBridge.getCacheSize());
        assertFalse(external.exists());
    }

    @Test
    public void shareDownloadsTheImageThenShares() throws Exception {
        // showShare downloads the image into the external files folder before sharing, then shows
        // a success toast with the title.
        mBridge.showShare("美啊", PAGE, "内容", "评论", PAGE, Constants.baseURL + "/upload/logo.png");
        File[] images = mMain.get().getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, images.length);
        // Reading through ISO-8859-1 maps each byte to one char, so the first four chars are the
        // PNG signature's opening bytes.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(images[0].toPath()), "ISO-8859-1").substring(0, 4));
        assertEquals("分享成功：美啊", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherLoginsSayWhyNotAndWeChatCallsBackToItsEntry() throws Exception {
        // wxLogin without its app installed shows wx_not_install, and qqLogin only shows
        // function_developing.
        mBridge.wxLogin();
        assertEquals(mMain.get().getString(R.string.wx_not_install), ShadowToast.getTextOfLatestToast());
        mBridge.qqLogin();
        assertEquals(mMain.get().getString(R.string.function_developing), ShadowToast.getTextOfLatestToast());
        ActivityInfo entry = mMain.get().getPackageManager().getActivityInfo(
                new ComponentName(mMain.get(), "me.meia.app.meia.wxapi.WXEntryActivity"), 0);
        // The wxapi entry activity is exported so other apps can start it, and it finishes as soon
        // as it is set up.
        assertTrue(entry.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void rowUtilsKeepArrayValuesSplitColumnsByKeyAndReadValueObjects() throws Exception {
        // JSON arrays become lists, and objects inside them become Rows, so getInt works on a
        // nested row.
        Row row = JsonUtil.strToRow("{\"ids\":[1,2],\"tags\":[\"a\",\"b\"],\"rows\":[{\"id\":3}]}");
        assertEquals(Arrays.asList(1, 2), row.get("ids"));
        assertEquals(Arrays.asList("a", "b"), row.get("tags"));
        assertEquals(3, ((Row) ((List) row.get("rows")).get(0)).getInt("id"));

        Row columns = new Row();
        columns.put("b", "1##2");
        columns.put("c", "x##y");
        // split turns "##"-joined columns into one Row per position and skips names with no
        // column, such as a. The listed order of names does not change the result.
        assertEquals("[{b=1, c=x}, {b=2, c=y}]", RowUtil.split(columns, "a,b,c").toString());
        assertEquals("[{b=1, c=x}, {b=2, c=y}]", RowUtil.split(columns, "b,a,c").toString());

        // fromValueObject reads getter and is-prefixed properties into a Row.
        assertEquals("{title=美啊, free=true}", RowUtil.fromValueObject(new Lesson()).toString());
        assertEquals("{isWifiOnly=false}", RowUtil.fromValueObject(Constants.config).toString());
    }

    /**
     * A small value object with a string and a boolean property for fromValueObject.
     */
    public static class Lesson implements Serializable {
        private static final long serialVersionUID = 1L;
        private String title = "美啊";
        private boolean free = true;

        public String getTitle() {
            return title;
        }

        public boolean isFree() {
            return free;
        }
    }

    private SharedPreferences info() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.INFO_FILE, Activity.MODE_PRIVATE);
    }

    private UserInfo stored() {
        // Decodes the user saved under Constants.INFO_USER back into a UserInfo.
        return (UserInfo) SerializeUtil.deSerialization(info().getString(Constants.INFO_USER, null));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 s in all, draining the main looper each
        // time so posted toasts and reloads run. The test then fails if the condition is still
        // false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a stream to its end into a byte array, then closes it.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
