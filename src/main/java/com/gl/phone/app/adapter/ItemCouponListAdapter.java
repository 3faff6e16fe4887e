/*
 * Shows filtered coupons, each with a checkbox, and keeps the user's choice in selectMap, a map of
 * numbered slots whose size the caller sets through setSelectMap. A row's box is ticked only when
 * that exact coupon object sits in a slot. A click runs selectQuan, which rewrites the slots and
 * the selected flags according to the coupon type, and then notifyDataSetChanged redraws every row
 * so the boxes follow the slots. Type 0 is a store-wide coupon, 1 a category coupon and 2 a
 * single-product coupon, as the labels in initializeViews show.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanCouponFilter;
import com.my.base.utils.MyDate;
import com.my.base.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemCouponListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<BeanCouponFilter> objects = new ArrayList<>();
    /**
     * Slots are keyed 0 to size-1, and every loop here walks the keys over that range, so the
     * caller must fill every key before a row is clicked. A slot whose coupon has no available
     * type counts as free.
     */
    private Map<Integer, BeanCouponFilter> selectMap = new HashMap<>();

    public ItemCouponListAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public Map<Integer, BeanCouponFilter> getSelectMap() {
        return selectMap;
    }

    public void setSelectMap(Map<Integer, BeanCouponFilter> selectMap) {
        this.selectMap = selectMap;
    }

    public List<BeanCouponFilter> getObjects() {
        return objects;
    }

    public void setObjects(List<BeanCouponFilter> objects) {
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
            convertView = layoutInflater.inflate(R.layout.item_coupon_list, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        final BeanCouponFilter object = (BeanCouponFilter) getItem(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
//		0公用,1分类,2单品
        initializeViews(object, viewHolder, position);
        return convertView;
    }

    private void initializeViews(final BeanCouponFilter object, ViewHolder holder, final int position) {
        // Dividing the Long by 100 is integer division, so a denomination of 2550 shows as 25 and
        // the remainder is dropped.
        holder.tvPrice.setText("" + Long.valueOf(object.getDenomination()) / 100);
        holder.tvContent.setText("满" + Long.valueOf(object.getThreshold()) / 100 + "元可用");
        holder.tvName.setText(object.getCouponName());
        if (object.getAvailableTypes() == 0) {
            holder.couponName.setText("可用于购买全场商品");
            holder.type.setText("全场券");
        } else if (object.getAvailableTypes() == 1) {
            holder.couponName.setText("可用于购买" + object.getProductCategoryName() + "分类");
            holder.type.setText("分类券");
        } else if (object.getAvailableTypes() == 2) {
            holder.couponName.setText("可用于购买" + object.getProductName() + "商品");
            holder.type.setText("商品券");

        }
        holder.tvDate.setText(MyDate.getDate1(object.getStartTime()) + "-" + MyDate.getDate1(object.getEndTime()));

        // Coupons are compared by identity, not equals, so a row is ticked only when that same
        // instance was stored. The box is set on a recycled row only when the map has at least one
        // slot.
        for (int i = 0; i < selectMap.size(); i++) {
            if (object == selectMap.get(i)) {
                holder.cb.setChecked(true);
                break;
            } else {
                holder.cb.setChecked(false);
            }
        }
        // The listener reads the box after the click has already toggled it, so isChecked is the
        // new state the user asked for.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                selectQuan(object, isChecked);
                // The redraw rebuilds every box from selectMap, so a tick that the rules refused
                // is undone on screen.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Clears the selected flag on every listed coupon and fills each slot with a fresh
     * BeanCouponFilter, keeping the number of slots unchanged.
     */
    private void cancelAllChecked() {
        for (int j = 0; j < objects.size(); j++) {
            objects.get(j).setSelected(false);
        }
        for (int i = 0; i < selectMap.size(); i++) {
            selectMap.put(i, new BeanCouponFilter());
        }
    }

    /**
     * 全场券仅能选择一张  分类券可用于多种  但是两个用户是同一种类型的分类券  商品等和分类同理
     *
     * @param b
     * @param isChecked
     */
    private void selectQuan(BeanCouponFilter b, boolean isChecked) {
        MyLog.i("优惠券", "isChecked:" + isChecked + "   b.getAvailableTypes():" + b.getAvailableTypes());
        if (isChecked) {
            // A store-wide coupon clears everything else and then fills every slot, so while it is
            // chosen no slot is free for another coupon. With three slots, the map becomes [b, b,
            // b].
            if (b.getAvailableTypes() == 0) {
                cancelAllChecked();
                b.setSelected(true);
                for (int i = 0; i < selectMap.size(); i++) {
                    selectMap.put(i, b);
                }
            } else if (b.getAvailableTypes() == 1) {
                // An empty slot 0 means nothing is chosen yet. b takes slot 0, the other slots are
                // emptied, and the method returns.
                if (selectMap.get(0).getAvailableTypes() == null) {
                    for (int i = 0; i < selectMap.size(); i++) {
                        if (i == 0) {
                            b.setSelected(true);
                            selectMap.put(0, b);
                        } else {
                            selectMap.put(i, new BeanCouponFilter());
                        }
                    }
                    return;
                }
                // Category coupons are already chosen, so b goes into the first slot that holds
                // the same category id or is free. With three slots [A, free, free], a category-B
                // coupon lands in slot 1 and a second A coupon replaces slot 0. If every slot
                // holds another category, b is not stored.
                if (selectMap.get(0).getAvailableTypes() == 1) {
                    for (int i = 0; i < selectMap.size(); i++) {
                        if (b.getProductCategoryId().equals(selectMap.get(i).getProductCategoryId()) ||
                                selectMap.get(i).getAvailableTypes() == null) {
                            b.setSelected(true);
                            selectMap.put(i, b);
                            break;
                        }
                    }
                } else {
                    // Slot 0 holds a coupon of another type, so that choice is dropped and b
                    // starts a new selection in slot 0.
                    cancelAllChecked();
                    for (int i = 0; i < selectMap.size(); i++) {
                        if (i == 0) {
                            b.setSelected(true);
                            selectMap.put(0, b);
                        } else {
                            selectMap.put(i, new BeanCouponFilter());
                        }
                    }
                }
            } else if (b.getAvailableTypes() == 2) {
                if (selectMap.get(0).getAvailableTypes() == null) {
                    for (int i = 0; i < selectMap.size(); i++) {
                        if (i == 0) {
                            b.setSelected(true);
                            selectMap.put(0, b);
                        } else {
                            selectMap.put(i, new BeanCouponFilter());
                        }
                    }
                    return;
                }
                // Product coupons follow the same rule as category coupons, but they are matched
                // by skuId instead of category id.
                if (selectMap.get(0).getAvailableTypes() == 2) {
                    for (int i = 0; i < selectMap.size(); i++) {
                        if (b.getSkuId().equals(selectMap.get(i).getSkuId()) ||
                                selectMap.get(i).getAvailableTypes() == null) {
                            b.setSelected(true);
                            selectMap.put(i, b);
                            break;
                        }
                    }
                } else {
                    cancelAllChecked();
                    b.setSelected(true);
                    for (int i = 0; i < selectMap.size(); i++) {
                        if (i == 0) {
                            selectMap.put(0, b);
                        } else {
                            selectMap.put(i, new BeanCouponFilter());
                        }
                    }
                }
            }
        } else {
            // Every slot holding b is emptied, so unticking a store-wide coupon frees all the
            // slots it filled.
            b.setSelected(false);
            for (int i = 0; i < selectMap.size(); i++) {
                if (b == selectMap.get(i)) {
                    selectMap.put(i, new BeanCouponFilter());
                }
            }
        }

    }

    protected class ViewHolder {
        private CheckBox cb;
        private FrameLayout fl;
        private TextView tvPrice;
        private TextView tvContent;
        private TextView tvName;
        private TextView tvDate;
        private TextView couponName;
        private TextView type;

        public ViewHolder(View view) {
            cb = (CheckBox) view.findViewById(R.id.cb);
            fl = (FrameLayout) view.findViewById(R.id.fl);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvName = (TextView) view.findViewById(R.id.name);
            tvDate = (TextView) view.findViewById(R.id.date);
            couponName = (TextView) view.findViewById(R.id.coupon_name);
            type = (TextView) view.findViewById(R.id.type);
        }
    }
}
