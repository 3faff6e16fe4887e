/*
 * Shows a paged coupon list for the user id held in CouponActivity.userId, filtered by a type
 * taken from the fragment arguments. Pulling down resets pageNum to 0 and reloads, and pulling up
 * requests the current pageNum, which is the next page. getCouponList sends the request on the io
 * scheduler and handles the result on the main thread. onNext replaces the rows on page 0 or
 * appends them on later pages, advances pageNum and switches the empty message. initView must run
 * before any pull, because the handlers use refresh, adapter and message.
 */
package com.gl.phone.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.act.CouponActivity;
import com.gl.phone.app.adapter.ItemCouponAdapter;
import com.gl.phone.app.bean.BeanCoupon;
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
public class CouponFragment extends MyBaseFragment {

    private ListView listView;
    private int type;
    /**
     * Page to request next, starting at 0; only a success status advances it, so a failed page is
     * requested again on the next pull.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    private PtrClassicFrameLayout refresh;
    private ItemCouponAdapter adapter;
    private TextView message;

    /**
     * Stores type in the arguments Bundle so onCreate can read it back, also when the system
     * recreates the fragment.
     */
    public static CouponFragment CouponFragmentNewInstance(int type) {
        CouponFragment couponFragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        couponFragment.setArguments(bundle);
        return couponFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, type keeps its default of 0.
            type = bundle.getInt("type");
        }
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        refresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh);
        message = (TextView) rootView.findViewById(R.id.message);

        initListView();
        initRefresh();
    }

    private void initListView() {
        adapter = new ItemCouponAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void initRefresh() {
        ((MyBaseActivity) getActivity()).refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getCouponList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before the request so that onNext clears the old rows instead of appending
                // to them.
                pageNum = 0;
                getCouponList();
            }
        });
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_coupon;
    }

    private void getCouponList() {
        MyHttp.with(ApiService.class).couponList(CouponActivity.userId, type, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCoupon>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted and onError both end the indicator, so it stops whether or
                        // not the call succeeds.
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

                        // Status 0 means success; any other status shows the server message and
                        // leaves both the rows and pageNum unchanged.
                        if (beanCoupon.getStatus() == 0) {
                            if (pageNum == 0) {
                                adapter.getObjects().clear();
                            } else {
                                // An empty later page only triggers a toast; pageNum still
                                // advances, for example from 2 to 3.
                                if (beanCoupon.getData().getContent().size() <= 0) {
                                    MyToast.show(getActivity(), "没有更多数据");
                                }
                            }
                            adapter.getObjects().addAll(beanCoupon.getData().getContent());
                            adapter.notifyDataSetChanged();
                            pageNum++;
                        } else {
                            MyToast.show(getActivity(), beanCoupon.getMessage());
                        }
                        // Shown only while the adapter holds no rows, and this check also runs
                        // after a failed status.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

}
