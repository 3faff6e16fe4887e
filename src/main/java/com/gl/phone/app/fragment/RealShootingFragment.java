/*
 * Shows a product's real-shot photos as a vertical stack of full-width images separated by a
 * margin. initView publishes a static OnChangeListener, and each call to it with product info
 * collects the resource URL of every real-map entry and rebuilds the container with one ImageView
 * per URL. The field is null until initView runs, and each new instance's initView replaces it.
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

public class RealShootingFragment extends MyBaseFragment {
    protected LinearLayout llProductRealShooting;
    protected LinearLayout llProductRealShootingListView;
    /**
     * Shared through the class rather than the instance; a null bean passed to it is ignored.
     */
    public static OnChangeListener listener;

    @Override
    public int initViewId() {
        return R.layout.fragment_product_real_shooting;
    }

    @Override
    public void initView() {
        llProductRealShooting=(LinearLayout)rootView.findViewById(R.id.ll_product_real_shooting);
        llProductRealShootingListView=(LinearLayout)rootView.findViewById(R.id.ll_product_real_shooting_listView);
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
        List<String>realShootingImgesUrls =new ArrayList<>();
        List<BeanProductInfo.Data.RealMapIds> mapIds=bean.getData().getRealMapIds();
        for(int i=0;i<mapIds.size();i++){
            realShootingImgesUrls.add(mapIds.get(i).getResourceUrl());
        }
        // Clearing first keeps a repeated onChange call from adding the photos a second time.
        llProductRealShootingListView.removeAllViews();
        for (int i = 0; i< realShootingImgesUrls.size(); i++){
            ImageView iv=new ImageView(getContext());
            iv.setAdjustViewBounds(true);
            MyImage.load(getContext(), realShootingImgesUrls.get(i),iv);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so the gap is 20 px whatever the screen density,
            // and it also sits above the first photo.
            layoutParams.topMargin=20;
            llProductRealShootingListView.addView(iv,layoutParams);
        }
    }
    public interface OnChangeListener{
        void onChange(BeanProductInfo bean);
    }
}
