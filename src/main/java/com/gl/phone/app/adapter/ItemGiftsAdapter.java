/*
 * Supplies a list widget with one row per gift name, and every row shows that name beside the same
 * shared count, prefixed with "X". The caller first hands over the names with setObjects and the
 * count with setNum. It then calls notifyDataSetChanged so the widget asks again. getCount and
 * getView read both fields each time they run, so the latest values are the ones drawn.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gl.phone.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift rows under a cart or order item: each gift name with one count, the item's quantity.
 */
public class ItemGiftsAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 before setObjects runs. Passing null to
     * setObjects would make getCount throw a NullPointerException.
     */
    private List<String> objects = new ArrayList<>();
    /**
     * A single count for all rows. It defaults to 0, so rows read "X0" until setNum is called.
     */
    private long num;
    private LayoutInflater layoutInflater;
    private Context context;

    public ItemGiftsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list by reference without refreshing.
     */
    public void setObjects(List<String> objects) {
        this.objects = objects;
    }

    /**
     * The count shown on every row, e.g. 2 shows as "X2".
     */
    public void setNum(long num) {
        this.num = num;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    /**
     * The id is the row's position, so it follows the row's place in the list rather than the gift
     * in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and tagged only when no recycled view is offered. A recycled row
        // was built in this branch, so it already carries the ViewHolder that the cast below
        // expects.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_gifts, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // getItem returns Object, hence the cast; the list holds only Strings.
        holder.name.setText((String) getItem(position));
        holder.num.setText("X" + num);
        return convertView;
    }

    /**
     * Looks up the two TextViews once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    protected class ViewHolder {

        private TextView name, num;

        public ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name);
            num = (TextView) convertView.findViewById(R.id.num);
        }
    }
}
