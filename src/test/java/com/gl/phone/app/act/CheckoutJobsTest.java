/*
 * Runs checkout under Robolectric: a cart is filled through the API, all its lines are ticked and
 * submitted, and the confirm screen is checked for address, lines, coupons and total before an
 * order is placed. Placing an order shows a PayDialog whose static fields expose the order id, the
 * amounts and the chosen coupons. The tests then press a pay channel or close, and follow the
 * Intents that the confirm and pay screens start. The pay outcome comes from the static
 * PayTask.paid flag, which the After hook resets, and most tests begin with the checkout helper.
 */
package com.gl.phone.app.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gl.phone.app.ApiService;
import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.OrderCartDTO;
import com.gl.phone.app.bean.UserAddressDTO;
import com.gl.phone.app.dialog.DgCouponSelect;
import com.my.base.http.MyHttp;
import com.my.pay.PayDialog;
import com.my.pay.zfb.PayZFBActivity;

import net.sourceforge.simcpux.PayWXActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout from the cart: the confirm screen, address and coupons, placing the order, paying and abandoning it.
 * The demo user's cart holds a case (s9, ￥39); each test adds an iPhone X (s1, ￥3299, two gifts).
 */
public class CheckoutJobsTest extends AppTestCase {

    /** A test that pays sets the pay stand-ins to paid: back to unpaid for the next one. */
    @After
    public void unpay() {
        PayTask.paid = false;
    }

    @Test
    public void checkoutShowsDefaultAddressLinesAndTotal() {
        // Checking out s1 on top of the existing s9 gives two lines: the case at row 0 and the
        // phone at row 1.
        OrderConfirmActivity confirm = checkout("s1");
        // The demo user's default address fills the name, phone and address on arrival.
        assertEquals("张三", text(confirm, R.id.name));
        assertEquals("13800138000", text(confirm, R.id.phone));
        assertEquals("广东省广州市天河区体育西路 88 号 1201", text(confirm, R.id.address));
        ListView lines = confirm.findViewById(R.id.listview);
        assertEquals(2, lines.getAdapter().getCount());
        View phone = lines.getAdapter().getView(1, null, lines);
        assertEquals("iPhone X", text(phone, R.id.name));
        assertEquals("X1", text(phone, R.id.num));
        assertEquals(2, ((ListView) phone.findViewById(R.id.lv_gift)).getAdapter().getCount());
        // The total is 39 + 3299 = 3338.00, with no coupon chosen yet.
        assertEquals("2件商品合计：", text(confirm, R.id.num_message));
        assertEquals("￥3338.00", text(confirm, R.id.total_price));
        assertEquals("点击选择优惠券", text(confirm, R.id.tv_coupon));
    }

