/*
 * Lists coupons from the user's history, using the same rows as the other coupon lists plus a
 * status label that is the same for every row. The label comes from type, which should be set
 * through setType before the list is drawn: 0 shows used and 1 shows expired.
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

public class ItemCouponRecordListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Defaults to 0 when setType is never called, so rows then read as used. Any value other than
	 * 0 or 1 leaves tvGet with its layout text or the text of a recycled row.
	 */
	private int type;//0已使用  1已过期

	private List<BeanCoupon.Data.Content> objects = new ArrayList<>();

	public ItemCouponRecordListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Does not refresh the list, so after changing type on a list already on screen, call
	 * notifyDataSetChanged.
	 */
	public void setType(int type) {
		this.type = type;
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
			convertView = layoutInflater.inflate(R.layout.item_coupon_record_list, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		final BeanCoupon.Data.Content object = (BeanCoupon.Data.Content) getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		initializeViews(object, viewHolder);
		return convertView;
	}

	private void initializeViews(final BeanCoupon.Data.Content object, ViewHolder holder) {
		// Amounts are held in hundredths and divided by 100 for display.
		holder.tvPrice.setText(""+object.getDenomination()/100);
		holder.tvContent.setText("满"+object.getThreshold()/100+"元可用");
		holder.tvName.setText(object.getCouponName());
		holder.tvDate.setText(MyDate.getDate1(object.getStartTime())+"-"+MyDate.getDate1(object.getEndTime()));
		if(type==0){
			holder.tvGet.setText("已使用");
		}else if(type==1){
			holder.tvGet.setText("已过期");
		}
	}
	
	protected class ViewHolder {
		private FrameLayout fl;
		private TextView tvPrice;
		private TextView tvContent;
		private TextView tvName;
		private TextView tvDate;
		private TextView tvGet;
		
		public ViewHolder(View view) {
			fl = (FrameLayout) view.findViewById(R.id.fl);
			tvPrice = (TextView) view.findViewById(R.id.tv_price);
			tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvName = (TextView) view.findViewById(R.id.name);
			tvDate = (TextView) view.findViewById(R.id.date);
			tvGet = (TextView) view.findViewById(R.id.tv_get);
		}
	}
}
