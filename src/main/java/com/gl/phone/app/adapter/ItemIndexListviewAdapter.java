/*
 * Lists home page products: each row shows an image, the name, a line of spec values, the current
 * price and, when an original price exists, the struck-through original price and the saving.
 * getView reuses rows through a ViewHolder tag, and initializeViews binds the product at that
 * position. Prices arrive as integer cents and are shown as yuan with two decimals.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanProduct;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页商品列表适配器
 */
public class ItemIndexListviewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<BeanProduct.Data.Content> list = new ArrayList<>();

    public ItemIndexListviewAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<BeanProduct.Data.Content> list) {
        this.list = list;
    }

    public List<BeanProduct.Data.Content> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView){
            convertView = layoutInflater.inflate(R.layout.item_index_listview,null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews((BeanProduct.Data.Content) getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    protected class ViewHolder{
        private MyImageView icon;
        private TextView name;
        private TextView date;
        private TextView newPrice;
        private TextView oldPrice;
        private TextView tag1;
        private TextView tag2;

        public ViewHolder(View view){
            this.icon = (MyImageView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
            this.date = (TextView) view.findViewById(R.id.date);
            this.newPrice = (TextView) view.findViewById(R.id.new_price);
            this.oldPrice = (TextView) view.findViewById(R.id.old_price);
            this.tag1 = (TextView) view.findViewById(R.id.tag1);
            this.tag2 = (TextView) view.findViewById(R.id.tag2);
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加删除线
        }
    }

    private void initializeViews(BeanProduct.Data.Content object, final ViewHolder holder){
        Glide.with(context).load(object.getResourceUrl()).into(holder.icon);
        holder.name.setText(object.getProductName());
        StringBuffer sb = new StringBuffer();
        // Each spec name is split on "-" and only the second piece is kept, so every spec name
        // needs a hyphen; "Color-Red" and "Size-L" give "Red;  L;  ".
        for (int i = 0;i<object.getSpecListNames().size();i++){
            sb.append(object.getSpecListNames().get(i).split("-")[1]);
            sb.append(";  ");
        }
        holder.date.setText(sb);
        // Dividing by 100.0 turns cents into yuan before formatting; for example 12345 becomes
        // "￥123.45".
        holder.newPrice.setText("￥"+String.format("%.2f",object.getPrice()/100.0));
        // A null original price means no discount, so the old price and the saving tag are set to
        // GONE and take no room in the row.
        if (object.getOriginalPrice()!=null){
            holder.oldPrice.setVisibility(View.VISIBLE);
            holder.tag1.setVisibility(View.VISIBLE);
            holder.oldPrice.setText("￥"+String.format("%.2f",object.getOriginalPrice()/100.0));
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加删除线
            // The saving is subtracted in cents and only then formatted; an original price of
            // 15000 and a price of 12345 give "省26.55".
            holder.tag1.setText("省"+String.format("%.2f",(object.getOriginalPrice()-object.getPrice())/100.0));
        }else {
            holder.oldPrice.setVisibility(View.GONE);
            holder.tag1.setVisibility(View.GONE);
        }
    }
}
