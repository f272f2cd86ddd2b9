/*
 * Drives the account screens under Robolectric. Each test builds a page with open, fills its
 * fields with type and presses buttons with click, then checks what the page shows, the intent it
 * starts, and what ended up in the test server's store, the app's token table and shared
 * preferences. Page work that finishes later on the main thread is awaited with pumpUntil, which
 * advances the main looper in 100 ms steps so posted answers, dialogs and finish calls run.
 * smsCode reads the six-digit code back from the server's log. Some tests point the annie.server
 * property at an unreachable path to make the next request fail.
 */
package com.dradeto.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.v1.activity.h5.RegisterUserProtocol;
import com.dradeto.v1.activity.login.AdminCenterPage;
import com.dradeto.v1.activity.login.AdminSettingPage;
import com.dradeto.v1.activity.login.ChangePwdPage;
import com.dradeto.v1.activity.login.ForgetUserPage;
import com.dradeto.v1.activity.login.LoginUserPage;
import com.dradeto.v1.activity.login.RegisterUserPage;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.db.dao.DbDao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.Store;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering, logging in and out, a forgotten password and changing the password, run through
 * the screens against the app-server stand-in.
 */
public class AccountTest extends AppTestCase {

    /**
     * Waits for the token row and for the next activity as two separate steps, because the test
     * does not rely on the order in which the page stores the login and starts MainActivity.
     */
    @Test
    public void newNumberRegistersWithCodeFromLogAndLandsLoggedIn() throws Exception {
        AdminCenterPage center = open(AdminCenterPage.class);
        click(center, R.id.btn_register);
        // next pops the recorded intent, so a later next on the same activity only sees starts
        // made after this one.
        assertEquals(RegisterUserPage.class.getName(), next(center).getComponent().getClassName());

        // The click on the center page only records the intent and does not launch anything, so
        // the register page is built here by hand.
        RegisterUserPage page = open(RegisterUserPage.class);
        click(page, R.id.agree_section3);
        assertEquals(RegisterUserProtocol.class.getName(), next(page).getComponent().getClassName());

        String phone = "13900000001";
        type(page, R.id.et_phonenumber, phone);
        click(page, R.id.btn_get_verification_code);
        // smsCode blocks until the server has logged a code for this number, so the code request
        // has reached the server before the toast is checked.
        String code = smsCode(phone);
        waitUntil(() -> "验证码已发送，请注意接收!".equals(ShadowToast.getTextOfLatestToast()));

        type(page, R.id.et_verification_code, code);
        type(page, R.id.et_password, "abc123");
        click(page, R.id.register_btn);
        // tokenRow reads the app's own database, so this returns once the app has stored the login
        // it received.
        pumpUntil(() -> tokenRow() != null);
        // MainActivity, under these pages in the app, reloads the token when the row is written
        BasicActivity.getToken();

        Store.User u = server.store.users.get(phone);
        JSONObject row = new JSONObject(tokenRow());
        assertEquals(u.token, row.getString("token"));
        assertEquals(phone, row.getString("username"));
        Context ctx = AnnieApplication.getContext();
        assertTrue(SpUtil.getBoolean(ctx, "isLogin", false));
        assertEquals(phone, SpUtil.getStr(ctx, "phoneNumber", null));
        // Registering leaves exactly one message for the user on the server.
        assertEquals(1, u.messages.size());

        // awaitNext keeps pumping because the start of MainActivity can come after the token row
        // has been written.
        Intent main = awaitNext(page);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Index 2 is the same tab that a successful login sends the user to.
        assertEquals(2, main.getIntExtra("index", 0));
        // The server holds this device's push registration id, so the page reported it while
        // registering.
        assertEquals(JPushInterface.getRegistrationID(ctx), u.registrationId);
        assertTrue(page.isFinishing());
    }

    @Test
    public void tokenOutOfReachAfterRegisteringOpensLogin() throws Exception {
        RegisterUserPage page = open(RegisterUserPage.class);
        String phone = "13900000011";
        type(page, R.id.et_phonenumber, phone);
        click(page, R.id.btn_get_verification_code);
        type(page, R.id.et_verification_code, smsCode(phone));
        type(page, R.id.et_password, "abc123");
        click(page, R.id.register_btn);
        // registered on the server before the app reads the answer; its token request then fails
        for (int i = 0; i < 500 && server.store.users.get(phone) == null; i++) {
            Thread.sleep(10);
        }
        // Appending a path to the server address makes every later request from the app miss.
        System.setProperty("annie.server", server.url() + "/unreachable");
        assertEquals(LoginUserPage.class.getName(), awaitNext(page).getComponent().getClassName());
        // With the token request failing, no login is stored.
        assertNull(tokenRow());
    }

