/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: the base type of a message item provider, which
 * makes the view of one message type in a conversation.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Registered with RongIM.registerMessageTemplate; needs a {@link ProviderTag} naming the content type it shows.
 */
public abstract class MessageItemProvider<T extends MessageContent> {

    /**
     * Makes the view of one message; group is the row it goes into (do not attach it).
     */
    public abstract View newView(Context context, ViewGroup group);

    /**
     * Shows content, the content of message, in a view that {@link #newView} made.
     */
    public abstract void bindView(View view, T content, Message message);
}
