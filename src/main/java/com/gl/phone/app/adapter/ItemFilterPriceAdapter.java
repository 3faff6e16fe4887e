/*
 * Adapts a list of price options for a selectable list, showing each option's name and styling the
 * selected one. getView reuses rows through a ViewHolder tag, and initializeViews sets the text
 * and the look from the entry's isSelect flag.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanPrice;

import java.util.ArrayList;

/**
 * 价格适配器
 */
public class ItemFilterPriceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<BeanPrice> objects = new ArrayList<>();
	private boolean show = false;
	public ItemFilterPriceAdapter(Context context, ArrayList<BeanPrice> objects){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so changes the caller makes to it show after
		// notifyDataSetChanged.
		this.objects = objects;
	}
	
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public BeanPrice getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected class ViewHolder {
		private FrameLayout bg;
        private TextView title;  
       
        public ViewHolder(View view) {
        	this.bg = (FrameLayout) view.findViewById(R.id.bg);  
            this.title = (TextView) view.findViewById(R.id.title);  
        }  
    }  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
        if(convertView==null) {  
            convertView = layoutInflater.inflate(R.layout.item_filter_price, null);
            holder = new ViewHolder(convertView);  
            convertView.setTag(holder);  
        }  
        else{  
             holder = (ViewHolder) convertView.getTag();  
        }
        BeanPrice bean = getItem(position);
        initializeViews(bean,holder);  
		return convertView;
	}
	private void initializeViews(BeanPrice object, final ViewHolder holder){
		holder.title.setText(object.getName());
        // A selected entry gets an enabled background and white text; any other gets a disabled
        // background and dark grey text, so a state-dependent background can draw the two cases
        // differently. Both branches set both values, so recycled rows never keep the previous
        // entry's style.
        if (object.isSelect()){
            holder.bg.setEnabled(true);
            holder.title.setTextColor(Color.WHITE);
        }else {
            holder.bg.setEnabled(false);
            holder.title.setTextColor(Color.parseColor("#333333"));
        }

	}
}