    @Test
    public void wrongCodeIsRefusedAndRegisteredNumberGetsNoCode() {
        RegisterUserPage page = open(RegisterUserPage.class);
        String phone = "13900000002";
        type(page, R.id.et_phonenumber, phone);
        click(page, R.id.btn_get_verification_code);
        String code = smsCode(phone);

        // Picks a code that is sure to differ from the real one: 222222 if the real code is
        // 111111, otherwise 111111.
        type(page, R.id.et_verification_code, code.equals("111111") ? "222222" : "111111");
        type(page, R.id.et_password, "abc123");
        click(page, R.id.register_btn);
        assertEquals("您输入的验证码不正确", hud());
        // A refused code must not create the user on the server.
        assertNull(server.store.users.get(phone));

        // loginAs with this number registers it, so the next code request for it is refused.
        loginAs("13900000003");
        // The same page is reused and its phone field is overwritten.
        type(page, R.id.et_phonenumber, "13900000003");
        click(page, R.id.btn_get_verification_code);
        assertEquals("您的手机号码已被注册", hud());
    }

    @Test
    public void logOutThenLogBackIn() throws Exception {
        loginAs("13900000004");
        AdminSettingPage setting = open(AdminSettingPage.class);
        click(setting, R.id.ll_log_off);
        // Confirms the log-off dialog with its right-hand button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertNull(tokenRow());
        assertFalse(SpUtil.getBoolean(AnnieApplication.getContext(), "isLogin", true));
        assertEquals(MainActivity.class.getName(), next(setting).getComponent().getClassName());

        // login returns null on success. The token table was emptied by the log-off, so the row
        // checked next can only come from this login.
        assertNull(login("13900000004", "pass1234"));
        assertEquals(server.store.users.get("13900000004").token, new JSONObject(tokenRow()).getString("token"));
        assertTrue(SpUtil.getBoolean(AnnieApplication.getContext(), "isLogin", false));
    }

    @Test
    public void wrongPasswordIsToldApartFromUnknownUser() {
        // The user is added straight to the store and is not logged in, so no token row exists
        // before the attempts.
        server.store.addUser("13900000005", "pass1234");
        assertEquals("密码输入有误，请重新输入！", login("13900000005", "wrong99"));
        assertEquals("用户不存在！", login("13900000006", "pass1234"));
        // Neither failed attempt stores a token.
        assertNull(tokenRow());
    }

    @Test
    public void resetCodeSetsNewPassword() {
        String phone = "13900000007";
        server.store.addUser(phone, "pass1234");
        LoginUserPage login = open(LoginUserPage.class);
        click(login, R.id.img_forget_pwd);
        assertEquals(ForgetUserPage.class.getName(), next(login).getComponent().getClassName());

        ForgetUserPage page = open(ForgetUserPage.class);
        type(page, R.id.et_phone_number, phone);
        click(page, R.id.btn_get_verification_code);
        String code = smsCode(phone);
        type(page, R.id.et_password, "newpass1");
        type(page, R.id.et_verification_code, code.equals("111111") ? "222222" : "111111");
        click(page, R.id.btn_submit);
        assertEquals("您输入的验证码不正确", hud());

        // The real code is sent after a wrong one, so the server still accepts it after one
        // refused attempt.
        type(page, R.id.et_verification_code, code);
        click(page, R.id.btn_submit);
        assertEquals("密码重置成功，请重新登录", hud());
        // The page finishes itself after a successful reset. Pumping lets that posted step run.
        pumpUntil(page::isFinishing);

        // The old password is refused and the new one logs in.
        assertEquals("密码输入有误，请重新输入！", login(phone, "pass1234"));
        assertNull(login(phone, "newpass1"));
    }

    @Test
    public void resetCodeForUnknownNumberIsRefused() {
        ForgetUserPage page = open(ForgetUserPage.class);
        type(page, R.id.et_phone_number, "13900000008");
        click(page, R.id.btn_get_verification_code);
        assertEquals("该手机号码尚未注册", hud());
    }

