package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemCouponMoreListAdapter;
import com.gl.phone.app.bean.BeanCoupon;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponMoreActivity extends MyBaseActivity implements
        ItemCouponMoreListAdapter.OnGetClick {

    private ListView listView;
    private PtrClassicFrameLayout refresh;
    private TextView message;
    private ItemCouponMoreListAdapter adapter;
    /**
     * pageNum is the index of the next page to request, starting at 0. It only advances after a
     * response with status 0, so a failed request retries the same page. For example, a refresh
     * followed by two load-mores requests pages 0, 1 and 2, and the next load-more asks for page
     * 3.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView((R.layout.activity_coupon_more));
        initView();
    }


    public void initView() {
        userId = SPUtils.getInstance(this).getUser().getUser().getId();
        listView = (ListView) findViewById(R.id.listview);
        refresh = (PtrClassicFrameLayout) findViewById(R.id.refresh);
        message = (TextView) findViewById(R.id.message);

        initListView();
        initRefresh();
    }

    private void initListView() {
        adapter = new ItemCouponMoreListAdapter(this);
        adapter.setOnGetClick(this);
        listView.setAdapter(adapter);
    }

    private void initRefresh() {
        refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getCouponMoreList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-to-refresh restarts at page 0. The onNext branch for page 0 then clears
                // the old items before adding the new ones.
                pageNum = 0;
                getCouponMoreList();
            }
        });
    }

    @Override
    public void onGet(String couponId) {
        getCoupon(couponId);
    }

    private void getCouponMoreList() {
        MyHttp.with(ApiService.class)
                .couponMoreList(userId, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCoupon>() {
                    @Override
                    public void onCompleted() {
                        refresh.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh.refreshComplete();
                        e.printStackTrace();
                        MyToast.show(CouponMoreActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanCoupon beanCoupon) {
                        if (beanCoupon.getStatus() == 0) {
                            if (pageNum == 0) {
                                // The list is only cleared when the first page arrives, not when
                                // the refresh starts. Old items stay visible until the response
                                // comes in.
                                adapter.getObjects().clear();
                            } else if (beanCoupon.getData().getContent().size() <= 0) {
                                MyToast.show(CouponMoreActivity.this, "没有更多数据");
                            }
                            adapter.getObjects().addAll(beanCoupon.getData().getContent());
                            adapter.notifyDataSetChanged();
                            // pageNum also advances after an empty page. Each further load-more
                            // asks for the next index and shows "没有更多数据" again.
                            pageNum++;
                        } else {
                            MyToast.show(CouponMoreActivity.this, beanCoupon.getMessage());
                        }
                        // This is decided from the accumulated list, so an empty later page keeps
                        // existing items visible and the message hidden.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    private void getCoupon(String couponId) {
        // The dialog is dismissed in both onCompleted and onError, so every end of the request
        // closes it.
        myLoadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("couponId", couponId);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", "");
            jsonObject.put("wayOfReceiving", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                jsonObject.toString());
        MyHttp.with(ApiService.class)
                .getCoupon(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCoupon>() {
                    @Override
                    public void onCompleted() {
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(CouponMoreActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanCoupon beanCoupon) {
                        if (beanCoupon.getStatus() == 0) {
                            MyToast.show(CouponMoreActivity.this, "领取成功");
                            // After a successful claim the list is refreshed again through the
                            // base-class refresh call.
                            refresh(refresh);
                        } else {
                            MyToast.show(CouponMoreActivity.this, beanCoupon.getMessage());
                        }
                    }
                });

    }
}
