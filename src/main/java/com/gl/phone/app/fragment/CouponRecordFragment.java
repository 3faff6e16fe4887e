/*
 * Shows a paged list of coupon records for the stored user, filtered by the type given to the
 * factory. initView reads the user id through SPUtils before it builds the views, so a stored user
 * must exist at that point. Pulling down resets pageNum to 0 and reloads, and pulling up requests
 * the current pageNum. Responses arrive on the main thread. Page 0 replaces the rows, later pages
 * append, and each success advances pageNum. The same type value goes to both the request and the
 * adapter.
 */
package com.gl.phone.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemCouponRecordListAdapter;
import com.gl.phone.app.bean.BeanCoupon;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseActivity;
import com.my.base.base.MyBaseFragment;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 优惠券列表
 */
public class CouponRecordFragment extends MyBaseFragment {

    private ListView listView;
    private int type;
    private int pageNum = 0;
    private int pageSize = 10;
    private PtrClassicFrameLayout refresh;
    private ItemCouponRecordListAdapter adapter;
    private TextView message;
    /**
     * Read once in initView and reused for every page request.
     */
    private String userId;

    /**
     * The position is saved under the "type" key, so a tab position becomes the record type sent
     * to the server.
     */
    public static CouponRecordFragment CouponRecordFragmentNewInstance(int position) {
        CouponRecordFragment couponFragment = new CouponRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        couponFragment.setArguments(bundle);
        return couponFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public void initView() {
        userId = SPUtils.getInstance(getActivity()).getUser().getUser().getId();
        listView = (ListView) rootView.findViewById(R.id.listview);
        refresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh);
        message = (TextView) rootView.findViewById(R.id.message);

        initListView();
        initEvent();
        initRefresh();
    }

    private void initListView() {
        adapter = new ItemCouponRecordListAdapter(getActivity());
        // The adapter receives the same type as the request so that its rows match the list being
        // loaded.
        adapter.setType(type);
        listView.setAdapter(adapter);
    }

    private void initRefresh() {
        ((MyBaseActivity) getActivity()).refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getCouponRecordList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset first so that onNext clears the old rows rather than appending a duplicate
                // first page.
                pageNum = 0;
                getCouponRecordList();
            }
        });
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_coupon;
    }

    private void getCouponRecordList() {
        MyHttp.with(ApiService.class).couponRecordList(userId, type, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCoupon>() {
                    @Override
                    public void onCompleted() {

                        // Paired with the call in onError, so the pull indicator stops on both
                        // success and failure.
                        refresh.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh.refreshComplete();
                        e.printStackTrace();
                        MyToast.show(getActivity(), "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanCoupon beanCoupon) {

                        // Only status 0 changes the list; other statuses show the server message
                        // and keep pageNum as it was.
                        if (beanCoupon.getStatus() == 0) {
                            if (pageNum == 0) {
                                adapter.getObjects().clear();
                            } else {
                                // An empty later page gives a no-more-data toast, but pageNum
                                // still increments.
                                if (beanCoupon.getData().getContent().size() <= 0) {
                                    MyToast.show(getActivity(), "没有更多数据");
                                }
                            }
                            adapter.getObjects().addAll(beanCoupon.getData().getContent());
                            adapter.notifyDataSetChanged();
                            // Advanced after the rows are added, so the next pull-up asks for the
                            // following page.
                            pageNum++;
                        } else {
                            MyToast.show(getActivity(), beanCoupon.getMessage());
                        }
                        // The empty message is visible exactly when the adapter holds no rows.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    private void initEvent() {
    }
}
