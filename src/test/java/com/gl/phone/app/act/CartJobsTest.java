/*
 * Drives the main screen and the cart screen under Robolectric against the ShopServer held in the
 * inherited server field. The tests check the floating cart button, and the cart list's lines,
 * ticks, totals, quantity buttons and long-press delete. Each test logs in the demo user, builds a
 * screen, then polls with waitUntil until views fed from the network settle before asserting.
 * Server state is set up and read back directly through MyHttp calls on ApiService, so what a
 * screen shows can be compared with what the server stored. The helpers at the end synthesize
 * touches, read TextView text and pull the cart Intent out of the started-activity queue.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.OrderCartDTO;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.http.MyHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating cart on the main screen and the cart screen: lines, selection, total, quantity, delete.
 */
public class CartJobsTest extends AppTestCase {

    /**
     * Holds the controller from the latest startMain call so a test can pause and resume that same
     * main screen; each startMain call overwrites it.
     */
    private ActivityController<MainActivity> mainController;

    @Test
    public void floatingCartShowsLineCountAndTapOpensCart() {
        loginAsDemoUser();
        MainActivity main = startMain();
        // The view may not exist straight after setup, so the test polls for it instead of
        // asserting at once.
        waitUntil(() -> main.findViewById(R.id.size) != null);
        // The demo user's cart starts with one line, so the badge reads 1.
        assertEquals("1", text(main.findViewById(R.id.size)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.size).getVisibility());

        // A down then an up with no delay and no movement counts as a tap, which should start the
        // cart screen.
        touch(main.findViewById(R.id.menu), MotionEvent.ACTION_DOWN, 0);
        touch(main.findViewById(R.id.menu), MotionEvent.ACTION_UP, 0);
        // The cart screen is built from the exact Intent the main screen started, so it gets the
        // same extras.
        Intent intent = startedCart(main);
        CartListActivity cart = Robolectric.buildActivity(CartListActivity.class, intent).setup().get();
        ListView list = cart.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("iPhone X 透明保护壳", text(list.getChildAt(0).findViewById(R.id.name)));
    }

    @Test
    public void floatingCartDragMovesItWithoutOpeningCart() {
        loginAsDemoUser();
        MainActivity main = startMain();
        waitUntil(() -> main.findViewById(R.id.menu) != null);
        View menu = main.findViewById(R.id.menu);
        // The view that moves is the menu's parent, so the position is read from the parent and
        // not from the menu.
        View floating = (View) menu.getParent();
        float x = floating.getX();
        touch(menu, MotionEvent.ACTION_DOWN, 0);
        // FloatMenu reads the wall clock: a touch held 100 ms or more is a drag, not a tap.
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Both events carry dx = 50 against the down at x 10, so the container should end 50
        // pixels right of where it began.
        touch(menu, MotionEvent.ACTION_MOVE, 50);
        touch(menu, MotionEvent.ACTION_UP, 50);
        assertNull(startedCart(main));
        assertEquals(x + 50, floating.getX(), 0.01);
    }

    @Test
    public void floatingCartGoesWhenLoggedOutOrCartEmpty() {
        loginAsDemoUser();
        MainActivity main = startMain();
        // Kept in a local because the later pause and resume calls must target this same main
        // screen instance.
        ActivityController<MainActivity> controller = mainController;
        waitUntil(() -> main.findViewById(R.id.menu) != null);

        SPUtils sp = sp();
        // With the stored user cleared, one pause and resume must remove the menu; this is checked
        // at once, with no polling.
        sp.putUser(null);
        controller.pause().resume();
        assertNull(main.findViewById(R.id.menu));

        loginAsDemoUser();
        controller.pause().resume();
        waitUntil(() -> main.findViewById(R.id.menu) != null);
        // Deleting s9, the only line, through the API empties the server cart; after the next
        // resume the menu's removal is polled for, since the cart is fetched again.
        assertEquals(0, MyHttp.with(ApiService.class).deleteCart("s9").toBlocking().first().getStatus());
        controller.pause().resume();
        waitUntil(() -> main.findViewById(R.id.menu) == null);
    }

