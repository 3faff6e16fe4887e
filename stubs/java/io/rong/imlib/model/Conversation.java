/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: a conversation with one target and its messages,
 * held in memory.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, SYSTEM, CUSTOMER_SERVICE, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

        /**
         * The lower-case name used in rong:// URIs, e.g. "customer_service".
         */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }

        /**
         * The type named by {@link #getName()}, or null for an unknown name.
         */
        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.getName().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private String conversationTitle;
    private final List<Message> messages = new ArrayList<>();

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    /**
     * The messages, oldest first. The list is kept by reference.
     */
    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Received messages not yet read.
     */
    public int getUnreadMessageCount() {
        int count = 0;
        for (Message message : messages) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.isRead()) {
                count++;
            }
        }
        return count;
    }
}
