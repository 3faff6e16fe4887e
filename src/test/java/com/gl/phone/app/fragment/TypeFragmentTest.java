/*
 * Drives the category tab of MainActivity under Robolectric against the local shop server kept in
 * the inherited server field. Each test opens the tab, either from the bottom bar or from a
 * home-screen icon. It then waits for the left category list to fill and reads the right-hand
 * product grid, which is the child fragment at R.id.type_layout. Two tests stop that server or
 * swap in another one on port 8080, and they restart it in a finally block so the shared field
 * holds a running server again. The helpers find the TypeFragment, wait for rows, flush pending
 * fragment changes and read row titles.
 */
package com.gl.phone.app.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.act.SearchActivity;
import com.gl.phone.app.adapter.ItemTypeLeftAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 分类 tab (TypeFragment, TypeGridFragment), opened from the bottom bar or from a home category icon.
 */
public class TypeFragmentTest extends AppTestCase {

    @Test
    public void categoryTabShowsEachCategorysProductsAndOpensOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_02);
        // The tab's fragment is only found once the bottom-bar switch has added it to the
        // activity's fragment manager.
        TypeFragment type = type(activity);
        ListView left = loadedCategories(type);
        // The left list must hold all three categories before any click, and the first of them
        // starts selected, so the grid shows the 苹果 products.
        assertEquals(Arrays.asList("苹果", "华为", "配件"), titles(left));
        assertEquals(Arrays.asList("iPhone X", "iPhone 8"), titles(grid(type)));
        // Position 2 is the third category, 配件, so the grid switches to its two products.
        left.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("iPhone X 透明保护壳", "18W 快充充电器"), titles(grid(type)));
        // Position 1 of the 配件 grid is "18W 快充充电器", whose id the started intent must carry as
        // "p5".
        grid(type).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p5", intent.getStringExtra("productId"));
        type.getView().findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeIconOpensTheCategoryTabOnItsCategory() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Icon position 1 maps to the second category, 华为, so the test expects the tab switch,
        // selectPosi 1 and that category's one product.
        tapHomeIcon(activity, 1);
        assertEquals(R.id.tab_02, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        TypeFragment type = type(activity);
        ListView left = loadedCategories(type);
        assertEquals(1, ((ItemTypeLeftAdapter) left.getAdapter()).selectPosi);
        assertEquals(Arrays.asList("华为 P20"), titles(grid(type)));
    }

    @Test
    public void iconJumpOverTheCachedCategoriesOutlastsTheirReload() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) first.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_02);
        loadedCategories(type(first));
        // A second MainActivity opens after the first has loaded the categories, so its tab starts
        // from the list already held before any reload arrives.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tapHomeIcon(activity, 2);
        ItemTypeLeftAdapter adapter = (ItemTypeLeftAdapter) ((ListView) type(activity).getView()
                .findViewById(R.id.listview)).getAdapter();
        // The list object shown before the reload is kept so that the wait below can spot the
        // reload by identity, since the contents could be equal.
        List<?> cached = adapter.getList();
        assertEquals(2, adapter.selectPosi);
        waitUntil(() -> adapter.getList() != cached);
        // The selection made from icon 2 (配件) must still stand after the reloaded list replaces
        // the earlier one.
        assertEquals(2, adapter.selectPosi);
        assertEquals(Arrays.asList("iPhone X 透明保护壳", "18W 快充充电器"), titles(grid(type(activity))));
    }

    @Test
    public void noServerAndNoCacheToastsAndEndsTheLoadingDialog() {
        // With the server stopped and no categories loaded before, the tab's request fails
        // outright.
        server.stop();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_02);
            waitUntil(() -> "链接失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            // Exactly one dialog was shown, the loading dialog, and the failure must have
            // dismissed it.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        } finally {
            startServerAgain();
        }
    }

    @Test
    public void aRefusedCategoryAnswerKeepsTheCachedCategories() throws java.io.IOException {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) first.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_02);
        loadedCategories(type(first));
        // The regular server must release port 8080 before the refusing one can bind to it.
        server.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        refusing.createContext("/ec_mobile/productCategoryApi/v1/app/search/first/category", exchange -> {
            byte[] body = "{\"status\":1,\"message\":\"维护中\"}".getBytes(StandardCharsets.UTF_8);
            // The header takes the UTF-8 byte count, not the string length, because each Chinese
            // character in the message takes three bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_02);
            waitUntil(() -> ShadowToast.showedToast("暂无内容"));
            ListView left = type(activity).getView().findViewById(R.id.listview);
            // The answer with status 1 only gives a toast, and the three categories loaded earlier
            // stay in the list.
            assertEquals(3, ((ItemTypeLeftAdapter) left.getAdapter()).getList().size());
            // The stored category answer still has status 0, so the refusal did not overwrite it.
            assertEquals(0, sp().getType().getStatus());
        } finally {
            // A delay of 0 frees the port at once so that startServerAgain can bind 8080.
            refusing.stop(0);
            startServerAgain();
        }
    }

    /**
     * Puts a new shop server into the inherited field. The IOException becomes an AssertionError
     * so that finally blocks need no throws clause.
     */
    private void startServerAgain() {
        try {
            server = shopserver.ShopServer.start(8080);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void tapHomeIcon(MainActivity activity, int position) {
        ListView home = activity.findViewById(R.id.listview);
        // The home list counts as loaded only once it has rows beyond its headers.
        waitUntil(() -> home.getCount() > home.getHeaderViewsCount());
        // Adapter position 0, headers included, is the row whose layout holds the icon grid. It is
        // built anew because no view is passed in for reuse, and the click goes to that copy's
        // item listener.
        GridView icons = home.getAdapter().getView(0, null, home).findViewById(R.id.gridview);
        icons.performItemClick(null, position, position);
    }

    private static TypeFragment type(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TypeFragment) {
                return (TypeFragment) fragment;
            }
        }
        // A missing fragment fails the test here instead of with a NullPointerException later.
        throw new AssertionError("no TypeFragment");
    }

    private static ListView loadedCategories(TypeFragment type) {
        ListView left = type.getView().findViewById(R.id.listview);
        // Three rows means the three categories have arrived.
        waitUntil(() -> left.getCount() == 3);
        return left;
    }

    /** The product grid shown on the right, once the pending fragment change has run. */
    private static GridView grid(TypeFragment type) {
        // Running the main looper first applies any committed fragment change, so the grid
        // returned belongs to the category just chosen and not to the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) type.getChildFragmentManager().findFragmentById(R.id.type_layout).getView();
    }

    private static List<String> titles(AdapterView<?> view) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            // Each row is built through the adapter instead of read from child views, so rows that
            // were never laid out are counted too.
            titles.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
