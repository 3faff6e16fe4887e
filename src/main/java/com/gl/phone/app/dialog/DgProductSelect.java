/*
 * Bottom dialog for choosing a product's spec options and a quantity, then adding it to the cart
 * or asking for a stock notice. initView turns the spec groups into BeanFilter groups, preselects
 * the first option of each group and records it in selectedMap under the group's index. The inner
 * adapter draws each group as a single-choice row of tags and updates selectedMap on each tap.
 * When every group holds an option with an id, a tap posts an EventProductSelect carrying
 * selectedMap. setSku redraws the picture, price and notification button and resets the quantity,
 * and the buttons report the map, SKU and quantity through OkListener.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanFilter;
import com.gl.phone.app.bean.BeanProductInfo;
import com.gl.phone.app.bean.BeanProductSku;
import com.gl.phone.app.event.EventProductSelect;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyBottomDialog;
import com.my.base.view.MyFlowLayout;
import com.my.base.view.MyFlowLayoutAdapter;
import com.my.base.view.MyFlowViewGroup;
import com.my.base.view.MyFullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 产品选择对话框
 */

public class DgProductSelect extends MyBottomDialog implements View.OnClickListener {

    private ImageView ivClose;
    private ImageView icon;
    private TextView name;
    private TextView price;
    private TextView tag;
    private MyFullListView listView;
    private RelativeLayout rlMinus;
    private TextView tvNum;
    private RelativeLayout rlPlus;
    private Button btnAddCart;
    private Button btnNotification;


    /**
     * SKU shown by the dialog; rl_plus dereferences it, so setSku must have run before that button
     * is tapped.
     */
    private BeanProductSku sku;

    /**
     * Quantity to buy, never below 1; rl_plus caps it at the SKU's sellable stock, and setSku or a
     * complete new selection puts it back to 1.
     */
    private int num = 1;
    private Context context;

    private List<BeanProductInfo.Data.SpecList> specList = new ArrayList<>();
    private List<BeanFilter> beanFilterList = new ArrayList<>();
    /**
     * Chosen option per spec group, keyed by the group's index in beanFilterList; onClick and the
     * tag listener read keys 0 to size-1, so every index in that range must be present.
     */
    private Map<Integer, BeanFilter> selectedMap = new HashMap<>();
    private String mName;

