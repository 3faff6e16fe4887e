package com.gl.phone.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.utils.DecodeUtils;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.http.MyHttp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import rx.Scheduler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh shop server stand-in on the port that the app's host setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ShopServer server;

    /** Screens that the test set up: destroyed after its requests have answered. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private final ExecutorService io = Executors.newCachedThreadPool();
    private final AtomicInteger ioTasks = new AtomicInteger();

    /**
     * The app's requests run on RxJava's io scheduler, here one that counts its tasks: a request's task ends once its
     * answer is posted to the main looper.
     */
    @Before
    public void startServer() throws IOException {
        Scheduler counted = Schedulers.from(task -> {
            ioTasks.incrementAndGet();
            io.execute(() -> {
                try {
                    task.run();
                } finally {
                    ioTasks.decrementAndGet();
                }
            });
        });
        RxJavaHooks.setOnIOScheduler(scheduler -> counted);
        server = ShopServer.start(8080);
    }

    /**
     * The requests still under way answer in this test, then its screens are destroyed (they leave EventBus) and its
     * windows closed, so that nothing of it runs in the next one (timers such as the code countdown keep posting to
     * the same main looper). The app keeps SPUtils and EventBus in statics, which outlive a test's application: each
     * test starts as a fresh install.
     */
    @After
    public void stopServer() throws ReflectiveOperationException {
        waitForRequests();
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        RxJavaHooks.reset();
        io.shutdown();
        sp().clear();
        for (Field field : new Field[]{SPUtils.class.getDeclaredField("instance"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Idles the main looper until every request under way has answered. */
    protected void waitForRequests() {
        waitUntil(() -> ioTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Builds and sets up a screen, to be destroyed once the test's requests have answered.
     */
    protected <T extends Activity> ActivityController<T> setUpScreen(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /**
     * Logs the seed's demo user in with the password and keeps the session as LoginActivity does on success.
     */
    protected static BeanLogin loginAsDemoUser() {
        BeanLogin request = new BeanLogin();
        request.setUserName("13800138000");
        request.setCode(DecodeUtils.convertMD5("123456"));
        request.setType("USERNAME_PASSWORD");
        request.setEquipmentType(0);
        BeanLogin login = MyHttp.with(ApiService.class).login(request).toBlocking().first();
        sp().putString("token", "Bearer " + login.getData());
        sp().putUser(login);
        MyHttp.addHeader("Authorization", sp().getString("token", ""));
        return login;
    }

    protected static SPUtils sp() {
        return SPUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper until the condition holds: the app's requests run on RxJava's io threads and answer on
     * the main looper.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
