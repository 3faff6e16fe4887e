/*
 * Submits a return request for one batch. The batch number and amount arrive as intent extras and
 * are shown on screen. The submit button sends them, with the typed description, to
 * ApiService.returnBatchNo. On status 0 the activity sets result 10000 and finishes so the caller
 * can reload; otherwise it shows the server's message.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.response.ResReturnRequest;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReturnDetailRequestActivity extends MyBaseActivity implements View.OnClickListener{
    private TextView tvBatchNo,tvMoney;
    private EditText et;
    private Button btnCommit;
    private String batchNoString,contentString;
    /**
     * Amount in hundredths, defaulting to 0 when the extra is missing; it is sent unchanged with
     * the request.
     */
    private Long money;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_return_detail_request);
        batchNoString = getIntent().getStringExtra("batchNo");
        money = getIntent().getLongExtra("money",0);
        initView();


    }

    private void initView() {
        tvBatchNo = findViewById(R.id.tv_batch_no);
        tvMoney = findViewById(R.id.tv_money);
        et = findViewById(R.id.et_describe);
        btnCommit = findViewById(R.id.btn_submit);

        tvBatchNo.setText(batchNoString);
        // Divides by 100 for display with two decimals: money 12345 is shown as ￥123.45.
        tvMoney.setText("￥" + String.format("%.2f",(double)money/100));

        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            returnBatchNo();
        }
    }

    private void returnBatchNo() {
        // The description is trimmed but not required; an empty string is sent as is.
        contentString = et.getText().toString().trim();
        myLoadingDialog.show();
        MyHttp.with(ApiService.class)
                .returnBatchNo(batchNoString,money,0,0,contentString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResReturnRequest>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        MyToast.show(ReturnDetailRequestActivity.this,"请求失败，请重试");
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(ResReturnRequest response) {
                        // The dialog is closed first on every response, whether or not the status
                        // is 0.
                        myLoadingDialog.dismiss();
                        if (response.getStatus() == 0) {
                            ReturnDetailRequestActivity.this.setResult(10000);
                            finish();
                            MyToast.show(ReturnDetailRequestActivity.this,"申请成功，等待审核");
                        } else {
                            MyToast.show(ReturnDetailRequestActivity.this,response.getMessage());
                        }
                    }
                });
    }
}
