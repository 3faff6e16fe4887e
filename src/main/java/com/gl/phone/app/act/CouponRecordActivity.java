package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gl.phone.app.R;
import com.gl.phone.app.fragment.CouponRecordFragment;
import com.my.base.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CouponRecordActivity extends MyBaseActivity{
    private TabLayout tabLayout;
    private ViewPager vp;
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_coupon_record);
        initView();
    }

    private void initView() {
        tabLayout = (TabLayout)findViewById(R.id.tl_parts_list);
        vp = (ViewPager)findViewById(R.id.vp_parts_list);

        fragmentList.add(CouponRecordFragment.CouponRecordFragmentNewInstance(0));
        fragmentList.add(CouponRecordFragment.CouponRecordFragmentNewInstance(1));
        //FragmentPagerAdapter不会销毁前面加载过的fragment对象
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            private String[] mTitles = {"已使用优惠券",
                    "已过期优惠券"};

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });

        tabLayout.setupWithViewPager(vp);
        tabLayout.setScrollPosition(0, 0.0F, true);
        vp.setCurrentItem(0);//设定当前显示第一页
    }
}
