/*
 * Tests customer-service chat after login: the connection toast, the 客服 tab (tab_04) turning from
 * a login prompt into a conversation list, a product question that raises the unread badge, and
 * the conversation screen's send button. Rows and messages are read by walking the view tree with
 * find, texts and firstRow rather than by ids. The last test recreates MainActivity and saves its
 * state before delivering a connect event, checking that the old CustomerFragment has left
 * EventBus and that the handler and the resume run without throwing.
 */
package com.gl.phone.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gl.phone.app.act.ConversationActivity;
import com.gl.phone.app.act.LoginActivity;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.event.EventImConSucess;
import com.gl.phone.app.fragment.CustomerFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer-service chat: connect after login, the 客服 tab, a conversation, the unread badge.
 */
public class ChatJobsTest extends AppTestCase {

    @Test
    public void afterLoginTheChatConnectsAndTheServiceTabListsConversationsAndCountsUnread() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_04);
        // Before login the tab shows ll_login instead of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login).getVisibility());
        main.findViewById(R.id.tv_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.tv_change).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.cb)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The connect toast comes after the login has succeeded.
        waitUntil(() -> "客服连接成功".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup list = main.findViewById(R.id.relativeLayout_main);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_login).getVisibility());
        // No conversation exists yet, so the list holds no text.
        assertTrue(texts(list).isEmpty());

        // A question about a product opens the service chat; the service's answer is unread.
        ProductInfoActivity product = Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra("productId", "p1")).setup().get();
        TextView price = product.findViewById(R.id.product_price);
        // A price on screen means the product's details have arrived, so ll_kefu has a product to
        // ask about.
        waitUntil(() -> price.getText().toString().startsWith("￥3299"));
        // Asking about the product brings a service answer that stays unread until the
        // conversation opens.
        product.findViewById(R.id.ll_kefu).performClick();
        TextView badge = main.findViewById(R.id.message_count);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // One more idle lets the list refresh before its row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[在线客服 (1)]", texts(list).toString());

        // firstRow follows first children down to a leaf view, which is clicked as the row.
        firstRow(list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The intent is matched through the package manager, as the conversation is opened by its
        // data, not by a named component.
        assertEquals(ConversationActivity.class.getName(),
                main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        List<String> shown = messages(chat);
        // Index 1 must carry the product id; the whole list is the failure message.
        assertTrue(shown.toString(), shown.get(1).endsWith("商品id：p1"));
        assertEquals("演示用户您好，客服已收到您的第1条消息，请稍候。", shown.get(shown.size() - 1));
        // Opening the conversation clears the unread badge.
        assertEquals(View.GONE, badge.getVisibility());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theConversationSendsWhatIsTypedAndNothingForAnEmptyBox() {
        loginAsDemoUser();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> "客服连接成功".equals(ShadowToast.getTextOfLatestToast()));
        ProductInfoActivity product = Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra("productId", "p1")).setup().get();
        waitUntil(() -> ((TextView) product.findViewById(R.id.product_price)).length() > 0);
        product.findViewById(R.id.ll_kefu).performClick();
        // The chat's intent, past MainActivity's permission request.
        Intent[] open = new Intent[1];
        // The one-element array lets the lambda hand the intent out; intents without data are
        // skipped.
        waitUntil(() -> (open[0] = shadowOf(product).getNextStartedActivity()) != null && open[0].getData() != null);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open[0]).setup().get();
        waitUntil(() -> messages(chat).toString().endsWith("第1条消息，请稍候。]"));
        // The message count before sending is the baseline for both checks below.
        int shown = messages(chat).size();
        EditText input = find(chat.findViewById(R.id.conversation), EditText.class);
        Button send = find(chat.findViewById(R.id.conversation), Button.class);
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A click with an empty box must add no message.
        assertEquals(shown, messages(chat).size());
        input.setText("还有货吗？");
        send.performClick();
        // A send adds three messages: the typed text, a read mark and the service's answer, now
        // counting the second message.
        waitUntil(() -> messages(chat).size() == shown + 3);
        assertEquals("[还有货吗？, 已读, 演示用户您好，客服已收到您的第2条消息，请稍候。]",
                messages(chat).subList(shown, shown + 3).toString());
        // The box is emptied after a send.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theServiceTabOutlivesARecreatedScreenAndAConnectAfterItsStateIsSaved() {
        loginAsDemoUser();
        ActivityController<MainActivity> screen = setUpScreen(MainActivity.class, null);
        ((BottomNavigationView) screen.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_04);
        waitUntil(() -> "客服连接成功".equals(ShadowToast.getTextOfLatestToast()));
        CustomerFragment old = shownCustomer(screen.get());
        screen.recreate();
        // Recreating destroys the old fragment, which must have unregistered from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(old));
        ((BottomNavigationView) screen.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_04);
        CustomerFragment customer = shownCustomer(screen.get());
        shadowOf(Looper.getMainLooper()).idle();
        // The new fragment still lists the one conversation.
        assertEquals(1, ((ViewGroup) customer.getView().findViewById(R.id.relativeLayout_main)).getChildCount());
        // The event arrives after state is saved; the test passes only if the handler and the
        // later start and resume do not throw.
        screen.pause().saveInstanceState(new Bundle()).stop();
        customer.EventImConSucess(new EventImConSucess()); // the chat connects while in the background
        screen.start().resume();
    }

    private static CustomerFragment shownCustomer(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only a fragment that is not hidden counts, so the shown tab's CustomerFragment is
            // returned.
            if (fragment instanceof CustomerFragment && !fragment.isHidden()) {
                return (CustomerFragment) fragment;
            }
        }
        throw new AssertionError("no CustomerFragment shown");
    }

    /** The texts of the conversation's messages, without its input bar. */
    private static List<String> messages(ConversationActivity chat) {
        // Messages are the texts inside the conversation's ScrollView; the input bar lies outside
        // it.
        return texts(find(chat.findViewById(R.id.conversation), ScrollView.class));
    }

    /**
     * Depth first: the view itself is tested before its children, and null means no match.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View firstRow(ViewGroup list) {
        View v = list;
        while (v instanceof ViewGroup) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return v;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // EditText and Button are TextViews too, so their texts are collected along with the
        // labels.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
