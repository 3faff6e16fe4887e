/*
 * Drives the address screens under Robolectric: each test logs in as the demo user, opens
 * AddressListActivity or AddAndEditAddressActivity, acts on their views, and waits until the list,
 * a toast or a dialog reflects the server's answer. Started activities are only recorded, not
 * launched, so the form is built from the intent the list recorded, and its result is delivered
 * back through handBack. Rows are read through the adapter's getView each time they are checked.
 * The last three tests alter the server with server.refuse, server.stop or a direct API delete to
 * reach failure paths.
 */
package com.gl.phone.app.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.AppTestCase;
import com.gl.phone.app.MainActivity;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.UserAddressDTO;
import com.gl.phone.app.fragment.MyFragment;
import com.my.base.http.MyHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address list in manage mode, adding, editing, deleting and the default address (JOBS.md G1-G5), against
 * the seed: the demo user (u1) has one address, 张三's, which is the default.
 */
public class AddressJobsTest extends AppTestCase {

    @Test
    public void addressListFromTheMyTab() {
        loginAsDemoUser();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_05);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) f.getView().findViewById(R.id.ll_address_manage).performClick();
        }
        // The list is built by hand from the intent MainActivity tried to start, since Robolectric
        // does not launch it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.lv_address_list);
        waitUntil(() -> rows.getCount() == 1);

        View row = row(rows, 0);
        assertEquals("张三", text(row, R.id.item_tv_name_address_list));
        assertEquals("13800138000", text(row, R.id.item_tv_phone_number_address_list));
        assertEquals("广东省广州市天河区体育西路 88 号 1201", text(row, R.id.item_tv_address_address_list));
        // The seed's only address is the default, so its box is ticked.
        assertTrue(box(row).isChecked());
        // With one row present, the empty-list message stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.message).getVisibility());
        // Manage mode: tapping a row picks nothing.
        rows.performItemClick(row, 0, 0);
        assertFalse(list.isFinishing());
    }

    @Test
    public void addAnAddressWithThePicker() {
        loginAsDemoUser();
        AddressListActivity list = manageList();
        ListView rows = list.findViewById(R.id.lv_address_list);
        waitUntil(() -> rows.getCount() == 1);
        list.findViewById(R.id.tv_add_address_list).performClick();
        // The list started the form for a result; the recorded IntentForResult is what handBack
        // later uses to deliver that result.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("u1", started.intent.getStringExtra("userId"));
        AddAndEditAddressActivity form = Robolectric.buildActivity(AddAndEditAddressActivity.class,
                started.intent).setup().get();
        assertEquals("添加地址", text(form.findViewById(R.id.title), R.id.base_top_bar_title));

        type(form, R.id.et_name_add_and_edit_activity, "李四");
        type(form, R.id.et_phone_add_and_edit_activity, "13900139000");
        // Picks index 2, 1 and 2 in the three picker columns; the label then shows the three names
        // joined with no separator.
        pickCity(form, 2, 1, 2);
        assertEquals("浙江省宁波市鄞州区", text(form.getWindow().getDecorView(), R.id.tv_address));
        type(form, R.id.et_detail_address_add_and_edit_activity, "科技园 2 栋");
        // Ticks the form's default box, so the new address is saved as the default.
        form.findViewById(R.id.box).performClick();
        form.findViewById(R.id.btn_save_add_and_edit_activity).performClick();
        // Saving is asynchronous; the form finishes only after the server accepts it.
        waitUntil(form::isFinishing);

        handBack(list, started, form);
        waitUntil(() -> rows.getCount() == 2);
        assertEquals("李四", text(row(rows, 1), R.id.item_tv_name_address_list));
        // The row's address line is the picked region followed directly by the detail text.
        assertEquals("浙江省宁波市鄞州区科技园 2 栋", text(row(rows, 1), R.id.item_tv_address_address_list));
        assertTrue(box(row(rows, 1)).isChecked());
        // Only one address stays default: the seed row loses its tick once the new one takes it.
        assertFalse(box(row(rows, 0)).isChecked());
    }

    @Test
    public void editAnAddress() {
        loginAsDemoUser();
        AddressListActivity list = manageList();
        ListView rows = list.findViewById(R.id.lv_address_list);
        waitUntil(() -> rows.getCount() == 1);
        row(rows, 0).findViewById(R.id.item_tv_edit_address_list).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddAndEditAddressActivity form = Robolectric.buildActivity(AddAndEditAddressActivity.class,
                started.intent).setup().get();

        assertEquals("编辑地址", text(form.findViewById(R.id.title), R.id.base_top_bar_title));
        assertEquals("张三", ((EditText) form.findViewById(R.id.et_name_add_and_edit_activity)).getText().toString());
        // The region label holds only province, city and district; the detail text sits in its own
        // field.
        assertEquals("广东省广州市天河区", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.box)).isChecked());
        type(form, R.id.et_phone_add_and_edit_activity, "13700137000");
        form.findViewById(R.id.btn_save_add_and_edit_activity).performClick();
        waitUntil(form::isFinishing);

        handBack(list, started, form);
        // The row count stays at one through an edit, so the wait watches the changed phone number
        // instead.
        waitUntil(() -> "13700137000".equals(text(row(rows, 0), R.id.item_tv_phone_number_address_list)));
        // The edit replaced the row rather than adding one.
        assertEquals(1, rows.getCount());
        assertEquals("张三", text(row(rows, 0), R.id.item_tv_name_address_list));
    }

    @Test
    public void deleteAnAddress() {
        loginAsDemoUser();
        AddressListActivity list = manageList();
        ListView rows = list.findViewById(R.id.lv_address_list);
        waitUntil(() -> rows.getCount() == 1);
        row(rows, 0).findViewById(R.id.item_tv_delete_address_list).performClick();
        // Once the list is empty, the message view becomes visible.
        waitUntil(() -> rows.getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.message).getVisibility());
        // The delete shows a dialog while it runs (the latest dialog must exist here); the test
        // waits for it to close.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void makeAnotherAddressTheDefault() {
        loginAsDemoUser();
        // Added through the API with isDefault 0 before the list opens, so the list loads two rows
        // and only the seed row is ticked.
        saveAddress("李四", 0);
        AddressListActivity list = manageList();
        ListView rows = list.findViewById(R.id.lv_address_list);
        waitUntil(() -> rows.getCount() == 2);
        assertFalse(box(row(rows, 1)).isChecked());

        box(row(rows, 1)).performClick();
        // Both ticks change only after the server answers and the list redraws, so they are
        // awaited together.
        waitUntil(() -> box(row(rows, 1)).isChecked() && !box(row(rows, 0)).isChecked());
        assertEquals("李四", text(row(rows, 1), R.id.item_tv_name_address_list));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void harmlessMistakesInTheFormAreNamed() {
        loginAsDemoUser();
        // Only userId is passed, with no address, so the form opens empty in add mode.
        Intent intent = new Intent().putExtra("userId", "u1");
        AddAndEditAddressActivity form = Robolectric.buildActivity(AddAndEditAddressActivity.class, intent)
                .setup().get();
        View save = form.findViewById(R.id.btn_save_add_and_edit_activity);
        // Each save checks name, phone, city, then detail, and the toast names the first that
        // fails.
        save.performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name_add_and_edit_activity, "李四");
        // Ten digits are rejected; the eleven-digit number below passes.
        type(form, R.id.et_phone_add_and_edit_activity, "1390013900");
        save.performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone_add_and_edit_activity, "13900139000");
        save.performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        pickCity(form, 0, 0, 0);
        save.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        // None of the failed saves closes the form.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aStaleRowThatIsGoneShowsTheServerMessage() {
        loginAsDemoUser();
        AddressListActivity list = manageList();
        ListView rows = list.findViewById(R.id.lv_address_list);
        waitUntil(() -> rows.getCount() == 1);
        // Deletes the seed address behind the list's back with a blocking API call, so the row on
        // screen now names an address the server no longer has.
        MyHttp.with(ApiService.class).deleteAddress("a2").toBlocking().first();
        row(rows, 0).findViewById(R.id.item_tv_delete_address_list).performClick();
        waitUntil(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog is dismissed on the error path too, leaving the screen usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedDefaultShowsTheServersMessageAndFreesTheScreen() {
        loginAsDemoUser();
        saveAddress("李四", 0);
        AddressListActivity list = manageList();
        ListView rows = list.findViewById(R.id.lv_address_list);
        waitUntil(() -> rows.getCount() == 2);
        // Makes the save endpoint refuse with that message; ticking a default box goes through
        // this same endpoint.
        server.refuse("POST", "/ec_mobile/addressApi/v1/saveUserAddress", "系统繁忙");
        box(row(rows, 1)).performClick();
        waitUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withTheServerDownTheFormKeepsItsInput() {
        loginAsDemoUser();
        Intent intent = new Intent().putExtra("userId", "u1");
        AddAndEditAddressActivity form = Robolectric.buildActivity(AddAndEditAddressActivity.class, intent)
                .setup().get();
        type(form, R.id.et_name_add_and_edit_activity, "李四");
        type(form, R.id.et_phone_add_and_edit_activity, "13900139000");
        pickCity(form, 0, 0, 0);
        type(form, R.id.et_detail_address_add_and_edit_activity, "长安街 1 号");
        // Stopping the server makes the save fail at the network level, so the app shows its own
        // generic failure text, not a server message.
        server.stop();
        form.findViewById(R.id.btn_save_add_and_edit_activity).performClick();
        waitUntil(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The typed input is still there after the failure.
        assertEquals("李四", ((EditText) form.findViewById(R.id.et_name_add_and_edit_activity)).getText().toString());
    }

    /** The address list as MyFragment opens it. */
    private static AddressListActivity manageList() {
        // The setResult extra set to false opens the list the way MyFragment does, in the mode
        // where tapping a row hands nothing back.
        Intent intent = new Intent().putExtra("setResult", false);
        return Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
    }

    /** Saves an address of the demo user through the app's API, as another device would. */
    private static void saveAddress(String name, int isDefault) {
        UserAddressDTO address = new UserAddressDTO();
        address.setBelongObj(0);
        address.setAddressType(0);
        address.setUserId("u1");
        address.setContactName(name);
        address.setContactMobile("13900139000");
        address.setContactAddress("浙江省杭州市西湖区");
        address.setContactDetailAddress("文三路 1 号");
        address.setIsDefault(isDefault);
        // Blocks until the server answers, so the address exists before any list loads.
        MyHttp.with(ApiService.class).saveAddress(address).toBlocking().first();
    }

    /** Opens the city picker once province.json is read, turns its columns as a finger would, and confirms. */
    private static void pickCity(Activity form, int province, int city, int area) {
        // The tap is repeated inside the wait because the picker opens only once province.json has
        // been read; the loop ends when a showing AlertDialog appears.
        waitUntil(() -> {
            form.findViewById(R.id.tv_address).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> columns = new ArrayList<>();
        // Pickers are collected in view-tree order, and the first three are taken as province,
        // city and area.
        collect(dialog.getWindow().getDecorView(), columns);
        int[] chosen = {province, city, area};
        for (int i = 0; i < 3; i++) {
            // setValueInternal is called with notify set to true so the value-change listeners run
            // as they would for a finger scroll; public setValue does not notify them.
            ReflectionHelpers.callInstanceMethod(columns.get(i), "setValueInternal",
                    ClassParameter.from(int.class, chosen[i]), ClassParameter.from(boolean.class, true));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the region label is updated before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            // Depth-first in child order; a NumberPicker's own children are not searched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Returns the form's result to the list as the system does when the form finishes. */
    private static void handBack(AddressListActivity list, ShadowActivity.IntentForResult started, Activity form) {
        // receiveResult matches the recorded intent to its request code and calls the list's
        // onActivityResult with the form's result code and data.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** A row as the list's adapter draws it. */
    private static View row(ListView list, int position) {
        // The view is built fresh and never attached, so it reflects the adapter's data only at
        // the moment of the call; waits re-call row to see later changes.
        return list.getAdapter().getView(position, null, list);
    }

    private static CheckBox box(View row) {
        // The row's default-address checkbox; it shows whether the row is the default, and
        // clicking it asks the server to make that row the default.
        return row.findViewById(R.id.item_cb_set_set_default_address_list);
    }
}
