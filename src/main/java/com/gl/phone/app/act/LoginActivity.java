/*
 * Runs the sign-in screen, which supports two modes: a phone number with an SMS verification code,
 * or a phone number with a password. In code mode the user first taps the code button. checkUser
 * asks the server whether the number exists and sets codeType, then getSecurityCode requests the
 * SMS and starts a countdown. The login button then calls register() for a new number or login()
 * for a known one. Password mode calls login() directly. A successful response stores a Bearer
 * token and the user, posts the bean on EventBus, sets the Authorization header for later MyHttp
 * calls, and closes the screen.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanSecurityCode;
import com.gl.phone.app.bean.BeanUserCheck;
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

/**
 * 登陆界面
 */

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    /* 注册请求码  */
    public static final int Register=10000;
    /* 注册成功且登录失败结果码  */
    public static final int RegisterSuccessAneLoginFalse = 20000;
    /* 注册成功且登录成功结果码  */
    public static final int RegisterSuccessAneLoginSuccess = 30000;

    //手机号
    private EditText etPhone;
    //验证码
    private EditText etVeriCode;
    //密码
    private EditText etPassword;
    //获取验证码
    private TextView tvGetCode;
    //立即注册
    private TextView tvRegister;
    //登录
    private Button btnLogin;
    //微信登录
    private ImageView ivWeixin;
    /**
     * Switches between code mode and password mode; its label always names the mode the user would
     * switch to.
     */
    private TextView tvChange;
    /**
     * Only shows a wait toast; no reset flow is started.
     */
    private TextView tvForgot;
    //服务协议
    private TextView tvPolicy;
    //是否同意用户协议
    private CheckBox cb;
    //验证码登录模式
    private LinearLayout llCode;
    //密码登录模式
    private LinearLayout llPassword;

    //计时工具类
    private TimerUtils mTimerUtils;
    /**
     * 已经获取验证码的标识
     */
    private boolean isGetVerificationCode = false;
    /**
     * 剩余时间
     */
    private int mCodeCount = 60;

    /**
     * 验证码类型 0. 用户注册使用 2. 已注册用户登录使用
     */
    private int codeType=0;
    /**
     * True while code mode is shown; onClick and login() use it to pick the validation path and
     * what goes into loginCode.
     */
    private boolean isShowing=true;
    /**
     * Login type sent to the server; changeView keeps it in step with isShowing.
     */
    private String loginType="USERNAME_MESSAGE";
    /**
     * Push registration id, read in initView and sent with both register and login requests.
     */
    private String registerId;
    /**
     * Credential sent by login(): the 6-character code in code mode, or the password after
     * DecodeUtils.convertMD5 in password mode.
     */
    private String loginCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before initView, because every findViewById there depends on it.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);
        //初始化极光推送
        JPushInterface.init(getApplicationContext());
        initView();
    }

    private void initView() {

        etPhone = (EditText) findViewById(R.id.et_phone);
        etVeriCode= (EditText) findViewById(R.id.et_verification_code);
        etPassword= (EditText) findViewById(R.id.et_password);
        tvGetCode = (TextView) findViewById(R.id.tv_get_verification_code);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        btnLogin = (Button) findViewById(R.id.btn_login);
        ivWeixin = (ImageView) findViewById(R.id.iv_weixin_login);
        tvChange= (TextView) findViewById(R.id.tv_change);
        tvForgot= (TextView) findViewById(R.id.tv_forgot);
        tvPolicy= (TextView) findViewById(R.id.tv_policy);
        llCode= (LinearLayout) findViewById(R.id.ll_code);
        llPassword= (LinearLayout) findViewById(R.id.ll_password);
       cb= (CheckBox) findViewById(R.id.cb);

        tvGetCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivWeixin.setOnClickListener(this);
        tvChange.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);

        /**
         * 设备注册id
         */
        registerId = JPushInterface.getRegistrationID(getApplicationContext());
        // The id is read right after init, so it may be empty; an empty id is only logged, and
        // requests still send whatever was read.
        if (registerId.isEmpty()) {
            MyLog.e("e","Get registration fail, JPush init failed!");
        } else {
            MyLog.e("e","registerId = " + registerId);
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_login:

                // In code mode, a code must have been requested in this screen before any request
                // is sent; password mode goes straight to login().
                if (isShowing){
                    if (isGetVerificationCode){
                        // codeType was set by checkUser: 0 means the number is unknown, so the
                        // account is created; 2 means it exists, so the user signs in.
                        if (codeType==0)
                            register();
                        else if (codeType==2)
                            login();

                    }else
                        MyToast.show(this,"请先获取验证码！");
                }else
                    login();

                break;
            case R.id.tv_change:
                // isShowing true means code mode is visible, so the tap switches to password mode,
                // and the reverse.
                if (isShowing)
                    changeView(true);
                else
                    changeView(false);
                break;
            case R.id.tv_forgot:
                MyToast.show(this,"请等待");
                break;
            case R.id.tv_get_verification_code:
                // Requesting a code always starts with the existence check, because its answer
                // decides the code type requested.
                checkUser();
                break;
            case R.id.tv_policy:
                MyBrowserActivity.open(this,"","https://admin.example/H5/yscn.html");
                break;
            case R.id.tv_register:
                // The outcome is handled in onActivityResult under the Register request code.
                startActivityForResult(new Intent(this,RegisterActivity.class),Register);
                break;
        }
    }

    /**
     * 显示验证码验证还是密码登录
     *
     */
    private void changeView(boolean bool){

        // true shows the password fields and sets the password login type; false restores code
        // mode and the message login type.
        if (bool){
            llCode.setVisibility(View.GONE);
            llPassword.setVisibility(View.VISIBLE);
            tvChange.setText("验证码登录");
            isShowing=false;
            loginType="USERNAME_PASSWORD";
        }else {
            llCode.setVisibility(View.VISIBLE);
            llPassword.setVisibility(View.GONE);
            tvChange.setText("账号密码登录");
            isShowing=true;
            loginType="USERNAME_MESSAGE";
        }

    }

    /**
     * 检查用户名是否存在
     */
    private void checkUser() {

        // Spaces are stripped so a number typed with separators still passes isMobile.
        String phone = etPhone.getText().toString().replace(" ", "");

        if (!MyTextString.isMobile(phone)){
            MyToast.show(this, "请填写正确手机号");
        }else {
            myLoadingDialog.show();
            // The header is blanked before this request, so a token left over from an earlier
            // session is not sent with the existence check.
            MyHttp.addHeader("Authorization", "");
            MyHttp.with(ApiService.class)
                    .checkUser(phone,1)
                    //工作在IO线程
                    .subscribeOn(Schedulers.io())
                    //显示结果在UI线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanUserCheck>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            MyToast.show(LoginActivity.this, "请求失败，请重试");
                            myLoadingDialog.dismiss();

                        }

                        @Override
                        public void onNext(BeanUserCheck beanData) {

                            if (beanData.getStatus() == 0) {

                                // Only this exact data text counts as an unknown number; null data
                                // or any other text is treated as an existing user.
                                if (beanData.getData()!=null && beanData.getData().equals("手机号不存在")) {
                                    codeType=0;
                                }else
                                    codeType=2;

                                // The loading dialog is left open on purpose; getSecurityCode
                                // shows it again and dismisses it when its own request ends.
                                getSecurityCode();
                            } else {
                                MyToast.show(LoginActivity.this, beanData.getMessage());
                                myLoadingDialog.dismiss();
                            }
                        }
                    });

                }

    }

    /**
     * 获取验证码
     *
     */
    private void getSecurityCode() {

        String phone = etPhone.getText().toString().replace(" ", "");

        // The number is validated again because this method reads the field afresh rather than
        // taking the checked value.
        if (!MyTextString.isMobile(phone)){
            MyToast.show(this, "请填写正确手机号");
        }else {
            myLoadingDialog.show();
            MyHttp.with(ApiService.class)
                    .getSecurityCode(phone,1,codeType)
                    //工作在IO线程
                    .subscribeOn(Schedulers.io())
                    //显示结果在UI线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanSecurityCode>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            MyToast.show(LoginActivity.this, "请求失败，请重试");
                            myLoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(BeanSecurityCode beanData) {

                            if (beanData.getStatus() == 0) {

                                // A data value of "1" means the SMS was sent and starts the
                                // countdown; any other value is shown to the user as the server's
                                // message.
                                if (beanData.getData().equals("1")) {
                                    //开始倒计时
                                    startTimeRun();
                                    MyToast.show(LoginActivity.this, "验证码已发送，请注意查收短信");
                                }else
                                    MyToast.show(LoginActivity.this, beanData.getData());

                                // The flag is set on any status 0, even when data was not "1",
                                // which unlocks the login button in code mode.
                                isGetVerificationCode=true;
                                myLoadingDialog.dismiss();

                            } else {

                                MyToast.show(LoginActivity.this, beanData.getMessage());
                                myLoadingDialog.dismiss();
                            }
                        }
                    });

                    }

    }
    /**
     *  注册账号
     */
    private void register() {

        String phone = etPhone.getText().toString().replace(" ","");
        String veriCode=etVeriCode.getText().toString().replace(" ", "");

        // Checks run in order (phone, 6-character code, agreement checkbox), and only the first
        // failure is shown.
        if (!MyTextString.isMobile(phone)){

            MyToast.show(this,"请填写正确手机号");
        }else if (veriCode.length()!=6){

            MyToast.show(this,"请填写正确验证码");
        }else if (!cb.isChecked()){

            MyToast.show(this,"请勾选隐私政策");
        }else {
            // Only the telephone is set on the DTO; registerId, a literal 0 and the code are
            // passed as separate arguments.
            UserMemberDTO userMemberDTO=new UserMemberDTO();
            userMemberDTO.setTelephone(phone);
            myLoadingDialog.show();
            MyHttp.with(ApiService.class)
                    .register(userMemberDTO, registerId, 0,veriCode)
                    //工作在IO线程
                    .subscribeOn(Schedulers.io())
                    //显示结果在UI线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanLogin>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            MyToast.show(LoginActivity.this, "请求失败，请重试");
                         myLoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(BeanLogin beanData) {

                            if (beanData.getStatus() == 0) {

                                // The data field carries the token; when it is empty, nothing is
                                // stored and the screen stays open, showing no message.
                                if (MyTextString.checkStr(beanData.getData())) {
                                    MyToast.show(LoginActivity.this,"注册成功");
                                    //缓存用户信息
                                    SPUtils.getInstance(LoginActivity.this).putString("token", "Bearer " + beanData.getData());
                                    // The token is saved before the header is set, because the
                                    // header value is read back from SPUtils with the Bearer
                                    // prefix already included.
                                    SPUtils.getInstance(LoginActivity.this).putUser(beanData);
                                    //更改个人中心ui
                                    EventBus.getDefault().post(beanData);
                                    //设置请求头Token
                                    MyHttp.addHeader("Authorization", SPUtils.getInstance(LoginActivity.this).getString("token", ""));

                                    // Closing here returns the user to the caller, which has
                                    // already received the bean through EventBus.
                                    finish();
                                }

                            } else {

                                MyToast.show(LoginActivity.this, beanData.getMessage());
                            }

                            // The dialog is dismissed on both the success and failure branches;
                            // onError dismisses it separately.
                            myLoadingDialog.dismiss();
                        }
                    });

        }

    }

    /**
     * 登录account数据
     *
     */
    private void login() {

        String phone = etPhone.getText().toString().replace(" ","");
        String veriCode=etVeriCode.getText().toString().replace(" ", "");
        String password=etPassword.getText().toString().replace(" ", "");;


        if (!MyTextString.isMobile(phone)){

            MyToast.show(this,"请填写正确手机号");
            return;
        }
        // In code mode, exactly 6 characters after removing spaces are required, for example "123
        // 456" becomes "123456" and passes.
        if (isShowing){
            if (veriCode.length()!=6) {
                MyToast.show(this, "请填写正确验证码");
                return;
            }else
              loginCode=veriCode;

        }else {

                // In password mode, an empty or blank password stops the login with a prompt.
                if (MyTextString.checkStr(password)){

                    loginCode= DecodeUtils.convertMD5(password);
                }else {
                    MyToast.show(this,"请填写密码");
                    return;
                }

        }

        // The agreement check comes last, so field errors are reported before it.
        if (!cb.isChecked()){

            MyToast.show(this,"请勾选隐私政策");
            return;
        }
            // All inputs are valid at this point; the bean carries the phone, the credential, the
            // mode string, the push id and equipment type 0.
            myLoadingDialog.show();
            BeanLogin beanLogin=new BeanLogin();
            beanLogin.setUserName(phone);
            beanLogin.setCode(loginCode);
            beanLogin.setType(loginType);
            beanLogin.setRegisteredId(registerId);
        beanLogin.setEquipmentType(0);
            MyHttp.with(ApiService.class)
                    .login(beanLogin)
                    //工作在IO线程
                    .subscribeOn(Schedulers.io())
                    //显示结果在UI线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanLogin>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            MyToast.show(LoginActivity.this, "请求失败，请重试");
                            myLoadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(BeanLogin beanData) {

                            // Unlike register(), the token is stored whenever status is 0, without
                            // checking that data is non-empty.
                            if (beanData.getStatus() == 0) {

                                    //缓存用户信息
                                    SPUtils.getInstance(LoginActivity.this).putString("token", "Bearer " + beanData.getData());
                                    SPUtils.getInstance(LoginActivity.this).putUser(beanData);
                                    MyToast.show(LoginActivity.this,"登录成功");
                                    //更改个人中心ui
                                    EventBus.getDefault().post(beanData);
                                    //设置请求头Token
                                    MyHttp.addHeader("Authorization", SPUtils.getInstance(LoginActivity.this).getString("token", ""));

                                finish();
                            }else {

                                MyToast.show(LoginActivity.this, beanData.getMessage());
                            }

                            myLoadingDialog.dismiss();
                        }
                    });


    }


    //开始计时
    private void startTimeRun() {
        // A new timer is built on each successful code request, and the field then points only to
        // the latest one.
        mTimerUtils = new TimerUtils(this);
        //设置为在主线程中进行
        mTimerUtils.isRunInMainThread = true;
        //设置在回调是在主线程中执行
        mTimerUtils.isCallBackInMainThread = true;
        //开启计时器
        mTimerUtils.runTimer(60L, 1L, new TimerCallBack());
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the timer callbacks from updating views after the activity is
        // gone.
        if (mTimerUtils!=null)
            mTimerUtils.cancel();
        super.onDestroy();
    }

    /**
     * 重置验证码按钮
     */
    public void resetCodeBtn() {
        // The count returns to 60 so the next countdown starts from the full value.
        mCodeCount = 60;
        tvGetCode.setText("获取验证码");
        // The listener that TimerCallBack.onStart removed is put back, so the button can be tapped
        // again.
        tvGetCode.setOnClickListener(this);
        if (mTimerUtils!=null)
            mTimerUtils.cancel();
    }


    private class TimerCallBack implements TimerUtils.ITimerCallBack {

        @Override
        public void onStart() {
            tvGetCode.setText("60S");
            // The listener is removed so no second code can be requested while the countdown runs.
            tvGetCode.setOnClickListener(null);
        }

        @Override
        public void onTimerRun() {
            // The text shows the value before the decrement: the first tick shows "60 S" and
            // leaves mCodeCount at 59.
            tvGetCode.setText(String.valueOf(mCodeCount--) + " S");
        }

        @Override
        public void onStop() {
            // When the timer ends, resetCodeBtn restores the label, the count and the click
            // handling.
            resetCodeBtn();
        }
    }

   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of RegisterSuccessAneLoginSuccess closes this screen; any other result
        // from the register screen leaves it open.
        if (requestCode==Register){
            if (resultCode==RegisterSuccessAneLoginSuccess){

                finish();
            }
        }
    }
}
