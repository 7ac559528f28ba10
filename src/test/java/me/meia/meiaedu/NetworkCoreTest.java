/*
 * Runs the app's network side under Robolectric against a BackEnd started fresh in setUp, checking
 * what reaches it and what the app keeps. The push tests store consent and rerun
 * MeiaApplication.onCreate. They then read two things: the device row the BackEnd keeps under
 * Constants.sUuid, and the token kept in the "config" preferences. Clicks go through
 * PushAgent.deliverClick and are judged by the next activity started. The main-screen, reminder
 * and error tests read preferences, notifications and toasts. Replies arrive off the main thread,
 * so checks poll with Wait.until or drain the main looper with settle.
 */
package me.meia.meiaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.util.Map;

import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.MainActivity;
import me.meia.meiaedu.activity.MyMessageActivity;
import me.meia.meiaedu.activity.PointTaskActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.bean.PointTaskResult;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.cache.CacheManager;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.PointTaskService;
import me.meia.meiaedu.common.service.receiver.NoticeReceiver;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.standin.BackEnd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

/**
 * The network core against the back-end stand-in: push registration and notification clicks, the
 * task points the main screen keeps, the course reminder, and the server's errors.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {

    private MeiaApplication mApp;
    /**
     * The "config" preferences, where these tests read consent, login state, the device token and
     * the task points, and write consent and the token directly.
     */
    private SharedPreferences mConfig;
    private BackEnd mBackEnd;

    @Before
    public void setUp() throws Exception {
        mBackEnd = BackEnd.start();
        mApp = (MeiaApplication) RuntimeEnvironment.getApplication();
        mConfig = mApp.getSharedPreferences("config", Context.MODE_PRIVATE);
        // start screens as a device does: an undeclared one throws ActivityNotFoundException
        shadowOf(mApp).checkActivities(true);
        // Each test starts signed out; tests that need a user call signIn after this.
        UserUtils.setUserInfo(mApp, null);
    }

    private void signIn(String userid) {
        // A UserInfo carrying only the userid, built from JSON the same way the app parses it.
        UserUtils.setUserInfo(mApp, JsonUtils.toObject("{\"userid\":\"" + userid + "\"}", UserInfo.class));
    }

    /** The next process start, after consent. */
    private void startWithPush() throws Exception {
        mConfig.edit().putBoolean("agreePrivacy", true).commit();
        // CacheManager keeps the UUID in a static field that outlives onCreate. Clearing it by
        // reflection lets the rerun below start without it, as a new process would.
        Field uuid = CacheManager.class.getDeclaredField("sUUID");
        uuid.setAccessible(true);
        uuid.set(null, null);
        // Reruns the application's start-up with consent stored; callers then wait for the push
        // token to be kept.
        mApp.onCreate();
    }

    /** Lets the replies still on their way arrive. */
    private static void settle() throws Exception {
        // Fifteen rounds of 100 ms, about 1.5 s in all. Each sleep gives background replies time
        // to post, and each idle runs what they posted on the main looper.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private JsonObject device() {
        // The BackEnd's device row for this install, matched on its udid column.
        return mBackEnd.find("devices", "udid", Constants.sUuid);
    }

    private Intent click(String action, String extra) {
        // A push message that carries only the two extra keys these tests vary: the action and its
        // argument.
        UMessage msg = new UMessage();
        msg.extra.put("action", action);
        msg.extra.put("extra", extra);
        PushAgent.getInstance(mApp).deliverClick(msg);
        // Null when the click starts no screen, as the unknown action shows below.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void push_signedInDeviceIsReportedWithUser_refusedTokenIsNotKept() throws Exception {
        signIn("1001");
        startWithPush();
        // Polls until a registration reply has stored a non-empty token in config.
        Wait.until("token kept", () -> !mConfig.getString("deviceToken", "").isEmpty());
        // The reported device row carries the signed-in user's id.
        assertEquals("1001", device().get("userid").getAsString());
        assertTrue(mConfig.getBoolean("isLogin", false));
        // Drains the replies still pending so none of them lands during the second start.
        settle();

        // Makes the push layer hand out a registration id that is not a valid token on the next
        // start.
        mApp.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE).edit()
                .putString("device_token", "not-a-token").commit();
        // The kept token is removed, so an empty value afterwards shows that the bad one was not
        // stored.
        mConfig.edit().remove("deviceToken").commit();
        startWithPush();
        Wait.until("registration", () -> "not-a-token".equals(PushAgent.getInstance(mApp).getRegistrationId()));
        settle();
        // The bad id leaves config empty. The device row keeps a 44-hex-digit token, which the bad
        // value cannot match.
        assertEquals("", mConfig.getString("deviceToken", ""));
        assertTrue(device().get("token").getAsString().matches("[0-9a-f]{44}"));
    }

    @Test
    public void push_clicksRouteByAction_andAreReportedRead() throws Exception {
        startWithPush();
        Wait.until("token kept", () -> !mConfig.getString("deviceToken", "").isEmpty());
        // The device's read count before the clicks; each click below should raise it by one.
        int read = device().get("read").getAsInt();

        // Each course click opens the course detail with that id. Because it is started from the
        // application context, the intent needs FLAG_ACTIVITY_NEW_TASK.
        for (String id : new String[]{"12", "15"}) {
            Intent course = click("course", id);
            assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
            assertEquals(id, course.getStringExtra("courseId"));
            assertTrue((course.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        for (String url : new String[]{"https://app.example/a.html", "https://app.example/b.html"}) {
            Intent web = click("url", url);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(url, web.getStringExtra("web_load_url"));
        }
        assertEquals(MainActivity.class.getName(), click("index", null).getComponent().getClassName());
        // The question and system actions land on the main screen, the same as index.
        for (String action : new String[]{"question", "system"}) {
            assertEquals(MainActivity.class.getName(), click(action, null).getComponent().getClassName());
        }
        // A user is signed in for the reply and like clicks. Each of these opens the message list
        // with the action passed as its message extra.
        signIn("1002");
        for (String action : new String[]{"reply", "like"}) {
            Intent message = click(action, null);
            assertEquals(MyMessageActivity.class.getName(), message.getComponent().getClassName());
            assertEquals(action, message.getStringExtra("message"));
        }
        // An unknown action starts no screen.
        assertNull(click("unknown", null));
        // Ten clicks in all: 2 course, 2 url, index, question, system, reply, like and the unknown
        // one. So the click that starts nothing is still reported read.
        Wait.until("every click reported", () -> device().get("read").getAsInt() == read + 10);
    }

    @Test
    public void mainScreen_keepsTheTaskPoints() throws Exception {
        // Setting up the main screen starts the fetch whose reply is kept in config as the
        // taskPoints JSON.
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until("taskPoints", () -> !mConfig.getString("taskPoints", "").isEmpty());
        // GsonUtils decodes that JSON into a map from task id to points.
        Map<Integer, Integer> points = GsonUtils.getPoints(mConfig.getString("taskPoints", ""));
        assertEquals(Integer.valueOf(5), points.get(2));
        assertEquals(Integer.valueOf(10), points.get(5));
        assertEquals(Integer.valueOf(20), points.get(7));
        assertEquals(Integer.valueOf(20), points.get(8));
    }

    @Test
    public void courseReminder_postsNotificationThatOpensTheCourse() throws Exception {
        // A reminder broadcast carrying a course id and a course name.
        mApp.sendBroadcast(new Intent(mApp, NoticeReceiver.class)
                .putExtra("courseId", "12").putExtra("courseName", "摄影入门"));
        // The receiver runs on the main looper, so the looper is idled before the notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under the course id, here 12.
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(12);
        assertEquals("《摄影入门》课程即将开播啦~", shadowOf(notification).getContentText().toString());
        // The content intent's saved Intent reopens the course detail for the same id.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CourseDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("courseId"));

        // a notice without its course: the plain text, opening the course screen
        mApp.sendBroadcast(new Intent(mApp, NoticeReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // With no course id the notification is found under id 0, and its text leaves out the
        // course name.
        notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("课程即将开播啦~", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void serverErrors_reachTheApp() throws Exception {
        // A direct call with a parameter the server cannot read still returns a body: code -1 and
        // an error message, rather than a failed call.
        Response<PointTaskResult> wrong = UserServiceGenerator.createService(PointTaskService.class)
                .getResult("not-encoded").execute();
        assertEquals(-1, wrong.body().getCode());
        assertEquals("请求参数错误", wrong.body().getMsg());

        // User 9999 is not in the BackEnd, so the task screen's request is refused and the
        // server's message is shown as a toast.
        signIn("9999");
        Robolectric.buildActivity(PointTaskActivity.class).setup();
        Wait.until("error shown", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
