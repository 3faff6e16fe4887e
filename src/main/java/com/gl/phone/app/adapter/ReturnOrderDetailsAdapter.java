/*
 * Shows the items of a return order as list rows, each with an image, product name, price, joined
 * attribute names and a quantity. setObjects replaces the backing list. getView reuses a recycled
 * row when one is offered, or inflates a new row and caches its child views in a ViewHolder stored
 * as the row's tag. initializeViews then fills that holder from the item at the row's position.
 * setObjects does not refresh the list, so callers notify the adapter afterwards.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.response.ResReturnOrderDetail;
import com.my.base.utils.MyImage;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrderDetailsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<ResReturnOrderDetail.Data.CustomerDetails> objects = new ArrayList<>();

    public ReturnOrderDetailsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public List<ResReturnOrderDetail.Data.CustomerDetails> getObjects() {
        return objects;
    }

    public void setObjects(List<ResReturnOrderDetail.Data.CustomerDetails> objects) {
        // A different list clears the current list object before it is replaced, which also
        // empties it for anyone who got it from getObjects. Passing the same list keeps its
        // contents.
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
        // Only a new row needs inflating and a holder; a recycled row already carries its holder
        // in its tag, so the child lookups are skipped.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_return_order_details, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initializeViews((ResReturnOrderDetail.Data.CustomerDetails) getItem(position), (ViewHolder) convertView.getTag());

        return convertView;
    }

    private void initializeViews(ResReturnOrderDetail.Data.CustomerDetails customerDetails, ViewHolder holder) {
        MyImage.load(context, customerDetails.getImgUrl(), holder.icon);
        holder.title.setText(customerDetails.getProductName());
        // The amount is read as a whole count of hundredths, and any fraction is dropped by
        // longValue. For example, 1999 gives 19.99 and formats as "19.99". The decimal mark
        // follows the default locale.
        holder.price.setText(String.format("%.2f", customerDetails.getDetailRealAmount().longValue() / 100.0));
        StringBuffer sb = new StringBuffer();
        // Attribute names are joined with "; " and no trailing separator, so [Black, 128GB]
        // becomes "Black; 128GB". An empty list leaves the text empty.
        for (int i = 0; i < customerDetails.getAttributeName().size(); i++) {
            sb.append(customerDetails.getAttributeName().get(i));
            if (i != customerDetails.getAttributeName().size() - 1) {
                sb.append("; ");
            }
        }
        holder.color.setText(sb);
        // The quantity gets a leading "X", so 2 shows as "X2".
        holder.count.setText("X" + customerDetails.getNum());
    }

    protected class ViewHolder {
        private MyImageView icon;
        private TextView title;
        private TextView price;
        private TextView color;
        private TextView count;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            color = view.findViewById(R.id.color);
            count = view.findViewById(R.id.count);
        }
    }
}
