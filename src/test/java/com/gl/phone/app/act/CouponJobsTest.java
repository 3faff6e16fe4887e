/*
 * Robolectric tests that drive the coupon screens through their views against the seeded server.
 * Each test logs the demo user in, then opens CouponActivity directly or through the My tab.
 * tabList finds a tab page's ListView through the pager's FragmentPagerAdapter, and row draws an
 * adapter row without attaching it. pull feeds a synthetic drag to the list's parent to start a
 * refresh or a load-more. Counts and labels that depend on a server answer are checked inside
 * waitUntil rather than read straight after setup.
 */
package com.gl.phone.app.act;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;
import com.gl.phone.app.fragment.MyFragment;
import com.my.base.http.MyHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My coupons, claiming more, and the used/expired history (JOBS.md F1-F3), against the seed: the demo user holds
 * the whole-shop coupon q1, the category coupon q2 (used by a seed order) and q4 (expired); q3, a coupon for one
 * SKU, is still to claim.
 */
public class CouponJobsTest extends AppTestCase {

    @Test
    public void myCouponsFromTheMyTab() {
        loginAsDemoUser();
        // clickOnMyTab returns the started Intent rather than an activity, so the test checks its
        // target class and then builds CouponActivity from that same Intent.
        Intent intent = clickOnMyTab(Robolectric.setupActivity(MainActivity.class), R.id.ll_coupon);
        assertEquals(CouponActivity.class.getName(), intent.getComponent().getClassName());
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();

        // tabTitles joins the titles with single spaces, so this one string pins both the three
        // tabs and their order.
        assertEquals("全部 分类优惠券 产品优惠券", tabTitles(coupons));
        ListView all = tabList(coupons, 0);
        // Only q1 counts as held: q2 is used and q4 is expired in the seed, so neither shows here.
        waitUntil(() -> all.getCount() == 1);
        View row = row(all, 0);
        assertEquals("全场满1000减50", text(row, R.id.name));
        assertEquals("50", text(row, R.id.tv_price));
        assertEquals("满1000元可用", text(row, R.id.tv_content));
        // The date field reads start-end. Splitting on the dash gives two dates in yyyy.MM.dd
        // form, and that form sorts like calendar order, so a plain string compareTo proves that
        // the start comes before the end.
        String[] range = text(row, R.id.date).split("-");
        assertTrue(range[0].matches("\\d{4}\\.\\d\\d\\.\\d\\d") && range[0].compareTo(range[1]) < 0);
        for (int tab = 1; tab <= 2; tab++) {
            // The empty-state view is reached by going up two parents from the list. Tabs 1 and 2
            // hold none of the demo user's active coupons, so it must become visible.
            View empty = ((View) tabList(coupons, tab).getParent().getParent()).findViewById(R.id.message);
            waitUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(0, tabList(coupons, tab).getCount());
        }
    }

    @Test
    public void claimedCouponThenShowsAmongMine() {
        loginAsDemoUser();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, new Intent()).setup().get();
        CouponMoreActivity more = open(coupons, R.id.tv_coupon_more, CouponMoreActivity.class);
        ListView list = more.findViewById(R.id.listview);
        // Three coupons are offered: row 0 is q1, which is already held, and row 2 is the
        // unclaimed SKU coupon q3.
        waitUntil(() -> list.getCount() == 3);
        assertEquals("已领取", text(row(list, 0), R.id.tv_get));
        assertEquals("iPhone X 深空灰 64G 立减200", text(row(list, 2), R.id.name));
        assertEquals("点击领取", text(row(list, 2), R.id.tv_get));

