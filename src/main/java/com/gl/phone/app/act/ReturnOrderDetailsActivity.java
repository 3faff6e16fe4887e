/*
 * Shows one after-sale order, looked up by the id passed in the intent. getOrderDetail loads the
 * order into orderDetail, then calls getAddress for the merchant's default address. upDateViews
 * fills the screen only once that second call answers. The loading dialog covers both requests and
 * is closed by whichever callback ends the chain. For an approved order with no express code, a
 * button opens ReturnPostActivity with the merchant address; its result 10000 reruns the whole
 * chain.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ReturnOrderDetailsAdapter;
import com.gl.phone.app.bean.BeanAddress;
import com.gl.phone.app.bean.UserAddressDTO;
import com.gl.phone.app.response.ResReturnOrderDetail;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyDate;
import com.my.base.utils.MyImage;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyFullListView;
import com.my.base.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReturnOrderDetailsActivity extends MyBaseActivity implements View.OnClickListener{
    private TextView number;
    private TextView time;
    private TextView type;
    private TextView status;
    private TextView countBottom;
    private TextView describe;
    private TextView phone;
    private TextView address;
    private TextView expressNumber;

    /**
     * Set only on a successful detail response; every getAddress callback reads it, so getAddress
     * must follow a successful getOrderDetail.
     */
    private ResReturnOrderDetail orderDetail;
    /**
     * Kept only when the address call returned status 0; onClick checks it before opening the
     * upload screen.
     */
    private BeanAddress beanAddress;
    private MyFullListView listView;
    private ReturnOrderDetailsAdapter adapter;
    private LinearLayout llStatus;
    /**
     * The five picture slots in layout order; reason images fill them by index.
     */
    private List<MyImageView> imageViewLList = new ArrayList<>();
    private String orderAfterSaleId;
    private boolean isChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_return_order_details);

        orderAfterSaleId = getIntent().getStringExtra("orderAfterSaleId");
        initView();

        // Starts the two-step load; nothing is drawn into the views until the address call
        // responds.
        getOrderDetail();
    }

    private void initView() {
        number = findViewById(R.id.number);
        listView = findViewById(R.id.listView);
        adapter = new ReturnOrderDetailsAdapter(this);
        listView.setAdapter(adapter);
        time = findViewById(R.id.time);
        type = findViewById(R.id.type);
        countBottom = findViewById(R.id.count_bottom);
        describe = findViewById(R.id.describe);
        MyImageView imageView1 = findViewById(R.id.pic1);
        MyImageView imageView2 = findViewById(R.id.pic2);
        MyImageView imageView3 = findViewById(R.id.pic3);
        MyImageView imageView4 = findViewById(R.id.pic4);
        MyImageView imageView5 = findViewById(R.id.pic5);
        imageViewLList.add(imageView1);
        imageViewLList.add(imageView2);
        imageViewLList.add(imageView3);
        imageViewLList.add(imageView4);
        imageViewLList.add(imageView5);
        status = findViewById(R.id.status);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        expressNumber = findViewById(R.id.express_number);
        llStatus = findViewById(R.id.ll_btn_status);
        Button btnUpload = findViewById(R.id.item_btn_upload);
        btnUpload.setOnClickListener(this);
    }

    private void upDateViews(ResReturnOrderDetail.Data data) {
        number.setText(data.getAfterSaleNo());
        time.setText(MyDate.getTime2(data.getOrderDate()));
        // A null or empty customer detail list leaves the adapter's previous contents in place.
        if (data.getCustomerDetails() != null && data.getCustomerDetails().size() != 0) {
            adapter.setObjects(data.getCustomerDetails());
            adapter.notifyDataSetChanged();
        }
        // useState 0 shows refund only and 1 shows return and refund; other values leave the text
        // unchanged.
        if (data.getUseState() == 0) {
            type.setText("仅退款");
        } else if (data.getUseState() == 1) {
            type.setText("退货退款");
        }
        countBottom.setText(data.getNum());
        if (MyTextString.checkStr(data.getAfterSaleReason())) {
            describe.setText(data.getAfterSaleReason());
        } else {
            describe.setText("");
        }

        // Images go into the slots by index and are made visible; slots with no image keep their
        // layout visibility.
        if (data.getAfterSaleReasonImg() != null && data.getAfterSaleReasonImg().size() != 0) {
            for (int i = 0; i < data.getAfterSaleReasonImg().size(); ++i) {
                MyImage.load(this,data.getAfterSaleReasonImg().get(i),imageViewLList.get(i));
                imageViewLList.get(i).setVisibility(View.VISIBLE);
            }
        }
        // The upload row is hidden first and shown again only for handleState 1 with no express
        // code yet.
        llStatus.setVisibility(View.GONE);
        // States 0 to 5 map to: awaiting merchant, approved, rejected, cancelled, refunded,
        // handled offline; any other value leaves the status text unchanged.
        switch (data.getHandleState()) {
            case 0:
                status.setText("等待商家确认");
                break;
            case 1:
                status.setText("申请审核通过");
                if (!MyTextString.checkStr(data.getExpressCode())) {
                    llStatus.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                status.setText("申请已驳回");
                break;
            case 3:
                status.setText("申请已取消");
                break;
            case 4:
                status.setText("已退款");
                break;
            case 5:
                status.setText("已线下处理");
                break;
            default:
                break;
        }

        // With no express code, a fixed notice takes the place of the tracking number.
        if (MyTextString.checkStr(data.getExpressCode())) {
            expressNumber.setText("快递单号：" + data.getExpressCode());
        } else {
            expressNumber.setText("目前仅支持顺丰速运");
        }
    }

    private void upDateAddress(BeanAddress bean) {
        // Null data means no merchant address came back; the phone line then carries a notice and
        // the address line is left unchanged.
        if (bean.getData() != null) {
            phone.setText(bean.getData().getContactName() + "  " +
                    bean.getData().getContactMobile());
            address.setText(bean.getData().getContactAddress() + "  " +
                    bean.getData().getContactDetailAddress());
        } else {
            phone.setText("未获取商家的收货地址，请联系客服");
        }
    }

    private void getOrderDetail() {
        myLoadingDialog.show();
        MyLog.e("xxx","id = " + orderAfterSaleId);
        MyHttp.with(ApiService.class)
                .orderReturnDetail(orderAfterSaleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResReturnOrderDetail>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                myLoadingDialog.dismiss();
                e.printStackTrace();
                MyToast.show(ReturnOrderDetailsActivity.this,"请求失败，请重试");
            }

            @Override
            public void onNext(ResReturnOrderDetail response) {
                // On success the dialog stays open because getAddress continues the chain; on a
                // status error the chain stops here and the views are never filled.
                if (response.getStatus() == 0) {
                    orderDetail = response;
                    getAddress(response.getData().getMerchantId());
                } else {
                    myLoadingDialog.dismiss();
                    MyToast.show(ReturnOrderDetailsActivity.this,response.getMessage());
                }

            }
        });
    }

    public void getAddress(String merchantId) {
        UserAddressDTO addressDTO = new UserAddressDTO();
        addressDTO.setMerchantId(merchantId);
        addressDTO.setUserId("*");
        addressDTO.setAddressType(0);
        MyHttp.with(ApiService.class)
                .getDefaultAddress(addressDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanAddress>() {
                    @Override
                    public void onCompleted() {
                        // For a normal response the dialog closes here, after onNext has drawn the
                        // views.
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Even when the address request fails, the order detail already loaded is
                        // still drawn.
                        e.printStackTrace();
                        myLoadingDialog.dismiss();
                        upDateViews(orderDetail.getData());
                        MyToast.show(ReturnOrderDetailsActivity.this,"请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanAddress bean) {
                        // Every response draws the order; only status 0 stores the address and
                        // fills the address lines.
                        if (bean.getStatus() == 0) {
                            beanAddress = bean;
                            upDateViews(orderDetail.getData());
                            upDateAddress(bean);
                        } else {
                            upDateViews(orderDetail.getData());
                            MyToast.show(ReturnOrderDetailsActivity.this,bean.getMessage());
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_btn_upload) {
            // Requires a successful address load; the address fields and the order id go to
            // ReturnPostActivity, and request code 100 is matched in onActivityResult.
            if (beanAddress != null && beanAddress.getData() != null) {
                Intent intent = new Intent(this,ReturnPostActivity.class);
                intent.putExtra("addressId",beanAddress.getData().getId());
                intent.putExtra("name",beanAddress.getData().getContactName());
                intent.putExtra("phone",beanAddress.getData().getContactMobile());
                intent.putExtra("address",beanAddress.getData().getContactAddress());
                intent.putExtra("addressDetail",beanAddress.getData().getContactDetailAddress());
                intent.putExtra("orderAfterSaleId",orderAfterSaleId);
                startActivityForResult(intent,100);

            } else {
                MyToast.show(this,"暂无商家收货地址，请联系商家维护地址");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with result 10000 reloads; refetching detail and address makes the new
        // status and express code show.
        if (requestCode == 100 && resultCode == 10000) {
            getOrderDetail();
        }
    }
}
