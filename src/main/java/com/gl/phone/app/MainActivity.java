/*
 * Runs the app's main screen, where a bottom navigation bar switches among five fragments kept in
 * a map keyed by tab title, with a floating cart and an unread customer-service message badge on
 * top. On creation it sets the Authorization header from the stored token, builds the fragments
 * and shows the first one, sets up messaging, requests runtime permissions, checks for a newer
 * version and refreshes the token. Each network call runs on the io scheduler and delivers its
 * result on the main thread. Every resume re-fetches the cart to show, update or drop the floating
 * cart, and methods marked for EventBus switch tabs, open product details and redo messaging setup
 * after login.
 */
package com.gl.phone.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.bean.BeanCartList;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanRongToken;
import com.gl.phone.app.event.EventIndexFragment;
import com.gl.phone.app.fragment.CustomerFragment;
import com.gl.phone.app.fragment.EvaluateFragment;
import com.gl.phone.app.fragment.IndexFragment;
import com.gl.phone.app.fragment.MyFragment;
import com.gl.phone.app.fragment.TypeFragment;
import com.gl.phone.app.response.ResCheckVersion;
import com.gl.phone.app.response.ResUpload;
import com.gl.phone.app.utils.ImUtils;
import com.gl.phone.app.utils.SPUtils;
import com.gl.phone.app.view.FloatMenu;
import com.google.gson.JsonObject;
import com.my.base.base.MyBaseActivity;
import com.my.base.dialog.MyDialog;
import com.my.base.event.EventProduct;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyApk;
import com.my.base.utils.MyDevice;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends MyBaseActivity {

    private BottomNavigationView navigation;
    /**
     * Floating cart view, created in onCreate; it is set to null when the cart is empty or no user
     * is stored and recreated when items appear, so it can be null between those points.
     */
    private FloatMenu cart;
    private TextView messageCount;
    /**
     * Kept so the same observer instance can be removed before re-adding in ImInit and again in
     * onDestroy.
     */
    IUnReadMessageObserver unReadMessageObserver;

    /**
     * Set by the first back press and cleared by a timer thread two seconds later; volatile
     * because that reset runs off the main thread.
     */
    private volatile boolean isExit = false;

    /**
     * Fragments keyed by their tab's title text; the navigation listener and the
     * EventIndexFragment handler look them up by these strings, so menu titles must match the keys
     * exactly.
     */
    private HashMap<String, Fragment> fs = new HashMap<>();

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if ("首页".equals(item.getTitle())) {
            }

            // A title with no matching key yields a null fragment here.
            Fragment fragment = fs.get(item.getTitle());
            replaceFragment(fragment);
            // Returning true lets the tapped item show as selected.
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before any request this method starts, so messaging setup and the version check send
        // the stored token; with no stored token the header is empty.
        MyHttp.addHeader("Authorization", SPUtils.getInstance(this).getString("token", ""));
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        messageCount = (TextView) findViewById(R.id.message_count);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Done before the fragments are added so the bar is drawn with fixed, non-shifting items
        // from the start.
        disableShiftMode(navigation);
        initFragment();
        cart = new FloatMenu(MainActivity.this);
        ImInit();

        MyDevice.getDeviceBrand();
        MyDevice.getDeviceModel();

        permission();
        versionCheck();
        // Runs last, after the header was set from the old token; on success the header is
        // replaced with the new one.
        refreshToken();
    }

    private void initFragment() {
        fs.put("首页", new IndexFragment());
        fs.put("分类", new TypeFragment());
        fs.put("晒单", new EvaluateFragment());
        fs.put("客服", new CustomerFragment());
        fs.put("我的", new MyFragment());

        // Shows the first tab's fragment at start without waiting for a navigation event.
        replaceFragment(fs.get("首页"));

        setStatusBarFullTransparent(true);
    }

    private void permission() {
        RxPermissions.getInstance(this).request(new String[]{
                "android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE",}).
                subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {

                    }
                });
    }

    private void replaceFragment(Fragment fragment) {
        // Delegates to the inherited replace, always targeting the layout's content container.
        replace(R.id.contentContainer, fragment);
    }

    public void disableShiftMode(BottomNavigationView view) {
        // Relies on the menu view being the navigation view's first child and on its private field
        // named mShiftingMode; if that field is absent or inaccessible the caught exception ends
        // the method and the bar keeps its default look.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            // Shifting is turned off on every item view as well as on the menu view.
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }


    private void ImInit() {
        // Without a stored user neither the token request nor the unread observer is set up; the
        // BeanLogin handler calls this again after login.
        BeanLogin user = SPUtils.getInstance(MainActivity.this).getUser();
        if (user == null) {
            return;
        }
        // The request body carries the user's id, nickname and the flag2 value as the portrait
        // URI.
        JsonObject params = new JsonObject();
        params.addProperty("userId", user.getUser().getId());
        params.addProperty("name", user.getUser().getNickname());
        params.addProperty("portraitUri", user.getUser().getFlag2());
        MyHttp.with(ApiService.class).rongToken(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BeanRongToken>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                MyLog.i("wokao", e.getMessage());
            }

            @Override
            public void onNext(BeanRongToken beanRongToken) {
                // The token is saved only on status 0, but connect runs for any status, using
                // whatever token is stored by then.
                if (beanRongToken.getStatus() == 0) {
                    SPUtils.getInstance(getApplicationContext()).putBeanRongToken(beanRongToken);
                }
                ImUtils.connect(MainActivity.this);
            }
        });
        // Removing first keeps repeated calls, one per login event, from stacking observers; on
        // the first call the field is still null.
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadMessageObserver);
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadMessageObserver = new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(int i) {
                // Counts of 100 or more show as 99+, so 7 shows 7, 99 shows 99 and 150 shows 99+;
                // a count of zero hides the badge.
                messageCount.setText(i < 100 ? i + "" : "99+");
                messageCount.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
            }
        }, Conversation.ConversationType.CUSTOMER_SERVICE);
    }

    private void getCartListSize() {
        // Without a stored user no request is made and any floating cart is removed and dropped.
        if (SPUtils.getInstance(MainActivity.this).getUser() != null) {
            MyHttp.with(ApiService.class).getCartList().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BeanCartList>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    MyToast.show(MainActivity.this, "请求失败，请重试");
                }

                @Override
                public void onNext(BeanCartList beanSuggestion) {
                    if (beanSuggestion.getStatus() == 0) {

                        // An empty list removes and nulls the floating cart; a non-empty one
                        // recreates it if needed, shows it and sets the badge to the item count,
                        // so 3 items show 3.
                        if (beanSuggestion.getData().size() == 0) {
                            if (cart != null) {
                                cart.remove();
                                cart = null;
                            }
                        } else {
                            if (cart == null) {
                                cart = new FloatMenu(MainActivity.this);
                            }
                            cart.show();
                            cart.setNum(beanSuggestion.getData().size());
                        }

                    } else {
                        // A non-zero status shows the server's message and leaves the cart as it
                        // was.
                        MyToast.show(MainActivity.this, beanSuggestion.getMessage());
                    }
                }

            });
        } else {
            if (cart != null) {
                cart.remove();
                cart = null;
            }
        }
    }


    /**
     * Exchanges the stored token for a new one. The stored value is "Bearer " followed by the
     * returned data, and the header is then read back from storage so both always hold the
     * same string.
     */
    private void refreshToken() {
        String token = SPUtils.getInstance(MainActivity.this).getString("token", "");
        // When the stored token fails checkStr no request is made and the header is cleared
        // instead.
        if (MyTextString.checkStr(token)) {
            // The stored value is sent as is, including the Bearer prefix added by an earlier
            // refresh.
            MyHttp.with(ApiService.class).refreshToken(token).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResUpload>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    MyToast.show(MainActivity.this, "请求失败，请重试");
                }

                @Override
                public void onNext(ResUpload resUpload) {
                    if (resUpload.getStatus() == 0) {
                        // Data failing checkStr leaves both the stored token and the header
                        // unchanged.
                        if (MyTextString.checkStr(resUpload.getData())) {
                            SPUtils.getInstance(MainActivity.this).putString("token", "Bearer " + resUpload.getData());
                            MyHttp.addHeader("Authorization", SPUtils.getInstance(MainActivity.this).getString("token", ""));
                        }
                    } else {
                        MyToast.show(MainActivity.this, resUpload.getMessage());
                    }
                }
            });
        } else {
            MyHttp.addHeader("Authorization", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCartListSize();
        // isForeground is static, so it reflects whichever MainActivity instance last resumed or
        // paused.
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Removes the observer added in ImInit so count changes no longer call into this destroyed
        // activity.
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadMessageObserver);
        super.onDestroy();
    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * Action and extra keys a sender must use for MessageReceiver to act on a broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static flag set true in onResume and false in onPause.
     */
    public static boolean isForeground = false;

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent within this app's process
     * reach the receiver.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Builds text from the message extra and, when it passes checkStr, the extras extra, e.g.
     * "message : hi\n" followed by "extras : x\n", then passes it to setCostomMsg; any exception
     * along the way is dropped.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    if (MyTextString.checkStr(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    private void setCostomMsg(String msg) {
    }


    private void versionCheck() {
        MyHttp.with(ApiService.class).checkVersion(1, "0").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResCheckVersion>() {
            @Override
            public void onCompleted() {

            }

            // A failed check shows nothing, so startup carries on as usual.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ResCheckVersion resCheckVersion) {
                if (resCheckVersion.getStatus() == 0) {
                    // A missing version string means no update is offered.
                    if (resCheckVersion.getData().getNewVersion() == null)
                        return;
                    // Compares by string inequality, so any version name that differs from the
                    // installed one, older or newer, opens the dialog.
                    if (!MyApk.getVersionName(getApplicationContext()).equals(resCheckVersion.getData().getNewVersion())) {
                        updateDialog(resCheckVersion);
                    }
                }
            }
        });


    }

    private void updateDialog(ResCheckVersion res) {
        MyDialog dialog = new MyDialog(MainActivity.this);
        dialog.setTitle("版本检查");
        dialog.setMessage("发现最新版本，是否下载更新？");
        dialog.setNoListener(new MyDialog.NoListener() {
            @Override
            public void no() {
                // Declining when forceUpdate is 1 closes this activity; for any other value the
                // dialog just goes away.
                if (res.getData().getForceUpdate() == 1){
                    MainActivity.this.finish();
                }
            }
        });
        dialog.setOkListener(new MyDialog.OkListener() {
            @Override
            public void ok() {
                // Hands the APK URL to whichever app handles a VIEW intent for it, so the download
                // happens outside this app.
                Uri uri = Uri.parse(res.getData().getApkUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                MyToast.show(getApplicationContext(), "正在先下载升级包");
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press only arms the exit flag and shows a hint; a second press within the
        // two-second window finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                MyToast.show(this, "再按一次退出应用");
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                this.finish();
            }
        }
        // Returns true after either back press, consuming it; other keys return the current flag,
        // so they are consumed while the flag is armed and passed on otherwise.
        return isExit;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventIndexFragment(EventIndexFragment event) {
        // Selecting the tab runs the navigation listener, which swaps in that tab's fragment
        // before the product id is handed to it.
        navigation.setSelectedItemId(R.id.tab_02);
        TypeFragment typeFragment = (TypeFragment) fs.get("分类");
        typeFragment.setPosition(event.productId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventProduct(EventProduct event) {
        Intent intent = new Intent(this, ProductInfoActivity.class);
        intent.putExtra("productId", event.getProductId());
        // Product type "0" adds isProduct false to the intent; any other type adds no such extra.
        if (event.getProductType().equals("0")) {
            intent.putExtra("isProduct", false);
        }
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventIndexFragment(BeanLogin event) {
        ImInit();
    }

}
