/*
 * Gives other code a static OnChangeListener that forwards a non-null BeanProductInfo to
 * initListView, while null products are ignored.
 */
package com.gl.phone.app.fragment;

import android.widget.LinearLayout;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanProductInfo;
import com.my.base.base.MyBaseFragment;
import com.my.base.view.MyImageView;

public class TestReportFragment extends MyBaseFragment {
    protected LinearLayout testReportListview;
    private MyImageView miv1;
    private MyImageView miv2;

    @Override
    public void initView() {
        miv1 = (MyImageView) rootView.findViewById(R.id.miv1);
        miv2 = (MyImageView) rootView.findViewById(R.id.miv2);
        testReportListview = (LinearLayout) rootView.findViewById(R.id.test_report_listview);
        // The listener is assigned only when the view is built, so the static field is null before
        // that. A newer instance overwrites it, and the newer instance's views are then the ones
        // used.
        listener = new OnChangeListener() {
            @Override
            public void onChange(BeanProductInfo productInfo) {
                if (productInfo != null) {
                    initListView(productInfo);
                }
            }
        };
    }

    private void initListView(BeanProductInfo productInfo) {
    }

    // 回调接口
    public interface OnChangeListener {
        /**
         * Receives the product whose report should be displayed. It may be null.
         */
        void onChange(BeanProductInfo productInfo);
    }

    // 全局变量
    public static OnChangeListener listener;

    @Override
    public int initViewId() {
        return R.layout.fragment_product_test_report;
    }
}
