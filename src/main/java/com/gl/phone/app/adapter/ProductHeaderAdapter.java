/*
 * Lists a product's attributes, one row per AppAttributes entry. Each row shows the attribute name
 * and that attribute's option values joined into one line. Rows are cached through a ViewHolder
 * tag and rebound on every getView, so recycled rows show their current attribute.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanProductInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductHeaderAdapter extends BaseAdapter {
    /**
     * Starts empty, so no rows show until setObjects supplies a list.
     */
    private List<BeanProductInfo.Data.AttributeVO.AppAttributes> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ProductHeaderAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public List<BeanProductInfo.Data.AttributeVO.AppAttributes> getObjects() {
        return objects;
    }

    /**
     * Keeps the given list by reference without notifying the widget, so the caller triggers the
     * redraw.
     */
    public void setObjects(List<BeanProductInfo.Data.AttributeVO.AppAttributes> objects) {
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
            convertView = layoutInflater.inflate(R.layout.item_header_listview,null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        BeanProductInfo.Data.AttributeVO.AppAttributes object =(BeanProductInfo.Data.AttributeVO.AppAttributes) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(object, holder);
        return convertView;
    }

    /**
     * For example, attribute "Color" with options [Black, White, Gold] gives name "Color" and
     * content "Black;  White;  Gold". The separator is a semicolon and two spaces. A single option
     * shows with no separator, and an empty option list gives empty content.
     */
    private void initializeViews(BeanProductInfo.Data.AttributeVO.AppAttributes object, ViewHolder holder) {
        holder.name.setText(object.getAttributeName());
        StringBuffer buffer = new StringBuffer();
        //属性值之间用;分割
        for (int i = 0; i < object.getOptionValues().size(); i++) {
            // The separator is appended after every value except the last, so the line never ends
            // with one.
            buffer.append(object.getOptionValues().get(i));
            if (i != object.getOptionValues().size() - 1) {
                buffer.append(";  ");
            }
        }
        holder.content.setText(buffer);
    }

    protected class ViewHolder {

        private TextView name, content;

        public ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name);
            content = (TextView) convertView.findViewById(R.id.content);
        }
    }
}
