/*
 * Shows the user's orders in four tabs, where each tab is a MyOrderFragment created with its own
 * status argument and paged by a ViewPager. The TabLayout takes its labels from the adapter's
 * title array. The tab that opens first comes from the "position" intent extra.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gl.phone.app.R;
import com.gl.phone.app.fragment.MyOrderFragment;
import com.my.base.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单界面
 */

public class MyOrderActivity extends MyBaseActivity {

    private ViewPager vp;
    private TabLayout tabLayout;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_order);

        // When the extra is missing, position is -1, and that value goes unchanged to
        // setScrollPosition and setCurrentItem.
        position = getIntent().getIntExtra("position",-1);
        initView();
    }

    private void initView() {

        tabLayout = (TabLayout) findViewById(R.id.tl_parts_list);
        vp = (ViewPager) findViewById(R.id.vp_parts_list);

        // A limit of 4 covers all four pages, so each fragment is kept once created.
        vp.setOffscreenPageLimit(4);
        // The arguments -1, 0, 4 and 5 line up by index with the four titles in mTitles; changing
        // one list means changing the other.
        fragmentList.add(MyOrderFragment.MyOrderFragmentNewInstance(-1));
        fragmentList.add(MyOrderFragment.MyOrderFragmentNewInstance(0));
        fragmentList.add(MyOrderFragment.MyOrderFragmentNewInstance(4));
        fragmentList.add(MyOrderFragment.MyOrderFragmentNewInstance(5));

        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            private String mTitles[] = new String[]{"全部订单","待付款","待收货","已完成"};

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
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

        tabLayout.setupWithViewPager(vp);
        // The indicator is moved as well as the page, so the tab strip and the pager start on the
        // same tab.
        tabLayout.setScrollPosition(position,0,true);
        vp.setCurrentItem(position);

    }




}
