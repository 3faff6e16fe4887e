/*
 * Shows after-sale orders, one row per ResReturnOrder content item, with its date, a status text,
 * a nested list of the order's products and one action button. The nested list gets its own
 * ReturnOrderAdapter, built anew at each bind and fed that order's customer details. The type
 * field, set by the caller, picks both the button label and what a click opens. Type 0 opens the
 * after-sale request screen, filled from the first product. Any other value opens the after-sale
 * detail screen, keyed by the order's after-sale id.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.act.ReturnOrderDetailsActivity;
import com.gl.phone.app.act.ReturnRequestActivity;
import com.gl.phone.app.response.ResReturnOrder;
import com.my.base.utils.MyDate;
import com.my.base.view.MyFullListView;

import java.util.ArrayList;
import java.util.List;

public class ItemReturnAdapter extends BaseAdapter {
    private List<ResReturnOrder.Data.Content> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Defaults to 0. The label reads it at bind time, but the click listener reads it when
     * clicked. A change therefore alters click targets at once, while labels change only after the
     * list is redrawn.
     */
    private int type;   //0申请售后 其他查看详情

    public ItemReturnAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ResReturnOrder.Data.Content> getObjects() {
        return objects;
    }

    public void setObjects(List<ResReturnOrder.Data.Content> objects) {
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
            convertView = layoutInflater.inflate(R.layout.item_return_order, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ResReturnOrder.Data.Content object = (ResReturnOrder.Data.Content) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(object, holder);
        return convertView;
    }

    private void initializeViews(ResReturnOrder.Data.Content object, ViewHolder holder) {
        holder.date.setText(MyDate.getTime2(object.getOrderDate()));
        //状态：0已超过售后期
        if (object.getState().equals("0")) {
            // getState is compared with equals called on it, so the state value must be non-null
            // here. "0" shows the past-after-sale-period text and "1" shows an empty status.
            holder.status.setText("已超过售后期");
        } else if (object.getState().equals("1")) {
            holder.status.setText("");
        }
        // The joined attribute text is used only as the "color" extra when the button opens the
        // request screen. It is never reassigned, so the click listener can capture it.
        StringBuffer buffer = new StringBuffer();
        // Joins the first customer detail's attribute names with "; ", e.g. [Black, 64G] ->
        // "Black; 64G". Without customer details it stays empty.
        if (object.getCustomerDetails() != null && object.getCustomerDetails().size() != 0) {
            for (int j = 0; j < object.getCustomerDetails().get(0).getAttributeName().size(); j++) {
                buffer.append(object.getCustomerDetails().get(0).getAttributeName().get(j));
                if (j != object.getCustomerDetails().get(0).getAttributeName().size() - 1) {
                    buffer.append("; ");
                }
            }
        }

        //列表
        ReturnOrderAdapter adapter = new ReturnOrderAdapter(context);
        // A fresh ReturnOrderAdapter is attached on every bind, so a recycled row never keeps the
        // previous order's products. With no customer details, it stays empty.
        holder.listView.setAdapter(adapter);
        if (object.getCustomerDetails() != null && object.getCustomerDetails().size() != 0) {
            adapter.setObjects(object.getCustomerDetails());
            // ReturnOrderAdapter.setObjects does not notify the widget, so the nested list is told
            // to redraw here.
            adapter.notifyDataSetChanged();
        }

        //申请售后、查看详情
        if (type == 0) {
            holder.details.setText("申请售后");
        } else {
            holder.details.setText("查看详情");
        }
        // The listener is replaced on each bind and captures this row's order and joined
        // attributes, so a recycled button acts on the order it now shows.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type == 0){
                    Intent intent = new Intent(context, ReturnRequestActivity.class);
                    // The request screen receives the first product's image URL, name, real
                    // amount, joined attributes and quantity. It also gets the order's after-sale
                    // id under the key "orderDetailId".
                    intent.putExtra("imgUrl",object.getCustomerDetails().get(0).getImgUrl());
                    intent.putExtra("productName",object.getCustomerDetails().get(0).getProductName());
                    intent.putExtra("price",object.getCustomerDetails().get(0).getDetailRealAmount());
                    intent.putExtra("color",buffer.toString());
                    intent.putExtra("num",object.getCustomerDetails().get(0).getNum());
                    intent.putExtra("orderDetailId",object.getOrderAfterSaleId());
                    context.startActivity(intent);
                }else{
                    // Any type other than 0 passes only the after-sale id, under the key
                    // "orderAfterSaleId".
                    Intent intent = new Intent(context,ReturnOrderDetailsActivity.class);
                    intent.putExtra("orderAfterSaleId",object.getOrderAfterSaleId());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Views of one order row, looked up once for each row inflated. The nested product list is a
     * MyFullListView.
     */
    protected class ViewHolder {

        private TextView date;
        private TextView status;
        private MyFullListView listView;
        private Button post, request, details;

        public ViewHolder(View convertView) {
            date = (TextView) convertView.findViewById(R.id.date);
            listView = (MyFullListView) convertView.findViewById(R.id.listView);
            status = (TextView) convertView.findViewById(R.id.status);
            request = (Button) convertView.findViewById(R.id.btn_return_request);
            post = (Button) convertView.findViewById(R.id.btn_return_post);
            details = (Button) convertView.findViewById(R.id.btn_return_details);
        }
    }
}
