/*
 * Tabbed list of return orders. Three ReturnOrderFragment pages, created with indices 0, 1 and 2,
 * sit in a ViewPager. The linked TabLayout takes its titles from a fixed array: not applied,
 * processing, completed.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gl.phone.app.R;
import com.gl.phone.app.fragment.ReturnOrderFragment;
import com.my.base.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrderActivity extends MyBaseActivity {
    private TabLayout tabLayout;
    private ViewPager vp;
    /**
     * Filled once in initView; the adapter hands out these same instances instead of creating
     * fragments on demand.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_return_order);
        initView();
    }

    private void initView() {
        tabLayout = findViewById(R.id.tl_parts_list);
        vp = findViewById(R.id.vp_parts_list);

        fragmentList.add(ReturnOrderFragment.ReturnOrderFragmentNewInstance(0));
        fragmentList.add(ReturnOrderFragment.ReturnOrderFragmentNewInstance(1));
        fragmentList.add(ReturnOrderFragment.ReturnOrderFragmentNewInstance(2));
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Titles are looked up by page position, so their order must match the order of the
            // fragments added above.
            private String[] mTitles = new String[]{"未申请","处理中","已完成"};

            @Override
            public Fragment getItem(int i) {
                Fragment fragment = fragmentList.get(i);
                return fragment;
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });
        // Called after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(vp);
    }
}
