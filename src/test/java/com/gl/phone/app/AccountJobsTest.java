/*
 * Drives the account jobs through the app's own screens under Robolectric. Each test builds
 * MainActivity on the fifth bottom tab, taps its login row and starts the activity that the shadow
 * recorded, then types into fields and clicks as a user would. Requests go to the server that
 * AppTestCase starts, and waitUntil idles the main looper until a toast, a finishing flag or a
 * stored value shows that the answer has been handled. A login is checked in three places that
 * must agree: the user and the "Bearer" token kept in SPUtils, the Authorization header in
 * MyHttp's static map, read by reflection, and a cart request that the server answers with status
 * 0.
 */
package com.gl.phone.app;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gl.phone.app.act.LoginActivity;
import com.gl.phone.app.act.RegisterActivity;
import com.gl.phone.app.act.UserInfoActivity;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.UserMemberDTO;
import com.gl.phone.app.utils.DecodeUtils;
import com.my.base.act.MyBrowserActivity;
import com.my.base.http.MyHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each run from the screen where a user starts it.
 */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void logInWithSmsCodeRegistersAnUnknownNumber() {
        ActivityController<MainActivity> main = mainOnMyTab();
        LoginActivity login = open(main.get(), LoginActivity.class);
        // Main is stopped while login is in front, as on a device; it is brought back at the end
        // so that the my tab can be checked for the new number.
        main.pause().stop();
        type(login, R.id.et_phone, "13900001111");
        login.findViewById(R.id.tv_get_verification_code).performClick();
        // The code request runs off the main thread, so the test waits for the confirming toast
        // before looking at the countdown.
        waitUntil(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        TextView countdown = login.findViewById(R.id.tv_get_verification_code);
        // The countdown text must read digits then an optional space and "S", for example "59S" or
        // "59 S", which shows the timer has replaced the button's label.
        waitUntil(() -> countdown.getText().toString().matches("\\d+ ?S"));
        // lastCode gives the code that the server issued for this number, so the test types what
        // the SMS would carry.
        type(login, R.id.et_verification_code, server.lastCode("13900001111"));
        login.findViewById(R.id.cb).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing marks the answer as handled; the register toast is expected
        // because the number was unknown before.
        waitUntil(login::isFinishing);
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertLoggedIn("13900001111");
        // BeanLogin was posted: MainActivity fetches the chat token on it.
        waitUntil(() -> sp().getBeanRongToken() != null);
        main.restart().start().resume();
        assertEquals("13900001111", ((TextView) main.get().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void logInWithPassword() {
        ActivityController<MainActivity> main = mainOnMyTab();
        LoginActivity login = open(main.get(), LoginActivity.class);
        // tv_change switches the screen to password login, which the visible ll_password proves.
        login.findViewById(R.id.tv_change).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_password).getVisibility());
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.cb).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertLoggedIn("13800138000");
    }

    @Test
    public void registerLogsTheAppIn() {
        ActivityController<MainActivity> main = mainOnMyTab();
        LoginActivity login = open(main.get(), LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        // The register screen is started for a result; its intent is kept so that the result can
        // be handed back to login below.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.et_phone_number, "13900002222");
        register.findViewById(R.id.tv_get_code).performClick();
        // Clicking tv_get_code only starts the request, so the code is read only once the server
        // has issued one.
        waitUntil(() -> server.lastCode("13900002222") != null);
        type(register, R.id.et_security_code, server.lastCode("13900002222"));
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_invitation_code, "u1");
        register.findViewById(R.id.cb).performClick();
        register.findViewById(R.id.btn_register).performClick();
        waitUntil(register::isFinishing);
        assertTrue(ShadowToast.showedToast("注册成功"));
        // The password went as the MD5 that the password login sends.
        BeanLogin byPassword = new BeanLogin();
        byPassword.setUserName("13900002222");
        byPassword.setCode(DecodeUtils.convertMD5("abc123"));
        byPassword.setType("USERNAME_PASSWORD");
        // Status 0 shows that the server accepts the registered password in the password-login
        // form.
        assertEquals(0, MyHttp.with(ApiService.class).login(byPassword).toBlocking().first().getStatus());
        // The register screen's result code is fed back to login, which must finish and leave the
        // new session stored.
        shadowOf(login).receiveResult(intent, shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertLoggedIn("13900002222");
        waitUntil(() -> sp().getBeanRongToken() != null);
        main.pause().stop().restart().start().resume();
        assertEquals("13900002222", ((TextView) main.get().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void agreementAndPolicyOpenInTheInAppBrowser() {
        // browsed returns the "url" extra of the in-app browser's intent, so each link is checked
        // by the address it opens.
        LoginActivity login = open(mainOnMyTab().get(), LoginActivity.class);
        assertEquals("https://admin.example/H5/yscn.html", browsed(login, R.id.tv_policy));
        login.findViewById(R.id.tv_register).performClick();
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("https://app.example/H5/service-agreement.html", browsed(register, R.id.tv_agreement));
        assertEquals("https://app.example/H5/yscn.html", browsed(register, R.id.tv_policy));
    }

    @Test
    public void logOut() {
        // A user who signed up in the app, as the stand-in's register makes one.
        String phone = "13900003333";
        // The code request makes the server issue a code for the number, which register then takes
        // through lastCode.
        MyHttp.with(ApiService.class).getSecurityCode(phone, 1, 0).toBlocking().first();
        UserMemberDTO member = new UserMemberDTO();
        member.setTelephone(phone);
        BeanLogin user = MyHttp.with(ApiService.class).register(member, "id", 0, server.lastCode(phone))
                .toBlocking().first();
        sp().putString("token", "Bearer " + user.getData());
        sp().putUser(user);
        ActivityController<MainActivity> main = mainOnMyTab();
        UserInfoActivity info = open(main.get(), UserInfoActivity.class);
        // The log-out button is found by its text, searched through the whole window.
        button(info.getWindow().getDecorView(), "退出登录").performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertNull(sp().getUser());
        // The default of null tells an emptied token ("") apart from a removed one (null).
        assertEquals("", sp().getString("token", null));
        assertEquals("", header());
        // Main's my tab falls back to the login prompt once the user is gone.
        assertEquals("点击登录", ((TextView) main.get().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void storedTokenIsRefreshedAtStart() {
        String old = loginAsDemoUser().getData();
        Robolectric.setupActivity(MainActivity.class);
        // The stored token starts as "Bearer " plus the login's data; the wait ends once
        // MainActivity's start has stored a different one.
        waitUntil(() -> !sp().getString("token", "").equals("Bearer " + old));
        String token = sp().getString("token", "");
        assertTrue(token.startsWith("Bearer "));
        assertEquals(token, header());
        assertEquals(0, MyHttp.with(ApiService.class).getCartList().toBlocking().first().getStatus());
    }

    @Test
    public void anExpiredStoredTokenIsKeptAndTheServersMessageShown() {
        // This token is one the server does not accept, so the start must show the server's
        // message.
        sp().putString("token", "Bearer 0123456789abcdef");
        Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Both the stored token and the header stay as they were after the message.
        assertEquals("Bearer 0123456789abcdef", sp().getString("token", ""));
        assertEquals("Bearer 0123456789abcdef", header());
    }

    /**
     * Selecting tab_05 shows the fragment that holds the login row and the username used by these
     * tests.
     */
    private static ActivityController<MainActivity> mainOnMyTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_05);
        return main;
    }

    /** Taps MyFragment's login row and starts the screen it opens. */
    private static <T extends Activity> T open(MainActivity main, Class<T> screen) {
        main.findViewById(R.id.fl_login).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the component's class here makes a wrong target fail at the tap, not later at a
        // missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the recorded intent, so any extras that the tap put reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String browsed(Activity activity, int link) {
        activity.findViewById(link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    /**
     * Searches depth first in child order and returns the first Button whose text matches, or null
     * when none does.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user is stored, and the Authorization header holds the stored token, which the server takes. */
    private static void assertLoggedIn(String phone) {
        assertEquals(phone, sp().getUser().getUser().getTelephone());
        String token = sp().getString("token", "");
        // A token built from empty data would still start with "Bearer ", so it is ruled out
        // first.
        assertNotEquals("Bearer ", token);
        assertTrue(token.startsWith("Bearer "));
        assertEquals(token, header());
        // Status 0 on a request that carries the header shows that the server takes the token.
        assertEquals(0, MyHttp.with(ApiService.class).getCartList().toBlocking().first().getStatus());
    }

    @SuppressWarnings("unchecked")
    private static String header() {
        try {
            Field headers = MyHttp.class.getDeclaredField("headers");
            headers.setAccessible(true);
            return ((Map<String, String>) headers.get(null)).get("Authorization");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
