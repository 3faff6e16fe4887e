/*
 * Drives order management and after-sale flows through the screens reached from the 我的 tab, logged
 * in as the demo user. Helpers log in, start MainActivity into the main field, tap a row and
 * follow the next started intent into the next screen, while tab and returnTab find a pager page
 * by its fragment tag. placeUnpaidOrder and afterSale call the API directly to set up or read
 * server state. Screens built apart get results handed over by hand through receiveResult, and a
 * few tests stop the server or hook the IO scheduler to drive the failure paths.
 */
package com.gl.phone.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.act.MyOrderActivity;
import com.gl.phone.app.act.MyOrderDetailsActivity;
import com.gl.phone.app.act.OrderTrackingActivity;
import com.gl.phone.app.act.ReturnDetailRequestActivity;
import com.gl.phone.app.act.ReturnOrderActivity;
import com.gl.phone.app.act.ReturnOrderDetailsActivity;
import com.gl.phone.app.act.ReturnPostActivity;
import com.gl.phone.app.act.ReturnRequestActivity;
import com.gl.phone.app.bean.OrderCartDTO;
import com.gl.phone.app.bean.OrderCreateBeforeDTO;
import com.gl.phone.app.bean.OrderCreateDTO;
import com.gl.phone.app.response.ResReturnOrder;
import com.gl.phone.app.response.ResReturnOrderDetail;
import com.my.base.http.MyHttp;
import com.my.pay.zfb.PayZFBActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order management and after-sale, from the "my" tab: the order list by status, an order's details and what its
 * state allows, pay, cancel, delete, receipt, tracking, refund, after-sale requests and their tracking number.
 */
public class OrderAndAfterSaleJobsTest extends AppTestCase {

    /**
     * Action of the platform's permission-request intents, which nextIntent skips.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Set by tapOnMyTab; the badge checks read it and openOrders and openReturns follow its next
     * started screen.
     */
    private MainActivity main;

