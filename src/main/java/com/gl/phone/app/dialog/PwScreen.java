/*
 * Shows a drop-down filter panel with one titled row per spec from setScreen, each row holding a
 * grid of option chips, and reports the chosen option for each row. setScreen rebuilds both the
 * selection map and the row models, so it must run before the panel is shown. setFilter must also
 * be called before any touch arrives, because the touch interceptor reads the filter's height.
 * Chip taps and the reset button write into the shared selectedMap and set the change flag, which
 * showAsDropDown clears. On every dismissal the listener gets ok with the map only if something
 * changed, and then always gets cancel.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanFilter;
import com.gl.phone.app.bean.BeanScreen;
import com.gl.phone.app.view.MenuFilter;
import com.my.base.view.MyFullGridView;
import com.my.base.view.MyFullListView;
import com.my.base.view.MyPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * PopuWindow实现类
 *
 */
public class PwScreen extends MyPopupWindow implements View.OnClickListener {

    protected MyFullListView listView;
    private ItemMenuFilterScreenAdapter screenAdapter;

    /**
     * Spec data for the rows; setScreen replaces this reference wholesale and then rebuilds the
     * rows from it.
     */
    private List<BeanScreen.Data> screen = new ArrayList<BeanScreen.Data>();
    /**
     * Row models built from screen; the row adapter holds this same list, so clearing and
     * refilling it in initView changes what the list shows.
     */
    private List<BeanFilter> beanFilterList = new ArrayList<BeanFilter>();
    private List<BeanFilter> beanSelected = new ArrayList<BeanFilter>();
    //记录选择
    private Map<Integer, BeanFilter> selectedMap = new HashMap<Integer, BeanFilter>();

    protected EditText start;
    protected EditText end;
    protected Button reset;
    protected Button ok;
    private OkListener listener;

    private MenuFilter filter;
    /**
     * Set when the user taps a chip or presses reset after the panel was last shown; it decides
     * whether dismissal reports ok.
     */
    private boolean change = false;

    public PwScreen(Context context, int w, int h) {
        super(context, w, h);
    }

    public void setScreen(List<BeanScreen.Data> screen) {
        this.screen = screen;
        initView();
    }

    public void setFilter(MenuFilter filter) {
        this.filter = filter;
    }

