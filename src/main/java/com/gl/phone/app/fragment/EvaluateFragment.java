/*
 * Shows a paged list of ResShaiDan entries, 30 per page, with no user filter. Pulling down resets
 * pageNum to 0 and reloads, and pulling up requests the current pageNum. getData requests on the
 * io scheduler and handles the result on the main thread. Page 0 replaces the rows, later pages
 * append, and each success advances pageNum. A non-zero status is reported as no more data.
 */
package com.gl.phone.app.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemEvaluateAdapter;
import com.gl.phone.app.response.ResShaiDan;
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

public class EvaluateFragment extends MyBaseFragment {

    protected PtrClassicFrameLayout refresh;

    protected ListView listview;

    private ItemEvaluateAdapter adapter;
    private int pageNum = 0;
    /**
     * Page size sent with each request; one pull-up adds at most this many rows if the server
     * honours it.
     */
    private int pageSize = 30;
    private TextView message;

    @Override
    public void initView() {
        listview = (ListView) rootView.findViewById(R.id.listview);
        message = (TextView) rootView.findViewById(R.id.message);
        refresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh);

        initRefresh();
        initListView();
    }

    private void initListView() {
        adapter = new ItemEvaluateAdapter(getContext());
        listview.setAdapter(adapter);
    }

    private void initRefresh() {
        ((MyBaseActivity) getActivity()).refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset so that the first page clears the old rows in onNext.
                pageNum = 0;
                getData();
            }
        });
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_evaluate;
    }

    private void getData(){
        MyHttp.with(ApiService.class).getShaiDanList(pageNum,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResShaiDan>()
                {
                    @Override
                    public void onCompleted()
                    {
                        // Both completion and error end the indicator; onError shows no message.
                        refresh.refreshComplete();
                    }
                    @Override
                    public void onError(Throwable e)
                    {
                        refresh.refreshComplete();
                    }
                    @Override
                    public void onNext(ResShaiDan resShaiDan)
                    {
                        // Only status 0 touches the list; pageNum stays unchanged otherwise.
                        if(resShaiDan.getStatus() == 0){
                            if(pageNum == 0){
                                // Clearing only on page 0 lets later pages accumulate, for example
                                // 30 rows, then 60.
                                adapter.getObjects().clear();
                            }
                            adapter.getObjects().addAll(resShaiDan.getData().getContent());
                            adapter.notifyDataSetChanged();
                            pageNum++;
                        } else {
                            // Any failing status, not only the end of data, gives this toast.
                            MyToast.show(getContext(), "没有数据了");
                        }
                        // The empty message shows only while the adapter holds no rows.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }
}
