/*
 * Shows a product's reviews in a list, with a row that opens the full review page. initView sets
 * up the adapter and that row, then publishes a static OnChangeListener. Each call with review
 * data and a product id stores the id and shows the comment infos of the first content entry only,
 * or a message view when there are none. The row opens the review activity only after a non-empty
 * id has been stored.
 */
package com.gl.phone.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.act.EvaluateOrderActivity;
import com.gl.phone.app.adapter.ItemEvaluateListAdapter;
import com.gl.phone.app.response.ResEvaluate;
import com.my.base.base.MyBaseFragment;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;

public class ProductInfoEvaluateFragment extends MyBaseFragment {
    protected ListView listview;
    private TextView tvMessage;
    private LinearLayout llEvaluateMore;
    /**
     * Null until initView runs, and replaced by each new instance. A null bean is ignored, and in
     * that case the product id is not stored either.
     */
    public static OnChangeListener listener;
    private ItemEvaluateListAdapter adapter;
    private String productId;

    @Override
    public int initViewId() {
        return R.layout.fragment_product_info_evaluate;
    }

    @Override
    public void initView() {
        tvMessage=(TextView)rootView.findViewById(R.id.tv_message);
        llEvaluateMore=(LinearLayout)rootView.findViewById(R.id.ll_evaluate_more);
        listview=(ListView)rootView.findViewById(R.id.vealuate_listview);
        adapter=new ItemEvaluateListAdapter(getContext());
        listview.setAdapter(adapter);
        llEvaluateMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // productId is set only through the listener, so a tap before any review data
                // arrives shows the toast instead.
                if(MyTextString.checkStr(productId)){
                    Intent intent=new Intent(getContext(), EvaluateOrderActivity.class);
                    intent.putExtra("productId",productId);
                    getContext().startActivity(intent);
                }else {
                    MyToast.show(getContext(),"暂无更多评价");
                }
            }
        });
        listener=new OnChangeListener() {
            @Override
            public void onChange(ResEvaluate bean, String productId) {
                if(bean!=null){
                    // Qualified with the outer class because the parameter shadows the field.
                    ProductInfoEvaluateFragment.this.productId = productId;
                    initListView(bean);
                }
            }
        };
    }
    private void initListView(ResEvaluate bean){
        // Each branch shows exactly one of the message and the list. The list appears when the
        // first content entry has comments, and the message when there are no entries or that
        // entry has none; later entries are never read.
        if(bean.getData().getContent().size()>0){
            if(bean.getData().getContent().get(0).getCommentInfos().size()>0){
                tvMessage.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                adapter.setObjects(bean.getData().getContent().get(0).getCommentInfos());
                adapter.notifyDataSetChanged();
            }else {
                tvMessage.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
        }else {
            tvMessage.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }

    }

    public interface OnChangeListener{
        void onChange(ResEvaluate bean,String productId);
    }
}
