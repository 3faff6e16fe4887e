/*
 * Lists the products of one after-sale order, and serves as the nested list inside each
 * ItemReturnAdapter row. Each row shows the product image loaded through MyImage, the product name
 * and the real amount as a two-decimal price. It also shows the attribute names joined with "; "
 * and the quantity prefixed by "X".
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.response.ResReturnOrder;
import com.my.base.utils.MyImage;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrderAdapter extends BaseAdapter {

    private List<ResReturnOrder.Data.Content.CustomerDetails> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ReturnOrderAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public List<ResReturnOrder.Data.Content.CustomerDetails> getObjects() {
        return objects;
    }

    /**
     * Empties the list held until now, then keeps the given list by reference. The caller calls
     * notifyDataSetChanged afterwards, as ItemReturnAdapter does.
     */
    public void setObjects(List<ResReturnOrder.Data.Content.CustomerDetails> objects) {
        this.objects.clear();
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
            convertView = layoutInflater.inflate(R.layout.item_return_order_details, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ResReturnOrder.Data.Content.CustomerDetails object = (ResReturnOrder.Data.Content.CustomerDetails) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(object, holder);
        return convertView;
    }

    private void initializeViews(ResReturnOrder.Data.Content.CustomerDetails object, ViewHolder holder) {
        MyImage.load(context, object.getImgUrl(), holder.icon);
        holder.title.setText(object.getProductName());
        // The amount is treated as hundredths: it is taken as a long and divided by 100.0. For
        // example, 12999 shows as "129.99" and 5 as "0.05". String.format uses the default locale
        // for the decimal separator.
        holder.price.setText(String.format("%.2f", object.getDetailRealAmount().longValue() / 100.0));
        StringBuffer buffer = new StringBuffer();
        // Joins the attribute names, so [Black, 64G] becomes "Black; 64G". An empty list leaves
        // the color text empty.
        for (int j = 0; j < object.getAttributeName().size(); j++) {
            buffer.append(object.getAttributeName().get(j));
            if (j != object.getAttributeName().size() - 1) {
                buffer.append("; ");
            }
        }
        holder.color.setText(buffer);
        // The quantity gets an "X" prefix, so a num of 2 shows as "X2".
        holder.count.setText("X" + object.getNum());
    }

    protected class ViewHolder {
        private MyImageView icon;
        private TextView title;
        private TextView price;
        private TextView color,count;

        public ViewHolder(View convertView) {
            icon = (MyImageView) convertView.findViewById(R.id.icon);
            title = (TextView) convertView.findViewById(R.id.title);
            price = (TextView) convertView.findViewById(R.id.price);
            color = (TextView) convertView.findViewById(R.id.color);
            count = (TextView) convertView.findViewById(R.id.count);
        }
    }
}
