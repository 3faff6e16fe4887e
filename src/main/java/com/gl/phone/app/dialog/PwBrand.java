/*
 * Drop-down popup for picking a product series in two levels: the left list shows the brands in
 * datas, and the right list shows the products of the brand last tapped on the left. setDatas
 * stores the tree and builds both lists, tapping the first brand when there is one. setFilter must
 * be called before any touch, because the touch interceptor reads the filter's height. Tapping a
 * product clears the flags on both levels, marks that product confirmed or toggles it off, reports
 * it or null to OkListener and closes the popup. Touches on the filter bar above the popup are
 * handed to the bar's columns.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemFilterListviewAdapter;
import com.gl.phone.app.bean.BeanFilter;
import com.gl.phone.app.view.MenuFilter;
import com.my.base.view.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 序列：品牌
 *
 */
public class PwBrand extends MyPopupWindow {

    private MenuFilter filter;
    private ArrayList<BeanFilter> datas = new ArrayList<>();

    private ItemFilterListviewAdapter adapter1;
    private ItemFilterListviewAdapter adapter2;
    protected ListView listview1;
    protected ListView listview2;
    /**
     * Product confirmed last; it is compared by reference, so a second tap on the same product
     * clears the choice.
     */
    private BeanFilter selectBean;
    private OkListener listener;
    /**
     * Index of the brand last tapped in the left list.
     */
    int list1Index;
    public static boolean selectDis;
    /**
     * Set by reset and cleared each time the popup is shown as a drop-down.
     */
    private boolean change = false;


    public PwBrand(Context context, int w, int h) {
        super(context, w, h);
    }

    public ArrayList<BeanFilter> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<BeanFilter> datas) {
        this.datas = datas;
        initView();
    }

    public void setFilter(MenuFilter filter) {
        this.filter = filter;
    }

    @Override
    public int layoutId() {
        return R.layout.layout_menufilter_brand;
    }

    @Override
    public void initView() {

        setFocusable(true);
        setTouchable(true);
        listview1 = (ListView) rootView.findViewById(R.id.listview1);
        listview2 = (ListView) rootView.findViewById(R.id.listview2);
        showList1();
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A negative y means the touch lies above the popup, within the filter bar's
                // height, and x is split into quarters of w. Example with w 1080: x 300 falls in
                // 270..540, the second column, so the popup closes and consumes the touch; the
                // first, third and fourth columns call filter.performItemClick with 0, 2 or 3 and
                // let the touch pass.
                if (event.getY() < 0 && event.getY() > -filter.getHeight()) {
                    if (event.getX() > 0 && event.getX() < w / 4) {
                        filter.performItemClick(0);
                    } else if (event.getX() > w / 4 && event.getX() < w / 4 * 2) {
                        dismiss();
                        return true;
                    } else if (event.getX() > w / 4 * 2 && event.getX() < w / 4 * 3) {
                        filter.performItemClick(2);
                    } else if (event.getX() > w / 3 && event.getX() < w) {
                        filter.performItemClick(3);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Clears the select and ok flags at every nesting depth and the confirmed entry, then redraws
     * whichever lists exist.
     */
    public void reset(List<BeanFilter> list) {
        change = true;
        selectBean = null;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
            list.get(i).setOk(false);
            // Recursion stops at entries whose filters are null or empty.
            if (list.get(i).getFilters() != null && !list.get(i).getFilters().isEmpty()) {
                reset(list.get(i).getFilters());
            }
        }
        if (adapter1 != null)
            adapter1.notifyDataSetChanged();
        if (adapter2 != null)
            adapter2.notifyDataSetChanged();
    }

    /**
     * 显示一级列表
     */
    private void showList1() {
        adapter1 = new ItemFilterListviewAdapter(con, datas);
        adapter1.setIndex(0);
        listview1.setAdapter(adapter1);
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Brand tapped last, kept across taps; on the next tap it loses its highlight unless
            // its ok flag is set.
            BeanFilter pre;

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (pre != null && !pre.isOk()) {
                    pre.setSelect(false);
                }
                list1Index = position;
                // The adapter index tracks which brand row is highlighted.
                adapter1.setIndex(position);
                BeanFilter bean = datas.get(position);
                bean.setSelect(true);
                pre = bean;
                adapter1.notifyDataSetChanged();
                showList2(bean.getFilters());// 显示二级列表
            }
        });
        if (datas.size() > 0) {
            // Runs the click listener above with a null view to select the first brand, which
            // already calls showList2; the next line then builds the product list a second time.
            listview1.performItemClick(null, 0, 0);// 选中第一项
            showList2(datas.get(0).getFilters());// 显示二级列表
        }

    }

    /**
     * 显示二级列表
     */
    private void showList2(final List<BeanFilter> data) {
        // Each brand gets a fresh adapter, and the click listener captures that brand's product
        // list as data.
        adapter2 = new ItemFilterListviewAdapter(con, data);
        listview2.setAdapter(adapter2);

        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clears ok and select on every brand and every product one level below it, so at
                // most one product stays confirmed afterwards; each brand's filters must be
                // non-null.
                for (int i = 0; i < datas.size(); i++) {
                    BeanFilter brand = datas.get(i);
                    brand.setOk(false);
                    brand.setSelect(false);
                    for (int k = 0; k < brand.getFilters().size(); k++) {
                        BeanFilter product = brand.getFilters().get(k);
                        product.setOk(false);
                        product.setSelect(false);
                    }
                }

                BeanFilter bean = data.get(position);
                // Example: tapping product A confirms it; tapping A again leaves it cleared and
                // sets selectBean to null; tapping B instead confirms B.
                if (selectBean != bean) {
                    bean.setOk(true);
                    selectBean = bean;
                } else {
                    selectBean = null;
                }
                // The listener receives the confirmed product, or null when the tap cleared it.
                if (listener != null && !data.get(position).isSelect()) {
                    listener.ok(selectBean);
                }
                notifyDataSetChanged();

                // Any product tap closes the popup.
                dismiss();

            }


        });

    }

    @Override
    public void showAsDropDown(View parent, int xoff, int yoff) {
        super.showAsDropDown(parent, xoff, yoff);
        // Each showing starts with change cleared.
        change = false;
    }

    /**
     * 更新数据
     */
    private void notifyDataSetChanged() {
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    public void setOnOkListener(OkListener listener) {
        this.listener = listener;
    }

    /**
     * ok receives the confirmed product or null; cancel is part of the contract for callers.
     */
    public interface OkListener {
        void ok(BeanFilter bean);

        void cancel();
    }

}
