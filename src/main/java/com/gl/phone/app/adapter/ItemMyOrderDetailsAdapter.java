/*
 * Shows a flat list of OrderDetailEntity items, each row with image, product name, price, joined
 * spec options and quantity. getView inflates a row only when no recycled view is given and stores
 * a ViewHolder of its looked-up views as the tag. initializeViews then writes every holder field
 * for the current item, so a recycled row shows nothing from its previous item.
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
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemMyOrderDetailsAdapter extends BaseAdapter {
    /**
     * Items in display order. The list starts empty so getCount is 0 before setObjects.
     */
    private List<BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ItemMyOrderDetailsAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity> getObjects() {
        return objects;
    }

    /**
     * The previous list is emptied before being replaced, so a caller still holding it sees it
     * cleared, unless it is the same list given again. The new list is kept by reference.
     */
    public void setObjects(List<BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity> objects) {
        if (this.objects != objects) this.objects.clear();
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
        // The row id is its position, so it changes meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing convertView triggers inflation; a recycled view already carries its
        // ViewHolder tag.
        if (convertView==null){
            convertView = layoutInflater.inflate(R.layout.item_my_order_details, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity orderDetailEntity = (BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity) getItem(position);
        // The cast holds because every row this adapter creates gets a ViewHolder tag when it is
        // inflated.
        initializeViews(orderDetailEntity, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity orderDetailEntity, ViewHolder holder) {

        Glide.with(context).load(orderDetailEntity.getImgUrl()).into(holder.icon);
        holder.tvTitle.setText(orderDetailEntity.getProductName());
        // Dividing by 100.0 turns hundredths into units: 12345 is shown as 123.45. A null price
        // throws on longValue().
        holder.tvPrice.setText(String.format("%.2f", orderDetailEntity.getPaymentPrice().longValue()/100.0));
        // Each option is followed by a semicolon and one space, including the last, so
        // ["Red","64G"] gives "Red; 64G; ".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < orderDetailEntity.getSpecOption().size(); i++) {
            stringBuffer.append(orderDetailEntity.getSpecOption().get(i));
            stringBuffer.append("; ");
        }
        holder.tvColor.setText(stringBuffer.toString());
        holder.tvCount.setText("X"+orderDetailEntity.getNum());
    }

    /**
     * Holds a row's views, found once at inflate time and reused on every rebind of that row.
     */
    protected class ViewHolder {
        private MyImageView icon;
        private TextView tvTitle, tvPrice, tvColor, tvCount;

        public ViewHolder(View itemView) {
            icon = (MyImageView) itemView.findViewById(R.id.icon);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvPrice = (TextView) itemView.findViewById(R.id.price);
            tvColor = (TextView) itemView.findViewById(R.id.color);
            tvCount = (TextView) itemView.findViewById(R.id.count);

        }
    }

}
