package com.gl.phone.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.my.base.view.MyMiddleDialog;

/**
 * Centred yes/no dialog from dialog_confirm: a question, a cancel button and a confirm button
 * whose text the caller sets. Confirm only calls OkListener; the listener dismisses the dialog.
 */
public class ConfirmDialog extends MyMiddleDialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvCancel, tvCommit;
    private String titleString;
    private String confirmString;
    private OkListener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Read by initView, which runs on the first show, so set it before showing.
     */
    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public void setConfirmString(String confirmString) {
        this.confirmString = confirmString;
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvTitle.setText(titleString);
        tvCommit.setText(confirmString);
        tvCancel.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Requires setListener to have been called first.
                listener.ok();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_confirm;
    }

    public interface OkListener {
        void ok();
    }

    public void setListener(OkListener listener) {
        this.listener = listener;
    }
}
