/*
 * Registration screen that checks the phone, the 6-character code, the password and the agreement
 * checkbox, then sends a UserMemberDTO to ApiService.register. The password is sent after
 * DecodeUtils.convertMD5, along with the JPush registration ID read in initView. A second path
 * asks the server for a verification code. When the server confirms, a TimerUtils countdown
 * unhooks the code TextView's click listener until onStop resets it. On success the activity sets
 * a LoginActivity result code and finishes; a returned token is also stored, posted on EventBus
 * and attached as the Authorization header.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanSecurityCode;
import com.gl.phone.app.bean.UserMemberDTO;
import com.gl.phone.app.utils.DecodeUtils;
import com.gl.phone.app.utils.SPUtils;
import com.gl.phone.app.utils.TimerUtils;
import com.my.base.act.MyBrowserActivity;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;

import org.greenrobot.eventbus.EventBus;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends MyBaseActivity implements View.OnClickListener{
    private EditText etPhone,etSecCode,etPassword,etInviCode;
    private TextView tvTime,tvAgreement,tvPolicy;
    private Button btnRegister;
    private ImageView ivIsShowPassword;
    private CheckBox cb;
    /**
     * Tracks whether the password field shows plain text; setShowPassword flips it together with
     * the eye icon and the input type.
     */
    private boolean isShowingPassWord = false;
    private String registerId;
    //计数器工具类
    private TimerUtils mTimerUtils;
    //按钮的初始计数
    private int mCodeCount = 60;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        //初始化极光推送
        JPushInterface.init(getApplicationContext());
        // initView reads the JPush registration ID, so it must run after the init call above;
        // initEvent then wires clicks onto the views initView looked up.
        initView();
        initEvent();
    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone_number);
        etSecCode = findViewById(R.id.et_security_code);
        etPassword = findViewById(R.id.et_password);
        etInviCode = findViewById(R.id.et_invitation_code);
        tvTime = findViewById(R.id.tv_get_code);
        tvAgreement = findViewById(R.id.tv_agreement);
        tvPolicy = findViewById(R.id.tv_policy);
        ivIsShowPassword = findViewById(R.id.iv_isShow_password);
        cb = findViewById(R.id.cb);
        btnRegister = findViewById(R.id.btn_register);

        // The ID can come back empty, for example before JPush has registered; both branches below
        // only log, and register still sends whatever value was read here.
        registerId = JPushInterface.getRegistrationID(getApplicationContext());
        if (!registerId.isEmpty()) {
            MyLog.e("e","registerId = " + registerId);
        } else {
            MyLog.e("e","Get registration fail, JPush init failed!");
        }
    }

    private void initEvent() {
        ivIsShowPassword.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // tvTime's listener is removed while a countdown runs (TimerCallBack.onStart) and restored
        // by resetCodeBtn, so this is only the initial wiring.
        tvTime.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.iv_isShow_password:
                setShowPassword();
                break;
            case R.id.tv_agreement:
                MyBrowserActivity.open(this,"","https://app.example/H5/service-agreement.html");
                break;
            case R.id.tv_get_code:
                getSecurityCode();
                break;
            case R.id.tv_policy:
                MyBrowserActivity.open(this,"","https://app.example/H5/yscn.html");
                break;
            default:
        }
    }

    private void setShowPassword() {
        if (isShowingPassWord) {
            ivIsShowPassword.setImageResource(R.drawable.eye_close);
            // Hiding restores the text class plus the password variation, so characters are masked
            // again.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            isShowingPassWord = false;
        } else {
            ivIsShowPassword.setImageResource(R.drawable.eye_open);
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            isShowingPassWord = true;
        }
        // After the input type change, the selection is set to the text length so the cursor sits
        // at the end of the typed password.
        Editable etable = etPassword.getText();
        Selection.setSelection(etable,etable.length());
    }

    private void register() {
        // Spaces are stripped from every field before checking, so "138 0000 0000" is validated
        // and sent as "13800000000".
        String phone = etPhone.getText().toString().replace(" ","");
        String secCode = etSecCode.getText().toString().replace(" ","");
        String password = etPassword.getText().toString().replace(" ","");
        String inviCode = etInviCode.getText().toString().replace(" ","");
        // Checks run in order and stop at the first failure, each with its own toast: phone
        // format, code length of exactly 6 after space removal, a password passing
        // MyTextString.checkStr, then the agreement checkbox; only when all pass is a request
        // sent.
        if (!MyTextString.isMobile(phone)) {
            MyToast.show(this,"请填写正确手机号");
        } else if (secCode.length() != 6) {
            MyToast.show(this,"请填写正确验证码");
        } else if (!MyTextString.checkStr(password)) {
            MyToast.show(this,"请填写密码");
        } else if (!cb.isChecked()) {
            MyToast.show(this,"请勾选用户协议");
        } else {
            UserMemberDTO userMemberDTO = new UserMemberDTO();
            userMemberDTO.setTelephone(phone);
            userMemberDTO.setPassword(DecodeUtils.convertMD5(password));
            // The invitation code is optional and is set on the DTO as flag3 only when it passes
            // checkStr.
            if (MyTextString.checkStr(inviCode)) userMemberDTO.setFlag3(inviCode);
            // The dialog is closed in onError or at the end of onNext; onCompleted does nothing.
            myLoadingDialog.show();
            MyHttp.with(ApiService.class)
                    .register(userMemberDTO,registerId,0,secCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanLogin>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            MyToast.show(RegisterActivity.this,"请求失败，请重试");
                            myLoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(BeanLogin bean) {
                            // Status 0 means the call worked, and data selects the outcome: "0"
                            // shows a failure toast; "2" returns RegisterSuccessAneLoginFalse so
                            // the user logs in manually; any other value is taken as the login
                            // token.
                            if (bean.getStatus() == 0) {
                                if (bean.getData().equals("0")) {
                                    MyToast.show(RegisterActivity.this,"注册失败，请稍后重试");
                                } else if (bean.getData().equals("2")) {
                                    MyToast.show(RegisterActivity.this,"注册成功，请登录");
                                    RegisterActivity.this.setResult(LoginActivity.RegisterSuccessAneLoginFalse);
                                    finish();
                                } else {
                                    // The token is saved with a "Bearer " prefix and then read
                                    // back for the Authorization header, so this put must stay
                                    // before addHeader; the whole BeanLogin is also posted on
                                    // EventBus.
                                    SPUtils.getInstance(RegisterActivity.this).putString("token","Bearer " + bean.getData());
                                    SPUtils.getInstance(RegisterActivity.this).putUser(bean);
                                    EventBus.getDefault().post(bean);
                                    MyHttp.addHeader("Authorization",SPUtils.getInstance(RegisterActivity.this).getString("token",""));
                                    MyToast.show(RegisterActivity.this,"注册成功");
                                    RegisterActivity.this.setResult(LoginActivity.RegisterSuccessAneLoginSuccess);
                                    finish();
                                }
                            } else {
                                // A non-zero status shows the server's message and keeps the user
                                // on this screen.
                                MyToast.show(RegisterActivity.this,bean.getMessage());
                            }
                            myLoadingDialog.dismiss();
                        }
                    });
        }
    }

    private void getSecurityCode() {
        String phone = etPhone.getText().toString().replace(" ","");
        // Same phone check as register, so no request goes out for a malformed number.
        if (!MyTextString.isMobile(phone)) {
            MyToast.show(this,"请填写正确手机号");
        } else {
            myLoadingDialog.show();
            MyHttp.with(ApiService.class)
                    .getSecurityCode(phone,1,0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanSecurityCode>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            MyToast.show(RegisterActivity.this,"请求失败，请重试");
                            myLoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(BeanSecurityCode bean) {
                            // The countdown starts only when status is 0 and data equals "1"; any
                            // other data just closes the dialog.
                            if (bean.getStatus() != 0) {
                                MyToast.show(RegisterActivity.this,bean.getMessage());
                            } else if (bean.getData().equals("1")) {
                                startTimeRun();
                            }
                            myLoadingDialog.dismiss();
                        }
                    });
        }
    }

    private void startTimeRun() {
        //实例化倒计时工具类
        mTimerUtils = new TimerUtils(this);
        // The callbacks change tvTime, a view, so both flags are set to true before runTimer is
        // called.
        mTimerUtils.isRunInMainThread = true;
        mTimerUtils.isCallBackInMainThread = true;
        final long MAX_COUNT = 60L;
        // The timer runs with a count of 60 and a step of 1, while the number shown on screen
        // comes from mCodeCount.
        mTimerUtils.runTimer(MAX_COUNT, 1L, new TimerCallBack());
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so its callbacks stop once the activity is gone.
        if (mTimerUtils != null) mTimerUtils.cancel();
        super.onDestroy();
    }

    //倒计时回调（包含开始、运行中、结束三个回调）
    private class TimerCallBack implements TimerUtils.ITimerCallBack{
        @Override
        public void onStart() {
            tvTime.setText("60S");
            // Removing the listener blocks repeated code requests while the countdown runs.
            tvTime.setOnClickListener(null);
        }

        @Override
        public void onTimerRun() {
            // Post-decrement shows the current value, then lowers it: the first tick shows "60 S",
            // the next "59 S".
            tvTime.setText(String.valueOf(mCodeCount--) + " S");
        }

        @Override
        public void onStop() {
            resetCodeBtn();
        }
    }

    /***
     * 重置按钮
     */
    public void resetCodeBtn() {
        // Puts the counter back to 60 for the next countdown, restores the label and click
        // listener, and cancels the timer; reached through TimerCallBack.onStop.
        mCodeCount = 60;
        tvTime.setText("获取验证码");
        tvTime.setOnClickListener(this);
        if (mTimerUtils != null) mTimerUtils.cancel();
    }
}
