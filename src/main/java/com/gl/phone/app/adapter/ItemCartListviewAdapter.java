/*
 * Binds cart items to rows showing a selection checkbox, image, name, spec titles, a price taken
 * from cents, the quantity and an optional gift list. It reports selection changes, quantity steps
 * and long presses to callbacks set by the caller. Each row's product data comes from the item's
 * JSON string, which Gson parses on every bind. Selection is kept on the items themselves through
 * setChecked, and onChecked only signals a change, so the caller reads the items to find what is
 * selected. Rows are reused through a ViewHolder in the tag, so every field and listener is set
 * again on each bind.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class ItemCartListviewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Shown items; their checked state is the selection that the checkbox edits.
     */
    private List<OrderCartDTO> objects = new ArrayList<>();
    private OnCheckBoxChecked onCheckBoxChecked;
    private OnChangeNum onChangeNum;
    private OnLongClick longClick;

    public ItemCartListviewAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Same as the one-argument form, with the selection callback set at once.
     */
    public ItemCartListviewAdapter(Context context, OnCheckBoxChecked onCheckBoxChecked) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.onCheckBoxChecked = onCheckBoxChecked;
    }

    public List<OrderCartDTO> getObjects() {
        return objects;
    }

    public void setObjects(List<OrderCartDTO> objects) {
        // Empties the previous list in place, then keeps the new reference; notifyDataSetChanged
        // must follow for the rows to change.
        this.objects.clear();
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public OrderCartDTO getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_cart_listview, null);

            ViewHolder holder = new ViewHolder(view);

            view.setTag(holder);
        }

        initializeViews(getItem(i), (ViewHolder) view.getTag());
        return view;
    }


    private void initializeViews(final OrderCartDTO object, final ViewHolder holder) {
        // A recycled row's listener, still attached, fires on setChecked below; it takes the item
        // from this tag, so it changes the item now bound rather than the one bound before.
        holder.box.setTag(object);
        if (object.isChecked()) {
            holder.box.setChecked(true);
        } else {
            holder.box.setChecked(false);
        }

        // getChartJson must hold a JSON object with the SKU data and the filter map, because the
        // lines below read them without null checks.
        ChartJson json = new Gson().fromJson(object.getChartJson(), ChartJson.class);
        // The image loads only when checkStr accepts the URL; otherwise a recycled row's previous
        // image is cleared.
        if (MyTextString.checkStr(json.getBeanProductSku().getData().getSkuUrl())) {
            Glide.with(context).load(json.getBeanProductSku().getData().getSkuUrl()).into(holder.icon);
        } else {
            Glide.clear(holder.icon);
        }
        holder.name.setText(json.getName());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < json.getBeanFilterMap().size(); i++) {
            // Filter titles are joined with ";  ".
            sb.append(json.getBeanFilterMap().get(i).getTitle());
            if (i != json.getBeanFilterMap().size() - 1) {
                sb.append(";  ");
            }
        }
        holder.guige.setText("规格：" + sb);
        // The price is in cents: 4599 shows as ￥45.99.
        holder.price.setText("￥" + String.format("%.2f", object.getPrice().longValue() / 100.0));
        holder.num.setText("" + object.getNum());

        /**礼品列表*/
        List<ChartJson.Gift> gift = json.getGits();
        // A missing or empty gift list hides the gift area. Otherwise, every bind builds a new
        // gift adapter from the gift names and the item's num.
        if (gift == null || gift.size() == 0) {
            holder.llGift.setVisibility(View.GONE);
        } else {
            holder.llGift.setVisibility(View.VISIBLE);
            List<String> objects = new ArrayList<>();
            for (int i = 0; i < gift.size(); i++) {
                objects.add(gift.get(i).getGiftName());
            }
            ItemGiftsAdapter adapter = new ItemGiftsAdapter(context);
            holder.lvGift.setAdapter(adapter);
            adapter.setObjects(objects);
            adapter.setNum(object.getNum());
            adapter.notifyDataSetChanged();
        }

        /*商品选中问题*/
        holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((OrderCartDTO) compoundButton.getTag()).setChecked(true);
                } else {
                    ((OrderCartDTO) compoundButton.getTag()).setChecked(false);
                }

                // This also runs when setChecked in a later bind changes the state, so the
                // callback must be set before any row is rebound.
                onCheckBoxChecked.onChecked();
            }
        });

        holder.jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound is applied here: a num of 1 gives 0, and the callback decides what to
                // do with it.
                long temp = object.getNum() - 1;

                onChangeNum.onNumChanged(object, temp);
            }
        });

        holder.jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends num plus one, e.g. 3 becomes 4, and leaves the item itself unchanged for
                // the caller to update.
                long temp = object.getNum() + 1;

                onChangeNum.onNumChanged(object, temp);
            }
        });

        holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no ordinary click follows; longClick
                // must be set first.
                longClick.onLongClick(object);
                return true;
            }
        });
    }

    public void setOnCheckBoxChecked(OnCheckBoxChecked onCheckBoxChecked) {
        this.onCheckBoxChecked = onCheckBoxChecked;
    }

    public void setOnChangeNum(OnChangeNum onChangeNum) {
        this.onChangeNum = onChangeNum;
    }

    /**
     * Views found once per inflated row and reused on every bind.
     */
    protected class ViewHolder {
        LinearLayout llItem;
        private CheckBox box;
        private MyImageView icon;
        private TextView name;
        private TextView guige;
        private TextView fuwu;
        private TextView price;
        private Button jian;
        private TextView num;
        private Button jia;

        private LinearLayout llGift;
        private MyFullListView lvGift;

        public ViewHolder(View view) {
            llItem = (LinearLayout) view.findViewById(R.id.ll_item);
            box = (CheckBox) view.findViewById(R.id.box);
            icon = (MyImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            guige = (TextView) view.findViewById(R.id.guige);
            fuwu = (TextView) view.findViewById(R.id.fuwu);
            price = (TextView) view.findViewById(R.id.price);
            jian = (Button) view.findViewById(R.id.jian);
            num = (TextView) view.findViewById(R.id.num);
            jia = (Button) view.findViewById(R.id.jia);

            llGift = (LinearLayout) view.findViewById(R.id.ll_gift);
            lvGift = (MyFullListView) view.findViewById(R.id.lv_gift);
        }
    }

    /**
     * Signals that some item's checked state was set; it carries no item.
     */
    public interface OnCheckBoxChecked {
        public void onChecked();
    }

    public interface OnChangeNum {
        /**
         * num is the requested quantity, the current num plus or minus one.
         */
        public void onNumChanged(OrderCartDTO object, long num);
    }

    public void setLongClick(OnLongClick longClick) {
        this.longClick = longClick;
    }

    public interface OnLongClick {
        public void onLongClick(OrderCartDTO object);
    }
}
