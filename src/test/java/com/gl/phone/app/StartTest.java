/*
 * Launches MainActivity under Robolectric and waits until its home list has rows beyond its
 * headers. It then walks every row's view tree, collecting visible non-empty texts, prints them,
 * and checks that two product names are among them.
 */
package com.gl.phone.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start: the app's App and MainActivity under Robolectric against the shop server stand-in; prints what the home
 * tab shows.
 */
public class StartTest extends AppTestCase {

    @Test
    public void homeTabShowsTheSeedsProducts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        // The list fills asynchronously, so a count equal to the header count means no data has
        // arrived yet; waiting for more avoids reading a list of headers only.
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The loop starts at 0, so header rows are walked too; passing a null convertView
            // makes the adapter build a fresh view for each position.
            texts(list.getAdapter().getView(i, null, list), shown);
        }
        System.out.println("The home tab shows:\n  " + String.join("\n  ", shown));
        assertTrue(shown.contains("iPhone X"));
        assertTrue(shown.contains("华为 P20"));
    }

    /**
     * Depth-first walk: a view that is GONE or INVISIBLE is skipped with its whole subtree, and a
     * TextView with text is recorded without looking further. An empty TextView adds nothing, and
     * any other ViewGroup is searched child by child in layout order.
     */
    private static void texts(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