    @Test
    public void cartShowsLinesWithSpecsAndGiftsAndTotalOfSelected() {
        loginAsDemoUser();
        // Adding s1 gives two lines: the existing case at row 0 and the phone, the line with
        // gifts, at row 1.
        addToCart("s1");
        CartListActivity cart = Robolectric.setupActivity(CartListActivity.class);
        ListView list = cart.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 2);
        View phone = list.getChildAt(1);
        assertEquals("iPhone X", text(phone.findViewById(R.id.name)));
        assertEquals("规格：深空灰;  64G", text(phone.findViewById(R.id.guige)));
        assertEquals("￥3299.00", text(phone.findViewById(R.id.price)));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.ll_gift).getVisibility());
        ListView gifts = phone.findViewById(R.id.lv_gift);
        assertEquals(2, gifts.getAdapter().getCount());
        View gift = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("钢化膜", text(gift.findViewById(R.id.name)));
        assertEquals("X1", text(gift.findViewById(R.id.num)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_gift).getVisibility());

        // Ticking only the phone gives a total of 3299.00 and a count of one.
        phone.findViewById(R.id.box).performClick();
        assertEquals("￥3299.00", text(cart.findViewById(R.id.total_price)));
        assertEquals("结算(1)", text(cart.findViewById(R.id.submit)));
        // The ticked line's row, recycled for the unticked line, leaves the ticked line as it is.
        list.getAdapter().getView(0, phone, list);
        assertEquals("结算(1)", text(cart.findViewById(R.id.submit)));
        // Select-all ticks both lines, 3299 + 39 = 3338.00 with a count of 2; pressing it again
        // clears every tick, back to 0.00.
        cart.findViewById(R.id.all_select).performClick();
        waitUntil(() -> "结算(2)".equals(text(cart.findViewById(R.id.submit))));
        assertEquals("￥3338.00", text(cart.findViewById(R.id.total_price)));
        cart.findViewById(R.id.all_select).performClick();
        waitUntil(() -> "结算(0)".equals(text(cart.findViewById(R.id.submit))));
        assertEquals("￥0.00", text(cart.findViewById(R.id.total_price)));
    }

    @Test
    public void changeQuantityThenDeleteLineByLongPress() {
        loginAsDemoUser();
        CartListActivity cart = Robolectric.setupActivity(CartListActivity.class);
        ListView list = cart.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        // The line is ticked first so that the total follows its quantity.
        list.getChildAt(0).findViewById(R.id.box).performClick();
        // The plus button goes through the server; the wait needs both the row and the server's
        // stored num to read 2, and then the total is 2 × 39 = 78.00.
        list.getChildAt(0).findViewById(R.id.jia).performClick();
        waitUntil(() -> "2".equals(text(list.getChildAt(0).findViewById(R.id.num))) && serverCart().get(0).getNum() == 2);
        waitUntil(() -> "￥78.00".equals(text(cart.findViewById(R.id.total_price))));
        assertEquals("结算(1)", text(cart.findViewById(R.id.submit)));
        // Minus from 2 brings the quantity back to 1, both on screen and on the server.
        list.getChildAt(0).findViewById(R.id.jian).performClick();
        waitUntil(() -> serverCart().get(0).getNum() == 1 && "1".equals(text(list.getChildAt(0).findViewById(R.id.num))));

        // performLongClick returns true only when a long-click listener consumed it, so this also
        // checks that the row has one.
        assertTrue(list.getChildAt(0).findViewById(R.id.ll_item).performLongClick());
        // The confirm dialog's title and button are found through its window's decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("是否确认删除该商品？", text(dialog.findViewById(R.id.title)));
        assertEquals("确认删除", text(dialog.findViewById(R.id.tv_commit)));
        dialog.findViewById(R.id.tv_commit).performClick();
        // After confirming, the adapter empties, the empty-cart message shows, and the server cart
        // is empty too.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.message).getVisibility());
        assertTrue(serverCart().isEmpty());
    }

    @Test
    public void quantityBelowOneIsRefusedAndCartNeedsLogin() {
        // SPUtils keeps its preferences across tests: log out first.
        sp().putUser(null);
        // With no user, the cart screen starts the login screen and finishes itself at once.
        CartListActivity anonymous = Robolectric.setupActivity(CartListActivity.class);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
        assertTrue(anonymous.isFinishing());

        loginAsDemoUser();
        CartListActivity cart = Robolectric.setupActivity(CartListActivity.class);
        ListView list = cart.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        // Minus at quantity 1 would take it to 0; the refusal arrives as a toast, and the server
        // keeps num 1.
        list.getChildAt(0).findViewById(R.id.jian).performClick();
        waitUntil(() -> "数量错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, serverCart().get(0).getNum());
        // The refused change leaves the line as it was, and the screen usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Ticking still works after the refusal: the one case, 39.00.
        list.getChildAt(0).findViewById(R.id.box).performClick();
        assertEquals("￥39.00", text(cart.findViewById(R.id.total_price)));
    }

    @Test
    public void selectAllThenSubmitHandsOnEveryLine() {
        loginAsDemoUser();
        addToCart("s1");
        CartListActivity cart = Robolectric.setupActivity(CartListActivity.class);
        ListView list = cart.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 2);
        // The Intent started by submit carries every selected line as a serializable list under
        // dataToConfirm, here both.
        cart.findViewById(R.id.all_select).performClick();
        cart.findViewById(R.id.submit).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(2, ((List<?>) order.getSerializableExtra("dataToConfirm")).size());
    }

    @Test
    public void selectAllOnACartThatFailedToLoadSelectsNothing() throws Exception {
        loginAsDemoUser();
        // Stopping the server makes the cart fetch fail; the finally block starts it again on port
        // 8080 so later tests have a server even if an assertion throws.
        server.stop();
        try {
            CartListActivity cart = Robolectric.setupActivity(CartListActivity.class);
            waitUntil(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            // With no lines loaded, select-all leaves the count at 0.
            cart.findViewById(R.id.all_select).performClick();
            assertEquals("结算(0)", text(cart.findViewById(R.id.submit)));
        } finally {
            server = ShopServer.start(8080);
        }
    }

    @Test
    public void deletingALineGoneElsewhereShowsTheServersMessageAndFreesTheScreen() {
        loginAsDemoUser();
        CartListActivity cart = Robolectric.setupActivity(CartListActivity.class);
        ListView list = cart.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        // The line is removed on the server while the screen still shows its row.
        assertEquals(0, MyHttp.with(ApiService.class).deleteCart("s9").toBlocking().first().getStatus());
        list.getChildAt(0).findViewById(R.id.ll_item).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        // The server's message reaches the user as a toast, and the delete dialog must be gone
        // afterwards.
        waitUntil(() -> "购物车中没有该商品".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private MainActivity startMain() {
        // No Intent is passed; the controller is kept in mainController for later lifecycle calls.
        mainController = setUpScreen(MainActivity.class, null);
        return mainController.get();
    }

    /**
     * Adds one unit of the SKU through the API and fails the test unless the server answers status
     * 0.
     */
    private static void addToCart(String skuId) {
        OrderCartDTO dto = new OrderCartDTO();
        dto.setProductSkuStockId(skuId);
        dto.setNum(1);
        assertEquals(0, MyHttp.with(ApiService.class).addToCart(dto).toBlocking().first().getStatus());
    }

    /**
     * Reads the cart straight from the server, blocking on the first emission, for comparison with
     * the screen.
     */
    private static List<OrderCartDTO> serverCart() {
        return MyHttp.with(ApiService.class).getCartList().toBlocking().first().getData();
    }

    /** The cart screen's Intent among those the main screen started (it also asks for permissions), or null. */
    private static Intent startedCart(MainActivity main) {
        // Each getNextStartedActivity call removes an Intent, so any Intents ahead of the cart's
        // are used up; the loop returns null once the queue is empty. An implicit Intent has a
        // null component, hence the check.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && CartListActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float dx) {
        // Both timestamps are the current uptime; y is fixed at 10 and x is 10 plus dx, so a move
        // only goes sideways.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10 + dx, 10, 0));
    }

    private static String text(View view) {
        // The cast is unchecked: the view passed in must be a TextView.
        return ((TextView) view).getText().toString();
    }
}