    /** Closes what the test opened, so that no screen of it hears the events of a later test. */
    @Test
    public void myOrdersByStatus() {
        // The unsent-orders row opens the orders screen on pager page 2.
        MyOrderActivity orders = openOrders(R.id.ll_unPost_order);
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.vp_parts_list)).getCurrentItem());
        ExpandableListView list = tab(orders, 2);
        // The tab's badges on main refresh with the counts: two complete and one unreceived.
        waitUntil(() -> text(main, R.id.tv_num_complete).equals("2"));
        assertEquals("1", text(main, R.id.tv_num_unget));
        assertEquals(View.GONE, main.findViewById(R.id.tv_num_unpay).getVisibility());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The shipped page holds one batch, whose single child row sums one item at 2199.00 with
        // no coupon.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("已发货", text(adapter.getGroupView(0, true, null, list), R.id.tv_status));
        View child = adapter.getChildView(0, 0, true, null, list);
        assertEquals("共1件商品", text(child, R.id.tv_total_num));
        assertEquals("2199.00", text(child, R.id.tv_total_price));
        assertEquals("未使用优惠券", text(child, R.id.tv_total_coupon));
        // Page 0 lists all four demo batches and page 3 the two received ones.
        assertEquals(4, tab(orders, 0).getExpandableListAdapter().getGroupCount());
        assertEquals(2, tab(orders, 3).getExpandableListAdapter().getGroupCount());
        child.findViewById(R.id.tv_order_detail).performClick();
        MyOrderDetailsActivity details = next(orders, MyOrderDetailsActivity.class);
        waitUntil(() -> text(details, R.id.tv_order_status).equals("已发货"));
        // The details screen is told it was opened from MyOrderFragment.
        assertEquals("MyOrderFragment", details.getIntent().getStringExtra("fromWhere"));
    }

    @Test
    public void orderListPages() {
        // 31 new orders plus the 4 demo ones make 35; the first page shows 30.
        for (int i = 0; i < 31; i++) {
            placeUnpaidOrder("s9");
        }
        MyOrderActivity orders = openOrders(R.id.ll_all_order);
        ExpandableListView list = tab(orders, 0);
        assertEquals(30, list.getExpandableListAdapter().getGroupCount());
        // The first pull loads the remaining 5.
        pullUp(list);
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 35);
        // A second pull finds nothing more, toasts 没有更多数据 and leaves the count at 35.
        pullUp(list);
        waitUntil(() -> ShadowToast.showedToast("没有更多数据"));
        assertEquals(35, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void eachItemRowOfABatchOfTwoOrdersShowsOnlyItsOwnOrder() {
        // Two SKUs give one batch of two orders, each with its own item row.
        placeUnpaidOrder("s5", "s9");
        MyOrderActivity orders = openOrders(R.id.ll_all_order);
        ExpandableListView list = tab(orders, 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getChildrenCount(0));
        for (int c = 0; c < 2; c++) {
            // isLastChild is true only for the second row; each row's nested list must show one
            // order, not the whole batch.
            ExpandableListView items = adapter.getChildView(0, c, c == 1, null, list).findViewById(R.id.elv);
            assertEquals(1, items.getExpandableListAdapter().getGroupCount());
        }
    }

    @Test
    public void orderDetailsShowItemsAmountsAndCoupons() {
        // Group 0 of the all-orders page is the paid demo batch while no new orders were placed.
        MyOrderDetailsActivity details = openDetails(R.id.ll_all_order, 0, 0);
        assertEquals("已支付", text(details, R.id.tv_order_status));
        assertEquals("￥4199.00", text(details, R.id.tv_total_price));
        assertEquals("￥0.00", text(details, R.id.tv_yunfei));
        assertEquals("￥100.00", text(details, R.id.tv_coupon));
        // 4199.00 less the 100.00 coupon and 0.00 freight gives 4099.00.
        assertEquals("￥4099.00", text(details, R.id.tv_total_price_without_coupon));
        assertEquals("张三  13800138000", text(details, R.id.tv_name_phone));
        ExpandableListView items = details.findViewById(R.id.listView);
        View item = items.getExpandableListAdapter().getChildView(0, 0, true, null, items);
        assertEquals("iPhone X", text(item, R.id.title));
        assertEquals("4199.00", text(item, R.id.price));
        assertEquals("深空灰;  256G;  ", text(item, R.id.color));
        assertEquals("X1", text(item, R.id.count));
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_gift).getVisibility());
        // A paid order hides the item row buttons and offers only return in the bottom row.
        assertEquals(View.GONE, item.findViewById(R.id.ll_btn_group).getVisibility());
        assertButtons(details, R.id.item_btn_return);
    }

    @Test
    public void buttonsFollowTheOrdersState() {
        // The demo user has no unpaid batch, so the new one is group 0 of the unpaid page.
        placeUnpaidOrder("s5");
        MyOrderDetailsActivity unpaid = openDetails(R.id.ll_unPay_order, 1, 0);
        assertEquals("等待付款", text(unpaid, R.id.tv_order_status));
        assertButtons(unpaid, R.id.item_btn_cancel, R.id.item_btn_pay);
        // Each openDetails call starts a new MainActivity and a new orders screen.
        MyOrderDetailsActivity shipped = openDetails(R.id.ll_unPost_order, 2, 0);
        assertButtons(shipped, R.id.item_btn_wuliu, R.id.item_btn_shouhuo);
        MyOrderDetailsActivity received = openDetails(R.id.ll_complete_order, 3, 0);
        assertEquals("已收货", text(received, R.id.tv_order_status));
        assertButtons(received, R.id.item_btn_delete);
        ExpandableListView items = received.findViewById(R.id.listView);
        // In the received batch child 1 is not yet reviewed and offers 退货 and 评价, while child 0 is
        // already reviewed.
        View item = items.getExpandableListAdapter().getChildView(0, 1, true, null, items);
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_btn_group).getVisibility());
        assertEquals("退货", text(item, R.id.item_btn_return));
        assertEquals("评价", text(item, R.id.item_btn_pingjia));
        item = items.getExpandableListAdapter().getChildView(0, 0, false, null, items);
        assertEquals("已评价", text(item, R.id.item_btn_pingjia));
    }

    @Test
    public void payAnUnpaidOrder() {
        // The batch number is kept to find it as out_trade_no in the payment request.
        String batchNo = placeUnpaidOrder("s5");
        MyOrderDetailsActivity details = openDetails(R.id.ll_unPay_order, 1, 0);
        button(details, R.id.item_btn_pay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.zhifubao).performClick();
        Intent intent = nextIntent(details);
        assertEquals(PayZFBActivity.class.getName(), intent.getComponent().getClassName());
        // orderInfo arrives URL-encoded, so it is decoded before its JSON fields are searched.
        String orderInfo = Uri.decode(intent.getStringExtra("orderInfo"));
        assertTrue(orderInfo, orderInfo.contains("\"out_trade_no\":\"" + batchNo + "\""));
        // The total is the 2199.00 of the one s5 item.
        assertTrue(orderInfo, orderInfo.contains("\"total_amount\":\"2199.00\""));
        // The payment screen runs with the built intent; the test expects 支付失败 and the order to
        // stay unpaid.
        Robolectric.buildActivity(PayZFBActivity.class, intent).setup();
        waitUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals("等待付款", text(details, R.id.tv_order_status));
    }

    @Test
    public void cancelAnUnpaidOrderThenDeleteIt() {
        placeUnpaidOrder("s5");
        MyOrderActivity orders = openOrders(R.id.ll_unPay_order);
        ExpandableListView list = tab(orders, 1);
        MyOrderDetailsActivity details = details(orders, list, 0);
        button(details, R.id.item_btn_cancel).performClick();
        // confirm checks the dialog's question and button before tapping it.
        confirm("确定要取消订单吗？", "确定取消");
        waitUntil(() -> text(details, R.id.tv_order_status).equals("用户取消订单"));
        assertEquals("用户取消订单", text(details, R.id.tv_cancel));
        assertButtons(details, R.id.item_btn_delete);
        button(details, R.id.item_btn_delete).performClick();
        confirm("确定要删除订单吗？", "确定删除");
        waitUntil(details::isFinishing);
        // The deleted order leaves the unpaid page empty, and the all page goes back to the four
        // demo batches.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        ExpandableListView all = tab(orders, 0);
        waitUntil(() -> all.getExpandableListAdapter().getGroupCount() == 4);
    }

    @Test
    public void refusalsAndFailuresOfTheServerAreShown() {
        String batchNo = placeUnpaidOrder("s5");
        MyOrderDetailsActivity details = openDetails(R.id.ll_unPay_order, 1, 0);
        // The order is cancelled through the API behind the screen, so the screen's own cancel is
        // refused with 订单已不能取消.
        MyHttp.with(ApiService.class).cancelDetail(batchNo).toBlocking().first();
        button(details, R.id.item_btn_cancel).performClick();
        confirm("确定要取消订单吗？", "确定取消");
        // After confirming, the newest dialog is the loading one, which must close on both the
        // refusal and the failure.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowToast.showedToast("订单已不能取消"));
        assertFalse(loading.isShowing());
        assertEquals("等待付款", text(details, R.id.tv_order_status));
        // With the server down, the same cancel fails with 请求失败，请重试.
        server.stop();
        button(details, R.id.item_btn_cancel).performClick();
        confirm("确定要取消订单吗？", "确定取消");
        waitUntil(() -> ShadowToast.showedToast("请求失败，请重试"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void confirmReceiptOfAShippedOrder() {
        MyOrderActivity orders = openOrders(R.id.ll_unPost_order);
        ExpandableListView list = tab(orders, 2);
        MyOrderDetailsActivity details = details(orders, list, 0);
        button(details, R.id.item_btn_shouhuo).performClick();
        confirm("确定要收货吗？", "确定收货");
        waitUntil(() -> text(details, R.id.tv_order_status).equals("已收货"));
        assertButtons(details, R.id.item_btn_delete);
        // Back returns to the list, which reloads and no longer holds the received batch on the
        // shipped page.
        details.onBackPressed();
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void trackAShipment() {
        MyOrderDetailsActivity details = openDetails(R.id.ll_unPost_order, 2, 0);
        button(details, R.id.item_btn_wuliu).performClick();
        OrderTrackingActivity tracking = next(details, OrderTrackingActivity.class);
        // Shipment tracking is opened with logisticsType "0".
        assertEquals("0", tracking.getIntent().getStringExtra("logisticsType"));
        ListView route = tracking.findViewById(R.id.listView);
        // Three route entries; entry 0 is the newest and carries the iv_1 marker.
        waitUntil(() -> route.getAdapter().getCount() == 3);
        // The number is SF followed by ten digits.
        assertTrue(text(tracking, R.id.tv_no).matches("快递单号：SF\\d{10}"));
        View newest = route.getAdapter().getView(0, null, route);
        assertEquals("快件已到达【广东省广州市天河区】", text(newest, R.id.content));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_1).getVisibility());
        assertEquals("【深圳市】顺丰速运已收取快件", text(route.getAdapter().getView(2, null, route), R.id.content));
    }

    @Test
    public void refundAPaidOrder() {
        MyOrderDetailsActivity details = openDetails(R.id.ll_all_order, 0, 0);
        button(details, R.id.item_btn_return).performClick();
        ReturnDetailRequestActivity refund = next(details, ReturnDetailRequestActivity.class);
        // The refund offered is 4099.00, what was paid after the coupon.
        assertEquals("￥4099.00", text(refund, R.id.tv_money));
        ((EditText) refund.findViewById(R.id.et_describe)).setText("不想要了");
        refund.findViewById(R.id.btn_submit).performClick();
        waitUntil(refund::isFinishing);
        assertTrue(ShadowToast.showedToast("申请成功，等待审核"));
        // The refund screen's result code is handed to the details screen, which then shows 已申请退款
        // with no buttons.
        shadowOf(details).receiveResult(refund.getIntent(), shadowOf(refund).getResultCode(), null);
        waitUntil(() -> text(details, R.id.tv_order_status).equals("已申请退款"));
        assertButtons(details);
        // The new request is the newest waiting after-sale, with useState 0.
        ResReturnOrderDetail.Data asked = afterSale("1", 0);
        assertEquals("不想要了", asked.getAfterSaleReason());
        assertEquals(0, asked.getUseState());
    }

    @Test
    public void afterSaleForOneReceivedItemWithPhotos() throws IOException {
        MyOrderDetailsActivity details = openDetails(R.id.ll_complete_order, 3, 0);
        ExpandableListView items = details.findViewById(R.id.listView);
        // Child 0 of the received batch is the 3299.00 item; its item row return button opens the
        // request.
        items.getExpandableListAdapter().getChildView(0, 0, false, null, items)
                .findViewById(R.id.item_btn_return).performClick();
        ReturnRequestActivity request = next(details, ReturnRequestActivity.class);
        assertEquals("3299.00", text(request, R.id.price));
        assertEquals("X1", text(request, R.id.count));
        // Submit checks the refund type first, then the return type.
        request.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择退款类型", ShadowToast.getTextOfLatestToast());
        request.findViewById(R.id.rb_two).performClick();
        request.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择退货类型", ShadowToast.getTextOfLatestToast());
        request.findViewById(R.id.rb_four).performClick();
        ((EditText) request.findViewById(R.id.et_describe)).setText("屏幕有坏点");
        int[] adds = {R.id.add_1, R.id.add_2, R.id.add_3, R.id.add_4, R.id.add_5};
        int[] tiles = {R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5};
        // Five photos fill rl1 to rl5; after the fifth, every add tile is hidden.
        for (int i = 0; i < 5; i++) {
            pickPhoto(request, adds[i]);
            int shown = i;
            waitUntil(() -> request.findViewById(tiles[shown]).getVisibility() == View.VISIBLE);
        }
        for (int add : adds) {
            assertEquals(View.GONE, request.findViewById(add).getVisibility());
        }
        // Deleting photo 1 moves the rest up, so rl5 hides and add_5 comes back; four photos are
        // submitted.
        request.findViewById(R.id.miv_delete1).performClick();
        waitUntil(() -> request.findViewById(R.id.rl5).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, request.findViewById(R.id.add_5).getVisibility());
        request.findViewById(R.id.btn_submit).performClick();
        waitUntil(request::isFinishing);
        assertTrue(ShadowToast.showedToast("售后申请成功"));
        // The item row button reads 已申请退货 once the request is in, and a tap on it only toasts.
        waitUntil(() -> text(items.getExpandableListAdapter().getChildView(0, 0, false, null, items),
                R.id.item_btn_return).equals("已申请退货"));
        items.getExpandableListAdapter().getChildView(0, 0, false, null, items)
                .findViewById(R.id.item_btn_return).performClick();
        assertEquals("已经申请退货，详情请到售后列表查看", ShadowToast.getTextOfLatestToast());
        ReturnOrderActivity returns = openReturns();
        // Page 1 lists waiting after-sales, newest first.
        ListView list = returnTab(returns, 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_return_details).performClick();
        ReturnOrderDetailsActivity shown = next(returns, ReturnOrderDetailsActivity.class);
        waitUntil(() -> text(shown, R.id.status).length() > 0);
        assertEquals("等待商家确认", text(shown, R.id.status));
        assertEquals("退货退款", text(shown, R.id.type));
        assertEquals("屏幕有坏点", text(shown, R.id.describe));
        // Four photos show as pic1 to pic4, so pic5 stays GONE.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.pic4).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.pic5).getVisibility());
        // No button row while the merchant has yet to confirm.
        assertEquals(View.GONE, shown.findViewById(R.id.ll_btn_status).getVisibility());
    }

    @Test
    public void afterSaleDetailsShowWhenTheMerchantAddressFails() {
        loginAsDemoUser();
        // List "2" holds handled after-sales; the first one is opened.
        ResReturnOrder handled = MyHttp.with(ApiService.class).orderReturnList("2", 0, 30).toBlocking().first();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnOrderDetailsActivity.class)
                .putExtra("orderAfterSaleId", handled.getData().getContent().get(0).getOrderAfterSaleId());
        // The hook chains onto the IO hook already set, so scheduling still works while it counts.
        Func1<Scheduler, Scheduler> io = RxJavaHooks.getOnIOScheduler();
        // A one-element array lets the lambda change the count.
        int[] requests = {0};
        // The second request, for the merchant's address once the details came, finds no server.
        RxJavaHooks.setOnIOScheduler(scheduler -> {
            // Each request scheduled on the IO scheduler raises the count; the second, for the
            // address, finds the server stopped.
            if (++requests[0] == 2) {
                server.stop();
            }
            return io.call(scheduler);
        });
        ReturnOrderDetailsActivity details = setUpScreen(ReturnOrderDetailsActivity.class, intent).get();
        waitUntil(() -> ShadowToast.showedToast("请求失败，请重试"));
        // The details from the first request still show.
        assertEquals("申请审核通过", text(details, R.id.status));
        details.findViewById(R.id.item_btn_upload).performClick();
        // With no address, the upload button toasts instead of opening the post screen.
        assertEquals("暂无商家收货地址，请联系商家维护地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterSaleFromTheUnappliedTab() {
        ReturnOrderActivity returns = openReturns();
        ListView list = returnTab(returns, 0);
        // Page 0 lists two items not yet applied for; row 1 is the case bought two at a time.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("申请售后", text(row, R.id.btn_return_details));
        row.findViewById(R.id.btn_return_details).performClick();
        ReturnRequestActivity request = next(returns, ReturnRequestActivity.class);
        assertEquals("iPhone X 透明保护壳", text(request, R.id.title));
        assertEquals("X2", text(request, R.id.count));
        // rb_one and rb_three pick the types; no text or photos are needed.
        request.findViewById(R.id.rb_one).performClick();
        request.findViewById(R.id.rb_three).performClick();
        request.findViewById(R.id.btn_submit).performClick();
        waitUntil(request::isFinishing);
        // The applied item leaves the page, and the server lists the request as the newest waiting
        // one.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, afterSale("1", 0).getUseState());
    }

    @Test
    public void failedPhotoUploadsAndDeletesKeepThePhotos() throws IOException {
        ReturnOrderActivity returns = openReturns();
        ListView list = returnTab(returns, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_return_details).performClick();
        ReturnRequestActivity request = next(returns, ReturnRequestActivity.class);
        pickPhoto(request, R.id.add_1);
        waitUntil(() -> request.findViewById(R.id.rl1).getVisibility() == View.VISIBLE);
        // Photo 1 uploaded while the server was up; from here uploads and deletes fail.
        server.stop();
        pickPhoto(request, R.id.add_2);
        waitUntil(() -> ShadowToast.showedToast("上传失败，请重试"));
        // A failed upload leaves slot 2 empty and add_2 shown.
        assertEquals(View.GONE, request.findViewById(R.id.rl2).getVisibility());
        assertEquals(View.VISIBLE, request.findViewById(R.id.add_2).getVisibility());
        request.findViewById(R.id.miv_delete1).performClick();
        // A failed delete keeps photo 1 in place.
        waitUntil(() -> ShadowToast.showedToast("删除失败，请重试"));
        assertEquals(View.VISIBLE, request.findViewById(R.id.rl1).getVisibility());
    }

    @Test
    public void afterSaleDetailsAndTheReturnsTrackingNumber() {
        ReturnOrderActivity returns = openReturns();
        // Page 2 lists the one handled after-sale.
        ListView list = returnTab(returns, 2);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_return_details).performClick();
        ReturnOrderDetailsActivity details = next(returns, ReturnOrderDetailsActivity.class);
        waitUntil(() -> text(details, R.id.status).length() > 0);
        assertEquals("申请审核通过", text(details, R.id.status));
        assertEquals("退货退款", text(details, R.id.type));
        assertEquals("机身有划痕", text(details, R.id.describe));
        // Name and phone are joined by two spaces, as are the region and street in the address.
        assertEquals("售后服务部  4008001234", text(details, R.id.phone));
        assertEquals("广东省深圳市南山区  科技园南路 1 号售后中心", text(details, R.id.address));
        // Before a tracking number is given, the field shows only the courier notice.
        assertEquals("目前仅支持顺丰速运", text(details, R.id.express_number));
        details.findViewById(R.id.item_btn_upload).performClick();
        ReturnPostActivity post = next(details, ReturnPostActivity.class);
        assertEquals("售后服务部", text(post, R.id.tv_name_return_post));
        post.findViewById(R.id.btn_confirm_return_post).performClick();
        // An empty number is refused.
        assertEquals("请填写快递单号！", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.et_post_number_return_post)).setText(" SF1234567890 ");
        post.findViewById(R.id.btn_confirm_return_post).performClick();
        waitUntil(post::isFinishing);
        shadowOf(details).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), null);
        waitUntil(() -> text(details, R.id.express_number).equals("快递单号：SF1234567890"));
        // The button row hides once the number is set.
        assertEquals(View.GONE, details.findViewById(R.id.ll_btn_status).getVisibility());
    }

    // ------------------------------------------------------------------------------------------- helpers

    /** Logs in, starts the app on its "my" tab and taps the row. */
    private void tapOnMyTab(int row) {
        loginAsDemoUser();
        // main is kept in the field so that openOrders and openReturns start the next screen from
        // it.
        main = setUpScreen(MainActivity.class, null).get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_05);
        main.findViewById(row).performClick();
    }

    private MyOrderActivity openOrders(int row) {
        tapOnMyTab(row);
        return next(main, MyOrderActivity.class);
    }

    private ReturnOrderActivity openReturns() {
        tapOnMyTab(R.id.ll_return_order);
        return next(main, ReturnOrderActivity.class);
    }

    /** The details of group g in tab i of the orders opened from the my-tab row. */
    private MyOrderDetailsActivity openDetails(int row, int i, int g) {
        MyOrderActivity orders = openOrders(row);
        return details(orders, tab(orders, i), g);
    }

    private MyOrderDetailsActivity details(MyOrderActivity orders, ExpandableListView list, int g) {
        // Child 0 of group g holds the link to the batch's details.
        list.getExpandableListAdapter().getChildView(g, 0, true, null, list).findViewById(R.id.tv_order_detail)
                .performClick();
        MyOrderDetailsActivity details = next(orders, MyOrderDetailsActivity.class);
        // Non-empty status text marks the details as loaded.
        waitUntil(() -> text(details, R.id.tv_order_status).length() > 0);
        return details;
    }

    /** The order list of tab i, once loaded. */
    private static ExpandableListView tab(MyOrderActivity orders, int i) {
        // The tag has the form that FragmentPagerAdapter gives its pages, "android:switcher:" then
        // the pager id and position.
        Fragment f = orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_parts_list + ":" + i);
        ExpandableListView list = f.getView().findViewById(R.id.expandableListView);
        // A page counts as loaded when it has groups or shows its empty message, so an empty page
        // still returns.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0
                || f.getView().findViewById(R.id.message).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The after-sale list of tab i, as a tap on the tab shows it, once loaded. */
    private static ListView returnTab(ReturnOrderActivity returns, int i) {
        ((TabLayout) returns.findViewById(R.id.tl_parts_list)).getTabAt(i).select();
        // The tab is selected first so that the pager shows that page.
        Fragment f = returns.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_parts_list + ":" + i);
        ListView list = f.getView().findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() > 0
                || f.getView().findViewById(R.id.message).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Confirms the ConfirmDialog on screen after checking its question and button. */
    private static void confirm(String question, String button) {
        // The newest dialog is taken as the ConfirmDialog just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView commit = dialog.findViewById(R.id.tv_commit);
        assertEquals(button, commit.getText().toString());
        commit.performClick();
        // Tapping the commit button has to close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Asserts that exactly these buttons of the details' button row are shown. */
    private static void assertButtons(MyOrderDetailsActivity details, int... shown) {
        // Buttons are compared in this fixed order, so expected ids must be listed in the same
        // order: cancel before pay, wuliu before shouhuo.
        int[] all = {R.id.item_btn_cancel, R.id.item_btn_pay, R.id.item_btn_delete, R.id.item_btn_return,
                R.id.item_btn_wuliu, R.id.item_btn_shouhuo};
        List<String> expected = new ArrayList<>(), actual = new ArrayList<>();
        for (int id : shown) {
            // Entry names make a failure read as ids, not numbers.
            expected.add(details.getResources().getResourceEntryName(id));
        }
        // A hidden row counts no button as shown, so assertButtons with no ids passes when the row
        // is hidden.
        boolean row = details.findViewById(R.id.ll_btn_status).getVisibility() == View.VISIBLE;
        for (int id : all) {
            if (row && button(details, id).getVisibility() == View.VISIBLE) {
                actual.add(details.getResources().getResourceEntryName(id));
            }
        }
        assertEquals(expected, actual);
    }

    /** A button of the details' bottom row (the item rows hold buttons of the same ids). */
    private static View button(MyOrderDetailsActivity details, int id) {
        // Looking up inside ll_btn_status avoids picking an item row's button with the same id.
        return details.findViewById(R.id.ll_btn_status).findViewById(id);
    }

    /** Taps the add tile, and the picker gives back a new photo file. */
    private static void pickPhoto(Activity request, int add) throws IOException {
        request.findViewById(add).performClick();
        Intent picker = nextIntent(request);
        // The add tile must open an ACTION_GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The photo is written to the activity's cache directory.
        File photo = File.createTempFile("photo", ".jpg", request.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(request).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Scrolls to the end of the list and pulls its frame up, as a finger asks for the next page. */
    private static void pullUp(ListView list) {
        // Up to 50 steps, each selecting the last row and letting 20 ms pass, until the list can
        // scroll no further down.
        for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The pull goes to the list's parent, the frame that handles the gesture.
        View frame = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px above the bottom and moves up 150, then 400 px over 150 ms
        // before lifting.
        float x = frame.getWidth() / 2f, y = frame.getHeight() - 10;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** An unpaid batch of one order of one piece per SKU, placed as checkout places it; its batch number. */
    private static String placeUnpaidOrder(String... skus) {
        // createOrder needs the logged-in session.
        loginAsDemoUser();
        List<OrderCreateBeforeDTO> befores = new ArrayList<>();
        // Each SKU gets its own OrderCreateBeforeDTO for merchant "0" with one line of quantity 1,
        // so n SKUs make one batch of n orders.
        for (String sku : skus) {
            OrderCartDTO line = new OrderCartDTO();
            line.setProductSkuStockId(sku);
            line.setNum(1);
            OrderCreateBeforeDTO before = new OrderCreateBeforeDTO();
            before.setMerchantId("0");
            before.setOrderCartEntityList(Collections.singletonList(line));
            befores.add(before);
        }
        OrderCreateDTO order = new OrderCreateDTO();
        // Address a2 is used for every placed order.
        order.setAddressId("a2");
        order.setOrderCreateBeforeList(befores);
        // Blocks until the order exists and returns its batch number.
        return MyHttp.with(ApiService.class).createOrder(order).toBlocking().first().getData().getBatchNo();
    }

    /** The details of the i-th after-sale in the server's list flag4 ("1" waiting, "2" handled). */
    private static ResReturnOrderDetail.Data afterSale(String flag4, int i) {
        ApiService api = MyHttp.with(ApiService.class);
        // Page 0 of up to 30 after-sales with that flag4.
        ResReturnOrder list = api.orderReturnList(flag4, 0, 30).toBlocking().first();
        String id = list.getData().getContent().get(i).getOrderAfterSaleId();
        return api.orderReturnDetail(id).toBlocking().first().getData();
    }

    /**
     * The next screen started, once started; the platform's permission requests that MainActivity starts are
     * passed over.
     */
    private static Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        // Permission intents are dropped in a loop; the condition is false while the queue is
        // empty, so it is checked again later.
        waitUntil(() -> {
            do {
                next[0] = shadowOf(from).getNextStartedActivity();
            } while (next[0] != null && REQUEST_PERMISSIONS.equals(next[0].getAction()));
            return next[0] != null;
        });
        return next[0];
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextIntent(from);
        // Fails on the wrong screen before the activity is built from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return setUpScreen(type, intent).get();
    }
}
