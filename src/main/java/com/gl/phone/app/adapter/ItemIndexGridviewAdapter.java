/*
 * Feeds the home page category tiles: each tile shows a title and an image taken from its item's
 * home page content record. getView inflates a tile only when none is recycled, keeps its views in
 * a ViewHolder tag, and initializeViews binds them, loading the image asynchronously with Glide.
 */
package com.gl.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanIndex;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页商品分类logo适配器
 */
public class ItemIndexGridviewAdapter extends BaseAdapter {
    private Context context ;
    private LayoutInflater layoutInflater;
    private List<BeanIndex.Data.ModuleContentAppVO> objects = new ArrayList<>();

    public ItemIndexGridviewAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<BeanIndex.Data.ModuleContentAppVO> getObjects() {
        return objects;
    }

    public void setObjects(List<BeanIndex.Data.ModuleContentAppVO> objects) {
        // A null list is ignored and the previous one kept; since the field starts as an empty
        // list, getCount never reads a null list.
        if (objects==null) return;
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
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.item_index_gridview,null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews((BeanIndex.Data.ModuleContentAppVO) getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    protected class ViewHolder{
        private MyImageView icon;
        private TextView title;

        public ViewHolder(View view){
            this.icon = (MyImageView) view.findViewById(R.id.icon);
            this.title = (TextView) view.findViewById(R.id.title);
        }
    }

    private void initializeViews(BeanIndex.Data.ModuleContentAppVO object , final ViewHolder holder){
        // Expects getHomePageContentVO to be non-null for every item, because both the title and
        // the image URL come from it.
        holder.title.setText(object.getHomePageContentVO().getContentTitle());
        // The image is loaded into the recycled icon on every bind, so the request for this item
        // replaces the image of the tile's previous item.
        Glide.with(context).load(object.getHomePageContentVO().getImgResource()).into(holder.icon);
    }
}
