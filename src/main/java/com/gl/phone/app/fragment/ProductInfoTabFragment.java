/*
 * Draws a row of four tabs, each a LinearLayout whose first child is its label and whose second
 * child is its selection mark, and reports taps to an optional listener. setSelectTab greys every
 * label, hides every mark and rebinds the click handlers, then colours and shows only the chosen
 * tab. A tap passes its index to the listener and then selects that tab. getY gives the bottom
 * edge of the fragment's view in window coordinates.
 */
package com.gl.phone.app.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.my.base.base.MyBaseFragment;

import java.util.ArrayList;

public class ProductInfoTabFragment extends MyBaseFragment {
    private LinearLayout root;
    private LinearLayout tab01;
    private LinearLayout tab02;
    private LinearLayout tab03;
    private LinearLayout tab04;
    private ArrayList<LinearLayout> tabs=new ArrayList<>();
    /**
     * While this is null a tap does nothing, and the selection does not move either.
     */
    OnTabClickListener listener;
    @Override
    public int initViewId() {
        return R.layout.fragment_product_info_tab;
    }

    @Override
    public void initView() {
        root=(LinearLayout)rootView.findViewById(R.id.root);
        tab01=(LinearLayout)rootView.findViewById(R.id.tab01);
        tab02=(LinearLayout)rootView.findViewById(R.id.tab02);
        tab03=(LinearLayout)rootView.findViewById(R.id.tab03);
        tab04=(LinearLayout)rootView.findViewById(R.id.tab04);
        tabs.add(tab01);tabs.add(tab02);
        tabs.add(tab03);tabs.add(tab04);
        // Tab 0 is highlighted on creation; setSelectTab needs an index from 0 to 3, or the list
        // lookup throws.
        setSelectTab(0);
    }
    public void setSelectTab(int select){
        int i=0;
        while (i<tabs.size()){
            ((TextView)tabs.get(i).getChildAt(0)).setTextColor(Color.parseColor("#333333"));
            ((TextView)tabs.get(i).getChildAt(1)).setVisibility(View.INVISIBLE);
            final int posi=i;
            tabs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener==null){
                        return;
                    }
                    // The listener hears the index before the highlight moves to that tab.
                    listener.click(posi);
                    setSelectTab(posi);
                }
            });
            i++;
        }
        ((TextView)tabs.get(select).getChildAt(0)).setTextColor(getResources().getColor(R.color.base_red));
        ((TextView)tabs.get(select).getChildAt(1)).setVisibility(View.VISIBLE);
    }
    public void setAlpha(float alpha){
        root.setAlpha(alpha);
    }
    public int getY(){
        int[] location=new int[2];
        rootView.getLocationInWindow(location);
        int y=location[1];
        int h=rootView.getHeight();
        // Top in the window plus height: a view whose top sits at 200 px and whose height is 120
        // px returns 320.
        return y+h;
    }
    public interface OnTabClickListener{
        void click(int position);
    }
    public void setOnTabClickListener(OnTabClickListener listener){
        this.listener=listener;
    }
}
