/*
 * Two-level category browser: the left list holds first-level categories, and type_layout holds
 * one TypeGridFragment per category with its products. If the SPUtils cache holds a usable answer
 * it is drawn at once, and classifyList is fetched from the network either way. A good network
 * answer is drawn again and replaces the cache. initType fills the adapter, rebuilds fs so that
 * fs.get(i) belongs to row i of list, and reapplies any pending positionId. This lets setPosition
 * arrive before or after the data.
 */
package com.gl.phone.app.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.act.SearchActivity;
import com.gl.phone.app.adapter.ItemTypeLeftAdapter;
import com.gl.phone.app.bean.BeanClassify;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseFragment;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TypeFragment extends MyBaseFragment {

    protected TextView search;
    protected ListView listview;
    protected FrameLayout typeLayout;

    /**
     * Kept parallel to list: fs.get(i) is the grid for list.get(i). Row clicks and setPosition
     * depend on that alignment.
     */
    private ArrayList<Fragment> fs = new ArrayList<>();
    private ItemTypeLeftAdapter adapter;// 一级类别列表
    /**
     * This stays null until initType runs; a setPosition before then is applied by initType.
     */
    private List<BeanClassify.Data> list;// 一级类别数据
    private String positionId;// 外部要求选中的类别id

    @Override
    public void initView() {
        search = (TextView) rootView.findViewById(R.id.search);
        listview = (ListView) rootView.findViewById(R.id.listview);
        typeLayout = (FrameLayout) rootView.findViewById(R.id.type_layout);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });

        initListView();

        // 缓存判断
        BeanClassify beanClassify = SPUtils.getInstance(getActivity()).getType();
        // The cache passes the same test as a network answer (status 0 and data present). It is
        // drawn without the loading dialog while the fresh copy is fetched.
        if (beanClassify != null && beanClassify.getStatus() == 0 && beanClassify.getData() != null) {
            initType(beanClassify);
            getProductList();
        } else {
            // With no usable cache the dialog covers the empty screen until onNext or onError
            // dismisses it.
            myLoadingDialog.show();
            getProductList();
        }
    }

    private void initListView() {
        adapter = new ItemTypeLeftAdapter(getActivity());
        listview.setAdapter(adapter);
        // 与二级类别建立联系
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Shows the grid at the clicked row's index. This depends on fs having been
                // rebuilt with the current list.
                replace(R.id.type_layout, fs.get(i));
                adapter.setSelectPosi(i);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化二级类别
     */
    private void initData(List<BeanClassify.Data> classify) {
        // Cleared first because initType can run twice, from the cache and then from the network.
        // Appending would shift the second set out of line with the rows.
        fs.clear();
        for (int i = 0; i < classify.size(); i++) {
            TypeGridFragment fragment = new TypeGridFragment();
            fragment.setList(classify.get(i).getProductList());
            fragment.setProductCategoryId(classify.get(i).getId());
            fs.add(fragment);
        }
        // An empty category list leaves the container as it was.
        if (fs.size() > 0) {
            replace(R.id.type_layout, fs.get(0));
        }
    }

    /**
     * 获取所有商品
     */
    public void getProductList() {
        MyHttp.with(ApiService.class).classifyList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanClassify>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The check is needed because the dialog is shown only when there was no
                        // usable cache.
                        if (myLoadingDialog.isShowing()) {
                            myLoadingDialog.dismiss();
                        }
                        MyToast.show(getActivity(), "链接失败，请重试");
                    }

                    @Override
                    public void onNext(BeanClassify beanClassify) {
                        if (myLoadingDialog.isShowing()) {
                            myLoadingDialog.dismiss();
                        }
                        // A refused answer is neither shown nor cached, so the categories
                        // already shown (from the cache) stay.
                        if (beanClassify.getStatus() != 0 || beanClassify.getData() == null) {
                            MyToast.show(getActivity(), "暂无内容");
                            return;
                        }
                        initType(beanClassify);
                        // Cached only after a good answer is drawn, so the next start can show it
                        // immediately.
                        SPUtils.getInstance(getActivity()).putType(beanClassify);
                    }
                });
    }

    /**
     * 处理一级类别填充
     */
    private void initType(BeanClassify beanClassify) {
        list = beanClassify.getData();
        adapter.setList(list);
        // Selects row 0, matching the fs.get(0) grid that initData places. A pending setPosition
        // can then move both.
        adapter.setSelectPosi(0);// 选中
        initData(list);
        adapter.notifyDataSetChanged();
        if (positionId != null) {
            setPosition(positionId);
        }
    }

    /**
     * 外部根据类别id来选中
     * @param id 类别id
     */
    public void setPosition(String id) {
        // Kept, so that a list coming in later (first start, or the network after the cache) is
        // shown on this category too.
        positionId = id;
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Matches by id. With ids "a","b","c" and id "b", i is 1, so the second grid is shown
            // and row 1 is highlighted. With no match, the current selection stays.
            if (list.get(i).getId().equals(id)) {
                replace(R.id.type_layout, fs.get(i));
                adapter.setSelectPosi(i);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_type;
    }
}
