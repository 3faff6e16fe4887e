/*
 * Fills a grid with the products of one category. Each cell shows a product image, loaded by Glide
 * from its resource URL, and the product name. setList swaps the backing list without notifying
 * the widget, so the caller refreshes the grid after changing it.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanClassify.Data.Product;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemTypeRightGridviewAdapter extends BaseAdapter {

	private List<Product> list = new ArrayList<>();
	private LayoutInflater layoutInflater;
	private Context context;
	
	public ItemTypeRightGridviewAdapter(Context context){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void setList(List<Product> list) {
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
			convertView = layoutInflater.inflate(R.layout.item_type_right_gridview,null);
			ViewHolder holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		Product product = (Product) getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		initializeViews(product,holder);
		return convertView;
	}
	
	private void initializeViews(Product object, ViewHolder holder) {
		// Starting a Glide load on every bind replaces any earlier request on the same recycled
		// image view, so a reused cell ends up showing its own product's image.
		Glide.with(context)
				.load(object.getResourceUrl())
				.into(holder.icon);
		holder.title.setText(object.getProductName());
	}

	/**
	 * Caches a cell's image and title views so recycled cells skip the lookups.
	 */
	protected class ViewHolder{
		private MyImageView icon;
		private TextView title;
		public ViewHolder(View view){
			icon=(MyImageView) view.findViewById(R.id.icon);
			title=(TextView) view.findViewById(R.id.title);
		}
	}
}