    @Test
    public void changePasswordChecksOldOneAndLetsNewOneLogIn() {
        String phone = "13900000009";
        loginAs(phone);
        ChangePwdPage page = open(ChangePwdPage.class);
        TextView error = page.findViewById(R.id.tv_pwd_error);

        changePwd(page, "wrong99", "newpass1");
        // The error view starts empty, so any text means the first answer has arrived.
        pumpUntil(() -> error.getText().length() > 0);
        assertEquals("原密码输入有误，请重新输入", error.getText().toString());

        changePwd(page, "pass1234", "pass1234");
        // The view keeps its previous error until new text is set, so this waits for the text to
        // move away from that message.
        pumpUntil(() -> !error.getText().toString().startsWith("原密码"));
        assertEquals("新密码与原始密码一致", error.getText().toString());

        // The change must fail while the server is unreachable. The address is set back afterwards
        // so that the last change reaches the server.
        System.setProperty("annie.server", server.url() + "/unreachable");
        changePwd(page, "pass1234", "newpass1");
        pumpUntil(() -> error.getText().toString().equals("修改密码失败，请稍后再试"));
        System.setProperty("annie.server", server.url());

        changePwd(page, "pass1234", "newpass1");
        assertEquals("密码修改成功", hud());
        pumpUntil(page::isFinishing);

        assertEquals("密码输入有误，请重新输入！", login(phone, "pass1234"));
        assertNull(login(phone, "newpass1"));
    }

    // ---- helpers ----

    private static void changePwd(ChangePwdPage page, String old, String pwd) {
        // Both new-password fields get the same value, so each call differs only in the old and
        // new passwords.
        type(page, R.id.et_oldpwd, old);
        type(page, R.id.et_newpwd1, pwd);
        type(page, R.id.et_newpwd2, pwd);
        click(page, R.id.btn_commit);
    }

    /**
     * Logs in on LoginUserPage: null once MainActivity opens on the personal tab, else the error
     * the page shows.
     */
    private static String login(String phone, String password) {
        // A new page is built on each call, so error text or started intents from earlier attempts
        // cannot carry over.
        LoginUserPage page = open(LoginUserPage.class);
        type(page, R.id.et_phone_number, phone);
        type(page, R.id.et_password, password);
        click(page, R.id.btn_login);
        View error = page.findViewById(R.id.ll_login_error);
        // Waits for whichever comes first: the error panel becomes visible or an activity is
        // started.
        pumpUntil(() -> error.getVisibility() == View.VISIBLE || shadowOf(page).peekNextStartedActivity() != null);
        // The error is checked first. An empty text would count as an error here and return ""
        // rather than null.
        if (error.getVisibility() == View.VISIBLE) {
            return ((TextView) page.findViewById(R.id.tv_login_error)).getText().toString();
        }
        Intent main = next(page);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("index", 0));
        return null;
    }

    /**
     * The code the server's log shows for the number.
     */
    private static String smsCode(String phone) {
        // Matches lines of the form "SMS to <phone>: ..." that end in six digits, and captures
        // those digits. The phone is built into the pattern as is, which works for all-digit
        // numbers.
        Pattern p = Pattern.compile("SMS to " + phone + ": .* (\\d{6})$");
        // A one-element array lets the lambda hand back the code, since a captured local variable
        // must be effectively final.
        String[] code = new String[1];
        // Every poll scans the whole log and keeps the last match, so when several codes were sent
        // to the same number, the latest one wins.
        waitUntil(() -> {
            List<String> lines = server.logLines();
            for (String line : lines) {
                Matcher m = p.matcher(line);
                if (m.find()) {
                    code[0] = m.group(1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    private static String tokenRow() {
        Cursor c = DbDao.getInstance(AnnieApplication.getContext()).getInfo("token");
        try {
            // Takes the token column of the first row, or null when the table has no row.
            return c.moveToNext() ? c.getString(c.getColumnIndex("token")) : null;
        } finally {
            // The cursor is closed in finally, even when reading the column throws.
            c.close();
        }
    }

    /**
     * The message of the last HUD, once the loading one has given way.
     */
    private static String hud() {
        String[] text = new String[1];
        pumpUntil(() -> {
            // No dialog may have been shown yet, and a dialog may lack the message view. Both
            // cases count as not ready.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.message);
            text[0] = t == null ? null : t.getText().toString();
            // The loading HUD's text is skipped, so the result is the message that replaces it.
            return text[0] != null && !text[0].equals("正在加载");
        });
        return text[0];
    }

    /**
     * Runs the main looper, letting time pass, until the condition holds.
     */
    private static void pumpUntil(BooleanSupplier condition) {
        waitUntil(() -> {
            // idleFor moves the looper's clock forward 100 ms and runs every task that falls due,
            // including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static Intent awaitNext(Activity a) {
        // The peek does not consume the intent, so next can still pop it.
        pumpUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c) {
        // setup takes the activity through create, start and resume, so its views exist and its
        // start-up requests are sent.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once. Anything the listener posts needs pumpUntil to
        // run.
        a.findViewById(id).performClick();
    }
}
