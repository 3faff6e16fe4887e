package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemEvaluateListAdapter;
import com.gl.phone.app.response.ResEvaluate;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EvaluateOrderActivity extends MyBaseActivity implements View.OnClickListener {
    private Button btnTotal;//全部
    private Button btnWithPic;//晒图
    private Button btnGood;//好评
    private Button btnBad;//差评
    private TextView message;
    private PtrClassicFrameLayout refresh;
    private ListView lv;
    private ItemEvaluateListAdapter adapter;


    private String productId;
    private int pageNum = 0;
    /**
     * Each request asks for up to 30 items per page.
     */
    private int pageSize = 30;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_evaluate_order);
        // getStringExtra returns null when the extra is missing, and that null is passed on to the
        // request unchanged.
        productId = getIntent().getStringExtra("productId");
        // initView must run before initRefresh, because initRefresh uses the refresh field that
        // initView assigns.
        initView();
        initListView();
        initRefresh();
    }

    private void initView() {
        btnTotal = (Button)findViewById(R.id.btn_total_evaluate_order);
        btnWithPic = (Button)findViewById(R.id.btn_with_pic_evaluate_order);
        btnGood = (Button)findViewById(R.id.btn_good_evaluate_order);
        btnBad = (Button)findViewById(R.id.btn_bad_evaluate_order);
        message = (TextView)findViewById(R.id.message);
        refresh = (PtrClassicFrameLayout)findViewById(R.id.refresh);


        btnTotal.setOnClickListener(this);
        btnWithPic.setOnClickListener(this);
        btnGood.setOnClickListener(this);
        btnBad.setOnClickListener(this);
    }

    private void initListView() {
        lv = (ListView)findViewById(R.id.lv_evaluate_order);
        adapter = new ItemEvaluateListAdapter(this);
        lv.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    private void initRefresh() {
        refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getEvaluateList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-to-refresh restarts at page 0, so the first response replaces the list
                // instead of appending to it.
                pageNum = 0;
                getEvaluateList();
            }
        });
    }

    //获取评价列表
    private void getEvaluateList() {
        MyHttp.with(ApiService.class)
                .getEvaluateList(productId,pageNum,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResEvaluate>() {
                    @Override
                    public void onCompleted() {
                        refresh.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refresh.refreshComplete();
                        MyToast.show(EvaluateOrderActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(ResEvaluate res) {
                        if (res.getStatus() == 0) {
                            if (pageNum == 0) {
                                adapter.getObjects().clear();
                            } else if (res.getData().getContent().size() <= 0) {
                                MyToast.show(EvaluateOrderActivity.this, "没有更多数据");
                            }
                            // Only the comment list of the first content item is added. Any
                            // further items in the same page are not shown.
                            if (res.getData().getContent().size() > 0) {
                                adapter.getObjects().addAll(res.getData().getContent().get(0).getCommentInfos());
                            }
                            adapter.notifyDataSetChanged();
                            // pageNum advances after every status-0 response, even an empty one.
                            // It does not advance after an error or a nonzero status, so that page
                            // is requested again.
                            pageNum++;
                        } else {
                            MyToast.show(EvaluateOrderActivity.this, res.getMessage());
                        }
                        // The empty-state text shows whenever the adapter holds no rows.
                        message.setVisibility(adapter.getObjects().size()>0?View.GONE:View.VISIBLE);
                    }
                });
    }
}