    public DgProductSelect(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Caller-supplied value handed back unchanged as the last argument of OkListener.ok when
     * btn_add_cart is tapped.
     */
    private int position;

    @Override
    public int layoutId() {
        return R.layout.layout_product_select;
    }

    public void setSku(BeanProductSku sku) {
        this.sku = sku;
        upDateView(sku);
    }

    /**
     * Only stores the groups and the title; initView is what reads them, so they appear only if
     * they are set before initView runs.
     */
    public void setSpecList(List<BeanProductInfo.Data.SpecList> specList, String name) {
        this.specList = specList;
        mName = name;
    }

    @Override
    public void initView() {
        ivClose = (ImageView) findViewById(R.id.close);
        icon = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        tag = (TextView) findViewById(R.id.tag);
        listView = (MyFullListView) findViewById(R.id.listView);
        rlMinus = (RelativeLayout) findViewById(R.id.rl_minus);
        tvNum = (TextView) findViewById(R.id.tv_num);
        rlPlus = (RelativeLayout) findViewById(R.id.rl_plus);
        tvNum.setText(String.valueOf(num));
        btnAddCart = (Button) findViewById(R.id.btn_add_cart);
        btnNotification = (Button) findViewById(R.id.btn_notification);

        ivClose.setOnClickListener(this);
        rlMinus.setOnClickListener(this);
        rlPlus.setOnClickListener(this);
        btnAddCart.setOnClickListener(this);
        btnNotification.setOnClickListener(this);
        name.setText(mName);

        ItemProductSelectAdapter adapter = new ItemProductSelectAdapter(context);
        listView.setAdapter(adapter);
        // Builds one BeanFilter group per spec, titled with the spec name, whose filters are that
        // spec's options with their id and value; the first option of each group starts selected.
        for (int i = 0; i < specList.size(); i++) {
            BeanFilter beanFilter = new BeanFilter();
            beanFilter.setTitle(specList.get(i).getSpecName());
            List<BeanProductInfo.Data.SpecList.SpecOptionList> specOptionList = specList.get(i).getSpecOptionList();
            ArrayList<BeanFilter> beanFilters = new ArrayList<>();
            for (int j = 0; j < specOptionList.size(); j++) {
                BeanFilter option = new BeanFilter();
                option.setId(specOptionList.get(j).getOptionId());
                option.setTitle(specOptionList.get(j).getOptionValue());
                if (j == 0) {
                    option.setSelect(true);
                }
                beanFilters.add(option);
            }
            beanFilter.setFilters(beanFilters);
            beanFilterList.add(beanFilter);
        }
        // Seeds the selection with each group's first option so the dialog opens with a full
        // choice; a group with no options would make get(0) throw.
        for (int i = 0; i < beanFilterList.size(); i++) {
            ArrayList<BeanFilter> filters = beanFilterList.get(i).getFilters();
            selectedMap.put(i, filters.get(0));
        }
        adapter.setObjects(beanFilterList);
        adapter.notifyDataSetChanged();
    }

    private void upDateView(BeanProductSku sku) {
        if (MyTextString.checkStr(sku.getData().getSkuUrl())) {
            Glide.with(context).load(sku.getData().getSkuUrl()).into(icon);
        }
        if (sku.getData().getSkuPrice() != null) {
            // The SKU price is in hundredths, so 12345 is shown as ￥123.45.
            price.setText("￥" + String.format("%.2f", sku.getData().getSkuPrice().doubleValue() / 100));
        } else {
            price.setText("暂无库存");
        }
        // The notification button is shown only when sellable stock is null or not above zero.
        if (sku.getData().getStockNumSell() != null && sku.getData().getStockNumSell() > 0) {
            btnNotification.setVisibility(View.GONE);
        } else {
            btnNotification.setVisibility(View.VISIBLE);
        }
        // A new SKU always restarts the quantity at 1, both in the field and on screen.
        num = 1;
        tvNum.setText(String.valueOf(num));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
            return;
        }
        // Passes over every group and runs the action only at the last index, so any group whose
        // id fails checkStr shows a toast and stops the tap; with an empty selectedMap only close
        // does anything.
        for (int i = 0; i < selectedMap.size(); i++) {
            if (!MyTextString.checkStr(selectedMap.get(i).getId())) {
                MyToast.show(context, "请先选择型号配置");
                return;
            }
            if (i == selectedMap.size() - 1) {
                switch (v.getId()) {
                    case R.id.rl_minus:
                        if (num > 1) {
                            num--;
                            tvNum.setText(String.valueOf(num));
                        }
                        break;
                    case R.id.rl_plus:
                        // A null stock count blocks increasing the quantity.
                        if (sku.getData().getStockNumSell() == null) {
                            MyToast.show(context, "没有库存了");
                            return;
                        }
                        // Example: with stock 3 and num 3 the toast is shown and num stays 3.
                        if (num < sku.getData().getStockNumSell()) {
                            num++;
                            tvNum.setText(String.valueOf(num));
                        } else {
                            MyToast.show(context, "没有更多库存了");
                        }
                        break;
                    case R.id.btn_add_cart:
                        // listener must have been set through setListener; add to cart passes the
                        // stored position.
                        listener.ok(selectedMap, sku, num, position);
                        break;
                    case R.id.btn_notification:
                        // The notification button passes the constant 2 in the position slot.
                        listener.ok(selectedMap, sku, num, 2);
                        break;
                }

            }
        }
    }

    /**
     * List adapter with one row per spec group, showing the group title over a flow layout of that
     * group's options.
     */
    public class ItemProductSelectAdapter extends BaseAdapter {

        private Context context;
        private List<BeanFilter> objects = new ArrayList<>();
        private LayoutInflater layoutInflater;

        public ItemProductSelectAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        public void setObjects(List<BeanFilter> objects) {
            this.objects = objects;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public BeanFilter getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a holder only for a new row; recycled rows reuse the holder from
            // their tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_menufilter_screen, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            initializeViews(getItem(position), holder, position);
            return convertView;
        }


