/*
 * Shows the products of one category in a grid. TypeFragment hands it the product list through
 * setList before it is displayed. initGridView gives that list to the adapter once. A tap opens
 * ProductInfoActivity with the tapped product's productId in the "productId" extra.
 */
package com.gl.phone.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gl.phone.app.R;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.adapter.ItemTypeRightGridviewAdapter;
import com.gl.phone.app.bean.BeanClassify;
import com.my.base.base.MyBaseFragment;

import java.util.List;

public class TypeGridFragment extends MyBaseFragment {
    protected GridView gridview;

    private ItemTypeRightGridviewAdapter adapter;
    /**
     * Must be set before initView runs, because initGridView reads it only once. The adapter and
     * the click handler share this same list.
     */
    private List<BeanClassify.Data.Product> list;
    private String mProductCategoryId;

    @Override
    public void initView() {
        gridview = (GridView) rootView.findViewById(R.id.gridView);
        initGridView();
    }

    private void initGridView() {
        adapter = new ItemTypeRightGridviewAdapter(getContext());
        gridview.setAdapter(adapter);
        // The adapter receives the list as it stands at view creation.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), ProductInfoActivity.class);
                // Position i indexes the same list the adapter displays, so the extra belongs to
                // the tapped cell.
                intent.putExtra("productId", list.get(i).getProductId());
                startActivity(intent);
            }
        });
    }

    @Override
    public int initViewId() {
        return R.layout.fragment_type_grid;
    }

    public List<BeanClassify.Data.Product> getList() {
        return list;
    }

    /**
     * Only stores the reference and does not notify the adapter, so a call after the view exists
     * leaves the grid's display as it was.
     */
    public void setList(List<BeanClassify.Data.Product> list) {
        this.list = list;
    }

    /**
     * Keeps the id of the category whose products this grid shows.
     */
    public void setProductCategoryId(String productCategoryId) {
        this.mProductCategoryId = productCategoryId;
    }
}
