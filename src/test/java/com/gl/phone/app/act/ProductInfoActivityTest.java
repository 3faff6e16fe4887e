/*
 * Robolectric tests of the product page and the screens it opens, run against the seeded server.
 * Journey tests start from MainActivity through openFromHome, which taps the home row, takes the
 * started Intent through next() and waits in loaded() until a price shows. Rule tests open the
 * page directly through page() with the productId and isProduct extras. Dialogs are reached by
 * clicking their button and taking ShadowDialog's latest dialog. Several tests detect a reload by
 * comparing the static ProductInfoActivity.beanProductInfo by identity.
 */
package com.gl.phone.app.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.OrderCartDTO;
import com.my.base.act.LargerPictureActivity;
import com.my.base.http.MyHttp;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page jobs, each from the home list of MainActivity to the product page and on through the screens a
 * user taps, then the rules and checks they rest on: login gates, the spec dialog's checks and quantity, the
 * server's refusals, the page for parts, the reload on resume and the review list's paging. The product is the
 * seed's iPhone X: SKUs 深空灰/银色 × 64G/256G, the default 深空灰 64G.
 */
public class ProductInfoActivityTest extends AppTestCase {


    @Test
    public void productPageShowsTheProductItsDefaultSkuAndFirstReviews() {
        ProductInfoActivity page = openFromHome();
        assertEquals("iPhone X", text(page, R.id.product_name));
        assertEquals("￥3299.00", text(page, R.id.product_price));
        assertEquals("全新￥3999.00", text(page, R.id.product_new_price));
        // 3999.00 minus 3299.00 gives the 700.00 saving shown.
        assertEquals("省￥700.00", text(page, R.id.save_price));
        // The banner's first child is its ViewPager, and two pictures make two pages.
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_product_detail_listView)).getChildCount());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_product_real_shooting_listView)).getChildCount());
        assertEquals("5.8英寸 全面屏 | A11 | 双摄", text(page, R.id.tv_parameters));
        assertEquals("点击领取优惠券", text(page, R.id.tv_coupon));
        assertEquals("购机赠钢化膜和保护壳", text(page, R.id.tv_gift));
        ListView reviews = page.findViewById(R.id.vealuate_listview);
        // Reviews load apart from the product, so their count is waited for.
        waitUntil(() -> reviews.getAdapter().getCount() == 1);
        assertEquals("屏幕很清晰，物流也快", text(reviews.getAdapter().getView(0, null, reviews), R.id.content));
        // The tab strip scrolls to its section and marks its tab.
        page.findViewById(R.id.tab02).performClick();
        int detail = page.findViewById(R.id.product_detail_fragment).getTop();
        // A positive top keeps the scroll check below from passing with both values at zero.
        assertTrue(detail > 0);
        assertEquals(detail, page.findViewById(R.id.scroll).getScrollY());
        // The tab's second child is its marker, shown once that tab is selected.
        assertEquals(View.VISIBLE, ((ViewGroup) page.findViewById(R.id.tab02)).getChildAt(1).getVisibility());
    }

    @Test
    public void parametersAndGiftsDialogsListThem() {
        ProductInfoActivity page = openFromHome();
        // Rows of the parameters list pair a name with its values joined by "; ", as in the screen
        // row.
        ListView parameters = dialog(page, R.id.parameters_layout).findViewById(R.id.flv);
        assertEquals("屏幕", text(parameters.getChildAt(0), R.id.name));
        assertEquals("5.8英寸;  OLED", text(parameters.getChildAt(0), R.id.content));
        assertEquals("A11", text(parameters.getChildAt(1), R.id.content));
        ListView gifts = dialog(page, R.id.ll_gift).findViewById(R.id.flv);
        // getChildCount counts the rows the list has laid out; the seed gives two gifts.
        assertEquals(2, gifts.getChildCount());
        assertEquals("硅胶保护壳", text(gifts.getChildAt(1), R.id.name));
    }

    @Test
    public void claimingACouponOnThePageClaimsItOrAsksToLogIn() {
        ProductInfoActivity page = openFromHome();
        // Logged out, tapping a coupon row opens LoginActivity instead of claiming it.
        coupon(dialog(page, R.id.ll_coupon), 2).performClick();
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());

        loginAsDemoUser();
        Dialog coupons = dialog(page, R.id.ll_coupon);
        assertEquals("点击领取", coupon(coupons, 2).getText().toString());
        // Keeps the bean from before the claim; the reload after success replaces it, which the
        // wait below detects by identity.
        Object shown = ProductInfoActivity.beanProductInfo;
        coupon(coupons, 2).performClick();
        waitUntil(() -> ShadowToast.showedToast("领取成功"));
        // A successful claim closes the coupon dialog.
        assertFalse(coupons.isShowing());
        // The page reloads: the coupon now shows as claimed.
        waitUntil(() -> ProductInfoActivity.beanProductInfo != shown);
        TextView claimed = coupon(dialog(page, R.id.ll_coupon), 2);
        assertEquals("已领取", claimed.getText().toString());
        claimed.performClick();
        assertEquals("此优惠券已领取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenSpecsSetPricePictureAndStockAndBoundTheQuantity() {
        loginAsDemoUser();
        ProductInfoActivity page = openFromHome();
        Dialog select = dialog(page, R.id.cart);
        // picture() reads the Glide request's model, so this checks the default SKU's image
        // address.
        assertTrue(picture(select.findViewById(R.id.icon)).contains("ipx-1"));
        // Row 0 holds the colours and row 1 the storage sizes; choosing the second colour swaps
        // the picture.
        option(select, 0, 1);
        waitUntil(() -> picture(select.findViewById(R.id.icon)).contains("ipx-2"));
        option(select, 1, 1);
        // 银色 with 256G has no stock, so btn_notification shows, and tapping it only toasts.
        waitUntil(() -> select.findViewById(R.id.btn_notification).getVisibility() == View.VISIBLE);
        assertEquals("￥4199.00", text(select, R.id.price));
        assertEquals("￥4199.00", text(page, R.id.product_price));
        select.findViewById(R.id.btn_notification).performClick();
        assertEquals("暂无库存", ShadowToast.getTextOfLatestToast());
        // Back to 深空灰, still with 256G, the stock returns and the notify button hides.
        option(select, 0, 0);
        waitUntil(() -> select.findViewById(R.id.btn_notification).getVisibility() == View.GONE);
        // Three plus taps from 1 stop at 2, the stock of this SKU, and the refused taps toast.
        for (int i = 0; i < 3; i++) {
            select.findViewById(R.id.rl_plus).performClick();
        }
        assertEquals("2", text(select, R.id.tv_num));
        assertEquals("没有更多库存了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartPutsTheChosenSkuAndQuantityInTheCart() {
        loginAsDemoUser();
        ProductInfoActivity page = openFromHome();
        Dialog select = dialog(page, R.id.cart);
        // 深空灰 256G is SKU s2, which the cart lookup below searches for.
        option(select, 1, 1);
        waitUntil(() -> "￥4199.00".equals(text(select, R.id.price)));
        select.findViewById(R.id.rl_plus).performClick();
        select.findViewById(R.id.btn_add_cart).performClick();
        waitUntil(() -> ShadowToast.showedToast("添加购物车成功"));
        assertFalse(select.isShowing());
        OrderCartDTO added = null;
        // Reads the cart back from the server and keeps the s2 line; if several matched, the last
        // one would win.
        for (OrderCartDTO line : MyHttp.with(ApiService.class).getCartList().toBlocking().first().getData()) {
            added = "s2".equals(line.getProductSkuStockId()) ? line : added;
        }
        // One plus tap gives 2, and the chart JSON records the chosen storage.
        assertEquals(2L, (long) added.getNum());
        assertTrue(added.getChartJson().contains("256G"));
    }

    @Test
    public void buyNowOpensOrderConfirmationWithThatOneLine() {
        loginAsDemoUser();
        ProductInfoActivity page = openFromHome();
        Dialog select = dialog(page, R.id.submit);
        // 银色 with the default 64G.
        option(select, 0, 1);
        waitUntil(() -> picture(select.findViewById(R.id.icon)).contains("ipx-2"));
        // In the buy-now dialog the same button starts order confirmation and closes the dialog.
        select.findViewById(R.id.btn_add_cart).performClick();
        assertFalse(select.isShowing());
        OrderConfirmActivity confirm = setUpScreen(OrderConfirmActivity.class, next(page)).get();
        ListView lines = confirm.findViewById(R.id.listview);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("iPhone X", text(line, R.id.name));
        assertEquals("规格：银色;  64G", text(line, R.id.guige));
        assertEquals("X1", text(line, R.id.num));
        // The total comes after its own load, hence the wait: one unit at ￥3299.00.
        waitUntil(() -> "￥3299.00".equals(text(confirm, R.id.total_price)));
    }

    @Test
    public void allReviewsListThemAndAPictureOpensLarge() {
        ProductInfoActivity page = openFromHome();
        ListView preview = page.findViewById(R.id.vealuate_listview);
        waitUntil(() -> preview.getAdapter().getCount() > 0);
        page.findViewById(R.id.ll_evaluate_more).performClick();
        EvaluateOrderActivity all = setUpScreen(EvaluateOrderActivity.class, next(page)).get();
        ListView list = all.findViewById(R.id.lv_evaluate_order);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("演示用户", text(row, R.id.user_name));
        // Tapping a review picture starts a screen with the picture addresses in the urls extra.
        row.findViewById(R.id.icon1).performClick();
        Intent large = next(all);
        assertTrue(large.getStringArrayListExtra("urls").get(0).contains("show-1"));
        // The content view's first child is the picture pager, and one address gives one page.
        ViewGroup pager = (ViewGroup) setUpScreen(LargerPictureActivity.class, large).get().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        assertEquals(1, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void cartOnThePageOpensTheCart() {
        loginAsDemoUser();
        ProductInfoActivity page = openFromHome();
        page.findViewById(R.id.ll_cart).performClick();
        CartListActivity cart = setUpScreen(CartListActivity.class, next(page)).get();
        ListView lines = cart.findViewById(R.id.listview);
        waitUntil(() -> lines.getAdapter().getCount() == 1);
        // The seeded cart holds one line, the transparent case.
        assertEquals("iPhone X 透明保护壳", text(lines.getAdapter().getView(0, null, lines), R.id.name));
    }

    @Test
    public void askingCustomerServiceOpensTheChatWithTheProductCard() {
        loginAsDemoUser();
        ProductInfoActivity page = openFromHome();
        page.findViewById(R.id.ll_kefu).performClick();
        Intent chat = next(page);
        // The chat Intent is resolved through the package manager, which also covers an implicit
        // Intent that names no component.
        assertEquals(ConversationActivity.class.getName(),
                page.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        ConversationActivity conversation = setUpScreen(ConversationActivity.class, chat).get();
        // The product card view does not exist until the conversation screen builds it, so the
        // lookup waits for it to be non-null.
        waitUntil(() -> conversation.findViewById(R.id.tv_product_title) != null);
        assertEquals("iPhone X", text(conversation, R.id.tv_product_title));
        // The card content joins the name, the price and the product id in exactly this form.
        assertEquals("iPhone X3299.00   商品id：p1", text(conversation, R.id.tv_product_content));
    }

    // The rules and checks that the jobs rest on; pages open with the extras that the app's openers pass.

    @Test
    public void harmlessMistakes() {
        // Nobody is logged in yet when the page opens.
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
        // Nothing was started: the incomplete choice stops the purchase before order confirmation.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void quantityStaysAtLeastOneAndANewChoiceResetsIt() {
        loginAsDemoUser();
        Dialog select = dialog(page("p1", true), R.id.cart);
        View plus = select.findViewById(R.id.rl_plus);
        View minus = select.findViewById(R.id.rl_minus);
        // 1 → 2 → 3 → 2, then two minus taps stop at 1, the floor.
        plus.performClick();
        plus.performClick();
        minus.performClick();
        assertEquals("2", text(select, R.id.tv_num));
        minus.performClick();
        minus.performClick();
        assertEquals("1", text(select, R.id.tv_num));
        // Plus raises the count to 2, a new spec choice resets it to 1 at once, and it stays 1
        // after the new SKU's price arrives.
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
        // Adds one 深空灰 256G to the cart, leaving one more in stock.
        select.findViewById(R.id.btn_add_cart).performClick();
        waitUntil(() -> !select.isShowing());
        // One of the two in stock is in the cart: two more are refused.
        dialog(page, R.id.cart).findViewById(R.id.rl_plus).performClick();
        select.findViewById(R.id.btn_add_cart).performClick();
        // The local check allows 2 against a stock of 2, so the refusal comes from the server,
        // which also counts the line already in the cart.
        waitUntil(() -> ShadowToast.showedToast("库存不足"));
        assertTrue(select.isShowing());
    }

    @Test
    public void askingCustomerServiceWithoutAChatTokenAsksToLogIn() {
        // Logged in, but MainActivity never fetched the chat token.
        loginAsDemoUser();
        ProductInfoActivity page = page("p1", true);
        page.findViewById(R.id.ll_kefu).performClick();
        // Runs pending main-looper work, so the toast from the click exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aMissingProductEndsTheLoadingAndCustomerServiceWaitsForTheProduct() {
        loginAsDemoUser();
        // The server reports p9 as missing. Its loading dialog is taken before the failure closes
        // it.
        ProductInfoActivity page = setUpScreen(ProductInfoActivity.class, intent("p9", true)).get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Tapping customer service before the product has loaded must not open the chat, even once
        // the failure is in.
        page.findViewById(R.id.ll_kefu).performClick();
        waitUntil(() -> ShadowToast.showedToast("商品不存在") && !loading.isShowing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aCouponThatTheServerRefusesEndsTheLoading() {
        loginAsDemoUser();
        ProductInfoActivity page = page("p1", true);
        Dialog coupons = dialog(page, R.id.ll_coupon);
        // Claimed elsewhere meanwhile: the page still offers it.
        String id = ProductInfoActivity.beanProductInfo.getData().getCoupons().get(2).getId();
        MyHttp.with(ApiService.class).getCoupon(RequestBody.create(MediaType.parse("application/json"),
                "{\"couponId\":\"" + id + "\"}")).toBlocking().first();
        coupon(coupons, 2).performClick();
        // The loading dialog shown for the claim, which must close on the refusal.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowToast.showedToast("此优惠券已领取"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void partPageHidesTheProductRowsAndSaysWhatIsMissing() {
        // p4 opened with isProduct false shows the parts layout.
        ProductInfoActivity page = page("p4", false);
        assertEquals("商品参数", text(page, R.id.tv_canshu));
        for (int id : new int[]{R.id.ll_product, R.id.ll_service, R.id.iv_question}) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
        // A part without parameters or gifts answers these rows with a toast instead of a dialog.
        page.findViewById(R.id.parameters_layout).performClick();
        assertEquals("暂无配置信息", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.ll_gift).performClick();
        assertEquals("暂无赠品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSkuWithoutAnOriginalPriceShowsItsPriceAlone() {
        // p5 has no original price, so the new-price and saving labels are hidden rather than left
        // blank.
        ProductInfoActivity page = page("p5", false);
        assertEquals("￥99.00", text(page, R.id.product_price));
        assertEquals(View.GONE, page.findViewById(R.id.product_new_price).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.save_price).getVisibility());
    }

    @Test
    public void pageReloadsOnResumeSoCouponsShowTheUserWhoLoggedIn() {
        // Opened logged out, so coupon 0 reads unclaimed even though the demo user holds it.
        ActivityController<ProductInfoActivity> controller = setUpScreen(ProductInfoActivity.class, intent("p1", true));
        ProductInfoActivity page = loaded(controller.get());
        assertEquals("点击领取", coupon(dialog(page, R.id.ll_coupon), 0).getText().toString());
        loginAsDemoUser();
        Object shown = ProductInfoActivity.beanProductInfo;
        // Pause then resume starts the reload, and the changed beanProductInfo identity marks the
        // new data.
        controller.pause().resume();
        waitUntil(() -> ProductInfoActivity.beanProductInfo != shown);
        assertEquals("已领取", coupon(dialog(page, R.id.ll_coupon), 0).getText().toString());
    }

    @Test
    public void reviewsLoadMoreSaysNoMoreAndKeepsWhatIsListed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateOrderActivity.class);
        intent.putExtra("productId", "p1");
        EvaluateOrderActivity reviews = setUpScreen(EvaluateOrderActivity.class, intent).get();
        ListView list = reviews.findViewById(R.id.lv_evaluate_order);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View refresh = reviews.findViewById(R.id.refresh);
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // An upward drag from y=400 to y=20 in two moves, a 380-pixel pull that asks for the next
        // page of reviews.
        int[] ys = {400, 300, 20, 20};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0));
        }
        waitUntil(() -> ShadowToast.showedToast("没有更多数据"));
        assertEquals(1, list.getAdapter().getCount());
        // The empty message stays hidden, because the one review is kept.
        assertEquals(View.GONE, reviews.findViewById(R.id.message).getVisibility());
    }

    /**
     * Starts MainActivity (with the IM token when logged in), taps the home row of the iPhone X and opens the page
     * with the intent that the row started, once its default SKU has come.
     */
    private ProductInfoActivity openFromHome() {
        MainActivity main = setUpScreen(MainActivity.class, null).get();
        ListView list = main.findViewById(R.id.listview);
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount());
        // The first row after the headers is the iPhone X, and its ll_item click starts the
        // product page.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_item).performClick();
        return loaded(setUpScreen(ProductInfoActivity.class, next(main)).get());
    }

    private static Intent intent(String productId, boolean isProduct) {
        // The same two extras that the app's openers pass.
        return new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class)
                .putExtra("productId", productId).putExtra("isProduct", isProduct);
    }

    /**
     * Opens the product page and waits for its default SKU.
     */
    private ProductInfoActivity page(String productId, boolean isProduct) {
        return loaded(setUpScreen(ProductInfoActivity.class, intent(productId, isProduct)).get());
    }

    private static ProductInfoActivity loaded(ProductInfoActivity page) {
        // The price label stays empty until the default SKU has been applied.
        waitUntil(() -> text(page, R.id.product_price).length() > 0);
        return page;
    }

    /**
     * Waits for the activity started last, past MainActivity's permission request.
     */
    private static Intent next(Activity from) {
        waitUntil(() -> {
            Intent last = shadowOf(from).peekNextStartedActivity();
            // MainActivity may start a permission request first. That Intent is dropped, and the
            // wait goes on until another one arrives.
            if (last != null && String.valueOf(last.getAction()).endsWith("REQUEST_PERMISSIONS")) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return last != null;
        });
        // peek left the found Intent queued, so this call takes it.
        return shadowOf(from).getNextStartedActivity();
    }

    private static Dialog dialog(Activity page, int button) {
        page.findViewById(button).performClick();
        // Idling the main looper lets the click's posted work run, so the dialog is shown before
        // it is fetched.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps option index of spec row in the spec dialog.
     */
    private static void option(Dialog select, int row, int index) {
        // Each spec row keeps its options in its mfl container, and the option at index is the one
        // tapped.
        ListView rows = select.findViewById(R.id.listView);
        ((ViewGroup) rows.getChildAt(row).findViewById(R.id.mfl)).getChildAt(index).performClick();
    }

    private static TextView coupon(Dialog coupons, int row) {
        // Coupons are read by laid-out child, so the row must be one the list has drawn.
        return ((ListView) coupons.findViewById(R.id.flv)).getChildAt(row).findViewById(R.id.tv_get);
    }

    /**
     * The address that Glide was last asked to load into the view.
     */
    private static String picture(ImageView view) {
        try {
            // The ImageView's tag holds Glide's request, and its private model field, read by
            // reflection, is the address.
            Object request = view.getTag();
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test and keeps the cause.
            throw new AssertionError(e);
        }
    }

    private static String text(Dialog dialog, int id) {
        // Dialog views are looked up through the decor view of the dialog's window.
        return text(dialog.getWindow().getDecorView(), id);
    }
}
