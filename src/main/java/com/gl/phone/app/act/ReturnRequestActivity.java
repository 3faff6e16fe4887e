/*
 * Builds an after-sale request for one order line: the product summary comes from Intent extras,
 * two pairs of radio buttons choose the apply type and goods state, and up to five photos can be
 * attached. Each picked photo is uploaded at once through ApiService.upload, and its returned URL
 * plus a key cut from that URL are appended to two parallel lists before the five image slots are
 * redrawn from the URL list. Deleting a photo sends its key to ApiService.delete and removes the
 * same index from both lists on success. Submitting sends the choices, description, quantity and
 * URL list, then posts the response on the EventBus and closes.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.response.ResDelete;
import com.gl.phone.app.response.ResReturnRequest;
import com.gl.phone.app.response.ResUpload;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyImage;
import com.my.base.utils.MyToast;
import com.my.base.view.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.Multi;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReturnRequestActivity extends MyBaseActivity implements View.OnClickListener {

    private MyImageView mivIcon;
    private TextView tvTitle;
    private TextView tvSelectNum;
    private TextView tvPrice;
    private TextView tvColor;
    private TextView tvCount;
    private MyImageView miv1;
    private MyImageView miv2;
    private MyImageView miv3;
    private MyImageView miv4;
    private MyImageView miv5;
    private RadioButton rbOne;
    private RadioButton rbTwo;
    private RadioButton rbThree;
    private RadioButton rbFour;
    private EditText etDescribe;
    private Button btnSubmit;

    private String imgUrl;
    private String productName;
    private String color;
    private String num;

    /**
     * Price as a whole number that is divided by 100 for display, so 1999 is shown as 19.99
     * (formatted with the default locale).
     */
    private Long price;
    /**
     * Both start at 0 and are set by the radio button clicks; requestReturn only sends once one
     * button of each pair is checked.
     */
    private int applyType;
    private int goodsState;

    /**
     * Reused request body for deleteImage; it is cleared before each call so it carries one key
     * per request.
     */
    private List<String> delete = new ArrayList<>();
    /**
     * Uploaded image URLs in slot order; imgKeyList holds the matching key at the same index, and
     * both are added to and removed from together so the indexes stay aligned.
     */
    private List<String> imgUrlList = new ArrayList<>();
    private List<String> imgKeyList = new ArrayList<>();
    /**
     * Handed to the gallery picker and replaced by its result in onActivityResult; only the first
     * entry is uploaded.
     */
    private ArrayList<String> icons = new ArrayList<>();
    /**
     * Slot views indexed 0 to 4, filled in initImageViews in the order rl1..rl5, miv_1..miv_5 and
     * add_1..add_5, so index i of each list belongs to the same slot.
     */
    private List<MyImageView> mivList = new ArrayList<>();
    private List<RelativeLayout> rlList = new ArrayList<>();
    private List<TextView> addList = new ArrayList<>();

    private MyImageView mivDelete1;
    private MyImageView mivDelete2;
    private MyImageView mivDelete3;
    private MyImageView mivDelete4;
    private MyImageView mivDelete5;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl3;
    private RelativeLayout rl4;
    private RelativeLayout rl5;
    private TextView add1;
    private TextView add2;
    private TextView add3;
    private TextView add4;
    private TextView add5;

    /**
     * URL from the latest successful upload.
     */
    private String path;
    private String orderDetailId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_return_request);
        imgUrl = getIntent().getStringExtra("imgUrl");
        productName = getIntent().getStringExtra("productName");
        // A missing price extra falls back to 0, which is shown as 0.00.
        price = getIntent().getLongExtra("price", 0l);
        color = getIntent().getStringExtra("color");
        num = getIntent().getStringExtra("num");
        orderDetailId = getIntent().getStringExtra("orderDetailId");
        initView();
    }

    private void initView() {
        mivIcon = (MyImageView) findViewById(R.id.icon);
        tvTitle = (TextView) findViewById(R.id.title);
        tvSelectNum = (TextView) findViewById(R.id.tv_select_num);
        tvPrice = (TextView) findViewById(R.id.price);
        tvColor = (TextView) findViewById(R.id.color);
        tvCount = (TextView) findViewById(R.id.count);
        rbOne = (RadioButton) findViewById(R.id.rb_one);
        rbTwo = (RadioButton) findViewById(R.id.rb_two);
        rbThree = (RadioButton) findViewById(R.id.rb_three);
        rbFour = (RadioButton) findViewById(R.id.rb_four);
        etDescribe = (EditText) findViewById(R.id.et_describe);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        rbOne.setOnClickListener(this);
        rbTwo.setOnClickListener(this);
        rbThree.setOnClickListener(this);
        rbFour.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        MyImage.load(this, imgUrl, mivIcon);
        tvTitle.setText(productName);
        tvPrice.setText(String.format("%.2f", price / 100.0));
        tvColor.setText(color);
        // The quantity is shown with an X prefix, so num "2" displays as X2.
        tvCount.setText("X" + num);

        // initImageViews must run first, because upDateImageViews indexes rlList and addList and
        // uses add1, which are empty or unset before it; passing the still-empty URL list leaves
        // only the first add button visible.
        initImageViews();
        upDateImageViews(imgUrlList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_one:
                // Each pair is kept exclusive here by checking the tapped button and unchecking
                // its partner, and the matching int is stored for the request.
                rbOne.setChecked(true);
                rbTwo.setChecked(false);
                applyType = 0;
                break;
            case R.id.rb_two:
                rbOne.setChecked(false);
                rbTwo.setChecked(true);
                applyType = 1;
                break;
            case R.id.rb_three:
                rbThree.setChecked(true);
                rbFour.setChecked(false);
                goodsState = 0;
                break;
            case R.id.rb_four:
                rbThree.setChecked(false);
                rbFour.setChecked(true);
                goodsState = 1;
                break;
            case R.id.btn_submit:
                requestReturn();
                break;
            // All five add buttons open the same picker for one image with a final argument of 0,
            // the value onActivityResult handles as REQUEST_IMAGE; the uploaded image is appended
            // to the end of the list whichever add button was tapped.
            case R.id.add_1:
                // 直接调用图库
                Multi.openGallery(this, 1, icons, 0);
                break;
            case R.id.add_2:
                // 直接调用图库
                Multi.openGallery(this, 1, icons, 0);
                break;
            case R.id.add_3:
                // 直接调用图库
                Multi.openGallery(this, 1, icons, 0);
                break;
            case R.id.add_4:
                // 直接调用图库
                Multi.openGallery(this, 1, icons, 0);
                break;
            case R.id.add_5:
                // 直接调用图库
                Multi.openGallery(this, 1, icons, 0);
                break;
            // Delete button n removes the image at index n-1, reading its key from imgKeyList, so
            // that index must exist in the list when the button is tapped.
            case R.id.miv_delete1:
                deleteImage(imgKeyList.get(0), 0);
                break;
            case R.id.miv_delete2:
                deleteImage(imgKeyList.get(1), 1);
                break;
            case R.id.miv_delete3:
                deleteImage(imgKeyList.get(2), 2);
                break;
            case R.id.miv_delete4:
                deleteImage(imgKeyList.get(3), 3);
                break;
            case R.id.miv_delete5:
                deleteImage(imgKeyList.get(4), 4);
                break;
        }
    }

    /**
     * The quantity extra num is parsed with Integer.valueOf while the request is built, so it must
     * hold a decimal integer.
     */
    private void requestReturn() {
        String describe = etDescribe.getText().toString().trim();

        // Validation looks at checked state, not at the stored ints: the apply type pair is
        // checked first, then the goods state pair, and one toast is shown per tap; the
        // description may be empty.
        if (!rbOne.isChecked() && !rbTwo.isChecked()) {
            MyToast.show(this, "请选择退款类型");
        } else if (!rbThree.isChecked() && !rbFour.isChecked()) {
            MyToast.show(this, "请选择退货类型");
        } else {
            //显示加载圈
            myLoadingDialog.show();
            //发送请求
            MyHttp.with(ApiService.class)
                    .requestReturn(orderDetailId, applyType, goodsState, describe, Integer.valueOf(num), imgUrlList)
                    //指定io线程,开启rxjava的调度者
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    //订阅
                    .subscribe(new Observer<ResReturnRequest>() {

                        //完成
                        @Override
                        public void onCompleted() {

                        }

                        //错误
                        @Override
                        public void onError(Throwable e) {
                            //隐藏加载圈
                            myLoadingDialog.dismiss();

                            e.printStackTrace();
                            MyToast.show(ReturnRequestActivity.this, "请求失败，请重试");
                        }

                        //结果
                        @Override
                        public void onNext(ResReturnRequest resData) {
                            //隐藏加载圈
                            myLoadingDialog.dismiss();
                            //判断返回结果
                            if (resData.getStatus() == 0) {
                                // The whole response is posted on the default EventBus for any
                                // subscriber before this screen finishes, and the success toast is
                                // shown after finish is requested.
                                EventBus.getDefault().post(resData);
                                finish();
                                MyToast.show(ReturnRequestActivity.this, "售后申请成功");
                            } else {
                                //提示
                                MyToast.show(ReturnRequestActivity.this, resData.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择照片的请求码
        final int REQUEST_IMAGE = 0;
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_IMAGE is a local 0, the same code passed to Multi.openGallery, so only picker
        // results reach the upload code.
        switch (requestCode) {
            case REQUEST_IMAGE:
                // A cancelled or failed pick returns here and leaves both lists unchanged.
                if (resultCode != RESULT_OK)
                    return;
                icons = Multi.GalleryResult(data);
                // The picker was asked for one image, so only the first path is uploaded; an empty
                // result does nothing.
                if (icons.size() > 0) {
                    //显示加载圈
                    myLoadingDialog.show();
                    File file = new File(icons.get(0));
                    // 创建 RequestBody，用于封装 File 对象
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);

                    // MultipartBody.Part 实际上是 RequestBody 的一层包装，需要为其提供一个文件名
                    // 以便使服务器对接收到的文件对象生成一个文件名
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                    //发送请求
                    MyHttp.with(ApiService.class)
                            .upload(body)
                            //指定io线程,开启rxjava的调度者
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ResUpload>() {

                                //完成
                                @Override
                                public void onCompleted() {

                                }

                                //错误
                                @Override
                                public void onError(Throwable e) {
                                    //隐藏加载圈
                                    myLoadingDialog.dismiss();
                                    // A failed upload adds nothing to either list.
                                    MyToast.show(ReturnRequestActivity.this, "上传失败，请重试");
                                }

                                //结果
                                @Override
                                public void onNext(ResUpload resData) {
                                    // On status 0 the URL is appended and the slots redrawn; any
                                    // other status only closes the loading dialog.
                                    if (resData.getStatus() == 0) {
                                        path = resData.getData();
                                        imgUrlList.add(path);
                                        // The key is the 20 characters at positions 45 to 64 of
                                        // the returned URL, so the URL must be at least 65
                                        // characters long or substring throws.
                                        String key = path.substring(45, 65);
                                        imgKeyList.add(key);
                                        upDateImageViews(imgUrlList);
                                    }
                                    //隐藏加载圈
                                    myLoadingDialog.dismiss();
                                }
                            });
                }
        }
    }

    /**
     * Redraws the five slots from the URL list: everything is hidden first, then slot i shows
     * image i with its add button hidden, and the add button of the first free slot is shown. With
     * 2 URLs, slots 0 and 1 show images and add_3 (index 2) is visible; with 5 URLs no add button
     * is shown. The list must hold at most 5 entries.
     */
    private void upDateImageViews(List<String> imgUrlList) {
        resetImageViews();
        // With no images only the first add button is visible.
        if (imgUrlList.size() == 0) {
            add1.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < imgUrlList.size(); i++) {
                rlList.get(i).setVisibility(View.VISIBLE);
                addList.get(i).setVisibility(View.GONE);
                MyImage.load(getApplicationContext(), imgUrlList.get(i), mivList.get(i));
            }
            if (imgUrlList.size() == 5) {

            } else {
                addList.get(imgUrlList.size()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides every slot container and add button so upDateImageViews can turn back on just what the
     * current list needs.
     */
    private void resetImageViews() {
        for (int i = 0; i < rlList.size(); i++) {
            rlList.get(i).setVisibility(View.GONE);
            addList.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * position is final so the callback removes the same index that was tapped; the lists change
     * only after the server confirms the delete with status 0.
     */
    private void deleteImage(String key, final int position) {
        //显示加载圈
        myLoadingDialog.show();
        delete.clear();
        delete.add(key);
        //发送请求
        MyHttp.with(ApiService.class)
                .delete(delete)
                //指定io线程,开启rxjava的调度者
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResDelete>() {

                    //完成
                    @Override
                    public void onCompleted() {

                    }

                    //错误
                    @Override
                    public void onError(Throwable e) {
                        //隐藏加载圈
                        myLoadingDialog.dismiss();
                        MyToast.show(ReturnRequestActivity.this, "删除失败，请重试");
                    }

                    //结果
                    @Override
                    public void onNext(ResDelete resData) {
                        // Removing the same index from both lists keeps URLs and keys paired, and
                        // later images shift down one slot on redraw: deleting index 1 of three
                        // images moves the third into slot 1 and shows add_3.
                        if (resData.getStatus() == 0) {
                            imgUrlList.remove(position);
                            imgKeyList.remove(position);
                            upDateImageViews(imgUrlList);
                        }
                        //隐藏加载圈
                        myLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Each list receives its five views in slot order; this must run once before upDateImageViews.
     */
    private void initImageViews() {
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rlList.add(rl1);
        rlList.add(rl2);
        rlList.add(rl3);
        rlList.add(rl4);
        rlList.add(rl5);

        miv1 = (MyImageView) findViewById(R.id.miv_1);
        miv2 = (MyImageView) findViewById(R.id.miv_2);
        miv3 = (MyImageView) findViewById(R.id.miv_3);
        miv4 = (MyImageView) findViewById(R.id.miv_4);
        miv5 = (MyImageView) findViewById(R.id.miv_5);
        mivList.add(miv1);
        mivList.add(miv2);
        mivList.add(miv3);
        mivList.add(miv4);
        mivList.add(miv5);

        mivDelete1 = (MyImageView) findViewById(R.id.miv_delete1);
        mivDelete2 = (MyImageView) findViewById(R.id.miv_delete2);
        mivDelete3 = (MyImageView) findViewById(R.id.miv_delete3);
        mivDelete4 = (MyImageView) findViewById(R.id.miv_delete4);
        mivDelete5 = (MyImageView) findViewById(R.id.miv_delete5);
        mivDelete1.setOnClickListener(this);
        mivDelete2.setOnClickListener(this);
        mivDelete3.setOnClickListener(this);
        mivDelete4.setOnClickListener(this);
        mivDelete5.setOnClickListener(this);


        add1 = (TextView) findViewById(R.id.add_1);
        add2 = (TextView) findViewById(R.id.add_2);
        add3 = (TextView) findViewById(R.id.add_3);
        add4 = (TextView) findViewById(R.id.add_4);
        add5 = (TextView) findViewById(R.id.add_5);
        addList.add(add1);
        addList.add(add2);
        addList.add(add3);
        addList.add(add4);
        addList.add(add5);

        add1.setOnClickListener(this);
        add2.setOnClickListener(this);
        add3.setOnClickListener(this);
        add4.setOnClickListener(this);
        add5.setOnClickListener(this);
    }
}
