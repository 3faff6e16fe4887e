/*
 * Drives the 我的 tab through MainActivity, and the profile and withdrawal screens it opens. Tests
 * log in as the demo user or stay logged out, open the tab with myTab and check badges, login
 * redirects, the share intent, profile saving and withdrawal checks. pickAvatar answers the image
 * picker with a temp file, and path reads UserInfoActivity's private path field by reflection so
 * that tests can compare the avatar URL the screen will save. One test stops the server to make an
 * upload fail and restarts it in a finally block, after which it has to log in again.
 */
package com.gl.phone.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.phone.app.act.LoginActivity;
import com.gl.phone.app.act.MyTicketActivity;
import com.gl.phone.app.act.UserInfoActivity;
import com.gl.phone.app.bean.BeanLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 tab: the user and order badges, share, profile, withdrawal.
 */
public class MyTabJobsTest extends AppTestCase {

    @Test
    public void myTabShowsTheUserAndTheOrderBadges() {
        loginAsDemoUser();
        MainActivity main = myTab();
        TextView unGet = main.findViewById(R.id.tv_num_unget);
        // The badges fill in after the order counts arrive; tv_num_unget turning visible marks
        // that moment.
        waitUntil(() -> unGet.getVisibility() == View.VISIBLE);
        assertEquals("演示用户", text(main, R.id.username));
        // The demo user has one unreceived and two completed batches and none unpaid, so the
        // unpaid badge stays GONE.
        assertEquals("1", unGet.getText().toString());
        assertEquals("2", text(main, R.id.tv_num_complete));
        assertEquals(View.GONE, main.findViewById(R.id.tv_num_unpay).getVisibility());
    }

