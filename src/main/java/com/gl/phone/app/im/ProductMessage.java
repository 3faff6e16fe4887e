package com.gl.phone.app.im;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * The product card sent to customer service from a product page. Carried as JSON with the keys "title",
 * "content", "url" and "remoteurl", the same keys as the "JX:ProductInfo" data that ImUtils gives the service.
 */
@MessageTag("JX:ProductMsg")
public class ProductMessage extends MessageContent {

    private String title;
    private String content;
    private String url;
    private String remoteurl;

    public ProductMessage(String title, String content, String url, String remoteurl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.remoteurl = remoteurl;
    }

    /**
     * Reads the JSON that {@link #encode()} writes.
     */
    public ProductMessage(byte[] data) {
        JsonObject json = new JsonParser().parse(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        title = get(json, "title");
        content = get(json, "content");
        url = get(json, "url");
        remoteurl = get(json, "remoteurl");
    }

    private static String get(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    @Override
    public byte[] encode() {
        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        json.addProperty("content", content);
        json.addProperty("url", url);
        json.addProperty("remoteurl", remoteurl);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getRemoteurl() {
        return remoteurl;
    }
}
