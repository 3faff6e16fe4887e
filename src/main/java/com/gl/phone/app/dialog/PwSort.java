/*
 * Shows a drop-down list of four fixed sort choices and reports the tapped choice to the listener
 * as a BeanFilter. The constructor builds the options with sort status 1 to 4 and then calls
 * initView, so the list is ready as soon as the window exists. setFilter must be called before any
 * touch reaches the interceptor, because the interceptor reads the filter's height. Each tap
 * updates the option's select flag and the adapter's highlighted index and then closes the window,
 * and every close ends with the listener's cancel.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanFilter;
import com.gl.phone.app.view.MenuFilter;
import com.my.base.view.MyPopupWindow;

import java.util.ArrayList;

/***
 * PopuWindow实现类：排序
 *
 */
public class PwSort extends MyPopupWindow {

    public class ItemMenufilterSortAdapter extends BaseAdapter {

        private ArrayList<BeanFilter> objects = new ArrayList<BeanFilter>();
        /**
         * Index of the highlighted row, or -1 for none; the highlighted row gets red text and a
         * visible icon.
         */
        private int select = -1;

        public int getSelect() {
            return select;
        }

        public void setSelect(int select) {
            this.select = select;
        }

        private Context context;
        private LayoutInflater layoutInflater;

        public ItemMenufilterSortAdapter(Context context, ArrayList<BeanFilter> objects) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.objects = objects;
        }

        public int getCount() {
            return objects.size();
        }

        public BeanFilter getItem(int position) {
            return objects.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_menufilter_sort, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            initializeViews(getItem(position), (ViewHolder) convertView.getTag(), position);

            return convertView;
        }

        private void initializeViews(BeanFilter b, ViewHolder holder, int posi) {
            holder.title.setText(b.getTitle());

            // Compares against the adapter's select index, not the BeanFilter's own select flag;
            // the click handler keeps the two in step.
            if (select == posi) {
                holder.title.setTextColor(con.getResources().getColor(R.color.base_red));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(Color.BLACK);
                holder.icon.setVisibility(View.GONE);
            }

        }

        protected class ViewHolder {

            private TextView title;
            private ImageView icon;

            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                icon = (ImageView) view.findViewById(R.id.icon);
            }
        }
    }

    private ListView listview;

    private ArrayList<BeanFilter> data = new ArrayList<BeanFilter>();
    private ItemMenufilterSortAdapter adapter;

    public PwSort(Context context, int w, int h) {
        super(context, w, h);

        // Sort status codes 1 to 4 follow the list order; listeners read the code from the
        // BeanFilter passed to ok.
        BeanFilter b1 = new BeanFilter();
        b1.setTitle("销量从高到低");
        b1.setSortStatus(1);
        data.add(b1);

        BeanFilter b2 = new BeanFilter();
        b2.setTitle("销量从低到高");
        b2.setSortStatus(2);//升序
        data.add(b2);

        BeanFilter b3 = new BeanFilter();
        b3.setTitle("价格从高到低");
        b3.setSortStatus(3);//降序
        data.add(b3);

        BeanFilter b4 = new BeanFilter();
        b4.setTitle("价格从低到高");
        b4.setSortStatus(4);
        data.add(b4);

        // Runs after data is filled, because the adapter is built on this same list.
        initView();
    }

    private MenuFilter filter;

    public void setFilter(MenuFilter filter) {
        this.filter = filter;
    }

    @Override
    public void initView() {
        listview = (ListView) findViewById(R.id.listview);

        adapter = new ItemMenufilterSortAdapter(con, data);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Last tapped row, kept across taps; -1 before any tap. Tapping the selected row again
            // clears the highlight.
            int posi = -1;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Only one option is flagged selected: tapping another row clears the last one's.
                if (posi != -1 && posi != i) {
                    data.get(posi).setSelect(false);
                }
                // ok fires only when the tapped option was not already selected, so tapping the
                // current option again clears it without notifying. For example, tapping row 2
                // sends ok(data[2]), highlights 2 and sets its flag. Tapping row 2 again sends no
                // ok, sets the highlight to -1 and clears the flag. In both cases dismiss then
                // triggers cancel.
                if (listener != null && !data.get(i).isSelect()) {
                    listener.ok(data.get(i));
                }

                if (data.get(i).isSelect()) {
                    adapter.setSelect(-1);
                } else {
                    adapter.setSelect(i);
                }
                posi = i;

                // Flipped only after the checks above, which must read the old value.
                data.get(i).setSelect(!data.get(i).isSelect());

                // Every tap closes the list, so a choice is a single tap.
                dismiss();
            }
        });

        //点击弹窗上方的菜单栏时转发给对应的标签
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches in the tab bar above the popup: the first quarter of w is this sort tab,
                // so a touch there closes the popup and consumes the event. Touches further right
                // switch to tabs 1, 2 or 3 and are passed on.
                if (event.getY() < 0 && event.getY() > -filter.getHeight()) {
                    if (event.getX() > 0 && event.getX() < (w / 4)) {
                        dismiss();
                        return true;
                    } else if (event.getX() > (w / 4) && event.getX() < (w / 4 * 2)) {
                        filter.performItemClick(1);
                    } else if (event.getX() > (w / 4 * 2) && event.getX() < (w / 4 * 3)) {
                        filter.performItemClick(2);
                    } else if (event.getX() > (w / 3) && event.getX() < w) {
                        filter.performItemClick(3);
                    }

                }
                return false;
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Called on every close, including right after ok when a tap selects an option.
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.layout_menufilter_sort;
    }

    /**
     * 分类选择回调
     */
    public interface OkListener {
        void ok(BeanFilter b);

        void cancel();
    }

    private OkListener listener;

    public void setOnOkListener(OkListener listener) {
        this.listener = listener;
    }
}
