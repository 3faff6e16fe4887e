/*
 * Drives an expandable order list in which each group is one order batch and each child is one
 * order detail inside it. getGroupView shows the batch's time and a status worked out from the
 * first detail's order state. getChildView builds a nested ItemMyOrderChildAdapter for that one
 * detail, then shows the batch totals and the action bar only on the batch's last child. Both view
 * methods inflate a fresh layout on every call and ignore convertView. Tapping a child's detail
 * link opens MyOrderDetailsActivity with the batch number.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.act.MyOrderDetailsActivity;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.my.base.utils.MyDate;
import com.my.base.view.MyFullExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的订单列表适配器
 */
public class ItemMyOrderAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<BeanOrderDetailList.Data.Content> objects = new ArrayList<>();

    public ItemMyOrderAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<BeanOrderDetailList.Data.Content> getObjects() {
        return objects;
    }

    public void setObjects(List<BeanOrderDetailList.Data.Content> objects) {
        this.objects = objects;
    }

    @Override
    public int getGroupCount() {
        // Returns the number of batches, which is 0 for an empty list.
        return objects.size() == 0 ? 0 : objects.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The empty check returns 0 before any indexing; otherwise the count is the size of that
        // batch's detail list.
        return objects.size() == 0 ? 0 : objects.get(groupPosition).getOrderDetailList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return objects.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return objects.get(groupPosition).getOrderDetailList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they change whenever the data moves, which is why
        // hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView=layoutInflater.inflate(R.layout.item_my_order_group,null);
        final BeanOrderDetailList.Data.Content object = (BeanOrderDetailList.Data.Content) getGroup(groupPosition);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        tvTime.setText(MyDate.getTime2(object.getOrderDate()));
        // The status comes from the first detail's order alone, so an empty detail list would
        // throw here. State 3 is further split by flag1 into paid, refund requested and refunded,
        // and a state outside 0 to 6 (or a flag1 outside 0 to 2) leaves the text as it was
        // inflated.
        switch (object.getOrderDetailList().get(0).getOrderDTO().getOrderState()){
            case 0:
                tvStatus.setText("等待付款");
                break;
            case 1:
                tvStatus.setText("支付超时取消");
                break;
            case 2:
                tvStatus.setText("用户取消");
                break;
            case 3:
                if (object.getOrderDetailList().get(0).getOrderDTO().getFlag1()==0) {
                    tvStatus.setText("已支付");
                }else if (object.getOrderDetailList().get(0).getOrderDTO().getFlag1()==1){
                    tvStatus.setText("已申请退款");
                }else if (object.getOrderDetailList().get(0).getOrderDTO().getFlag1()==2) {
                    tvStatus.setText("已退款");
                }
                break;
            case 4:
                tvStatus.setText("已发货");
                break;
            case 5:
                tvStatus.setText("已收货");
                break;
            case 6:
                tvStatus.setText("全退");
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView=layoutInflater.inflate(R.layout.item_my_order_child,null);
        final BeanOrderDetailList.Data.Content.OrderDetail object = (BeanOrderDetailList.Data.Content.OrderDetail) getChild(groupPosition, childPosition);
        final BeanOrderDetailList.Data.Content group = (BeanOrderDetailList.Data.Content) getGroup(groupPosition);

        MyFullExpandableListView elv=(MyFullExpandableListView) convertView.findViewById(R.id.elv);
        // Each child row holds a nested list of only this child's detail.
        ItemMyOrderChildAdapter adapter = new ItemMyOrderChildAdapter(context);
        elv.setAdapter(adapter);
        adapter.setObjects(Collections.singletonList(object));
        adapter.notifyDataSetChanged();
        // The count is read before any group is expanded, and the loop then expands each group so
        // the nested list shows its rows open.
        int groupCount = elv.getCount();
        for (int b=0; b<groupCount; b++){
            elv.expandGroup(b);
        }

        final TextView tvCoupon = (TextView) convertView.findViewById(R.id.tv_total_coupon);
        final TextView tvTotalNum = (TextView) convertView.findViewById(R.id.tv_total_num);
        final TextView tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
        TextView tvDetail = (TextView) convertView.findViewById(R.id.tv_order_detail);
        Button btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
        Button btnPay = (Button) convertView.findViewById(R.id.btn_pay);
        View view1 = convertView.findViewById(R.id.view1);
        View view2 = convertView.findViewById(R.id.view2);
        View view3 = convertView.findViewById(R.id.view3);
        LinearLayout llTotal = (LinearLayout) convertView.findViewById(R.id.ll_total);
        LinearLayout llPayStatus = (LinearLayout) convertView.findViewById(R.id.ll_pay_status);

        // A null coupon list and an empty one both read as no coupon used; otherwise the count is
        // shown, so two coupons give "使用2张优惠券".
        if (group.getCouponList()==null || group.getCouponList().size()==0){
            tvCoupon.setText("未使用优惠券");
        }else {
            tvCoupon.setText("使用"+group.getCouponList().size()+"张优惠券");
        }
        // The totals cover the whole batch, not just this child: cont adds the num of every entity
        // in every detail, so details whose entity nums are 1 and 2, and 3, give "共6件商品".
        int cont = 0;
        for (int i = 0 ; i < group.getOrderDetailList().size() ; i++){
            for (int s=0;s<group.getOrderDetailList().get(i).getOrderDetailEntities().size();s++){
                cont += Integer.valueOf(group.getOrderDetailList().get(i).getOrderDetailEntities().get(s).getNum());
            }
        }
        // Each detail's real amount is in cents; they are summed as a long and divided once, so
        // 1999 plus 500 gives "24.99".
        long orderRealAmount = 0;
        for (int n = 0 ; n < group.getOrderDetailList().size() ; n++){
            orderRealAmount += group.getOrderDetailList().get(n).getOrderDTO().getOrderRealAmount();
        }
        tvTotalNum.setText("共"+cont+"件商品");
        tvTotalPrice.setText(String.format("%.2f",orderRealAmount/100.0));

        // The details screen receives only a source tag and the batch number, not this child's own
        // detail.
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyOrderDetailsActivity.class);
                intent.putExtra("fromWhere","MyOrderFragment");
                intent.putExtra("batchNo",group.getBatchNo());
                context.startActivity(intent);
            }
        });

        // 合计与支付栏只在组内最后一项显示
        if (isLastChild){
            view1.setVisibility(View.GONE);
            llTotal.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            llPayStatus.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
        }else {
            view1.setVisibility(View.VISIBLE);
            llTotal.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            llPayStatus.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list from treating child rows as selectable; taps are handled
        // by the detail link's own listener.
        return false;
    }
}
