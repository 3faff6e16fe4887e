/*
 * Binds OrderDetail items to an expandable list the same way as the plain order child adapter, and
 * adds per-item return and review buttons. Groups are headed by their order DTO's name, and
 * children are OrderDetailEntity rows. Button labels and visibility come from the group's order
 * state and from the child's flag4 return state and evaluateFlag review state, read when the row
 * is bound. Clicks check those flags again, then either forward the item's ids and details to the
 * OnEvaluateListener or OnReturnListener set by the caller, or show a toast. Both listeners are
 * optional; with none set, a click that would forward does nothing.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.my.base.utils.MyToast;
import com.my.base.view.MyFullListView;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemMyOrderDetailChildAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order. The list starts empty so counts are 0 until setObjects replaces it
     * by reference.
     */
    private List<BeanOrderDetailList.Data.Content.OrderDetail> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ItemMyOrderDetailChildAdapter(Context context){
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
        // Always equals objects.size(); an empty list gives 0 groups.
        return objects.size()==0?0:objects.size();
    }

    //分组里面小项数量
    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty list returns 0 without indexing. Otherwise groupPosition must be valid and the
        // group's entity list non-null.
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
        return groupPosition;
    }

    //获取分组里面小项的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child's position, so children in different groups share ids, which
        // hasStableIds returning false allows for.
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
        // A fresh row is inflated per call and convertView is ignored, so the header never shows
        // text left from another group.
        convertView = layoutInflater.inflate(R.layout.item_my_order_child_group,null);
        BeanOrderDetailList.Data.Content.OrderDetail group = (BeanOrderDetailList.Data.Content.OrderDetail) getGroup(groupPosition);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_shop_name);
        tvName.setText(group.getOrderDTO().getName());
        return convertView;
    }

    //获取分组里面小项的view
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh inflate means buttons start from the layout's default text and visibility, and
        // any flag value not matched below keeps those defaults rather than another row's state.
        convertView = layoutInflater.inflate(R.layout.item_my_order_child_child,null);
        final BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity child = (BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity) getChild(groupPosition, childPosition);
        // Final so the review click handler can read the group's order DTO when it runs, after
        // this method has returned.
        final BeanOrderDetailList.Data.Content.OrderDetail group = (BeanOrderDetailList.Data.Content.OrderDetail) getGroup(groupPosition);
        MyImageView icon = (MyImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        TextView color = (TextView) convertView.findViewById(R.id.color);
        TextView count = (TextView) convertView.findViewById(R.id.count);
        LinearLayout ll_gift = (LinearLayout) convertView.findViewById(R.id.ll_gift);
        MyFullListView lv_gift = (MyFullListView) convertView.findViewById(R.id.lv_gift);
        View view = convertView.findViewById(R.id.view1);
        LinearLayout ll_btn_group = (LinearLayout) convertView.findViewById(R.id.ll_btn_group);
        Button btn_return = (Button) convertView.findViewById(R.id.item_btn_return);
        Button btn_pingjia = (Button) convertView.findViewById(R.id.item_btn_pingjia);
        //订单状态为5时才显示按钮
        if (group.getOrderDTO().getOrderState()==5) {
            ll_btn_group.setVisibility(View.VISIBLE);
        } else {
            ll_btn_group.setVisibility(View.GONE);
        }
        //判断商品退货状态
        if (child.getFlag4()==0) {
            btn_return.setText("退货");
            btn_pingjia.setVisibility(View.VISIBLE);
            //判断商品评价状态
            if (child.getEvaluateFlag()==0){
                btn_pingjia.setText("评价");
            }else if (child.getEvaluateFlag()==1){
                btn_pingjia.setText("已评价");
            }
        } else if (child.getFlag4()==1) {
            btn_return.setText("已申请退货");
            btn_pingjia.setVisibility(View.GONE);
        } else if (child.getFlag4()==2) {
            btn_return.setText("退货已审核");
            btn_pingjia.setVisibility(View.GONE);
        }
        //绑定展示数据
        Glide.with(context).load(child.getImgUrl()).into(icon);
        title.setText(child.getProductName());
        // Prices are held in hundredths: 12345 is shown as 123.45. A null price throws on
        // longValue().
        price.setText(String.format("%.2f", Double.valueOf(child.getPaymentPrice().longValue())/100));
        // Final because the return click handler passes this joined text as its color argument.
        // Every option, including the last, is followed by a semicolon and two spaces.
        final StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < child.getSpecOption().size(); i++) {
            stringBuffer.append(child.getSpecOption().get(i));
            stringBuffer.append(";  ");
        }
        color.setText(stringBuffer.toString());
        count.setText("X"+child.getNum());

        //赠品展示
        List<BeanOrderDetailList.Data.Content.OrderDetail.OrderDetailEntity.OrderDetailDTO> orderDetailDTOS =child.getOrderDetailDTOS();
        // A null or empty gift list hides the gift box. Otherwise a new gift adapter is built from
        // the gift product names.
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
            // Long.valueOf parses the quantity text, so a non-numeric quantity throws
            // NumberFormatException while binding.
            itemGiftsAdapter.setNum(Long.valueOf(child.getNum()));
            // Needed because the adapter was attached before its data was set.
            itemGiftsAdapter.notifyDataSetChanged();
        }

        //隐藏最后一个数据的线，, isLastChild->最后一个数据才会为true
        if(isLastChild){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }

        //评价
        btn_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (child.getEvaluateFlag()==0){
                    if (evaluateListener!=null){
                        evaluateListener.onEvaluate(child.getImgUrl(),group.getOrderDTO().getId(),group.getOrderDTO().getOrderNo(),group.getOrderDTO().getMerchantId(),child.getId(),child.getProductId());
                    }
                }else{
                    MyToast.show(context,"已经评价该商品");
                }

            }
        });
        //退货
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (child.getFlag4()==0){
                    if (returnListener!=null){
                        returnListener.onReturn(child.getImgUrl(),child.getProductName(),child.getPaymentPrice(),stringBuffer.toString(),child.getNum(),child.getId());
                    }
                }else if (child.getFlag4()==1){
                    MyToast.show(context,"已经申请退货，详情请到售后列表查看");
                }else if (child.getFlag4()==2){
                    MyToast.show(context,"退货申请已审核，详情请到售后列表查看");
                }
            }
        });
        return convertView;
    }

    //子项不可被选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    //定义提交评价接口
    public interface OnEvaluateListener{
        /**
         * The first four arguments come from the child and the group's order DTO (image URL, then
         * order id, number and merchant id). detailId and productId are the child's own ids.
         */
        void onEvaluate(String imgurl,String orderId,String orderNo,String merchantId,String detailId,String productId);
    }
    /**
     * Null until setEvaluateListener is called. Because click handlers read this field when
     * clicked, a listener set after binding still receives later clicks.
     */
    private OnEvaluateListener evaluateListener;
    public void setEvaluateListener(OnEvaluateListener evaluateListener){
        this.evaluateListener = evaluateListener;
    }

    //定义退货接口
    public interface OnReturnListener{
        /**
         * paymentPrice is the unscaled value in hundredths, and color carries the joined
         * spec-option text with its trailing separators.
         */
        void onReturn(String imgurl,String productName,Long paymentPrice,String color,String num,String detailId);
    }
    /**
     * Null until setReturnListener is called and read at click time, so a null listener makes a
     * flag4 0 click do nothing.
     */
    private OnReturnListener returnListener;
    public void setReturnListener(OnReturnListener returnListener){
        this.returnListener = returnListener;
    }


}
