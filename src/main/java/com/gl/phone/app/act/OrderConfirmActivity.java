/*
 * Shows the items chosen for checkout, lets the user pick a delivery address, a payment option and
 * coupons, and submits the order. The items arrive as a serialized list in the "dataToConfirm"
 * extra, and their SKU ids are collected for the coupon query. onCreate then fetches the default
 * address and the usable coupons. Coupon choices from DgCouponSelect land in
 * beanCouponFilterSelect, which drives both the total shown by upDateBottom and the coupon id that
 * createOrder attaches to each item. A successful order opens a PayDialog and keeps the batch
 * number; a later EventPayPlugin event opens the order details for that batch and closes this
 * screen.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemOrderConfirmAdapter;
import com.gl.phone.app.bean.BeanAddress;
import com.gl.phone.app.bean.BeanCouponFilter;
import com.gl.phone.app.bean.BeanOrderConfirm;
import com.gl.phone.app.bean.OrderCartDTO;
import com.gl.phone.app.bean.OrderCreateBeforeDTO;
import com.gl.phone.app.bean.OrderCreateDTO;
import com.gl.phone.app.bean.UserAddressDTO;
import com.gl.phone.app.dialog.DgCouponSelect;
import com.gl.phone.app.response.ResCouponCreateOrder;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyFullListView;
import com.my.pay.PayDialog;
import com.my.pay.event.EventPayPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// 订单确认页面
public class OrderConfirmActivity extends MyBaseActivity implements
        View.OnClickListener {
    protected TextView name;
    protected TextView phone;
    protected TextView address;
    protected MyFullListView listview;
    protected TextView postWay;
    protected EditText remark;
    protected TextView totalPrice;
    protected TextView numMessage; // 合计
    protected Button submit;
    protected TextView selectAddress;
    // 支付方式
    protected RadioButton zhifubao;
    protected RadioButton weixin;

    private LinearLayout llCoupon;
    private FrameLayout flAddress;
    private TextView tvCoupon; // 提示选择优惠券

    /**
     * Items passed in from the previous screen. The same objects are shown in the list, totalled,
     * and sent with the order.
     */
    private List<OrderCartDTO> list;
    private ItemOrderConfirmAdapter adapter;
    /**
     * Sums rebuilt by upDateBottom: the item count, price times quantity over all items, and the
     * denominations of the selected coupons. The two price sums are divided by 100 for display.
     */
    private long totalNum;
    private long totalPriceNum;
    private long totalCouponNum;
    /**
     * Set from the default address or from the address picker. createOrder refuses to submit while
     * it fails checkStr.
     */
    private String addressId; // 收货地址id
    /**
     * Taken from a successful createOrder reply and passed to the order details screen when the
     * pay event arrives.
     */
    private String batchNo; // 批次号
    /**
     * Built on the first coupon tap and reused afterwards, together with the coupon copies made at
     * that time.
     */
    private DgCouponSelect dialog;

    /**
     * One SKU stock id per item, in list order, sent with the coupon query.
     */
    private List<String> skuIds = new ArrayList<>();
    private String userId; //用户id
    /**
     * Becomes 0 after tapping weixin and 1 after tapping zhifubao; it starts at 0.
     */
    private int payChannel; // 支付方式
    private int pageNum = 0;
    private int pageSize = 30;



    private List<BeanCouponFilter> beanCouponFilterSelect = new ArrayList<>(); // 当前已选优惠券
    /**
     * Copies of couponList made once, for the selection dialog.
     */
    private List<BeanCouponFilter> beanCouponFilterList = new ArrayList<>();
    private List<ResCouponCreateOrder.Data> couponList = new ArrayList<>(); // 当前优惠券列表
    /**
     * Ids of the selected coupons, rebuilt each time the pay dialog opens.
     */
    private List<String> payCouponList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_order_confirm);
        // The extra must be present, because the list is iterated right away. createOrder also
        // needs at least one item, since it reads the merchant id from the first.
        list = (List<OrderCartDTO>) getIntent()
                .getSerializableExtra("dataToConfirm");
        userId = SPUtils.getInstance(this).getUser().getUser().getId();
        for (int i = 0; i < list.size(); i++) {
            skuIds.add(list.get(i).getProductSkuStockId());
        }
        // initView calls upDateBottom, which reads list, so list must be set before this call.
        initView();
        initListView();
        getDefaultAddress();
        getCouponList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin:
                // 微信支付
                weixin.setChecked(true);
                zhifubao.setChecked(false);
                // The two radio buttons are checked and unchecked by hand here, and payChannel
                // follows them.
                payChannel = 0;
                break;
            case R.id.zhifubao:
                weixin.setChecked(false);
                zhifubao.setChecked(true);
                payChannel = 1;
                break;
            case R.id.submit:
                createOrder();
                break;
            case R.id.fl_address:
                // 选择收货地址
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("userId", userId);
                // The picker answers with result code 20000, which onActivityResult handles.
                startActivityForResult(intent, 10000);
                break;
            // couponList stays empty until getCouponList succeeds with coupons, so taps before
            // then only show a toast.
            case R.id.ll_coupon:
                // 选择优惠券
                if (couponList.size() == 0){
                    MyToast.show(this, "暂无优惠券");
                } else {
                    showBottomDialog();
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        address = (TextView) findViewById(R.id.address);
        selectAddress = (TextView) findViewById(R.id.select_address);
        listview = (MyFullListView) findViewById(R.id.listview);
        postWay = (TextView) findViewById(R.id.postWay);
        remark = (EditText) findViewById(R.id.remark);
        // 支付方式
        weixin = (RadioButton) findViewById(R.id.weixin);
        zhifubao = (RadioButton) findViewById(R.id.zhifubao);

        numMessage = (TextView) findViewById(R.id.num_message);
        totalPrice = (TextView) findViewById(R.id.total_price);
        submit = (Button) findViewById(R.id.submit);
        flAddress = (FrameLayout) findViewById(R.id.fl_address);
        llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        llCoupon.setOnClickListener(this);
        flAddress.setOnClickListener(this);
        weixin.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        submit.setOnClickListener(this);
        upDateBottom();
    }

    /**
     * Recomputes all three sums from zero on each call. Example: items 2 × 1500 and 1 × 999 give 3
     * items and 3999; with a selected coupon of denomination "500" the total reads ￥34.99.
     * Denomination is parsed with Long.valueOf, and only coupons whose isSelected() is true are
     * subtracted.
     */
    private void upDateBottom() {
        totalNum = 0;
        totalPriceNum = 0;
        totalCouponNum = 0;
        for (int i = 0; i < list.size(); i++) {
            totalNum += list.get(i).getNum();
            totalPriceNum += list.get(i).getNum() * list.get(i).getPrice();
        }
        for (int i = 0; i < beanCouponFilterSelect.size(); i++) {
            if (beanCouponFilterSelect.get(i).isSelected()){
                totalCouponNum += Long.valueOf(beanCouponFilterSelect.get(i).getDenomination());
            }
        }
        numMessage.setText(totalNum + "件商品合计：");
        totalPrice.setText("￥" + String.format("%.2f", (double)(totalPriceNum - totalCouponNum) / 100));
    }

    private void initListView() {
        adapter = new ItemOrderConfirmAdapter(this);
        listview.setAdapter(adapter);
        adapter.setObjects(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only answers from the address picker opened with 10000 that returned 20000 are used. The
        // chosen address comes from the "data" extra and replaces addressId and the shown contact.
        if (requestCode == 10000 && resultCode == 20000) {
            UserAddressDTO address = (UserAddressDTO) data
                    .getSerializableExtra("data");
            addressId = address.getId();
            name.setText(address.getContactName());
            phone.setText(address.getContactMobile());
            this.address.setText(address.getContactAddress() + address.getContactDetailAddress());
        }
    }

    // 获取默认收货地址
    private void getDefaultAddress() {
        UserAddressDTO dto = new UserAddressDTO();
        dto.setMerchantId("*");
        dto.setUserId(userId);
        dto.setAddressType(-1);
        MyHttp.with(ApiService.class).getDefaultAddress(dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanAddress>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the shown address is left untouched and only a toast appears.
                        e.printStackTrace();
                        MyToast.show(OrderConfirmActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanAddress result) {
                        if (result.getStatus() == 0 && result.getData() != null) {
                            addressId = result.getData().getId();
                            name.setText(result.getData().getContactName());
                            phone.setText(result.getData().getContactMobile());
                            address.setText(result.getData().getContactAddress()
                                    + result.getData().getContactDetailAddress());
                        } else {
                            // On a failed status or missing data the contact fields are blanked,
                            // but addressId keeps any earlier value.
                            name.setText("");
                            phone.setText("");
                            address.setText("");
                        }
                    }
                });
    }

    /**
     * Runs once, from onCreate. Results are appended to couponList, and the hint text shows
     * whether any came back. The loading dialog is dismissed after either kind of reply and after
     * an error.
     */
    private void getCouponList() {
        myLoadingDialog.show();
        MyLog.e("xxx", "skuids = " + skuIds);
        MyHttp.with(ApiService.class).getCouponList(userId, skuIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResCouponCreateOrder>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                myLoadingDialog.dismiss();
                e.printStackTrace();
                MyToast.show(OrderConfirmActivity.this, "请求失败，请重试");
            }

            @Override
            public void onNext(ResCouponCreateOrder resCouponCreateOrder) {
                if (resCouponCreateOrder.getStatus() == 0){
                    couponList.addAll(resCouponCreateOrder.getData());
                    if (couponList.size() == 0){
                        tvCoupon.setText("暂无优惠券");
                    } else {
                        tvCoupon.setText("点击选择优惠券");
                    }
                } else {
                    MyToast.show(OrderConfirmActivity.this, resCouponCreateOrder.getMessage());
                }
                myLoadingDialog.dismiss();
            }
        });
    }

    // 创建订单
    private void createOrder() {
        String remarkMessage = remark.getText().toString().trim();
        // No request is made until an address id is set.
        if (!MyTextString.checkStr(addressId)) {
            MyToast.show(this, "请选择收货地址");
        } else {
            myLoadingDialog.show();
            OrderCreateBeforeDTO dto = new OrderCreateBeforeDTO();
            // The merchant id comes from the first item, so all items go under that merchant in a
            // single OrderCreateBeforeDTO.
            dto.setMerchantId(list.get(0).getMerchantId());
            List<OrderCartDTO> productList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // These are the same objects held in list, so the cleared chart JSON stays on them
                // if the order is submitted again; the couponId is cleared and set afresh.
                OrderCartDTO orderCartDTO = list.get(i);
                orderCartDTO.setChartJson("");
                orderCartDTO.setCouponId(null);
                // Every selected coupon is tested in order, and each match overwrites couponId, so
                // the last matching coupon wins. Example: with whole-store coupon A selected
                // before coupon B for this item's SKU, the item gets B; with the order reversed,
                // it gets A.
                if (beanCouponFilterSelect.size() != 0 ){
                    // 有优惠券
                    for (int j = 0; j < beanCouponFilterSelect.size(); j++) {
                        if (beanCouponFilterSelect.get(j).getAvailableTypes() == 0){
                            // 全场通用
                            orderCartDTO.setCouponId(beanCouponFilterSelect.get(j).getId());
                        } else if (beanCouponFilterSelect.get(j).getAvailableTypes() == 1){
                            // 非全场通用类型，取商品对比
                            if (beanCouponFilterSelect.get(j).getProductCategoryId().equals(orderCartDTO.getProductCategoryId())){
                                // 商品与优惠券类型相同
                                orderCartDTO.setCouponId(beanCouponFilterSelect.get(j).getId());
                            }
                        } else if (beanCouponFilterSelect.get(j).getAvailableTypes() == 2){
                            // 非全场通用类型，取商品对比
                            if (beanCouponFilterSelect.get(j).getSkuId().equals(orderCartDTO.getProductSkuStockId())){
                                // 商品与优惠券sku相同
                                orderCartDTO.setCouponId(beanCouponFilterSelect.get(j).getId());
                            }
                        }
                    }
                }
                productList.add(orderCartDTO);
            }
            dto.setOrderCartEntityList(productList);
            // The amount sent is the undiscounted sum from upDateBottom, without the coupon
            // deduction.
            dto.setOrderRealAmount(totalPriceNum);
            if (MyTextString.checkStr(remarkMessage))
                dto.setUserRemark(remarkMessage);
            List<OrderCreateBeforeDTO> listComit = new ArrayList<>();
            listComit.add(dto);
            OrderCreateDTO orderCreateDTO = new OrderCreateDTO();
            orderCreateDTO.setAddressId(addressId);
            // All items travel in one OrderCreateDTO together with the chosen address id.
            orderCreateDTO.setOrderCreateBeforeList(listComit);

            MyHttp.with(ApiService.class).createOrder(orderCreateDTO).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BeanOrderConfirm>() {
                @Override
                public void onCompleted() {
                    myLoadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    myLoadingDialog.dismiss();
                    e.printStackTrace();
                    MyToast.show(OrderConfirmActivity.this, "请求失败，请重试");
                }

                @Override
                public void onNext(BeanOrderConfirm beanOrderConfirm) {
                    // batchNo is stored right after the pay dialog opens, in the same main-thread
                    // callback, and the pay event handler passes it on.
                    if (beanOrderConfirm.getStatus() == 0){
                        showPayDialog(beanOrderConfirm);
                        batchNo = beanOrderConfirm.getData().getBatchNo();
                    } else {
                        MyToast.show(OrderConfirmActivity.this, beanOrderConfirm.getMessage());
                    }
                }
            });
        }
    }

    private void showBottomDialog() {
        // The coupon copies and the dialog are built only on the first call. Later calls reuse the
        // same dialog and copies, so coupons fetched after that point would not appear.
        if (dialog == null) {
            for (int i = 0; i < couponList.size(); i++) {
                BeanCouponFilter couponFilter = new BeanCouponFilter();
                couponFilter.setCouponName(couponList.get(i).getCouponName());
                couponFilter.setDenomination(couponList.get(i).getDenomination());
                couponFilter.setId(couponList.get(i).getId());
                couponFilter.setStartTime(couponList.get(i).getStartTime());
                couponFilter.setEndTime(couponList.get(i).getEndTime());
                couponFilter.setStatus(couponList.get(i).getStatus());
                couponFilter.setThreshold(couponList.get(i).getThreshold());
                couponFilter.setUseStatus(couponList.get(i).getUseStatus());
                couponFilter.setSkuId(couponList.get(i).getSkuId());
                couponFilter.setProductCategoryId(couponList.get(i).getProductCategoryId());
                couponFilter.setAvailableTypes(couponList.get(i).getAvailableTypes());
                couponFilter.setProductName(couponList.get(i).getProductName());
                couponFilter.setProductCategoryName(couponList.get(i).getProductCategoryName());
                beanCouponFilterList.add(couponFilter);
            }
            dialog = new DgCouponSelect(this);
            dialog.setFilters(beanCouponFilterList);
            dialog.setProductSize(list.size());
        }
        // A fresh listener is set on every call. It rebuilds the selection from the dialog's map,
        // updates the hint with the count, and refreshes the total.
        dialog.setListener(new DgCouponSelect.OkListener() {
            @Override
            public void ok(Map<Integer, BeanCouponFilter> filterBeanList) {
                beanCouponFilterSelect.clear();
                // Looks the map up by index 0 to size-1. Entries whose availableTypes is null
                // count as not selected; a whole-store coupon fills every slot but counts once.
                for (int i = 0; i < filterBeanList.size(); i++) {
                    if (filterBeanList.get(i).getAvailableTypes() != null && !beanCouponFilterSelect.contains(filterBeanList.get(i))){
                        // 有值的即为已选择的优惠券
                        beanCouponFilterSelect.add(filterBeanList.get(i));
                    }
                }
                if (beanCouponFilterSelect.size() != 0){
                    tvCoupon.setText("已选择" + beanCouponFilterSelect.size() + "个优惠券");
                } else {
                    tvCoupon.setText("点击选择优惠券");
                }
                upDateBottom();
            }
        });
        dialog.show();
    }

    // 选择支付方式弹窗
    private void showPayDialog(BeanOrderConfirm beanOrderConfirm) {
        // Rebuilt from the current selection each time, so a retried order sends only the coupons
        // chosen now.
        payCouponList.clear();
        for (int i = 0; i < beanCouponFilterSelect.size(); i++) {
            payCouponList.add(beanCouponFilterSelect.get(i).getId());
        }
        // The initial and real amounts come from the create-order reply and are converted with
        // Long.valueOf before being handed to the pay dialog.
        PayDialog payDialog = new PayDialog(this,
                beanOrderConfirm.getData().getBatchNo(), Long.valueOf(beanOrderConfirm.getData().getInitAmount()),
                Long.valueOf(beanOrderConfirm.getData().getRealAmount()), payCouponList);
        payDialog.show();
    }

    /**
     * Delivered through EventBus on the main thread for an EventPayPlugin event. It opens the
     * order details for batchNo and finishes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(EventPayPlugin plugin) {
        Intent intent = new Intent(OrderConfirmActivity.this, MyOrderDetailsActivity.class);
        intent.putExtra("batchNo", batchNo);
        startActivity(intent);
        finish();
    }
}
