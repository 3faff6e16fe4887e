/*
 * Displays the activity_commission layout and nothing more: onCreate sets the view and adds no
 * data, listeners or requests.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gl.phone.app.R;
import com.my.base.base.MyBaseActivity;

public class CommissionActivity extends MyBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_commission);
    }
}
