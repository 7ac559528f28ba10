/*
 * Robolectric tests that open the speaker, team, subscribed-course and live screens, drive them
 * with taps, tab switches and lifecycle steps, and check their views and the intents they start
 * against data served from the inherited back end, mBackEnd. Tests that need a signed-in user call
 * signIn before opening a screen. Some tests edit the back end's JSON tables mid-test to force a
 * failed, empty or shorter page. Those edits are made while holding mBackEnd.db, the same lock
 * every edit here takes. Loading is asynchronous, so assertions that depend on a response first
 * poll with Wait.until, or go through toEnd or the tab helper.
 */
package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.collectRow;
import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.row;
import static me.meia.meiaedu.Screens.signIn;
import static me.meia.meiaedu.Screens.started;
import static me.meia.meiaedu.Screens.text;
import static me.meia.meiaedu.Screens.toEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.LiveListActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.SpeakerListActivity;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.activity.SubscribeCourseListActivity;
import me.meia.meiaedu.activity.TeamListActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.bean.TeamPayInfo;
import me.meia.meiaedu.fragment.speaker.SpeakerTeamCourseFragment;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.SharePlateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The speaker, team and live jobs from their screens against the back-end stand-in: the speaker
 * and team lists, a speaker's or team's detail (intro, counts, member packages and courses,
 * courses, events, speakers), a team's subscribed courses and the coming and past lives. Each
 * test's changes to the back end's store are undone after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTeamsTest extends StandInTest {

    /**
     * Shared format for the starttime and endtime strings that live() writes and pastLives
     * compares. Being zero-padded from year down to second, such strings sort in text order
     * exactly as they do in time.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The grid has two spans and pages to 12 speakers in all. Tapping row 1 must start the detail
     * screen with type "type_speaker" and id "2".
     */
    @Test
    public void speakerList_twoColumnsOverPages_aTapOpensTheSpeaker() throws Exception {
        SpeakerListActivity screen = open(SpeakerListActivity.class, null);
        RecyclerViewWithFooter list = screen.findViewById(R.id.speaker_recyclerview);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The count toEnd returns once the list has scrolled through every page.
        assertEquals(12, toEnd(list));
        assertEquals("卫东", text(row(list, 11), R.id.tv_item_name));
        row(list, 1).performClick();
        Intent next = started(screen);
        assertEquals("type_speaker", next.getStringExtra("type"));
        assertEquals("2", next.getStringExtra("id"));
    }

    /**
     * Runs as user 1001 so the collect toggle can be checked against that user's rows in the back
     * end.
     */
    @Test
    public void speakerDetail_countsSwitchTabs_coursesOpenShareCollect_eventsOpen() throws Exception {
        signIn(mApp, "1001");
        SpeakerTeamDetailActivity screen = detail("type_speaker", "1");
        View intro = tab(screen, 0);
        // The counts arrive with the detail response, so this waits until the course count reads
        // "6个" before checking the other fields.
        Wait.until("counts", () -> text(intro, R.id.tv_course_num).equals("6个"));
        assertEquals("王磊", text(screen.getWindow().getDecorView(), R.id.tv_detail_name));
        assertEquals("十年 Java 服务端经验，主讲并发与性能。", text(intro, R.id.tv_detail_intro));
        assertEquals("4场", text(intro, R.id.tv_active_num));
        // A speaker has no speaker count, so that row stays hidden.
        assertEquals(View.GONE, intro.findViewById(R.id.rl_detail_speaker_num).getVisibility());
        ViewPager pager = screen.findViewById(R.id.vp_detail);
        // The event count jumps the pager to tab 2 and the course count jumps it to tab 1.
        intro.findViewById(R.id.ll_detail_active_num).performClick();
        assertEquals(2, pager.getCurrentItem());
        intro.findViewById(R.id.ll_detail_course_num).performClick();
        assertEquals(1, pager.getCurrentItem());

        RecyclerViewWithFooter courses = tab(screen, 1).findViewById(R.id.course_list_recyclerview);
        assertEquals(6, toEnd(courses));
        View course = row(courses, 0);
        assertEquals("Java 实战：面向对象精讲", text(course, R.id.tv_title));
        course.performClick();
        assertEquals("2", started(screen).getStringExtra("courseId"));
        course.findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharePlateDialog);
        Screens.noShareWithoutPermissionResults(screen, SpeakerTeamCourseFragment.class);
        // The first tap must create a collect row for user 1001 and course 2, and the second tap
        // must delete it again.
        course.findViewById(R.id.iv_collect).performClick();
        Wait.until("collected", () -> collectRow(mBackEnd, "1001", 2) != null);
        course.findViewById(R.id.iv_collect).performClick();
        Wait.until("uncollected", () -> collectRow(mBackEnd, "1001", 2) == null);

        RecyclerViewWithFooter events = tab(screen, 2).findViewById(R.id.active_list_recyclerview);
        assertEquals(4, toEnd(events));
        View event = row(events, 0);
        assertEquals("Java 性能调优工作坊", text(event, R.id.tv_active_title_list));
        assertEquals("上海", text(event, R.id.tv_active_city_list));
        event.performClick();
        assertEquals("2", started(screen).getStringExtra("id"));

        // Leaving the events tab and coming back must not reload the list into duplicates, so the
        // count is still 4.
        tab(screen, 0);
        assertEquals(4, toEnd(tab(screen, 2).findViewById(R.id.active_list_recyclerview)));
    }

    /**
     * Speaker 2 must get only its own seven Android courses and three events, not speaker 1's.
     * Speaker 4 has no events, so its list shows the empty text and ends in STATE_EMPTY.
     */
    @Test
    public void speakers_eachListsItsOwnCoursesAndEvents_oneWithoutEventsShowsTheEmptyText() throws Exception {
        SpeakerTeamDetailActivity li = detail("type_speaker", "2");
        RecyclerViewWithFooter courses = tab(li, 1).findViewById(R.id.course_list_recyclerview);
        assertEquals(7, toEnd(courses));
        for (int i = 0; i < 7; i++) {
            assertTrue(text(row(courses, i), R.id.tv_title).contains("Android"));
        }
        assertEquals(3, toEnd(tab(li, 2).findViewById(R.id.active_list_recyclerview)));

        View events = tab(detail("type_speaker", "4"), 2);
        Wait.until("empty text", () -> events.findViewById(R.id.tv_empty_show).getVisibility() == View.VISIBLE);
        assertEquals(RecyclerViewWithFooter.STATE_EMPTY,
                ((RecyclerViewWithFooter) events.findViewById(R.id.active_list_recyclerview)).getState());
    }

    /**
     * Team 2 has no member packages, so the other-tabs row shows and the subscribe block is
     * hidden. Id 999 is unknown to the back end, and its error message has to reach a toast.
     */
    @Test
    public void teamWithoutPackages_plainIntroAndItsSpeakers_unknownIdShowsTheServersMessage() throws Exception {
        SpeakerTeamDetailActivity screen = detail("type_team", "2");
        View intro = tab(screen, 0);
        Wait.until("counts", () -> text(intro, R.id.tv_speaker_num).equals("6位"));
        assertEquals("青橙设计社由一群设计师发起，分享设计实战经验。", text(intro, R.id.tv_detail_intro));
        assertEquals("14个", text(intro, R.id.tv_course_num));
        assertEquals("1场", text(intro, R.id.tv_active_num));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.ll_other_tab).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.ll_team_subscribe).getVisibility());
        // Tapping the speaker count on a team switches to tab 3, its speaker list.
        intro.findViewById(R.id.rl_detail_speaker_num).performClick();
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.vp_detail)).getCurrentItem());
        RecyclerViewWithFooter speakers = tab(screen, 3).findViewById(R.id.speaker_recyclerview);
        assertEquals(6, toEnd(speakers));
        assertEquals("陈晨", text(row(speakers, 0), R.id.tv_item_name));
        // Going back to tab 0 must leave the loaded speakers and courses at their counts when
        // those tabs are shown again.
        tab(screen, 0);
        assertEquals(6, toEnd(tab(screen, 3).findViewById(R.id.speaker_recyclerview)));
        assertEquals(14, toEnd(tab(screen, 1).findViewById(R.id.course_list_recyclerview)));

        // Cleared first, so the toast checked below can only have come from the id 999 request.
        ShadowToast.reset();
        detail("type_team", "999");
        Wait.until("the server's message", () -> "机构不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The list pages ten at a time up to 12 teams. Only row 0 shows the subscribe badge, and the
     * apply button opens WebActivity with the apply URL resource.
     */
    @Test
    public void teamList_tenAPageToTheEnd_opensATeam_andApplies() throws Exception {
        TeamListActivity screen = open(TeamListActivity.class, null);
        RecyclerViewWithFooter list = screen.findViewById(R.id.team_recyclerview);
        assertEquals(12, toEnd(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_speaker_subscribe).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_speaker_subscribe).getVisibility());
        assertEquals("松果摄影学堂", text(row(list, 11), R.id.tv_team_name));
        row(list, 1).performClick();
        Intent next = started(screen);
        assertEquals("type_team", next.getStringExtra("type"));
        assertEquals("2", next.getStringExtra("id"));
        screen.findViewById(R.id.tv_team_apply).performClick();
        assertEquals(mApp.getString(R.string.url_institute_apply), started(screen).getStringExtra(WebActivity.PARAM_URL));
    }

    /**
     * Built through a controller instead of detail() so the test can later take the screen through
     * stop and restart.
     */
    @Test
    public void activeMember_endTimeAndRenewals_memberCoursesLoadMore_andOnceAgainOnReturn() throws Exception {
        signIn(mApp, "1001");
        ActivityController<SpeakerTeamDetailActivity> controller =
                Robolectric.buildActivity(SpeakerTeamDetailActivity.class, intent("type_team", "1")).setup();
        SpeakerTeamDetailActivity screen = controller.get();
        View intro = tab(screen, 0);
        RecyclerView courses = intro.findViewById(R.id.rv_subscribe_course);
        // Member 1001 of team 1 gets a first page of 6 member courses, with the total of 11 shown
        // in the course-count text.
        Wait.until("member courses", () -> count(courses) == 6);
        assertEquals("会员订阅有效期至 2099年12月31日", text(screen.getWindow().getDecorView(), R.id.tv_subscribe_time));
        assertEquals(View.GONE, intro.findViewById(R.id.ll_other_tab).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.ll_subscribe_renewals).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.ll_subscribe_open).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.tv_open_tip).getVisibility());
        assertEquals("11个课程", text(intro, R.id.tv_subscribe_course_num));
        assertEquals("加载更多课程", text(intro, R.id.tv_load_more));
        // "Load more" brings the list to all 11 courses and then hides the footer, since there is
        // nothing left to load.
        intro.findViewById(R.id.tv_load_more).performClick();
        Wait.until("more member courses", () -> count(courses) == 11);
        assertEquals(View.GONE, intro.findViewById(R.id.ll_course_foot).getVisibility());

        // Renewal package row 2 has to carry team 1's id and name and package 3 at 298.00 in the
        // TeamPayInfo it passes on.
        row(intro.findViewById(R.id.rv_subscribe_renewals), 2).findViewById(R.id.tv_item_open).performClick();
        TeamPayInfo pay = started(screen).getParcelableExtra("payInfo");
        assertEquals("1", pay.getDetailId());
        assertEquals("星光技术学院", pay.getDetailName());
        assertEquals("3", pay.getTaoCanId());
        assertEquals("298.00", pay.getTaoCanPrice());

        // Restarting the screen reloads the member courses from page one. The wait is for the
        // count to move off 11, and then it must be 6, a single page.
        controller.pause().stop().restart().start().resume();
        Wait.until("member courses again", () -> count(courses) != 11);
        assertEquals(6, count(courses));
    }

    /**
     * User 1002's membership of team 1 has expired, so the open packages and the open tip show
     * instead of the renewals and the end date. With no user signed in, tapping a package sends
     * the user to LoginActivity.
     */
    @Test
    public void expiredMemberAndSignedOut_areOfferedToOpen_signedOutGoesToLogin() throws Exception {
        signIn(mApp, "1002");
        SpeakerTeamDetailActivity expired = detail("type_team", "1");
        View intro = tab(expired, 0);
        Wait.until("packages to open", () -> intro.findViewById(R.id.ll_subscribe_open).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, intro.findViewById(R.id.ll_subscribe_renewals).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.tv_open_tip).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.tv_subscribe_time).getVisibility());

        // Clearing the user info signs the app out before the second screen is opened.
        UserUtils.setUserInfo(mApp, null);
        SpeakerTeamDetailActivity out = detail("type_team", "1");
        RecyclerView open = tab(out, 0).findViewById(R.id.rv_subscribe_open);
        Wait.until("packages", () -> count(open) == 3);
        row(open, 0).findViewById(R.id.tv_item_open).performClick();
        assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());
    }

    /**
     * Signed out, team 1 still lists its first 6 member courses.
     */
    @Test
    public void memberCourses_aFailedPageGivesTheButtonBack_anEmptyPageKeepsTheCourses() throws Exception {
        View intro = tab(detail("type_team", "1"), 0);
        RecyclerView courses = intro.findViewById(R.id.rv_subscribe_course);
        Wait.until("member courses", () -> count(courses) == 6);
        JsonObject team;
        // The row is kept in a local so it can be put back later. Without it, the next page
        // request fails with the server's "机构不存在" message.
        synchronized (mBackEnd.db) {
            team = mBackEnd.find("teams", "id", "1");
            mBackEnd.table("teams").remove(team);
        }
        TextView more = intro.findViewById(R.id.tv_load_more);
        ShadowToast.reset();
        more.performClick();
        Wait.until("the server's message", () -> "机构不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the button must be back in its idle state: original text, clickable,
        // and no spinner.
        assertEquals("加载更多课程", more.getText().toString());
        assertTrue(more.isClickable());
        assertEquals(View.GONE, intro.findViewById(R.id.progressBar).getVisibility());

        // Team restored. With isMemberCourse removed from every course, the next member page comes
        // back empty.
        synchronized (mBackEnd.db) {
            mBackEnd.table("teams").add(team);
            for (JsonElement course : mBackEnd.table("courses")) {
                course.getAsJsonObject().remove("isMemberCourse");
            }
        }
        // An empty page ends paging by hiding the footer, yet the 6 courses already shown must
        // stay visible.
        more.performClick();
        Wait.until("the end", () -> intro.findViewById(R.id.ll_course_foot).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, courses.getVisibility());
        assertEquals(6, count(courses));
    }

    /**
     * Team 1's subscribed-course screen takes teamId and teamName extras and pages through all 11
     * courses. Its first row opens course 7, and "renew" goes back to the team's detail screen.
     */
    @Test
    public void subscribedCourses_pageOpen_andRenew() throws Exception {
        Intent intent = new Intent(mApp, SubscribeCourseListActivity.class)
                .putExtra("teamId", "1").putExtra("teamName", "星光技术学院");
        SubscribeCourseListActivity screen = open(SubscribeCourseListActivity.class, intent);
        assertEquals("星光技术学院", text(screen.getWindow().getDecorView(), R.id.tv_title));
        RecyclerViewWithFooter list = screen.findViewById(R.id.rvwf_subscribe_course_list);
        assertEquals(11, toEnd(list));
        assertEquals("专享会员订阅课程（11）", text(screen.getWindow().getDecorView(), R.id.tv_course_num));
        row(list, 0).performClick();
        assertEquals("7", started(screen).getStringExtra("courseId"));
        screen.findViewById(R.id.tv_renewals).performClick();
        Intent renew = started(screen);
        assertEquals(SpeakerTeamDetailActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("type_team", renew.getStringExtra("type"));
        assertEquals("1", renew.getStringExtra("id"));
    }

    /**
     * Adds three lives to the back end: one running now, one tomorrow, and one a month or more
     * ahead. It then checks their day headers and statuses in the list view and in the card view.
     */
    @Test
    public void comingLives_todayTomorrowAndPastTheMonthsEnd_listAndCards_openAndShare() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        // a later month's day with today's day of the month
        LocalDate later = today.plusMonths(1);
        // plusMonths clamps to the end of a shorter month, so the loop tries more months until the
        // day matches. From the 31st of January, one month gives the 28th or 29th of February, and
        // two months gives March 31st. On days 1 to 28 the first try already matches.
        for (int months = 2; later.getDayOfMonth() != today.getDayOfMonth(); months++) {
            later = today.plusMonths(months);
        }
        // Started at midnight today and ending two hours from now, so this live is running and
        // reads "正在直播". The one tomorrow reads "即将开始".
        live(101, 25, today.atStartOfDay(), now.plusHours(2));
        live(102, 26, today.plusDays(1).atTime(10, 0), today.plusDays(1).atTime(11, 0));
        live(103, 27, later.atTime(10, 0), later.atTime(11, 0));
        LiveListActivity screen = open(LiveListActivity.class, null);
        RecyclerViewWithFooter coming = Screens.tab(screen, R.id.live_viewpager, 0).findViewById(R.id.live_list_recyclerview);
        assertEquals(10, toEnd(coming));
        // The list alternates day header and live. Rows 0, 2 and 4 carry the day labels, and rows
        // 1, 3 and 5 carry the statuses.
        String[][] rows = {{"今天", "正在直播"}, {"明天", "即将开始"}, {week(later), "直播"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(row(coming, 2 * i), R.id.tv_time));
            assertEquals(rows[i][1], text(row(coming, 2 * i + 1), R.id.tv_live_status));
        }
        assertEquals(String.format("%02d月%02d日", later.getMonthValue(), later.getDayOfMonth()),
                text(row(coming, 4), R.id.tv_detail_time));
        // Binds adapter position 2 into the holder first shown for position 0. The header must end
        // up hidden, not keep the visibility left from the earlier bind.
        RecyclerView.ViewHolder first = coming.getChildViewHolder(row(coming, 0));
        coming.getAdapter().onBindViewHolder(first, 2);
        assertEquals(View.GONE, first.itemView.findViewById(R.id.header).getVisibility());

        row(coming, 1).performClick();
        Intent course = started(screen);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("25", course.getStringExtra("courseId"));
        assertEquals(101, course.getIntExtra("pid", -1));
        row(coming, 1).findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharePlateDialog);

        // The style button switches the list to cards. The wait holds until position 0's view has
        // the card layout's tv_sum.
        screen.findViewById(R.id.iv_live_style).performClick();
        RecyclerView cards = coming;
        Wait.until("cards", () -> {
            cards.scrollToPosition(0);
            return cards.findViewHolderForAdapterPosition(0) != null
                    && cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_sum) != null;
        });
        assertEquals("今天 00:00", text(row(cards, 0), R.id.tv_time));
        assertEquals("明天 10:00", text(row(cards, 1), R.id.tv_time));
        // Cards write the month and day without padding, unlike the list's "%02d月%02d日".
        assertEquals(later.getMonthValue() + "月" + later.getDayOfMonth() + "日 10:00", text(row(cards, 2), R.id.tv_time));
        // Position 2 bound into the first card's holder must show "青橙设计社" as the name and an empty
        // position text.
        RecyclerView.ViewHolder speakers = cards.getChildViewHolder(row(cards, 0));
        cards.getAdapter().onBindViewHolder(speakers, 2);
        assertEquals("青橙设计社", text(speakers.itemView, R.id.tv_name));
        assertEquals("", text(speakers.itemView, R.id.tv_position));
    }

    /**
     * Removes every live that ends after now, which leaves the coming tab empty. The empty text
     * must then lead to the past tab, whose lives are grouped by month.
     */
    @Test
    public void pastLives_byMonthOverTwoPages_andTheEmptyComingTabLeadsThere() throws Exception {
        String now = LocalDateTime.now().format(TIME);
        synchronized (mBackEnd.db) {
            for (Iterator<JsonElement> lives = mBackEnd.table("lives").iterator(); lives.hasNext(); ) {
                // The plain string compareTo is a valid time comparison because of the TIME
                // format. Removal goes through the iterator so the table can shrink during the
                // loop.
                if (lives.next().getAsJsonObject().get("endtime").getAsString().compareTo(now) > 0) {
                    lives.remove();
                }
            }
        }
        LiveListActivity screen = open(LiveListActivity.class, null);
        TextView empty = Screens.tab(screen, R.id.live_viewpager, 0).findViewById(R.id.tv_empty_show);
        Wait.until("empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无直播预告，点击查看回看", empty.getText().toString());
        empty.performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.live_viewpager)).getCurrentItem());

        RecyclerViewWithFooter past = Screens.tab(screen, R.id.live_viewpager, 1).findViewById(R.id.live_list_recyclerview);
        // 12 past lives plus the two month headers, for May and April 2024. The April header at
        // row 7 puts six lives in rows 1 to 6 and six more in rows 8 to 13.
        assertEquals(12 + 2, toEnd(past));
        assertEquals("2024年05月", text(row(past, 0), R.id.tv_time));
        assertEquals("组件化答疑第一场", text(row(past, 1), R.id.tv_title));
        assertEquals("回看", text(row(past, 1), R.id.tv_live_status));
        assertEquals("上传中", text(row(past, 4), R.id.tv_live_status));
        assertEquals("2024年04月", text(row(past, 7), R.id.tv_time));
        assertEquals("Android 新特性漫谈", text(row(past, 13), R.id.tv_title));
    }

    /**
     * Speaker list, team list and team 1's events each have 11 adapter items once their first page
     * is in.
     */
    @Test
    public void emptyLaterPages_endTheSpeakerTeamAndEventListsWithoutTheEmptyText() throws Exception {
        View[] screens = {
                open(SpeakerListActivity.class, null).getWindow().getDecorView(),
                open(TeamListActivity.class, null).getWindow().getDecorView(),
                tab(detail("type_team", "1"), 2)};
        int[] lists = {R.id.speaker_recyclerview, R.id.team_recyclerview, R.id.active_list_recyclerview};
        for (int i = 0; i < 3; i++) {
            RecyclerViewWithFooter list = screens[i].findViewById(lists[i]);
            Wait.until("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        }
        // Deletes these rows after the first page has loaded, so the next page for each list comes
        // back empty.
        synchronized (mBackEnd.db) {
            for (String[] row : new String[][]{{"speakers", "11"}, {"speakers", "12"}, {"teams", "11"},
                    {"teams", "12"}, {"events", "11"}}) {
                mBackEnd.table(row[0]).remove(mBackEnd.find(row[0], "id", row[1]));
            }
        }
        // Each list must stop at 10 rows and still keep the empty text hidden, since rows were
        // already shown.
        for (int i = 0; i < 3; i++) {
            assertEquals(10, toEnd(screens[i].findViewById(lists[i])));
            assertEquals(View.GONE, screens[i].findViewById(R.id.tv_empty_show).getVisibility());
        }
    }

    /** A live period of the course, from start to end. */
    private void live(int id, int courseid, LocalDateTime start, LocalDateTime end) {
        // The id also names the live ("第101场" for id 101). Start and end go through TIME so the
        // back end stores them as the same text other lives use.
        JsonObject live = new JsonObject();
        live.addProperty("id", id);
        live.addProperty("courseid", courseid);
        live.addProperty("name", "第" + id + "场");
        live.addProperty("starttime", start.format(TIME));
        live.addProperty("endtime", end.format(TIME));
        live.addProperty("video", "0");
        synchronized (mBackEnd.db) {
            mBackEnd.table("lives").add(live);
        }
    }

    /**
     * getDayOfWeek().getValue() runs from Monday = 1 to Sunday = 7, so % 7 maps Sunday to index 0,
     * "日". Monday gives 1 and "一", Saturday 6 and "六".
     */
    private static String week(LocalDate day) {
        return "周" + "日一二三四五六".charAt(day.getDayOfWeek().getValue() % 7);
    }

    /**
     * Carries the same "type" and "id" extras that the list screens' taps were checked to put.
     */
    private Intent intent(String type, String id) {
        return new Intent(mApp, SpeakerTeamDetailActivity.class).putExtra("type", type).putExtra("id", id);
    }

    /**
     * Opens the detail screen through Screens.open with those extras.
     */
    private SpeakerTeamDetailActivity detail(String type, String id) {
        return open(SpeakerTeamDetailActivity.class, intent(type, id));
    }

    /** Opens a tab and lets the pager's page change run to its end, as a device's drawing does. */
    private static View tab(SpeakerTeamDetailActivity screen, int index) throws Exception {
        // The pager adapter only exists once the detail response has arrived, so switching tabs
        // before then has nothing to switch.
        ViewPager pager = screen.findViewById(R.id.vp_detail);
        Wait.until("the detail", () -> pager.getAdapter() != null);
        View page = Screens.tab(screen, R.id.vp_detail, index);
        // Each round moves the main looper's clock on one second and calls computeScroll to
        // advance the pager's scroll. Three rounds run it to the end.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pager.computeScroll();
        }
        return page;
    }

    /**
     * Returns 0 while no adapter is set, so Wait.until can poll this before a list has loaded.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
