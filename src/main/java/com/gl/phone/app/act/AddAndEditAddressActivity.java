/*
 * Lets the user add a new address or edit one passed in under the "data" extra, and saves it to
 * the server. When editing, the form and default checkbox are filled from that object, which is
 * later changed in place and sent back. A background thread parses an assets JSON file into three
 * index-aligned lists (provinces, cities per province, areas per city) that feed a three-level
 * picker. The volatile isLoaded flag keeps the picker closed until that thread has finished.
 * Saving checks the fields in order, posts the DTO, and on status 0 returns result 20000 and
 * closes.
 */
package com.gl.phone.app.act;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanAddress;
import com.gl.phone.app.bean.JsonBean;
import com.gl.phone.app.bean.UserAddressDTO;
import com.gl.phone.app.utils.GetJsonDataUtil;
import com.google.gson.Gson;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyTopBar;

import java.util.ArrayList;

import org.json.JSONArray;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddAndEditAddressActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Address being edited; null puts the screen in add mode, and when saving it is reused as the
     * object sent instead of a fresh one.
     */
    private UserAddressDTO data;
    private MyTopBar title;
    private EditText etName;
    private EditText etPhone;
    private TextView tvAddress;
    private EditText etDetailAddress;
    private Button btnSave;
    /**
     * Supplied by the caller and written only into newly created addresses; an edited address
     * keeps its own user id.
     */
    private String userId;
    private CheckBox box;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_add_and_edit_address);
        userId = getIntent().getStringExtra("userId");
        // With no "data" extra this is null and every edit branch below is skipped.
        data = (UserAddressDTO) getIntent().getSerializableExtra("data");
        initView();
    }

    private void initView() {
        title = (MyTopBar) findViewById(R.id.title);
        etName = (EditText) findViewById(R.id.et_name_add_and_edit_activity);
        etPhone = (EditText) findViewById(R.id.et_phone_add_and_edit_activity);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        etDetailAddress = (EditText) findViewById(R.id.et_detail_address_add_and_edit_activity);
        box = (CheckBox) findViewById(R.id.box);
        // The add title is set first and replaced only when an existing address was passed in.
        title.setTitle("添加地址");
        if (data != null) {
            etName.setText(data.getContactName());
            etPhone.setText(data.getContactMobile());
            tvAddress.setText(data.getContactAddress());
            etDetailAddress.setText(data.getContactDetailAddress());
            title.setTitle("编辑地址");
            // Only the value 1 checks the box; any other stored value leaves it unchecked.
            if (data.getIsDefault() == 1) {
                box.setChecked(true);
            } else {
                box.setChecked(false);
            }
        }
        btnSave = (Button) findViewById(R.id.btn_save_add_and_edit_activity);
        tvAddress.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Parsing runs off the UI thread so the screen opens at once; taps on the address field do
        // nothing until it sets isLoaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initJsonData();
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_address:   // 选择地址
                // A tap before loading finishes is ignored without any message, and the user must
                // tap again.
                if (isLoaded) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    showPickerView();
                }
                break;
            case R.id.btn_save_add_and_edit_activity:   // 保存地址
                saveAddress();
                break;
        }
    }

    /**
     * Runs one check per field in a fixed order and shows the toast only for the first failure, so
     * the user sees one message per tap and nothing is sent until all four pass.
     */
    private void saveAddress() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String address = tvAddress.getText().toString().trim();
        String addressDetail = etDetailAddress.getText().toString().trim();
        if (!MyTextString.checkStr(name)) {
            MyToast.show(this, "请输入姓名");
        } else if (!MyTextString.isMobile(phone)) {
            MyToast.show(this, "请输入正确手机号");
        } else if (!MyTextString.checkStr(address)) {
            MyToast.show(this, "请选择城市");
        } else if (!MyTextString.checkStr(addressDetail)) {
            MyToast.show(this, "请输入详细地址");
        } else {
            // The dialog is closed by onCompleted or onError, whichever the request ends with.
            myLoadingDialog.show();
            UserAddressDTO userAddressDTO = new UserAddressDTO();
            // In edit mode the passed object is reused, so its id and any fields not set below go
            // back unchanged; only new addresses get belongObj and addressType 0 and the caller's
            // userId.
            if (data != null) {
                userAddressDTO = data;
            } else {
                userAddressDTO.setBelongObj(0);
                userAddressDTO.setAddressType(0);
                userAddressDTO.setUserId(userId);
            }
            userAddressDTO.setContactName(name);
            userAddressDTO.setContactMobile(phone);
            userAddressDTO.setContactAddress(address);
            userAddressDTO.setContactDetailAddress(addressDetail);
            // The checkbox state always overwrites isDefault, as 1 when checked and 0 otherwise.
            if (box.isChecked()) {
                userAddressDTO.setIsDefault(1);
            } else {
                userAddressDTO.setIsDefault(0);
            }
            MyHttp.with(ApiService.class).saveAddress(userAddressDTO)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanAddress>() {
                        @Override
                        public void onCompleted() {
                            myLoadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            myLoadingDialog.dismiss();
                            MyToast.show(AddAndEditAddressActivity.this, "请求失败，请重试");
                        }

                        @Override
                        public void onNext(BeanAddress beanAddress) {
                            // Status 0 counts as success; result 20000 is the code
                            // AddressListActivity checks on request 10000 before reloading its
                            // list.
                            if (beanAddress.getStatus() == 0) {
                                setResult(20000);
                                finish();
                            } else {
                                // On a non-zero status the screen stays open with the entered
                                // data, and onCompleted still closes the dialog.
                                MyToast.show(AddAndEditAddressActivity.this, "暂无内容");
                            }
                        }
                    });
        }
    }

    /**
     * Volatile because the loader thread writes it and the click handler reads it on the UI
     * thread; it never goes back to false.
     */
    private volatile boolean isLoaded = false;

    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                tvAddress.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // The picker needs the three lists aligned by index, which initJsonData guarantees by
        // adding one city list and one area list per province.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * options1Items is replaced wholesale by the loader, while the two nested lists are appended
     * to, so entry i of each describes province i.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private void initJsonData() {//解析数据
        // Reads province.json from the assets folder as one string.
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);
        // Assigned before the nested lists are filled; the UI reads none of them until isLoaded is
        // set at the end.
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，添加空字符串，防止三个选项长度不匹配
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
        // Set only after all three lists are complete, so the picker never sees a partly built
        // list.
        isLoaded = true;
    }

    /**
     * Turns each element of the JSON array into a JsonBean with Gson. Any exception stops parsing
     * and returns the beans read so far, which is empty if the text is not a JSON array. A
     * non-object element makes optJSONObject return null, and the resulting exception ends the
     * loop the same way.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
