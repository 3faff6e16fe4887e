/*
 * Fills the left-hand category column with one row per BeanClassify Data entry, each showing its
 * name. The row at selectPosi is highlighted with a white background and a visible line view.
 * Every other row gets a transparent background with the line hidden.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanClassify.Data;

import java.util.ArrayList;
import java.util.List;

public class ItemTypeLeftAdapter extends BaseAdapter {

	private List<Data> list = new ArrayList<>();
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Index of the highlighted row. It is 0 by default, so the first category starts selected. It
	 * is set directly or through setSelectPosi, and neither notifies the widget, so callers call
	 * notifyDataSetChanged to move the highlight.
	 */
	public int selectPosi=0;
	
	public ItemTypeLeftAdapter(Context context){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void setSelectPosi(int selectPosi) {
		this.selectPosi = selectPosi;
	}

	public List<Data> getList() {
		return list;
	}

	public void setList(List<Data> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.item_type_left, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		Data data = (Data) getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		initializeViews(data,holder,position);
		return convertView;
	}
	
	/**
	 * Both branches set the background and the line visibility, because a recycled row may still
	 * carry the other state. For example, with selectPosi 2, row 2 is white with its line shown,
	 * and rows 0, 1 and 3 are transparent with the line gone.
	 */
	private void initializeViews(Data object, ViewHolder holder,int posi) {
		if (selectPosi==posi) {
			holder.ll.setBackgroundColor(Color.WHITE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			// "#00000000" parses to an ARGB color whose alpha is zero, that is, fully transparent.
			holder.ll.setBackgroundColor(Color.parseColor("#00000000"));
			holder.line.setVisibility(View.GONE);
		}
		holder.title.setText(object.getName());
	}

	protected class ViewHolder {

		private LinearLayout ll;
		private TextView line,title;

		public ViewHolder(View convertView) {
			ll = (LinearLayout) convertView.findViewById(R.id.ll);
			line = (TextView) convertView.findViewById(R.id.line);
			title = (TextView) convertView.findViewById(R.id.title);
		}
	}
}