    @Test
    public void chooseAnotherAddressAndWholeStoreCoupon() {
        UserAddressDTO office = new UserAddressDTO();
        office.setContactName("李四");
        office.setContactMobile("13900139000");
        office.setContactAddress("北京市海淀区");
        office.setContactDetailAddress("中关村大街 1 号");
        loginAsDemoUser();
        // Saving a second address through the API gives the picker two rows, the new one second.
        assertEquals(0, MyHttp.with(ApiService.class).saveAddress(office).toBlocking().first().getStatus());
        OrderConfirmActivity confirm = checkout("s1");

        // Tapping the address block starts the picker for a result; the picker is built from that
        // same Intent.
        confirm.findViewById(R.id.fl_address).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(AddressListActivity.class.getName(), pick.getComponent().getClassName());
        AddressListActivity addresses = setUpScreen(AddressListActivity.class, pick).get();
        ListView list = addresses.findViewById(R.id.lv_address_list);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("李四", text(list.getChildAt(1), R.id.item_tv_name_address_list));
        // Clicking row 1 picks the office address and finishes the picker.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(addresses.isFinishing());
        // The two screens are built separately, so the picker's result code and Intent are handed
        // to the confirm screen by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("李四", text(confirm, R.id.name));
        assertEquals("北京市海淀区中关村大街 1 号", text(confirm, R.id.address));

        // A whole-store coupon fills the slot of each of the two lines, yet comes off once.
        ListView coupons = openCoupons(confirm);
        assertEquals("全场券", text(coupons.getChildAt(0), R.id.type));
        coupons.getChildAt(0).findViewById(R.id.cb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        assertEquals("已选择1个优惠券", text(confirm, R.id.tv_coupon));
        // 3338 - 3288 = 50: the coupon comes off the total once.
        assertEquals("￥3288.00", text(confirm, R.id.total_price));
        // The placed order's coupon list holds the id q1 just once.
        assertEquals(Arrays.asList("q1"), placeOrder(confirm).couponIDList);

        // Used now: the next checkout has none to offer.
        OrderConfirmActivity again = checkout("s9");
        // Tapping the empty coupon row only toasts the same text and opens no dialog.
        assertEquals("暂无优惠券", text(again, R.id.tv_coupon));
        again.findViewById(R.id.ll_coupon).performClick();
        assertEquals("暂无优惠券", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponKindsExcludeEachOther() {
        loginAsDemoUser();
        // Claims coupon q3 with a raw JSON body, so two coupons are offered: whole-store at row 0
        // and product at row 1.
        RequestBody claim = RequestBody.create(MediaType.parse("application/json"), "{\"couponId\":\"q3\"}");
        assertEquals(0, MyHttp.with(ApiService.class).getCoupon(claim).toBlocking().first().getStatus());
        OrderConfirmActivity confirm = checkout("s1");
        ListView coupons = openCoupons(confirm);
        assertEquals("全场券", text(coupons.getChildAt(0), R.id.type));
        assertEquals("商品券", text(coupons.getChildAt(1), R.id.type));
        // The list redraws each row's tick from the selection: rows are looked up again after each tap.
        coupons.getChildAt(1).findViewById(R.id.cb).performClick();
        coupons.getChildAt(0).findViewById(R.id.cb).performClick();
        waitUntil(() -> !ticked(coupons, 1));
        assertTrue(ticked(coupons, 0));
        coupons.getChildAt(1).findViewById(R.id.cb).performClick();
        waitUntil(() -> !ticked(coupons, 0));
        assertTrue(ticked(coupons, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        assertEquals("已选择1个优惠券", text(confirm, R.id.tv_coupon));
        // 3338 - 3138 = 200 off with the product coupon.
        assertEquals("￥3138.00", text(confirm, R.id.total_price));
    }

    @Test
    public void placeOrderOpensPayDialogWithBatchAndAmounts() {
        OrderConfirmActivity confirm = checkout("s1");
        ((TextView) confirm.findViewById(R.id.remark)).setText("请尽快发货");
        PayDialog pay = placeOrder(confirm);
        assertTrue(pay.isShowing());
        // Amounts are in cents: 333800 is 3338.00, and with no coupon price and realAmount agree.
        assertEquals(333800, PayDialog.price);
        assertEquals(333800, PayDialog.realAmount);
        assertTrue(PayDialog.couponIDList.isEmpty());
        // Placing the order empties the server cart.
        assertTrue(MyHttp.with(ApiService.class).getCartList().toBlocking().first().getData().isEmpty());
        assertEquals("请尽快发货", MyHttp.with(ApiService.class).orderDetail(PayDialog.orderId).toBlocking().first()
                .getData().getContent().get(0).getOrderDetailList().get(0).getOrderDTO().getUserRemark());
    }

    @Test
    public void payWithAlipayUnpaidOpensUnpaidOrder() {
        OrderConfirmActivity confirm = checkout("s1");
        PayDialog pay = placeOrder(confirm);
        // The Alipay choice closes the dialog and starts the cashier with order info that contains
        // the order id.
        pay.findViewById(R.id.zhifubao).performClick();
        Intent alipay = nextStarted(confirm, PayZFBActivity.class);
        assertTrue(alipay.getStringExtra("orderInfo").contains(PayDialog.orderId));
        assertFalse(pay.isShowing());
        PayZFBActivity cashier = setUpScreen(PayZFBActivity.class, alipay).get();
        // With PayTask.paid false, the cashier finishes by itself and the confirm screen moves on
        // to the unpaid order.
        waitUntil(cashier::isFinishing);
        assertUnpaidDetailsOpen(confirm);
    }

    @Test
    public void payWithWeChatUnpaidOpensUnpaidOrder() {
        OrderConfirmActivity confirm = checkout("s1");
        // For WeChat, the started Intent's prepayId contains the order id.
        placeOrder(confirm).findViewById(R.id.weixin).performClick();
        Intent wechat = nextStarted(confirm, PayWXActivity.class);
        assertEquals("wxshopserver", wechat.getStringExtra("appId"));
        assertTrue(wechat.getStringExtra("prepayId").contains(PayDialog.orderId));
        ActivityController<PayWXActivity> pay = setUpScreen(PayWXActivity.class, wechat);
        // The pay screen's own started Intent is fed back to it through newIntent, after which the
        // screen must finish.
        Intent answer = shadowOf(pay.get()).getNextStartedActivity();
        pay.newIntent(answer);
        assertTrue(pay.get().isFinishing());
        assertUnpaidDetailsOpen(confirm);
    }

    @Test
    public void paidAlipayOpensPaySuccessPage() {
        OrderConfirmActivity confirm = checkout("s1");
        placeOrder(confirm).findViewById(R.id.zhifubao).performClick();
        // Set after the Alipay choice and before the cashier is set up, so the cashier sees a paid
        // result.
        PayTask.paid = true;
        PayZFBActivity cashier = setUpScreen(PayZFBActivity.class, nextStarted(confirm, PayZFBActivity.class)).get();
        waitUntil(cashier::isFinishing);
        waitUntil(confirm::isFinishing);
        // The success page and the order's details open, in either order.
        Intent first = shadowOf(cashier).getNextStartedActivity();
        Intent second = shadowOf(cashier).getNextStartedActivity();
        // Whichever of the two Intents comes first, one must be the success page and the other the
        // order details.
        Intent success = OrderPaySuccessActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        assertEquals(OrderPaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(MyOrderDetailsActivity.class.getName(), (success == first ? second : first).getComponent().getClassName());
        // The success page is only set up, so the test fails if starting it throws.
        setUpScreen(OrderPaySuccessActivity.class, success).get();
    }

    @Test
    public void closingPayDialogOpensUnpaidOrder() {
        OrderConfirmActivity confirm = checkout("s1");
        PayDialog pay = placeOrder(confirm);
        // Closing without paying leads to the same unpaid order as an unpaid payment.
        pay.findViewById(R.id.close).performClick();
        assertFalse(pay.isShowing());
        assertUnpaidDetailsOpen(confirm);
    }

    @Test
    public void couponBelowItsThresholdIsRefusedOnPlacing() {
        // With no SKUs added, the cart holds only the 39.00 case, which is below the whole-store
        // coupon's threshold, so the refusal comes when the order is placed.
        OrderConfirmActivity confirm = checkout();
        openCoupons(confirm).getChildAt(0).findViewById(R.id.cb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        confirm.findViewById(R.id.submit).performClick();
        waitUntil(() -> "未达到优惠券使用条件：全场满1000减50".equals(ShadowToast.getTextOfLatestToast()));
        // When placing is refused, no PayDialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
        // Taking the coupon off again places the order without it.
        openCoupons(confirm).getChildAt(0).findViewById(R.id.cb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        // The second tap unticks the coupon, so the order goes through with an empty coupon list.
        assertTrue(placeOrder(confirm).couponIDList.isEmpty());
    }

    @Test
    public void failedPayRequestIsToastedAndDialogStays() throws Exception {
        OrderConfirmActivity confirm = checkout("s1");
        PayDialog pay = placeOrder(confirm);
        // The server stops only after the order is placed, so only the pay request fails; it is
        // started again in the finally block.
        server.stop();
        try {
            pay.findViewById(R.id.weixin).performClick();
            waitUntil(() -> "订单提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = ShopServer.start(8080);
        }
        // The dialog stays up and no pay screen is started.
        assertTrue(pay.isShowing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void harmlessMistakesAreToasted() {
        loginAsDemoUser();
        // Deleting a2 leaves no address to fill the confirm screen, whose name field then stays
        // empty.
        assertEquals(0, MyHttp.with(ApiService.class).deleteAddress("a2").toBlocking().first().getStatus());
        CartListActivity cart = setUpScreen(CartListActivity.class, null).get();
        ListView list = cart.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        // Submitting with nothing ticked only toasts and starts nothing.
        cart.findViewById(R.id.submit).performClick();
        assertEquals("还未选中商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        list.getChildAt(0).findViewById(R.id.box).performClick();
        cart.findViewById(R.id.submit).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        OrderConfirmActivity confirm = setUpScreen(OrderConfirmActivity.class, order).get();
        // Waits for the coupon label to move off 优惠券, the same sign the checkout helper takes for
        // loaded; the checkout helper itself can't be used here, because it also waits for a name.
        waitUntil(() -> !"优惠券".equals(text(confirm, R.id.tv_coupon)));
        assertEquals("", text(confirm, R.id.name));
        // Placing with no address is stopped on the screen by a toast, and no PayDialog shows.
        confirm.findViewById(R.id.submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
    }

    /** Logs in, adds the SKUs to the cart, selects all lines in the cart and checks them out. */
    private OrderConfirmActivity checkout(String... skuIds) {
        // Each SKU is added with quantity 1 before the cart screen opens, so the fetched list
        // already holds it.
        loginAsDemoUser();
        for (String skuId : skuIds) {
            OrderCartDTO dto = new OrderCartDTO();
            dto.setProductSkuStockId(skuId);
            dto.setNum(1);
            assertEquals(0, MyHttp.with(ApiService.class).addToCart(dto).toBlocking().first().getStatus());
        }
        CartListActivity cart = setUpScreen(CartListActivity.class, null).get();
        ListView list = cart.findViewById(R.id.listview);
        // Waits until every adapter item has a row view, so select-all and submit act on all the
        // lines.
        waitUntil(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getCount());
        cart.findViewById(R.id.all_select).performClick();
        // The submit label must read 结算(n), with n the line count, for example 结算(2) for two
        // lines, before submitting.
        waitUntil(() -> ("结算(" + list.getCount() + ")").equals(text(cart, R.id.submit)));
        cart.findViewById(R.id.submit).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        OrderConfirmActivity confirm = setUpScreen(OrderConfirmActivity.class, order).get();
        // The confirm screen counts as ready once the address name is filled and the coupon label
        // has moved off 优惠券; with no address this wait never ends.
        waitUntil(() -> text(confirm, R.id.name).length() > 0 && !"优惠券".equals(text(confirm, R.id.tv_coupon)));
        return confirm;
    }

    private static ListView openCoupons(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.ll_coupon).performClick();
        // Fails unless the tap opened the coupon dialog; the list flv is then looked up in that
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DgCouponSelect);
        ListView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.flv);
        // Rows exist only after layout, so the wait lasts until each coupon has a child view.
        waitUntil(() -> coupons.getChildCount() == coupons.getAdapter().getCount());
        return coupons;
    }

    private static boolean ticked(ListView coupons, int row) {
        // Reads the CheckBox state from the row's current view, so that row must be laid out.
        return ((CheckBox) coupons.getChildAt(row).findViewById(R.id.cb)).isChecked();
    }

    private static PayDialog placeOrder(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.submit).performClick();
        // Submission is asynchronous: the wait lasts until the latest dialog is the PayDialog,
        // which is then returned.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        return (PayDialog) ShadowDialog.getLatestDialog();
    }

    /** The confirm screen hands on to the order's details and closes; the order waits for payment. */
    private void assertUnpaidDetailsOpen(OrderConfirmActivity confirm) {
        // The order id is captured before the confirm screen finishes, then compared with the
        // batchNo extra.
        String batchNo = PayDialog.orderId;
        waitUntil(confirm::isFinishing);
        Intent intent = nextStarted(confirm, MyOrderDetailsActivity.class);
        assertEquals(batchNo, intent.getStringExtra("batchNo"));
        // No further Intent may follow the details screen's.
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        MyOrderDetailsActivity details = setUpScreen(MyOrderDetailsActivity.class, intent).get();
        // Waits for the status text to load, then expects the unpaid status and a visible pay
        // button.
        waitUntil(() -> text(details, R.id.tv_order_status).length() > 0);
        assertEquals("等待付款", text(details, R.id.tv_order_status));
        assertEquals(View.VISIBLE, details.findViewById(R.id.item_btn_pay).getVisibility());
    }

    /** Robolectric keeps one queue of started Intents for all screens. */
    private static Intent nextStarted(Activity from, Class<?> cls) {
        // Polls because the Intent may be started from a callback after the click returns.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the next queued Intent is for another screen, so callers must take Intents in
        // the order they were started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
