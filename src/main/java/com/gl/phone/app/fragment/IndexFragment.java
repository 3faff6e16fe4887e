/*
 * Home screen: a header view above a paged list, filled from BeanIndex responses. initView
 * requests page 0 and also applies the BeanIndex cached in SPUtils, so content appears before the
 * response. Each successful response goes through initType, which gives every module to the header
 * and takes the list rows from the module of type 6. Only page 0 responses are cached. Pulling
 * down resets pageNum to 0, and pulling up requests the current pageNum.
 */
package com.gl.phone.app.fragment;

import android.widget.ListView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.IndexAdapter;
import com.gl.phone.app.bean.BeanIndex;
import com.gl.phone.app.bean.ModuleParamDTO;
import com.gl.phone.app.utils.SPUtils;
import com.gl.phone.app.view.IndexHeaderView;
import com.my.base.base.MyBaseFragment;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页
 */
public class IndexFragment extends MyBaseFragment {
    protected PtrClassicFrameLayout refresh;

    protected ListView listview;

    private IndexAdapter adapter;
    private int pageNum = 0;
    private int pageSize = 30;
    private IndexHeaderView headerView;

    @Override
    public void initView() {
        headerView = new IndexHeaderView(getActivity());
        listview = (ListView) rootView.findViewById(R.id.listview);
        refresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh);
        // The header is added before setAdapter, which older platform versions require.
        listview.addHeaderView(headerView);
        adapter = new IndexAdapter(getActivity());
        listview.setAdapter(adapter);

        pageNum = 0;
        // The request runs on the io scheduler, so the cached data below is shown first and is
        // then replaced when page 0 arrives.
        getIndexFragmentContent();

        // pageNum is still 0 here, so the cached rows replace the list rather than append to it.
        BeanIndex beanIndex = SPUtils.getInstance(getActivity()).getBeanIndex();
        if (beanIndex != null && beanIndex.getStatus() == 0 && beanIndex.getData() != null) {
            initType(beanIndex);
        }

        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getIndexFragmentContent();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 0;
                getIndexFragmentContent();
            }
        });
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_index;
    }

    public void getIndexFragmentContent() {
        // The page number and size travel in the request body object.
        ModuleParamDTO moduleParamDTO = new ModuleParamDTO(pageNum, pageSize);
        MyHttp.with(ApiService.class).indexFragment(moduleParamDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanIndex>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh.refreshComplete();

                        e.printStackTrace();
                        MyToast.show(getActivity(), "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanIndex beanIndex) {

                        // The indicator ends in onNext rather than onCompleted, and in onError on
                        // failure.
                        refresh.refreshComplete();
                        if (beanIndex.getStatus() == 0) {

                            // Called before pageNum++, so initType sees the page that was just
                            // loaded; page 0 clears the rows.
                            initType(beanIndex);
                            if (pageNum == 0) {
                                // Only the first page is cached, so the cache always holds page 0.
                                SPUtils.getInstance(getActivity()).putBeanIndex(beanIndex);
                            }
                            pageNum++;
                        } else {
                            MyToast.show(getActivity(), beanIndex.getMessage());
                        }
                    }
                });

    }

    private void initType(BeanIndex beanIndex) {
        // The header receives all modules on every successful page, not only on page 0.
        headerView.setContents(beanIndex.getData());
        List<BeanIndex.Data.ModuleContentAppVO> moduleContentAppVO = null;
        // the module of type 6 carries the list content
        for (int i = 0; i < beanIndex.getData().size(); i++) {
            // If several modules have type 6, the last one found supplies the rows.
            if (beanIndex.getData().get(i).getHomePageModuleEntity().getType() == 6) {
                moduleContentAppVO = beanIndex.getData().get(i).getModuleContentAppVO();
            }
        }
        if (moduleContentAppVO != null) {
            if (pageNum == 0) {
                adapter.getObjects().clear();
            }
            adapter.getObjects().addAll(moduleContentAppVO);
        } else {
            // With no type-6 module, page 0 keeps its current rows; later pages show a toast, and
            // onNext still advances pageNum.
            if (pageNum > 0) {
                MyToast.show(getActivity(), "没有更多数据");
            }
        }
        adapter.notifyDataSetChanged();
    }
}
