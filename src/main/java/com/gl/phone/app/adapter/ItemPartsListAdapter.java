/*
 * Feeds a RecyclerView with parts from ResPart. Each cell shows image, product name and price, and
 * opens ProductInfoActivity with the part's product id when tapped. A divider under each cell is
 * hidden for the last cell when the count is odd and for the last two when it is even. setObjects
 * swaps the list by reference without notifying, so the RecyclerView redraws only when the caller
 * notifies it.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.response.ResPart;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemPartsListAdapter extends RecyclerView.Adapter<ItemPartsListAdapter.ItemViewHolder> {
    /**
     * Parts in display order. The list starts empty so getItemCount is 0 before setObjects.
     */
    private List<ResPart.Data.Content> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ItemPartsListAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<ResPart.Data.Content> getObjects() {
        return objects;
    }

    /**
     * Unlike the other adapters' setters, this keeps the old list untouched and only replaces the
     * reference.
     */
    public void setObjects(List<ResPart.Data.Content> objects) {
        this.objects = objects;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.item_parts_list, null);
        ItemViewHolder holder = new ItemViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        Glide.with(context).load(objects.get(position).getResourceUrl()).into(holder.miv);
        holder.tvName.setText(objects.get(position).getProductName());

        // Prices are held in hundredths: 2550 is shown as 25.50. A null price throws on
        // longValue().
        holder.tvPrice.setText(String.format("%.2f",Double.valueOf(objects.get(position).getPrice().longValue())/100));
        //跳转商品详情
        holder.llParts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler looks up objects at the bound position when tapped, so that index
                // must still exist in the current list.
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("productId",objects.get(position).getProductId());
                intent.putExtra("isProduct",false);
                context.startActivity(intent);
            }
        });

        //分割线
        if (objects.size()%2==0){//满偶数个
            if (position==objects.size()-1||position==objects.size()-2){
                holder.divider.setVisibility(View.GONE);
            }else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        }else{//满奇数个
            if (position==objects.size()-1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Views looked up once when a cell is created and reused on every bind.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final MyImageView miv;
        private final TextView tvName;
        private final TextView tvPrice;
        private final TextView tvOldPrice;
        private final LinearLayout llParts;
        private final View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            miv = (MyImageView) itemView.findViewById(R.id.item_miv_part_list);
            tvName = (TextView) itemView.findViewById(R.id.item_tv_name_part_list);
            tvPrice = (TextView) itemView.findViewById(R.id.item_tv_price_part_list);
            tvOldPrice = (TextView) itemView.findViewById(R.id.item_tv_old_price_part_list);
            llParts = (LinearLayout) itemView.findViewById(R.id.ll_parts);
            divider = itemView.findViewById(R.id.view);
        }
    }

}
