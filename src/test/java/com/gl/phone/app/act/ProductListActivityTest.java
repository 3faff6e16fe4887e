/*
 * Drives ProductListActivity under Robolectric against the test shop server, opened with a keyword
 * extra the way SearchActivity opens it, and checks how each tab of the filter bar reshapes the
 * product rows. Every test goes through the same helpers: open builds the activity and waits for
 * the full list, menu taps a tab, popup reads a view from whichever popup window was shown last,
 * pick clicks an adapter position, and rowsBecome polls until the rendered rows match. Because
 * popup always reads the latest window, a tab must be tapped before its popup's views are read.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.R;
import com.gl.phone.app.view.MenuFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * ProductListActivity as SearchActivity opens it (extra "keyword"): the 排序/品牌/价格/筛选 popups and paging.
 */
public class ProductListActivityTest extends AppTestCase {

    /**
     * Rows for the keyword in the order the list first shows them, each rendered as rows() does:
     * name, one space, new price. Duplicates are kept, so comparisons check count and order as
     * well as content.
     */
    private static final List<String> ALL = Arrays.asList("iPhone X ￥3299.00", "iPhone X ￥4199.00",
            "iPhone X ￥3299.00", "iPhone X ￥4199.00", "iPhone 8 ￥2199.00", "iPhone 8 ￥2199.00",
            "iPhone X 透明保护壳 ￥39.00");

    @Test
    public void sortAndPricePresetFilterTheListAndARowOpensItsProduct() {
        ProductListActivity activity = open("iPhone");
        // Tab 0 is the sort tab; its popup is a single list of sort choices.
        menu(activity, 0);
        pick(popup(R.id.listview), 3); // 价格从低到高
        List<String> byPrice = Arrays.asList("iPhone X 透明保护壳 ￥39.00", "iPhone 8 ￥2199.00",
                "iPhone 8 ￥2199.00", "iPhone X ￥3299.00", "iPhone X ￥3299.00", "iPhone X ￥4199.00",
                "iPhone X ￥4199.00");
        // The returned ListView is reused below, because it keeps its identity while the sort and
        // filters change its rows.
        ListView list = rowsBecome(activity, byPrice);
        menu(activity, 0);
        pick(popup(R.id.listview), 2); // 价格从高到低
        // Only the first row is checked here, so the relative order of equal-priced rows does not
        // matter.
        waitUntil(() -> "iPhone X ￥4199.00".equals(rows(list).get(0)));
        menu(activity, 0);
        pick(popup(R.id.listview), 3); // back to 价格从低到高
        rowsBecome(activity, byPrice);
        menu(activity, 2);
        // Tab 2 is the price tab; a preset is picked from its grid and only takes effect once OK
        // is tapped.
        pick(popup(R.id.gridview), 3); // 2000-3000
        popup(R.id.ok).performClick();
        rowsBecome(activity, Arrays.asList("iPhone 8 ￥2199.00", "iPhone 8 ￥2199.00"));
        // The view is null, so the row click is resolved from the position alone; position 1
        // counts within the filtered list, not within ALL.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The second filtered row opens p2, so the id comes from the rows currently shown.
        assertEquals("p2", intent.getStringExtra("productId"));
    }

    @Test
    public void aTabClickedFromAPopupRunsItsActionOnce() {
        // MenuFilter is built on its own with a null second argument, outside any activity.
        MenuFilter filter = new MenuFilter(RuntimeEnvironment.getApplication(), null);
        filter.setData(new String[]{"排序", "品牌", "价格", "筛选"});
        List<Integer> clicks = new ArrayList<>();
        filter.setOnItemClickListener(clicks::add);
        filter.performItemClick(2);
        // Idling 100 ms lets any delayed work run, so a second delivery of the same click would
        // show up as a second entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(2), clicks);
    }

    @Test
    public void brandPickReplacesTheSearchAndPickingItAgainRestoresIt() {
        ProductListActivity activity = open("iPhone");
        menu(activity, 1);
        // Tab 1 is a two-level brand popup: listview1 picks the brand and listview2 picks a model
        // within it.
        pick(popup(R.id.listview1), 1); // 华为
        pick(popup(R.id.listview2), 0); // 华为 P20
        rowsBecome(activity, Arrays.asList("华为 P20 ￥2999.00", "华为 P20 ￥3099.00"));
        // A brand pick drives the query, so the typed keyword is cleared from the search field.
        assertEquals("", ((TextView) activity.findViewById(R.id.search)).getText().toString());
        menu(activity, 1);
        // Picking the same model again deselects it; the keyword comes back and the full list
        // returns.
        pick(popup(R.id.listview2), 0);
        rowsBecome(activity, ALL);
        assertEquals("iPhone", ((TextView) activity.findViewById(R.id.search)).getText().toString());
    }

