/*
 * Exercises RegisterActivity's checks and server round trips, starting each test from
 * LoginActivity's register link. The setup captures the intent login starts for a result and
 * builds RegisterActivity from it, so register gets the same extras as in the app and its result
 * can be fed back to login. The tap and type helpers act only on register's views.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * RegisterActivity's checks and branches, opened from LoginActivity's 注册 as the app opens it.
 */
public class RegisterActivityTest extends AppTestCase {

    /**
     * Both login and the captured intent are kept so register's result can be delivered back to
     * login.
     */
    private LoginActivity login;
    private Intent intent;
    private RegisterActivity register;

    @Before
    public void openRegister() {
        login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        // The intent is taken from the for-result queue, which also confirms login expects a
        // result.
        intent = shadowOf(login).getNextStartedActivityForResult().intent;
        register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @Test
    public void harmlessMistakesShowTheirToast() {
        // A number that starts with 2 fails the phone check both when asking for a code and when
        // registering.
        type(R.id.et_phone_number, "23800138000");
        tap(R.id.tv_get_code);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        tap(R.id.btn_register);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone_number, "13900004444");
        // A five-digit code is rejected and six digits pass, so the checks run in order: phone,
        // code, password, agreement.
        type(R.id.et_security_code, "12345");
        tap(R.id.btn_register);
        assertEquals("请填写正确验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_security_code, "123456");
        tap(R.id.btn_register);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_password, "abc123");
        tap(R.id.btn_register);
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
        // None of these mistakes closes the screen.
        assertFalse(register.isFinishing());
    }

    @Test
    public void aRegisteredNumberIsAskedToLogIn() {
        // This number is already registered on the test server.
        type(R.id.et_phone_number, "13800138000");
        tap(R.id.tv_get_code);
        // The code request is asynchronous, so the test polls until the server has issued a code
        // for the number.
        waitUntil(() -> server.lastCode("13800138000") != null);
        type(R.id.et_security_code, server.lastCode("13800138000"));
        type(R.id.et_password, "abc123");
        // cb is the agreement checkbox, the last local check.
        tap(R.id.cb);
        tap(R.id.btn_register);
        waitUntil(register::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.RegisterSuccessAneLoginFalse, shadowOf(register).getResultCode());
        // Delivering register's result to login must leave login open with no user stored.
        shadowOf(login).receiveResult(intent, shadowOf(register).getResultCode(), null);
        assertFalse(login.isFinishing());
        assertNull(sp().getUser());
    }

    @Test
    public void aRefusedCodeRequestShowsTheServersMessage() {
        // The server is set to refuse the send-code call with this message.
        server.refuse("GET", "/ec_mobile/userApi/v1/sendVCode", "发送过于频繁");
        type(R.id.et_phone_number, "13900004444");
        tap(R.id.tv_get_code);
        waitUntil(() -> "发送过于频繁".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shown during the request is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        type(R.id.et_phone_number, "13900004444");
        // A code the server never issued, so the server rejects it.
        type(R.id.et_security_code, "123456");
        type(R.id.et_password, "abc123");
        tap(R.id.cb);
        tap(R.id.btn_register);
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertNull(sp().getUser());
    }

    @Test
    public void theEyeShowsAndHidesThePassword() {
        EditText password = register.findViewById(R.id.et_password);
        tap(R.id.iv_isShow_password);
        // The first tap reveals the text; the second returns to the class-text password type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(R.id.iv_isShow_password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    private void tap(int id) {
        register.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }
}
