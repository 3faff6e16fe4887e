/*
 * Supplies a list widget with one text row per gift name of a product. It reuses recycled row
 * views and caches each row's TextView in a ViewHolder stored as the view's tag. The list is read
 * afresh in getCount and getView, so after setObjects the caller calls notifyDataSetChanged to
 * have the rows redrawn.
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
 * Rows of a product's gift names, the gift counterpart of ProductHeaderAdapter.
 */
public class ProductHeaderGiftAdapter extends BaseAdapter {
    /**
     * Empty until setObjects runs, so no rows show at first. A null list would make getCount
     * throw.
     */
    private List<String> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ProductHeaderGiftAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list by reference without refreshing.
     */
    public void setObjects(List<String> objects) {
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

    /**
     * Position doubles as the row id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and tagged. A recycled row already holds the ViewHolder
        // attached here, so getTag below finds it.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_header_gift, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setText((String) getItem(position));
        return convertView;
    }

    protected class ViewHolder {

        private TextView name;

        public ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name);
        }
    }
}
