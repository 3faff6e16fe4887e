/*
 * Follows the path from the home header's search box through SearchActivity to ProductListActivity
 * and checks the search history. The search helper opens a fresh SearchActivity for each key,
 * types it, taps search and checks the intent it starts. tags reads the history tags in view
 * order, so the tests can check order, duplicates and persistence across new activity instances.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * SearchActivity, opened from the home header's search box: a search opens ProductListActivity; history.
 */
public class SearchActivityTest extends AppTestCase {

    @Test
    public void homeSearchOpensTheProductListOfTheKeyword() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView home = main.findViewById(R.id.listview);
        // Waits for a row beyond the headers, so the home list and its header have been built.
        waitUntil(() -> home.getCount() > home.getHeaderViewsCount());
        // Position 0 is the header that holds the search box.
        home.getAdapter().getView(0, null, home).findViewById(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText edit = search.findViewById(R.id.edit);
        edit.setText("华为");
        // The keyboard's search action starts the list just as the search button does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals("华为", list.getStringExtra("keyword"));
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, list).setup().get();
        ListView rows = products.findViewById(R.id.listview);
        // The keyword's list loads two rows.
        waitUntil(() -> rows.getCount() == 2);
        assertEquals("华为 P20", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText());
    }

    @Test
    public void historyIsNewestFirstWithoutDuplicatesAndABlankKeyIsIgnored() {
        // The first key is searched again last, so it should move to the front rather than appear
        // twice.
        for (String key : new String[]{"iPhone", "华为", "iPhone"}) {
            search(key);
        }
        SearchActivity activity = search("   ");
        // A blank key starts nothing and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("iPhone", "华为"), tags(activity));
        ViewGroup history = activity.findViewById(R.id.history);
        // Child 1 is the older key; tapping a tag searches it again.
        history.getChildAt(1).performClick();
        assertEquals("华为", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));
        // A new SearchActivity shows the same tags, so the history outlives the activity.
        assertEquals(Arrays.asList("iPhone", "华为"), tags(Robolectric.setupActivity(SearchActivity.class)));
    }

    private static SearchActivity search(String key) {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.edit)).setText(key);
        activity.findViewById(R.id.search).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        // Keys that are blank after trimming start no activity; other keys are passed on
        // untrimmed.
        assertEquals(key.trim().isEmpty() ? null : key, list == null ? null : list.getStringExtra("keyword"));
        return activity;
    }

    private static List<String> tags(SearchActivity activity) {
        ViewGroup history = activity.findViewById(R.id.history);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            tags.add(((TextView) history.getChildAt(i)).getText().toString());
        }
        return tags;
    }
}
