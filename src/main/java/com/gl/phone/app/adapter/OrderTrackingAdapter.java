/*
 * Shows the route steps of a shipment tracking response, one row per Route with its remark text
 * and accept time. The first row shows the iv_1 image and hides iv_2, and every later row does the
 * reverse, which gives position 0 its own marker. Rows appear in the order of the list given to
 * setObjects.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.response.ResOrderTrack;

import java.util.ArrayList;
import java.util.List;

public class OrderTrackingAdapter extends BaseAdapter {
    private List<ResOrderTrack.Remark.Route> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public OrderTrackingAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public List<ResOrderTrack.Remark.Route> getObjects() {
        return objects;
    }

    /**
     * Keeps the given list by reference and does not notify the widget. The caller calls
     * notifyDataSetChanged after setting it.
     */
    public void setObjects(List<ResOrderTrack.Remark.Route> objects) {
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
            convertView = layoutInflater.inflate(R.layout.item_order_tracking, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ResOrderTrack.Remark.Route object = (ResOrderTrack.Remark.Route) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(object, holder, position);
        return convertView;
    }

    /**
     * The position is passed in because it alone picks the marker. For example, with three routes,
     * row 0 shows iv1 while rows 1 and 2 show iv2. Both branches set both images, since a recycled
     * row may have either state.
     */
    private void initializeViews(ResOrderTrack.Remark.Route object, ViewHolder holder, int position) {
        if (position == 0) {
            holder.iv1.setVisibility(View.VISIBLE);
            holder.iv2.setVisibility(View.GONE);
        } else {
            holder.iv1.setVisibility(View.GONE);
            holder.iv2.setVisibility(View.VISIBLE);
        }
        holder.content.setText(object.getRemark());
        // The accept time is shown exactly as the response gives it, with no formatting applied
        // here.
        holder.time.setText(object.getAcceptTime());
    }

    protected class ViewHolder {
        private ImageView iv1, iv2;
        private TextView content;
        private TextView time;

        public ViewHolder(View convertView) {
            iv1 = (ImageView) convertView.findViewById(R.id.iv_1);
            iv2 = (ImageView) convertView.findViewById(R.id.iv_2);
            content = (TextView) convertView.findViewById(R.id.content);
            time = (TextView) convertView.findViewById(R.id.time);
        }
    }
}
