/*
 * Checks that each bottom tab of MainActivity leaves exactly one fragment shown in
 * contentContainer and that it is that tab's fragment. shown filters the fragment manager's list
 * down to the fragments in that container that are not hidden.
 */
package com.gl.phone.app;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.gl.phone.app.fragment.CustomerFragment;
import com.gl.phone.app.fragment.EvaluateFragment;
import com.gl.phone.app.fragment.IndexFragment;
import com.gl.phone.app.fragment.MyFragment;
import com.gl.phone.app.fragment.TypeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestCase {

    @Test
    public void eachBottomTabShowsItsFragment() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // tab_01 comes last, so the loop also checks a return to the first tab after the others
        // have been shown.
        int[] tabs = {R.id.tab_02, R.id.tab_03, R.id.tab_04, R.id.tab_05, R.id.tab_01};
        Class<?>[] fragments = {TypeFragment.class, EvaluateFragment.class, CustomerFragment.class, MyFragment.class,
                IndexFragment.class};
        // At start the index fragment is the one shown.
        assertEquals(IndexFragment.class, shown(activity).get(0).getClass());
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            List<Fragment> shown = shown(activity);
            // Fragments of earlier tabs stay in the manager, so exactly one must be left unhidden.
            assertEquals(1, shown.size());
            assertEquals(fragments[i], shown.get(0).getClass());
        }
    }

    private static List<Fragment> shown(MainActivity activity) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments in other containers or hidden ones are left out.
            if (fragment.getId() == R.id.contentContainer && !fragment.isHidden()) {
                shown.add(fragment);
            }
        }
        return shown;
    }
}
