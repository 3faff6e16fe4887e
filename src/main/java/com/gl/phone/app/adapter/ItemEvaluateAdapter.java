/*
 * Shows product reviews. Each row has the reviewer's name, the date, the review text, up to three
 * review photos, and the reviewed product with its price. setObjects replaces the list and redraws
 * it at once. Tapping a photo opens LargerPictureActivity with the review's full URL list,
 * starting at that photo's index. Tapping the product area opens ProductInfoActivity for that
 * product id.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.response.ResShaiDan;
import com.my.base.act.LargerPictureActivity;
import com.my.base.utils.MyDate;
import com.my.base.utils.MyImage;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemEvaluateAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<ResShaiDan.DataBean.ContentBean> objects = new ArrayList<>();

	public ItemEvaluateAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	public List<ResShaiDan.DataBean.ContentBean> getObjects() {
		return objects;
	}

	/**
	 * Unlike the coupon adapters, this setter calls notifyDataSetChanged itself, so callers need
	 * not.
	 */
	public void setObjects(List<ResShaiDan.DataBean.ContentBean> objects) {
		this.objects = objects;
		notifyDataSetChanged();
	}

	@Override
	public ResShaiDan.DataBean.ContentBean getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_evaluate, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		final ResShaiDan.DataBean.ContentBean object = getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		initializeViews(object, viewHolder, position);
		return convertView;
	}

	private void initializeViews( final ResShaiDan.DataBean.ContentBean object,  ViewHolder holder, int position) {
		holder.date.setText( MyDate.format(object.getCreateDate(),"yyyy-MM-dd"));
		holder.userName.setText(object.getUserName());
		holder.content.setText(object.getContent());
		// The photo strip starts out hidden and is shown only when the review has at least one
		// URL.
		holder.icons.setVisibility(View.GONE);
		if(object.getEvaluateImgUrlList().size()>0){
			holder.icons.setVisibility(View.VISIBLE);
			MyImage.load(context,object.getEvaluateImgUrlList().get(0),holder.icon1);
			holder.icon1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The cast requires the list to be an ArrayList at run time. The viewer gets
					// the whole list plus the index to open at.
					LargerPictureActivity.open(context, (ArrayList<String>) object.getEvaluateImgUrlList(),0);

				}
			});
		}
		// At most three thumbnails are shown; further URLs appear only in the viewer, which gets
		// the whole list.
		// A thumbnail without a picture is hidden, so a recycled row shows none of its old ones.
		if(object.getEvaluateImgUrlList().size()>1){
			holder.icon2.setVisibility(View.VISIBLE);
			MyImage.load(context,object.getEvaluateImgUrlList().get(1),holder.icon2);
			holder.icon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LargerPictureActivity.open(context, (ArrayList<String>) object.getEvaluateImgUrlList(),1);

				}
			});
			// Kept under a key: Glide holds its request in the view's plain tag.
			holder.icon1.setTag(R.id.icon1, object.getEvaluateImgUrlList());
		}else{
			// INVISIBLE rather than GONE keeps the empty thumbnail's space, so the thumbnails that
			// are shown keep their positions.
			holder.icon2.setVisibility(View.INVISIBLE);
		}
		if(object.getEvaluateImgUrlList().size()>2){
			holder.icon3.setVisibility(View.VISIBLE);
			MyImage.load(context,object.getEvaluateImgUrlList().get(2),holder.icon3);
			holder.icon3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LargerPictureActivity.open(context, (ArrayList<String>) object.getEvaluateImgUrlList(),2);
				}
			});
		}else{
			holder.icon3.setVisibility(View.INVISIBLE);
		}

		MyImage.load(context,object.getProductImg(),holder.icon);
		holder.name.setText( object.getAttribute());
		// The price is held in hundredths and shown with two decimals, so 12345 becomes ¥123.45.
		holder.newPrice.setText("¥"+ String.format("%.2f",object.getPrice()/100.0));

		// the divider is hidden only under the last item
		if(position==objects.size()-1){
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}
		// Copied into final locals so the click listener captures this row's values.
		final String id = object.getProductId();
		final String productType = object.getProductType();
		holder.productLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,ProductInfoActivity.class);
				intent.putExtra("productId",id);
				// isProduct is sent as false only when productType is "0"; for any other type, no
				// isProduct extra is sent.
				if(productType.equals("0"))intent.putExtra("isProduct",false);
				context.startActivity(intent);
			}
		});
	}


	/**
	 * Static, so a holder keeps no reference to the adapter. Every field is looked up once per
	 * inflated row.
	 */
	static class ViewHolder {
		protected LinearLayout icons;
		protected MyImageView userIcon;
		protected TextView userName;
		protected TextView date;
		protected TextView content;
		protected MyImageView icon1;
		protected MyImageView icon2;
		protected MyImageView icon3;
		protected MyImageView icon;
		protected TextView name;
		protected TextView newPrice;
		protected LinearLayout productLayout;
		protected View view;

		ViewHolder( View view) {
			initView(view);
		}

		private void initView(View view) {
			icons =  view.findViewById(R.id.icons);
			userIcon =  view.findViewById(R.id.user_icon);
			userName =  view.findViewById(R.id.user_name);
			date =  view.findViewById(R.id.date);
			content =  view.findViewById(R.id.content);
			icon1 =  view.findViewById(R.id.icon1);
			icon2 =  view.findViewById(R.id.icon2);
			icon3 =  view.findViewById(R.id.icon3);
			icon =  view.findViewById(R.id.icon);
			name =  view.findViewById(R.id.name);
			newPrice =  view.findViewById(R.id.new_price);
			productLayout =  view.findViewById(R.id.product_layout);
			// this.view names the field, because the parameter view is the row itself.
			this.view = view.findViewById(R.id.view);
		}
	}
}