    @Test
    public void typedPriceRangeAppliesOnOkAndNoMatchShowsTheEmptyMessage() {
        ProductListActivity activity = open("iPhone");
        menu(activity, 2);
        ((EditText) popup(R.id.start)).setText("3000");
        ((EditText) popup(R.id.end)).setText("3500");
        // Typed bounds apply only on OK; of ALL, only the two 3299.00 rows lie between 3000 and
        // 3500.
        popup(R.id.ok).performClick();
        rowsBecome(activity, Arrays.asList("iPhone X ￥3299.00", "iPhone X ￥3299.00"));
        menu(activity, 2);
        ((EditText) popup(R.id.start)).setText("1");
        ((EditText) popup(R.id.end)).setText("2");
        popup(R.id.ok).performClick();
        rowsBecome(activity, new ArrayList<>());
        // An empty result both shows the message view and raises the no-more-data toast.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message).getVisibility());
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specOptionFiltersTheList() {
        ProductListActivity activity = open("iPhone");
        menu(activity, 3);
        // listView, with a capital V, is the screen popup's list of spec groups, not the product
        // list.
        ListView specs = (ListView) popup(R.id.listView);
        // Position 0 is inflated fresh to reach the first group and its option grid.
        View colour = specs.getAdapter().getView(0, null, specs);
        assertEquals("颜色", ((TextView) colour.findViewById(R.id.title)).getText().toString());
        pick(colour.findViewById(R.id.gridView), 1); // 银色
        popup(R.id.ok).performClick();
        // Picking option 1 of the first group leaves three rows.
        rowsBecome(activity, Arrays.asList("iPhone X ￥3299.00", "iPhone X ￥4199.00", "iPhone 8 ￥2199.00"));
    }

    @Test
    public void loadMorePastTheEndKeepsTheRowsAndTheyStillOpen() {
        ProductListActivity activity = open("iPhone");
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list is moved to its last row so an upward drag counts as load-more rather than
        // refresh.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View ptr = activity.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        float y = ptr.getHeight() / 2f;
        // From mid-height the finger moves up 150, 300, then 600 px, and the last value is
        // repeated for ACTION_UP.
        float[] ys = {y, y - 150, y - 300, y - 600, y - 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            // All events share down time t and are 10 ms apart, so the layout sees one continuous
            // drag.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
        // A nonzero translation shows the drag was taken up by the refresh layout.
        assertNotEquals(0f, list.getTranslationY(), 0f);
        waitUntil(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        // Loading past the end adds no rows and drops none.
        assertEquals(ALL, rows(list));
        // Row 6, the last one, still opens its product after the failed page.
        list.performItemClick(null, 6, 6);
        assertEquals("p4", shadowOf(activity).getNextStartedActivity().getStringExtra("productId"));
    }

    @Test
    public void brandAndScreenMenusTappedBeforeTheirListsCameWorkOnceTheyCome() {
        ActivityController<ProductListActivity> controller =
                Robolectric.buildActivity(ProductListActivity.class, intent("iPhone")).create();
        ProductListActivity activity = controller.get();
        menu(activity, 1);
        PopupWindow early = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu(activity, 3);
        // Tapping the screen tab while the early brand popup is up opens no new window.
        assertEquals(early, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        early.dismiss();
        // The remaining lifecycle runs only now, and the loads it starts are awaited before the
        // tabs are tried again.
        controller.start().resume().visible();
        waitForRequests();
        rowsBecome(activity, ALL);
        menu(activity, 1);
        // Once the data has come, the brand popup lists three brands and the screen popup two spec
        // groups.
        assertEquals(3, ((ListView) popup(R.id.listview1)).getAdapter().getCount());
        menu(activity, 3);
        assertEquals(2, ((ListView) popup(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void afterABrandPickSortAndThenScreenShowTheNewScope() {
        ProductListActivity activity = open("iPhone");
        menu(activity, 3);
        // Opening and closing the screen popup first loads its conditions for the keyword's scope.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        menu(activity, 1);
        pick(popup(R.id.listview1), 1); // 华为
        pick(popup(R.id.listview2), 0); // 华为 P20
        rowsBecome(activity, Arrays.asList("华为 P20 ￥2999.00", "华为 P20 ￥3099.00"));
        // Waits for the requests the brand pick started, including any reload of conditions.
        waitForRequests();
        menu(activity, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        menu(activity, 3);
        ListView specs = (ListView) popup(R.id.listView);
        View colour = specs.getAdapter().getView(0, null, specs);
        // After the brand pick, the colour group holds only two options, scoped to that brand.
        assertEquals(2, ((AdapterView<?>) colour.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadEndsTheRefreshAndTheScreenMenuWaitsForItsConditions() {
        // The server is stopped before the activity opens, so its requests fail.
        server.stop();
        ProductListActivity activity = setUpScreen(ProductListActivity.class, intent("iPhone")).get();
        waitUntil(() -> ShadowToast.showedToast("请求失败，请重试"));
        // A translation of zero means the failed load ended the refresh.
        assertEquals(0f, activity.findViewById(R.id.listview).getTranslationY(), 0f);
        menu(activity, 3);
        // With no conditions loaded, the screen tab shows no popup at all; this relies on no popup
        // having been shown earlier in this test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private static Intent intent(String keyword) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("keyword", keyword);
    }

    /** Opens the list for the keyword once its rows, brands and screen conditions have come. */
    private ProductListActivity open(String keyword) {
        // setup() runs create, start, resume and visible in that order.
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class, intent(keyword)).setup()
                .get();
        waitForRequests();
        rowsBecome(activity, ALL);
        return activity;
    }

    /** Taps tab i of the 排序/品牌/价格/筛选 bar (its children alternate with dividers). */
    private static void menu(ProductListActivity activity, int i) {
        ((ViewGroup) activity.findViewById(R.id.menu_filter)).getChildAt(2 * i).performClick();
    }

    /**
     * Throws a NullPointerException if no popup has been shown yet.
     */
    private static View popup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private static void pick(View adapterView, int position) {
        AdapterView<?> view = (AdapterView<?>) adapterView;
        // The item view is inflated fresh, not taken from the screen; the position is passed as
        // both position and id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static ListView rowsBecome(ProductListActivity activity, List<String> expected) {
        ListView list = activity.findViewById(R.id.listview);
        waitUntil(() -> expected.equals(rows(list)));
        return list;
    }

    /**
     * Each position is inflated with no convertView, so the text comes from the adapter's current
     * data rather than from whatever the screen last laid out.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.new_price)).getText());
        }
        return rows;
    }
}
