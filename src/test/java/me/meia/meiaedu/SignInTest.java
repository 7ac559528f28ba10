package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.clickFor;
import static me.meia.meiaedu.Screens.newPhone;
import static me.meia.meiaedu.Screens.open;
import static me.meia.meiaedu.Screens.sentCode;
import static me.meia.meiaedu.Screens.sheetItem;
import static me.meia.meiaedu.Screens.started;
import static me.meia.meiaedu.Screens.type;
import static me.meia.meiaedu.Screens.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.meia.meiaedu.activity.BindAccountActivity;
import me.meia.meiaedu.activity.BindPhoneActivity;
import me.meia.meiaedu.activity.EmailTestActivity;
import me.meia.meiaedu.activity.FindPwdActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.MsgTestActivity;
import me.meia.meiaedu.activity.RegisterActivity;
import me.meia.meiaedu.activity.ResetPwdActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in jobs from their screens against the back-end stand-in: login by password and by
 * SMS code, third-party login and binding, registration, and password recovery.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StandInTest {


    @Test
    public void login_checksAccountAndPassword_thenSignsInWithResultOk() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Both fields are still empty here, so the first click must give the input_account toast.
        clickFor(login, R.id.tv_login, mApp.getString(R.string.input_account));
        type(login, R.id.edt_account, "nobody@edu.example");
        type(login, R.id.edt_password, "study2024");
        clickFor(login, R.id.tv_login, mApp.getString(R.string.user_not_exist));
        type(login, R.id.edt_account, "student@edu.example");
        type(login, R.id.edt_password, "wrong-pass");
        clickFor(login, R.id.tv_login, mApp.getString(R.string.password_error));
        // Failed attempts only toast; the screen stays open until a sign-in succeeds.
        assertFalse(login.isFinishing());

        type(login, R.id.edt_password, "study2024");
        login.findViewById(R.id.tv_login).performClick();
        // The finish comes only after the back end's reply is handled, so the test polls instead
        // of asserting right after the click.
        Wait.until("signed in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = UserUtils.getUserInfo(mApp);
        assertEquals("1002", user.getUserid());
        assertEquals("好学生", user.getNickname());
        // A non-empty cookie shows the session from the reply was kept with the user.
        assertFalse(user.getCookies().getUCENTER_COOKIE_KEY().isEmpty());
    }

    @Test
    public void smsLogin_fromOtherLoginSheet_codeSignsInOnce() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Tile 0 switches the screen to SMS-code login, which hides the password field.
        sheetItem(login, 0);
        assertEquals(View.GONE, login.findViewById(R.id.edt_password).getVisibility());
        type(login, R.id.edt_account, "13800000001");
        TextView getCode = login.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // The countdown suffix on the button shows the send request came back; sentCode then waits
        // for the row itself.
        Wait.until("countdown", () -> getCode.getText().toString().endsWith("s后重新获取"));
        String code = sentCode("13800000001");
        // wrong keeps the length and changes the digits: "482913" becomes "000000", and "000000"
        // becomes "111111", so it can never equal the real code.
        type(login, R.id.edt_msg_code, wrong(code));
        clickFor(login, R.id.tv_login, "验证码错误");
        type(login, R.id.edt_msg_code, code);
        login.findViewById(R.id.tv_login).performClick();
        Wait.until("signed in", login::isFinishing);
        assertEquals("1001", UserUtils.getUserId(mApp));

        // A fresh screen given the same, already used code must be refused, so one code signs in
        // only once.
        LoginActivity again = open(LoginActivity.class, null);
        sheetItem(again, 0);
        type(again, R.id.edt_account, "13800000001");
        type(again, R.id.edt_msg_code, code);
        clickFor(again, R.id.tv_login, "验证码错误");
    }

    @Test
    public void wechatLogin_unboundBindsPhone_thenSignsInWithResultOk() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Tile 1 is WeChat; a third-party account not bound yet leads to BindPhoneActivity with a
        // thirdInfo of type weixin, not to a finished login.
        sheetItem(login, 1);
        Intent next = started(login);
        assertEquals("weixin", ((UserInfo) next.getSerializableExtra("thirdInfo")).getType());
        BindPhoneActivity bind = open(BindPhoneActivity.class, next);
        String phone = newPhone();
        type(bind, R.id.account_edt, phone);
        clickFor(bind, R.id.get_code, mApp.getString(R.string.send_msg_code_success));
        // Phone given but no password: the bind is refused with input_password before any code is
        // checked.
        clickFor(bind, R.id.bind_phone, mApp.getString(R.string.input_password));
        type(bind, R.id.password_edt, "bind1234");
        type(bind, R.id.msg_check_code, wrong(sentCode(phone)));
        clickFor(bind, R.id.bind_phone, mApp.getString(R.string.message_code_error));
        type(bind, R.id.msg_check_code, sentCode(phone));
        bind.findViewById(R.id.bind_phone).performClick();
        Wait.until("bound", bind::isFinishing);
        // A successful bind also finishes the login screen that started it.
        assertTrue(login.isFinishing());
        String userid = UserUtils.getUserId(mApp);
        assertEquals(userid, user(phone).get("userid").getAsString());

        // After signing out, the same WeChat login now finishes at once, since the account is
        // bound to the new user.
        UserUtils.setUserInfo(mApp, null);
        LoginActivity again = open(LoginActivity.class, null);
        sheetItem(again, 1);
        Wait.until("signed in", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(userid, UserUtils.getUserId(mApp));
    }

    @Test
    public void qqFromRegister_bindsExistingAccount() throws Exception {
        String phone = addUser("acct1234");
        RegisterActivity register = open(RegisterActivity.class, null);
        // With the terms box unticked, the QQ button only gives the terms toast.
        clickFor(register, R.id.qq_login, "请阅读并同意《美啊服务条款》");
        ((CheckBox) register.findViewById(R.id.cb_rule)).setChecked(true);
        register.findViewById(R.id.qq_login).performClick();
        BindPhoneActivity bindPhone = open(BindPhoneActivity.class, started(register));
        // bind_account leads to BindAccountActivity, which binds the QQ login to an account that
        // already exists.
        bindPhone.findViewById(R.id.bind_account).performClick();
        BindAccountActivity bind = open(BindAccountActivity.class, started(bindPhone));
        type(bind, R.id.account_edt, phone);
        type(bind, R.id.password_edt, "wrong123");
        clickFor(bind, R.id.bind_phone, mApp.getString(R.string.account_or_password_error));
        type(bind, R.id.password_edt, "acct1234");
        bind.findViewById(R.id.bind_phone).performClick();
        Wait.until("bound", bind::isFinishing);
        // Binding finishes the whole chain: register, bind-phone and bind-account screens.
        assertTrue(register.isFinishing() && bindPhone.isFinishing());
        assertEquals(user(phone).get("userid").getAsString(), UserUtils.getUserId(mApp));
        assertEquals("qq", UserUtils.getUserInfo(mApp).getType());
    }

    @Test
    public void weiboSkipBind_signsInNewUser_andBindsOnlyOnce() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        ((CheckBox) register.findViewById(R.id.cb_rule)).setChecked(true);
        register.findViewById(R.id.weibo_login).performClick();
        Intent next = started(register);
        BindPhoneActivity bind = open(BindPhoneActivity.class, next);
        // Skipping the bind signs in a new user made from the third-party info, so its nickname
        // and type come from thirdInfo.
        bind.findViewById(R.id.skip_bind).performClick();
        Wait.until("signed in", bind::isFinishing);
        UserInfo user = UserUtils.getUserInfo(mApp);
        assertEquals(((UserInfo) next.getSerializableExtra("thirdInfo")).getNickname(), user.getNickname());
        assertEquals("weibo", user.getType());

        // Skipping again with the same intent must give account_binded: one weibo account can be
        // bound only once.
        clickFor(open(BindPhoneActivity.class, next), R.id.skip_bind, mApp.getString(R.string.account_binded));
    }

    @Test
    public void register_checksInputAndCodes_thenOpensLogin() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        register.findViewById(R.id.meia_terms).performClick();
        Intent terms = started(register);
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        // The terms link opens WebActivity with the page's URL in web_load_url.
        assertEquals("https://www.app.example/termsofservice", terms.getStringExtra("web_load_url"));

        String img = captcha(register);
        String phone = newPhone();
        clickFor(register, R.id.get_code, mApp.getString(R.string.input_correct_number));
        type(register, R.id.account_edt, phone);
        type(register, R.id.check_code, wrong(img));
        ((CheckBox) register.findViewById(R.id.cb_rule)).setChecked(true);
        // A wrong image code stops the SMS request with img_code_error, even with phone and terms
        // in order.
        clickFor(register, R.id.get_code, mApp.getString(R.string.img_code_error));
        type(register, R.id.check_code, img);
        clickFor(register, R.id.get_code, mApp.getString(R.string.send_msg_code_success));
        type(register, R.id.password_edt, "reg12345");
        type(register, R.id.msg_check_code, wrong(sentCode(phone)));
        clickFor(register, R.id.register_btn, mApp.getString(R.string.message_code_error));
        type(register, R.id.msg_check_code, sentCode(phone));
        clickFor(register, R.id.register_btn, mApp.getString(R.string.register_success));
        assertTrue(register.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(register).getComponent().getClassName());
        assertEquals("reg12345", user(phone).get("password").getAsString());
    }

    @Test
    public void register_refusesTakenPhone() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        ((CheckBox) register.findViewById(R.id.cb_rule)).setChecked(true);
        type(register, R.id.account_edt, "13800000001");
        type(register, R.id.password_edt, "reg12345");
        // These codes are arbitrary; the expected toast is account_exist for the taken phone, and
        // the screen stays open.
        type(register, R.id.check_code, "12345");
        type(register, R.id.msg_check_code, "123456");
        clickFor(register, R.id.register_btn, mApp.getString(R.string.account_exist));
        assertFalse(register.isFinishing());
    }

    @Test
    public void findPwd_byPhone_resetsPasswordForLogin() throws Exception {
        String phone = addUser("old12345");
        FindPwdActivity find = open(FindPwdActivity.class, null);
        String img = captcha(find);
        clickFor(find, R.id.to_next, mApp.getString(R.string.input_account));
        type(find, R.id.account_edt, phone);
        type(find, R.id.check_code, wrong(img));
        // On this screen a wrong image code gives message_code_error, not img_code_error.
        clickFor(find, R.id.to_next, mApp.getString(R.string.message_code_error));
        type(find, R.id.check_code, img);
        find.findViewById(R.id.to_next).performClick();
        MsgTestActivity msg = open(MsgTestActivity.class, started(find));
        TextView prompt = msg.findViewById(R.id.prompt_txt);
        // The prompt shows the phone once the SMS request is done; only then is the code looked
        // up.
        Wait.until("SMS sent", () -> prompt.getText().toString().contains(phone));
        String code = sentCode(phone);
        // The code screen has six single-digit boxes, filled by enterCode.
        enterCode(msg, wrong(code));
        clickFor(msg, R.id.to_next, mApp.getString(R.string.message_code_error));
        enterCode(msg, code);
        msg.findViewById(R.id.to_next).performClick();
        ResetPwdActivity reset = open(ResetPwdActivity.class, started(msg));
        type(reset, R.id.new_password_edt, "new12345");
        type(reset, R.id.confirm_password_edt, "new12346");
        clickFor(reset, R.id.confirm, mApp.getString(R.string.disagree_password));
        type(reset, R.id.confirm_password_edt, "new12345");
        clickFor(reset, R.id.confirm, mApp.getString(R.string.edit_success_go_login));
        // Confirming the new password finishes both the find and reset screens, and reset starts
        // the login screen opened next.
        assertTrue(find.isFinishing() && reset.isFinishing());

        LoginActivity login = open(LoginActivity.class, started(reset));
        type(login, R.id.edt_account, phone);
        type(login, R.id.edt_password, "old12345");
        // The old password must now be refused and only the new one accepted.
        clickFor(login, R.id.tv_login, mApp.getString(R.string.password_error));
        type(login, R.id.edt_password, "new12345");
        login.findViewById(R.id.tv_login).performClick();
        Wait.until("signed in", login::isFinishing);
        assertEquals(user(phone).get("userid").getAsString(), UserUtils.getUserId(mApp));
    }

    @Test
    public void findPwd_byEmail_sendsResetMailToKnownUsersOnly() throws Exception {
        FindPwdActivity find = open(FindPwdActivity.class, null);
        type(find, R.id.check_code, captcha(find));
        type(find, R.id.account_edt, "nobody@edu.example");
        find.findViewById(R.id.to_next).performClick();
        // An e-mail account goes to EmailTestActivity even when unknown; the refusal shows only
        // once that screen runs.
        Intent next = started(find);
        assertEquals(EmailTestActivity.class.getName(), next.getComponent().getClassName());
        // Clearing the toasts first keeps an earlier toast from meeting the wait below.
        ShadowToast.reset();
        open(EmailTestActivity.class, next);
        Wait.until("refused", () -> mApp.getString(R.string.user_not_exist).equals(ShadowToast.getTextOfLatestToast()));

        type(find, R.id.account_edt, "student@edu.example");
        find.findViewById(R.id.to_next).performClick();
        EmailTestActivity mail = open(EmailTestActivity.class, started(find));
        TextView prompt = mail.findViewById(R.id.prompt_txt);
        Wait.until("mail sent", () -> prompt.getText().toString().contains("student@edu.example"));
        // Called only to wait until the reset mail's row exists; its code is not used.
        sentCode("student@edu.example");
        mail.findViewById(R.id.goto_email).performClick();
        assertEquals("http://www.mail.edu.example", started(mail).getStringExtra("web_load_url"));
    }

    @Test
    public void msgTest_withoutAccount_closesWithoutSending() {
        // The intent carries an image code but no account, so the screen is expected to close
        // during setup.
        MsgTestActivity msg = open(MsgTestActivity.class, new Intent().putExtra("imgCode", "12345"));
        assertTrue(msg.isFinishing());
        assertEquals("输入账号异常！", ShadowToast.getTextOfLatestToast());
        // No waiting is needed: the close, its toast and the absence of a showing dialog all come
        // from setup alone.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Puts one character of the code into each of the six boxes in order; a code shorter than six
     * characters makes substring throw.
     */
    private static void enterCode(Activity screen, String code) {
        int[] boxes = {R.id.edt_one, R.id.edt_two, R.id.edt_three, R.id.edt_four, R.id.edt_five, R.id.edt_six};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** The code that the captcha on the screen shows, once it is shown. */
    private String captcha(Activity screen) throws Exception {
        ImageView image = screen.findViewById(R.id.img_check_code);
        Wait.until("captcha", () -> image.getDrawable() != null);
        // The captcha row is keyed by the device id the app keeps in Constants.sUuid.
        synchronized (mBackEnd.db) {
            return mBackEnd.find("imgcodes", "udid", Constants.sUuid).get("code").getAsString();
        }
    }

    /**
     * The users row whose mobile is the phone, read under the store's lock.
     */
    private JsonObject user(String phone) {
        synchronized (mBackEnd.db) {
            return mBackEnd.find("users", "mobile", phone);
        }
    }

    /** A phone account of this test's own in the back end. */
    private String addUser(String password) {
        String phone = newPhone();
        synchronized (mBackEnd.db) {
            // The new userid is one above the largest in the table, starting from 1000: with 1001
            // and 1002 present it is 1003. Every userid must parse as a number.
            long last = 1000;
            for (JsonElement e : mBackEnd.table("users")) {
                last = Math.max(last, e.getAsJsonObject().get("userid").getAsLong());
            }
            JsonObject user = new JsonObject();
            user.addProperty("userid", String.valueOf(last + 1));
            user.addProperty("name", phone);
            user.addProperty("mobile", phone);
            user.addProperty("password", password);
            // newPhone gives eleven digits, so substring(7) is the last four: "13912345678" gives
            // "测试5678".
            user.addProperty("nickname", "测试" + phone.substring(7));
            mBackEnd.table("users").add(user);
        }
        return phone;
    }

}
