/*
 * Shows the cart lines of an order being confirmed. Each OrderCartDTO keeps its product data as a
 * JSON string, which initializeViews parses with Gson into ChartJson on every bind. The parsed
 * data supplies the SKU image URL, name, filter titles and gifts, while price and quantity come
 * from the DTO itself. Rows are recycled through a ViewHolder kept as the view's tag. Each bind
 * resets the image, texts and gift box for the current line.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.ChartJson;
import com.gl.phone.app.bean.OrderCartDTO;
import com.google.gson.Gson;
import com.my.base.utils.MyTextString;
import com.my.base.view.MyFullListView;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemOrderConfirmAdapter extends BaseAdapter {
    /**
     * Cart lines in display order. The list starts empty so getCount is 0 before setObjects.
     */
    private List<OrderCartDTO> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ItemOrderConfirmAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<OrderCartDTO> getObjects() {
        return objects;
    }

    /**
     * Clears the previous list before replacing it unless the same list is passed back, so a
     * caller holding the old list sees it emptied. The new list is kept by reference.
     */
    public void setObjects(List<OrderCartDTO> objects) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookup happen only for new rows; recycled rows reuse the ViewHolder
        // stored in their tag.
        if (convertView==null){
            convertView = layoutInflater.inflate(R.layout.item_order_confirm, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        OrderCartDTO orderCartDTO = (OrderCartDTO) getItem(position);
        initializeViews(orderCartDTO, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(OrderCartDTO orderCartDTO, ViewHolder holder) {

        // The JSON is parsed on each bind, not cached. Gson returns null for a null string, so the
        // chained getters below need the JSON and its SKU data to be present.
        ChartJson chartJson = new Gson().fromJson(orderCartDTO.getChartJson(), ChartJson.class);
        String skuUrl = chartJson.getBeanProductSku().getData().getSkuUrl();
        // Glide only loads when checkStr accepts the URL. Otherwise a recycled row's image of its
        // previous item is cleared.
        if (MyTextString.checkStr(skuUrl)){
            Glide.with(context).load(skuUrl).into(holder.icon);
        }else {
            Glide.clear(holder.icon);
        }
        holder.name.setText(chartJson.getName());
        StringBuffer stringBuffer = new StringBuffer();
        // Titles are joined with a semicolon and two spaces only between them: ["Red","64G"] gives
        // "Red;  64G", and an empty map leaves only the label.
        for (int i = 0; i < chartJson.getBeanFilterMap().size(); i++) {
            stringBuffer.append(chartJson.getBeanFilterMap().get(i).getTitle());
            if (i!=chartJson.getBeanFilterMap().size()-1){
                stringBuffer.append(";  ");
            }

        }
        holder.guige.setText("规格："+stringBuffer);
        // Hundredths are converted to units and prefixed with the currency sign: 9900 is shown as
        // ￥99.00.
        holder.price.setText("￥"+String.format("%.2f",Double.valueOf(orderCartDTO.getPrice().longValue())/100));
        holder.num.setText("X"+orderCartDTO.getNum());

        List<ChartJson.Gift> gifts = chartJson.getGits();
        // A null or empty gift list hides the gift box. Otherwise a new gift adapter is built from
        // the gift names for this bind.
        if (gifts==null||gifts.size()==0){
            holder.llGift.setVisibility(View.GONE);
        }else{
            holder.llGift.setVisibility(View.VISIBLE);
            List<String> objects = new ArrayList<>();
            for (int i = 0; i < gifts.size(); i++) {
                objects.add(gifts.get(i).getGiftName());
            }
            ItemGiftsAdapter itemGiftsAdapter = new ItemGiftsAdapter(context);
            holder.lvGift.setAdapter(itemGiftsAdapter);
            itemGiftsAdapter.setObjects(objects);
            itemGiftsAdapter.setNum(orderCartDTO.getNum());
            // Needed because the adapter was attached to the list before its data was set.
            itemGiftsAdapter.notifyDataSetChanged();
        }

    }



    /**
     * Views found once per inflated row and reused each time the row is rebound.
     */
    protected class ViewHolder {
        private MyImageView icon;
        private TextView name, guige, fuwu, price, num;
        private LinearLayout llGift;
        private MyFullListView lvGift;

        public ViewHolder(View itemView) {
            icon = (MyImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            guige = (TextView) itemView.findViewById(R.id.guige);
            fuwu = (TextView) itemView.findViewById(R.id.fuwu);
            price = (TextView) itemView.findViewById(R.id.price);
            num = (TextView) itemView.findViewById(R.id.num);
            llGift = (LinearLayout) itemView.findViewById(R.id.ll_gift);
            lvGift = (MyFullListView) itemView.findViewById(R.id.lv_gift);

        }
    }

}
