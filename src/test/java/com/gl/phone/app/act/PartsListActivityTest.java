/*
 * A Robolectric test that walks from MainActivity's home list to the parts list and on to a
 * product page. The parts card's click starts PartsListActivity, whose TabLayout is checked for
 * two part types. part() waits for each tab's grid to fill, binds its single item by hand, checks
 * the price and taps it. The last Intent started must open ProductInfoActivity for p5 as a
 * non-product.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * PartsListActivity, opened from the home parts card: one tab per part type, a grid of parts each.
 */
public class PartsListActivityTest extends AppTestCase {

    @Test
    public void partsCardOpensATabPerTypeAndAPartOpensAsNonProduct() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView home = main.findViewById(R.id.listview);
        // A count above the header count means at least one data row has arrived.
        waitUntil(() -> home.getCount() > home.getHeaderViewsCount());
        // Adapter position 0 is drawn with a null convertView, and its parts card is clicked.
        home.getAdapter().getView(0, null, home).findViewById(R.id.peijian_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PartsListActivity parts = Robolectric.buildActivity(PartsListActivity.class, intent).setup().get();
        TabLayout tabs = parts.findViewById(R.id.tl_parts_list);
        assertEquals(2, tabs.getTabCount());
        assertEquals("保护壳", tabs.getTabAt(0).getText().toString());
        assertEquals("充电器", tabs.getTabAt(1).getText().toString());
        assertEquals("iPhone X 透明保护壳", part(parts, 0, "39.00"));
        // Selecting the second tab lets the pager build that page, so part() can find its view.
        tabs.getTabAt(1).select();
        assertEquals("18W 快充充电器", part(parts, 1, "99.00"));
        intent = shadowOf(parts).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p5", intent.getStringExtra("productId"));
        // isProduct defaults to true in this read, so getting false proves that the extra was set
        // to false.
        assertFalse(intent.getBooleanExtra("isProduct", true));
    }

    /** Waits for the single part of page `page`, checks its price, taps it and gives its name. */
    private static String part(PartsListActivity parts, int page, String price) {
        ViewPager pager = parts.findViewById(R.id.vp_parts_list);
        waitUntil(() -> {
            // The page's view is null until the pager creates it, so the null check comes before
            // asking the RecyclerView for its count.
            View view = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            return view != null && ((RecyclerView) view.findViewById(R.id.rv_parts_fragment)).getAdapter().getItemCount() == 1;
        });
        RecyclerView grid = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.rv_parts_fragment);
        // Creating and binding a holder directly yields item 0 as the adapter draws it, without a
        // laid-out RecyclerView; view type 0 is passed for it.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, 0);
        assertEquals(price, ((TextView) holder.itemView.findViewById(R.id.item_tv_price_part_list)).getText().toString());
        // Tapping ll_parts starts the product page that the test reads afterwards.
        holder.itemView.findViewById(R.id.ll_parts).performClick();
        return ((TextView) holder.itemView.findViewById(R.id.item_tv_name_part_list)).getText().toString();
    }
}
