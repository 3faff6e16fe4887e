/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: the base type of a message's content.
 */
package io.rong.imlib.model;

/**
 * What a message carries. A subclass has a {@link io.rong.imlib.MessageTag}, encodes itself to bytes and has a
 * public byte[] constructor that reads them back.
 */
public abstract class MessageContent {

    public abstract byte[] encode();
}
