/*
 * Drives the points screens under Robolectric against a BackEnd started fresh for each test,
 * asserting screen text, started intents, toasts and the BackEnd's rows. Most tests sign in a user
 * of their own with a chosen balance, so costs can be checked as exact differences. Exchanges go
 * through exchange or deliver, which tap, confirm the dialog by its text and wait for the toast.
 * Detail screens are opened from the intent a list row starts. MyPointActivity's tabs are
 * fragments reached through tab, and BackEnd rows are read and changed only under mBackEnd.db.
 */
package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.started;
import static me.meia.meiaedu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import me.meia.meiaedu.activity.AccountSafeActivity;
import me.meia.meiaedu.activity.CouponExchangeActivity;
import me.meia.meiaedu.activity.DeliveryInfoActivity;
import me.meia.meiaedu.activity.ExchangeDetailActivity;
import me.meia.meiaedu.activity.GiftListActivity;
import me.meia.meiaedu.activity.MyDetailActivity;
import me.meia.meiaedu.activity.MyPointActivity;
import me.meia.meiaedu.activity.PPTListActivity;
import me.meia.meiaedu.activity.PointTaskActivity;
import me.meia.meiaedu.activity.SettingsActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.standin.BackEnd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The points jobs from their screens against the back-end stand-in: the balance, store, records
 * and paged log of MyPointActivity, the point tasks, and exchanges from the gift, coupon and
 * document lists and the detail screen (address, stock, day quota, balance, document download).
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private MeiaApplication mApp;
    private BackEnd mBackEnd;

    @Before
    public void setUp() throws Exception {
        mBackEnd = BackEnd.start();
        mApp = (MeiaApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void myPoint_balanceStoreRecords_andTheLogPagedToItsEnd() throws Exception {
        signIn("1001");
        int point;
        int total = 0;
        synchronized (mBackEnd.db) {
            // The seeded user's balance and its number of log rows, counted under the lock.
            point = mBackEnd.find("users", "userid", "1001").get("point").getAsInt();
            for (JsonElement e : mBackEnd.table("pointlogs")) {
                total += "1001".equals(e.getAsJsonObject().get("userid").getAsString()) ? 1 : 0;
            }
        }
        // More than 20 rows makes the log span several pages.
        assertTrue(total > 20);
        MyPointActivity screen = open(MyPointActivity.class, null);
        TextView balance = screen.findViewById(R.id.tv_point);
        // The balance text must equal the BackEnd's point field.
        Wait.until("balance", () -> balance.getText().toString().equals("" + point));

        ViewGroup store = tab(screen, 0).findViewById(R.id.ll_exchange_list);
        // Tab 0 holds three store sections, each with a "more" link to its full list.
        Wait.until("store", () -> store.getChildCount() == 3);
        String[] titles = {"优惠券", "兑换文档", "热门礼品"};
        Class<?>[] lists = {CouponExchangeActivity.class, PPTListActivity.class, GiftListActivity.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(store.getChildAt(i), R.id.tv_home_list_name));
            store.getChildAt(i).findViewById(R.id.tv_home_list_more).performClick();
            assertEquals(lists[i].getName(), started(screen).getComponent().getClassName());
        }
        ViewGroup records = tab(screen, 1).findViewById(R.id.ll_exchange_list);
        Wait.until("records", () -> records.getChildCount() == 1);
        // Tab 1 lists the seeded user's single exchange record.
        assertEquals("10元优惠券", text(row((RecyclerView) records.getChildAt(0), 0), R.id.tv_item_title));

        View logs = tab(screen, 2);
        RecyclerViewWithFooter log = logs.findViewById(R.id.point_list_recyclerview);
        // Each poll scrolls to the last item, which makes the list load its next page, until the
        // footer reports the end.
        Wait.until("the log's end", () -> {
            if (log.getAdapter() != null) {
                log.scrollToPosition(log.getAdapter().getItemCount() - 1);
            }
            return log.getState() == RecyclerViewWithFooter.STATE_END;
        });
        // Every log row plus the footer.
        assertEquals(total + 1, log.getAdapter().getItemCount());
        assertEquals(View.GONE, logs.findViewById(R.id.tv_empty_show).getVisibility());

        screen.findViewById(R.id.tv_get_point).performClick();
        assertEquals(PointTaskActivity.class.getName(), started(screen).getComponent().getClassName());
        screen.findViewById(R.id.tv_invite).performClick();
        // The invite link opens WebActivity on the invite URL kept in resources.
        assertEquals(mApp.getString(R.string.url_invite_friends),
                started(screen).getStringExtra(WebActivity.PARAM_URL));
    }

    @Test
    public void myPoint_leftBeforeItsReplies_keepsNoDialogAndBuildsNothing() throws Exception {
        signIn("1001");
        ActivityController<MyPointActivity> screen;
        synchronized (mBackEnd.db) { // the balance, store and records wait until the screen is gone
            screen = Robolectric.buildActivity(MyPointActivity.class).setup();
            screen.pause().stop();
            // The loading dialog is already dismissed once the screen stops, even though its
            // replies are held back.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            screen.destroy();
        }
        Screens.answered(UserServiceGenerator.class);
        Screens.answered(ServiceGenerator.class);
        // The destroyed screen builds nothing from the late replies, so its balance text stays at
        // 0.
        assertEquals("0", text(screen.get(), R.id.tv_point));
    }

    @Test
    public void pointLog_emptyLaterPage_endsTheListWithoutTheEmptyText() throws Exception {
        String userid = signIn(0);
        synchronized (mBackEnd.db) {
            // Twelve rows: a first page of ten and two more for a second page.
            for (int i = 0; i < 12; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("userid", userid);
                row.addProperty("reason", "观看课程");
                row.addProperty("num", 3);
                row.addProperty("addtime", "2024-05-" + (10 + i) + " 20:00:00");
                mBackEnd.table("pointlogs").add(row);
            }
        }
        View logs = tab(open(MyPointActivity.class, null), 2);
        RecyclerViewWithFooter log = logs.findViewById(R.id.point_list_recyclerview);
        // Ten rows plus the footer.
        Wait.until("first page", () -> log.getAdapter() != null && log.getAdapter().getItemCount() == 11);
        synchronized (mBackEnd.db) {
            // Removing three rows leaves nine, so the second page, which starts after ten, comes
            // back empty.
            mBackEnd.table("pointlogs").remove(mBackEnd.find("pointlogs", "userid", userid));
            mBackEnd.table("pointlogs").remove(mBackEnd.find("pointlogs", "userid", userid));
            mBackEnd.table("pointlogs").remove(mBackEnd.find("pointlogs", "userid", userid));
        }
        Wait.until("the end", () -> {
            log.scrollToPosition(10);
            return log.getState() == RecyclerViewWithFooter.STATE_END;
        });
        // An empty later page ends the list as it stands. The empty text stays hidden because the
        // list already has rows.
        assertEquals(11, log.getAdapter().getItemCount());
        assertEquals(View.GONE, logs.findViewById(R.id.tv_empty_show).getVisibility());
    }

    @Test
    public void pointTask_newTaskGoesToItsScreenByName_doneOneIsDisabled() throws Exception {
        String userid = signIn(0);
        synchronized (mBackEnd.db) {
            JsonObject done = new JsonObject();
            done.addProperty("userid", userid);
            // Marks task 6 done for this user; the test expects exactly one row to be shown done.
            done.addProperty("id", 6);
            done.addProperty("donetime", 1);
            mBackEnd.table("taskdone").add(done);
        }
        PointTaskActivity screen = open(PointTaskActivity.class, null);
        ViewGroup sections = screen.findViewById(R.id.ll_point_task);
        // The test waits for both sections to load; section 1 is then checked by its title.
        Wait.until("tasks", () -> sections.getChildCount() == 2);
        assertEquals("新手任务", text(sections.getChildAt(1), R.id.tv_title));
        RecyclerView tasks = sections.getChildAt(1).findViewById(R.id.rv_home_list);
        // Waits until at least five task rows are laid out.
        Wait.until("task rows", () -> tasks.findViewHolderForAdapterPosition(4) != null);
        Map<String, Class<?>> targets = new HashMap<>();
        targets.put("修改昵称", MyDetailActivity.class);
        targets.put("绑定手机", AccountSafeActivity.class);
        targets.put("绑定第三方账号", SettingsActivity.class);
        // A row whose name is in targets must offer its go button and open that screen. Each match
        // is removed, so the empty map at the end proves all three were found.
        for (int i = 0; i < tasks.getAdapter().getItemCount(); i++) {
            View task = row(tasks, i);
            TextView go = task.findViewById(R.id.tv_item_settings);
            Class<?> target = targets.get(text(task, R.id.tv_item_name));
            if ("上传头像".equals(text(task, R.id.tv_item_name))) {
                assertEquals("已完成", go.getText().toString());
                assertFalse(go.isEnabled());
            } else if (target != null) {
                assertEquals("去设置", go.getText().toString());
                go.performClick();
                assertEquals(target.getName(), started(screen).getComponent().getClassName());
                targets.remove(text(task, R.id.tv_item_name));
            }
        }
        assertTrue(targets.isEmpty());
    }

    @Test
    public void giftList_realGoodTakesAnAddress_soldOutRefused() throws Exception {
        // A balance of 1000 pays for one 200-point gift.
        String userid = signIn(1000);
        GiftListActivity gifts = open(GiftListActivity.class, null);
        RecyclerView list = goods(gifts, R.id.gift_list_recyclerview);
        // Row 1 is out of stock: its button reads sold out and is disabled.
        View cup = row(list, 1);
        assertEquals("已兑完", text(cup, R.id.tv_item_exchange));
        assertFalse(cup.findViewById(R.id.tv_item_exchange).isEnabled());
        // The stock of good 1, the gift shown in row 0.
        int stock = good(1).get("leftnum").getAsInt();

        deliver(gifts, row(list, 0), "兑换成功！");
        // 1000 less 200 leaves 800.
        assertEquals(800, point());
        synchronized (mBackEnd.db) {
            assertEquals(stock - 1, good(1).get("leftnum").getAsInt());
            JsonObject exchange = mBackEnd.find("exchanges", "userid", userid);
            assertEquals("上海市徐汇区漕溪北路 1 号", exchange.get("address").getAsString());
            assertEquals("13912345678", exchange.get("mobile").getAsString());
            // The exchange is logged as a spend of 200 points.
            assertEquals(-200, mBackEnd.find("pointlogs", "userid", userid).get("num").getAsInt());
            // Stock is set to 0 so the next try of the same gift is refused.
            good(1).addProperty("leftnum", 0);
        }
        // Refused only after the address form is sent, and the balance is unchanged.
        deliver(gifts, row(list, 0), "已兑完");
        assertEquals(800, point());
        cup.performClick();
        assertEquals("已兑完", detailButton(started(gifts)).getText().toString());
    }

    @Test
    public void couponList_dayQuotaUsedUp_thenOutForToday() throws Exception {
        signIn(1000);
        CouponExchangeActivity coupons = open(CouponExchangeActivity.class, null);
        RecyclerView list = goods(coupons, R.id.coupon_list_recyclerview);
        // Row 1 is the 250-point coupon.
        View coupon = row(list, 1);
        assertEquals("精品课程券", text(coupon, R.id.tv_item_name));
        exchange(coupon.findViewById(R.id.tv_exchange), "确定花费250积分兑换？", "兑换成功！");
        // A second exchange on the same day is refused by the day quota.
        exchange(coupon.findViewById(R.id.tv_exchange), "确定花费250积分兑换？", "今日已兑完");
        // Only the first exchange charged: 1000 - 250 = 750.
        assertEquals(750, point());

        coupon.findViewById(R.id.ll_coupons).performClick();
        assertEquals("今日已兑完", detailButton(started(coupons)).getText().toString());
    }

    @Test
    public void detail_enoughPointsExchange_tooFewRefused() throws Exception {
        // 30 points is below the 100-point cost, so the exchange is refused.
        signIn(30);
        CouponExchangeActivity coupons = open(CouponExchangeActivity.class, null);
        RecyclerView list = goods(coupons, R.id.coupon_list_recyclerview);
        exchange(row(list, 0).findViewById(R.id.tv_exchange), "确定花费100积分兑换？", "积分不足");
        row(list, 0).findViewById(R.id.ll_coupons).performClick();
        Intent toDetail = started(coupons);
        assertEquals("积分不足", detailButton(toDetail).getText().toString());
        assertEquals(30, point());

        // A second user with 120 points; the same detail intent is reopened, now as that user.
        signIn(120);
        TextView exchange = detailButton(toDetail);
        exchange(exchange, "确定花费100积分兑换？", "兑换成功！");
        assertEquals("已兑换", exchange.getText().toString());
        // 120 - 100 = 20.
        assertEquals(20, point());
    }

    @Test
    public void docs_exchangedInStoreAndList_thenDownloadedByThatUserOnly() throws Exception {
        signIn(200);
        ActivityController<MyPointActivity> controller = Robolectric.buildActivity(MyPointActivity.class).setup();
        ViewGroup store = tab(controller.get(), 0).findViewById(R.id.ll_exchange_list);
        Wait.until("store", () -> store.getChildCount() == 3);
        // Section 1 of the store holds documents; row 0 is its first.
        View doc = row(store.getChildAt(1).findViewById(R.id.rv_home_list), 0);
        exchange(doc.findViewById(R.id.tv_item_exchange), "确定花费50积分兑换？", "兑换成功！");
        // Returning to the screen reloads the balance: 200 - 50 = 150.
        controller.pause().stop().restart().start().resume();
        TextView balance = controller.get().findViewById(R.id.tv_point);
        Wait.until("balance after the exchange", () -> balance.getText().toString().equals("150"));
        ViewGroup records = tab(controller.get(), 1).findViewById(R.id.ll_exchange_list);
        Wait.until("record", () -> records.getChildCount() == 1
                && text(records, R.id.tv_item_title).equals("产品经理入门"));

        PPTListActivity docs = open(PPTListActivity.class, null);
        RecyclerView list = goods(docs, R.id.doc_list_recyclerview);
        assertEquals("运营增长实战.ppt", text(row(list, 1), R.id.tv_item_title));
        exchange(row(list, 1).findViewById(R.id.tv_item_exchange), "确定花费80积分兑换？", "兑换成功！");
        // 150 - 80 = 70.
        assertEquals(70, point());
        row(list, 1).performClick();
        TextView button = detailButton(started(docs));
        assertEquals("查看文档", button.getText().toString());
        button.performClick();
        // The view button opens WebActivity on a download URL whose data parameter is URL-encoded.
        String url = started((Activity) button.getContext()).getStringExtra(WebActivity.PARAM_URL);
        assertTrue(url, url.matches("https://app\\.example/api/doc/download\\?data=[A-Za-z0-9%]+"));
        assertTrue(fetch(url).contains("第一章 增长模型"));

        // A data parameter built the same way for user 1002, who never exchanged document 2, is
        // answered with a refusal.
        Map<String, Object> other = new HashMap<>();
        other.put("userid", "1002");
        other.put("goodsid", 7);
        other.put("docid", 2);
        assertTrue(fetch("https://app.example/api/doc/download?data="
                + Uri.encode(SecurityUtil.enMove(new Gson().toJson(other)))).contains("请先兑换该文档"));
    }

    /** A user of this test's own with the balance, signed in. */
    private String signIn(int point) {
        String userid;
        synchronized (mBackEnd.db) {
            // Starts at 1000, so the first new id is at least 1001. With 1001 and 1002 as the
            // highest ids, the new user is 1003.
            long last = 1000;
            for (JsonElement e : mBackEnd.table("users")) {
                last = Math.max(last, e.getAsJsonObject().get("userid").getAsLong());
            }
            userid = String.valueOf(last + 1);
            JsonObject user = new JsonObject();
            user.addProperty("userid", userid);
            user.addProperty("point", point);
            // The new row carries only userid and point.
            mBackEnd.table("users").add(user);
        }
        signIn(userid);
        return userid;
    }

    private void signIn(String userid) {
        UserUtils.setUserInfo(mApp, new Gson().fromJson("{\"userid\": \"" + userid + "\"}", UserInfo.class));
    }

    private int point() {
        synchronized (mBackEnd.db) {
            // The signed-in user's current balance, read under the lock.
            return mBackEnd.find("users", "userid", UserUtils.getUserId(mApp)).get("point").getAsInt();
        }
    }

    private JsonObject good(int id) {
        // The id is passed to find as text.
        return mBackEnd.find("pointgoods", "id", "" + id);
    }

    /** Taps the exchange button, confirms the dialog and waits for the toast. */
    private static void exchange(View button, String question, String toast) throws Exception {
        // Reset first so an older toast cannot satisfy the wait.
        ShadowToast.reset();
        button.performClick();
        confirm(question);
        Wait.until(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Exchanges the gift in the row, with an address given on DeliveryInfoActivity. */
    private static void deliver(Activity gifts, View gift, String toast) throws Exception {
        gift.findViewById(R.id.tv_item_exchange).performClick();
        confirm("确定花费200积分兑换？");
        // The confirmed gift starts the delivery form for a result.
        ShadowActivity.IntentForResult next = shadowOf(gifts).getNextStartedActivityForResult();
        DeliveryInfoActivity form = open(DeliveryInfoActivity.class, next.intent);
        TextView submit = form.findViewById(R.id.tv_submit);
        ((EditText) form.findViewById(R.id.edt_name)).setText("李明");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("13912345678");
        // Submit stays disabled while the address is empty.
        assertFalse(submit.isEnabled());
        ((EditText) form.findViewById(R.id.edt_address)).setText("上海市徐汇区漕溪北路 1 号");
        submit.performClick();
        assertTrue(form.isFinishing());
        ShadowToast.reset();
        // The form's result is handed back by hand; the exchange and its toast follow from that
        // result.
        shadowOf(gifts).receiveResult(next.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Wait.until(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirm(String question) {
        // Idles so the dialog opened by the tap exists.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, question, View.FIND_VIEWS_WITH_TEXT);
        // The question must appear exactly once.
        assertEquals(1, views.size());
        dialog.getWindow().getDecorView().findViewsWithText(views, "确认", View.FIND_VIEWS_WITH_TEXT);
        // The second search appends to the same list, so index 1 is the first confirm view found
        // after the question.
        views.get(1).performClick();
    }

    /** The list of goods on the screen, once they are in. */
    private static RecyclerView goods(Activity screen, int id) throws Exception {
        RecyclerView list = screen.findViewById(id);
        Wait.until("goods", () -> list.getAdapter() != null);
        return list;
    }

    /** The exchange button of the detail screen that a list opened, once it shows. */
    private static TextView detailButton(Intent toDetail) throws Exception {
        TextView button = open(ExchangeDetailActivity.class, toDetail).findViewById(R.id.tv_exchange);
        Wait.until("exchange button", () -> button.getVisibility() == View.VISIBLE);
        return button;
    }

    /** The view of the MyPointActivity tab, once it is made. */
    private static View tab(MyPointActivity screen, int index) throws Exception {
        ViewPager pager = screen.findViewById(R.id.point_list_viewpager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // A tab's fragment has a view only once the pager has created it, so the test waits for
        // it.
        Wait.until("tab " + index, () -> tabs.getItem(index).getView() != null);
        return tabs.getItem(index).getView();
    }

    private static View row(RecyclerView list, int position) {
        // The position must already be laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream a single token.
            return in.useDelimiter("\\A").next();
        }
    }
}
