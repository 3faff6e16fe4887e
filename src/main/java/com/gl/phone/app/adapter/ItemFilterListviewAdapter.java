/*
 * Adapts a list of filter entries for a list view, tinting titles to mark selection and
 * highlighting one row chosen by position. getView reuses rows through a ViewHolder tag, binds the
 * title and a marker dot in initializeViews, and then sets the row background by comparing the
 * position with index.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选列表适配器
 */
public class ItemFilterListviewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<BeanFilter> objects = new ArrayList<>();
	/**
	 * Position of the highlighted row; -1 matches no position, so no row gets the white background
	 * until setIndex is called.
	 */
	private int index = -1;
	public ItemFilterListviewAdapter(Context context,List<BeanFilter> objects){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public BeanFilter getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position; 
	}
	
	protected class ViewHolder {  
		private TextView point;
        private TextView title; 
        private CheckBox checkbox;
       
        public ViewHolder(View view)  {
            this.point = (TextView) view.findViewById(R.id.point);  
            this.title = (TextView) view.findViewById(R.id.title);  
            this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }  
    }  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
        if(convertView==null) {  
            convertView = layoutInflater.inflate(R.layout.item_filter_listview, null);
            holder = new ViewHolder(convertView);  
            convertView.setTag(holder);  
        }  
        else{  
             holder = (ViewHolder) convertView.getTag();  
        }
        BeanFilter bean = getItem(position);
        initializeViews(bean,holder);  
        // Both branches set a color, so a recycled row that was highlighted loses the highlight
        // when it is reused for another position.
        if(position == index) {
        	convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }else {
        	convertView.setBackgroundColor(Color.parseColor("#00000000"));
        }
		return convertView;
	}
	private void initializeViews(BeanFilter object,  ViewHolder holder){
		holder.point.setVisibility(View.INVISIBLE);
		holder.title.setText(object.getTitle());
		// Red marks an entry that is selected or confirmed by isOk, except that a selected but
		// unconfirmed entry with no sub-filters stays dark grey; for example select true, ok false
		// and an empty filter list give grey.
		if (object.isSelect() || object.isOk()){
            holder.title.setTextColor(Color.parseColor("#FF0000"));
            if (object.getFilters().isEmpty() && !object.isOk()){
                holder.title.setTextColor(Color.parseColor("#333333"));
            }
        }else {
            holder.title.setTextColor(Color.parseColor("#333333"));
        }
		// The dot shows only for a confirmed entry whose parent is null; confirmed entries that
		// have a parent and all unconfirmed entries keep it hidden.
		if (object.isOk()){
			if (object.getParent()==null){
                holder.point.setVisibility(View.VISIBLE);
            }else {
                holder.point.setVisibility(View.INVISIBLE);
            }
		}else{
			holder.point.setVisibility(View.INVISIBLE);
		}
	}
    
    
    

}
