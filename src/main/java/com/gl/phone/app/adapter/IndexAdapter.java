/*
 * Binds a list of entries to list rows that show a product image, name, spec values and a price
 * taken from cents. When an original price exists, the row also shows it struck through with the
 * saving, and a tap opens ProductInfoActivity. getView reuses a row's ViewHolder from its tag, and
 * initializeViews rebinds every field, so each branch sets visibility both ways.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.bean.BeanIndex;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Shown entries; setObjects stores the caller's list reference, and rows change only after
     * notifyDataSetChanged.
     */
    private List<BeanIndex.Data.ModuleContentAppVO> objects = new ArrayList<>();

    public IndexAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<BeanIndex.Data.ModuleContentAppVO> getObjects() {
        return objects;
    }

    public void setObjects(List<BeanIndex.Data.ModuleContentAppVO> objects) {
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated and its holder stored in the tag; a recycled row reuses both.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_index_listview, null);

            ViewHolder holder = new ViewHolder(view);

            view.setTag(holder);
        }

        initializeViews((BeanIndex.Data.ModuleContentAppVO) getItem(i), (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(final BeanIndex.Data.ModuleContentAppVO object, final ViewHolder holder) {
        // Entries without stock data bind nothing, not even a click listener, so their row is
        // hidden: a recycled row would still show and open the item it held before.
        holder.llItem.setVisibility(object.getProductSkuStockEs() != null ? View.VISIBLE : View.GONE);
        if (object.getProductSkuStockEs() != null) {
            Glide.with(context).load(object.getProductSkuStockEs().getResourceUrl()).into(holder.icon);
            holder.name.setText(object.getProductSkuStockEs().getProductName());
            // Prices are whole cents: 12990 becomes ￥129.90.
            holder.newPrice.setText("￥" + String.format("%.2f", object.getProductSkuStockEs().getPrice().longValue() / 100.0));

            StringBuffer sb = new StringBuffer();
            // Each spec name must contain a hyphen. The part after the first hyphen, up to any
            // next one, is kept, so size-XL-long gives XL, and the values are joined with ";  ".
            for (int i = 0; i < object.getProductSkuStockEs().getSpecListNames().size(); i ++) {
                sb.append(object.getProductSkuStockEs().getSpecListNames().get(i).split("-")[1]);
                if (i != object.getProductSkuStockEs().getSpecListNames().size() - 1) {
                    sb.append(";  ");
                }
            }
            holder.date.setText(sb);
            // With an original price, the old price and the saving are shown; e.g. 15000 and 12990
            // give 省20.10. Without one, both are hidden, so a recycled row shows neither.
            if (object.getProductSkuStockEs().getOriginalPrice() != null) {
                holder.oldPrice.setVisibility(View.VISIBLE);
                holder.tag1.setVisibility(View.VISIBLE);
                holder.oldPrice.setText("￥" + String.format("%.2f", object.getProductSkuStockEs().getOriginalPrice().longValue() / 100.0));
                holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
                holder.tag1.setText("省" + String.format("%.2f", (object.getProductSkuStockEs().getOriginalPrice().longValue() - object.getProductSkuStockEs().getPrice().longValue()) / 100.0));
            }else{
                holder.oldPrice.setVisibility(View.GONE);
                holder.tag1.setVisibility(View.GONE);
            }

            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductInfoActivity.class);
                    // The tap passes the product id as the productId extra.
                    intent.putExtra("productId", object.getProductSkuStockEs().getProductId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Views looked up once per inflated row and reused by initializeViews.
     */
    protected class ViewHolder {
        private MyImageView icon;
        private TextView name;
        private TextView date;
        private TextView newPrice;
        private TextView oldPrice;
        private TextView tag1;
        private TextView tag2;
        private LinearLayout llItem;

        public ViewHolder(View view) {
            llItem = (LinearLayout) view.findViewById(R.id.ll_item);
            icon = (MyImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.date);
            newPrice = (TextView) view.findViewById(R.id.new_price);
            oldPrice = (TextView) view.findViewById(R.id.old_price);
            tag1 = (TextView) view.findViewById(R.id.tag1);
            tag2 = (TextView) view.findViewById(R.id.tag2);
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
        }
    }
}
