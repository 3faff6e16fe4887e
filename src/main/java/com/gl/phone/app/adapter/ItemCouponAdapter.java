/*
 * Shows coupons as list rows. getView inflates item_coupon only for a row that has nothing to
 * recycle, stores that row's looked-up views in a ViewHolder as its tag, and lets initializeViews
 * fill them from the coupon at that position. setObjects swaps the whole list but does not call
 * notifyDataSetChanged, so the caller must refresh the list afterwards.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanCoupon;
import com.my.base.utils.MyDate;

import java.util.ArrayList;
import java.util.List;

public class ItemCouponAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Starts empty, so getCount returns 0 before any data arrives. setObjects stores the caller's
	 * list itself, so later changes to that list show up on the next redraw.
	 */
	private List<BeanCoupon.Data.Content> objects = new ArrayList<>();

	public ItemCouponAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public List<BeanCoupon.Data.Content> getObjects() {
		return objects;
	}

	public void setObjects(List<BeanCoupon.Data.Content> objects) {
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a new row is inflated and given a holder; a recycled convertView already
			// carries its holder in the tag read below.
			convertView = layoutInflater.inflate(R.layout.item_coupon, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		final BeanCoupon.Data.Content object = (BeanCoupon.Data.Content) getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		initializeViews(object, viewHolder);
		return convertView;
	}

	private void initializeViews(final BeanCoupon.Data.Content object, ViewHolder holder) {
		// Amounts are held in hundredths and divided by 100 for display; the threshold line reads
		// as usable on spends of N yuan or more.
		holder.tvPrice.setText(""+object.getDenomination()/100);
		holder.tvContent.setText("满"+object.getThreshold()/100+"元可用");
		holder.tvName.setText(object.getCouponName());
		holder.tvDate.setText(MyDate.getDate1(object.getStartTime())+"-"+MyDate.getDate1(object.getEndTime()));

	}

	protected class ViewHolder {
		private FrameLayout fl;
		private TextView tvPrice;
		private TextView tvContent;
		private TextView tvName;
		private TextView tvDate;

		public ViewHolder(View view) {
			fl = (FrameLayout) view.findViewById(R.id.fl);
			tvPrice = (TextView) view.findViewById(R.id.tv_price);
			tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvName = (TextView) view.findViewById(R.id.name);
			tvDate = (TextView) view.findViewById(R.id.date);
		}
	}
}
