/*
 * Shows one tab of the user's orders, filtered by an int state type given at creation, as an
 * always-expanded ExpandableListView with pull-to-refresh and load-more. Refresh resets pageNum to
 * 0 and reloads, while load-more requests the page pageNum already points at. Each successful
 * response replaces or extends the adapter's list, expands every group and advances pageNum. A
 * ResDeleteOrder event hands the refresh layout back to the host activity, and the last request is
 * unsubscribed when the view is destroyed.
 */
package com.gl.phone.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemMyOrderAdapter;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.gl.phone.app.response.ResDeleteOrder;
import com.my.base.base.MyBaseActivity;
import com.my.base.base.MyBaseFragment;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyOrderFragment extends MyBaseFragment {
    private ExpandableListView listView;
    private ItemMyOrderAdapter adapter;
    private PtrClassicFrameLayout refresh;
    private int type;
    private int pageNum = 0;
    private int pageSize = 30;
    private TextView message;
    private Subscription subscription;// 进行中的请求

    /**
     * The type is kept in the arguments bundle so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static MyOrderFragment MyOrderFragmentNewInstance(int type) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, type stays 0.
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    public void initView() {
        message = rootView.findViewById(R.id.message);
        listView = rootView.findViewById(R.id.expandableListView);
        refresh = rootView.findViewById(R.id.refresh);
        initListView();
        initEvent();
        initRefresh();

        EventBus.getDefault().register(this);
    }

    private void initRefresh() {
        ((MyBaseActivity) getActivity()).refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more keeps pageNum, which already points at the next page after each
                // successful response.
                getOrderDetail();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 0;
                getOrderDetail();
            }
        });
    }

    private void initListView() {
        adapter = new ItemMyOrderAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void initEvent() {
        // Groups stay expanded; clicks on a group header are consumed
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(ResDeleteOrder delete) {
        ((MyBaseActivity) getActivity()).refresh(refresh);
    }

    private void getOrderDetail() {
        // Each call replaces the stored subscription, so only the latest request is cancelled in
        // onDestroyView. The type is sent as text; for example, 1 becomes "1".
        subscription = MyHttp.with(ApiService.class)
                .orderDetailList(type + "", pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanOrderDetailList>() {
                    @Override
                    public void onCompleted() {
                        refresh.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh.refreshComplete();
                        e.printStackTrace();
                        MyToast.show(getActivity(), "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanOrderDetailList beanOrderDetailList) {
                        if (beanOrderDetailList.getStatus() == 0) {
                            // The first page replaces the list. Later pages append, and an empty
                            // later page only shows a toast.
                            if (pageNum == 0)
                                adapter.getObjects().clear();
                            else {
                                if (beanOrderDetailList.getData().getContent().size() <= 0) {
                                    MyToast.show(getActivity(), "没有更多数据");
                                }

                            }
                            adapter.getObjects().addAll(beanOrderDetailList.getData().getContent());
                            adapter.notifyDataSetChanged();

                            int groupCount = adapter.getGroupCount();
                            // Groups are expanded again after every load, which keeps all of them
                            // open because group clicks are consumed.
                            for (int i = 0; i < groupCount; i++) {
                                listView.expandGroup(i);
                            }
                            // The page number advances only on success, so after a failed status
                            // the same page is requested again on the next load-more.
                            pageNum++;
                        } else
                            MyToast.show(getActivity(), beanOrderDetailList.getMessage());

                        // The empty message shows whenever the adapter holds nothing, including
                        // after a failed status on the first load.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // A request still under way must not answer into the old views; a new view loads again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_my_order_all;
    }
}
