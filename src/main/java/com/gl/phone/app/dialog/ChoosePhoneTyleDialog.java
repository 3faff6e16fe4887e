/*
 * A bottom dialog built from the dialog_choose_phone_type layout, holding two list views and a
 * close button. initView looks these views up through rootView and attaches a click listener only
 * to the close button, which dismisses the dialog. No adapter is attached to either list view
 * here.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gl.phone.app.R;
import com.my.base.view.MyBottomDialog;

public class ChoosePhoneTyleDialog extends MyBottomDialog implements View.OnClickListener {
    protected ListView leftListview;
    protected ListView rightListview;
    protected ImageView close;

    public ChoosePhoneTyleDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        close = rootView.findViewById(R.id.close);
        close.setOnClickListener(this);
        leftListview = rootView.findViewById(R.id.left_listview);
        rightListview = rootView.findViewById(R.id.right_listview);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                dismiss();
                break;
            }
        }
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_choose_phone_type;
    }
}
