/*
 * Robolectric tests of the phone recycle quote screen. One test follows the home recycle card into
 * PhoneRecycleActivity with module 22. It checks the model name, top price and three type rows,
 * opens and closes the re-select dialog, and opens the one-key order screen. The other test
 * destroys the activity right after create and then runs the looper. It checks that the late quote
 * no longer changes the views.
 */
package com.gl.phone.app.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;
import com.gl.phone.app.dialog.ChoosePhoneTyleDialog;
import com.my.base.http.MyHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PhoneRecycleActivity, opened from the home recycle card: the model's top price and its types; re-select and
 * one-key order open.
 */
public class PhoneRecycleActivityTest extends AppTestCase {

    @Test
    public void recycleCardOpensTheModelsQuoteAndItsPagesOpen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView home = main.findViewById(R.id.listview);
        waitUntil(() -> home.getCount() > home.getHeaderViewsCount());
        View card = home.getAdapter().getView(0, null, home).findViewById(R.id.huishou_layout);
        // The recycle card is clicked only once it is visible, after the home data has filled it.
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        card.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The card passes the model as a moduleId string extra, which the recycle screen is then
        // built from.
        assertEquals("22", intent.getStringExtra("moduleId"));
        PhoneRecycleActivity recycle = Robolectric.buildActivity(PhoneRecycleActivity.class, intent).setup().get();
        ListView types = recycle.findViewById(R.id.lv_type_phone_recycle);
        // Three types for this model. Row 2, 256G, carries the ¥2800 that matches the top price in
        // the header.
        waitUntil(() -> types.getCount() == 3);
        assertEquals("iPhone X", text(recycle.findViewById(R.id.tv_phone_name_phone_recycle)));
        assertEquals("￥2800", text(recycle.findViewById(R.id.tv_price_phone_recycle)));
        View type = types.getAdapter().getView(2, null, types);
        assertEquals("256G 99新 ¥2800", text(type.findViewById(R.id.item_tv_model_phone_recycle)) + " "
                + text(type.findViewById(R.id.item_tv_price_phone_recycle)));

        recycle.findViewById(R.id.tv_reselect_phone_recycle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChoosePhoneTyleDialog && dialog.isShowing());
        // close dismisses the re-select dialog without a choice.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        recycle.findViewById(R.id.btn_one_key_phone_recycle).performClick();
        intent = shadowOf(recycle).getNextStartedActivity();
        assertEquals(PhoneRecycleOneKeyActivity.class.getName(), intent.getComponent().getClassName());
        PhoneRecycleOneKeyActivity oneKey = Robolectric.buildActivity(PhoneRecycleOneKeyActivity.class, intent)
                .setup().get();
        assertTrue(oneKey.findViewById(R.id.tv_confirm_recycle_one_key).isShown());
    }

    @Test
    public void leavingBeforeTheQuoteCameStopsTheQuoteAndTheDealRows() {
        // Only create() runs, so the screen has sent its quote request but is never started or
        // resumed.
        ActivityController<PhoneRecycleActivity> controller = Robolectric.buildActivity(PhoneRecycleActivity.class,
                new Intent().putExtra("moduleId", "22")).create();
        TextView name = controller.get().findViewById(R.id.tv_phone_name_phone_recycle);
        // The name as shown before any answer, for comparison after the looper has run.
        String shown = text(name);
        controller.destroy();
        // The server answers in turn, so the page's own request has been answered too.
        MyHttp.with(ApiService.class).recycleGetPhonePrice("22").toBlocking().first();
        // Runs the main looper for ten seconds of virtual time, which delivers posted results and
        // delayed updates that the destroyed screen must ignore.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(shown, text(name));
        // The deal container must still hold four children, so nothing posted after destroy added
        // rows.
        assertEquals(4, ((ViewGroup) controller.get().findViewById(R.id.ll_real_time_deal_phone_linnear)).getChildCount());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
