/*
 * Builds one tab and one PartListFragment page for each entry of two parallel lists passed in the
 * intent. Page i is built from idList(i), and its title is nameList(i). nameList must hold at
 * least as many entries as idList.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gl.phone.app.R;
import com.gl.phone.app.fragment.PartListFragment;
import com.my.base.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置单列表页面
 */

public class PartsListActivity extends MyBaseActivity {

    private TabLayout tabLayout;
    private ViewPager vp;

    private List<Fragment> fragmentList = new ArrayList<>();
    private ArrayList<String> idList;
    private ArrayList<String> nameList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_parts_list);

        idList = getIntent().getStringArrayListExtra("idList");
        nameList = getIntent().getStringArrayListExtra("nameList");

        initView();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tl_parts_list);
        vp = (ViewPager) findViewById(R.id.vp_parts_list);

        // The loop is bounded by idList only, so a shorter nameList fails here on the name lookup.
        for (int i = 0; i < idList.size(); i++) {
            Fragment PartListFm = PartListFragment.PartListFragmentNewInstance(idList.get(i));
            fragmentList.add(PartListFm);

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(nameList.get(i));

            // Tabs are added unselected. setupWithViewPager below rebuilds the tabs from the
            // adapter, so the titles shown come from getPageTitle.
            tabLayout.addTab(tab, false);
        }

        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the fragments created up front rather than building new ones per
                // position.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return nameList.get(position);
            }
        });

        tabLayout.setupWithViewPager(vp);
    }

}
