/*
 * Renders a ProductMessage as one row in a conversation. newView inflates the card layout for a
 * row, and bindView fills a view from that layout with the message's title, content and picture.
 */
package com.gl.phone.app.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.R;

import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imkit.widget.provider.ProviderTag;
import io.rong.imlib.model.Message;

/**
 * Shows a {@link ProductMessage} in a conversation as a card: the product picture, its title and its content.
 */
@ProviderTag(messageContent = ProductMessage.class)
public class ProductMessageItemProvider extends MessageItemProvider<ProductMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // attachToRoot is false because the caller adds the returned view to its parent itself.
        return LayoutInflater.from(context).inflate(R.layout.im_product_message, group, false);
    }

    @Override
    public void bindView(View view, ProductMessage content, Message message) {
        ((TextView) view.findViewById(R.id.tv_product_title)).setText(content.getTitle());
        ((TextView) view.findViewById(R.id.tv_product_content)).setText(content.getContent());
        // Loads remoteurl, not url, into the picture; url is not shown anywhere on the card.
        Glide.with(view.getContext()).load(content.getRemoteurl()).into((ImageView) view.findViewById(R.id.iv_product_pic));
    }
}
