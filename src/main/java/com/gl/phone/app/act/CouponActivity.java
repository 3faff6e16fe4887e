package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.fragment.CouponFragment;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends MyBaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager vp;
    private TextView tvUsed;
    private TextView tvMore;
    /**
     * This field is static, so it is shared by all instances and readable without one. Each
     * initView overwrites it with the id of the user stored in SPUtils.
     */
    public static String userId;
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_coupon);
        initView();
    }

    private void initView() {
        userId = SPUtils.getInstance(this).getUser().getUser().getId();

        tabLayout = (TabLayout) findViewById(R.id.tl_parts_list);
        vp = (ViewPager) findViewById(R.id.vp_parts_list);
        tvUsed = (TextView) findViewById(R.id.tv_coupon_used);
        tvMore = (TextView) findViewById(R.id.tv_coupon_more);

        //当Fragment过多的时候，切换的Fragment就会出现加载的情况，有时候还会出现闪屏的时候，
        //这时候就有用到的地方，setOffscreenPageLimit(int limit)  默认的值是1
        vp.setOffscreenPageLimit(3);

        tvUsed.setOnClickListener(this);
        tvMore.setOnClickListener(this);

        // The arguments 0, 1 and 2 follow the order of mTitles, so page i is titled mTitles[i].
        fragmentList.add(CouponFragment.CouponFragmentNewInstance(0));
        fragmentList.add(CouponFragment.CouponFragmentNewInstance(1));
        fragmentList.add(CouponFragment.CouponFragmentNewInstance(2));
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

            // mTitles must have as many entries as fragmentList. getPageTitle indexes it by
            // position, and a fourth fragment would throw ArrayIndexOutOfBoundsException.
            private String[] mTitles = {"全部",
                    "分类优惠券",
                    "产品优惠券"};

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });

        // This runs after setAdapter, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(vp);
        tabLayout.setScrollPosition(0, 0.0F, true);
        vp.setCurrentItem(0);//设定当前显示第一页

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_coupon_more://更多优惠券
                startActivity(new Intent(this, CouponMoreActivity.class));
                break;
            case R.id.tv_coupon_used://已使用记录
                startActivity(new Intent(this, CouponRecordActivity.class));
                break;
        }
    }
}
