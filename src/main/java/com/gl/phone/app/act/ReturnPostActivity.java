/*
 * Collects the courier tracking number for an after-sale return and submits it. The return address
 * and the after-sale order id arrive as Intent extras in onCreate, the address is shown read-only,
 * and the confirm button runs saveCode. saveCode posts the number through ApiService on an io
 * thread and handles the reply on the main thread. On a zero status the screen closes with result
 * code 10000 so the caller can react; otherwise the server message is shown.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.response.ResReturnOrderDetail;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReturnPostActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private LinearLayout llCompany;
    private TextView etCompany;
    private EditText etPostNumber;
    private Button btnConfirm;

    private String name;
    private String phone;
    private String address;
    private String addressDetail;
    private String addressId;
    private String orderAfterSaleId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_return_post);
        // All six values come from the starting Intent; any extra that was not put there is null.
        addressId = getIntent().getStringExtra("addressId");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        address = getIntent().getStringExtra("address");
        addressDetail = getIntent().getStringExtra("addressDetail");
        orderAfterSaleId = getIntent().getStringExtra("orderAfterSaleId");
        initView();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_name_return_post);
        tvPhone = (TextView) findViewById(R.id.tv_phone_return_post);
        tvAddress = (TextView) findViewById(R.id.tv_address_return_post);
        llCompany = (LinearLayout) findViewById(R.id.ll_company_return_post);
        etCompany = (TextView) findViewById(R.id.et_company_return_post);
        etPostNumber = (EditText) findViewById(R.id.et_post_number_return_post);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_return_post);

        btnConfirm.setOnClickListener(this);

        tvName.setText(name);
        tvPhone.setText(phone);
        // Address and detail are joined with no separator, and a null part shows as the text null
        // through string concatenation.
        tvAddress.setText(address + addressDetail);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener, so any other id falls through
        // the switch with no effect.
        switch (v.getId()) {
            case R.id.btn_confirm_return_post:
                saveCode();
                break;
        }
    }

    private void saveCode() {
        // Leading and trailing spaces are trimmed before validation, so a number typed with stray
        // spaces is sent without them.
        String code = etPostNumber.getText().toString().trim();

        // The request is sent only when MyTextString.checkStr accepts the trimmed number;
        // otherwise a toast asks for it and nothing else happens.
        if (!MyTextString.checkStr(code)) {
            MyToast.show(this, "请填写快递单号！");
        } else {
            //显示加载圈
            myLoadingDialog.show();
            //发送请求
            MyHttp.with(ApiService.class)
                    .saveCode(orderAfterSaleId, 3, addressId,code )
                    //指定io线程,开启rxjava的调度者
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    //订阅
                    .subscribe(new Observer<ResReturnOrderDetail>() {
                        //完成
                        @Override
                        public void onCompleted() {

                        }

                        //错误
                        @Override
                        public void onError(Throwable e) {
                            //隐藏加载圈
                            myLoadingDialog.dismiss();

                            e.printStackTrace();
                            MyToast.show(ReturnPostActivity.this, "请求失败，请重试");
                        }

                        //结果
                        @Override
                        public void onNext(ResReturnOrderDetail resData) {
                            //隐藏加载圈
                            myLoadingDialog.dismiss();
                            //判断返回结果
                            if (resData.getStatus() == 0) {
                                // Result code 10000 tells the launching activity that the tracking
                                // number was saved; it is set only when the status is 0, and the
                                // activity finishes right after.
                                setResult(10000);
                                finish();
                            } else {
                                //提示
                                MyToast.show(ReturnPostActivity.this, resData.getMessage());
                            }
                        }
                    });
        }
    }
}
