/*
 * Robolectric tests that sign in a user id, open one of three list screens and check what their
 * rows, badges, footers and clicks show against the back end held in mBackEnd. Each test starts
 * with signIn and then waits with Wait.until for loads, because the screens fill themselves later.
 * Scrolling a list to its end through toEnd returns its row count, while row and text read single
 * rows. Sends and deletes are checked in the back end's tables through count, last and find, which
 * all lock mBackEnd.db. The messages, list and pager helpers locate the message screen's tabs and
 * lists, and courseThenDelete runs the same course-then-delete sheet sequence on any list.
 */
package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.row;
import static me.meia.meiaedu.Screens.send;
import static me.meia.meiaedu.Screens.sheet;
import static me.meia.meiaedu.Screens.signIn;
import static me.meia.meiaedu.Screens.started;
import static me.meia.meiaedu.Screens.tab;
import static me.meia.meiaedu.Screens.text;
import static me.meia.meiaedu.Screens.toEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xing.loadmore.RecyclerViewWithFooter;


import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.MyMessageActivity;
import me.meia.meiaedu.activity.MyOrdersActivity;
import me.meia.meiaedu.activity.MySubscribeActivity;
import me.meia.meiaedu.activity.PayDetailActivity;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.activity.SubscribeCourseListActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "my" lists from their screens against the back-end stand-in: the messages of a speaker
 * (questions, replies, likes, system notices) and of a user, the orders by pay status and the
 * memberships by end time. Each test's changes to the back end's store are undone after it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends StandInTest {

    @Test
    public void speaker_fourTabsWithUnreadBadges_eachPagesToItsEnd_andListingReadsThem() throws Exception {
        signIn(mApp, "1005");
        MyMessageActivity screen = messages(null);
        // With no "message" extra the pager opens on the questions tab. The question badge is
        // hidden, while the reply, like and system badges show their unread counts.
        assertEquals(0, pager(screen).getCurrentItem());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_question_message).getVisibility());
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.tv_reply_message));
        assertEquals("5", text(screen.getWindow().getDecorView(), R.id.tv_like_message));
        assertEquals("4", text(screen.getWindow().getDecorView(), R.id.tv_system_message));

        RecyclerViewWithFooter questions = list(screen, 0);
        // toEnd pages the list until it stops and returns the rows loaded, here 21 questions.
        assertEquals(21, toEnd(questions));
        assertEquals("手写体适合做正文吗？", text(row(questions, 0), R.id.tv_user_comment));
        assertEquals("新同学", text(row(questions, 0), R.id.tv_user_name));
        assertEquals("平面设计实战：字体设计", text(row(questions, 0), R.id.tv_course_title));

        // Selecting the reply tab hides its badge at once.
        screen.findViewById(R.id.rl_reply).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_reply_message).getVisibility());
        RecyclerViewWithFooter replies = list(screen, 1);
        assertEquals(12, toEnd(replies));
        View at = row(replies, 0);
        assertEquals("好的老师", text(at, R.id.tv_user_comment));
        assertEquals("不客气，多练习", text(at, R.id.tv_question));
        // The reply-type label shows on the first reply row but not on the second, so it varies
        // per row.
        assertEquals(View.VISIBLE, at.findViewById(R.id.tv_reply_type).getVisibility());
        assertEquals(View.GONE, row(replies, 1).findViewById(R.id.tv_reply_type).getVisibility());

        RecyclerViewWithFooter likes = list(screen, 2);
        assertEquals(12, toEnd(likes));
        assertEquals("好学生", text(row(likes, 0), R.id.tv_user_name));
        assertEquals("赞了我的回复。", text(row(likes, 0), R.id.tv_reply_type));
        assertEquals(12, toEnd(list(screen, 3)));

        // A fresh screen shows that paging the reply and like lists to their ends cleared both
        // badges. The system badge keeps its 4 even though its list was also paged to the end.
        MyMessageActivity again = messages(null);
        assertEquals(View.GONE, again.findViewById(R.id.tv_reply_message).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_like_message).getVisibility());
        assertEquals("4", text(again.getWindow().getDecorView(), R.id.tv_system_message));
    }

    @Test
    public void question_blankSendsNothing_anAnswerGoesToTheCourseAndLeaves_thenTheListEnds() throws Exception {
        signIn(mApp, "1005");
        MyMessageActivity screen = messages("question");
        RecyclerViewWithFooter questions = list(screen, 0);
        // The baseline count is taken only once the first page's request has put the list in
        // STATE_LOADING.
        Wait.until("page 1", () -> questions.getState() == RecyclerViewWithFooter.STATE_LOADING);
        int posts = count("questions");

        row(questions, 0).performClick();
        // Tapping a question opens a sheet, and its "回复" entry opens the input dialog used by
        // send.
        sheet("回复");
        Dialog input = ShadowDialog.getLatestDialog();
        // Blank text only spaces: the dialog stays open and the questions table keeps its size.
        send(input, "   ");
        assertTrue(input.isShowing());
        assertEquals(posts, count("questions"));
        send(input, "可以，但篇幅要短。");
        Wait.until("answered", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new answer is the table's last row. It points at question 41 and course 15 and is
        // posted as the speaker, 1005.
        JsonObject answer = last("questions");
        assertEquals("41", answer.get("pid").getAsString());
        assertEquals("15", answer.get("courseid").getAsString());
        assertEquals("1005", answer.get("userid").getAsString());
        // Answering removes the answered notice, id 21, from the notices table, so the next
        // question moves up to row 0.
        assertNull(find("notices", "21"));
        assertEquals("字体搭配最多用几种？", text(row(questions, 0), R.id.tv_user_comment));

        // 21 notices less the answered one: two pages end the list, the answered one counted
        assertEquals(19, toEnd(questions));
        // This footer text appears only once the list has no further pages.
        assertEquals("没有更多数据了", footer(questions));

        // Deleting notice 20 takes the 19 rows down to 18.
        courseThenDelete(screen, questions, 18, "20");
    }

    @Test
    public void reply_goesUnderTheAnswerAtTheReply_likeOpensAndDeletes_systemReadsAndOpens() throws Exception {
        signIn(mApp, "1005");
        // The "reply" extra selects tab 1, and the question badge then shows 3.
        MyMessageActivity screen = messages("reply");
        assertEquals(1, pager(screen).getCurrentItem());
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.tv_question_message));
        RecyclerViewWithFooter replies = list(screen, 1);
        row(replies, 0).performClick();
        // The sheet entry for a reply is "回复Ta", and the posted row carries both pid 33 and atid
        // 36, the reply it answers.
        sheet("回复Ta");
        send(ShadowDialog.getLatestDialog(), "一起加油");
        Wait.until("replied", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject reply = last("questions");
        assertEquals("33", reply.get("pid").getAsString());
        assertEquals("36", reply.get("atid").getAsString());
        // The replied-to row keeps its place at the top of the list.
        assertEquals("好的老师", text(row(replies, 0), R.id.tv_user_comment));

        RecyclerViewWithFooter likes = list(screen, 2);
        // On the likes list, deleting notice 45 leaves 9 rows.
        courseThenDelete(screen, likes, 9, "45");

        RecyclerViewWithFooter system = list(screen, 3);
        // Each system row opens a different target: row 2 opens course 14, row 1 opens team 2 of
        // type "type_team", and row 0 opens a web page.
        row(system, 2).performClick();
        assertEquals("14", started(screen).getStringExtra("courseId"));
        row(system, 1).performClick();
        Intent team = started(screen);
        assertEquals(SpeakerTeamDetailActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("type_team", team.getStringExtra("type"));
        assertEquals("2", team.getStringExtra("id"));
        row(system, 0).performClick();
        assertEquals("https://www.app.example/help/upgrade.html", started(screen).getStringExtra(WebActivity.PARAM_URL));
        // Opening the three system rows marks notices 55 to 57 with see "2". This is written
        // asynchronously, so each one is polled.
        for (String id : new String[]{"55", "56", "57"}) {
            Wait.until("read " + id, () -> "2".equals(find("notices", id).get("see").getAsString()));
        }
    }

    @Test
    public void user_questionAsksForTheFirstTab_emptyLikes_signedOutGetsTheServersMessage() throws Exception {
        signIn(mApp, "1001");
        MyMessageActivity screen = messages("question");
        // For a plain user the questions tab is hidden and the pager has 3 tabs. The "question"
        // extra therefore lands on tab 0, which holds the replies.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_question).getVisibility());
        assertEquals(3, pager(screen).getAdapter().getCount());
        assertEquals(0, pager(screen).getCurrentItem());
        RecyclerViewWithFooter replies = list(screen, 0);
        assertEquals(3, toEnd(replies));
        assertEquals("陈晨", text(row(replies, 0), R.id.tv_user_name));
        View likes = tab(screen, R.id.msg_viewpager, 1);
        // The likes tab has no rows, so its empty view becomes visible with its text.
        Wait.until("no likes", () -> likes.findViewById(R.id.tv_empty_show).getVisibility() == View.VISIBLE);
        assertEquals("暂无点赞", text(likes, R.id.tv_empty_show));

        UserUtils.setUserInfo(mApp, null);
        // Clearing old toasts ensures the wait below matches only the toast from this signed-out
        // load.
        ShadowToast.reset();
        MyMessageActivity out = open(MyMessageActivity.class, new Intent(mApp, MyMessageActivity.class));
        Wait.until("the server's message", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // With no user the server's message is toasted, the tab bar stays hidden and the pager
        // never gets an adapter.
        assertEquals(View.GONE, out.findViewById(R.id.ll_tabLayout).getVisibility());
        assertNull(pager(out).getAdapter());
    }

    @Test
    public void orders_tabsSplitOnePagedListByPayStatus_aRowOpensItsPayDetail() throws Exception {
        signIn(mApp, "1004");
        MyOrdersActivity screen = open(MyOrdersActivity.class, new Intent(mApp, MyOrdersActivity.class));
        // The unpaid tab lists 8 orders. Both "未付款" and "付款待确认" states count as unpaid here.
        RecyclerViewWithFooter unpaid = tab(screen, R.id.order_list_viewpager, 0).findViewById(R.id.order_list_recyclerview);
        assertEquals(8, toEnd(unpaid));
        assertEquals("平面设计实战：版式与网格", text(row(unpaid, 0), R.id.tv_title));
        assertEquals("未付款", text(row(unpaid, 0), R.id.tv_pay_state));
        assertEquals("付款待确认", text(row(unpaid, 1), R.id.tv_pay_state));
        // Row 1 opens the pay detail of order 115.
        row(unpaid, 1).performClick();
        Intent pay = started(screen);
        assertEquals(PayDetailActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("115", pay.getStringExtra("orderId"));

        RecyclerViewWithFooter paid = tab(screen, R.id.order_list_viewpager, 1).findViewById(R.id.order_list_recyclerview);
        // The paid tab ends after 9 rows with its own footer text and hides the pay-state label.
        assertEquals(9, toEnd(paid));
        assertEquals("已无更多订单", footer(paid));
        assertEquals(View.GONE, row(paid, 0).findViewById(R.id.tv_pay_state).getVisibility());
        assertEquals("直播课程", text(row(paid, 4), R.id.tv_course_type));
        // Row 4 shows a live course type with its price formatted as ¥19.00.
        assertEquals("¥19.00", text(row(paid, 4), R.id.tv_price));
    }

    @Test
    public void subscriptions_splitByEndTime_activeOpensItsCourses_expiredOpensTheTeam_noneShowsEmpty() throws Exception {
        signIn(mApp, "1004");
        MySubscribeActivity screen = open(MySubscribeActivity.class, new Intent(mApp, MySubscribeActivity.class));
        // The tabs exist only after the subscriptions load, so the test waits for the pager
        // adapter.
        Wait.until("tabs", () -> pager(screen).getAdapter() != null);
        View active = row(tab(screen, R.id.subscribe_list_viewpager, 0).findViewById(R.id.subscribe_list_recyclerview), 0);
        // An active membership hides its open button, and tapping the row opens the team's course
        // list with team id 1 and its name.
        assertEquals(View.GONE, active.findViewById(R.id.tv_item_open).getVisibility());
        active.performClick();
        Intent courses = started(screen);
        assertEquals(SubscribeCourseListActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("1", courses.getStringExtra("teamId"));
        assertEquals("星光技术学院", courses.getStringExtra("teamName"));
        View expired = row(tab(screen, R.id.subscribe_list_viewpager, 1).findViewById(R.id.subscribe_list_recyclerview), 0);
        // An expired membership shows the expired text, and its open button leads to the team page
        // of id 2.
        assertEquals("会员订阅已过期", text(expired, R.id.tv_item_time));
        expired.findViewById(R.id.tv_item_open).performClick();
        Intent team = started(screen);
        assertEquals(SpeakerTeamDetailActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("2", team.getStringExtra("id"));

        // User 1003 has no memberships, so both tabs show the empty view.
        signIn(mApp, "1003");
        MySubscribeActivity none = open(MySubscribeActivity.class, new Intent(mApp, MySubscribeActivity.class));
        Wait.until("tabs", () -> pager(none).getAdapter() != null);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, tab(none, R.id.subscribe_list_viewpager, i).findViewById(R.id.tv_empty_show).getVisibility());
        }
    }

    /**
     * A null message is put as the extra, which is how the first test opens on the default tab.
     * The wait is needed because the tabs are built only after the first load, and list and pager
     * would otherwise find nothing.
     */
    private MyMessageActivity messages(String message) throws Exception {
        MyMessageActivity screen = open(MyMessageActivity.class,
                new Intent(mApp, MyMessageActivity.class).putExtra("message", message));
        Wait.until("tabs", () -> pager(screen).getAdapter() != null);
        return screen;
    }

    private static ViewPager pager(Activity screen) {
        // The view pager id is picked by screen type: the message pager for MyMessageActivity and
        // the subscribe pager for every other screen.
        return screen.findViewById(screen instanceof MyMessageActivity ? R.id.msg_viewpager : R.id.subscribe_list_viewpager);
    }

    private static RecyclerViewWithFooter list(Activity screen, int index) throws Exception {
        // Tab index follows the pager's tab order. A plain user's pager has only three tabs, so
        // index 0 there is the replies.
        return tab(screen, R.id.msg_viewpager, index).findViewById(R.id.message_recyclerview);
    }

    /** The first row's sheet opens its course (15), then deletes the notice: the rows left. */
    private void courseThenDelete(Activity screen, RecyclerViewWithFooter list, int left, String id) throws Exception {
        // Both sheet actions are taken on row 0, so the course opened and the notice deleted are
        // the same first row.
        row(list, 0).performClick();
        sheet("查看课程");
        assertEquals("15", started(screen).getStringExtra("courseId"));
        row(list, 0).performClick();
        sheet("删除");
        // The adapter's count includes the footer row, so one is subtracted. For example, 19
        // loaded questions give a count of 20, and after the delete 19 - 1 == 18 leaves.
        Wait.until("deleted", () -> list.getAdapter().getItemCount() - 1 == left);
        assertNull(find("notices", id));
    }

    /** The footer's end text. */
    private static String footer(RecyclerViewWithFooter list) throws Exception {
        // The footer is the adapter's last position, and its end text is the second child of its
        // first child group.
        ViewGroup footer = (ViewGroup) row(list, list.getAdapter().getItemCount() - 1);
        return ((TextView) ((ViewGroup) footer.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    private int count(String table) {
        // Every back-end read locks mBackEnd.db so it does not interleave with other code holding
        // that lock.
        synchronized (mBackEnd.db) {
            return mBackEnd.table(table).size();
        }
    }

    private JsonObject last(String table) {
        synchronized (mBackEnd.db) {
            // The table's final element is the most recently added row. An empty table would ask
            // for index -1 and the get would fail.
            return mBackEnd.table(table).get(mBackEnd.table(table).size() - 1).getAsJsonObject();
        }
    }

    private JsonObject find(String table, String id) {
        synchronized (mBackEnd.db) {
            // A null result means no row with that id, which is how the deletion checks pass.
            return mBackEnd.find(table, "id", id);
        }
    }
}
