/*
 * Builds a two-button confirm dialog from a layout. The constructor inflates the layout and binds
 * both buttons. The click handlers read the listener fields only when a button is tapped, so the
 * text and listener setters work before or after show. A listener left null makes its button only
 * close the dialog.
 */
package com.my.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.my.base.R;

/**
 * A message box with a title, a message and the buttons 取消 and 确定. Either button closes it
 * before its listener runs.
 */
public class MyDialog extends Dialog {

    private TextView title;
    private TextView message;
    private NoListener noListener;
    private OkListener okListener;

    public MyDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.base_dialog_my);
        title = (TextView) findViewById(R.id.base_title);
        message = (TextView) findViewById(R.id.base_message);
        findViewById(R.id.base_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the dialog is closed even if the
                // listener throws or opens another dialog.
                dismiss();
                if (noListener != null) noListener.no();
            }
        });
        findViewById(R.id.base_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) okListener.ok();
            }
        });
    }

    /**
     * Sends the title to the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setMessage(String message) {
        this.message.setText(message);
    }

    public void setNoListener(NoListener noListener) {
        this.noListener = noListener;
    }

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public interface NoListener {
        void no();
    }

    public interface OkListener {
        void ok();
    }
}
