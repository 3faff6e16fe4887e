/*
 * Renders a product's detail images as a vertical stack of full-width pictures. initView publishes
 * a static OnChangeListener, and each call to it with product info collects the resource URL of
 * every introduce entry and rebuilds the container with one ImageView per URL. The static field
 * stays null until initView runs, and each new instance's initView replaces it, so only the most
 * recently created view receives updates.
 */
package com.gl.phone.app.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanProductInfo;
import com.my.base.base.MyBaseFragment;
import com.my.base.utils.MyImage;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailFragment extends MyBaseFragment {
    protected LinearLayout llProductDetail;
    protected LinearLayout llProductDetailListView;
    /**
     * Shared through the class rather than the instance; a null bean passed to it is ignored.
     */
    public static OnChangeListener listener;

    @Override
    public int initViewId() {
        return R.layout.fragment_product_detail;
    }

    @Override
    public void initView() {
        llProductDetail=(LinearLayout)rootView.findViewById(R.id.ll_product_detail);
        llProductDetailListView=(LinearLayout)rootView.findViewById(R.id.ll_product_detail_listView);
        listener = new OnChangeListener() {
            @Override
            public void onChange(BeanProductInfo bean) {
                if(bean!=null){
                    initListView(bean);
                }
            }
        };
    }
    private void initListView(BeanProductInfo bean){
        List<String>detailsImgesUrls =new ArrayList<>();
        List<BeanProductInfo.Data.IntroduceIds> mapIds=bean.getData().getIntroduceIds();
        for(int i=0;i<mapIds.size();i++){
            detailsImgesUrls.add(mapIds.get(i).getResourceUrl());
        }
        // Clearing first keeps a repeated onChange call from stacking a second copy of the images.
        llProductDetailListView.removeAllViews();
        for (int i=0;i<detailsImgesUrls.size();i++){
            ImageView iv=new ImageView(getContext());
            // With full width and wrap_content height, adjusting bounds lets each image's height
            // follow its own aspect ratio.
            iv.setAdjustViewBounds(true);
            MyImage.load(getContext(),detailsImgesUrls.get(i),iv);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            llProductDetailListView.addView(iv,layoutParams);
        }
    }
    public interface OnChangeListener{
        void onChange(BeanProductInfo bean);
    }
}
