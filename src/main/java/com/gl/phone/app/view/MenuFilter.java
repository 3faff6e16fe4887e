/*
 * Lays out a horizontal row of equal-width menu items built from a string array, with thin
 * dividers between them. A tap calls reset(false) on every item, reset(true) on the tapped one,
 * then reports the item's index to the single listener. performItemClick does the same from code,
 * with the item update delayed.
 */
package com.gl.phone.app.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuFilter extends LinearLayout {
    private ItemClickListener itemClickListener;
    /**
     * Holds only the items, not the dividers, so its indices match the data indices while child
     * indices do not: for 3 entries the children are item, divider, item, divider, item, and menu
     * 2 is child 4.
     */
    private ArrayList<MenuItem> menus;


    public MenuFilter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        menus= new ArrayList<>();
        init(context);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void init(Context context) {

    }

    /**
     * Rebuilds the row from scratch; an empty array leaves it blank. A width of 0 with weight 1
     * gives each item an equal share.
     */
    public void setData(String[] data){
        menus.clear();
        removeAllViews();

        for (int i = 0; i < data.length; i++) {
            final MenuItem item = new MenuItem(getContext());
            item.setText(data[i]);
            LayoutParams param = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            final int index = i;


            addView(item,param);
            menus.add(item);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    item.reset(true);
                    if(itemClickListener!=null){
                        itemClickListener.onClick(index);
                    }

                }
            });

            // divider between items
            if(i<data.length-1){
                TextView view = new TextView(getContext());
                view.setBackgroundColor(Color.parseColor("#eeeeee"));
                LayoutParams params;
                // The divider is 2 px wide with 30 px top and bottom margins. These are raw
                // pixels, not scaled by density.
                params = new LayoutParams(2,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.topMargin = 30;
                params.bottomMargin = 30;
                addView(view, params);
            }

        }

    }

    public void  reset(){
        for (int i = 0; i < menus.size(); i++) {
            menus.get(i).reset(false);
        }
    }

    public void performItemClick(final int index){
        if(itemClickListener!=null){
            itemClickListener.onClick(index);
            // The listener fires once, now; the delayed step only marks the item as the selected
            // one, as a tap does. Handler() binds to the calling thread's looper. index must be a
            // valid menu position. Nothing happens without a listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                    menus.get(index).reset(true);
                }
            },100);
        }
    }


    /**
     * index must lie within the current menus; otherwise the ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void setTitle(int index,String title){
        menus.get(index).setText(title);
    }


    /**
     * Holds one listener, replaced on each call; null is allowed because callers check for it.
     */
    public void setOnItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }


    public interface ItemClickListener{
        void onClick(int index);
    }

}
