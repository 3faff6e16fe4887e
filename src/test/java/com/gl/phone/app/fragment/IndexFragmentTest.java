/*
 * Tests the home tab of MainActivity against the test shop server: the header's banner, grid, mid
 * banner and recycle card, the product rows, the flash-sale page's JavaScript bridge,
 * pull-to-refresh and the cached first page. loadedList waits for rows, header takes adapter
 * position 0 as the IndexHeaderView, and banner digs out the ViewPager inside the banner
 * container. flashSaleBridge opens the flash-sale browser and returns the interface registered
 * under "android", so the tests can call it as the page would. Some tests stop or reseed the
 * shared server and start it again before they finish.
 */
package com.gl.phone.app.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.view.IndexHeaderView;
import com.my.base.act.MyBrowserActivity;
import com.my.base.view.webview.MyRunJavaScript;
import com.my.pay.zfb.PayZFBActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab (IndexFragment with IndexHeaderView and IndexAdapter) from the app's start.
 */
public class IndexFragmentTest extends AppTestCase {

    /**
     * The page both the second banner page and the flash-sale icon open.
     */
    private static final String FLASH_SALE = "https://admin.shop.example/promotion/dist/index.html";

    @Test
    public void homeShowsTheServersModulesRowsAndRecycleCard() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = loadedList(activity);
        IndexHeaderView header = header(list);
        // The recycle card appears only after its own data comes, so the test waits for it to
        // become visible.
        waitUntil(() -> header.findViewById(R.id.huishou_layout).getVisibility() == View.VISIBLE);
        assertEquals("iPhone X", text(header, R.id.phone_name));
        assertEquals("最高回收价￥2800", text(header, R.id.phone_price));
        assertEquals(2, banner(header).getAdapter().getCount());
        assertEquals(3, ((GridView) header.findViewById(R.id.gridview)).getCount());
        // One is subtracted for the header, leaving eight product rows.
        assertEquals(8, list.getCount() - 1);
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the first product; its saving is 3999.00 - 3299.00 = 700.00.
        assertEquals(Arrays.asList("iPhone X", "深空灰;  64G", "￥3299.00", "￥3999.00", "省700.00"),
                Arrays.asList(text(row, R.id.name), text(row, R.id.date), text(row, R.id.new_price),
                        text(row, R.id.old_price), text(row, R.id.tag1)));
        // Row 6 has no old price, so that field is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(6, null, list).findViewById(R.id.old_price).getVisibility());
    }

    @Test
    public void bannerMidBannerAndRowOpenTheirProduct() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = loadedList(activity);
        IndexHeaderView header = header(list);
        ViewPager banner = banner(header);
        banner.getChildAt(0).performClick();
        assertProduct(shadowOf(activity).getNextStartedActivity(), "p1");
        banner.getChildAt(1).performClick();
        assertEquals(FLASH_SALE, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        header.findViewById(R.id.mid_banner).performClick();
        assertProduct(shadowOf(activity).getNextStartedActivity(), "p3");
        // Row 8 is the last product row.
        list.getAdapter().getView(8, null, list).findViewById(R.id.ll_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertProduct(intent, "p3");
        ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        TextView name = info.findViewById(R.id.product_name);
        // The product screen loads its name from the server, so the test waits for it.
        waitUntil(() -> "华为 P20".contentEquals(name.getText()));
    }

    @Test
    public void flashSalePagePicksAProductThroughTheBridge() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MyRunJavaScript bridge = flashSaleBridge(activity);
        // A productType of 1 adds no isProduct extra, and a type of 0 sets it to false.
        bridge.product("{\"productId\":\"p1\",\"productType\":\"1\"}");
        // Idling runs any work the bridge posted to the main thread before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertProduct(product, "p1");
        assertFalse(product.hasExtra("isProduct"));
        bridge.product("{\"productId\":\"p4\",\"productType\":\"0\"}");
        shadowOf(Looper.getMainLooper()).idle();
        product = shadowOf(activity).getNextStartedActivity();
        assertProduct(product, "p4");
        assertFalse(product.getBooleanExtra("isProduct", true));
    }

    @Test
    public void theBridgeTellsPagesTheSessionPaysTheirOrderAndOpensTheirAds() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MyRunJavaScript bridge = flashSaleBridge(activity);
        // Before login the bridge reports false and an empty token.
        assertEquals(Arrays.asList(false, ""), Arrays.asList(bridge.isLogin(), bridge.getToken()));
        loginAsDemoUser();
        assertEquals(Arrays.asList(true, sp().getString("token", "")), Arrays.asList(bridge.isLogin(), bridge.getToken()));
        // pay opens the payment activity, carrying the order string unchanged.
        bridge.pay(1, "alipay-order-string");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayZFBActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("alipay-order-string", pay.getStringExtra("orderInfo"));
        // An ad opens the in-app browser with its title and address.
        bridge.onClickAdsImage("新品上市", "https://admin.shop.example/ads.html");
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyBrowserActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(Arrays.asList("新品上市", "https://admin.shop.example/ads.html"),
                Arrays.asList(ad.getStringExtra("title"), ad.getStringExtra("url")));
    }

    @Test
    public void refreshKeepsOneHeaderAndLoadMoreEndsTheList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = loadedList(activity);
        IndexHeaderView header = header(list);
        View ptr = activity.findViewById(R.id.refresh);
        // A downward pull of 600 px refreshes; the header still has one child afterwards, so its
        // content was not added twice.
        pull(ptr, list, 600);
        assertEquals(1, header.getChildCount());
        assertEquals(8, list.getCount() - 1);
        // The list must be at its bottom for the upward pull to load more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pull(ptr, list, -600);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // Loading past the end leaves the eight rows as they were.
        assertEquals(8, list.getCount() - 1);
    }

    @Test
    public void cachedFirstPageShowsWhenTheServerIsDown() throws Exception {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        // The first launch loads the page and caches it before the server goes down.
        loadedList(first);
        server.stop();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ListView list = activity.findViewById(R.id.listview);
            // Checked before any wait: the eight rows come from the cache, while the failed
            // request raises its toast later.
            assertEquals(8, list.getCount() - 1);
            waitUntil(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(3, ((GridView) header(list).findViewById(R.id.gridview)).getCount());
        } finally {
            // Restarts the server so the tests that follow have one.
            server = shopserver.ShopServer.start(8080);
        }
    }

    @Test
    public void headerTapsReadTheModulesShownWhenLaterOnesAreEmptyOrTheMidBannerIsMissing() throws Exception {
        // Each module type appears once with items and once empty, and there is no type-4 module,
        // so the taps must read the modules that were shown.
        serveModules("[{type:1,items:[{img:'@img/banner-1',type:1,productId:'p1'}]},{type:1,items:[]},"
                + "{type:2,items:[{img:'@img/icon-huawei',type:1,productId:'c2'}]},{type:2,items:[]},"
                + "{type:6,products:['p1']}]");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        IndexHeaderView header = header(loadedList(activity));
        banner(header).getChildAt(0).performClick();
        assertProduct(shadowOf(activity).getNextStartedActivity(), "p1");
        header.findViewById(R.id.mid_banner).performClick(); // no type-4 module: nothing to open
        ((GridView) header.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(R.id.tab_02, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
    }

    /** Restarts the shop server with the seed's home modules replaced by these. */
    private void serveModules(String modules) throws IOException {
        Gson gson = new Gson();
        // Reads the seed the server normally starts from.
        JsonObject seed = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8), JsonObject.class);
        seed.add("modules", gson.fromJson(modules, JsonArray.class));
        // The changed seed goes to a temp file so the stored one stays untouched.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property is set only for this start and cleared in finally, so later restarts use
        // the normal seed.
        System.setProperty("shopserver.seed", file.toString());
        try {
            server = shopserver.ShopServer.start(8080);
        } finally {
            System.clearProperty("shopserver.seed");
        }
    }

    /**
     * Opens the flash-sale page from the home header and answers its bridge. Robolectric's WebView loads nothing: the
     * page is not fetched; the tests call its bridge as the page would.
     */
    private static MyRunJavaScript flashSaleBridge(MainActivity activity) {
        header(loadedList(activity)).findViewById(R.id.iv_miaosha).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("限时秒杀", intent.getStringExtra("title"));
        MyBrowserActivity browser = Robolectric.buildActivity(MyBrowserActivity.class, intent).setup().get();
        // The browser's web id may name a container, so the WebView is searched for below it.
        WebView web = webView(browser.findViewById(com.my.base.R.id.base_browser_web));
        assertEquals(FLASH_SALE, shadowOf(web).getLastLoadedUrl());
        // The page's interface is registered under the name android.
        return (MyRunJavaScript) shadowOf(web).getJavascriptInterface("android");
    }

    private static ListView loadedList(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount());
        return list;
    }

    private static IndexHeaderView header(ListView list) {
        return (IndexHeaderView) list.getAdapter().getView(0, null, list);
    }

    private static ViewPager banner(View header) {
        return (ViewPager) ((android.view.ViewGroup) header.findViewById(R.id.banner)).getChildAt(0);
    }

    /**
     * Depth-first; returns the first WebView found or null. Views other than WebView are cast to
     * ViewGroup.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            WebView web = webView(group.getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private static void assertProduct(Intent intent, String productId) {
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(productId, intent.getStringExtra("productId"));
    }

    /** Drags the pull-to-refresh layout by dy (down refreshes, up loads more) and waits for the load to end. */
    private static void pull(View ptr, View content, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = ptr.getHeight() / 2f;
        // With dy = 600 the finger moves by 150, 300 and 600 px, and the last point is repeated
        // for ACTION_UP.
        float[] ys = {y, y + dy / 4, y + dy / 2, y + dy, y + dy};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            // The events share one down time and are 10 ms apart.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
        // A nonzero translation shows the drag was taken up; a return to zero means the load
        // ended.
        assertNotEquals(0f, content.getTranslationY(), 0f);
        waitUntil(() -> content.getTranslationY() == 0);
    }
}
