/*
 * Fills a list of phone specifications with their recycle prices, one row per BaseResourcesBean
 * from a ResRecyclePhonePrice response. Callers load rows with setData, which refills the held
 * list and tells the widget to redraw. getView then reuses the tagged ViewHolder and writes the
 * spec name and a yen-prefixed price into it.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.response.ResRecyclePhonePrice;

import java.util.ArrayList;
import java.util.List;

public class ItemPhoneRecycleTypeAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 until data is supplied.
     */
    private List<ResRecyclePhonePrice.DataBean.BaseResourcesBean> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemPhoneRecycleTypeAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public List<ResRecyclePhonePrice.DataBean.BaseResourcesBean> getObjects() {
        return objects;
    }

    /**
     * Keeps the given list by reference without notifying the widget. A later setData then clears
     * and refills that same caller-owned list.
     */
    public void setObjects(List<ResRecyclePhonePrice.DataBean.BaseResourcesBean> objects) {
        this.objects = objects;
    }


    /**
     * Copies the given items into the current list instead of keeping the argument, so the caller
     * may go on changing its own list. A null argument makes addAll throw a NullPointerException.
     */
    public void setData(List<ResRecyclePhonePrice.DataBean.BaseResourcesBean> data){
        objects.clear();
        objects.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public ResRecyclePhonePrice.DataBean.BaseResourcesBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = layoutInflater.inflate(R.layout.item_phone_recycle_type,null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // Binding runs for recycled rows too, so each row always shows the data of its own
        // position rather than what it showed before.
        ResRecyclePhonePrice.DataBean.BaseResourcesBean object = getItem(position);
        ViewHolder holder = (ViewHolder)convertView.getTag();
        initializeViews(object,holder);

        return convertView;
    }

    private void initializeViews(ResRecyclePhonePrice.DataBean.BaseResourcesBean object, ViewHolder holder) {

        holder.model.setText(object.getSpecName());
        // The price is shown as a yen sign followed by the raw value, so a price of 1200 gives
        // "¥1200".
        holder.price.setText("¥" + object.getPrice());
    }

    protected class ViewHolder {

        private TextView model,price;

        public ViewHolder(View convertView) {
            model=(TextView)convertView.findViewById(R.id.item_tv_model_phone_recycle);
            price = (TextView)convertView.findViewById(R.id.item_tv_price_phone_recycle);
        }
    }
}
