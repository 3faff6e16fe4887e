/*
 * Supplies list rows that show a user picture, a phone number and a content line, using the
 * item_phone_recycle_real_deal layout. Each newly inflated row gets a ViewHolder that looks up its
 * three child views once. The holder is kept as the row's tag, so a recycled row brings its holder
 * along.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemPhoneRecycleRealDealAdapter extends BaseAdapter {

    /**
     * Backing list that getItem reads by position. setObjects swaps only the reference, so the
     * list widget sees new data only after the caller calls notifyDataSetChanged.
     */
    private List<Object> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemPhoneRecycleRealDealAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public List<Object> getObjects() {
        return objects;
    }

    public void setObjects(List<Object> objects) {
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size()+4;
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
        // A non-null convertView is a recycled row that already carries its ViewHolder tag, so
        // inflation and view lookup run only for rows created fresh.
        if(convertView==null){
            convertView = layoutInflater.inflate(R.layout.item_phone_recycle_real_deal,null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    /**
     * Caches the row's image and text views, found by id, so they are not searched for again each
     * time the row is reused.
     */
    protected class ViewHolder {

        private MyImageView userPic;
        private TextView phone,content;

        public ViewHolder(View convertView) {
            userPic=(MyImageView)convertView.findViewById(R.id.miv_user_pic_phone_recycle);
            phone = (TextView)convertView.findViewById(R.id.item_tv_phone_number_phone_recycle);
            content = (TextView)convertView.findViewById(R.id.item_tv_content_phone_recycle);
        }
    }
}
