/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: the list of the connected user's conversations,
 * as the in-memory chat service (RongIM) holds them. The view is built in code.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per conversation, the latest active first: its title and unread count. A tap opens the conversation.
 * The URI set with {@link #setUri} names the conversation types listed, one query parameter per type; each
 * conversation is listed on its own row whatever the parameter's value.
 */
public class ConversationListFragment extends Fragment {

    private Uri uri;
    private LinearLayout list;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addChangeListener(refresh);
        show();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().removeChangeListener(refresh);
    }

    /**
     * The types named in the URI; all types when no URI was set.
     */
    private Conversation.ConversationType[] types() {
        if (uri == null) {
            return Conversation.ConversationType.values();
        }
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            Conversation.ConversationType type = Conversation.ConversationType.fromName(name);
            if (type != null) {
                types.add(type);
            }
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }

    private void show() {
        list.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final Conversation conversation : RongIM.getInstance().getConversationList(types())) {
            final String title = conversation.getConversationTitle() != null ? conversation.getConversationTitle() : conversation.getTargetId();
            int unread = conversation.getUnreadMessageCount();
            TextView row = new TextView(getContext());
            row.setPadding(padding, padding, padding, padding);
            row.setText(unread > 0 ? title + " (" + unread + ")" : title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(), conversation.getTargetId(), title);
                }
            });
            list.addView(row);
        }
    }
}
