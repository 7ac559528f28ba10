/*
 * Drives CourseDetailActivity end to end under Robolectric against the in-process BackEnd. It
 * checks screen text and icons, the back-end rows the screen writes (study history, questions,
 * likes, orders, collections), and the intents it starts. setUp signs out on a new device through
 * Screens, forces a Wi-Fi network, and deep-copies the four tables the tests change; tearDown puts
 * those copies back, so every test starts from the same rows in those tables. Back-end rows are
 * read and changed only inside synchronized (mBackEnd.db), so test access does not interleave with
 * the back end answering the app. Most tests open a course, click views, then either poll with
 * Wait.until for replies or advance the main looper's clock to reach timed events such as the
 * 180-second trial end.
 */
package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.periodIcon;
import static me.meia.meiaedu.Screens.send;
import static me.meia.meiaedu.Screens.signedOutOnNewDevice;
import static me.meia.meiaedu.Screens.text;
import static me.meia.meiaedu.Screens.tile;
import static me.meia.meiaedu.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.PayDetailActivity;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.utils.AppUtils;
import me.meia.meiaedu.fragment.courseDetail.DetailIntroFragment;
import me.meia.meiaedu.utils.SPUtils;
import me.meia.meiaedu.wxapi.WXPayEntryActivity;
import me.meia.standin.BackEnd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The course-detail jobs from CourseDetailActivity against the back-end stand-in and the player,
 * share and billing stand-ins: open, play (video, trial, live, recorded live, refusals, off
 * Wi-Fi, rotation), catalogue, questions and replies, collect, remind, buy, reward, share.
 * Courses of the seed: 1 free, 14 paid (periods 201 for all, 202 free, 203 trial, 204 locked;
 * 1001 bought it; its questions, answered by 1005, its speaker), 10 a member course (1001 a
 * member), 25 and 26 live.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    private MeiaApplication mApp;
    private BackEnd mBackEnd;
    /** Tables the tests change, put back after each. */
    private final Map<String, JsonArray> mSaved = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // signedOutOnNewDevice returns the BackEnd that the tests query, and leaves the app with
        // no user.
        mApp = (MeiaApplication) RuntimeEnvironment.getApplication();
        mBackEnd = signedOutOnNewDevice(mApp);
        // Wi-Fi by default, so playback never stops to ask about mobile data unless a test
        // switches the network, as play_offWifi does.
        network(ConnectivityManager.TYPE_WIFI);
        synchronized (mBackEnd.db) {
            // lives is changed by liveNow, questions and questionlikes by asking, answering and
            // liking, and orders by buying, rewarding and the inserted order 900. Each table is
            // deep-copied, so later edits cannot reach the saved state.
            for (String table : new String[]{"lives", "questions", "questionlikes", "orders"}) {
                mSaved.put(table, mBackEnd.table(table).deepCopy());
            }
        }
    }

    @After
    public void tearDown() {
        synchronized (mBackEnd.db) {
            // Calls db.add with each saved table's name and copy. Only these four tables are put
            // back; rows added elsewhere, such as study history or collections, are not restored
            // here.
            mSaved.forEach(mBackEnd.db::add);
        }
        // the trial's end took the click guard's time, later than the next test's clock
        AppUtils.clearFastFlag();
    }

    @Test
    public void open_showsCourseTabsAndCatalogueLocks() throws Exception {
        // Free course 1, signed out: the first-start cover is visible, the bottom button carries
        // the reward label, and the screen has three tabs.
        CourseDetailActivity free = openCourse("1");
        assertEquals(View.VISIBLE, free.findViewById(R.id.rl_first_start_view).getVisibility());
        assertEquals("打赏", text(free, R.id.tv_detail_btn));
        assertEquals("Java 实战：开发环境与第一个程序", text(free, R.id.tv_detail_title));
        assertEquals("时长：1小时20分", text(free, R.id.tv_detail_time));
        assertEquals("王磊", text(free, R.id.tv_speaker_name));
        assertEquals("星光技术学院", text(free, R.id.tv_team_name));
        assertEquals("订购机构会员套餐，看课程更优惠", text(free, R.id.tv_detail_subscribe));
        assertEquals(3, tabCount(free));

        // On paid course 14, chapter 0 (periods 201 and 202) shows play icons, while chapter 1
        // (203, the trial, and 204, the locked one) shows locks. So the trial period is drawn
        // locked as well.
        CourseDetailActivity paid = openCourse("14");
        assertEquals("购买¥99.00", text(paid, R.id.tv_detail_btn));
        assertEquals(R.drawable.icon_period_play, periodIcon(paid, 0, 0));
        assertEquals(R.drawable.icon_period_play, periodIcon(paid, 0, 1));
        assertEquals(R.drawable.icon_period_lock, periodIcon(paid, 1, 0));
        assertEquals(R.drawable.icon_period_lock, periodIcon(paid, 1, 1));

        // 1001 bought course 14, so after sign-in the button reads as bought and period 204
        // unlocks. 1001 is also a member, so member course 10 shows the reward button and the
        // subscribed text.
        Screens.signIn(mApp, "1001");
        CourseDetailActivity bought = openCourse("14");
        assertEquals("已购买", text(bought, R.id.tv_detail_btn));
        assertEquals(R.drawable.icon_period_play, periodIcon(bought, 1, 1));
        CourseDetailActivity member = openCourse("10");
        assertEquals("打赏", text(member, R.id.tv_detail_btn));
        assertEquals("已开通会员订阅服务，点击查看课程", text(member, R.id.tv_detail_subscribe));
    }

    @Test
    public void play_video_postsStudy_highlightsPeriod_andRotates() throws Exception {
        JsonObject user = newUser();
        CourseDetailActivity detail = openCourse("1");
        // Tapping the cover plays the first period: the cover hides, period (0,0) gets the playing
        // icon, and a study-history row for course 1 records period 101.
        detail.findViewById(R.id.iv_play_img).performClick();
        PolyvVideoView video = detail.findViewById(R.id.polyv_video_view);
        Wait.until("playing", video::isPlaying);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_first_start_view).getVisibility());
        assertEquals(R.drawable.icon_period_playing, periodIcon(detail, 0, 0));
        Wait.until("study", () -> "101".equals(field(studied(user, 1), "periodid")));

        // Period (1,0) of course 1 is 103. studied returns the first row for this user and course,
        // so seeing 103 there means that row now holds the new period.
        clickPeriod(detail, 1, 0);
        Wait.until("period 103", () -> periodIcon(detail, 1, 0) == R.drawable.icon_period_playing);
        Wait.until("study", () -> "103".equals(field(studied(user, 1), "periodid")));

        // The full-screen button has no lookup of its own here, so it is reached by position: the
        // second child of the media controller's first child.
        View fullScreen = ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.polyv_player_media_controller))
                .getChildAt(0)).getChildAt(1);
        fullScreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        // Switching the qualifier to landscape is what a device does after the rotation request.
        // Back then sets the requested orientation back to portrait.
        RuntimeEnvironment.setQualifiers("+land");
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
    }

    @Test
    public void play_fromExtras_autoPlaysTheIndex_andALivePeriodsReplay() throws Exception {
        JsonObject user = newUser();
        // isAutoPlay with currPeriodIndex 2 starts playback without a click. Index 2 is the third
        // period in catalogue order, which in course 1 is 103.
        Intent resume = new Intent(mApp, CourseDetailActivity.class).putExtra("courseId", "1")
                .putExtra("isAutoPlay", true).putExtra("currPeriodIndex", 2);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, resume).setup().get();
        Wait.until("study", () -> "103".equals(field(studied(user, 1), "periodid")));
        assertTrue(((PolyvVideoView) detail.findViewById(R.id.polyv_video_view)).isPlaying());

        // Opening course 25 with pid 1, as a link from a live list would, replays that live period
        // in the ordinary video player and records period 1 in study history.
        Intent fromLives = new Intent(mApp, CourseDetailActivity.class).putExtra("courseId", "25").putExtra("pid", 1);
        CourseDetailActivity replay = Robolectric.buildActivity(CourseDetailActivity.class, fromLives).setup().get();
        PolyvVideoView video = replay.findViewById(R.id.polyv_video_view);
        Wait.until("replay", video::isPlaying);
        assertEquals(View.VISIBLE, replay.findViewById(R.id.meia_video_player).getVisibility());
        Wait.until("study", () -> "1".equals(field(studied(user, 25), "periodid")));
    }

    @Test
    public void play_refusals_toastBuySheetAndLoginPopUp() throws Exception {
        // Signed out, even free course 1 refuses to play: a login pop-up appears, and its confirm
        // button starts LoginActivity.
        CourseDetailActivity free = openCourse("1");
        free.findViewById(R.id.iv_play_img).performClick();
        Wait.until("login pop-up", () -> shadowOf(mApp).getLatestPopupWindow() != null);
        PopupWindow login = shadowOf(mApp).getLatestPopupWindow();
        assertEquals("本课程登录后才能观看，请先登录", ((TextView) login.getContentView().findViewById(R.id.desc_tv)).getText());
        login.getContentView().findViewById(R.id.sure_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        // A new user who has not bought course 14 taps locked period 204, which raises the buy
        // dialog. Its buy button starts PayDetailActivity, whose intent Screens.started returns.
        newUser();
        CourseDetailActivity paid = openCourse("14");
        clickPeriod(paid, 1, 1);
        Wait.until("buy sheet", () -> dialogText("本课程购买后才能观看") != null);
        dialogText("去购买").performClick();
        Intent pay = Screens.started(paid);
        assertEquals(PayDetailActivity.class.getName(), pay.getComponent().getClassName());

        // Live course 25 is seeded with a start still ahead, so its time label ends with the
        // not-yet-started suffix. Play then only toasts; the toast log is reset first so that the
        // wait matches this toast and not an older one.
        CourseDetailActivity upcoming = openCourse("25");
        assertTrue(text(upcoming, R.id.tv_play_time).endsWith("开始直播"));
        ShadowToast.reset();
        upcoming.findViewById(R.id.iv_play_img).performClick();
        Wait.until("not started", () -> "直播尚未开始".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void play_offWifi_asksOnce_thenTrialPlaysOnMobileData() throws Exception {
        // On mobile data the first play asks for confirmation. Confirming stores isWifiPlay as
        // false and toasts net_play, and then the trial period plays with the signed-out,
        // not-bought banner.
        network(ConnectivityManager.TYPE_MOBILE);
        CourseDetailActivity detail = openCourse("14");
        clickPeriod(detail, 1, 0);
        Wait.until("net dialog", () -> dialogText("当前非Wifi网络，是否使用手机流量播放？") != null);
        ShadowToast.reset();
        dialogText("确认").performClick();
        Wait.until("net toast", () -> mApp.getString(R.string.net_play).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPUtils.getSP(mApp).getBoolean("isWifiPlay", true));
        PolyvVideoView video = detail.findViewById(R.id.polyv_video_view);
        Wait.until("playing", video::isPlaying);
        assertEquals(mApp.getString(R.string.trial_unsub_unlogin), text(detail, R.id.trial_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trial_tv).getVisibility());
    }

    @Test
    public void trial_stopsAt180s_loginFromTheBoxReloads_thenFullPlayClearsTheTrial() throws Exception {
        // Trial period 203 of course 14, signed out. Clicking it a second time, after clearing the
        // guard, checks that re-preparing the same trial keeps exactly one stop timer.
        CourseDetailActivity detail = openCourse("14");
        clickPeriod(detail, 1, 0);
        PolyvVideoView video = detail.findViewById(R.id.polyv_video_view);
        Wait.until("playing", video::isPlaying);
        AppUtils.clearFastFlag();
        clickPeriod(detail, 1, 0); // the trial prepared once more: one 180 s check runs, not two
        Screens.answered(ServiceGenerator.class); // the video already plays: wait for this reply
        Wait.until("playing", video::isPlaying);
        assertEquals(mApp.getString(R.string.trial_unsub_unlogin), text(detail, R.id.trial_tv));
        AppUtils.clearFastFlag(); // the click is minutes back at the trial's end, as on a device
        // Main-looper time drives the 180 s trial: at 170 s the over box is still hidden, and at
        // 184 s it shows, the video is paused, and the box offers login because no one is signed
        // in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertEquals(View.GONE, detail.findViewById(R.id.trial_over_rl).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trial_over_rl).getVisibility());
        assertFalse(video.isPlaying());
        assertEquals(mApp.getString(R.string.trial_over_unsub_unlogin), text(detail, R.id.trial_over_tv));
        assertEquals("登录", text(detail, R.id.trial_over_oper_tv));

        // This account has bought course 14: after login through the trial box, the button turns
        // to bought and period 204 gets the play icon without reopening the screen.
        loginFromTrialBox(detail, "13800000001", "meia123456");
        Wait.until("bought", () -> "已购买".equals(text(detail, R.id.tv_detail_btn)));
        assertEquals(R.drawable.icon_period_play, periodIcon(detail, 1, 1));

        // A full play of 204 hides the trial banner. After 190 more seconds the video still plays,
        // so no leftover trial timer stops a paid play.
        clickPeriod(detail, 1, 1);
        Wait.until("full play", () -> detail.findViewById(R.id.trial_over_rl).getVisibility() == View.GONE
                && video.isPlaying());
        assertEquals(View.GONE, detail.findViewById(R.id.trial_tv).getVisibility());
        AppUtils.clearFastFlag(); // so is the trial's stop at the full play's 180 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(190));
        assertTrue(video.isPlaying());
    }

    @Test
    public void memberTrial_loginFromTheBox_offersSubscribing_andMemberRewards() throws Exception {
        // Member course 10, signed out: the button offers subscribing, and both the trial banner
        // and the over box use the to-subscribe texts after 184 s of looper time.
        CourseDetailActivity detail = openCourse("10");
        assertEquals("立即订阅", text(detail, R.id.tv_detail_btn));
        detail.findViewById(R.id.iv_play_img).performClick();
        Wait.until("trial", () -> detail.findViewById(R.id.trial_tv).getVisibility() == View.VISIBLE);
        assertEquals(mApp.getString(R.string.trial_tosub_unlogin), text(detail, R.id.trial_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(184));
        assertEquals(mApp.getString(R.string.trial_over_tosub_unlogin), text(detail, R.id.trial_over_tv));

        // After login from the box, the box's action becomes the subscribe option at once. The
        // bottom button turns to reward only once membership has loaded, hence the wait.
        loginFromTrialBox(detail, "13800000001", "meia123456");
        assertEquals(mApp.getString(R.string.trial_ins_sub), text(detail, R.id.trial_over_oper_tv));
        Wait.until("member", () -> "打赏".equals(text(detail, R.id.tv_detail_btn)));
    }

    @Test
    public void live_playsTheStream_recordedLiveFromItsTime_andRemindsBeforeAnUpcomingOne() throws Exception {
        JsonObject user = newUser();
        // Tapping remind on upcoming course 25 books a reminder, toasts the booking, and relabels
        // the button as booked.
        CourseDetailActivity upcoming = openCourse("25");
        upcoming.findViewById(R.id.tv_detail_remind).performClick();
        assertEquals("预约成功，直播前十分钟会给你发送提醒", ShadowToast.getTextOfLatestToast());
        assertEquals("已预约", text(upcoming, R.id.tv_detail_remind));
        // The alarm fires 600 000 ms (ten minutes) before the live's start. The start is parsed
        // with the same pattern in the JVM's local zone, so both sides agree on the instant.
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-06-01 20:00:00").getTime() - 600_000,
                alarm.triggerAtTime);
        // Sending the alarm's PendingIntent and idling posts notification id 25, the course id.
        // Its content intent opens this course, and a screen opened from it still shows the booked
        // label.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notices = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(notices).getNotification(25).contentIntent).getSavedIntent();
        assertEquals(CourseDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("25", opens.getStringExtra("courseId"));
        Wait.until("opened", () -> "已预约".equals(text(Robolectric.buildActivity(CourseDetailActivity.class, opens)
                .setup().get(), R.id.tv_detail_remind)));

        // A second tap cancels the booking and removes the scheduled alarm.
        upcoming.findViewById(R.id.tv_detail_remind).performClick();
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // liveNow(2) moves live period 2, used by course 25, into the present, so the screen shows
        // the live label and the live player receives its stream.
        liveNow(2);
        CourseDetailActivity live = openCourse("25");
        assertEquals("正在直播", text(live, R.id.tv_play_time));
        Wait.until("stream", () -> ShadowToast.showedToast("准备完毕，可以播放"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.meia_video_live_player).getVisibility());

        // A paid order ("2") for course 26 is inserted directly so that the new user counts as a
        // buyer. Buy and reward create "1" rows instead.
        synchronized (mBackEnd.db) {
            JsonObject order = new JsonObject();
            order.addProperty("id", 900);
            order.addProperty("userid", field(user, "userid"));
            order.addProperty("courseid", 26);
            order.addProperty("type", "course");
            order.addProperty("paystatus", "2");
            mBackEnd.table("orders").add(order);
        }
        // Live 3 began 20 minutes ago, so the bought recorded live seeks to about 20 minutes. The
        // allowed range runs from 1 195 000 ms (20 min minus 5 s of slack for time spent between
        // liveNow and the seek) up to, but not including, 21 minutes.
        liveNow(3);
        CourseDetailActivity recorded = openCourse("26");
        PolyvVideoView video = recorded.findViewById(R.id.polyv_video_view);
        Wait.until("recorded live", video::isPlaying);
        assertTrue(video.getCurrentPosition() >= 20 * 60_000 - 5_000 && video.getCurrentPosition() < 21 * 60_000);
    }

    @Test
    public void questions_mineFirst_pagedToTheEnd_likesInStep_andRefreshReplaces() throws Exception {
        // Signed in as 1001 on course 14, the first page holds more than 12 rows. 1001's questions
        // come first: rows 0 and 1 show tv_my_reply and row 2 does not. Row 0's like count is 3.
        Screens.signIn(mApp, "1001");
        CourseDetailActivity detail = openCourse("14");
        RecyclerView list = detail.findViewById(R.id.comment_recyclerview);
        Wait.until("questions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 12);
        assertEquals("第3节的示例能再讲一遍吗？", text(row(list, 0), R.id.tv_user_comment));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_my_reply).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_my_reply).getVisibility());
        assertEquals("3", text(row(list, 0), R.id.tv_like_num));

        // loadMore binds the footer row, which requests the next page. The count then reaches 16,
        // and row 13 carries a question, its like count, and the speaker's answer.
        loadMore(list);
        Wait.until("page 2", () -> list.getAdapter().getItemCount() == 16);
        assertEquals("标题和正文的字号比例怎么定？", text(row(list, 13), R.id.tv_user_comment));
        assertEquals("2", text(row(list, 13), R.id.tv_like_num));
        assertEquals("正文的 1.5 到 2 倍是常用起点。", text(row(list, 13), R.id.tv_speaker_comment));

        // Sending a question reloads the list instead of appending to it: the count falls from 16
        // to 14, the new question heads the list, and the former first row, with 3 likes, moves to
        // row 1.
        detail.findViewById(R.id.tv_question).performClick();
        send(ShadowDialog.getLatestDialog(), "怎么练习多态？");
        Wait.until("reloaded", () -> list.getAdapter().getItemCount() == 14);
        assertEquals("怎么练习多态？", text(row(list, 0), R.id.tv_user_comment));
        assertEquals("3", text(row(list, 1), R.id.tv_like_num));
    }

    @Test
    public void ask_blankSendsNothing_thenTheQuestionListsFirst() throws Exception {
        // Signed out, the ask button on course 14 leads to the login screen before any dialog
        // opens.
        signedOutGoesToLogin("14", R.id.tv_question);

        JsonObject user = newUser();
        CourseDetailActivity detail = openCourse("1");
        RecyclerView list = detail.findViewById(R.id.comment_recyclerview);
        // Course 1 has no questions, so the empty view shows. The table size is taken before
        // sending so that the new row can be read back at that index.
        Wait.until("no question", () -> detail.findViewById(R.id.tv_empty_show).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_question).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        int count = questions().size();
        // A message of only spaces is not sent: the same dialog is still the latest one and stays
        // open.
        send(ask, "   ");
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertTrue(ask.isShowing());

        send(ask, "泛型和继承怎么配合？");
        Wait.until("asked", () -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ask.isShowing());
        // The new question is appended at the end of the table. It belongs to this user and has
        // pid "0", which marks a top-level question; replies carry their question's id instead, as
        // the "16" rows do.
        JsonObject asked = questions().get(count);
        assertEquals(field(user, "userid"), field(asked, "userid"));
        assertEquals("0", field(asked, "pid"));
        Wait.until("listed first", () -> list.getAdapter() != null
                && "泛型和继承怎么配合？".equals(text(row(list, 0), R.id.tv_user_comment)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_my_reply).getVisibility());
    }

    @Test
    public void speakerAnswers_thenRepliesPageAndReplyToReply() throws Exception {
        // 1005 is course 14's speaker, so sending from row 1's dialog answers that question. The
        // answer appears in row 1 with the speaker ring shown.
        Screens.signIn(mApp, "1005");
        CourseDetailActivity detail = openCourse("14");
        RecyclerView list = detail.findViewById(R.id.comment_recyclerview);
        Wait.until("questions", () -> list.getAdapter() != null);
        row(list, 1).performClick();
        send(ShadowDialog.getLatestDialog(), "需要的话下节课补充。");
        Wait.until("answered", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        Wait.until("shown", () -> "需要的话下节课补充。".equals(text(row(list, 1), R.id.tv_speaker_comment)));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_speaker_img_ring).getVisibility());

        // Tapping question row 0 opens the reply panel inside ll_show_view. Idling lets the
        // panel's setup run before its views are looked up.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = detail.findViewById(R.id.ll_show_view);
        RecyclerView replies = panel.findViewById(R.id.rv_reply_list);
        // the whole list is laid out: its footer asks for page 2 at once
        Wait.until("replies", () -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 13);
        assertEquals("12", text(panel, R.id.tv_answer_num));

        // Replying to reply row 2 puts a reply-to-reply first. Its text starts with the reply
        // prefix and the name of row 2's author, and the answer count rises from 12 to 13.
        row(replies, 2).performClick();
        send(ShadowDialog.getLatestDialog(), "对，导入即可");
        Wait.until("reply to reply", () -> replies.getAdapter().getItemCount() == 14
                && text(row(replies, 0), R.id.tv_user_comment).startsWith("回复@"));
        assertEquals("回复@陈晨:对，导入即可", text(row(replies, 0), R.id.tv_user_comment));
        assertEquals("13", text(panel, R.id.tv_answer_num));
    }

    @Test
    public void replies_courseLeftBeforeTheyCome_aNewOneTellsNoOne() throws Exception {
        // A controller, rather than openCourse, is kept so the test can drive the screen through
        // pause, stop and destroy itself.
        ActivityController<CourseDetailActivity> course = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent(mApp, CourseDetailActivity.class).putExtra("courseId", "14")).setup();
        RecyclerView list = course.get().findViewById(R.id.comment_recyclerview);
        Wait.until("questions", () -> list.getAdapter() != null);
        TextView count;
        synchronized (mBackEnd.db) { // the replies wait until the course is left; one more came meanwhile
            row(list, 0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            count = course.get().findViewById(R.id.tv_answer_num);
            JsonObject reply = mBackEnd.find("questions", "pid", "16").deepCopy();
            // Id 900 keeps the copied reply to question 16 separate from the row it was copied
            // from, so the back end would now answer with 13 replies.
            reply.addProperty("id", 900);
            mBackEnd.table("questions").add(reply);
            course.pause().stop().destroy();
        }
        // Waits for the replies reply that was held back by the lock. The label still reads 12
        // rather than 13, which shows the late reply did not update the destroyed screen.
        Screens.answered(ServiceGenerator.class);
        assertEquals("12", count.getText().toString());
    }

    @Test
    public void likeTogglesPerUser_andAQuestionIsSharedWithItsLink() throws Exception {
        JsonObject user = newUser();
        CourseDetailActivity detail = openCourse("14");
        RecyclerView list = detail.findViewById(R.id.comment_recyclerview);
        Wait.until("questions", () -> list.getAdapter() != null);
        // Row 0's panel is for question 16. Liking raises the shown count from 3 to 4 at once, and
        // the back end then records this user as the fourth like. A second click removes that like
        // row again.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = detail.findViewById(R.id.ll_show_view);
        View like = panel.findViewById(R.id.ll_like_view);
        like.performClick();
        assertEquals("4", text(panel, R.id.tv_like_num));
        Wait.until("liked", () -> likes(16).contains(field(user, "userid")));
        assertEquals(4, likes(16).size());
        like.performClick();
        Wait.until("unliked", () -> likes(16).size() == 3);

        // Share tile 5 copies the question's link, with its qid, to the clipboard. Closing the
        // panel hides it.
        panel.findViewById(R.id.ll_share_view).performClick();
        tile(5);
        ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://edu-course.example/course/14?qid=15", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.noShareWithoutPermissionResults(detail, DetailIntroFragment.class);
        panel.findViewById(R.id.close_page).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void collect_checkedAndToggled() throws Exception {
        // Signed out, collect leads to login.
        signedOutGoesToLogin("1", R.id.ib_collect);

        JsonObject user = newUser();
        CourseDetailActivity detail = openCourse("1");
        View collect = detail.findViewById(R.id.ib_collect);
        // Collecting writes a collection row for course 1. A freshly opened screen reads it back
        // as the selected state, and clicking there deletes the row.
        collect.performClick();
        Wait.until("collected", () -> collected(user));
        View again = openCourse("1").findViewById(R.id.ib_collect);
        Wait.until("checked", again::isSelected);
        again.performClick();
        Wait.until("removed", () -> !collected(user));
    }

    @Test
    public void buy_makesOneUnpaidOrder_andOpensPayDetail() throws Exception {
        // Signed out, buy leads to login.
        signedOutGoesToLogin("14", R.id.oper_ll);

        JsonObject user = newUser();
        CourseDetailActivity detail = openCourse("14");
        // Buying creates one order, and its id is passed on as orderId. The checks read that row:
        // this user, course 14, type course, paystatus "1" (unpaid).
        detail.findViewById(R.id.oper_ll).performClick();
        Intent pay = Screens.started(detail);
        assertEquals(PayDetailActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject order;
        synchronized (mBackEnd.db) {
            order = mBackEnd.find("orders", "id", pay.getStringExtra("orderId"));
        }
        assertEquals(field(user, "userid"), field(order, "userid"));
        assertEquals("14", field(order, "courseid"));
        assertEquals("course", field(order, "type"));
        assertEquals("1", field(order, "paystatus"));
        // A second click starts the pay screen with the same orderId instead of making a new
        // order. A reopened screen still shows the price, since the order is unpaid.
        detail.findViewById(R.id.oper_ll).performClick();
        assertEquals(pay.getStringExtra("orderId"), Screens.started(detail).getStringExtra("orderId"));
        assertEquals("购买¥99.00", text(openCourse("14"), R.id.tv_detail_btn));
    }

    @Test
    public void reward_presetByWechat_typedByAlipay_bothUnpaid() throws Exception {
        JsonObject user = newUser();
        CourseDetailActivity detail = openCourse("1");
        // The reward panel hides the bottom bar while it is open. Row 1 of the preset amounts is
        // 5.0, and the reward button starts WXPayEntryActivity.
        detail.findViewById(R.id.oper_ll).performClick();
        ViewGroup panel = detail.findViewById(R.id.ll_show_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
        row(panel.findViewById(R.id.rv_reward), 1).findViewById(R.id.tv_price).performClick();
        panel.findViewById(R.id.tv_reward).performClick();
        Intent wechat = Screens.started(detail);
        assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
        ShadowToast.reset();
        // The pay screen, opened with the started intent, toasts cancel_pay, and the last order of
        // this user stays a 5.0 wxpay reward with paystatus "1".
        open(WXPayEntryActivity.class, wechat);
        Wait.until("cancelled", () -> mApp.getString(R.string.cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject reward = lastOrder(user);
        assertEquals("reward", field(reward, "type"));
        assertEquals("5.0", field(reward, "price"));
        assertEquals("wxpay", field(reward, "paytype"));
        assertEquals("1", field(reward, "paystatus"));

        panel.findViewById(R.id.tv_other_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog typed = ShadowDialog.getLatestDialog();
        // The typed-amount dialog refuses 0 with a toast. 8 with the ll_alipay option then makes
        // an 8.0 order with paytype alipay, again ending in cancel_pay.
        typeIn(typed, R.id.edt_price, "0");
        typed.findViewById(R.id.tv_reward).performClick();
        assertEquals("金额不能小于1元", ShadowToast.getTextOfLatestToast());
        typeIn(typed, R.id.edt_price, "8");
        typed.findViewById(R.id.ll_alipay).performClick();
        ShadowToast.reset();
        typed.findViewById(R.id.tv_reward).performClick();
        Wait.until("cancelled", () -> mApp.getString(R.string.cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8.0", field(lastOrder(user), "price"));
        assertEquals("alipay", field(lastOrder(user), "paytype"));

        // A back key sent to the first fragment's view closes the reward panel and brings the
        // bottom bar back.
        detail.getSupportFragmentManager().getFragments().get(0).getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void shareCourse_earnsTheTaskPoints() throws Exception {
        JsonObject user = newUser();
        // taskPoints maps task 2 to 5 points, stored in preferences as JSON. The share of course 1
        // through tile 0 toasts the award.
        Map<Integer, Integer> points = new HashMap<>();
        points.put(2, 5);
        SPUtils.getSP(mApp).edit().putString("taskPoints", new Gson().toJson(points)).commit();
        CourseDetailActivity detail = openCourse("1");
        detail.findViewById(R.id.ib_share).performClick();
        tile(0);
        Wait.until("points toast", () -> "分享课程 +5".equals(ShadowToast.getTextOfLatestToast()));
        // newUser's row is read directly, under the lock, to see that the back end added the 5
        // points.
        synchronized (mBackEnd.db) {
            assertEquals(5, user.get("point").getAsInt());
        }
    }

    // ---------------------------------------------------------------- helpers

    private CourseDetailActivity openCourse(String id) throws Exception {
        return Screens.openCourse(mApp, id);
    }

    /** Signed out, the view of the course's screen opens the login screen. */
    private void signedOutGoesToLogin(String course, int id) throws Exception {
        CourseDetailActivity signedOut = openCourse(course);
        signedOut.findViewById(id).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    private void network(int type) {
        // Makes the shadow ConnectivityManager report a connected network of the given type.
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }


    /** A new user of the stand-in, signed in. */
    private JsonObject newUser() {
        return Screens.newUser(mBackEnd, mApp);
    }

    /** The live period runs from 20 minutes ago to 40 minutes on. */
    private void liveNow(int id) {
        // Both times are written in the same text format that the alarm test parses the seeded
        // start with.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        synchronized (mBackEnd.db) {
            JsonObject live = mBackEnd.find("lives", "id", String.valueOf(id));
            live.addProperty("starttime", format.format(new Date(now - 20 * 60_000)));
            live.addProperty("endtime", format.format(new Date(now + 40 * 60_000)));
        }
    }

    /**
     * Taps the trial box's action, opens the login screen with the intent started for a result,
     * signs in, and waits for the login screen to finish. The RESULT_OK is then handed to the
     * course screen by hand, since Robolectric does not pass results between the two activities.
     */
    private void loginFromTrialBox(CourseDetailActivity detail, String account, String password) throws Exception {
        detail.findViewById(R.id.trial_over_oper_tv).performClick();
        Intent toLogin = shadowOf(detail).getNextStartedActivityForResult().intent;
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, R.id.edt_account, account);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.tv_login).performClick();
        Wait.until("signed in", login::isFinishing);
        shadowOf(detail).receiveResult(toLogin, Activity.RESULT_OK, null);
    }

    private static int tabCount(Activity detail) {
        // The tab count of the SlidingTabLayout, 3 for course 1.
        return ((SlidingTabLayout) detail.findViewById(R.id.detail_tabLayout)).getTabCount();
    }

    private static void clickPeriod(Activity detail, int chapter, int period) {
        ExpandableListView list = detail.findViewById(R.id.expand_list);
        // Turns chapter and period into the flat position, which also counts group rows, and
        // clicks it as a user would. getFlatListPosition gives -1 for a child of a collapsed
        // group.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(chapter, period));
        list.performItemClick(null, position, 0);
    }

    /** The list's row at the position, bound by its adapter. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // A new holder is created and bound instead of reading a laid-out child, so any position
        // works, including ones off screen. Binding runs the adapter's side effects too, which
        // loadMore relies on.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Binds the footer, which asks for more. */
    private static void loadMore(RecyclerView list) {
        // The last position is the footer row.
        row(list, list.getAdapter().getItemCount() - 1);
    }

    private static void typeIn(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The text view of the last dialog showing the text, or null. */
    private static TextView dialogText(String text) {
        // Idles first so that a dialog posted by the previous click exists. Only the latest
        // dialog's window is searched, and findViewsWithText matches views whose text contains the
        // string, ignoring case.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private String field(JsonObject row, String key) {
        synchronized (mBackEnd.db) {
            // Null for a missing row or key lets Wait.until conditions poll before the row exists.
            return row == null || !row.has(key) ? null : row.get(key).getAsString();
        }
    }

    private boolean collected(JsonObject user) {
        // Looks up the collection row for course 1 only.
        return Screens.collectRow(mBackEnd, field(user, "userid"), 1) != null;
    }

    private JsonObject studied(JsonObject user, int courseid) {
        // Returns the first study-history row for this user and course, or null if none exists
        // yet; polling callers treat null as not yet written.
        synchronized (mBackEnd.db) {
            for (JsonElement e : mBackEnd.table("studyhistory")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("userid").getAsString().equals(field(user, "userid")) && row.get("courseid").getAsInt() == courseid) {
                    return row;
                }
            }
            return null;
        }
    }

    private JsonObject lastOrder(JsonObject user) {
        synchronized (mBackEnd.db) {
            // Keeps the last matching row, so the result is this user's newest order in table
            // order.
            JsonObject last = null;
            for (JsonElement e : mBackEnd.table("orders")) {
                if (e.getAsJsonObject().get("userid").getAsString().equals(field(user, "userid"))) {
                    last = e.getAsJsonObject();
                }
            }
            return last;
        }
    }

    private List<JsonObject> questions() {
        // The list is built under the lock so callers can use it later. The row objects are still
        // the back end's own.
        List<JsonObject> found = new ArrayList<>();
        synchronized (mBackEnd.db) {
            for (JsonElement e : mBackEnd.table("questions")) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private List<String> likes(int questionid) {
        // Collects the user id of every like row for the question. A double like would appear
        // twice, so the size checks also catch duplicates.
        List<String> users = new ArrayList<>();
        synchronized (mBackEnd.db) {
            for (JsonElement e : mBackEnd.table("questionlikes")) {
                if (e.getAsJsonObject().get("questionid").getAsInt() == questionid) {
                    users.add(e.getAsJsonObject().get("userid").getAsString());
                }
            }
        }
        return users;
    }
}
