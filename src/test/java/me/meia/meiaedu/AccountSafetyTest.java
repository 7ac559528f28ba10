/*
 * Drives the account screens end to end under Robolectric, typing and clicking through the app's
 * own activities while mBackEnd holds users, tasks, devices, point logs and feedback as JSON
 * tables. Tests that need a user copy a seeded one with copyOf, then sign it in either through the
 * login screen (signIn) or by storing it on the device (signedIn). Each test checks both what the
 * screens show and what the back-end rows hold. Every table read or write happens while holding
 * the lock on mBackEnd.db. Screens follow one another through open(…, started(previous)), and
 * replies are awaited with Wait.until rather than asserted at once.
 */
package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.clickFor;
import static me.meia.meiaedu.Screens.newPhone;
import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.sentCode;
import static me.meia.meiaedu.Screens.sheetItem;
import static me.meia.meiaedu.Screens.started;
import static me.meia.meiaedu.Screens.text;
import static me.meia.meiaedu.Screens.tile;
import static me.meia.meiaedu.Screens.type;
import static me.meia.meiaedu.Screens.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.meia.meiaedu.activity.AboutUsActivity;
import me.meia.meiaedu.activity.AccountDeleteActivity;
import me.meia.meiaedu.activity.AccountSafeActivity;
import me.meia.meiaedu.activity.BindThirdActivity;
import me.meia.meiaedu.activity.ClipImageActivity;
import me.meia.meiaedu.activity.ConfirmPhoneActivity;
import me.meia.meiaedu.activity.ConfirmPwdActivity;
import me.meia.meiaedu.activity.DocActivity;
import me.meia.meiaedu.activity.EditInfoActivity;
import me.meia.meiaedu.activity.EditPasswordActivity;
import me.meia.meiaedu.activity.FeedbackActivity;
import me.meia.meiaedu.activity.IntoEmailActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.MyDetailActivity;
import me.meia.meiaedu.activity.PushSettingsActivity;
import me.meia.meiaedu.activity.SettingsActivity;
import me.meia.meiaedu.activity.TestEmailActivity;
import me.meia.meiaedu.activity.TestPhoneActivity;
import me.meia.meiaedu.activity.TestSuccessActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.utils.SPUtils;
import me.meia.meiaedu.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The signed-in user's account jobs from their screens against the back-end stand-in: password,
 * phone and e-mail, third-party links, the profile and its head image, settings, push switches,
 * feedback, deleting the account, and the web pages. Each test works on a copy of a seeded user:
 * 1003 has bound nothing (no phone, password or links; e-mail unverified), 1004 everything.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafetyTest extends StandInTest {

    /**
     * Random values keep the push token and the feedback text distinct for each run.
     */
    private static final Random RANDOM = new Random();


    @Test
    public void changePassword_checksOldAndRepeat_thenNewOneSignsIn() throws Exception {
        // copyOf does not rewrite the password, so the seeded "safe2024" signs the copy in under
        // its new phone.
        JsonObject user = copyOf("1004");
        String phone = field(user, "mobile");
        signIn(phone, "safe2024");
        AccountSafeActivity safe = openSafe("修改密码");
        assertEquals(phone, text(safe, R.id.text_phone));
        assertEquals(field(user, "email"), text(safe, R.id.text_email));
        // The e-mail row is not clickable for this user, whose address shows in place of a verify
        // prompt.
        assertFalse(safe.findViewById(R.id.edit_email).isClickable());

        safe.findViewById(R.id.edit_password).performClick();
        // started(safe) is the intent the click launched, and open builds that screen from it; the
        // same chain links each step below.
        ConfirmPwdActivity confirm = open(ConfirmPwdActivity.class, started(safe));
        type(confirm, R.id.password_edt, "wrong2024");
        confirm.findViewById(R.id.btn_to_next).performClick();
        // The password check waits on the back-end reply, so the error text is awaited rather than
        // read at once.
        waitText(confirm, R.id.txt_error_show, "密码错误");
        type(confirm, R.id.password_edt, "safe2024");
        confirm.findViewById(R.id.btn_to_next).performClick();
        EditPasswordActivity edit = open(EditPasswordActivity.class, started(confirm));
        type(edit, R.id.edt_password, "newsafe1");
        type(edit, R.id.edt_confirm_pwd, "newsafe2");
        edit.findViewById(R.id.btn_confirm).performClick();
        // A mismatch is caught on the screen itself: the error is there right after the click,
        // with no wait.
        assertEquals("两次输入密码不一致", text(edit, R.id.txt_error_show_two));
        type(edit, R.id.edt_confirm_pwd, "newsafe1");
        edit.findViewById(R.id.btn_confirm).performClick();
        TestSuccessActivity done = open(TestSuccessActivity.class, started(edit));
        assertEquals("密码修改成功", text(done, R.id.txt_test_success));
        // Both earlier steps have closed once the success screen starts.
        assertTrue(confirm.isFinishing() && edit.isFinishing());

        // The old password must now be refused with password_error, and the new one must sign in
        // as the same user id.
        signInAgain(user, phone, "safe2024", R.string.password_error, phone, "newsafe1");
    }

    @Test
    public void bareUser_setsPasswordAndBindsPhone_pointsMoveWithoutTaskPoints() throws Exception {
        // The bare user: the safety screen offers "设置密码" instead of "修改密码", and the phone and
        // e-mail rows show their bind and verify prompts.
        JsonObject user = copyOf("1003");
        signedIn(user);
        AccountSafeActivity safe = openSafe("设置密码");
        assertEquals("去绑定", text(safe, R.id.text_phone));
        assertEquals("请验证", text(safe, R.id.text_email));
        safe.findViewById(R.id.edit_password).performClick();
        EditPasswordActivity edit = open(EditPasswordActivity.class, started(safe));
        type(edit, R.id.edt_password, "first123");
        type(edit, R.id.edt_confirm_pwd, "first123");
        edit.findViewById(R.id.btn_confirm).performClick();
        // Setting a password hands "password" = true to the next screen.
        assertTrue(started(edit).getBooleanExtra("password", false));

        safe.findViewById(R.id.edit_phone).performClick();
        TestPhoneActivity bind = open(TestPhoneActivity.class, started(safe));
        // With the phone box still empty, asking for a code only gives the phone_number_error
        // toast.
        clickFor(bind, R.id.txt_get_code, mApp.getString(R.string.phone_number_error));
        String phone = newPhone();
        type(bind, R.id.account_edt, phone);
        clickFor(bind, R.id.txt_get_code, mApp.getString(R.string.send_msg_code_success));
        // A code other than the one sent to this phone must be refused with "短信验证码错误" before the
        // right one binds.
        type(bind, R.id.edt_msg_code, wrong(sentCode(phone)));
        bind.findViewById(R.id.btn_confirm).performClick();
        waitText(bind, R.id.txt_error_show, "短信验证码错误");
        type(bind, R.id.edt_msg_code, sentCode(phone));
        bind.findViewById(R.id.btn_confirm).performClick();
        Intent success = started(bind);
        assertEquals(phone, success.getStringExtra("phone"));
        // reached without MainActivity: no "taskPoints" stored, the points still move
        TestSuccessActivity done = open(TestSuccessActivity.class, success);
        assertEquals("手机验证成功", text(done, R.id.txt_test_success));
        // Binding the phone adds 20 points to the back-end row, and the newest point log for this
        // user names the reason.
        Wait.until("points", () -> point(user) == 20);
        assertEquals("绑定手机", lastLog(user).get("reason").getAsString());

        // Clearing the stored user signs out; signing in with the new phone and the password set
        // above must give the same user id.
        UserUtils.setUserInfo(mApp, null);
        signIn(phone, "first123");
        assertEquals(field(user, "userid"), UserUtils.getUserId(mApp));
        // With a password now set, the row reads "修改密码" and the phone row shows the bound number.
        AccountSafeActivity again = openSafe("修改密码");
        assertEquals(phone, text(again, R.id.text_phone));
    }

    @Test
    public void email_verifiedThroughTheMailLink() throws Exception {
        JsonObject user = copyOf("1003");
        String email = field(user, "email");
        signedIn(user);
        // Unlike the phone test, the task points are stored here, and the success screen is
        // expected to toast the points gained.
        storeTaskPoints();
        AccountSafeActivity safe = openSafe("设置密码");
        safe.findViewById(R.id.edit_email).performClick();
        TestEmailActivity test = open(TestEmailActivity.class, started(safe));
        // An empty address is refused on the screen with input_correct_email.
        clickFor(test, R.id.btn_to_next, mApp.getString(R.string.input_correct_email));
        type(test, R.id.text_email, "student@edu.example");
        test.findViewById(R.id.btn_to_next).performClick();
        // The back end refuses an address already used by another row with "该邮箱已被使用".
        waitText(test, R.id.text_error_show, "该邮箱已被使用");
        type(test, R.id.text_email, email);
        test.findViewById(R.id.btn_to_next).performClick();
        IntoEmailActivity into = open(IntoEmailActivity.class, started(test));
        // the address green, the words before it and after it gray
        Spanned tip = (Spanned) ((TextView) into.findViewById(R.id.text_show_msg)).getText();
        // Three color spans in all, and one of them starts at the first character, so the words
        // before the address are colored too.
        assertEquals(3, tip.getSpans(0, tip.length(), ForegroundColorSpan.class).length);
        assertEquals(1, tip.getSpans(0, 1, ForegroundColorSpan.class).length);
        into.findViewById(R.id.btn_into_email).performClick();
        WebActivity web = open(WebActivity.class, started(into));
        WebView view = web.findViewById(R.id.webView);
        // the mailbox page as the browser gets it; its link verifies and leads on to the site
        String page = read(connect(shadowOf(view).getLastLoadedUrl()).getInputStream());
        // The first href on the mailbox page is the verification link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // connect does not follow redirects, so the verification request answers with its Location
        // header, which is then fed to the web view as a navigation.
        String location = connect(link.group(1)).getHeaderField("Location");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location);
        Intent success = started(web);
        // Reaching the verified location closes the web, e-mail tip and e-mail entry screens
        // together.
        assertTrue(web.isFinishing() && test.isFinishing() && into.isFinishing());
        assertEquals(email, success.getStringExtra("email"));
        // Reset so the wait below can only match a toast raised by the success screen.
        ShadowToast.reset();
        open(TestSuccessActivity.class, success);
        Wait.until("points toast", () -> "绑定邮箱 +20".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, point(user));

        AccountSafeActivity again = openSafe("设置密码");
        assertEquals(email, text(again, R.id.text_email));
        // Once verified, the address shows and the row stops being clickable, as for the fully
        // bound user.
        assertFalse(again.findViewById(R.id.edit_email).isClickable());
    }

    @Test
    public void changePhone_needsCodeOfBoundPhone_thenNewPhoneSignsIn() throws Exception {
        JsonObject user = copyOf("1004");
        String old = field(user, "mobile");
        signIn(old, "safe2024");
        AccountSafeActivity safe = openSafe("修改密码");
        safe.findViewById(R.id.edit_phone).performClick();
        // A bound phone makes the row open a sheet; "修改手机号" starts the change.
        chooseInSheet("修改手机号");
        ConfirmPhoneActivity confirm = open(ConfirmPhoneActivity.class, started(safe));
        TextView resend = confirm.findViewById(R.id.send_msg_txt);
        // A code goes to the bound phone when this screen opens, and the resend countdown text is
        // awaited before typing.
        Wait.until("countdown", () -> resend.getText().toString().endsWith("s后重新获取"));
        type(confirm, R.id.text_msg_code, wrong(sentCode(old)));
        // A wrong code for the old phone gives the message_code_error toast and the screen stays
        // for another try.
        clickFor(confirm, R.id.btn_to_next, mApp.getString(R.string.message_code_error));
        type(confirm, R.id.text_msg_code, sentCode(old));
        confirm.findViewById(R.id.btn_to_next).performClick();
        TestPhoneActivity change = open(TestPhoneActivity.class, started(confirm));
        String phone = newPhone();
        type(change, R.id.account_edt, phone);
        clickFor(change, R.id.txt_get_code, mApp.getString(R.string.send_msg_code_success));
        type(change, R.id.edt_msg_code, sentCode(phone));
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals(phone, started(change).getStringExtra("phone"));
        assertTrue(confirm.isFinishing());

        // The old phone no longer matches any user (user_not_exist), while the new phone with the
        // unchanged password signs in as the same id.
        signInAgain(user, old, "safe2024", R.string.user_not_exist, phone, "safe2024");
    }

    @Test
    public void bindThird_showsLinks_bindsWechatForSignIn_andUnbinds() throws Exception {
        // The fully bound copy shows each link's name; copyOf rewrites only the link ids, so the
        // seeded names keep their 1004 suffix.
        signedIn(copyOf("1004"));
        BindThirdActivity full = open(BindThirdActivity.class, null);
        waitText(full, R.id.txt_bind_qq_name, "QQ用户1004");
        assertEquals("微信用户1004", text(full, R.id.txt_bind_wechat_name));
        assertEquals("微博用户1004", text(full, R.id.txt_bind_weibo_name));

        JsonObject user = copyOf("1003");
        signedIn(user);
        BindThirdActivity bind = open(BindThirdActivity.class, null);
        // "去绑定" is also the layout's text: the row is ready once the bind info set its listener
        Wait.until("bind info", () -> bind.findViewById(R.id.ll_bind_wechat).hasOnClickListeners());
        assertEquals("去绑定", text(bind, R.id.txt_bind_wechat_name));
        clickFor(bind, R.id.ll_bind_wechat, "绑定成功");
        // After binding, the row shows the "weixin" name from the back-end row and turns selected.
        assertEquals(field(user, "weixin"), text(bind, R.id.txt_bind_wechat_name));
        assertTrue(bind.findViewById(R.id.ll_bind_wechat).isSelected());

        UserUtils.setUserInfo(mApp, null);
        LoginActivity login = open(LoginActivity.class, null);
        // Choosing the login screen's second sheet item must close the login and sign in as this
        // user, through the link bound above.
        sheetItem(login, 1);
        Wait.until("signed in", login::isFinishing);
        assertEquals(field(user, "userid"), UserUtils.getUserId(mApp));

        BindThirdActivity again = open(BindThirdActivity.class, null);
        waitText(again, R.id.txt_bind_wechat_name, field(user, "weixin"));
        again.findViewById(R.id.ll_bind_wechat).performClick();
        chooseInSheet("解绑");
        waitText(again, R.id.txt_bind_wechat_name, "去绑定");
        // Unbinding clears weixinid in the back-end row to an empty string.
        assertEquals("", field(user, "weixinid"));
    }

    @Test
    public void profile_nicknameEarnsPointsOnce_andHoldsForNewSignIn() throws Exception {
        JsonObject user = copyOf("1004");
        signIn(field(user, "mobile"), "safe2024");
        storeTaskPoints();
        // The controller is kept so that pausing and resuming later can make the screen show the
        // changed nickname.
        ActivityController<MyDetailActivity> controller = Robolectric.buildActivity(MyDetailActivity.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.ll_info);
        assertEquals("真实姓名：林安", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(1).performClick();
        Intent next = started(controller.get());
        // The nickname row passes 108 under "userData"; the second edit below is opened with the
        // same value.
        assertEquals(108, next.getIntExtra("userData", 0));
        EditInfoActivity edit = open(EditInfoActivity.class, next);
        type(edit, R.id.edt_input, "");
        // An empty nickname is refused with input_can_not_be_empty.
        clickFor(edit, R.id.other, mApp.getString(R.string.input_can_not_be_empty));
        type(edit, R.id.edt_input, "新昵称");
        // The first nickname change earns 10 points, named in the toast.
        clickFor(edit, R.id.other, "修改昵称 +10");
        Wait.until("closed", edit::isFinishing);
        assertEquals("新昵称", field(user, "nickname"));
        assertEquals(10, point(user));
        // Pausing and resuming makes the detail screen show the new nickname.
        controller.pause().resume();
        assertEquals("昵称：新昵称", ((TextView) rows.getChildAt(1)).getText().toString());

        EditInfoActivity twice = open(EditInfoActivity.class, new Intent().putExtra("userData", 108)
                .putExtra("nickname", "新昵称"));
        type(twice, R.id.edt_input, "再改一次");
        twice.findViewById(R.id.other).performClick();
        Wait.until("closed", twice::isFinishing);
        // A second change still saves but earns nothing: the points stay at 10.
        assertEquals(10, point(user));

        UserUtils.setUserInfo(mApp, null);
        signIn(field(user, "mobile"), "safe2024");
        // A new sign-in returns the second nickname, so it was saved on the back end and not only
        // on the device.
        assertEquals("再改一次", UserUtils.getUserInfo(mApp).getNickname());
    }

    @Test
    public void head_pickedMovedAndClipped_comesBackAsJpeg() throws Exception {
        signedIn(copyOf("1004"));
        MyDetailActivity detail = open(MyDetailActivity.class, null);
        detail.findViewById(R.id.ll_head).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 300 by 200 red PNG in the cache serves as the picked photo.
        File picked = new File(mApp.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file's URI makes the detail screen start the clipping screen for a
        // result.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent clip = shadowOf(detail).getNextStartedActivityForResult().intent;
        ClipImageActivity clipper = open(ClipImageActivity.class, clip);
        View frame = clipper.findViewById(R.id.clipViewLayout);
        long now = SystemClock.uptimeMillis();
        // A press, a 40 by 20 pixel drag and a release move the image inside the clip frame before
        // clipping.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 140, 120, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 140, 120, 0));
        clipper.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        Intent cropped = shadowOf(clipper).getResultIntent();
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(cropped.getData().getPath())) {
            assertEquals(2, in.read(head));
        }
        // The clipped file must begin with 0xFF 0xD8, the JPEG start-of-image marker; masking with
        // 0xff turns the signed bytes into 0 to 255 for the compare.
        assertTrue((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8);
    }

    @Test
    public void settingsAndAbout_openTheirScreensAndPages() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class, null);
        int[] rows = {R.id.ll_account_safe, R.id.ll_bind_third, R.id.ll_push_settings, R.id.ll_feedback,
                R.id.ll_about_us, R.id.ll_account_delete};
        Class<?>[] screens = {AccountSafeActivity.class, BindThirdActivity.class, PushSettingsActivity.class,
                FeedbackActivity.class, AboutUsActivity.class, AccountDeleteActivity.class};
        // rows and screens pair by index: each row's click must start the screen at the same
        // place.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(settings).getComponent().getClassName());
        }
        AboutUsActivity about = open(AboutUsActivity.class, null);
        about.findViewById(R.id.privacy).performClick();
        assertEquals("https://eduapp.example/Privacy-Policy.html", started(about).getStringExtra("web_load_url"));
        about.findViewById(R.id.termsofservice).performClick();
        assertEquals("https://eduapp.example/termsofservice", started(about).getStringExtra("web_load_url"));
    }

    @Test
    public void pushSettings_needRegisteredToken_andSwitchBothKinds() throws Exception {
        // The interaction switch starts off, so its first accepted tap turns it on.
        SPUtils.getSP(mApp).edit().putBoolean("interaction", false).commit();
        PushSettingsActivity push = open(PushSettingsActivity.class, null);
        CheckBox interaction = push.findViewById(R.id.cb_interactive);
        // With no device token stored, the tap is refused with "设备未注册" and the box stays
        // unchecked.
        clickFor(push, R.id.interactive_msg, "设备未注册");
        assertFalse(interaction.isChecked());

        // A non-negative random long written as 44 zero-padded hex digits: 255, for example, gives
        // 42 zeros then "ff".
        String token = String.format("%044x", RANDOM.nextLong() & Long.MAX_VALUE);
        JsonObject device = new JsonObject();
        // The device row holds this install's uuid and the token, which the app also gets in its
        // preferences below.
        device.addProperty("udid", Constants.sUuid.toString());
        device.addProperty("token", token);
        device.addProperty("read", 0);
        synchronized (mBackEnd.db) {
            mBackEnd.table("devices").add(device);
        }
        SPUtils.getSP(mApp).edit().putString("deviceToken", token).commit();
        clickFor(push, R.id.interactive_msg, "互动消息推送已开启");
        assertTrue(interaction.isChecked() && SPUtils.getSP(mApp).getBoolean("interaction", false));
        clickFor(push, R.id.system_msg, "系统消息推送已关闭");
        assertFalse(((CheckBox) push.findViewById(R.id.cb_system)).isChecked());
        synchronized (mBackEnd.db) {
            // The back end wrote both switches onto the device row added above.
            assertTrue(device.get("interaction").getAsBoolean());
            assertFalse(device.get("system").getAsBoolean());
        }
    }

    @Test
    public void feedback_needsTenCharactersAndContact_thenIsKept() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        // "太短了" is under ten characters, so only the content prompt shows.
        type(feedback, R.id.feedback_content, "太短了");
        clickFor(feedback, R.id.other, "请输入您的意见和建议！");
        // A random number makes the text unique, so the back-end row can be found by its content.
        String content = "希望课程播放页能加上倍速播放 " + RANDOM.nextInt();
        type(feedback, R.id.feedback_content, content);
        clickFor(feedback, R.id.other, "请输入您的联系方式！");
        type(feedback, R.id.contact_way, "13900000000");
        ShadowToast.reset();
        feedback.findViewById(R.id.other).performClick();
        Wait.until("sent", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("反馈成功"));
        synchronized (mBackEnd.db) {
            assertEquals("13900000000", mBackEnd.find("feedback", "content", content).get("contact").getAsString());
        }
        assertFalse(feedback.isFinishing());
        // The screen stays open after the success toast and has closed once 3.5 s of main-looper
        // time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void accountDelete_wrongPasswordKeepsIt_rightOneDeletesAndSignsOut() throws Exception {
        JsonObject user = copyOf("1004");
        signIn(field(user, "mobile"), "safe2024");
        AccountDeleteActivity delete = open(AccountDeleteActivity.class, null);
        type(delete, R.id.edt_password, "wrong2024");
        clickFor(delete, R.id.btn_confirm, "密码错误");
        // The refused password leaves the user signed in.
        assertEquals(field(user, "userid"), UserUtils.getUserId(mApp));
        type(delete, R.id.edt_password, "safe2024");
        clickFor(delete, R.id.btn_confirm, mApp.getString(R.string.account_delete_success));
        assertTrue(delete.isFinishing());
        assertNull(UserUtils.getUserInfo(mApp));
        // The deleted account's phone no longer signs in (user_not_exist).
        signInFails(field(user, "mobile"), "safe2024", R.string.user_not_exist);
    }

    @Test
    public void web_cookieTitleProgressLinksAndBack_loginPageOpensLogin() throws Exception {
        JsonObject user = copyOf("1004");
        signIn(field(user, "mobile"), "safe2024");
        WebActivity web = open(WebActivity.class, new Intent().putExtra("web_load_url", "https://edu-site.example/a"));
        WebView view = web.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(view);
        assertEquals("https://edu-site.example/a", page.getLastLoadedUrl());
        // A plain page load hides the share button.
        assertEquals(View.INVISIBLE, web.findViewById(R.id.iv_share).getVisibility());
        // The signed-in user's session is set as the UCENTER_COOKIE_KEY cookie for the user-center
        // host.
        assertTrue(CookieManager.getInstance().getCookie("https://u.edu-site.example/")
                .contains("UCENTER_COOKIE_KEY=" + field(user, "session")));
        page.getWebChromeClient().onReceivedTitle(view, "星光课堂");
        page.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals("星光课堂", text(web, R.id.tv_title));
        assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());

        page.getWebViewClient().shouldOverrideUrlLoading(view, "https://edu-site.example/b");
        // A link on the same site loads in the web view.
        assertEquals("https://edu-site.example/b", page.getLastLoadedUrl());
        // another site opens in the browser, away from the bridge and the cookie
        page.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/c");
        assertEquals("https://edu-site.example/b", page.getLastLoadedUrl());
        Intent browser = started(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/c", browser.getDataString());
        // With two history entries, back goes back within the page and leaves the screen open.
        page.pushEntryToHistory("https://edu-site.example/a");
        page.pushEntryToHistory("https://edu-site.example/b");
        web.findViewById(R.id.iv_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The site's login page opens the app's login screen.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "https://u.edu-site.example/account/login?from=a");
        assertEquals(LoginActivity.class.getName(), started(web).getComponent().getClassName());

        // DocActivity loads its "actionUrl" and takes the page title as its own.
        DocActivity doc = open(DocActivity.class, new Intent().putExtra("actionUrl", "https://edu-site.example/doc"));
        WebView docView = doc.findViewById(R.id.webView);
        assertEquals("https://edu-site.example/doc", shadowOf(docView).getLastLoadedUrl());
        shadowOf(docView).getWebChromeClient().onReceivedTitle(docView, "说明");
        assertEquals("说明", text(doc, R.id.title));
    }

    @Test
    public void web_bannerSharesFromSheetAndFromPage() throws Exception {
        WebActivity web = open(WebActivity.class, new Intent().putExtra("bannerUrl", "https://edu-site.example/spring")
                .putExtra("title", "春季课程").putExtra("img", "https://app.example/images/banner_1.png"));
        // bannerUrl with a title and image makes the page shareable.
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_share).getVisibility());
        web.findViewById(R.id.iv_share).performClick();
        ShadowToast.reset();
        // The first tile of the share sheet must end in its success toast.
        tile(0);
        Wait.until("shared", () -> "微信好友分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
        web.onRequestPermissionsResult(3, new String[0], new int[0]); // QQ's request ended without results
        assertEquals("取消授权，无法调起QQ/QQ空间分享", ShadowToast.getTextOfLatestToast());

        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("meiaBridge");
        Method appShare = bridge.getClass().getMethod("appShare", String.class, String.class, String.class,
                String.class, String.class);
        // setAccessible lets the reflected call go through even if the bridge class is not public.
        appShare.setAccessible(true);
        // The same share as a page would ask for through the bridge, here with "wb" as its first
        // argument.
        appShare.invoke(bridge, "wb", "春季课程", "好课", "https://app.example/images/banner_1.png",
                        "https://edu-site.example/spring");
        Wait.until("shared", () -> "新浪微博分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user of this test's own, copied from a seeded one with ids, phone and e-mail of its own. */
    private JsonObject copyOf(String seed) {
        synchronized (mBackEnd.db) {
            JsonObject user = mBackEnd.find("users", "userid", seed).deepCopy();
            // Ids start above 1000: if the highest id is 1004, the copy gets 1005, and each later
            // copy the next number.
            long last = 1000;
            for (JsonElement e : mBackEnd.table("users")) {
                last = Math.max(last, e.getAsJsonObject().get("userid").getAsLong());
            }
            String id = String.valueOf(last + 1);
            String phone = newPhone();
            user.addProperty("userid", id);
            // Only non-empty fields are rewritten, so links the seed lacks stay unbound in the
            // copy.
            for (String key : new String[]{"name", "mobile", "email", "qqid", "weixinid", "weiboid"}) {
                String value = user.get(key) == null ? "" : user.get(key).getAsString();
                if (!value.isEmpty()) {
                    // An address with "@" becomes u<id>@edu.example, a key ending in "id" becomes
                    // key plus id (qqid1005), and anything else the new phone, so name and mobile
                    // both get it.
                    user.addProperty(key, value.contains("@") ? "u" + id + "@edu.example"
                            : key.endsWith("id") ? key + id : phone);
                }
            }
            // The returned object is the row in the back-end table itself, so field and point
            // later read what the app changed.
            mBackEnd.table("users").add(user);
            return user;
        }
    }

    /** The user as signed in on this device earlier. */
    private void signedIn(JsonObject user) {
        JsonObject info;
        synchronized (mBackEnd.db) {
            // A copy, so the "cookies" entry goes only to the device's stored user and not to the
            // back-end row.
            info = user.deepCopy();
        }
        JsonObject cookies = new JsonObject();
        // The cookie value is "session" followed by the user id.
        cookies.addProperty("UCENTER_COOKIE_KEY", "session" + field(user, "userid"));
        info.add("cookies", cookies);
        UserUtils.setUserInfo(mApp, JsonUtils.toObject(info.toString(), UserInfo.class));
    }

    private void signIn(String account, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.edt_account, account);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.tv_login).performClick();
        Wait.until("signed in", login::isFinishing);
    }

    /** After a change: signed out, the old account or password is refused, the new one signs in. */
    private void signInAgain(JsonObject user, String oldAccount, String oldPassword, int refusal,
                             String account, String password) throws Exception {
        // Clearing the stored user signs out before the old credentials are tried.
        UserUtils.setUserInfo(mApp, null);
        signInFails(oldAccount, oldPassword, refusal);
        signIn(account, password);
        assertEquals(field(user, "userid"), UserUtils.getUserId(mApp));
    }

    private void signInFails(String account, String password, int toast) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.edt_account, account);
        type(login, R.id.edt_password, password);
        clickFor(login, R.id.tv_login, mApp.getString(toast));
    }

    /** The account-safety screen once its rows show the reply, the password row as given. */
    private static AccountSafeActivity openSafe(String passwordRow) throws Exception {
        AccountSafeActivity safe = open(AccountSafeActivity.class, null);
        // The password row's text comes from the back-end reply, so waiting for it means the
        // screen is filled in.
        waitText(safe, R.id.tv_edit_pass, passwordRow);
        return safe;
    }

    /** What MainActivity keeps of the task list: each task's points by its id. */
    private void storeTaskPoints() {
        // Built from each task's "id" and "num" and stored as a JSON object string.
        Map<Integer, Integer> points = new HashMap<>();
        synchronized (mBackEnd.db) {
            for (JsonElement e : mBackEnd.table("tasks")) {
                points.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("num").getAsInt());
            }
        }
        SPUtils.getSP(mApp).edit().putString("taskPoints", new Gson().toJson(points)).commit();
    }

    private static void chooseInSheet(String item) {
        // Idling the main looper first lets the sheet dialog be shown before its views are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        // The first view with the text is clicked; with none found, get(0) throws.
        found.get(0).performClick();
    }

    private static void waitText(Activity screen, int id, String text) throws Exception {
        Wait.until(text, () -> text.equals(text(screen, id)));
    }

    private String field(JsonObject user, String key) {
        synchronized (mBackEnd.db) {
            // A missing key reads as "", which point treats as no points.
            return user.get(key) == null ? "" : user.get(key).getAsString();
        }
    }

    private int point(JsonObject user) {
        String point = field(user, "point");
        // An empty field counts as 0 points.
        return point.isEmpty() ? 0 : Integer.parseInt(point);
    }

    private JsonObject lastLog(JsonObject user) {
        // Null when the user has no log; otherwise the matching entry latest in table order.
        JsonObject last = null;
        synchronized (mBackEnd.db) {
            for (JsonElement e : mBackEnd.table("pointlogs")) {
                if (e.getAsJsonObject().get("userid").getAsString().equals(field(user, "userid"))) {
                    last = e.getAsJsonObject();
                }
            }
        }
        return last;
    }

    private static HttpURLConnection connect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a redirect's Location header can be read by the caller.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        try (Scanner body = new Scanner(in, "UTF-8")) {
            // "\\A" matches only at the start of input, so next() returns the whole stream as one
            // token.
            return body.useDelimiter("\\A").next();
        }
    }
}
