/*
 * Shows the logged-in user's saved addresses and handles adding, editing, deleting and setting the
 * default address. Delete and set-default requests come from adapter callbacks; each one keeps the
 * loading dialog open and, on status 0, calls getAddressList, which reloads the rows and closes
 * the dialog. Add and edit open AddAndEditAddressActivity with request 10000 and reload when it
 * returns 20000. In selection mode, which is the default, tapping a row returns that address to
 * the caller with result 20000.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemAddressListAdapter;
import com.gl.phone.app.bean.BeanAddress;
import com.gl.phone.app.bean.BeanAddressList;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.UserAddressDTO;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyToast;

import java.io.Serializable;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddressListActivity extends MyBaseActivity implements View.OnClickListener, ItemAddressListAdapter.OnCheckBoxChecked, ItemAddressListAdapter.OnItemDelete, ItemAddressListAdapter.OnItemEdit {

    private ListView lvAddressList;
    private ItemAddressListAdapter adapter;
    private TextView tvAdd;
    /**
     * Taken from the stored login; if no user is stored it stays null and is sent as null in
     * requests.
     */
    private String userId;
    private TextView message;
    /**
     * A missing extra counts as true, so callers must pass false explicitly to get a list that
     * only manages addresses.
     */
    private boolean setResult = true;   // 是否是选择地址状态
    /**
     * Set from the same response as the adapter's objects, so a row position also indexes this
     * list.
     */
    private List<UserAddressDTO> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_address_list);
        BeanLogin beanLogin = SPUtils.getInstance(this).getUser();
        setResult = getIntent().getBooleanExtra("setResult", true);
        if (beanLogin != null) {
            userId = beanLogin.getUser().getId();
        }
        initView();
        initListView();
    }

    private void initView() {
        message = (TextView) findViewById(R.id.message);
        tvAdd = (TextView) findViewById(R.id.tv_add_address_list);
        lvAddressList = (ListView) findViewById(R.id.lv_address_list);
        tvAdd.setOnClickListener(this);
        // Without selection mode no item listener is set, and row taps do nothing.
        if (setResult) {
            lvAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    // The item is cast to Serializable so it can go into the intent, and the
                    // caller reads it back under "data".
                    intent.putExtra("data", (Serializable) data.get(position));
                    setResult(20000, intent);
                    finish();
                }
            });
        }
    }

    private void initListView() {
        adapter = new ItemAddressListAdapter(this);
        lvAddressList.setAdapter(adapter);
        adapter.setOnCheckBoxChecked(this);
        adapter.setOnItemDelete(this);
        adapter.setOnItemEdit(this);
        getAddressList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 添加地址
            case R.id.tv_add_address_list:
                Intent intent = new Intent(this, AddAndEditAddressActivity.class);
                intent.putExtra("userId", userId);
                // Request code 10000 is what onActivityResult matches to decide whether to reload.
                startActivityForResult(intent, 10000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the editor without saving, leaves the list as
        // it is.
        if (requestCode == 10000) {
            if (resultCode == 20000) {
                getAddressList();
            }
        }
    }

    // 地址列表请求
    public void getAddressList() {
        // The mutation handlers leave the dialog showing before calling this method, so show is
        // called only when it is not already visible.
        if (!myLoadingDialog.isShowing()) {
            myLoadingDialog.show();
        }
        UserAddressDTO userAddressDTO = new UserAddressDTO();
        userAddressDTO.setMerchantId("*");
        // The query combines the fixed merchant and address-type values with the current user id.
        userAddressDTO.setUserId(userId);
        userAddressDTO.setAddressType(-1);
        MyHttp.with(ApiService.class).getAddressList(userAddressDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanAddressList>() {
                    @Override
                    public void onCompleted() {
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        myLoadingDialog.dismiss();
                        MyToast.show(AddressListActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanAddressList beanAddressList) {
                        // On a non-zero status the previous rows stay, and the empty message below
                        // still follows the adapter's current contents.
                        if (beanAddressList.getStatus() == 0) {
                            data = beanAddressList.getData();
                            adapter.setObjects(beanAddressList.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            MyToast.show(AddressListActivity.this, beanAddressList.getMessage());
                        }
                        // The empty-list message is shown only when the adapter holds no rows.
                        message.setVisibility(adapter.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    // 设置对应状态
    @Override
    public void onChecked(UserAddressDTO data, int type) {
        myLoadingDialog.show();
        // The list's own object is changed in place and sent whole, so all its other fields go
        // back unchanged.
        data.setIsDefault(type);
        MyHttp.with(ApiService.class).saveAddress(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanAddress>() {
                    // Left empty so the dialog stays up through the reload that onNext starts;
                    // getAddressList then closes it.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        myLoadingDialog.dismiss();
                        MyToast.show(AddressListActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanAddress beanAddress) {
                        if (beanAddress.getStatus() == 0) {
                            getAddressList();
                        } else {
                            myLoadingDialog.dismiss();
                            MyToast.show(AddressListActivity.this, beanAddress.getMessage());
                        }
                    }
                });
    }

    // 删除地址
    @Override
    public void onItemDelete(UserAddressDTO data) {
        myLoadingDialog.show();
        // The server is given only the address id.
        MyHttp.with(ApiService.class).deleteAddress(data.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanAddress>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        myLoadingDialog.dismiss();
                        MyToast.show(AddressListActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanAddress beanAddress) {
                        if (beanAddress.getStatus() == 0) {
                            getAddressList();
                        } else {
                            myLoadingDialog.dismiss();
                            MyToast.show(AddressListActivity.this, beanAddress.getMessage());
                        }
                    }
                });
    }

    // 编辑地址
    @Override
    public void onItemEdit(UserAddressDTO data) {
        Intent intent = new Intent(this, AddAndEditAddressActivity.class);
        intent.putExtra("userId", userId);
        // The list object itself goes to the editor, which saves that same object with its id.
        intent.putExtra("data", data);
        startActivityForResult(intent, 10000);
    }
}
