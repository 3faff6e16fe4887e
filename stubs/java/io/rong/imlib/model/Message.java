/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: one message of a conversation.
 */
package io.rong.imlib.model;

/**
 * A message to or from the target of a conversation. The id, sender and direction are set when the message is
 * sent or received.
 */
public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private int messageId;
    private final String targetId;
    private final Conversation.ConversationType conversationType;
    private MessageContent content;
    private String senderUserId;
    private MessageDirection messageDirection;
    /**
     * A received message: read here. A sent message: read by the target (a read receipt came back).
     */
    private boolean read;

    private Message(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.content = content;
    }

    public static Message obtain(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
        return new Message(targetId, conversationType, content);
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
