/*
 * Shows a two-column grid of parts for a string type given at creation, loaded 30 at a time with
 * pull-to-refresh and load-more. Refresh resets pageNum to 0 before loading. Each successful
 * response either replaces the adapter's list (page 0) or extends it, then advances pageNum. The
 * empty message shows while the list is empty, and the last request is unsubscribed when the view
 * is destroyed.
 */
package com.gl.phone.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemPartsListAdapter;
import com.gl.phone.app.response.ResPart;
import com.my.base.base.MyBaseActivity;
import com.my.base.base.MyBaseFragment;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PartListFragment extends MyBaseFragment {
    private ItemPartsListAdapter adapter;
    private RecyclerView rv;
    private PtrClassicFrameLayout refresh;
    private TextView message;
    private String type;
    private int pageNum = 0;
    private int pageSize = 30;
    private Subscription subscription;// 进行中的请求

    /**
     * The type string is kept in the arguments bundle, and onCreate reads it back; without
     * arguments, type stays null.
     */
    public static PartListFragment PartListFragmentNewInstance(String type) {
        PartListFragment fragment = new PartListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
    }

    @Override
    public void initView() {
        message = rootView.findViewById(R.id.message);
        rv = rootView.findViewById(R.id.rv_parts_fragment);
        refresh = rootView.findViewById(R.id.refresh);
        initListView();
        initRefresh();
    }

    private void initRefresh() {
        ((MyBaseActivity) getActivity()).refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getPartList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh starts again from page 0, while load-more reuses pageNum, which already
                // points at the next page.
                pageNum = 0;
                getPartList();
            }
        });
    }

    private void initListView() {
        // The span count of 2 puts two parts in each row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv.setLayoutManager(gridLayoutManager);
        adapter = new ItemPartsListAdapter(getActivity());
        rv.setAdapter(adapter);
    }

    public void getPartList() {
        // Each call replaces the stored subscription, so only the latest request is cancelled in
        // onDestroyView.
        subscription = MyHttp.with(ApiService.class)
                .getPartList(type,pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResPart>() {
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
                    public void onNext(ResPart resPart) {
                        if (resPart.getStatus() == 0) {
                            // Page 0 replaces the grid, and a later empty page only shows a toast.
                            // For example, after two full pages an empty third page leaves 60
                            // items.
                            if (pageNum == 0)
                                adapter.getObjects().clear();
                            else {
                                if (resPart.getData().getContent().size() <= 0) {
                                    MyToast.show(getActivity(), "没有数据了");
                                }
                            }
                            adapter.getObjects().addAll(resPart.getData().getContent());
                            adapter.notifyDataSetChanged();
                            // The page number advances only on success, so after a non-zero status
                            // the same page is asked for again.
                            pageNum++;
                        } else
                            MyToast.show(getActivity(), resPart.getMessage());

                        // The empty message is tied to the adapter's size, so it also shows when
                        // the very first request returns a failed status.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still under way must not answer into the old views; a new view loads again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_parts_baohuke;
    }
}