    @Override
    public void initView() {
        listView = (MyFullListView) rootView.findViewById(R.id.listView);
        start = (EditText) rootView.findViewById(R.id.start);
        end = (EditText) rootView.findViewById(R.id.end);
        reset = (Button) rootView.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (Button) rootView.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        // A fresh row adapter is made on each call, so a second setScreen discards the previous
        // one.
        screenAdapter = new ItemMenuFilterScreenAdapter(con);
        listView.setAdapter(screenAdapter);

        //初始化记录选择
        selectedMap.clear();
        // Every row starts with an empty BeanFilter rather than null, so the map always has one
        // entry per row index, from 0 to size-1, even when nothing is picked. The chip handler
        // compares against this entry by identity.
        for (int i = 0; i < screen.size(); i++) {
            BeanFilter b = new BeanFilter();
            selectedMap.put(i, b);
        }


        // One row per spec, holding one child BeanFilter per option. The select flag lives on the
        // child. Rows of an earlier setScreen are dropped first.
        beanFilterList.clear();
        for (int i = 0; i < screen.size(); i++) {
            BeanFilter beanFilter = new BeanFilter();
            beanFilter.setTitle(screen.get(i).getSpecName());

            List<String> optionList = screen.get(i).getOptionList();
            ArrayList<BeanFilter> beanFilters = new ArrayList<BeanFilter>();
            for (int j = 0; j < optionList.size(); j++) {
                BeanFilter b = new BeanFilter();
                b.setTitle(optionList.get(j));
                beanFilters.add(b);
            }

            beanFilter.setFilters(beanFilters);
            beanFilterList.add(beanFilter);
        }

        // Passes the list reference itself, so later setSelect changes on its children are seen by
        // the adapters on the next redraw.
        screenAdapter.setObjects(beanFilterList);

        //点击弹窗上方的菜单栏时转发给对应的标签
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A negative Y means the touch landed above the popup, and the band up to filter's
                // height is the tab bar. The bar is split into quarters of w. This panel belongs
                // to the third tab, so a touch there only closes it and consumes the event, while
                // touches elsewhere switch to tabs 0, 1 or 3.
                if (event.getY() < 0 && event.getY() > -filter.getHeight()) {
                    if (event.getX() > 0 && event.getX() < (w / 4)) {
                        filter.performItemClick(0);
                    } else if (event.getX() > (w / 4) && event.getX() < (w / 4 * 2)) {
                        filter.performItemClick(1);
                    } else if (event.getX() > (w / 4 * 2) && event.getX() < (w / 4 * 3)) {
                        dismiss();
                        return true;
                    } else if (event.getX() > (w / 3) && event.getX() < w) {
                        filter.performItemClick(3);
                    }
                }
                // Returning false lets the popup go on handling the touch as usual.
                return false;
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every close path, including the OK button. When something changed the
                // listener sees ok followed by cancel; otherwise it sees only cancel.
                if (change) {
                    okAction();
                }

                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    /**
     * 分类选择回调
     */
    public interface OkListener {

        /**
         * Receives the live selectedMap keyed by row index; an entry that is a fresh BeanFilter
         * means no option was chosen in that row.
         */
        void ok(Map<Integer, BeanFilter> selected);

        void cancel();
    }

    public void setOnOkListener(OkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reset clears every chip flag and puts a new empty BeanFilter in each row's slot. It
        // counts as a change, so the next dismissal reports a map with nothing chosen.
        if (v.getId() == R.id.reset) {//重置
            change = true;
            for (int i = 0; i < beanFilterList.size(); i++) {
                for (int j = 0; j < beanFilterList.get(i).getFilters().size(); j++) {
                    beanFilterList.get(i).getFilters().get(j).setSelect(false);
                }
                selectedMap.put(i, new BeanFilter());
            }

            //重置
            beanSelected.clear();
            // Only the row list is notified; on rebind each row's grid gets a fresh chip adapter,
            // which reads the cleared flags.
            screenAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.ok) {//确定
            // OK does not call the listener itself; the dismiss listener does, and only when
            // change is set.
            dismiss();
        }
    }

    //确定回调
    private void okAction() {
        if (listener != null) {
            listener.ok(selectedMap);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Cleared after showing so each opening starts unchanged, while earlier selections stay in
        // selectedMap and on the chips.
        change = false;
    }

    /***
     * 列表适配器
     *
     */
    public class ItemMenuFilterScreenAdapter extends BaseAdapter {

        private List<BeanFilter> objects = new ArrayList<BeanFilter>();
        private Context context;
        private LayoutInflater layoutInflater;

        public ItemMenuFilterScreenAdapter(Context context) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void setObjects(List<BeanFilter> objects) {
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

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                // Inflated without a parent; recycled rows reuse the ViewHolder stored as the
                // view's tag.
                convertView = layoutInflater.inflate(R.layout.item_menufilter_screen, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            initializeViews(getItem(position), (ViewHolder) convertView.getTag(), position);

            return convertView;
        }

        private void initializeViews(final BeanFilter b, ViewHolder holder, final int posi) {
            holder.title.setText(b.getTitle());

            // A new chip adapter is made on each bind and reads selection flags straight from the
            // row's children, so a recycled row view always shows the state of the row it now
            // displays.
            final ItemMenuFilterScreenItemAdapter adapter = new ItemMenuFilterScreenItemAdapter(con);
            adapter.setObjects(b.getFilters());
            holder.gridView.setAdapter(adapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView,
                                        final View view, final int position, final long l) {
                    change = true;
                    // Only one choice is kept per row, so every chip is cleared first. Because the
                    // stored entry for row posi is compared by identity, tapping the chip already
                    // stored toggles it off and stores a new empty BeanFilter. For example,
                    // tapping chip 1 twice in row 0 leaves row 0 empty.
                    for (int i = 0; i < b.getFilters().size(); i++) {
                        b.getFilters().get(i).setSelect(false);
                    }
                    if (selectedMap.get(posi) != b.getFilters().get(position)) {
                        b.getFilters().get(position).setSelect(true);
                        selectedMap.put(posi, b.getFilters().get(position));
                    } else {
                        b.getFilters().get(position).setSelect(false);
                        selectedMap.put(posi, new BeanFilter());
                    }

                    // Only this grid is redrawn; the row list itself is unchanged.
                    adapter.notifyDataSetChanged();

                }
            });
        }

        protected class ViewHolder {

            private TextView title;
            private MyFullGridView gridView;

            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                gridView = (MyFullGridView) view.findViewById(R.id.gridView);
            }
        }
    }

    /***
     * 列表适配器
     *
     */
    public class ItemMenuFilterScreenItemAdapter extends BaseAdapter {

        private ArrayList<BeanFilter> objects = new ArrayList<BeanFilter>();

        /**
         * Keeps the row's own children list, so select flags set by the row's click handler show
         * up here on redraw.
         */
        public void setObjects(ArrayList<BeanFilter> objects) {
            this.objects = objects;
        }

        private Context context;
        private LayoutInflater layoutInflater;

        public ItemMenuFilterScreenItemAdapter(Context context) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return objects.size();
        }

        public Object getItem(int position) {
            return objects.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_menufilter_screen_item, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            initializeViews((BeanFilter) getItem(position), (ViewHolder) convertView.getTag(), position);

            return convertView;
        }

        private void initializeViews(final BeanFilter b, ViewHolder holder, final int posi) {
            holder.title.setText(b.getTitle());

            // Selected chips enable the bg frame and use white text; all others disable it and use
            // dark grey text.
            if (b.isSelect()) {
                holder.bg.setEnabled(true);
                holder.title.setTextColor(Color.WHITE);
            } else {
                holder.bg.setEnabled(false);
                holder.title.setTextColor(Color.parseColor("#333333"));
            }
        }

        protected class ViewHolder {

            private TextView title;
            private FrameLayout bg;

            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                bg = (FrameLayout) view.findViewById(R.id.bg);

            }
        }
    }

    @Override
    public int layoutId() {
        return R.layout.layout_menufilter_screen;
    }
}
