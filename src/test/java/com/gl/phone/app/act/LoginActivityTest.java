/*
 * Robolectric tests of the login screen's local checks and its server branches. Each test gets a
 * fresh LoginActivity from the @Before method, fills fields with type and presses views with tap.
 * The phone, code, privacy and password checks run in order before any login request. The seeded
 * server supplies the real SMS code through lastCode. Failures leave the activity open with no
 * user stored in sp(), while a success finishes it.
 */
package com.gl.phone.app.act;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * LoginActivity's checks and branches, on the screen as MyFragment opens it (no extras).
 */
public class LoginActivityTest extends AppTestCase {

    /**
     * Rebuilt before every test, so no mode switch or typed text carries over between tests.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void harmlessMistakesShowTheirToast() {
        // A ten-digit number is refused synchronously, since the toast is read without any wait.
        type(R.id.et_phone, "1380013800");
        tap(R.id.tv_get_verification_code);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone, "13800138000");
        // With a valid number but no code requested yet, login stops at the missing-code check.
        tap(R.id.btn_login);
        assertEquals("请先获取验证码！", ShadowToast.getTextOfLatestToast());

        tap(R.id.tv_get_verification_code);
        waitUntil(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        // A five-digit code is refused on the spot, before the privacy check.
        type(R.id.et_verification_code, "12345");
        tap(R.id.btn_login);
        assertEquals("请填写正确验证码", ShadowToast.getTextOfLatestToast());
        // With the right code entered, the unchecked privacy box is the only check left.
        type(R.id.et_verification_code, server.lastCode("13800138000"));
        tap(R.id.btn_login);
        assertEquals("请勾选隐私政策", ShadowToast.getTextOfLatestToast());

        // tv_change switches to password mode, where an empty password is what gets reported.
        tap(R.id.tv_change);
        tap(R.id.btn_login);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        // None of these mistakes may finish the screen or store a user.
        assertFalse(login.isFinishing());
        assertNull(sp().getUser());
    }

    @Test
    public void aRegisteredNumberLogsInBySmsCodeAfterSwitchingModesBack() {
        // Two toggles return to SMS mode: the label then offers password login, and only the code
        // row is visible.
        tap(R.id.tv_change);
        tap(R.id.tv_change);
        assertEquals("账号密码登录", ((TextView) login.findViewById(R.id.tv_change)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_password).getVisibility());
        type(R.id.et_phone, "13800138000");
        tap(R.id.tv_get_verification_code);
        waitUntil(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_verification_code, server.lastCode("13800138000"));
        // cb is the privacy box that the earlier check asked for.
        tap(R.id.cb);
        tap(R.id.btn_login);
        // Success finishes the activity, and the stored user then carries the seed's nickname.
        waitUntil(login::isFinishing);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals("演示用户", sp().getUser().getUser().getNickname());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        tap(R.id.tv_change);
        type(R.id.et_phone, "13800138000");
        // This password is refused for the seeded number, and the toast carries the server's own
        // message.
        type(R.id.et_password, "654321");
        tap(R.id.cb);
        tap(R.id.btn_login);
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(sp().getUser());
    }

    @Test
    public void refusedCheckOrCodeRequestsShowTheServersMessageAndFreeTheScreen() {
        type(R.id.et_phone, "13900005555");
        // server.refuse makes the named endpoint answer with the given message. First the code
        // request is refused, then the phone check, and each time the progress dialog must be
        // dismissed.
        server.refuse("GET", "/ec_mobile/userApi/v1/sendVCode", "发送过于频繁");
        tap(R.id.tv_get_verification_code);
        waitUntil(() -> "发送过于频繁".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.refuse("POST", "/ec_mobile/userApi/v1/validatePhone/{telephone}/{userType}", "系统繁忙");
        tap(R.id.tv_get_verification_code);
        waitUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewNumberWithAWrongCodeShowsTheServersMessage() {
        type(R.id.et_phone, "13900005555");
        tap(R.id.tv_get_verification_code);
        waitUntil(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        // Adds one to the sent code modulo 1000000 and pads it to six digits, so it always differs
        // yet keeps the format: 999999 becomes 000000.
        type(R.id.et_verification_code, String.format("%06d", (Integer.parseInt(server.lastCode("13900005555")) + 1) % 1000000));
        tap(R.id.cb);
        tap(R.id.btn_login);
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(sp().getUser());
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }
}
