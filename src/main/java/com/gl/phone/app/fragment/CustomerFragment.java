package com.gl.phone.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.act.LoginActivity;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.event.EventImConSucess;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseFragment;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerFragment extends MyBaseFragment {

    private LinearLayout llLogin;
    private TextView tvLogin;
    private FrameLayout main;

    @Override
    public int initViewId() {
        return R.layout.fragment_customer;
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        main = (FrameLayout) findViewById(R.id.relativeLayout_main);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a login, the list appears through onResume on return or through the
                // BeanLogin event.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a login or logout made in another screen shows up here.
        if (SPUtils.getInstance(getContext()).getUser() == null) {
            llLogin.setVisibility(View.VISIBLE);
            main.setVisibility(View.GONE);
        } else {
            im();
        }

    }

    /**
     * Each call replaces the previous list fragment with a new one, so repeated calls from resume,
     * show and events leave a single list.
     */
    private void im() {
        llLogin.setVisibility(View.GONE);
        main.setVisibility(View.VISIBLE);

        final ConversationListFragment fragment = new ConversationListFragment();
        // The host is the app's package name, and each query parameter set to false shows that
        // conversation type per conversation instead of merged.
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//公共服务号
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//订阅号
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")//客服
                .build();

        fragment.setUri(uri);

        // relativeLayout_main lies in this fragment's own layout, so the child fragment manager
        // holds the list. After the state is saved the list is not kept; onResume builds it again.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.relativeLayout_main, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible; hiding leaves the views as they are.
        if (!hidden) {
            if (SPUtils.getInstance(getContext()).getUser() == null) {
                llLogin.setVisibility(View.VISIBLE);
                main.setVisibility(View.GONE);
            } else {
                im();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, which runs for each new view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BeanLogin(BeanLogin beanLogin) {
        im();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventImConSucess(EventImConSucess eventImConSucess) {
        im();
    }
}
