/*
 * Shows the logistics tracking for one order. The order id and logistics type come from the
 * launching intent, and the list is built before the request starts. The request runs on the IO
 * scheduler and its result is handled on the main thread. On status 0 the tracking number is shown
 * when present, and the remark string is parsed as JSON into a route list that is reversed and
 * handed to the adapter. Other outcomes toast the server message or a "no logistics info" notice.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.OrderTrackingAdapter;
import com.gl.phone.app.response.ResOrderTrack;
import com.google.gson.Gson;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;

import java.util.Collections;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 物流追踪页面
 */

public class OrderTrackingActivity extends MyBaseActivity {

    private TextView tvNo;
    private ListView lv;

    private OrderTrackingAdapter adapter;


    private String orderId;
    private String logisticsType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_order_tracking);

        // getStringExtra yields null for a missing extra, and both values go into the request
        // unchanged.
        orderId = getIntent().getStringExtra("orderId");
        logisticsType = getIntent().getStringExtra("logisticsType");

        // Must run before the request, because the callbacks write into tvNo and the adapter.
        initListView();

        getOrderTrackList();
    }


    private void initListView() {
        tvNo = (TextView) findViewById(R.id.tv_no);
        lv = (ListView) findViewById(R.id.listView);

        adapter = new OrderTrackingAdapter(this);
        lv.setAdapter(adapter);
    }

    /**
     * 获取物流信息
     */
    public void getOrderTrackList() {
        // The dialog from the base class is closed in onCompleted on success and in onError on
        // failure, so each way a request can end hides it.
        myLoadingDialog.show();
        MyHttp.with(ApiService.class).getOrderTrackList(orderId, logisticsType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResOrderTrack>() {
                    @Override
                    public void onCompleted() {
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(OrderTrackingActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(ResOrderTrack orderTrack) {
                        // Status 0 is the only success path; any other status just toasts the
                        // message the server sent.
                        if (orderTrack.getStatus() == 0) {
                            //快递单号
                            if (MyTextString.checkStr(orderTrack.getData().getLogisticsNo())) {
                                tvNo.setText("快递单号：" + orderTrack.getData().getLogisticsNo());
                            }
                            //routeList 待解析的内容
                            String mRemarkNo = orderTrack.getData().getRemark();
                            // The route list is not a typed field of the response; it lives as
                            // JSON text inside remark and is parsed on demand.
                            if (MyTextString.checkStr(mRemarkNo)){
                                //解析remark
                                ResOrderTrack.Remark remark = new Gson().fromJson(mRemarkNo, ResOrderTrack.Remark.class);
                                // A null or empty route list is treated the same as a blank
                                // remark.
                                if (remark.getRouteList() != null && remark.getRouteList().size() != 0) {

                                    // Reverses in place, so a parsed list [A, B, C] is shown as C,
                                    // B, A.
                                    Collections.reverse(remark.getRouteList());

                                    adapter.setObjects(remark.getRouteList());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    MyToast.show(OrderTrackingActivity.this, "暂无物流信息");
                                }
                            } else {
                                MyToast.show(OrderTrackingActivity.this, "暂无物流信息");
                            }

                        } else {
                            MyToast.show(OrderTrackingActivity.this, orderTrack.getMessage());
                        }
                    }
                });
    }
}
