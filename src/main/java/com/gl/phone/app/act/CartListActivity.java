/*
 * Shows the shopping cart, keeps the total price and the list of selected items up to date, and
 * passes that list to OrderConfirmActivity. Each time the screen resumes it reloads the cart, or
 * opens login and closes if nobody is logged in. Adapter callbacks drive the rest: a checkbox
 * change recomputes the total and the select-all state, a quantity change calls changeCart, and a
 * long press asks for confirmation before deleteCart. After a change or delete succeeds,
 * getCartList reloads the list and closes the loading dialog. Checked flags live on the
 * OrderCartDTO items in data, and dataToConfirm is rebuilt from them.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemCartListviewAdapter;
import com.gl.phone.app.bean.BeanCart;
import com.gl.phone.app.bean.BeanCartList;
import com.gl.phone.app.bean.OrderCartDTO;
import com.gl.phone.app.dialog.ConfirmDialog;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CartListActivity extends MyBaseActivity implements View.OnClickListener, ItemCartListviewAdapter.OnCheckBoxChecked, ItemCartListviewAdapter.OnChangeNum, ItemCartListviewAdapter.OnLongClick {

    protected ListView listview;
    protected CheckBox allSelect;
    protected TextView totalPrice;
    protected Button submit;
    private ItemCartListviewAdapter adapter;
    private String token;
    private List<OrderCartDTO> data = new ArrayList<>();
    /**
     * Holds the checked items from data, rebuilt on every upDateTotalMoney call; it is only as
     * current as the last recount.
     */
    private List<OrderCartDTO> dataToConfirm = new ArrayList<>();
    protected TextView message;
    /**
     * Mirrors the select-all checkbox; upDateAllChecked resets it whenever individual checks
     * change.
     */
    private boolean isAllChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_cart_list);
        token = SPUtils.getInstance(this).getString("token", "");
        initView();
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from order confirmation, so
        // the list always comes from the server.
        if (SPUtils.getInstance(this).isLogin()) {
            getCartList();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 提交购物车订单
            case R.id.submit:
                // Relies on dataToConfirm, which each check, select-all and reload refreshes
                // through upDateTotalMoney.
                if (dataToConfirm.size() == 0) {
                    MyToast.show(this, "还未选中商品");
                } else {
                    Intent intent = new Intent(this, OrderConfirmActivity.class);
                    intent.putExtra("dataToConfirm", (Serializable) dataToConfirm);
                    startActivity(intent);
                }
                break;
            case R.id.all_select:
                // The checkbox has already toggled itself on click; this flips the flag to match
                // and then applies it to every item.
                if (isAllChecked) {
                    isAllChecked = false;
                } else {
                    isAllChecked = true;
                }
                for (int i = 0; i < data.size(); i++) {
                    if (isAllChecked) {
                        data.get(i).setChecked(true);
                    } else {
                        data.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
                upDateTotalMoney();
                break;
        }
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview);
        allSelect = (CheckBox) findViewById(R.id.all_select);
        allSelect.setOnClickListener(this);
        totalPrice = (TextView) findViewById(R.id.total_price);
        message = (TextView) findViewById(R.id.message);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    private void initListView() {
        adapter = new ItemCartListviewAdapter(this, this);
        adapter.setOnCheckBoxChecked(this);
        adapter.setOnChangeNum(this);
        adapter.setLongClick(this);
        listview.setAdapter(adapter);
    }

    // 选中
    @Override
    public void onChecked() {
        upDateTotalMoney();
        upDateAllChecked();

    }

    /**
     * 计算总价，并将选中的加入 需要提交的购物车列表
     */
    private void upDateTotalMoney() {
        // count is the number of checked lines, not the sum of their quantities.
        long count = 0;
        long price = 0;
        dataToConfirm.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked()) {
                // Prices are integers in hundredths of the currency unit and are scaled only for
                // display. For example, items priced 1999 ×2 and 500 ×1 give 3998 + 500 = 4498,
                // shown as 44.98 with a count of 2.
                price = price + data.get(i).getPrice() * data.get(i).getNum();
                count++;
                dataToConfirm.add(data.get(i));
            }
        }
        // Prepends a currency sign and formats the amount to two decimals.
        totalPrice.setText("\uffe5" + String.format("%.2f", price / 100.00));
        submit.setText("结算(" + count + ")");
    }

    /**
     * 判断是否全都选中
     */
    private void upDateAllChecked() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked()) {
                count++;
            }
        }
        // The size check stops an empty cart from counting as all selected, since 0 checked out of
        // 0 would otherwise match.
        if (count == data.size() && data.size() != 0) {
            allSelect.setChecked(true);
            isAllChecked = true;
        } else {
            allSelect.setChecked(false);
            isAllChecked = false;
        }
    }

    //获取购物车列表
    private void getCartList() {
        if (!myLoadingDialog.isShowing()) {
            myLoadingDialog.show();
        }
        MyHttp.with(ApiService.class).getCartList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCartList>() {
                    @Override
                    public void onCompleted() {
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(CartListActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanCartList beanCartList) {
                        if (beanCartList.getStatus() == 0) {
                            // The empty message depends only on the new response; on a failed
                            // status the old rows and message stay.
                            if (beanCartList.getData().size() == 0) {
                                message.setVisibility(View.VISIBLE);
                            } else {
                                message.setVisibility(View.GONE);
                            }
                            data = beanCartList.getData();
                            adapter.setObjects(data);
                            adapter.notifyDataSetChanged();
                            // Both recounts read the fresh items, so the select-all box, total and
                            // dataToConfirm reflect the flags that came with the reload.
                            upDateAllChecked();
                            upDateTotalMoney();
                        } else {
                            MyToast.show(CartListActivity.this, beanCartList.getMessage());
                        }
                    }
                });
    }

    // 改变数据
    public void changeCart(final OrderCartDTO data, long num) {
        myLoadingDialog.show();
        // The item itself is sent with the new quantity; a refused or failed change puts the old
        // one back.
        final long oldNum = data.getNum();
        // The merchant id is set to a fixed value on the item before it is sent.
        data.setMerchantId("0");
        data.setNum(num);
        MyHttp.with(ApiService.class).changeCart(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCart>() {
                    // Left empty because on success getCartList takes over the still-open dialog
                    // and closes it.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        data.setNum(oldNum);
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(CartListActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanCart beanCart) {
                        if (beanCart.getStatus() == 0) {
                            // The list is reloaded from the server rather than trusting the
                            // locally changed quantity.
                            getCartList();
                        } else {
                            data.setNum(oldNum);
                            myLoadingDialog.dismiss();
                            MyToast.show(CartListActivity.this, beanCart.getMessage());
                        }
                    }
                });
    }

    // 删除购物车相应数据
    public void deleteCart(OrderCartDTO data) {
        myLoadingDialog.show();
        // The item is removed by its SKU stock id, not by any cart line id.
        MyHttp.with(ApiService.class).deleteCart(data.getProductSkuStockId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCart>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(CartListActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanCart beanCart) {
                        if (beanCart.getStatus() == 0) {
                            getCartList();
                        } else {
                            myLoadingDialog.dismiss();
                            MyToast.show(CartListActivity.this, beanCart.getMessage());
                        }
                    }
                });
    }

    // 长按删除
    private void showDeleteDialog(final OrderCartDTO data) {
        // Only confirming triggers the delete; the dialog closes right after the request starts,
        // and the request's own loading dialog takes over.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleString("是否确认删除该商品？");
        dialog.setConfirmString("确认删除");
        dialog.setListener(new ConfirmDialog.OkListener() {
            @Override
            public void ok() {
                deleteCart(data);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onNumChanged(OrderCartDTO data, long num) {
        // The new quantity from the adapter is passed straight on; whether it is valid is left to
        // the server response.
        changeCart(data, num);
    }

    @Override
    public void onLongClick(OrderCartDTO data) {
        showDeleteDialog(data);
    }
}
