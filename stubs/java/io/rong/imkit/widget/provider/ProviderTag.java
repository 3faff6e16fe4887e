/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: names the message type that an item provider shows.
 */
package io.rong.imkit.widget.provider;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RongIM.registerMessageTemplate refuses a provider without it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();
}
