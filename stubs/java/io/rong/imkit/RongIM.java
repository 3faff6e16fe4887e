/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: the chat kit's entry point, with the chat service
 * itself in memory in the app's process. connect accepts a chat token of the form the shop server issues,
 * "im:<userId>:<anything>", and connects as that user; each user's conversations and their messages are held in
 * memory; a sent message is carried as the bytes of its registered type; unread counts are told to their
 * observers; a conversation opens in com.gl.phone.app.act.ConversationActivity through the manifest's intent
 * filter (VIEW rong://<package>/conversation/<type>?targetId=..&title=..).
 * The customer service (a CUSTOMER_SERVICE conversation) is played here too: it answers each message sent to it
 * with an automatic text reply, received unread, so that the unread count and its observers have something real
 * to count; in conversation types given to setReadReceiptConversationTypeList the reply also marks the user's
 * messages as read by the service.
 * Callbacks, replies and observers run on the main thread.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imkit.widget.provider.ProviderTag;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    private static RongIM instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The connected user; null until connect succeeds.
     */
    private String userId;
    /**
     * Each user's conversations, the latest active first.
     */
    private final Map<String, List<Conversation>> conversations = new HashMap<>();
    private final Map<Conversation, CSCustomServiceInfo> customServiceInfos = new HashMap<>();
    private final Map<Class<?>, MessageItemProvider<?>> templates = new HashMap<>();
    private final Map<IUnReadMessageObserver, Observed> observers = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private List<Conversation.ConversationType> readReceiptTypes = new ArrayList<>();
    private int nextMessageId = 1;

    /**
     * The conversation types an observer counts and the count it was last told.
     */
    private static class Observed {
        Conversation.ConversationType[] types;
        int count;
    }

    /**
     * Starts an empty chat service: no user, no conversations, no observers. Registers {@link TextMessage}. The
     * context is not needed here: a conversation opens from the context given when it starts.
     */
    public static void init(Context context) {
        instance = new RongIM();
        try {
            RongIMClient.registerMessageType(TextMessage.class);
        } catch (AnnotationNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Connects as the user that the token names. A token not of the form "im:<userId>:<anything>" is reported
     * through onTokenIncorrect.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = instance;
        im.handler.post(new Runnable() {
            @Override
            public void run() {
                String[] parts = token == null ? new String[0] : token.split(":", 3);
                if (parts.length < 3 || !"im".equals(parts[0]) || parts[1].isEmpty()) {
                    callback.onTokenIncorrect();
                    return;
                }
                im.userId = parts[1];
                im.changed();
                callback.onSuccess(im.userId);
            }
        });
    }

    /**
     * Sets the provider that shows the message type named by its {@link ProviderTag}.
     */
    public void registerMessageTemplate(MessageItemProvider<?> provider) throws AnnotationNotFoundException {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /**
     * The provider registered for a content type, or null.
     */
    public MessageItemProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    /**
     * In these conversation types the service's reply marks the user's messages as read by it.
     */
    public void setReadReceiptConversationTypeList(Conversation.ConversationType[] types) {
        readReceiptTypes = Arrays.asList(types);
    }

    /**
     * Tells the observer the unread count of the given conversation types now, and again whenever it changes.
     */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        Observed observed = new Observed();
        observed.types = types;
        observed.count = getUnreadCount(types);
        observers.put(observer, observed);
        observer.onCountChanged(observed.count);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        observers.remove(observer);
    }

    /**
     * Opens the customer-service chat with targetId. The info goes to the service, which greets the user by it.
     */
    public void startCustomerServiceChat(Context context, String targetId, String title, CSCustomServiceInfo info) {
        Conversation conversation = getConversation(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, true);
        if (conversation != null) {
            customServiceInfos.put(conversation, info);
        }
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, targetId, title);
    }

    /**
     * Opens ConversationActivity on the conversation through the manifest's rong:// intent filter.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Conversation conversation = getConversation(type, targetId, true);
        if (conversation != null) {
            conversation.setConversationTitle(title);
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Sends the message as the connected user. The stand-in has no offline push, so pushContent and pushData go
     * nowhere. Fails with NOT_CONNECTED before connect, UNREGISTERED_MESSAGE_TYPE for a content type not
     * registered.
     */
    public void sendMessage(final Message message, String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {
        message.setMessageId(nextMessageId++);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onError(message.getMessageId(), RongIMClient.ErrorCode.NOT_CONNECTED);
                    return;
                }
                MessageContent carried = RongIMClient.carry(message.getContent());
                if (carried == null) {
                    callback.onError(message.getMessageId(), RongIMClient.ErrorCode.UNREGISTERED_MESSAGE_TYPE);
                    return;
                }
                message.setContent(carried);
                message.setSenderUserId(userId);
                message.setMessageDirection(Message.MessageDirection.SEND);
                Conversation conversation = getConversation(message.getConversationType(), message.getTargetId(), true);
                List<Conversation> list = conversations.get(userId);
                add(list, conversation, message);
                callback.onSuccess(message.getMessageId());
                if (conversation.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
                    reply(list, conversation);
                }
            }
        });
    }

    /**
     * The customer service answers: it greets the user and counts the messages it has had in the conversation.
     * list holds the conversation among its user's conversations.
     */
    private void reply(final List<Conversation> list, final Conversation conversation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int got = 0;
                for (Message message : conversation.getMessages()) {
                    if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                        got++;
                        if (readReceiptTypes.contains(conversation.getConversationType())) {
                            message.setRead(true);
                        }
                    }
                }
                CSCustomServiceInfo info = customServiceInfos.get(conversation);
                String name = info != null && info.getNickName() != null ? info.getNickName() : "";
                Message reply = Message.obtain(conversation.getTargetId(), conversation.getConversationType(),
                        RongIMClient.carry(new TextMessage(name + "您好，客服已收到您的第" + got + "条消息，请稍候。")));
                reply.setMessageId(nextMessageId++);
                reply.setSenderUserId(conversation.getTargetId());
                reply.setMessageDirection(Message.MessageDirection.RECEIVE);
                add(list, conversation, reply);
            }
        });
    }

    /**
     * Adds the message and moves its conversation to the top of list.
     */
    private void add(List<Conversation> list, Conversation conversation, Message message) {
        conversation.getMessages().add(message);
        list.remove(conversation);
        list.add(0, conversation);
        changed();
    }

    /**
     * The connected user's conversation with the target; created when create is set. Null when not connected
     * or when there is none.
     */
    public Conversation getConversation(Conversation.ConversationType type, String targetId, boolean create) {
        if (userId == null) {
            return null;
        }
        List<Conversation> list = conversations.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(userId, list);
        }
        for (Conversation conversation : list) {
            if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        if (!create) {
            return null;
        }
        Conversation conversation = new Conversation(type, targetId);
        list.add(0, conversation);
        return conversation;
    }

    /**
     * The connected user's conversations of the given types, the latest active first.
     */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        List<Conversation> list = userId == null ? null : conversations.get(userId);
        if (list != null) {
            for (Conversation conversation : list) {
                if (Arrays.asList(types).contains(conversation.getConversationType())) {
                    result.add(conversation);
                }
            }
        }
        return result;
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList(types)) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    /**
     * Marks the received messages of the conversation read.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId, false);
        if (conversation == null || conversation.getUnreadMessageCount() == 0) {
            return;
        }
        for (Message message : conversation.getMessages()) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                message.setRead(true);
            }
        }
        changed();
    }

    /**
     * The listener runs whenever a conversation, a message or the connected user changes; the fragments use it
     * to show what is held.
     */
    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void changed() {
        for (Map.Entry<IUnReadMessageObserver, Observed> entry : new ArrayList<>(observers.entrySet())) {
            int count = getUnreadCount(entry.getValue().types);
            if (count != entry.getValue().count) {
                entry.getValue().count = count;
                entry.getKey().onCountChanged(count);
            }
        }
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
