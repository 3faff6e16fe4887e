/*
 * Backs a list of recycle orders with the item_phone_recycle_order_fragment layout. Each row holds
 * a time, an icon, a phone name, an estimated price, and confirm, cancel and post buttons. getView
 * inflates a row only when no recycled one is given, and tags it with a ViewHolder that finds
 * these views by id once.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemRecycleOrderAdapter extends BaseAdapter {

    /**
     * Held by reference. setObjects swaps it without calling notifyDataSetChanged, so callers
     * notify the widget themselves after changing it.
     */
    private List<Object> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemRecycleOrderAdapter(Context context){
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
        return objects.size()+3;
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
        // Only a row created fresh is inflated and tagged. A recycled convertView already holds
        // its ViewHolder and is returned as it is.
        if(convertView==null){
            convertView = layoutInflater.inflate(R.layout.item_phone_recycle_order_fragment,null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    private void initializeViews(Object object, ViewHolder holder) {

    }

    /**
     * Caches one order row's text views, icon and buttons, so reusing a row skips the findViewById
     * calls.
     */
    protected class ViewHolder {

        private TextView time,name,price;
        private MyImageView myIcon;
        private Button confirm,cancel,post;

        public ViewHolder(View convertView) {
            time = (TextView)convertView.findViewById(R.id.item_tv_time);
            myIcon = (MyImageView)convertView.findViewById(R.id.item_miv_icon);
            name = (TextView)convertView.findViewById(R.id.item_tv_phone_name);
            price = (TextView)convertView.findViewById(R.id.item_tv_estimate_price);
            confirm = (Button)convertView.findViewById(R.id.item_btn_confirm);
            cancel = (Button)convertView.findViewById(R.id.item_btn_cancel);
            confirm = (Button) convertView.findViewById(R.id.item_btn_confirm);
            post = (Button) convertView.findViewById(R.id.item_btn_post);
        }
    }
}