    @Test
    public void loggedOutTheEntriesThatNeedAUserOpenTheLogin() {
        // No login here: the tab shows 点击登录 and each entry that needs a user redirects.
        MainActivity main = myTab();
        assertEquals("点击登录", text(main, R.id.username));
        for (int entry : new int[]{R.id.fl_login, R.id.share, R.id.ticket, R.id.ll_all_order,
                R.id.ll_coupon, R.id.ll_address_manage}) {
            // Each tap's intent is taken off the queue, so every check sees the intent of its own
            // entry.
            main.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aStoredLoginWithoutItsUserOpensTheLoginFromShareAndTickets() {
        // MainActivity is set up first, then a BeanLogin with no user inside is stored; selecting
        // the tab afterwards still shows 点击登录.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        sp().putUser(new BeanLogin());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_05);
        assertEquals("点击登录", text(main, R.id.username));
        for (int entry : new int[]{R.id.share, R.id.ticket}) {
            main.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shareSendsTheInviteLinkWithTheUserId() {
        loginAsDemoUser();
        MainActivity main = myTab();
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the link is checked: the invite page path with inviteCode set to u1, the
        // demo user's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/H5/registe-and-download.html?inviteCode=u1"));
    }

    @Test
    public void profileEditsAreSavedOnBack() throws Exception {
        loginAsDemoUser();
        MainActivity main = myTab();
        main.findViewById(R.id.fl_login).performClick();
        // When logged in, fl_login opens UserInfoActivity.
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("男", text(screen, R.id.sex));
        // The avatar URL before a new picture, to compare with after the upload.
        String avatar = path(screen);
        screen.findViewById(R.id.icon).performClick();
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{7, 7, 7});
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // path changes once the upload's answer arrives.
        waitUntil(() -> !path(screen).equals(avatar));
        ((EditText) screen.findViewById(R.id.username)).setText("小张");
        screen.findViewById(R.id.sex).performClick();
        // Item 1 of the sex dialog reads 女 and is saved as gender "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(screen, R.id.sex));
        screen.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May and the field reads 1995-05-06.
        picker.updateDate(1995, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work so that the date-set callback fills the field before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-05-06", text(screen, R.id.birthday));

        // Leaving the screen saves the edits; the tab's name updates once the save is done.
        screen.onBackPressed();
        waitUntil(() -> "小张".equals(text(main, R.id.username)));
        // Logging in again reads the saved profile back.
        BeanLogin.User saved = loginAsDemoUser().getUser();
        assertEquals("小张", saved.getNickname());
        assertEquals("1", saved.getGender());
        assertEquals("1995-05-06", new SimpleDateFormat("yyyy-MM-dd").format(saved.getBirthday()));
        // The saved avatar is the uploaded URL that path held, not the old one.
        assertEquals(path(screen), saved.getFlag2());
        assertNotEquals(avatar, saved.getFlag2());
    }

    @Test
    public void aFailedAvatarUploadIsToldAndOnePickedJustBeforeBackIsSaved() throws Exception {
        // The current avatar URL, so a later save can be told apart from it.
        String avatar = loginAsDemoUser().getUser().getFlag2();
        UserInfoActivity screen = Robolectric.setupActivity(UserInfoActivity.class);
        // With the server down, the upload fails and the screen toasts 请求失败，请重试.
        server.stop();
        try {
            pickAvatar(screen);
            waitUntil(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The finally block restarts the server even when the wait fails, so later tests have
            // one.
            server = ShopServer.start(8080);
        }
        // The restarted server knows no session: log in again.
        loginAsDemoUser();
        pickAvatar(screen);
        // Back is pressed right after the pick; the wait below checks that the stored avatar still
        // changes.
        screen.onBackPressed();
        waitUntil(() -> !avatar.equals(sp().getUser().getUser().getFlag2()));
        assertEquals(path(screen), loginAsDemoUser().getUser().getFlag2());
    }

    @Test
    public void withdrawalLowersTheBalanceByTheAmountToTheCent() {
        loginAsDemoUser();
        MainActivity main = myTab();
        main.findViewById(R.id.ticket).performClick();
        MyTicketActivity screen = Robolectric.buildActivity(MyTicketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The demo balance of 88.50 has to show before a withdrawal is tried.
        waitUntil(() -> "88.50".equals(text(screen, R.id.tv_balance)));
        // 0.29 from 88.50 leaves 88.21, exact to the cent.
        fill(screen, "0.29", "张三", "zhangsan@example.com");
        screen.findViewById(R.id.btn_tixian).performClick();
        waitUntil(() -> "88.21".equals(text(screen, R.id.tv_balance)));
        assertTrue(ShadowToast.showedToast("提现成功，请注意查收"));
        // A successful withdrawal empties the amount field.
        assertEquals("", text(screen, R.id.et_money));
    }

    @Test
    public void withdrawalChecksItsFieldsTheBalanceAndTheLeastAmount() {
        loginAsDemoUser();
        // Opened straight with userId u1 rather than through the tab.
        MyTicketActivity screen = Robolectric.buildActivity(MyTicketActivity.class,
                new Intent().putExtra("userId", "u1")).setup().get();
        waitUntil(() -> "88.50".equals(text(screen, R.id.tv_balance)));
        // Each row lists amount, name, account and the toast expected; the checks run in this
        // order: empty amount, empty name, empty account, 88.51 above the 88.50 balance, 0.09
        // below the 0.1 least amount.
        String[][] cases = {
                {"", "张三", "zs", "请输入金额"},
                {"1", "", "zs", "请输入姓名"},
                {"1", "张三", "", "请输入提现账号"},
                {"88.51", "张三", "zs", "余额不足"},
                {"0.09", "张三", "zs", "最小提现金额为0.1元"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            screen.findViewById(R.id.btn_tixian).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The amount field rewrites typed text: "12.345" is cut to two decimals as "12.34", a lone
        // "." becomes "0.", and "05" stays "0".
        String[][] typed = {{"12.345", "12.34"}, {".", "0."}, {"05", "0"}};
        for (String[] t : typed) {
            ((EditText) screen.findViewById(R.id.et_money)).setText(t[0]);
            assertEquals(t[1], text(screen, R.id.et_money));
        }
        // None of the refused requests changed the balance.
        assertEquals("88.50", text(screen, R.id.tv_balance));
    }

    /** Starts the app and opens the 我的 tab. */
    private static MainActivity myTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_05);
        return main;
    }

    private static void fill(Activity screen, String money, String name, String account) {
        ((EditText) screen.findViewById(R.id.et_money)).setText(money);
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(account);
    }

    private static void pickAvatar(UserInfoActivity screen) throws Exception {
        screen.findViewById(R.id.icon).performClick();
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{7, 7, 7});
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    /** The avatar URL that the profile screen will save; the upload answer replaces it. */
    private static String path(UserInfoActivity screen) {
        try {
            // path is a private field, so it is read by reflection; a missing field fails the test
            // through the AssertionError below.
            Field path = UserInfoActivity.class.getDeclaredField("path");
            path.setAccessible(true);
            return (String) path.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
