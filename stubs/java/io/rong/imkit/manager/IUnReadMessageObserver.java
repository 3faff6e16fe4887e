/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: hears the unread count change.
 */
package io.rong.imkit.manager;

/**
 * Registered with RongIM.addUnReadMessageCountChangedObserver; told on the main thread.
 */
public interface IUnReadMessageObserver {

    /**
     * The unread messages in the conversation types observed, now.
     */
    void onCountChanged(int count);
}
