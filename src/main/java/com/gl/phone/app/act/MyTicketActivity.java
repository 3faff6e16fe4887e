/*
 * Lets a user ask to withdraw money from their account balance. On creation it reads the user id
 * from the launching intent, wires up the form and fetches the balance, which is kept in balance
 * and shown with two decimals. MoneyTextWatcher filters the amount field as the user types.
 * Pressing the button runs withDraw, which checks the fields against the fetched balance and posts
 * the request. After a successful withdrawal it fetches the balance again, and that refresh also
 * clears the form.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.response.ResBalance;
import com.gl.phone.app.response.ResWithDraw;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyTopBar;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// 申请提现
public class MyTicketActivity extends MyBaseActivity implements View.OnClickListener{

    private MyTopBar title;
    private TextView tvBalance;
    private EditText etName;
    private EditText etPhone;
    private EditText etMoney;
    private Button btnTixian;
    /**
     * Last balance returned by the server. It stays null until getBalance succeeds, and withDraw
     * refuses any amount while it is null or zero.
     */
    private Double balance;
    /**
     * Read from the launching intent's "userId" extra and reused for every balance refresh,
     * including the one after a withdrawal.
     */
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        userId = getIntent().getStringExtra("userId");
        initView();
        getBalance(userId);
    }

    private void initView() {
        title = (MyTopBar) findViewById(R.id.title);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etMoney = (EditText) findViewById(R.id.et_money);
        btnTixian = (Button) findViewById(R.id.btn_tixian);
        etMoney.addTextChangedListener(new MoneyTextWatcher(etMoney));
        btnTixian.setOnClickListener(this);
    }

    /**
     * Keeps the amount field a well-formed decimal with at most digits places, 2 by default. Each
     * correction calls setText, which fires this watcher again on the corrected text, and then
     * moves the cursor.
     */
    public class MoneyTextWatcher implements TextWatcher {

        private EditText editText;
        private int digits = 2;

        public MoneyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public MoneyTextWatcher setDigits(int d) {
            this.digits = d;
            return this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (s.toString().contains(".")) {
                // Counts the characters after the point. For "12.345" that is 6 - 1 - 2 = 3, which
                // is more than 2, so the text is cut to its first 2 + 2 + 1 = 5 characters, giving
                // "12.34".
                if (s.length() - 1 - s.toString().indexOf(".") > digits) {
                    s = s.toString()
                            .subSequence(0,
                                    s.toString().indexOf(".") + digits + 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            // A lone point becomes "0." with the cursor after it. s was reassigned above, so this
            // check and the next one see the truncated text.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            // Blocks extra leading zeros: "05" or "00" is reset to "0" with the cursor at 1, while
            // "0.5" passes because its second character is the point.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_tixian:
                // 申请提现
                withDraw();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the shared loading dialog unless it is already up, as it is when called after a
     * successful withdrawal. The dialog is dismissed when this request completes or fails.
     */
    private void getBalance(String userId) {
        if (!myLoadingDialog.isShowing()){
            myLoadingDialog.show();
        }
        MyHttp.with(ApiService.class).getBalance(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResBalance>() {

            @Override
            public void onCompleted() {
                myLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                myLoadingDialog.dismiss();
                MyToast.show(MyTicketActivity.this, "请求失败，请重试");
            }

            @Override
            public void onNext(ResBalance resBalance) {
                // Status 0 means success. Any other status only shows the server message and
                // leaves balance and the form as they were.
                if (resBalance.getStatus() == 0){
                    balance = resBalance.getData().getAccountBalance();
                    tvBalance.setText(String.format("%.2f", resBalance.getData().getAccountBalance() / 1.0));
                    // Clearing the inputs here means the refresh after a withdrawal starts from a
                    // blank form.
                    etMoney.setText("");
                    etName.setText("");
                    etPhone.setText("");
                } else {
                    MyToast.show(MyTicketActivity.this, resBalance.getMessage());
                }
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure with a toast. Amount, name and account
     * must each pass checkStr, then the amount must fit the balance, then it must be at least 0.1.
     */
    private void withDraw() {
        String money = etMoney.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        if (!MyTextString.checkStr(money)){
            MyToast.show(this, "请输入金额");
        } else if (!MyTextString.checkStr(name)) {
            MyToast.show(this, "请输入姓名");
        } else if (!MyTextString.checkStr(phone)) {
            MyToast.show(this, "请输入提现账号");
        } else if (balance == null || balance == 0 || (Double.valueOf(money) * 100 > balance * 100)){
            // Example: with balance 50.0, "50.01" gives 5001 > 5000 and is refused, while "50"
            // gives 5000 and passes.
            MyToast.show(this, "余额不足");
        }
        else if (Double.valueOf(money) * 10 < 1){
            // "0.09" gives 0.9 < 1 and is refused; "0.1" gives exactly 1.0 and passes.
            MyToast.show(this, "最小提现金额为0.1元");
        } else {
            myLoadingDialog.show();
            // The amount is sent multiplied by 100 and rounded to whole cents. For example, "0.29"
            // is sent as 29.
            MyHttp.with(ApiService.class).withDraw(Math.round(Double.valueOf(money) * 100), 1, phone, name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResWithDraw>() {

                // The dialog is not dismissed here. On success getBalance takes it over and
                // dismisses it when the refresh completes; on a failed status onNext dismisses it.
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    myLoadingDialog.dismiss();
                    MyToast.show(MyTicketActivity.this, "请求失败，请重试");
                }

                @Override
                public void onNext(ResWithDraw resWithDraw) {
                    if (resWithDraw.getStatus() == 0){
                        getBalance(userId);
                        MyToast.show(MyTicketActivity.this, "提现成功，请注意查收");
                    } else {
                        MyToast.show(MyTicketActivity.this, resWithDraw.getMessage());
                        myLoadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
