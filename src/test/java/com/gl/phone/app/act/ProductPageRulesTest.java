package com.gl.phone.app.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.R;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.http.MyHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and checks that the product page jobs rest on: login gates, the spec dialog's checks and quantity,
 * the server's refusals, the page for parts, the reload on resume and the review list's paging. Pages open with the
 * extras the app's openers pass.
 */
public class ProductPageRulesTest extends AppTestCase {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startLoggedOut() {
        // SPUtils keeps the preferences of the first test run in this JVM: each test starts as a fresh install.
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).clear();
        MyHttp.addHeader("Authorization", "");
    }

    @After
    public void destroyActivities() {
        // Destroyed screens leave EventBus, so they don't answer the next test's events; no login is left behind.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        startLoggedOut();
    }

    @Test
    public void harmlessMistakes() {
        ProductInfoActivity page = page("p1", true);
        // Logged out, the cart and every other gated button open the login screen.
        for (int button : new int[]{R.id.ll_cart, R.id.cart, R.id.submit, R.id.ll_kefu}) {
            page.findViewById(button).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        // Buying with an option of a spec tapped off again.
        loginAsDemoUser();
        Dialog select = dialog(page, R.id.submit);
        option(select, 1, 0);
        select.findViewById(R.id.btn_add_cart).performClick();
        assertEquals("请先选择型号配置", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isShowing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void quantityStaysAtLeastOneAndANewChoiceResetsIt() {
        loginAsDemoUser();
        Dialog select = dialog(page("p1", true), R.id.cart);
        View plus = select.findViewById(R.id.rl_plus);
        View minus = select.findViewById(R.id.rl_minus);
        plus.performClick();
        plus.performClick();
        minus.performClick();
        assertEquals("2", text(select, R.id.tv_num));
        minus.performClick();
        minus.performClick();
        assertEquals("1", text(select, R.id.tv_num));
        plus.performClick();
        option(select, 1, 1);
        assertEquals("1", text(select, R.id.tv_num));
        waitUntil(() -> "￥4199.00".equals(text(select, R.id.price)));
        assertEquals("1", text(select, R.id.tv_num));
    }

    @Test
    public void addingBeyondTheStockShowsTheServersAnswerAndKeepsTheDialog() {
        loginAsDemoUser();
        ProductInfoActivity page = page("p1", true);
        Dialog select = dialog(page, R.id.cart);
        option(select, 1, 1);
        waitUntil(() -> "￥4199.00".equals(text(select, R.id.price)));
        select.findViewById(R.id.btn_add_cart).performClick();
        waitUntil(() -> !select.isShowing());
        // One of the two in stock is in the cart: two more are refused.
        dialog(page, R.id.cart).findViewById(R.id.rl_plus).performClick();
        select.findViewById(R.id.btn_add_cart).performClick();
        waitUntil(() -> ShadowToast.showedToast("库存不足"));
        assertTrue(select.isShowing());
    }

    @Test
    public void askingCustomerServiceWithoutAChatTokenAsksToLogIn() {
        // Logged in, but MainActivity never fetched the chat token.
        loginAsDemoUser();
        ProductInfoActivity page = page("p1", true);
        page.findViewById(R.id.ll_kefu).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void partPageHidesTheProductRowsAndSaysWhatIsMissing() {
        ProductInfoActivity page = page("p4", false);
        assertEquals("商品参数", text(page, R.id.tv_canshu));
        for (int id : new int[]{R.id.ll_product, R.id.ll_service, R.id.iv_question}) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
        page.findViewById(R.id.parameters_layout).performClick();
        assertEquals("暂无配置信息", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.ll_gift).performClick();
        assertEquals("暂无赠品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageReloadsOnResumeSoCouponsShowTheUserWhoLoggedIn() {
        ActivityController<ProductInfoActivity> controller = Robolectric.buildActivity(ProductInfoActivity.class,
                intent("p1", true)).setup();
        started.add(controller);
        ProductInfoActivity page = loaded(controller.get());
        assertEquals("点击领取", coupon(dialog(page, R.id.ll_coupon), 0));
        loginAsDemoUser();
        Object shown = ProductInfoActivity.beanProductInfo;
        controller.pause().resume();
        waitUntil(() -> ProductInfoActivity.beanProductInfo != shown);
        assertEquals("已领取", coupon(dialog(page, R.id.ll_coupon), 0));
    }

    @Test
    public void reviewsLoadMoreSaysNoMoreAndKeepsWhatIsListed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateOrderActivity.class);
        EvaluateOrderActivity reviews = start(EvaluateOrderActivity.class, intent.putExtra("productId", "p1"));
        ListView list = reviews.findViewById(R.id.lv_evaluate_order);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View refresh = reviews.findViewById(R.id.refresh);
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {400, 300, 20, 20};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0));
        }
        waitUntil(() -> ShadowToast.showedToast("没有更多数据"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, reviews.findViewById(R.id.message).getVisibility());
    }

    private static Intent intent(String productId, boolean isProduct) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class)
                .putExtra("productId", productId).putExtra("isProduct", isProduct);
    }

    /**
     * Opens the product page and waits for its default SKU.
     */
    private ProductInfoActivity page(String productId, boolean isProduct) {
        return loaded(start(ProductInfoActivity.class, intent(productId, isProduct)));
    }

    private static ProductInfoActivity loaded(ProductInfoActivity page) {
        waitUntil(() -> text(page, R.id.product_price).length() > 0);
        return page;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static Dialog dialog(Activity page, int button) {
        page.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void option(Dialog select, int row, int index) {
        ListView rows = select.findViewById(R.id.listView);
        ((ViewGroup) rows.getChildAt(row).findViewById(R.id.mfl)).getChildAt(index).performClick();
    }

    private static String coupon(Dialog coupons, int row) {
        return text(((ListView) coupons.findViewById(R.id.flv)).getChildAt(row), R.id.tv_get);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
