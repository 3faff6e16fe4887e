/*
 * Shows recycle orders in two tabs. Each tab holds a PhoneRecycleOrderFragment created with index
 * 0 or 1, titled "in progress" and "ended" from a fixed array.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gl.phone.app.R;
import com.gl.phone.app.fragment.PhoneRecycleOrderFragment;
import com.my.base.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧机回收订单界面
 */

public class PhoneRecycleOrderActivity extends MyBaseActivity {

    private TabLayout tabLayout;
    private ViewPager vp;

    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_phone_recycle_order);

        initView();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tl_phone_recycle_order);
        vp = (ViewPager) findViewById(R.id.vp_phone_recycle_order);

        // The argument matches the list position, so index 0 pairs with title 0 and index 1 with
        // title 1.
        fragmentList.add(PhoneRecycleOrderFragment.PhoneRecycleOrderFragmentNewInstance(0));
        fragmentList.add(PhoneRecycleOrderFragment.PhoneRecycleOrderFragmentNewInstance(1));

        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // getPageTitle indexes this array by position, so its length must equal the number of
            // fragments added above.
            private String[] mTitles = {"进行中", "已结束"};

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

        // Rebuilds the tabs from the adapter, taking tab titles from mTitles and keeping tab
        // selection and paging in sync.
        tabLayout.setupWithViewPager(vp);
    }
}
