/*
 * Shows one order batch, named by the "batchNo" extra, and offers the actions its state allows.
 * getOrderDetail fetches the batch and keeps the first content entry in content; upDateView then
 * fills the labels, the expandable product list, the coupon and price totals (kept in cents), and
 * picks buttons by order state. Each action either calls the server (cancel, confirm receipt,
 * delete) or opens another screen (pay dialog, tracking, return, evaluate). After a successful
 * action, result code 10000, or a payment or return event, the detail is fetched again and
 * isChanged is set. On back navigation, isChanged is reported to the order list as a
 * ResDeleteOrder event.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemCouponAdapter;
import com.gl.phone.app.adapter.ItemMyOrderDetailChildAdapter;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.gl.phone.app.dialog.ConfirmDialog;
import com.gl.phone.app.response.ResDeleteOrder;
import com.gl.phone.app.response.ResReturnRequest;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyDate;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyFullExpandableListView;
import com.my.base.view.MyFullListView;
import com.my.pay.PayDialog;
import com.my.pay.event.EventPayPlugin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**订单详情(我的订单)
 */
public class MyOrderDetailsActivity extends MyBaseActivity implements View.OnClickListener
        , ItemMyOrderDetailChildAdapter.OnEvaluateListener, ItemMyOrderDetailChildAdapter.OnReturnListener {

    /**
     * Set after any successful change to the order; read only in onBackPressed to decide whether
     * the order list must be told to refresh.
     */
    private boolean isChanged=false;
    private TextView tvOrderStatus;
    private TextView tvData;
    private TextView tvNamePhone;
    private TextView tvAddress;
    private TextView tvTotalPrice;
    private TextView tvYunfei;
    private TextView tvCoupon;
    private TextView tvRemark;
    private TextView tvCancel;
    private LinearLayout llCancel;
    private TextView tvTotalPriceWithoutCoupon;
    private LinearLayout llBtnStatus;
    private Button btnShouhuo;
    private Button btnWuliu;
    private Button btnCancel;
    private Button btnPay;
    private Button btnDelete;
    private Button btnReturn;
    private MyFullExpandableListView listView;
    private ItemMyOrderDetailChildAdapter adapter;
    /**
     * Key used for the detail fetch, cancel, delete, payment and the return screen; read once from
     * the launching intent.
     */
    private String batchNo;
    /**
     * Last loaded batch, null until the first successful response; click handlers and
     * showPayDialog read order ids, amounts and coupons from it.
     */
    private BeanOrderDetailList.Data.Content content;
    private ItemCouponAdapter couponAdapter;
    /**
     * Reused list of coupon ids passed to PayDialog; cleared and rebuilt on each pay tap so
     * repeated taps never duplicate ids.
     */
    private List<String> couponIDList = new ArrayList<>();
    /**
     * Sum of getProductTotalAmount over all orders in the batch, in cents; recomputed by
     * upDateView and passed to PayDialog.
     */
    private long totalPrice;
    /**
     * Sum of getOrderRealAmount over all orders, in cents; shown in tvTotalPriceWithoutCoupon and
     * passed to PayDialog.
     */
    private long totalPriceWithoutCoupon;
    /**
     * Caller tag from the intent; only "MyOrderFragment" triggers the refresh event in
     * onBackPressed.
     */
    private String fromWhere;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_order_details);

        // The request starts before the views are bound. observeOn(mainThread) queues the result
        // onto the main thread, so onNext runs after onCreate returns and the views already exist.
        batchNo = getIntent().getStringExtra("batchNo");
        fromWhere=getIntent().getStringExtra("fromWhere");
        getOrderDetail(batchNo);
        initView();
        initListView();
    }

    private void initView(){
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        tvData = (TextView) findViewById(R.id.tv_data);
        tvNamePhone = (TextView) findViewById(R.id.tv_name_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvYunfei = (TextView) findViewById(R.id.tv_yunfei);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        llCancel = (LinearLayout) findViewById(R.id.ll_cancel);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTotalPriceWithoutCoupon = (TextView) findViewById(R.id.tv_total_price_without_coupon);
        llBtnStatus = (LinearLayout) findViewById(R.id.ll_btn_status);
        btnShouhuo = (Button) findViewById(R.id.item_btn_shouhuo);
        btnWuliu = (Button) findViewById(R.id.item_btn_wuliu);
        btnCancel = (Button) findViewById(R.id.item_btn_cancel);
        btnPay = (Button) findViewById(R.id.item_btn_pay);
        btnDelete = (Button) findViewById(R.id.item_btn_delete);
        btnReturn = (Button) findViewById(R.id.item_btn_return);

        btnCancel.setOnClickListener(this);
        btnShouhuo.setOnClickListener(this);
        btnWuliu.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
    }
    private void initListView(){
        listView = (MyFullExpandableListView) findViewById(R.id.listView);
        adapter = new ItemMyOrderDetailChildAdapter(this);
        adapter.setEvaluateListener(this);
        adapter.setReturnListener(this);
        listView.setAdapter(adapter);
        // Consuming every group click keeps groups from collapsing, so the product rows expanded
        // in upDateView stay visible.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        MyFullListView lv = (MyFullListView) findViewById(R.id.lv_coupon);
        couponAdapter = new ItemCouponAdapter(this);
        lv.setAdapter(couponAdapter);
    }

    /**
     * Shared reload path for every refresh. The loading dialog is shown only if not already up,
     * because cancel and receipt leave it open and rely on this call's onNext or onError to close
     * it.
     */
    private void getOrderDetail(String batchNo) {
        if (!myLoadingDialog.isShowing()) {
            myLoadingDialog.show();
        }
        MyHttp.with(ApiService.class).orderDetail(batchNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanOrderDetailList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        MyToast.show(MyOrderDetailsActivity.this, "请求失败，请重试");
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BeanOrderDetailList response) {
                        myLoadingDialog.dismiss();
                        // Status 0 means success; only the first content entry is used, and an
                        // empty content list would throw here.
                        if (response.getStatus() == 0) {
                            content = response.getData().getContent().get(0);
                            upDateView(response.getData().getContent().get(0));
                        } else {
                            MyToast.show(MyOrderDetailsActivity.this, response.getMessage());
                        }
                    }
                });
    }
    /**
     * Hides every action button and the button bar, so each refresh starts from a blank state and
     * upDateView shows only what the new status allows.
     */
    private void resetBtn(){
        llBtnStatus.setVisibility(View.GONE);
        btnReturn.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);
        btnWuliu.setVisibility(View.GONE);
        btnShouhuo.setVisibility(View.GONE);
    }
    /**
     * Order state and refund flag come from the first order in the batch only. A state outside
     * 0–6, or state 3 with a flag other than 0–2, leaves all buttons hidden and tvOrderStatus
     * unchanged from the previous load.
     */
    private void upDateView(BeanOrderDetailList.Data.Content content) {
        int status = content.getOrderDetailList().get(0).getOrderDTO().getOrderState();
        int flag = content.getOrderDetailList().get(0).getOrderDTO().getFlag1();
        resetBtn();
        switch (status) {
            case 0: {// 等待付款
                tvOrderStatus.setText("等待付款");
                llBtnStatus.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.VISIBLE);
            }
            break;

            case 1: {// 支付超时取消订单
                tvOrderStatus.setText("支付超时取消订单");
                llBtnStatus.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }
            break;

            case 2: {// 用户取消订单
                tvOrderStatus.setText("用户取消订单");
                llBtnStatus.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }
            break;

            case 3: {// 已支付
                // For a paid order the refund flag refines the label: 0 allows a return request, 1
                // shows no buttons while the refund is pending, 2 allows deletion.
                if (flag == 0) {// 未退款
                    tvOrderStatus.setText("已支付");
                    llBtnStatus.setVisibility(View.VISIBLE);
                    btnReturn.setVisibility(View.VISIBLE);
                } else if (flag == 1) {
                    tvOrderStatus.setText("已申请退款");
                } else if (flag == 2) {
                    tvOrderStatus.setText("已退款");
                    llBtnStatus.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                }
            }
            break;

            case 4: {// 已发货
                tvOrderStatus.setText("已发货");
                llBtnStatus.setVisibility(View.VISIBLE);
                btnWuliu.setVisibility(View.VISIBLE);
                btnShouhuo.setVisibility(View.VISIBLE);
            }
            break;

            case 5: {// 已收货
                tvOrderStatus.setText("已收货");
                llBtnStatus.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }
            break;

            case 6: {// 已退款
                tvOrderStatus.setText("已退款");
                llBtnStatus.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }
            break;
        }


        // Receiver, date, remark and cancel reason are also taken from the first order only, even
        // when the batch holds several.
        tvData.setText(MyDate.getTime2(content.getOrderDetailList().get(0).getOrderDTO().getOrderDate()));
        tvNamePhone.setText(content.getOrderDetailList().get(0).getOrderDTO().getRecieverName()
                + "  " + content.getOrderDetailList().get(0).getOrderDTO().getRecieverPhone());
        tvAddress.setText(content.getOrderDetailList().get(0).getOrderDTO().getRecieverAddress()
                + content.getOrderDetailList().get(0).getOrderDTO().getReceiverAddressDetail());
        adapter.setObjects(content.getOrderDetailList());
        adapter.notifyDataSetChanged();

        // Groups are expanded after notifyDataSetChanged so the count reflects the new list; the
        // full-height list then shows every child row.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }

        // Coupon denominations are strings parsed as cents; a non-numeric value makes Long.valueOf
        // throw NumberFormatException. Example: "500" and "1000" give 1500, shown as "￥15.00".
        long discountTotal = 0;
        if (content.getCouponList() == null || content.getCouponList().size() == 0) {
            tvCoupon.setText("未使用优惠券");
        } else {
            for (int i = 0; i < content.getCouponList().size(); i++) {
                discountTotal += Long.valueOf(content.getCouponList().get(i).getDenomination());
            }
            tvCoupon.setText("￥" + String.format("%.2f", discountTotal / 100.0));
        }

        // Totals are reset before summing so a reload does not add onto the previous values.
        // Example: product totals 5000 and 3000 with fees 500 and 0 show "￥80.00" and "￥5.00".
        totalPrice = 0;
        totalPriceWithoutCoupon=0;
        long yunfeiTotal = 0;
        for (int i = 0; i < content.getOrderDetailList().size(); i++) {
            long price = content.getOrderDetailList().get(i).getOrderDTO().getProductTotalAmount();
            long yunfei = content.getOrderDetailList().get(i).getOrderDTO().getExpressFee();
            totalPrice += price;
            yunfeiTotal += yunfei;
            totalPriceWithoutCoupon+= content.getOrderDetailList().get(i).getOrderDTO().getOrderRealAmount();
        }
        tvTotalPrice.setText("￥" + String.format("%.2f", totalPrice / 100.0));
        tvYunfei.setText("￥" + String.format("%.2f", yunfeiTotal / 100.0));

        if (MyTextString.checkStr(content.getOrderDetailList().get(0).getOrderDTO().getUserRemark())) {
            tvRemark.setText(content.getOrderDetailList().get(0).getOrderDTO().getUserRemark());
        } else {
            tvRemark.setText("");
        }

        // The cancel reason is only written when present; otherwise tvCancel keeps whatever text
        // it had before.
        if(MyTextString.checkStr(content.getOrderDetailList().get(0).getOrderDTO().getCancelReason())){
            tvCancel.setText(content.getOrderDetailList().get(0).getOrderDTO().getCancelReason());
        }

        tvTotalPriceWithoutCoupon.setText("￥" + String.format("%.2f", (totalPriceWithoutCoupon) / 100.0));
    }

    @Override
    public void onClick(View v) {
        // Handlers that read content assume a detail has already loaded, since content is null
        // before the first response.
        switch (v.getId()) {
            case R.id.item_btn_shouhuo: {//收货
                showDialog("确定要收货吗？", "确定收货", "收货");
            }
            break;

            case R.id.item_btn_wuliu: {//物流
                Intent intent = new Intent(MyOrderDetailsActivity.this, OrderTrackingActivity.class);
                // Tracking uses the first order's id with logistics type "0".
                intent.putExtra("orderId", content.getOrderDetailList().get(0).getOrderDTO().getId());
                intent.putExtra("logisticsType", "0");
                startActivity(intent);
            }
            break;

            case R.id.item_btn_cancel: {//取消订单
                showDialog("确定要取消订单吗？", "确定取消", "取消");
            }
            break;

            case R.id.item_btn_pay: {//支付
                showPayDialog();
            }
            break;

            case R.id.item_btn_delete: {//删除订单
                showDialog("确定要删除订单吗？", "确定删除", "删除");
            }
            break;

            case R.id.item_btn_return: {//退货
                Intent intent = new Intent(MyOrderDetailsActivity.this, ReturnDetailRequestActivity.class);
                intent.putExtra("batchNo", batchNo);
                intent.putExtra("money", content.getOrderDetailList().get(0).getOrderDTO().getOrderRealAmount());
                // Request code 100 is shared with the return and evaluate screens;
                // onActivityResult ignores it and reacts only to result code 10000.
                startActivityForResult(intent, 100);
            }
            break;
        }
    }

    /**
     * The type string picks the server call when the user confirms: "收货" confirms receipt of the
     * first order, "删除" deletes and "取消" cancels the batch. Any other value just closes the
     * dialog.
     */
    private void showDialog(String hitString, String confirmString, final String type) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleString(hitString);
        dialog.setConfirmString(confirmString);
        dialog.setListener(new ConfirmDialog.OkListener() {
            @Override
            public void ok() {
                if (type.equals("收货")) {
                    shouhuoDetail(content.getOrderDetailList().get(0).getOrderDTO().getId());
                } else if (type.equals("删除")) {
                    deleteDetail(batchNo);
                } else if (type.equals("取消")) {
                    cancelDetail(batchNo);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * On success the loading dialog stays open and getOrderDetail reloads the state; on a non-zero
     * status or an error it is dismissed here.
     */
    private void cancelDetail(final String batchNo) {
        myLoadingDialog.show();
        MyHttp.with(ApiService.class).cancelDetail(batchNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanOrderDetailList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        MyToast.show(MyOrderDetailsActivity.this, "请求失败，请重试");
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BeanOrderDetailList response) {
                        if (response.getStatus() == 0) {
                            getOrderDetail(batchNo);
                            isChanged=true;
                        } else {
                            myLoadingDialog.dismiss();
                            MyToast.show(MyOrderDetailsActivity.this, response.getMessage());
                        }
                    }
                });
    }

    /**
     * Confirms receipt by order id rather than batch number, then reloads like cancelDetail.
     */
    private void shouhuoDetail(String orderDetailId) {
        myLoadingDialog.show();
        MyHttp.with(ApiService.class).shouhuoDetail(orderDetailId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanOrderDetailList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        MyToast.show(MyOrderDetailsActivity.this, "请求失败，请重试");
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BeanOrderDetailList response) {
                        if (response.getStatus() == 0) {
                            getOrderDetail(batchNo);
                            isChanged=true;
                        } else {
                            myLoadingDialog.dismiss();
                            MyToast.show(MyOrderDetailsActivity.this, response.getMessage());
                        }
                    }
                });
    }

    /**
     * On success the response itself is posted on EventBus for other listeners and the screen
     * closes without reloading; failures dismiss the dialog and stay.
     */
    private void deleteDetail(String batchNo) {
        myLoadingDialog.show();
        MyHttp.with(ApiService.class).deleteDetail(batchNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResDeleteOrder>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        MyToast.show(MyOrderDetailsActivity.this, "请求失败，请重试");
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(ResDeleteOrder response) {
                        if (response.getStatus() == 0) {
                            EventBus.getDefault().post(response);
                            MyOrderDetailsActivity.this.finish();
                        } else {
                            myLoadingDialog.dismiss();
                            MyToast.show(MyOrderDetailsActivity.this, response.getMessage());
                        }
                    }
                });
    }

    /**
     * PayDialog receives the batch number, both cent totals from the last upDateView, and the ids
     * of the coupons attached to the batch; an absent coupon list yields an empty id list.
     */
    private void showPayDialog() {
        couponIDList.clear();
        if (content.getCouponList() != null) {
            for (int i = 0; i < content.getCouponList().size(); i++) {
                couponIDList.add(content.getCouponList().get(i).getId());
            }
        }

        PayDialog dialog = new PayDialog(MyOrderDetailsActivity.this, batchNo, totalPrice, totalPriceWithoutCoupon, couponIDList);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10000 from any launched screen means the order changed; the request code is
        // not checked.
        if (resultCode == 10000) {
            getOrderDetail(batchNo);
            isChanged=true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The event is posted after super.onBackPressed, so it goes out as the activity finishes.
        // It is sent only when the caller was "MyOrderFragment" and something changed during this
        // visit. A blank ResDeleteOrder is used as a refresh signal.
        super.onBackPressed();
        if(MyTextString.checkStr(fromWhere)){
            if(fromWhere.equals("MyOrderFragment")){
                if(isChanged){//如果经过改变，退出Activity时通知更新数据
                    EventBus.getDefault().post(new ResDeleteOrder());
                }
            }
        }
    }
    /**
     * Payment result from the pay plugin, delivered on the main thread. Statuses "1" and "0" both
     * reload and mark the order changed. Any other status reloads and shows a failure toast, but
     * leaves isChanged as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(EventPayPlugin response) {
        if (response.status.equals("1")) {
            getOrderDetail(batchNo);
            isChanged=true;
        } else if (response.status.equals("0")) {
            getOrderDetail(batchNo);
            isChanged=true;
        } else {//支付失败
            getOrderDetail(batchNo);
            MyToast.show(this, "支付失败");
        }
    }

    /**
     * Any return request event reloads the detail and marks the order changed, whatever its
     * content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(ResReturnRequest response) {
        getOrderDetail(batchNo);
        isChanged=true;
    }

    /**
     * Called by the list adapter for a product row; forwards the row's ids and image to the
     * evaluation screen with request code 100, so a 10000 result reloads this screen.
     */
    @Override
    public void onEvaluate(String imgUrl, String orderId, String orderNo, String merchantId, String orderDetailId, String productId) {
        Intent intent = new Intent(this, EvaluateRequestActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("orderDetailId", orderDetailId);
        intent.putExtra("productId", productId);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onReturn(String imgUrl, String productName, Long price, String color, String num, String orderDetailId) {
        Intent intent = new Intent(this, ReturnRequestActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("productName", productName);
        intent.putExtra("price", price);
        intent.putExtra("color", color);
        intent.putExtra("num", num);
        intent.putExtra("orderDetailId", orderDetailId);
        startActivityForResult(intent, 100);
    }
}
