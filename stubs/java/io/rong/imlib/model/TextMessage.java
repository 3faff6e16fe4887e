/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: plain text content, which the stand-in customer
 * service replies with.
 */
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

import java.nio.charset.StandardCharsets;

/**
 * A line of text, carried as its UTF-8 bytes. RongIM.init registers it.
 */
@MessageTag("text")
public class TextMessage extends MessageContent {

    private final String content;

    public TextMessage(String content) {
        this.content = content;
    }

    public TextMessage(byte[] data) {
        this.content = new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encode() {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }
}
