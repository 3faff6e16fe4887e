package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.gl.phone.app.R;
import com.my.base.base.MyBaseActivity;
import com.my.base.view.MyTopBar;

import io.rong.imkit.fragment.ConversationFragment;

public class ConversationActivity extends MyBaseActivity {
    private MyTopBar titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a ConversationFragment with id conversation, because
        // onBackPressed looks it up by that id and casts it.
        setContentView(R.layout.activity_conversation);
        titleView = (MyTopBar) findViewById(R.id.title);

    }

    // 返回键先交给会话页处理，会话页未处理时关闭页面
    @Override
    public void onBackPressed() {
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        // Only a fragment that is present and returns false closes the page. If nothing is found
        // under R.id.conversation, the back press is ignored and super.onBackPressed is never
        // called.
        if (fragment != null && !fragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
