/*
 * Binds product review records to rows of a list: getView inflates or reuses a row, keeps its
 * child views in a ViewHolder stored as the row's tag, and initializeViews fills them from the
 * review at that position. setObjects swaps in a new backing list but does not notify the list, so
 * callers refresh it themselves. Each row shows the reviewer's avatar, name, a read-only star
 * rating, the text, and up to three review photos that open a full-size viewer when tapped.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.response.ResEvaluate;
import com.my.base.act.LargerPictureActivity;
import com.my.base.utils.MyImage;
import com.my.base.utils.MyTextString;
import com.my.base.view.MyImageView;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表适配器
 */
public class ItemEvaluateListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty, so getCount returns 0 before setObjects is called; setObjects replaces it with
	 * the caller's list by reference.
	 */
	private List<ResEvaluate.Data.Content.CommentInfo> objects = new ArrayList<>();
	
	public ItemEvaluateListAdapter(Context context){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}
	
	public List<ResEvaluate.Data.Content.CommentInfo> getObjects() {
		return objects;
	}

	public void setObjects(List<ResEvaluate.Data.Content.CommentInfo> objects) {
		this.objects = objects;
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
		// A row is inflated only when none is recycled; a recycled convertView already carries its
		// ViewHolder in its tag, so every field set in initializeViews must be reset on each call
		// or values from another review would remain.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.item_evaluate_list, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		initializeViews((ResEvaluate.Data.Content.CommentInfo) getItem(position), (ViewHolder) convertView.getTag());
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views so that findViewById runs once per inflated row rather than
	 * on every bind.
	 */
	static class ViewHolder {
        protected MyImageView userIcon;
		protected TextView userName;
		protected TextView date;
		protected RatingBar rb;
		protected TextView content;
		protected LinearLayout llImg;
        protected MyImageView icon1;
        protected MyImageView icon2;
        protected MyImageView icon3;
		
		ViewHolder(View view) {
			this.initView(view);
		}
		
		private void initView(View view) {
			this.userIcon = (MyImageView) view.findViewById(R.id.user_icon);
			this.userName = (TextView) view.findViewById(R.id.user_name);
			this.date = (TextView) view.findViewById(R.id.date);
			this.rb = (RatingBar) view.findViewById(R.id.rb);
			this.content = (TextView) view.findViewById(R.id.content);
			this.llImg = (LinearLayout) view.findViewById(R.id.ll_img);
			this.icon1 = (MyImageView) view.findViewById(R.id.icon1);
			this.icon2 = (MyImageView) view.findViewById(R.id.icon2);
			this.icon3 = (MyImageView) view.findViewById(R.id.icon3);
		}
	}

	private void initializeViews(ResEvaluate.Data.Content.CommentInfo object, final ViewHolder holder) {
        // When MyTextString.checkStr rejects the avatar URL, the bundled default icon is loaded
        // instead, which also replaces any avatar left over from a recycled row.
        if (MyTextString.checkStr(object.getUserHeadSculpture())){
            MyImage.load(context,object.getUserHeadSculpture(),holder.userIcon);
        }else {
            MyImage.load(context, R.drawable.user_default_icon, holder.userIcon);
        }
		holder.userName.setText(object.getUserName());
		holder.rb.setCount(object.getProductScore());
		// Together these three calls make the bar display-only, so a tap cannot change the score
		// shown.
		holder.rb.setClickable(false);
		holder.rb.setClickRating(false);
		holder.rb.setTouchRating(false);
		holder.content.setText(object.getContent());
		// Hidden first so that a recycled row from a review with photos does not keep its image
		// strip when this review has none.
		holder.llImg.setVisibility(View.GONE);
		// Collects every resource URL, not just the first three, and the click listeners capture
		// it so the viewer receives the whole set; with five photos the thumbnails show the first
		// three, and tapping the third opens the viewer at index 2 of all five.
		final ArrayList<String> resourceUrlList = new ArrayList<>();
		if (object.getCommentResource().size()!=0){
            for (int i = 0;i<object.getCommentResource().size();i++){
                resourceUrlList.add(object.getCommentResource().get(i).getResourceUrl());
            }
        }

        if (resourceUrlList.size()>0){
            holder.llImg.setVisibility(View.VISIBLE);
            holder.icon1.setVisibility(View.VISIBLE);
            MyImage.load(context,resourceUrlList.get(0),holder.icon1);
            holder.icon1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LargerPictureActivity.open(context,resourceUrlList,0);
                }
            });
        }
        if (resourceUrlList.size()>1){
            holder.icon2.setVisibility(View.VISIBLE);
            MyImage.load(context,resourceUrlList.get(1),holder.icon2);
            holder.icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LargerPictureActivity.open(context,resourceUrlList,1);
                }
            });
        }else {
            // INVISIBLE rather than GONE keeps the slot's space, so with one or two photos the
            // thumbnails that are shown keep their positions.
            holder.icon2.setVisibility(View.INVISIBLE);
        }
        if (resourceUrlList.size()>2){
            holder.icon3.setVisibility(View.VISIBLE);
            MyImage.load(context,resourceUrlList.get(2),holder.icon3);
            holder.icon3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LargerPictureActivity.open(context,resourceUrlList,2);
                }
            });
        }else {
            holder.icon3.setVisibility(View.INVISIBLE);
        }
	}
}
