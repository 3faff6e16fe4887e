/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: the tag that a message type carries.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a message type on the wire. {@link RongIMClient#registerMessageType} refuses a class without it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    String value();
}
