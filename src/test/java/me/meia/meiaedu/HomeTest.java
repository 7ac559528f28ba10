/*
 * Exercises MainActivity's home feed, course tab, learning tab, the interest chooser and search,
 * checking the screens against mBackEnd's tables and the app's caches. The main helper opens
 * MainActivity and waits for the home's 12 section views; section, row, rows, titles, texts and
 * prices then find and read views by walking view trees or binding adapter rows afresh, while tap,
 * click and pick drive input. Replies arrive later than the clicks, so every check on loaded data
 * polls through Wait.until. Holding the lock on mBackEnd.db holds the back end's replies back,
 * which two tests use to act before a reply comes.
 */
package me.meia.meiaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.meia.meiaedu.activity.ActivitiesDetailActivity;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.LiveListActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.MainActivity;
import me.meia.meiaedu.activity.MyInterestActivity;
import me.meia.meiaedu.activity.SearchActivity;
import me.meia.meiaedu.activity.SpeakerListActivity;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.activity.TeamListActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.bean.HomeListResult;
import me.meia.meiaedu.common.cache.CacheManager;
import me.meia.meiaedu.common.cache.MeiaCacheManager;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.utils.AppUtils;
import me.meia.meiaedu.fragment.LearnListFragment;
import me.meia.meiaedu.fragment.VideoListFragment;
import me.meia.meiaedu.fragment.home.HomeFragment;
import me.meia.meiaedu.widget.SharePlateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home-side jobs from MainActivity against the back-end stand-in: the tabs and the first-run
 * interests, the home feed, the course list, the learning lists and search.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StandInTest {


    @Before
    public void interestsAsked() {
        // Most tests must not be sent to the interest chooser, so it is marked as already opened;
        // the first-run tests clear the mark again.
        MyInterestActivity.setInterestOpened(mApp, true);
        // AppUtils' fast flag is cleared so that each test's first click is not held back by an
        // earlier test.
        AppUtils.clearFastFlag();
    }

    @Test
    public void firstRun_choosesInterests_thenTheReloadedFeedFollowsThem() throws Exception {
        // With the chooser not yet opened, MainActivity starts MyInterestActivity for a result.
        MyInterestActivity.setInterestOpened(mApp, false);
        MainActivity main = main();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyInterestActivity.class.getName(), next.getComponent().getClassName());
        // Before any interest is chosen, "猜你喜欢" holds a mix of courses.
        assertTrue(titles(section(main, "猜你喜欢")).contains("交互设计实战：信息架构"));

        synchronized (mBackEnd.db) { // confirmed before the list has come: nothing to save yet
            MyInterestActivity early = Screens.open(MyInterestActivity.class, next);
            early.findViewById(R.id.sure_tv).performClick();
            assertFalse(early.isFinishing());
        }
        // A fresh chooser from the same intent, opened outside the lock, loads four interests.
        MyInterestActivity interests = Screens.open(MyInterestActivity.class, next);
        TextView hint = interests.findViewById(R.id.hint_tv);
        Wait.until("interests", () -> hint.getText().toString().startsWith("已选择0个兴趣，共4个"));
        click(interests.getWindow().getDecorView(), "平面设计");
        assertTrue(hint.getText().toString().startsWith("已选择1个"));
        interests.findViewById(R.id.sure_tv).performClick();
        assertTrue(interests.isFinishing());
        // The chosen interest is kept in CacheManager as its id string "21".
        assertEquals("21", CacheManager.getCachedInterest(mApp));

        // Delivering the result, even as RESULT_CANCELED, makes the home reload the feed, whose
        // four "猜你喜欢" titles all start with "平面设计实战".
        shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
        Wait.until("the feed of the interests", () -> {
            List<String> titles = titles(section(main, "猜你喜欢"));
            return titles.size() == 4 && titles.stream().allMatch(t -> t.startsWith("平面设计实战"));
        });
    }

    @Test
    public void interests_signedIn_showTheSavedOnes_andSaveTheChoice() throws Exception {
        Screens.signIn(mApp, "1002");
        synchronized (mBackEnd.db) {
            // With "11" saved for user 1002, the chooser opens with one interest chosen, and
            // adding "交互设计" saves the ids joined by a comma, "11,22".
            mBackEnd.find("users", "userid", "1002").addProperty("interest", "11");
        }
        MyInterestActivity.setInterestOpened(mApp, false);
        MainActivity main = main();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        MyInterestActivity interests = Screens.open(MyInterestActivity.class, next);
        TextView hint = interests.findViewById(R.id.hint_tv);
        Wait.until("interests", () -> hint.getText().toString().startsWith("已选择1个兴趣"));
        click(interests.getWindow().getDecorView(), "交互设计");
        interests.findViewById(R.id.sure_tv).performClick();
        Wait.until("saved", () -> {
            synchronized (mBackEnd.db) {
                return "11,22".equals(mBackEnd.find("users", "userid", "1002").get("interest").getAsString());
            }
        });
    }

    @Test
    public void homeFeed_showsEverySection_andEachOpensItsScreen() throws Exception {
        MainActivity main = main();
        // texts gathers the visible non-empty texts of the whole home, so every section title and
        // sample entry must appear among them.
        List<String> texts = texts(main.findViewById(R.id.fl_main_home));
        for (String text : new String[]{"编程开发", "设计创作", "如何规划你的编程学习路线", "直播课堂",
                "回看", "6月1日 20:00", "免费好课", "精品课程", "明星讲师", "赵敏", "入驻机构", "青橙设计社"}) {
            assertTrue(text, texts.contains(text));
        }
        // The first four rows give three price texts, sorted, so at least one of those rows shows
        // no price.
        assertEquals(Arrays.asList("¥129.00", "¥199.00", "¥99.00"), prices(section(main, "猜你喜欢"), 4));
        // Binding the same holder to discounted row 3 and then row 1 must leave no original price
        // behind.
        assertEquals("", reusedOrigin(section(main, "猜你喜欢"), 3, 1, R.id.tv_origin_price));

        RecyclerView free = section(main, "免费好课");
        // tap climbs to the enclosing RecyclerView and sends it touches, so the view must sit
        // inside a list.
        tap(row(free, 1));
        assertEquals("13", opened(main, CourseDetailActivity.class).getStringExtra("courseId"));
        tap(row(section(main, "明星讲师"), 3));
        Intent speaker = opened(main, SpeakerTeamDetailActivity.class);
        assertEquals("type_speaker", speaker.getStringExtra("type"));
        assertEquals("4", speaker.getStringExtra("id"));
        tap(row(section(main, "入驻机构"), 0));
        assertEquals("type_team", opened(main, SpeakerTeamDetailActivity.class).getStringExtra("type"));
        // click finds the view by its text and climbs to the nearest ancestor that has a click
        // listener.
        click(main.findViewById(R.id.ll_home_list), "全部讲师");
        opened(main, SpeakerListActivity.class);
        click(main.findViewById(R.id.ll_home_list), "全部机构");
        opened(main, TeamListActivity.class);
        click(main.findViewById(R.id.ll_home_list), "全部直播");
        opened(main, LiveListActivity.class);
        click(main.findViewById(R.id.ll_home_list), "如何规划你的编程学习路线");
        main.findViewById(R.id.ll_article).performClick();
        assertEquals("https://app.example/article/list.html", opened(main, WebActivity.class).getStringExtra("web_load_url"));
        // Signed out, the gift icon opens login.
        main.findViewById(R.id.iv_get_gift).performClick();
        opened(main, LoginActivity.class);
    }

    @Test
    public void banners_openTheirCourseLinkOrEvent() throws Exception {
        MainActivity main = main();
        // The banner pager is the first child of icv_ad_view.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.icv_ad_view)).getChildAt(0);
        Wait.until("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // ViewPager keeps one page on each side of the current one, so selecting page 1 lays out
        // all three pages.
        pager.setCurrentItem(1);
        Wait.until("every page", () -> pager.getChildCount() == 3);
        List<String> targets = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pager.getChildAt(i).performClick();
            Intent intent = Screens.started(main);
            // Each key is the short class name, the number of extras, and the bannerUrl, courseId
            // or id; sorting the keys removes any dependence on the pager's child order.
            targets.add(intent.getComponent().getShortClassName() + " " + intent.getExtras().keySet().size()
                    + " " + (intent.hasExtra("bannerUrl") ? intent.getStringExtra("bannerUrl")
                    : intent.hasExtra("courseId") ? intent.getStringExtra("courseId") : intent.getStringExtra("id")));
        }
        targets.sort(null);
        assertEquals(Arrays.asList(".activity.ActivitiesDetailActivity 1 1", ".activity.CourseDetailActivity 1 3",
                ".activity.WebActivity 3 https://www.app.example/topic/summer.html"), targets);
    }

    @Test
    public void homeCollect_signedOutOpensLogin_signedInKeepsIscollectAndFillsTheCollectList() throws Exception {
        MainActivity main = main();
        View collect = row(section(main, "精品课程"), 1).findViewById(R.id.iv_recommend_collect);
        // Signed out, the collect icon opens login and stays unselected.
        tap(collect);
        opened(main, LoginActivity.class);
        assertFalse(collect.isSelected());

        Screens.signIn(mApp, "1002");
        tap(collect);
        // Screens.collectRow finds user 1002's collect row for course 20 in the store.
        Wait.until("collected", () -> Screens.collectRow(mBackEnd, "1002", 20) != null);
        RecyclerView paid = section(main, "精品课程");
        // getItem takes a data index, and the section's list has one header, so item 0 is the
        // tapped row 1, now with iscollect "1".
        assertEquals("1", ((HomeListResult.Data) ((BaseQuickAdapter) paid.getAdapter()).getItem(0)).getIscollect());
        // Rebinding from the adapter's data must still show the icon selected, which proves the
        // flag was kept in the data and not only on the view.
        paid.getAdapter().notifyDataSetChanged();
        Wait.until("rebound", () -> !paid.hasPendingAdapterUpdates());
        assertTrue(row(paid, 1).findViewById(R.id.iv_recommend_collect).isSelected());

        main.findViewById(R.id.tv_tab_learn).performClick();
        ((ViewPager) main.findViewById(R.id.learn_viewpager)).setCurrentItem(1);
        // Page 1 of the learning pager is the collect list, which now holds the collected course.
        Wait.until("the collect list", () -> texts(main.findViewById(R.id.ll_main_learn)).contains("交互设计实战：信息架构"));

        main.findViewById(R.id.tv_tab_home).performClick();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_home)).refresh();
        Wait.until("refreshed once", () -> section(main, "精品课程") != paid
                && ((ViewGroup) main.findViewById(R.id.ll_home_list)).getChildCount() == 12);
        // After the rebuild, the icon is selected from the back end's own data.
        assertTrue(row(section(main, "精品课程"), 1)
                .findViewById(R.id.iv_recommend_collect).isSelected());
        tap(row(section(main, "精品课程"), 1).findViewById(R.id.iv_recommend_collect));
        // A second tap removes the collect row.
        Wait.until("uncollected", () -> Screens.collectRow(mBackEnd, "1002", 20) == null);
    }

    @Test
    public void homeCategoryAndMore_openTheCourseTabFiltered() throws Exception {
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.course_list_recyclerview);
        // The course list loads its first 10 rows before the category is clicked.
        Wait.until("course list", () -> titles(list).size() == 10);
        // A home category switches to the course tab with that category set, after which every
        // title contains "设计实战".
        click(main.findViewById(R.id.rv_home_course_type), "设计创作");
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main_course).getVisibility());
        assertTrue(main.findViewById(R.id.tv_tab_course).isSelected());
        assertEquals("设计创作", ((TextView) main.findViewById(R.id.tv_course_type)).getText().toString());
        Wait.until("design courses", () -> titles(list).size() >= 10
                && titles(list).stream().allMatch(t -> t.contains("设计实战")));

        main.findViewById(R.id.tv_tab_home).performClick();
        // "更多" in the free section's header sets the price filter to "免费" and keeps the design
        // category, leaving four free design courses.
        click(section(main, "免费好课").getChildAt(0), "更多");
        assertEquals("免费", ((TextView) main.findViewById(R.id.tv_type_toll)).getText().toString().trim());
        Wait.until("free design courses", () -> titles(list).equals(Arrays.asList("交互设计实战：用户研究方法",
                "交互设计实战：动效设计", "平面设计实战：色彩基础", "平面设计实战：品牌视觉")));
    }

    @Test
    public void courseList_pagesByTen_andAFilterStartsAgainAtPageOne() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tv_tab_course).performClick();
        RecyclerView list = main.findViewById(R.id.course_list_recyclerview);
        // The list pages by ten rows: 10, then 20, then 24, and then the end text.
        Wait.until("page 1", () -> titles(list).size() == 10);
        assertEquals("交互设计实战：用户研究方法", titles(list).get(0));
        assertEquals("", reusedOrigin(list, 4, 2, R.id.origin_price_tv));
        scrollToEnd(list, 20);
        scrollToEnd(list, 24);
        atEnd(list, "没有更多课程了");

        // Choosing position 1 of the time filter starts over at page 1; the HashSet size equal to
        // the list size proves no row is duplicated.
        pick(main, R.id.rl_type_time, 1);
        Wait.until("hottest from page 1", () -> titles(list).size() >= 10
                && "交互设计实战：信息架构".equals(titles(list).get(0))
                && new HashSet<>(titles(list)).size() == titles(list).size());
        // each list is paged to its end, so that no page of it is still on its way when the next filter is picked
        atEnd(list, "没有更多课程了");
        // Position 2 of the price filter leaves only rows that show a "¥" text.
        pick(main, R.id.rl_type_toll, 2);
        Wait.until("paid", () -> titles(list).size() >= 10 && titles(list).get(0).equals("交互设计实战：信息架构")
                && rows(list).stream().allMatch(row -> texts(row).stream().anyMatch(t -> t.startsWith("¥"))));
        atEnd(list, "没有更多课程了");
        // The flag is cleared again because the category click closely follows the price filter's
        // clicks.
        AppUtils.clearFastFlag();
        main.findViewById(R.id.rl_type_course).performClick();
        PopupWindow categories = shadowOf(mApp).getLatestPopupWindow();
        click(categories.getContentView(), "Android");
        // A picked sub-category is shown after its parent, joined by "·".
        assertEquals("编程开发·Android", ((TextView) main.findViewById(R.id.tv_course_type)).getText().toString());
        Wait.until("paid Android courses by hits", () -> titles(list).equals(Arrays.asList("Android 实战：发布与监控",
                "Android 实战：组件化架构", "Android 实战：网络请求与缓存", "Android 实战：列表与适配器")));
        // Six price texts come from the first four rows, so some rows show more than one.
        assertEquals(Arrays.asList("¥129.00", "¥199.00", "¥199.00", "¥59.00", "¥99.00", "¥99.00"), prices(list, 4));
    }

    @Test
    public void courseList_opensSharesAndCollects() throws Exception {
        // A signed-in user is needed for collects to be stored.
        Screens.signIn(mApp, "1002");
        MainActivity main = main();
        main.findViewById(R.id.tv_tab_course).performClick();
        RecyclerView list = main.findViewById(R.id.course_list_recyclerview);
        Wait.until("page 1", () -> titles(list).size() == 10);
        View row = row(list, 0);
        row.performClick();
        // Row 0 of the course list is course 19.
        assertEquals("19", opened(main, CourseDetailActivity.class).getStringExtra("courseId"));
        row.findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharePlateDialog && ShadowDialog.getLatestDialog().isShowing());
        Screens.noShareWithoutPermissionResults(main, VideoListFragment.class);
        // The collect icon toggles: the first click adds the row and the second removes it.
        row.findViewById(R.id.iv_collect).performClick();
        Wait.until("collected", () -> Screens.collectRow(mBackEnd, "1002", 19) != null);
        row.findViewById(R.id.iv_collect).performClick();
        Wait.until("uncollected", () -> Screens.collectRow(mBackEnd, "1002", 19) == null);
    }

    @Test
    public void learnLists_pageOpenShare_andUncollectByCourse() throws Exception {
        // User 1001's history fills 12 rows: a page of 10, then 2, then the end text.
        Screens.signIn(mApp, "1001");
        MainActivity main = main();
        main.findViewById(R.id.tv_tab_learn).performClick();
        RecyclerView history = learnList(main, 0);
        Wait.until("history page 1", () -> titles(history).size() == 10);
        assertEquals("交互设计实战：原型与线框", titles(history).get(0));
        scrollToEnd(history, 12);
        atEnd(history, "没有更多数据了");
        row(history, 0).performClick();
        // History row 0 is course 21.
        assertEquals("21", opened(main, CourseDetailActivity.class).getStringExtra("courseId"));
        row(history, 0).findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screens.noShareWithoutPermissionResults(main, LearnListFragment.class);

        ((ViewPager) main.findViewById(R.id.learn_viewpager)).setCurrentItem(1);
        // Page 1 of the learning pager is the collect list, holding only course 3.
        RecyclerView collects = learnList(main, 1);
        Wait.until("collections", () -> titles(collects).equals(Arrays.asList("Java 实战：集合与泛型")));
        View collect = row(collects, 0).findViewById(R.id.iv_collect);
        // In the collect list the icon also toggles, removing the row first and adding it back on
        // the second click.
        collect.performClick();
        Wait.until("uncollected", () -> Screens.collectRow(mBackEnd, "1001", 3) == null);
        collect.performClick();
        Wait.until("collected again", () -> Screens.collectRow(mBackEnd, "1001", 3) != null);
    }

    @Test
    public void learnList_emptyLaterPage_endsTheListWithoutTheEmptyText() throws Exception {
        synchronized (mBackEnd.db) {
            // User 1900 gets 11 history rows with ids 901 to 911 for courses 1 to 11, each on a
            // different day.
            for (int i = 1; i <= 11; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("id", 900 + i);
                row.addProperty("userid", "1900");
                row.addProperty("courseid", i);
                row.addProperty("addtime", "2024-07-" + (10 + i) + " 08:00:00");
                mBackEnd.table("studyhistory").add(row);
            }
        }
        Screens.signIn(mApp, "1900");
        MainActivity main = main();
        main.findViewById(R.id.tv_tab_learn).performClick();
        RecyclerView history = learnList(main, 0);
        Wait.until("page 1", () -> titles(history).size() == 10);
        synchronized (mBackEnd.db) {
            // Removing row 901 after page 1 leaves 10 rows, so the second page, starting after 10,
            // comes back empty.
            mBackEnd.table("studyhistory").remove(mBackEnd.find("studyhistory", "id", "901"));
        }
        history.scrollToPosition(10);
        atEnd(history, "没有更多数据了");
        TextView empty = ((View) history.getParent()).findViewById(R.id.tv_empty_show);
        // An empty later page ends the list with the end text and leaves the empty text hidden.
        assertTrue(empty.getVisibility() != View.VISIBLE);
    }

    @Test
    public void search_hotKeysPreviewResultsAndLoadMore() throws Exception {
        SearchActivity search = search();
        RecyclerView hot = search.findViewById(R.id.hot_search_rv);
        // The search screen loads six hot keys.
        Wait.until("hot keys", () -> texts(hot).size() == 6);
        type(search, "实战");
        RecyclerView preview = search.findViewById(R.id.result_preview_rv);
        // Typing "实战" fills the preview with 20 entries.
        Wait.until("preview", () -> preview.getAdapter() != null && preview.getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, preview.getVisibility());
        search.findViewById(R.id.search_txt).performClick();
        RecyclerView results = search.findViewById(R.id.search_recyclerview);
        // The 21 adapter items are 20 results plus the footer.
        Wait.until("20 results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 21);
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_rl).getVisibility());
        assertEquals("", reusedOrigin(results, 2, 0, R.id.origin_price_tv));
        // Running the search saves the key into the history cache.
        assertEquals(Arrays.asList("实战"), MeiaCacheManager.getCachedHistoryKey(mApp));
        scrollToEnd(results, 24);
        atEnd(results, "没有更多数据了");
        row(results, 0).performClick();
        assertEquals("20", opened(search, CourseDetailActivity.class).getStringExtra("courseId"));

        // Clicking a hot key runs a new search, which shows 8 adapter items.
        click(hot, "Android");
        Wait.until("Android results", () -> results.getAdapter().getItemCount() == 8);
    }

    @Test
    public void search_blankOrWithoutHits_onlyToasts_andHistoryDeletesTheTappedKey() throws Exception {
        MeiaCacheManager.addCachedHistoryKey(mApp, "Java");
        SearchActivity search = search();
        // Blank input only toasts input_search_content and adds nothing to the history.
        type(search, "   ");
        search.findViewById(R.id.search_txt).performClick();
        assertEquals(mApp.getString(R.string.input_search_content), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Java"), MeiaCacheManager.getCachedHistoryKey(mApp));

        type(search, "区块链");
        // The toast history is reset so that the earlier toast cannot satisfy the wait.
        ShadowToast.reset();
        search.findViewById(R.id.search_txt).performClick();
        Wait.until("no hits", () -> mApp.getString(R.string.search_empty).equals(ShadowToast.getTextOfLatestToast()));

        type(search, "");
        RecyclerView his = search.findViewById(R.id.his_search_rv);
        // Emptying the box shows the history newest first: "区块链" and then "Java".
        Wait.until("history", () -> texts(his).equals(Arrays.asList("区块链", "Java")));
        // Deleting row 1 removes "Java" from the cache.
        row(his, 1).findViewById(R.id.del_iv).performClick();
        assertEquals(Arrays.asList("区块链"), MeiaCacheManager.getCachedHistoryKey(mApp));
    }

    @Test
    public void home_leftBeforeItsFeedComes_buildsNothing() throws Exception {
        ViewGroup sections;
        synchronized (mBackEnd.db) { // the feed's reply waits until the screen is gone
            // setup runs while the lock is held, so the feed's reply can only arrive after the
            // screen is destroyed.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            sections = main.get().findViewById(R.id.ll_home_list);
            main.pause().stop().destroy();
        }
        Screens.answered(ServiceGenerator.class);
        // The late reply must add no section to the destroyed screen.
        assertEquals(0, sections.getChildCount());
    }

    /** MainActivity with its home feed loaded. */
    private MainActivity main() throws Exception {
        // Opened with a null intent, as the launcher screen.
        MainActivity main = Screens.open(MainActivity.class, null);
        // A loaded home has 12 section views.
        Wait.until("home feed", () -> ((ViewGroup) main.findViewById(R.id.ll_home_list)).getChildCount() == 12);
        return main;
    }

    /** SearchActivity as the home's search opens it. */
    private SearchActivity search() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.iv_search).performClick();
        // The search icon starts SearchActivity, and opened checks the class before the screen is
        // built.
        return Screens.open(SearchActivity.class, opened(main, SearchActivity.class));
    }

    /** The price before the discount that a row shows when reused from a discounted course for another. */
    private static String reusedOrigin(RecyclerView list, int discounted, int other, int originId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made with the other row's view type, and binding the discounted row first
        // leaves its original price set, so a row that does not clear it shows it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(other));
        adapter.bindViewHolder(holder, discounted);
        adapter.bindViewHolder(holder, other);
        return ((TextView) holder.itemView.findViewById(originId)).getText().toString();
    }

    /** The next screen that the activity started, which must be of the class. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) throws Exception {
        // Screens.started gives the next started intent; the assertion fails if it starts a
        // different class.
        Intent intent = Screens.started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list of the home section so named (the rows follow the header), once it is shown. */
    private static RecyclerView section(Activity main, String name) throws Exception {
        ViewGroup sections = main.findViewById(R.id.ll_home_list);
        RecyclerView[] list = new RecyclerView[1];
        Wait.until(name, () -> {
            for (int i = 0; i < sections.getChildCount(); i++) {
                View section = sections.getChildAt(i);
                if (texts(section).contains(name)) {
                    // A section whose own view has no list is a header, and the list is in the
                    // next child; when several sections match, the last one wins.
                    list[0] = section.findViewById(R.id.rv_home_list) != null ? section.findViewById(R.id.rv_home_list)
                            : sections.getChildAt(i + 1).findViewById(R.id.rv_home_list);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** The list of the learning tab's page, once it is shown. */
    private static RecyclerView learnList(Activity main, int page) throws Exception {
        ViewPager pager = main.findViewById(R.id.learn_viewpager);
        // The fragment the adapter returns for the page has no view until it is shown, hence the
        // wait.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        Wait.until("learning list", () -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.recyclerview);
    }

    /** The titles (the first text) of the list's rows, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            // A row's title is its first visible non-empty text in breadth-first order.
            titles.add(texts(row).get(0));
        }
        return titles;
    }

    /** The prices shown in the first rows of the list, sorted. */
    private static List<String> prices(RecyclerView list, int count) {
        List<String> prices = new ArrayList<>();
        // The list needs at least count rows, or subList throws.
        for (View row : rows(list).subList(0, count)) {
            for (String text : texts(row)) {
                if (text.startsWith("¥")) {
                    prices.add(text);
                }
            }
        }
        prices.sort(null);
        return prices;
    }

    /** Each row of the list (no header or footer), bound afresh as the list would bind it. */
    private static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        boolean quick = adapter instanceof BaseQuickAdapter;
        // BaseQuickAdapter rows start after its headers; for other adapters the last item is taken
        // as a footer and skipped, so 11 items give rows 0 to 9, and a null adapter gives no rows.
        int first = quick ? ((BaseQuickAdapter) adapter).getHeaderLayoutCount() : 0;
        int count = adapter == null ? 0 : quick ? adapter.getItemCount() : adapter.getItemCount() - 1;
        for (int i = first; i < count; i++) {
            // Each row is bound to a fresh holder, so rows off screen can be read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            // Only a view's own visibility is checked, not its parents'.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The view that shows the text, once it is there. */
    private static View withText(View root, String text) throws Exception {
        View[] found = new View[1];
        Wait.until(text, () -> {
            for (View view : views(root)) {
                // Texts are compared after trimming, and the last matching view found wins.
                if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
                    found[0] = view;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // The list grows while it is read, which makes the walk breadth-first over every view
        // under the root.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }

    /** A tap on the view, as a finger gives it to the list that holds it. */
    private static void tap(View view) {
        View list = view;
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Touch coordinates are relative to the list: a 100 by 60 view at (40, 300) in a list at
        // (0, 200) is touched at (90, 130).
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, so the list sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls to the footer and waits for the rows that the next page brings. */
    private static void scrollToEnd(RecyclerView list, int rows) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The footer counts as an item, so 20 rows means 21 items.
        Wait.until(rows + " rows", () -> list.getAdapter().getItemCount() == rows + 1);
    }

    /** The row at the adapter position, once the list shows it. */
    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolling makes the list create a holder for the position, which the wait then picks up.
        list.scrollToPosition(position);
        Wait.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view that shows the text, or the row or item around it that takes the click. */
    private static void click(View root, String text) throws Exception {
        View view = withText(root, text);
        // The climb stops at the first view with a click listener, the text's own view included.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Scrolls to the footer until it shows the end text. */
    private static void atEnd(RecyclerView list, String end) throws Exception {
        Wait.until(end, () -> {
            // Scrolling again on each poll reaches the footer of pages that arrived since the last
            // poll.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains(end);
        });
    }

    /** Picks the entry of the course tab's filter popup. */
    private void pick(Activity main, int filter, int position) throws Exception {
        // The flag is cleared so that this filter click is not dropped after an earlier click.
        AppUtils.clearFastFlag();
        main.findViewById(filter).performClick();
        RecyclerView items = (RecyclerView) shadowOf(mApp).getLatestPopupWindow().getContentView();
        // The popup's list lays out its rows only after it shows, so the test waits for the
        // position's holder.
        Wait.until("popup", () -> items.findViewHolderForAdapterPosition(position) != null);
        items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_course_type_name).performClick();
    }

    /**
     * The text is set straight into the search box, with no key events.
     */
    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_content)).setText(text);
    }
}
