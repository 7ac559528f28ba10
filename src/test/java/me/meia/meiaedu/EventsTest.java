/*
 * Drives the event page, sign-up form, payment detail and my-events screens under Robolectric,
 * checking what they show and the rows they leave in mBackEnd's tables. Each test signs a user in
 * and opens a screen through the event or myEvents helpers, which block until the screen has
 * loaded. Tests read or edit mBackEnd's tables only under the lock on mBackEnd.db, the lock the
 * back end's replies also take. The signUp helper finds the order that a form submit wrote, so a
 * test can compare what a screen showed with what was stored.
 */
package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.clickFor;
import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.row;
import static me.meia.meiaedu.Screens.sheet;
import static me.meia.meiaedu.Screens.signIn;
import static me.meia.meiaedu.Screens.started;
import static me.meia.meiaedu.Screens.text;
import static me.meia.meiaedu.Screens.toEnd;
import static me.meia.meiaedu.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xing.loadmore.RecyclerViewWithFooter;

import me.meia.meiaedu.activity.ActivitiesDetailActivity;
import me.meia.meiaedu.activity.ApplyDetailActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.MyActivitiesActivity;
import me.meia.meiaedu.activity.MyActivitiesDetailActivity;
import me.meia.meiaedu.activity.PayDetailActivity;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.SharePlateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Events and sign-ups from their screens against the back-end stand-in: an event's page and its
 * sign-up bar (free, paid, full, closed, not yet open, ended, signed out), the sign-up form and the
 * order it makes, and the user's sign-ups with their detail. Each test's changes to the back end's
 * store are undone after it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends StandInTest {

    @Test
    public void freeEvent_formRefusesThenSignsUp_pendingOnReturn_acceptedAndRefusedShowTheirState() throws Exception {
        // User 1001 holds no order for event 1 at first, which the null check after the gender
        // refusal confirms.
        signIn(mApp, "1001");
        // event waits until the bar shows this text and checks that the bar is clickable, since
        // the text starts with "立即报名".
        ActivityController<ActivitiesDetailActivity> controller = event("1", "立即报名");
        ActivitiesDetailActivity screen = controller.get();
        View page = screen.getWindow().getDecorView();
        assertEquals("时间：05-20 14:00 至 05-20 17:00", text(page, R.id.tv_time));
        assertEquals("地点：北京市 朝阳区星光大厦 3 层", text(page, R.id.tv_address));
        assertEquals("剩余49个名额", text(page, R.id.tv_last_num));
        assertEquals("1人已报名", text(page, R.id.tv_num));
        assertEquals("星光技术学院", text(page, R.id.tv_team_name));
        screen.findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharePlateDialog);

        // Clicking the bar starts the form; the page is paused and stopped so that restarting it
        // later makes it load the sign-up state again.
        screen.findViewById(R.id.rl_apply).performClick();
        controller.pause().stop();
        // started gives the intent that the bar's click started, and open builds the form from it.
        ApplyDetailActivity form = open(ApplyDetailActivity.class, started(screen));
        assertEquals("免费", text(form.getWindow().getDecorView(), R.id.tv_price));
        assertEquals("北京市 朝阳区星光大厦 3 层", text(form.getWindow().getDecorView(), R.id.tv_address));
        // Each submit is refused with a message naming one problem: first the empty name, then the
        // phone, then the missing gender.
        clickFor(form, R.id.tv_apply, "请输入姓名");
        type(form, R.id.edt_name, "李明");
        // "1391234567" has ten digits and is refused as a phone number, while "13912345678", with
        // eleven, passes.
        type(form, R.id.edt_phone, "1391234567");
        clickFor(form, R.id.tv_apply, "请输入正确的手机号");
        type(form, R.id.edt_phone, "13912345678");
        type(form, R.id.edt_city, "北京");
        type(form, R.id.edt_company, "星光科技");
        type(form, R.id.edt_position, "工程师");
        clickFor(form, R.id.tv_apply, "请选择性别");
        // None of the refused submits wrote an order.
        assertNull(signUp("1001", 1));
        form.findViewById(R.id.ll_gender).performClick();
        sheet("男");
        form.findViewById(R.id.tv_apply).performClick();
        // The form finishes only once the back end has taken the sign-up.
        Wait.until("signed up", form::isFinishing);
        JsonObject order = signUp("1001", 1);
        // A checkstatus of "1" is the state that the event page later shows as "等待审核".
        assertEquals("1", order.get("checkstatus").getAsString());
        synchronized (mBackEnd.db) {
            // The attendee row is tied to the order by orderid, and its six fields are joined with
            // spaces so that one comparison checks them all.
            JsonObject attendee = mBackEnd.find("orderusers", "orderid", order.get("id").getAsString());
            assertEquals("李明 13912345678 北京 星光科技 工程师 男", String.join(" ", attendee.get("name").getAsString(),
                    attendee.get("phone").getAsString(), attendee.get("city").getAsString(), attendee.get("company").getAsString(),
                    attendee.get("position").getAsString(), attendee.get("sex").getAsString()));
        }

        // Restarting the page makes it fetch the sign-up state again, so the bar changes to "等待审核"
        // and stops taking clicks.
        controller.restart().start().resume();
        Wait.until("pending", () -> "等待审核".equals(text(page, R.id.tv_apply)));
        assertEquals("审核结果将以邮件/短信方式通知您", text(page, R.id.tv_apply_desc));
        assertFalse(screen.findViewById(R.id.rl_apply).isClickable());

        // Users 1002 and 1004 already hold orders for event 1, so their bars show the accepted and
        // refused states, and the refused one carries its reason in tv_apply_desc.
        signIn(mApp, "1002");
        event("1", "报名成功");
        signIn(mApp, "1004");
        View refused = event("1", "审核不通过").get().getWindow().getDecorView();
        assertEquals("免费活动，人数众多，还望海涵", text(refused, R.id.tv_apply_desc));
    }

    @Test
    public void paidEvent_signUpOpensItsUnpaidOrder_aPaidOneShowsSuccess() throws Exception {
        signIn(mApp, "1001");
        // For a paid event the signed-in bar appends the price as "99.0".
        ActivitiesDetailActivity screen = event("2", "立即报名（99.0）").get();
        screen.findViewById(R.id.rl_apply).performClick();
        ApplyDetailActivity form = open(ApplyDetailActivity.class, started(screen));
        // The form's submit button shows the same price with two decimals and the currency sign.
        assertEquals("¥99.00 提交订单", text(form.getWindow().getDecorView(), R.id.tv_apply));
        type(form, R.id.edt_name, "李明");
        type(form, R.id.edt_phone, "13912345678");
        // The submit goes through with only the name and phone filled.
        form.findViewById(R.id.tv_apply).performClick();
        // Instead of finishing, the form starts PayDetailActivity, carrying the new order's id
        // under "orderId".
        Intent pay = started(form);
        assertEquals(PayDetailActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject order = signUp("1001", 2);
        assertEquals(order.get("id").getAsString(), pay.getStringExtra("orderId"));
        // A paystatus of "1" is what the payment detail shows as "未付款".
        assertEquals("1", order.get("paystatus").getAsString());
        assertFalse(form.isFinishing());

        PayDetailActivity detail = open(PayDetailActivity.class, pay);
        View page = detail.getWindow().getDecorView();
        // The detail loads the order after it opens, so the test waits for the title before
        // reading the other fields.
        Wait.until("the order", () -> "Java 性能调优工作坊".equals(text(page, R.id.tv_title)));
        assertEquals("未付款", text(page, R.id.tv_state));
        assertEquals("¥99.00", text(page, R.id.tv_pay_price));

        // User 1004 holds a paid order for event 2, so the bar reads "报名成功".
        signIn(mApp, "1004");
        event("2", "报名成功");
    }

    @Test
    public void fullClosedNotOpenAndEndedEvents_stayShutOnReturn_signedOutGoesToLogin() throws Exception {
        signIn(mApp, "1001");
        // Each pair is an event id and the bar text its state gives; none starts with "立即报名", so
        // event also asserts that the bar takes no clicks.
        String[][] shut = {{"3", "报名人数已满"}, {"5", "报名已截止"}, {"8", "报名即将开始"}, {"4", "活动已结束"}};
        for (String[] event : shut) {
            ActivityController<ActivitiesDetailActivity> controller = event(event[0], event[1]);
            // A full pause, stop, restart, start and resume makes the page fetch its state again.
            controller.pause().stop().restart().start().resume();
            // No view changes for the test to wait on, so it waits a fixed 500 ms for any reply
            // before checking that the bar kept its text.
            long settled = System.currentTimeMillis() + 500;
            Wait.until("replies", () -> System.currentTimeMillis() > settled);
            assertEquals(event[1], text(controller.get().getWindow().getDecorView(), R.id.tv_apply));
            assertFalse(controller.get().findViewById(R.id.rl_apply).isClickable());
        }

        // Clearing the user info signs the user out.
        UserUtils.setUserInfo(mApp, null);
        // Signed out, the paid bar writes the price as "¥99.00", not as the signed-in "99.0".
        event("2", "立即报名（¥99.00）");
        ActivitiesDetailActivity screen = event("1", "立即报名").get();
        // With no user, the bar's click starts LoginActivity instead of the form.
        screen.findViewById(R.id.rl_apply).performClick();
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void myEvents_twoPages_aRowOpensItsDetailAndCode_anEmptyLaterPageEnds_noneShowsEmpty() throws Exception {
        signIn(mApp, "1004");
        RecyclerViewWithFooter list = myEvents().findViewById(R.id.recyclerview);
        // User 1004's sign-ups fill two pages, and the list ends at 11 rows.
        assertEquals(11, toEnd(list));
        View first = row(list, 0);
        assertEquals("品牌设计工作坊", text(first, R.id.tv_title));
        assertEquals("2024-06-20 10:00", text(first, R.id.tv_time));
        assertEquals("线下活动", text(first, R.id.tv_type));
        assertEquals("审核中", text(first, R.id.tv_state));
        assertEquals("审核不通过", text(row(list, 2), R.id.tv_state));
        first.performClick();
        // The row's click starts the detail from the list's activity, carrying orderId "211" for
        // the first row.
        Intent intent = started((Activity) list.getContext());
        assertEquals("211", intent.getStringExtra("orderId"));

        MyActivitiesDetailActivity detail = open(MyActivitiesDetailActivity.class, intent);
        View page = detail.getWindow().getDecorView();
        Wait.until("the sign-up", () -> "品牌设计工作坊".equals(text(page, R.id.tv_title)));
        // The detail writes the time as month and day with a range, not in the list's date format.
        assertEquals("6月20日 13:30 至 6月20日 17:30", text(page, R.id.tv_time));
        assertEquals("杭州 滨江区设计小镇", text(page, R.id.tv_address));
        assertEquals("211", text(page, R.id.tv_order_no));
        assertEquals("129.00", text(page, R.id.tv_price));
        assertEquals("审核中", text(page, R.id.tv_state));
        // The phone is shown masked in its middle digits.
        assertEquals("林安 星光科技 工程师 138****0004", text(page, R.id.tv_name) + " " + text(page, R.id.tv_company)
                + " " + text(page, R.id.tv_position) + " " + text(page, R.id.tv_phone));
        ImageView code = detail.findViewById(R.id.iv_code);
        // The code image is set after the screen opens, so the test waits for a drawable.
        Wait.until("the code image", () -> code.getDrawable() != null);
        detail.findViewById(R.id.tv_activities_detail).performClick();
        // The link to the event starts its page with the event id "12".
        assertEquals("12", started(detail).getStringExtra("id"));

        RecyclerViewWithFooter shrunk = myEvents().findViewById(R.id.recyclerview);
        // A second list is opened and left loading page 1 before the store is changed.
        Wait.until("page 1", () -> shrunk.getState() == RecyclerViewWithFooter.STATE_LOADING);
        synchronized (mBackEnd.db) {
            // With two of the user's orders removed, the later page comes back empty: the list
            // ends at 10 rows and the empty text stays hidden.
            mBackEnd.table("orders").remove(mBackEnd.find("orders", "id", "201"));
            mBackEnd.table("orders").remove(mBackEnd.find("orders", "id", "202"));
        }
        assertEquals(10, toEnd(shrunk));
        assertEquals(View.GONE, ((Activity) shrunk.getContext()).findViewById(R.id.tv_empty_show).getVisibility());

        // User 1003 has no sign-ups, so the list shows the empty text.
        signIn(mApp, "1003");
        MyActivitiesActivity none = myEvents();
        Wait.until("the empty text", () -> none.findViewById(R.id.tv_empty_show).getVisibility() == View.VISIBLE);
    }

    /** The event's page, once its sign-up bar reads the text. */
    private ActivityController<ActivitiesDetailActivity> event(String id, String bar) throws Exception {
        // setup takes the page through create, start and resume, so it requests its data right
        // away.
        ActivityController<ActivitiesDetailActivity> controller = Robolectric.buildActivity(ActivitiesDetailActivity.class,
                new Intent(mApp, ActivitiesDetailActivity.class).putExtra("id", id)).setup();
        View page = controller.get().getWindow().getDecorView();
        // Both the text and the bar's visibility must hold before the page counts as loaded.
        Wait.until(bar, () -> bar.equals(text(page, R.id.tv_apply)) && page.findViewById(R.id.rl_apply).getVisibility() == View.VISIBLE);
        // A bar starting with "立即报名" must be clickable and any other must not; "立即报名（99.0）" is
        // clickable, "报名成功" is not.
        assertEquals(!bar.startsWith("立即报名"), !page.findViewById(R.id.rl_apply).isClickable());
        return controller;
    }

    private MyActivitiesActivity myEvents() {
        return open(MyActivitiesActivity.class, new Intent(mApp, MyActivitiesActivity.class));
    }

    /** The user's sign-up order for the event, or null. */
    private JsonObject signUp(String userid, int event) {
        // Takes the first order whose userid, type "activity" and courseid all match, comparing
        // courseid as a number and userid as a string, and returns null when none does.
        synchronized (mBackEnd.db) {
            for (JsonElement e : mBackEnd.table("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("userid").getAsString().equals(userid) && "activity".equals(order.get("type").getAsString())
                        && order.get("courseid").getAsInt() == event) {
                    return order;
                }
            }
        }
        return null;
    }
}