        private void initializeViews(final BeanFilter bean, final ViewHolder holder, final int position) {
            holder.title.setText(bean.getTitle());
            // A maximum of 1 makes each group single-choice.
            holder.mfl.setMaxSelectCount(1);
            holder.mfl.setAdapter(new MyFlowLayoutAdapter<BeanFilter>(bean.getFilters()) {
                // The position and bean parameters here are the option's and shadow the outer
                // ones; the tag listener below uses the group and its row index instead.
                @Override
                public View getView(MyFlowViewGroup parent, int position, BeanFilter bean) {
                    TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_product_select, holder.mfl, false);
                    // Selected options get the selected drawable and white text; the others get
                    // the unselected drawable and dark grey text.
                    if (bean.isSelect()) {
                        tv.setBackground(context.getResources().getDrawable(R.drawable.selector_price_select));
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setBackground(context.getResources().getDrawable(R.drawable.selector_price_unselect));
                        tv.setTextColor(Color.parseColor("#333333"));
                    }
                    tv.setText(bean.getTitle());
                    return tv;
                }
            });
            holder.mfl.setOnTagClickListener(new MyFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int idx, MyFlowViewGroup parent) {
                    // Clears every option in the group, then toggles by reference: a tap on an
                    // option other than the stored one selects and stores it, while a tap on the
                    // stored one deselects it and puts a new BeanFilter under the key, so the map
                    // keeps one entry per group.
                    for (int i = 0; i < bean.getFilters().size(); i++) {
                        bean.getFilters().get(i).setSelect(false);
                    }
                    if (selectedMap.get(position) != bean.getFilters().get(idx)) {
                        bean.getFilters().get(idx).setSelect(true);
                        selectedMap.put(position, bean.getFilters().get(idx));
                    } else {
                        bean.getFilters().get(idx).setSelect(false);
                        selectedMap.put(position, new BeanFilter());
                    }
                    // Redraws the tags so the changed select flags show.
                    holder.mfl.onChanged();
                    // Posts the selection only when every group holds an option with an id, and
                    // then resets the quantity to 1.
                    for (int i = 0; i < selectedMap.size(); i++) {
                        if (!MyTextString.checkStr(selectedMap.get(i).getId())) {
                            return false;
                        }
                        if (i == selectedMap.size() - 1) {
                            EventBus.getDefault().post(new EventProductSelect(selectedMap));
                            num = 1;
                            tvNum.setText(num+"");
                        }
                    }
                    // Always returns false, whether or not the selection was posted.
                    return false;
                }
            });
        }

        protected class ViewHolder {

            private TextView title;
            private MyFlowLayout mfl;

            public ViewHolder(View view) {
                title = view.findViewById(R.id.title);
                mfl = view.findViewById(R.id.mfl);
            }
        }
    }


    /**
     * Adapter for one group's options as list rows: a selected option gets an enabled background
     * and white text, any other a disabled background and dark text.
     */
    public class ItemProductSelectChildAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        private ArrayList<BeanFilter> objects = new ArrayList<>();

        public void setObjects(ArrayList<BeanFilter> objects) {
            this.objects = objects;
        }

        public ItemProductSelectChildAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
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
            ViewHolder genericViewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_menufilter_screen_item, null);
                genericViewHolder = new ViewHolder(convertView);
                convertView.setTag(genericViewHolder);
            }
            genericViewHolder = (ViewHolder) convertView.getTag();
            initializeViews((BeanFilter) getItem(position), genericViewHolder, position);
            return convertView;
        }

        protected class ViewHolder {
            private TextView title;
            private FrameLayout bg;

            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                bg = (FrameLayout) view.findViewById(R.id.bg);
            }
        }

        private void initializeViews(BeanFilter object, ViewHolder holder, int position) {
            holder.title.setText(object.getTitle());
            if (object.isSelect()) {
                holder.bg.setEnabled(true);
                holder.title.setTextColor(Color.WHITE);
            } else {
                holder.bg.setEnabled(false);
                holder.title.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    private OkListener listener;

    public void setListener(OkListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selection map, the current SKU, the quantity, and either the stored position
     * (add to cart) or 2 (notification).
     */
    public interface OkListener {
        void ok(Map<Integer, BeanFilter> map, BeanProductSku sku, int num, int position);
    }

}
