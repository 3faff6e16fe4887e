/*
 * Stand-in for the RongCloud IM SDK, which can't be had here: one conversation's messages, as the in-memory chat
 * service (RongIM) holds them. The view is built in code.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.TextMessage;

/**
 * Reads its conversation from the activity intent's data, rong://<package>/conversation/<type>?targetId=<id>,
 * and lists the messages oldest first: sent ones on the right ("已读" under those the target has read), received
 * ones on the left. A message type with a registered item provider is shown by it; text is shown as it is;
 * another type by its tag. While shown, it keeps up with new messages and marks the received ones read.
 * Below the messages, an input box and 发送 send its text to the target as a text message (nothing when empty).
 */
public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private ScrollView scroll;
    private LinearLayout list;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        if (data != null) {
            type = Conversation.ConversationType.fromName(data.getLastPathSegment());
            targetId = data.getQueryParameter("targetId");
        }
        scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        final EditText input = new EditText(getContext());
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().isEmpty()) {
                    return;
                }
                Message message = Message.obtain(targetId, type, new TextMessage(text));
                RongIM.getInstance().sendMessage(message, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onSuccess(Integer messageId) {
                        input.setText("");
                    }
                });
            }
        });
        LinearLayout bar = new LinearLayout(getContext());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        return root;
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
     * Back is not taken here: there is no panel of its own to close, so the activity decides.
     */
    public boolean onBackPressed() {
        return false;
    }

    @SuppressWarnings("unchecked")
    private void show() {
        RongIM im = RongIM.getInstance();
        Conversation conversation = im.getConversation(type, targetId, false);
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            // Marking read tells the listeners, this fragment among them, which then builds the list.
            im.clearMessagesUnreadStatus(type, targetId);
            return;
        }
        list.removeAllViews();
        if (conversation == null) {
            return;
        }
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (Message message : conversation.getMessages()) {
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(sent ? Gravity.END : Gravity.START);
            row.setPadding(padding, padding, padding, padding);
            MessageContent content = message.getContent();
            MessageItemProvider<MessageContent> provider = (MessageItemProvider<MessageContent>) im.getMessageTemplate(content.getClass());
            View view;
            if (provider != null) {
                view = provider.newView(getContext(), row);
                provider.bindView(view, content, message);
            } else {
                TextView text = new TextView(getContext());
                text.setText(content instanceof TextMessage ? ((TextMessage) content).getContent()
                        : "[" + content.getClass().getAnnotation(MessageTag.class).value() + "]");
                view = text;
            }
            row.addView(view);
            if (sent && message.isRead()) {
                TextView read = new TextView(getContext());
                read.setText("已读");
                row.addView(read);
            }
            list.addView(row);
        }
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
