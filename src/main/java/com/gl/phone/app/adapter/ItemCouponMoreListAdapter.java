/*
 * Lists coupons the user can claim and marks each one as claimable or already claimed. Rows are
 * built like in the other coupon adapters, with a holder kept in the row tag and filled per
 * position by initializeViews. Tapping a claimable row passes the coupon id to the OnGetClick
 * callback, so setOnGetClick must be called before such a row can be tapped. Tapping a claimed row
 * only shows a toast.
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
import com.my.base.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ItemCouponMoreListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	private List<BeanCoupon.Data.Content> objects = new ArrayList<>();

	public ItemCouponMoreListAdapter(Context context) {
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
			convertView = layoutInflater.inflate(R.layout.item_coupon_more_list, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		final BeanCoupon.Data.Content object = (BeanCoupon.Data.Content) getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		initializeViews(object, viewHolder);
		return convertView;
	}

	private void initializeViews(final BeanCoupon.Data.Content object, ViewHolder holder) {
		// Amounts are held in hundredths and divided by 100 for display, as in the other coupon
		// lists.
		holder.tvPrice.setText(""+object.getDenomination()/100);
		holder.tvContent.setText("满"+object.getThreshold()/100+"元可用");
		holder.tvName.setText(object.getCouponName());
		holder.tvDate.setText(MyDate.getDate1(object.getStartTime())+"-"+MyDate.getDate1(object.getEndTime()));

		//0未领取,1已领取
		if(object.getStatus()==0){
			holder.tvGet.setText("点击领取");
			holder.tvGet.setTextColor(context.getResources().getColor(R.color._333333));
			holder.tvGet.setBackground(context.getResources().getDrawable(R.drawable.select_button_coupon));
			holder.tvGet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The id comes from the final object captured for this binding, so the
					// callback receives this row's coupon.
					onGetClick.onGet(object.getId());
				}
			});
		}else if(object.getStatus()==1){
			holder.tvGet.setText("已领取");
			holder.tvGet.setTextColor(context.getResources().getColor(R.color.white));
			holder.tvGet.setBackground(context.getResources().getDrawable(R.drawable.select_button_coupon_1));
			holder.tvGet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyToast.show(context,"此优惠券已领取");
				}
			});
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

	/**
	 * Receives the coupon id when a claimable row is tapped. It stays null until setOnGetClick is
	 * called.
	 */
	private OnGetClick onGetClick;

	public void setOnGetClick(OnGetClick onGetClick) {
		this.onGetClick = onGetClick;
	}

	/**
	 * A single-method callback, so the screen rather than the adapter decides what claiming a
	 * coupon does.
	 */
	public interface OnGetClick {
		public void onGet(String s);
	}
}
