/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: the message type registry and the callback types.
 * A registered type is found by its MessageTag; a message is carried as the bytes its content encodes to and
 * read back through the registered type's byte[] constructor, so only registered types can be sent.
 */
package io.rong.imlib;

import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class RongIMClient {

    /**
     * The byte[] constructor of each registered type, keyed by its tag.
     */
    private static final Map<String, Constructor<? extends MessageContent>> types = new HashMap<>();

    /**
     * Registers a message type under its {@link MessageTag}. The type needs a public byte[] constructor.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        try {
            types.put(tag.value(), type.getConstructor(byte[].class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no byte[] constructor", e);
        }
    }

    /**
     * Carries content the way the service does: encodes it and decodes the bytes as the type registered under
     * its tag. Returns null when the content's type is not registered.
     */
    public static MessageContent carry(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Constructor<? extends MessageContent> constructor = tag == null ? null : types.get(tag.value());
        if (constructor == null) {
            return null;
        }
        try {
            return constructor.newInstance((Object) content.encode());
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("cannot decode " + tag.value(), e);
        }
    }

    public interface ConnectCallback {

        /**
         * The token is not one that the shop server issues.
         */
        void onTokenIncorrect();

        /**
         * Connected; gets the user id that the token names.
         */
        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public interface SendMessageCallback {

        void onError(Integer messageId, ErrorCode errorCode);

        void onSuccess(Integer messageId);
    }

    public enum ErrorCode {
        NOT_CONNECTED("not connected"),
        UNREGISTERED_MESSAGE_TYPE("message type not registered");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
