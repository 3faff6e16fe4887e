package com.my.base.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.my.base.view.MyLoadingDialog;

import java.lang.reflect.Method;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of every screen. It sets no content view of its own; subclasses call setContentView.
 */
public class MyBaseActivity extends AppCompatActivity {

    protected MyLoadingDialog myLoadingDialog;
    /**
     * Screen width in px.
     */
    protected int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLoadingDialog = new MyLoadingDialog(this);
        width = getResources().getDisplayMetrics().widthPixels;
        // EventBus refuses a subscriber without @Subscribe methods, so only those screens register.
        if (hasSubscribe()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private boolean hasSubscribe() {
        for (Class<?> c = getClass(); c != MyBaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows fragment in the container and hides the others there. Each fragment is added once and
     * kept; the transaction runs at once, so the fragment's view exists when this returns.
     */
    public void replace(int containerId, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment f : manager.getFragments()) {
            if (f != fragment && f.getId() == containerId && !f.isHidden()) {
                transaction.hide(f);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commitNow();
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * true draws the layout behind a fully transparent status bar; false gives the bar back.
     */
    public void setStatusBarFullTransparent(boolean full) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (full) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } else if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Turns pull-up load more on and starts a refresh once the layout has been posted; callers set
     * their refresh handler right after this call, before the post runs.
     */
    public void refresh(final PtrFrameLayout ptr) {
        ptr.setMode(PtrFrameLayout.Mode.BOTH);
        ptr.post(new Runnable() {
            @Override
            public void run() {
                ptr.autoRefresh();
            }
        });
    }
}
