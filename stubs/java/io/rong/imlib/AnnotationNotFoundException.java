/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: what registration throws when a class lacks its
 * tag annotation.
 */
package io.rong.imlib;

/**
 * Thrown when a message type has no {@link MessageTag} or a message item provider no ProviderTag.
 */
public class AnnotationNotFoundException extends Exception {

    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
