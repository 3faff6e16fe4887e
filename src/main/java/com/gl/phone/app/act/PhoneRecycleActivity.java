/*
 * Shows the recycling price for the phone model whose id arrives in the intent. Name, price,
 * picture and resource options are fetched asynchronously and filled in on return. Meanwhile a
 * panel of inflated deal rows runs a repeating slide-up animation that adds one row per cycle.
 * Clicks open the model dialog or the one-key order screen. onDestroy cancels the price request
 * and drops pending animation rounds.
 */
package com.gl.phone.app.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemPhoneRecycleRealDealAdapter;
import com.gl.phone.app.adapter.ItemPhoneRecycleTypeAdapter;
import com.gl.phone.app.dialog.ChoosePhoneTyleDialog;
import com.gl.phone.app.response.ResRecyclePhonePrice;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyDevice;
import com.my.base.utils.MyToast;
import com.my.base.view.MyImageView;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 旧机回收
 */

public class PhoneRecycleActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout llPhoneType, llRealTimeDeal;
    private MyImageView mivPhonePic;
    private TextView tvPhoneName, tvPrice;
    private ListView lvPhoneType, lvRealTimeDeal;
    private Button btnOneKey;
    protected TextView tvReselectPhoneRecycle;

    private ChoosePhoneTyleDialog dialog;
    private ItemPhoneRecycleTypeAdapter adapter;
    private ItemPhoneRecycleRealDealAdapter realDealAdapter;

    // 获取手机型号的Id
    private String moduleId;

    /**
     * Kept so onDestroy can unsubscribe. It is set during onCreate, so it is non-null by the time
     * the screen is destroyed.
     */
    private Subscription priceSubscription;
    // Runs the delayed rounds of the deal animation; cleared at destroy.
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_phone_recycle);

        // 获取手机型号的Id
        moduleId = getIntent().getStringExtra("moduleId");

        initView();

        // Must follow initView, because it uses the list views and llRealTimeDeal that initView
        // looks up.
        initListView();
    }

    private void initView() {
        llPhoneType = (LinearLayout) findViewById(R.id.ll_phone_type_phone_recycle);
        mivPhonePic = (MyImageView) findViewById(R.id.miv_phone_pic_phone_recycle);
        tvPhoneName = (TextView) findViewById(R.id.tv_phone_name_phone_recycle);
        tvPrice = (TextView) findViewById(R.id.tv_price_phone_recycle);
        lvPhoneType = (ListView) findViewById(R.id.lv_type_phone_recycle);
        lvRealTimeDeal = (ListView) findViewById(R.id.lv_real_time_deal_phone_recycle);
        llRealTimeDeal = (LinearLayout) findViewById(R.id.ll_real_time_deal_phone_linnear);
        btnOneKey = (Button) findViewById(R.id.btn_one_key_phone_recycle);

        btnOneKey.setOnClickListener(this);
        llPhoneType.setOnClickListener(this);

        tvReselectPhoneRecycle = (TextView) findViewById(R.id.tv_reselect_phone_recycle);
        tvReselectPhoneRecycle.setOnClickListener(this);

        dialog = new ChoosePhoneTyleDialog(this);
    }

    /**
     * 初始化选项列表
     */
    private void initListView() {
        adapter = new ItemPhoneRecycleTypeAdapter(this);
        lvPhoneType.setAdapter(adapter);

        realDealAdapter = new ItemPhoneRecycleRealDealAdapter(this);
        lvRealTimeDeal.setAdapter(realDealAdapter);

        // The price request runs asynchronously, and the name, price and picture fill in only when
        // it returns. A non-zero status or a failure leaves them as the layout set them; a failure
        // is also toasted.
        getPhonePriceInfo();

        // Must run before animatorView, which animates children 0 to 3 of this panel.
        addView();

        animatorView();
    }

    private void getPhonePriceInfo() {
        priceSubscription = MyHttp.with(ApiService.class).recycleGetPhonePrice(moduleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResRecyclePhonePrice>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        MyToast.show(PhoneRecycleActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(ResRecyclePhonePrice res) {
                        if (res.getStatus() == 0) {
                            //初始化页面数据
                            initRecycle(res.getData());
                            // Feeds the type list with the model's base resources, after the
                            // header views are filled.
                            adapter.setData(res.getData().getBaseResources());
                        }
                    }
                });
    }

    //初始化页面数据
    private void initRecycle(ResRecyclePhonePrice.DataBean data) {
        tvPhoneName.setText(data.getName());
        // The yen sign is prepended to the price as returned, e.g. 1200 shows as "￥1200".
        tvPrice.setText("￥" + data.getPrice());
        Glide.with(this).load(data.getPicture()).into(mivPhonePic);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择型号
            case R.id.ll_phone_type_phone_recycle:
                break;
            case R.id.tv_reselect_phone_recycle:    // 重新选择
                // The dialog is built once in initView and reused on every tap.
                dialog.show();
                break;
            case R.id.btn_one_key_phone_recycle:    // 一键下单
                // Opens the order screen with no extras.
                startActivity(new Intent(this, PhoneRecycleOneKeyActivity.class));
                break;
        }
    }

    /**
     * 开始动画
     */
    private void animatorView() {
        for (int i = 0; i < 4; i++) {
            // Slides each of the first four rows up by 68dp converted to pixels, e.g. -136px at
            // density 2. The end value stays applied until the next round animates from 0 again.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llRealTimeDeal.getChildAt(i), "translationY",
                    0.0F, -MyDevice.dip2px(PhoneRecycleActivity.this, 68.0F));
            objectAnimator.start();
            final int finalI = i;
            objectAnimator.setDuration(2000L).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the end of the first row's animation schedules the next round. Each
                    // cycle therefore appends one row and starts four new animators. A destroyed
                    // screen schedules no more rounds.
                    if (finalI == 0 && !isDestroyed()) {
                        // The Handler is created on the UI thread, where animator callbacks
                        // arrive, so the delayed runnable also runs there.
                        // After a 3 second pause a new row is inflated and appended. The same
                        // first four children then animate again, and the row count grows by one
                        // per cycle.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View v = View.inflate(PhoneRecycleActivity.this, R.layout.item_phone_recycle_real_deal, null);
                                llRealTimeDeal.addView(v);
                                animatorView();
                            }
                        }, 3000L);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops result delivery, so the callbacks do not touch the views of a destroyed screen.
        priceSubscription.unsubscribe();
        // A null token removes every pending runnable, including a queued next animation round.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 添加item
     */
    private void addView() {
        // Four rows, matching the four children that animatorView targets.
        for (int i = 0; i < 4; i++) {
            View v = View.inflate(this, R.layout.item_phone_recycle_real_deal, null);
            // Full width and wrapped height; rows appended later by the animation callback are
            // added without these params.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llRealTimeDeal.addView(v, param);
        }
    }
}
