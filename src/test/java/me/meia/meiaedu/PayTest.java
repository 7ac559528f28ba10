/*
 * Drives the payment and coupon screens with Robolectric against the BackEnd, reading screen text,
 * started intents, toasts and the BackEnd's rows. Billing answers come from static flags on
 * PayTask and WXAPIFactory: a test sets a flag before paying, and billingUnpaid clears both after
 * each test. A WeChat answer returns as an intent to WXPayEntryActivity that the test must open,
 * while Alipay answers on the paying screen itself. BackEndPay.paid delivers the provider's notice
 * to the back end. Reads of BackEnd rows lock mBackEnd.db because its server thread changes them.
 */
package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.periodIcon;
import static me.meia.meiaedu.Screens.row;
import static me.meia.meiaedu.Screens.started;
import static me.meia.meiaedu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.meia.meiaedu.activity.AccountSafeActivity;
import me.meia.meiaedu.activity.AddCouponsActivity;
import me.meia.meiaedu.activity.CouponExchangeActivity;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.MyCouponsActivity;
import me.meia.meiaedu.activity.MyPointActivity;
import me.meia.meiaedu.activity.PayDetailActivity;
import me.meia.meiaedu.activity.TeamPayActivity;
import me.meia.meiaedu.common.utils.AppUtils;
import me.meia.meiaedu.wxapi.WXPayEntryActivity;
import me.meia.standin.BackEndPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The paying jobs from their screens against the back-end stand-in and the billing stand-ins:
 * a course order's detail with a coupon, binding first and WeChat and Alipay cancelled or paid;
 * a member package bought from the course's subscribe dialog; the coupon list and picker, codes
 * redeemed, a coupon bought with points. Billing answers unpaid; these tests alone set it paid,
 * and give the back end the provider's notice (BackEndPay.paid). Seed: 1001 (phone) paid order 2
 * of the live course 26; 1002 (e-mail only) eleven coupons; course 16 paid, 10 a member course.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends StandInTest {

    @After
    public void billingUnpaid() {
        // The flags are static, so without this reset a paid answer would carry into the next
        // test.
        PayTask.sPaid = false;
        WXAPIFactory.sPaid = false;
        AppUtils.clearFastFlag();
    }

    @Test
    public void payDetail_couponOff_cancelledBothWays_thenPaidAndTheCourseIsBought() throws Exception {
        Screens.signIn(mApp, "1002");
        CourseDetailActivity course = Screens.openCourse(mApp, "16");
        // On a course not yet bought, oper_ll starts PayDetailActivity with the new order's id as
        // its orderId extra.
        course.findViewById(R.id.oper_ll).performClick();
        Intent toPay = started(course);
        PayDetailActivity pay = open(PayDetailActivity.class, toPay);
        Wait.until("unpaid", () -> "未付款".equals(text(pay, R.id.tv_state)));
        Wait.until("bound e-mail", () -> "student@edu.example".equals(text(pay, R.id.tv_bind_phone)));
        // The full course price, before any coupon.
        assertEquals("¥199.00", text(pay, R.id.tv_pay_price));

        // the picker lists the coupons that apply: not used, not expired, minprice at most 199
        pay.findViewById(R.id.rl_coupons).performClick();
        // The picker was started for a result; its intent is kept so the result can be handed
        // back.
        Intent toCoupons = started(pay);
        MyCouponsActivity picker = open(MyCouponsActivity.class, toCoupons);
        RecyclerView list = picker.findViewById(R.id.coupon_list_recyclerview);
        Wait.until("usable coupons", () -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        // The last adapter item is the footer, so the loop stops one item short.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(text(row(list, i), R.id.tv_name));
        }
        assertEquals(Arrays.asList("生日课程券", "会员日课程券", "设计课程券", "直播课程券", "新人课程券"), names);
        // Row 4 is the fifth usable coupon. Picking it finishes the picker with result code 111.
        row(list, 4).findViewById(R.id.ll_coupons).performClick();
        assertEquals(111, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // is given to the pay screen by hand.
        shadowOf(pay).receiveResult(toCoupons, 111, shadowOf(picker).getResultIntent());
        assertEquals("-10.0", text(pay, R.id.tv_add_coupons));
        // 199.00 less the coupon's 10 gives 189.00.
        assertEquals("¥189.00", text(pay, R.id.tv_pay_price));

        // cancelled in WeChat, then in Alipay: this screen alone answers; the order stays unpaid
        cancelledBothWays(pay);
        // After both cancelled tries, the order records the last method chosen (Alipay), coupon id
        // 2 and paystatus 1, the unpaid state.
        JsonObject order = order(toPay.getStringExtra("orderId"));
        assertEquals("alipay", field(order, "paytype"));
        assertEquals("2", field(order, "discountid"));
        assertEquals("1", field(order, "paystatus"));

        // WeChat answers paid, but no notice has reached the back end: its state is asked by orderno
        open(WXPayEntryActivity.class, wechatPaid(pay));
        // The not-paid toast and the unchanged state show that the screen goes by the BackEnd's
        // answer, not WeChat's.
        Wait.until("not paid yet", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未付款", text(pay, R.id.tv_state));

        // Alipay answers paid: paid at once, and the course detail below does not answer
        PayTask.sPaid = true;
        pay.findViewById(R.id.ll_pay_alipay).performClick();
        // Reset after choosing the method, so the zero count below covers only the payment.
        ShadowToast.reset();
        pay.findViewById(R.id.tv_pay).performClick();
        Wait.until("paid", () -> "已付款".equals(text(pay, R.id.tv_state)));
        assertEquals(0, ShadowToast.shownToastCount());
        // The notice comes after the screen already shows paid; it is what marks coupon 2 used.
        BackEndPay.paid(mBackEnd, field(order, "orderno"));
        assertEquals("1", field(mBackEnd.find("coupons", "id", "2"), "isused"));
        // Once paid, the pay button becomes a link to the bought course, here 16.
        assertEquals("查看课程", text(pay, R.id.tv_pay));
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("16", started(pay).getStringExtra("courseId"));
        // A freshly opened course detail now shows the bought state.
        assertEquals("已购买", text(Screens.openCourse(mApp, "16"), R.id.tv_detail_btn));
    }

    @Test
    public void payDetail_paidLiveOrderOpensItsCourse_andNeitherPhoneNorMailMustBindFirst() throws Exception {
        Screens.signIn(mApp, "1001");
        PayDetailActivity paid = open(PayDetailActivity.class,
                new Intent(mApp, PayDetailActivity.class).putExtra("orderId", "2"));
        Wait.until("paid", () -> "已付款".equals(text(paid, R.id.tv_state)));
        Wait.until("bound phone", () -> "13800000001".equals(text(paid, R.id.tv_bind_phone)));
        // A paid order hides the payment choices.
        assertEquals(View.GONE, paid.findViewById(R.id.ll_pay).getVisibility());
        paid.findViewById(R.id.tv_pay).performClick();
        assertEquals("26", started(paid).getStringExtra("courseId"));

        // A new user with no phone bound, so the pay detail must ask to bind first.
        JsonObject user = Screens.newUser(mBackEnd, mApp);
        CourseDetailActivity course = Screens.openCourse(mApp, "15");
        course.findViewById(R.id.oper_ll).performClick();
        Intent toPay = started(course);
        // Built through a controller so the screen can later be taken away and back.
        ActivityController<PayDetailActivity> controller = Robolectric.buildActivity(PayDetailActivity.class, toPay).setup();
        PayDetailActivity pay = controller.get();
        Wait.until("bind first", () -> "绑定手机号".equals(text(pay, R.id.tv_bind_phone)));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_bind_warn).getVisibility());
        // Paying while unbound only shows the need_bind_phone toast, and the order never receives
        // an orderno.
        Screens.clickFor(pay, R.id.tv_pay, mApp.getString(R.string.need_bind_phone));
        assertFalse(order(toPay.getStringExtra("orderId")).has("orderno"));

        pay.findViewById(R.id.ll_bind).performClick();
        assertEquals(AccountSafeActivity.class.getName(), started(pay).getComponent().getClassName());
        // The phone is written onto the BackEnd row directly, under its lock, in place of going
        // through the account screen.
        synchronized (mBackEnd.db) {
            user.addProperty("mobile", "13911112222");
        }
        // Leaving and returning makes the screen load the user again, which picks up the new
        // phone.
        controller.pause().stop().restart().start().resume();
        Wait.until("bound on return", () -> "13911112222".equals(text(pay, R.id.tv_bind_phone)));
        assertEquals(View.GONE, pay.findViewById(R.id.tv_bind_warn).getVisibility());
        pay.findViewById(R.id.tv_pay).performClick();
        // Now bound, paying reaches WeChat; wechat checks that its answer intent was started.
        wechat(pay);
    }

    @Test
    public void teamPay_fromSubscribing_cancelledBothWays_thenWechatPaidMakesAMember() throws Exception {
        JsonObject user = Screens.newUser(mBackEnd, mApp);
        CourseDetailActivity course = Screens.openCourse(mApp, "10");
        assertEquals("立即订阅", text(course, R.id.tv_detail_btn));
        // A member course that is not yet subscribed shows the lock icon on this period row.
        assertEquals(R.drawable.icon_period_lock, periodIcon(course, 0, 1));
        AppUtils.clearFastFlag();
        course.findViewById(R.id.oper_ll).performClick();
        // The packages dialog is filled by a reply, so the test waits until the dialog and its
        // list exist.
        Wait.until("packages", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.content_rv) != null);
        RecyclerView taocans = ShadowDialog.getLatestDialog().findViewById(R.id.content_rv);
        assertEquals(3, taocans.getAdapter().getItemCount());
        row(taocans, 0).performClick();
        // The package opens TeamPayActivity for a result with request code 103; that result is
        // later handed to the course.
        ShadowActivity.IntentForResult toPay = shadowOf(course).getNextStartedActivityForResult();
        assertEquals(103, toPay.requestCode);
        shadowOf(course).clearNextStartedActivities();
        // opened without its package, the screen's pay button asks for no order
        open(TeamPayActivity.class, new Intent()).findViewById(R.id.tv_pay).performClick();
        TeamPayActivity pay = open(TeamPayActivity.class, toPay.intent);
        assertEquals("星光技术学院", text(pay, R.id.tv_detail_name));
        assertEquals("月度会员", text(pay, R.id.tv_subscribe_name));
        // The package name and price shown for the package in row 0.
        assertEquals("30.00", text(pay, R.id.tv_subscribe_price));

        // cancelled in WeChat, then in Alipay: this screen alone answers; the package stays unpaid
        cancelledBothWays(pay);
        // The order from both tries is the user's latest: type member, package 1, still unpaid.
        JsonObject order = lastOrder(user);
        assertEquals("member", field(order, "type"));
        assertEquals("1", field(order, "taocanid"));
        assertEquals("1", field(order, "paystatus"));

        // WeChat answers paid and the provider's notice reached the back end: a member for 30 days
        Intent wechat = wechatPaid(pay);
        // Here the notice reaches the BackEnd before the WeChat answer is opened, so the screen's
        // check finds the order paid.
        BackEndPay.paid(mBackEnd, field(lastOrder(user), "orderno"));
        open(WXPayEntryActivity.class, wechat);
        Wait.until("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The screen finishes after a delay; two seconds of looper time let it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        synchronized (mBackEnd.db) {
            // The membership ends 30 days from today; startsWith compares only the date part of
            // endtime.
            String endtime = field(mBackEnd.find("members", "userid", field(user, "userid")), "endtime");
            assertTrue(endtime.startsWith(LocalDate.now().plusDays(30).toString()));
        }

        // the detail reloads: the course is the member's now
        shadowOf(course).receiveResult(toPay.intent, Activity.RESULT_OK, null);
        Wait.until("member", () -> "打赏".equals(text(course, R.id.tv_detail_btn)));
        assertEquals(R.drawable.icon_period_play, periodIcon(course, 0, 1));
    }

    @Test
    public void myCoupons_pagedToTheEnd_usedAndExpiredDisabled() throws Exception {
        Screens.signIn(mApp, "1002");
        MyCouponsActivity coupons = open(MyCouponsActivity.class, null);
        RecyclerViewWithFooter list = coupons.findViewById(R.id.coupon_list_recyclerview);
        Wait.until("first page", () -> list.getAdapter() != null);
        // One page of 10 coupons plus the footer.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        // toEnd pages through the list; here it returns 11, one more than the first page.
        assertEquals(11, Screens.toEnd(list));
        // newest first: 5 expired, 4 used, 3 usable (its minprice, 300, counts only in the picker)
        String[] states = {"已过期", "已使用", null};
        // Rows 7 to 9 are the last three. A null state marks the usable coupon, whose row stays
        // enabled and has no state text to check.
        for (int i = 0; i < 3; i++) {
            View coupon = row(list, 7 + i);
            assertEquals(states[i] == null, coupon.findViewById(R.id.ll_coupons).isEnabled());
            if (states[i] != null) {
                assertEquals(states[i], text(coupon, R.id.tv_state));
            }
        }
        // The usable coupon still shows its 300 minimum, although this list does not filter on it.
        assertEquals("满 300 使用", text(row(list, 9), R.id.tv_min_price));
    }

    @Test
    public void addCoupons_blankUnknownUsedCodes_thenAGoodOneIsListedOnReturn() throws Exception {
        JsonObject user = Screens.newUser(mBackEnd, mApp);
        ActivityController<MyCouponsActivity> controller = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        MyCouponsActivity coupons = controller.get();
        // A new user has no coupons, so the empty text shows.
        Wait.until("none", () -> coupons.findViewById(R.id.tv_empty_show).getVisibility() == View.VISIBLE);
        coupons.findViewById(R.id.tv_add_coupons).performClick();
        AddCouponsActivity add = open(AddCouponsActivity.class, started(coupons));
        // Spaces alone count as blank: the toast shows and the tip line stays hidden.
        Screens.type(add, R.id.edt_coupons_code, "  ");
        Screens.clickFor(add, R.id.tv_coupons_exchange, "输入优惠券不能为空");
        assertEquals(View.INVISIBLE, add.findViewById(R.id.tv_tip).getVisibility());
        // The unknown code and the used code are each refused with a tip line.
        redeem(add, "NOPE2024", "优惠码不存在");
        redeem(add, "JF36150482", "该优惠码已被使用");
        Screens.type(add, R.id.edt_coupons_code, "MEIA2024");
        Screens.clickFor(add, R.id.tv_coupons_exchange, "兑换成功");
        // The screen finishes 1.5 s after a successful redeem.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(add.isFinishing());

        // Returning to the list reloads it: one coupon plus the footer makes 2 items.
        controller.pause().stop().restart().start().resume();
        RecyclerView list = coupons.findViewById(R.id.coupon_list_recyclerview);
        Wait.until("redeemed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + 1);
        assertEquals("春季课程券", text(row(list, 0), R.id.tv_name));
        assertEquals(View.GONE, coupons.findViewById(R.id.tv_empty_show).getVisibility());
        // The code's BackEnd row now belongs to the new user.
        assertEquals(field(user, "userid"), field(mBackEnd.find("coupons", "code", "MEIA2024"), "userid"));
        // Redeeming the same code a second time is refused as used.
        redeem(open(AddCouponsActivity.class, null), "MEIA2024", "该优惠码已被使用");
    }

    @Test
    public void couponBoughtWithPoints_isListedFromItsExchangeRecord() throws Exception {
        JsonObject user = Screens.newUser(mBackEnd, mApp);
        // The balance is set on the BackEnd row under its lock, before any screen reads it.
        synchronized (mBackEnd.db) {
            user.addProperty("point", 100);
        }
        CouponExchangeActivity store = open(CouponExchangeActivity.class, null);
        RecyclerView goods = store.findViewById(R.id.coupon_list_recyclerview);
        Wait.until("goods", () -> goods.getAdapter() != null);
        ShadowToast.reset();
        // Row 0's exchange button opens a confirm dialog; its confirm button is found by its text.
        row(goods, 0).findViewById(R.id.tv_exchange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> confirm = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确认", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        Wait.until("exchanged", () -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()));

        MyPointActivity points = open(MyPointActivity.class, null);
        // Tab 1 of MyPointActivity lists exchange records; exactly one is expected.
        ViewGroup records = Screens.tab(points, R.id.point_list_viewpager, 1).findViewById(R.id.ll_exchange_list);
        Wait.until("record", () -> records.getChildCount() == 1);
        row((RecyclerView) records.getChildAt(0), 0).performClick();
        // Tapping the record opens the coupon list, which must show the bought coupon enabled.
        MyCouponsActivity coupons = open(MyCouponsActivity.class, started(points));
        RecyclerView list = coupons.findViewById(R.id.coupon_list_recyclerview);
        Wait.until("coupon", () -> list.getAdapter() != null);
        View coupon = row(list, 0);
        assertEquals("新人课程券", text(coupon, R.id.tv_name));
        assertEquals("满 100 使用", text(coupon, R.id.tv_min_price));
        assertTrue(coupon.findViewById(R.id.ll_coupons).isEnabled());
    }

    /** The WeChat stand-in's answer that the screen's payment opens (WXPayEntryActivity). */
    private static Intent wechat(Activity screen) throws Exception {
        Intent answer = started(screen);
        // The payment's answer must go to WXPayEntryActivity; callers open it to deliver the
        // answer.
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    /** Pays by WeChat, which answers paid, and returns its answer to open. */
    private static Intent wechatPaid(Activity pay) throws Exception {
        // Set before the tap so the answer intent says paid.
        WXAPIFactory.sPaid = true;
        pay.findViewById(R.id.ll_pay_wechat).performClick();
        // Reset after choosing WeChat, so callers count only the payment's toasts.
        ShadowToast.reset();
        pay.findViewById(R.id.tv_pay).performClick();
        return wechat(pay);
    }

    /**
     * Pays by WeChat, then by Alipay: each answers cancelled, and the screen shows it in the one
     * toast (no other screen answers).
     */
    private void cancelledBothWays(Activity pay) throws Exception {
        String cancel = mApp.getString(R.string.cancel_pay);
        // WeChat first, then Alipay, so the order ends with Alipay as its recorded method.
        for (boolean wechat : new boolean[]{true, false}) {
            pay.findViewById(wechat ? R.id.ll_pay_wechat : R.id.ll_pay_alipay).performClick();
            ShadowToast.reset();
            pay.findViewById(R.id.tv_pay).performClick();
            if (wechat) {
                // Only WeChat answers through WXPayEntryActivity, which must be opened for the
                // screen to hear back.
                open(WXPayEntryActivity.class, wechat(pay));
            }
            Wait.until("cancelled", () -> cancel.equals(ShadowToast.getTextOfLatestToast()));
            // Exactly one toast per round: the screen's own cancel text.
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    private static void redeem(AddCouponsActivity add, String code, String tip) throws Exception {
        Screens.type(add, R.id.edt_coupons_code, code);
        add.findViewById(R.id.tv_coupons_exchange).performClick();
        // The tip line becomes visible once the server's message arrives; its text must then
        // match.
        Wait.until(tip, () -> add.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
        assertEquals(tip, text(add, R.id.tv_tip));
    }

    private JsonObject order(String id) {
        // Locked because the server thread may change the orders table while it is read.
        synchronized (mBackEnd.db) {
            return mBackEnd.find("orders", "id", id);
        }
    }

    private JsonObject lastOrder(JsonObject user) {
        synchronized (mBackEnd.db) {
            JsonObject last = null;
            // Walks the orders in table order and keeps the last one with the user's id; null if
            // the user has none.
            for (JsonElement e : mBackEnd.table("orders")) {
                last = field(e.getAsJsonObject(), "userid").equals(field(user, "userid")) ? e.getAsJsonObject() : last;
            }
            return last;
        }
    }

    private String field(JsonObject row, String key) {
        synchronized (mBackEnd.db) {
            // Null for a missing row or key. getAsString also turns numbers into text, so ids such
            // as 2 compare as "2".
            return row == null || !row.has(key) ? null : row.get(key).getAsString();
        }
    }
}
