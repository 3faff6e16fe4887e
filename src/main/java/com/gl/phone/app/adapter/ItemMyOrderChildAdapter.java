/*
 * Binds a list of OrderDetail items to an expandable list. Each item is a group whose header shows
 * its order DTO's name. Each of its OrderDetailEntity items is a child row showing image, product
 * name, price, spec options, quantity and any gifts. setObjects supplies the list, getGroup and
 * getChild read it by position, and the two view methods cast the results back to the bean types.
 * Children are not selectable, and the separator line is hidden under the last child of each
 * group.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.my.base.view.MyFullListView;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemMyOrderChildAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order. The list starts empty, so both counts are 0 before setObjects is
     * called.
     */
    private List<BeanOrderDetailList.Data.Content.OrderDetail> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ItemMyOrderChildAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<BeanOrderDetailList.Data.Content.OrderDetail> getObjects() {
        return objects;
    }

    /**
     * The previous list is emptied before being replaced, so a caller still holding it sees it
     * cleared, unless it is the same list given again. The new list is kept by reference.
     */
    public void setObjects(List<BeanOrderDetailList.Data.Content.OrderDetail> objects) {
        if (this.objects != objects) this.objects.clear();
        this.objects = objects;
    }

    //分组数量
    @Override
    public int getGroupCount() {
        // Always equals objects.size(), so an empty list gives 0 groups.
        return objects.size()==0?0:objects.size();
    }

    //分组里面小项数量
    @Override
    public int getChildrenCount(int groupPosition) {
        // On an empty list this returns 0 without indexing. Otherwise groupPosition must be a
        // valid group index and the group's entity list must not be null.
        return objects.size()==0?0:objects.get(groupPosition).getOrderDetailEntities().size();
    }

    //获取分组数据
    @Override
    public Object getGroup(int groupPosition) {
        return objects.get(groupPosition);
    }

    //获取分组里面小项数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return objects.get(groupPosition).getOrderDetailEntities().get(childPosition);
    }

    //获取分组id，这里用分组的位置表示
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false: after setObjects
        // the same id can point to a different order.
        return groupPosition;
    }

    //获取分组里面小项的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child's position, so children of different groups share ids such as
        // 0.
        return childPosition;
    }

    //id不稳定
    @Override
    public boolean hasStableIds() {
        return false;
    }

    //获取分组view
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not read, so nothing from a
        // previously shown group carries into this header.
        convertView = layoutInflater.inflate(R.layout.item_my_order_child_group,null);
        BeanOrderDetailList.Data.Content.OrderDetail group = (BeanOrderDetailList.Data.Content.OrderDetail) getGroup(groupPosition);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_shop_name);
        tvName.setText(group.getOrderDTO().getName());
        return convertView;
    }

    //获取分组里面小项的view
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflating afresh means the gift box and divider start from the layout defaults before
        // their visibility is set below for this child.
        convertView = layoutInflater.inflate(R.layout.item_my_order_child_child,null);
        final BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity child = (BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity) getChild(groupPosition, childPosition);
        BeanOrderDetailList.Data.Content.OrderDetail group = (BeanOrderDetailList.Data.Content.OrderDetail) getGroup(groupPosition);
        MyImageView icon = (MyImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        TextView color = (TextView) convertView.findViewById(R.id.color);
        TextView count = (TextView) convertView.findViewById(R.id.count);
        LinearLayout ll_gift = (LinearLayout) convertView.findViewById(R.id.ll_gift);
        MyFullListView lv_gift = (MyFullListView) convertView.findViewById(R.id.lv_gift);
        View view = convertView.findViewById(R.id.view1);
        //绑定展示数据
        Glide.with(context).load(child.getImgUrl()).into(icon);
        title.setText(child.getProductName());
        // Prices are held in hundredths: a payment price of 12345 is shown as 123.45. longValue()
        // throws if the price is null.
        price.setText(String.format("%.2f", Double.valueOf(child.getPaymentPrice().longValue())/100));
        // Each spec option is followed by a semicolon and two spaces, including the last, so
        // ["Red","64G"] gives "Red;  64G;  ".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < child.getSpecOption().size(); i++) {
            stringBuffer.append(child.getSpecOption().get(i));
            stringBuffer.append(";  ");
        }
        color.setText(stringBuffer.toString());
        count.setText("X"+child.getNum());

        //赠品展示
        List<BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity.OrderDetailDTO> orderDetailDTOS = child.getOrderDetailDTOS();
        // A null or empty gift list hides the gift box. Otherwise a new gift adapter is built for
        // this bind from the gift product names.
        if (orderDetailDTOS==null||orderDetailDTOS.size()==0){
            ll_gift.setVisibility(View.GONE);
        }else{
            ll_gift.setVisibility(View.VISIBLE);
            List<String> objects = new ArrayList<>();
            for (int i = 0; i < orderDetailDTOS.size(); i++) {
                objects.add(orderDetailDTOS.get(i).getProductName());
            }
            ItemGiftsAdapter itemGiftsAdapter = new ItemGiftsAdapter(context);
            lv_gift.setAdapter(itemGiftsAdapter);
            itemGiftsAdapter.setObjects(objects);
            // The child's quantity text is parsed with Long.valueOf before being handed over, so a
            // non-numeric quantity throws NumberFormatException here.
            itemGiftsAdapter.setNum(Long.valueOf(child.getNum()));
            // Needed because the adapter was attached to the list before its data was set.
            itemGiftsAdapter.notifyDataSetChanged();
        }

        //隐藏最后一个数据的线，, isLastChild->最后一个数据才会为true
        if(isLastChild){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    //子项不可被选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
