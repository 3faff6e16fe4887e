/*
 * Runs a repeating countdown on a java.util.Timer background thread and reports start, each tick
 * and the end through an ITimerCallBack. runTimer stores the total time, period and callback in
 * fields that the timer task reads. The task subtracts one period per tick until the remaining
 * time is no longer positive, then cancels the timer and reports stop. Depending on the flags,
 * callbacks run either on the timer thread or through a Handler bound to the main looper.
 */
package com.gl.phone.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器
 */
public final class TimerUtils {
    /**
     * 定时器回调，详细查看各个回调函数
     */
    public interface ITimerCallBack {

        void onStart();

        void onTimerRun();

        void onStop();

    }

    private long mRuntimer;
    private long mPeriod;
    private Timer mtimer;
    /**
     * Set these before runTimer. True routes onTimerRun through the main-thread Handler and false
     * calls it on the timer thread; isCallBackInMainThread does the same for onStop, while onStart
     * is always posted.
     */
    public boolean isRunInMainThread;
    public boolean isCallBackInMainThread;
    private static final int TIMER_START = 0;
    private static final int TIMER_STOP = 1;
    private static final int TIMER_RUN = 2;

    private ITimerCallBack mCallBack;
    private Handler mHandler;//用于在主线程更新UI

    /**
     * 定时器线程
     *
     * @param context
     */
    public TimerUtils(Context context) {
        mtimer = new Timer();
        mHandler = getHandler();
    }


    /**
     * @param totalTime      总的运行时间
     * @param period         定时器间隔
     * @param iTimerCallBack 回调函数
     */
    public void runTimer(long totalTime, long period, ITimerCallBack iTimerCallBack) {
        mRuntimer = totalTime;
        mPeriod = period;
        mCallBack = iTimerCallBack;
        // period is taken in seconds and converted to milliseconds, and totalTime must use the
        // same unit because the task subtracts period from it. Once this Timer is cancelled, by
        // cancel() or by the countdown ending, scheduling on it again throws
        // IllegalStateException.
        mtimer.scheduleAtFixedRate(new CustomTimerTask(), 0, period * 1000);
        if (mCallBack != null) {
            // onStart is posted after scheduling, so with no delay the
            // first tick can come before onStart.
            mHandler.sendEmptyMessage(TIMER_START); //创建的线程没有在主线程中，发送一个消息给Handler，让其在主线程执行
        }
    }

    /**
     * @param totalTime      总的运行时间
     * @param period         定时器间隔
     * @param delay          延迟启动
     * @param iTimerCallBack 回调函数
     */
    public void runTimer(long totalTime, long period, long delay, ITimerCallBack iTimerCallBack) {
        mRuntimer = totalTime;
        mPeriod = period;
        mCallBack = iTimerCallBack;
        // delay goes straight to the Timer, so it is in milliseconds while period is in seconds.
        mtimer.scheduleAtFixedRate(new CustomTimerTask(), delay, period * 1000);
        if (mCallBack != null) {
            mHandler.sendEmptyMessage(TIMER_START); //创建的线程没有在主线程中，发送一个消息给Handler，让其在主线程执行
        }
    }

    public void cancel() {
        mtimer.cancel();
    }

    private Handler getHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIMER_START:
                        mCallBack.onStart();
                        break;
                    case TIMER_STOP:
                        mCallBack.onStop();
                        break;
                    case TIMER_RUN:
                        mCallBack.onTimerRun();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private class CustomTimerTask extends TimerTask {
        @Override
        public void run() {
            // Example: with totalTime 3 and period 1, onTimerRun fires at remaining 3, 2 and 1. On
            // the fourth tick, three seconds after the first, the remaining time is 0, so the
            // timer is cancelled and stop is reported.
            if (mRuntimer > 0) {
                if (isRunInMainThread) {
                    mHandler.sendEmptyMessage(TIMER_RUN);
                } else {
                    mCallBack.onTimerRun();
                }
            } else {
                mtimer.cancel();
                if (isCallBackInMainThread) {
                    mHandler.sendEmptyMessage(TIMER_STOP);
                } else {
                    mCallBack.onStop();
                }
            }
            mRuntimer = mRuntimer - mPeriod;
        }
    }
}
