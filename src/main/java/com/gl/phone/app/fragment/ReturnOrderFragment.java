/*
 * Shows a paged list of return orders of one type, loaded from the server into an
 * ItemReturnAdapter and driven by pull-to-refresh and load-more. The type comes from the argument
 * bundle written by the factory method, and it goes both to the adapter and into every request.
 * pageNum is the shared paging state. A refresh resets it to 0 so that the next response replaces
 * the rows, and each successful response appends its page and advances it. A ResReturnRequest
 * event on the EventBus hands the refresh layout to the activity's refresh helper again.
 * Registration happens in initView and is undone in onDestroyView.
 */
package com.gl.phone.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemReturnAdapter;
import com.gl.phone.app.response.ResReturnOrder;
import com.gl.phone.app.response.ResReturnRequest;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类说明：退货单
 */
public class ReturnOrderFragment extends MyBaseFragment {
    /**
     * Order type read from the arguments. It stays 0 when there are none, and it is sent as text,
     * so 2 becomes "2".
     */
    private int type;

    private int pageSize = 30;
    /**
     * Index of the next page to request, counting from 0. After the first successful page it is 1,
     * so load-more asks for page 1 with 30 rows.
     */
    private int pageNum = 0;

    private PtrClassicFrameLayout refresh;
    private ListView lv;
    private ItemReturnAdapter adapter;
    private TextView message;

    /**
     * Stores type under the "type" key that onCreate reads back. Arguments survive the fragment
     * being recreated, unlike fields.
     */
    public static ReturnOrderFragment ReturnOrderFragmentNewInstance(int type) {
        ReturnOrderFragment fragment = new ReturnOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            type = arg.getInt("type");
        }
    }

    @Override
    public void initView() {
        message = (TextView) rootView.findViewById(R.id.message);
        lv = (ListView) rootView.findViewById(R.id.listView);
        refresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh);
        initRefresh();
        initListView();
        // Paired with the unregister in onDestroyView, so each created view registers once and the
        // subscriber is dropped with the view.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化RefreshLayout
     */
    private void initRefresh() {
        ((MyBaseActivity) getActivity()).refresh(refresh);
        // PtrDefaultHandler2 handles both directions: pull down refreshes and pull up loads more.
        // Both go through getOrderDetail.
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // 加载更多
                getOrderDetail();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新
                pageNum = 0;
                // Resetting before the request makes onNext treat the answer as a first page and
                // clear the old rows.
                getOrderDetail();
            }
        });
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        adapter = new ItemReturnAdapter(getActivity());
        adapter.setType(type);
        lv.setAdapter(adapter);
    }

    /**
     * 监听退货申请事件 从而刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(ResReturnRequest event) {
        ((MyBaseActivity) getActivity()).refresh(refresh);
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_return_order;
    }

    /**
     * 获取订单
     */
    private void getOrderDetail() {
        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the callbacks can touch the list, the toast and the layout directly.
        MyHttp.with(ApiService.class)
                .orderReturnList(String.valueOf(type), pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResReturnOrder>() {
                    @Override
                    public void onCompleted() {
                        // Stops the pull indicator. Both the completion path and the error path
                        // must do this, or the layout stays in its loading state.
                        refresh.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh.refreshComplete();
                        e.printStackTrace();
                        MyToast.show(getActivity(), "请求失败，请重试");
                    }

                    @Override
                    public void onNext(ResReturnOrder returnOrder) {
                        if (returnOrder.getStatus() == 0) {
                            // A first page replaces the rows. A later page that comes back empty
                            // only shows the no-more-data notice.
                            if (pageNum == 0) {
                                adapter.getObjects().clear();
                            } else {
                                if (returnOrder.getData().getContent().size() <= 0) {
                                    MyToast.show(getActivity(), "没有更多数据");
                                }
                            }
                            adapter.getObjects().addAll(returnOrder.getData().getContent());
                            adapter.notifyDataSetChanged();
                            // Advanced only on status 0, so a refused page is requested again on
                            // the next load-more.
                            pageNum++;
                        } else {
                            // A non-zero status leaves the rows untouched and shows the server's
                            // message.
                            MyToast.show(getActivity(), returnOrder.getMessage());
                        }
                        // The empty-state text is shown whenever the adapter holds no rows,
                        // whatever the status was.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消注册
        EventBus.getDefault().unregister(this);
    }
}
