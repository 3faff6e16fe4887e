package com.my.base.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.base.view.MyLoadingDialog;

/**
 * Base of every fragment: inflates initViewId() into rootView and calls initView() once for each
 * view it creates.
 */
public abstract class MyBaseFragment extends Fragment {

    protected View rootView;
    protected MyLoadingDialog myLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myLoadingDialog = new MyLoadingDialog(getActivity());
        rootView = inflater.inflate(initViewId(), container, false);
        initView();
        return rootView;
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The container lies in this fragment's own layout, so the child fragment manager holds it.
     */
    public void replace(int containerId, Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Bottom edge of rootView in window coordinates; 0 before layout.
     */
    public int getBottomYInWindow() {
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        return location[1] + rootView.getHeight();
    }

    /**
     * Top of rootView within its parent.
     */
    public int getTop() {
        return rootView.getTop();
    }

    public abstract int initViewId();

    public abstract void initView();
}