        // The claim goes to the server, and the row flips to 已领取 only after the answer, hence the
        // wait before the toast check.
        row(list, 2).findViewById(R.id.tv_get).performClick();
        waitUntil(() -> "已领取".equals(text(row(list, 2), R.id.tv_get)));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        // Back on my coupons, a pull down on each tab reloads it: the SKU coupon shows under 全部 and 产品优惠券.
        pull(coupons, 0, 200);
        pull(coupons, 2, 200);
        // Two rows under 全部 means the reload replaced the old list (q1 plus q3). Appending would
        // have left three.
        waitUntil(() -> tabList(coupons, 0).getCount() == 2 && tabList(coupons, 2).getCount() == 1);
        assertEquals("iPhone X 深空灰 64G 立减200", text(row(tabList(coupons, 2), 0), R.id.name));
        assertEquals("200", text(row(tabList(coupons, 2), 0), R.id.tv_price));
    }

    @Test
    public void usedAndExpiredCouponHistory() {
        loginAsDemoUser();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, new Intent()).setup().get();
        // The used link opens the history screen, whose two tabs split spent coupons from expired
        // ones.
        CouponRecordActivity records = open(coupons, R.id.tv_coupon_used, CouponRecordActivity.class);

        assertEquals("已使用优惠券 已过期优惠券", tabTitles(records));
        // One row on each tab: q2, spent by a seed order, and q4, past its end date.
        waitUntil(() -> tabList(records, 0).getCount() == 1 && tabList(records, 1).getCount() == 1);
        assertEquals("苹果手机满2000减100", text(row(tabList(records, 0), 0), R.id.name));
        assertEquals("已使用", text(row(tabList(records, 0), 0), R.id.tv_get));
        assertEquals("新人专享满100减20", text(row(tabList(records, 1), 0), R.id.name));
        assertEquals("已过期", text(row(tabList(records, 1), 0), R.id.tv_get));
    }

    @Test
    public void pullingUpPastTheLastPageSaysThereIsNoMore() {
        loginAsDemoUser();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, new Intent()).setup().get();
        waitUntil(() -> tabList(coupons, 0).getCount() == 1);

        // A negative dy drags upward, which asks for the next page; with one coupon, the first
        // page was already the last.
        pull(coupons, 0, -200);
        waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, tabList(coupons, 0).getCount());
        // A pull down starts again from the first page rather than appending it.
        pull(coupons, 0, 200);
        // translationY back at zero marks the end of the pull, so the count is read only after the
        // refresh has settled.
        waitUntil(() -> tabList(coupons, 0).getTranslationY() == 0);
        assertEquals(1, tabList(coupons, 0).getCount());
    }

    @Test
    public void aClaimedCouponIsNotClaimedTwice() {
        loginAsDemoUser();
        CouponMoreActivity more = Robolectric.buildActivity(CouponMoreActivity.class, new Intent()).setup().get();
        ListView list = more.findViewById(R.id.listview);
        waitUntil(() -> list.getCount() == 3);

        // A row already claimed answers on the spot.
        row(list, 0).findViewById(R.id.tv_get).performClick();
        assertEquals("此优惠券已领取", ShadowToast.getTextOfLatestToast());

        // The unclaimed row is stale once the coupon is claimed elsewhere: the server's refusal is shown.
        String body = "{\"couponId\":\"q3\",\"userId\":\"u1\",\"userName\":\"\",\"wayOfReceiving\":1}";
        // Claims q3 straight through ApiService with a blocking call, so the server has it
        // recorded while the list still shows the old row.
        MyHttp.with(ApiService.class).getCoupon(RequestBody.create(MediaType.parse("application/json"), body))
                .toBlocking().first();
        // Resetting lets shownToastCount reach 1 only through the toast that this tap produces.
        ShadowToast.reset();
        row(list, 2).findViewById(R.id.tv_get).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("此优惠券已领取", ShadowToast.getTextOfLatestToast());
        // The loading dialog opened for the claim must also close on a refusal, not only on
        // success.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withTheServerDownTheListsAskToRetry() {
        loginAsDemoUser();
        // Once the server is stopped, every request the screens send fails.
        server.stop();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, new Intent()).setup().get();
        // Three toasts, one per tab, because each of the three tab pages loads and reports its
        // failure on its own.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("请求失败，请重试", ShadowToast.getTextOfLatestToast());
        // A failed load still ends the pull: each list slides back.
        for (int tab = 0; tab < 3; tab++) assertEquals(0, tabList(coupons, tab).getTranslationY(), 0);
        ShadowToast.reset();
        // The more-coupons screen fails the same way, and its list must also slide back.
        CouponMoreActivity more = open(coupons, R.id.tv_coupon_more, CouponMoreActivity.class);
        waitUntil(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, more.findViewById(R.id.listview).getTranslationY(), 0);
    }

    /** Shows the 我的 tab, clicks one of its entries and returns the Intent it started. */
    private static Intent clickOnMyTab(MainActivity main, int entry) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_05);
        // Only the MyFragment gets the click; any other fragments the manager holds are skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) f.getView().findViewById(entry).performClick();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks a view, asserts that the started Intent targets the expected class, and builds that
     * screen from the same Intent so its extras carry over.
     */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Joins the TabLayout's titles in tab order with single spaces; a layout with no tabs gives an
     * empty string.
     */
    private static String tabTitles(Activity screen) {
        TabLayout tabs = screen.findViewById(R.id.tl_parts_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i > 0 ? " " : "").append(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    /** The list of a tab page; waits until the pager has made its view. */
    private static ListView tabList(Activity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.vp_parts_list);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        // getView stays null until the pager has created the page, so the wait guards the
        // findViewById below.
        waitUntil(() -> page.getView() != null);
        return page.getView().findViewById(R.id.listview);
    }

    /** A row as the list's adapter draws it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so assertions read what it
        // would draw without needing a laid-out list.
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger drag on a tab's list: down (dy > 0) refreshes, up (dy < 0) loads more. */
    private static void pull(Activity screen, int tab, float dy) {
        // Touches go to the list's parent, the pull container, which picks refresh or load-more
        // from the drag direction.
        View ptr = (View) tabList(screen, tab).getParent();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        // The drag starts at y=300 and moves in two equal steps. For dy=200 the points are 300,
        // 400, 500 and 500, released where the last move ended.
        float[] ys = {300, 300 + dy / 2, 300 + dy, 300 + dy};
        for (int i = 0; i < actions.length; i++) {
            // Events are 10 ms apart from one shared down time, all at x=100, so together they
            // read as one continuous gesture.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }
}
