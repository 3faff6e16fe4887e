/*
 * An Android screen where the user rates a purchased item on four star bars, writes an optional
 * text, attaches up to five photos, and submits a review as JSON. Each photo is picked from the
 * gallery, uploaded right away, and its returned URL and a key cut from that URL are appended to
 * two parallel lists. A delete button sends the key to the server and, on success, removes the
 * same index from both lists. The five photo slots are always redrawn from the URL list, so list
 * index i is slot i+1. Submission checks that every rating is set and, on success, finishes with
 * result code 10000.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.response.ResDelete;
import com.gl.phone.app.response.ResUpload;
import com.gl.phone.app.response.ResUploadEvaluate;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyImage;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyImageView;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.Multi;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EvaluateRequestActivity extends MyBaseActivity implements View.OnClickListener {
    private MyImageView icon;
    private EditText et;
    private CheckBox cb;
    private RatingBar rbTop;
    private RatingBar rbFirst;
    private RatingBar rbSecond;
    private RatingBar rbThird;
    private String productImgUrl;
    private String orderId;
    private String orderNo;
    private String merchantId;
    private String orderDetailId;
    private String productId;
    private String userId;
    private String content;
    private String flag1;
    /**
     * Sent unchanged as the review's commentType; the shown code never reassigns it.
     */
    private String commentType="0";
    private String descScore;
    private String expressScore;
    private String serviceScore;
    /**
     * Gallery paths, passed to the picker as the current selection and replaced by each pick
     * result; only the first entry is ever uploaded.
     */
    private ArrayList<String> icons = new ArrayList<> ();
    /**
     * URLs of uploaded photos in slot order; index i matches slot i+1 and the same index of
     * imgKeyList, so both lists must change together.
     */
    private List<String> imgUrlList = new ArrayList<> ();
    private String resourceType="0";
    private String resourceUrl;
    private Button btnCommit;
    /**
     * Keys for the delete endpoint, kept index-aligned with imgUrlList.
     */
    private List<String> imgKeyList = new ArrayList<> ();
    private String path;
    /**
     * Reused request list for the delete call; it is cleared first, so each request carries one
     * key.
     */
    private List<String> delete = new ArrayList<> ();
    private RelativeLayout rl1, rl2, rl3, rl4, rl5;
    private MyImageView miv1, miv2, miv3, miv4, miv5;
    private MyImageView mivDelete1, mivDelete2, mivDelete3, mivDelete4, mivDelete5;
    private TextView add1, add2, add3, add4, add5;
    /**
     * These three lists are filled in initImageViews in slot order 1 to 5, and their index is the
     * same index used by imgUrlList.
     */
    private List<MyImageView> mivList = new ArrayList<> ();
    private List<RelativeLayout> rlList = new ArrayList<> ();
    private List<TextView> addList = new ArrayList<> ();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        super.setContentView (R.layout.activity_evaluate_request);
        productImgUrl = getIntent ().getStringExtra ("imgUrl");
        orderId = getIntent ().getStringExtra ("orderId");
        orderNo = getIntent ().getStringExtra ("orderNo");
        merchantId = getIntent ().getStringExtra ("merchantId");
        orderDetailId = getIntent ().getStringExtra ("orderDetailId");
        productId = getIntent ().getStringExtra ("productId");
        // Reads the id of the stored logged-in user; the chained getters expect a saved user
        // object.
        userId = SPUtils.getInstance (this).getUser ().getUser ().getId ();
        // Must run after setContentView, since initView looks up views in that layout.
        initView ();
    }

    private void initView() {
        icon = (MyImageView) findViewById (R.id.icon);
        MyImage.load (getApplicationContext (), productImgUrl, icon);
        rbTop = (RatingBar) findViewById (R.id.rb_top);
        et = (EditText) findViewById (R.id.et_describe);
        cb = (CheckBox) findViewById (R.id.cb);
        rbFirst = (RatingBar) findViewById (R.id.rb_first);
        rbSecond = (RatingBar) findViewById (R.id.rb_second);
        rbThird = (RatingBar) findViewById (R.id.rb_third);
        btnCommit = (Button) findViewById (R.id.btn_commit);
        btnCommit.setOnClickListener (this);
        initImageViews ();
        // With no photos yet, this shows only the first add button.
        upDateImageViews (imgUrlList);
    }

    @Override
    public void onClick(View view) {
        // Every add button opens the same picker, limited to one image with request code 0, which
        // onActivityResult matches. Delete button n uses index n-1 of imgKeyList, so that slot
        // must hold an uploaded photo.
        switch (view.getId ()) {
            case R.id.add_1:
            case R.id.add_2:
            case R.id.add_3:
            case R.id.add_4:
            case R.id.add_5:
                Multi.openGallery (EvaluateRequestActivity.this, 1, icons, 0);
                break;
            case R.id.miv_delete1:
                deleteImage (imgKeyList.get (0), 0);
                break;
            case R.id.miv_delete2:
                deleteImage (imgKeyList.get (1), 1);
                break;
            case R.id.miv_delete3:
                deleteImage (imgKeyList.get (2), 2);
                break;
            case R.id.miv_delete4:
                deleteImage (imgKeyList.get (3), 3);
                break;
            case R.id.miv_delete5:
                deleteImage (imgKeyList.get (4), 4);
                break;
            case R.id.btn_commit:
                uploadEvaluate ();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Request code 0 matches the openGallery call in onClick; a cancelled pick does nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            icons = Multi.GalleryResult (data);
            if (icons.size () > 0) {
                myLoadingDialog.show ();
                // Only the first path is uploaded, since the picker was opened for a single image.
                File file = new File (icons.get (0));
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/jpg"), file);

// MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                // The upload runs on the IO scheduler and its result is handled on the main
                // thread, so the views can be updated in onNext.
                Observable<ResUpload> observable = MyHttp.with (ApiService.class)
                        .upload (body);
                observable.subscribeOn (Schedulers.io ())
                        .observeOn (AndroidSchedulers.mainThread ())
                        .subscribe (new Observer<ResUpload> () {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                myLoadingDialog.dismiss ();
                                MyToast.show (EvaluateRequestActivity.this, "上传失败，请重试");
                            }

                            @Override
                            public void onNext(ResUpload response) {
                                // Status 0 is success; any other status only closes the dialog,
                                // with no message and no change to the lists.
                                if (response.getStatus () == 0) {
                                    path = response.getData ();
                                    // The key is the 20 characters at positions 45 to 64 of the
                                    // returned URL, so the URL must be at least 65 characters long
                                    // or substring throws.
                                    String keyStr = path.substring (45, 65);
                                    // URL and key are appended together, keeping both lists at the
                                    // same length and order.
                                    imgUrlList.add (path);
                                    imgKeyList.add (keyStr);
                                    upDateImageViews (imgUrlList);
                                }
                                myLoadingDialog.dismiss ();
                            }
                        });
            }
        }
    }

    /**
     * Deletes the server copy of the photo at position. On success both lists drop that index and
     * later photos shift left one slot: deleting position 1 of three photos moves the third photo
     * into slot 2.
     */
    private void deleteImage(String keyStr, int position) {
        myLoadingDialog.show ();
        delete.clear ();
        delete.add (keyStr);
        Observable<ResDelete> observable = MyHttp.with (ApiService.class).delete (delete);
        observable.subscribeOn (Schedulers.io ())
                .observeOn (AndroidSchedulers.mainThread ())
                .subscribe (new Observer<ResDelete> () {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss ();
                        MyToast.show (EvaluateRequestActivity.this, "删除失败，请重试");
                    }

                    @Override
                    public void onNext(ResDelete resDelete) {
                        // The lists change only after a successful reply, so a failed delete
                        // leaves the photo in place.
                        if (resDelete.getStatus () == 0) {
                            imgUrlList.remove (position);
                            imgKeyList.remove (position);
                            upDateImageViews (imgUrlList);
                        }
                        myLoadingDialog.dismiss ();
                    }
                });
    }

    private void uploadEvaluate() {
        // Each bar is checked in order (product, description, delivery, service). The first bar
        // still at zero shows a toast asking for that score, and nothing is sent.
        if (rbTop.getCount () == 0) {
            MyToast.show (EvaluateRequestActivity.this, "请给商品评分");
        } else if (rbFirst.getCount () == 0) {
            MyToast.show (EvaluateRequestActivity.this, "请给描述评分");
        } else if (rbSecond.getCount () == 0) {
            MyToast.show (EvaluateRequestActivity.this, "请给物流评分");
        } else if (rbThird.getCount () == 0) {
            MyToast.show (EvaluateRequestActivity.this, "请给客服评分");
        } else {
            myLoadingDialog.show ();
            JSONArray array = new JSONArray ();
            // Each uploaded URL becomes an object with resourceType 0 and its resourceUrl, in slot
            // order. With no photos, an empty array is still sent as commentPicUrlList.
            if (imgUrlList.size () != 0) {
                for (int i = 0; i < imgUrlList.size (); i++) {
                    JSONObject object = new JSONObject ();
                    try {
                        object.put ("resourceType", 0);
                        object.put ("resourceUrl", imgUrlList.get (i));
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                    array.put (object);
                }
            }
            JSONObject root = new JSONObject ();
            try {
                // The content key is added only when checkStr accepts the trimmed text; otherwise
                // the JSON has no content field.
                if (MyTextString.checkStr (et.getText ().toString ().trim ())) {
                    root.put ("content", et.getText ().toString ().trim ());
                }
                // The checkbox state is sent as the string "1" or "0".
                if (cb.isChecked ()) {
                    root.put ("flag1", "1");
                } else {
                    root.put ("flag1", "0");
                }
                root.put ("orderId", orderId);
                root.put ("orderNo", orderNo);
                root.put ("merchantId", merchantId);
                root.put ("orderDetailId", orderDetailId);
                root.put ("productId", productId);
                root.put ("userId", userId);
                root.put ("commentType", commentType);
                // The four scores are the current counts of the four rating bars, matching the
                // checks above.
                root.put ("productScore", rbTop.getCount ());
                root.put ("descScore", rbFirst.getCount ());
                root.put ("expressScore", rbSecond.getCount ());
                root.put ("serviceScore", rbThird.getCount ());
                root.put ("commentPicUrlList", array);
            } catch (JSONException e) {
                e.printStackTrace ();
            }
            MyLog.e ("ec_mobile", "root = " + root);
            // The whole review is posted as one application/json body built from root.
            RequestBody body = RequestBody.create (MediaType.parse ("application/json"), root.toString ());
            Observable<ResUploadEvaluate> observable = MyHttp.with (ApiService.class).uploadEvaluate (body);
            observable.subscribeOn (Schedulers.io ())
                    .observeOn (AndroidSchedulers.mainThread ())
                    .subscribe (new Observer<ResUploadEvaluate> () {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            myLoadingDialog.dismiss ();
                            e.printStackTrace ();
                            MyToast.show (EvaluateRequestActivity.this, "请求失败，请重试");
                        }

                        @Override
                        public void onNext(ResUploadEvaluate resUploadEvaluate) {
                            myLoadingDialog.dismiss ();
                            if (resUploadEvaluate.getStatus () == 0) {
                                // The result code is set before finish so the calling screen
                                // receives 10000.
                                setResult (10000);
                                finish ();
                                MyToast.show (EvaluateRequestActivity.this, "评价成功");
                            } else {
                                // On a non-zero status the server's own message is shown and the
                                // screen stays open for a retry.
                                MyToast.show (EvaluateRequestActivity.this, resUploadEvaluate.getMessage ());
                            }

                        }
                    });
        }
    }

    /**
     * Hides all slots and add buttons, then shows slot i and hides its add button for each URL,
     * and finally shows the add button of the next free slot unless all five are used. For
     * example, two URLs show slots 1 and 2 and add button 3. The list must hold at most five
     * entries to fit the slot lists.
     */
    private void upDateImageViews(List<String> imgUrlList) {
        resetImageViews ();
        // With an empty list only the first add button is shown, the same outcome as the loop path
        // with zero photos.
        if (imgUrlList.size () == 0) {
            add1.setVisibility (View.VISIBLE);
        } else {
            for (int i = 0; i < imgUrlList.size (); i++) {
                rlList.get (i).setVisibility (View.VISIBLE);
                addList.get (i).setVisibility (View.GONE);
                MyImage.load (getApplicationContext (), imgUrlList.get (i), mivList.get (i));
            }
            if (imgUrlList.size () != 5) {
                addList.get (imgUrlList.size ()).setVisibility (View.VISIBLE);
            }
        }
    }

    /**
     * Hides every slot and add button, so upDateImageViews starts from a blank state each time.
     */
    private void resetImageViews() {
        for (int i = 0; i < rlList.size (); i++) {
            rlList.get (i).setVisibility (View.GONE);
            addList.get (i).setVisibility (View.GONE);
        }
    }

    /**
     * The add order of each list fixes the index-to-slot mapping used everywhere else. Delete and
     * add buttons route to onClick, while the photo views themselves have no click listener.
     */
    private void initImageViews() {
        rl1 = (RelativeLayout) findViewById (R.id.rl1);
        rl2 = (RelativeLayout) findViewById (R.id.rl2);
        rl3 = (RelativeLayout) findViewById (R.id.rl3);
        rl4 = (RelativeLayout) findViewById (R.id.rl4);
        rl5 = (RelativeLayout) findViewById (R.id.rl5);
        rlList.add (rl1);
        rlList.add (rl2);
        rlList.add (rl3);
        rlList.add (rl4);
        rlList.add (rl5);
        miv1 = (MyImageView) findViewById (R.id.miv_1);
        miv2 = (MyImageView) findViewById (R.id.miv_2);
        miv3 = (MyImageView) findViewById (R.id.miv_3);
        miv4 = (MyImageView) findViewById (R.id.miv_4);
        miv5 = (MyImageView) findViewById (R.id.miv_5);
        mivList.add (miv1);
        mivList.add (miv2);
        mivList.add (miv3);
        mivList.add (miv4);
        mivList.add (miv5);
        mivDelete1 = (MyImageView) findViewById (R.id.miv_delete1);
        mivDelete2 = (MyImageView) findViewById (R.id.miv_delete2);
        mivDelete3 = (MyImageView) findViewById (R.id.miv_delete3);
        mivDelete4 = (MyImageView) findViewById (R.id.miv_delete4);
        mivDelete5 = (MyImageView) findViewById (R.id.miv_delete5);
        mivDelete1.setOnClickListener (this);
        mivDelete2.setOnClickListener (this);
        mivDelete3.setOnClickListener (this);
        mivDelete4.setOnClickListener (this);
        mivDelete5.setOnClickListener (this);
        add1 = (TextView) findViewById (R.id.add_1);
        add2 = (TextView) findViewById (R.id.add_2);
        add3 = (TextView) findViewById (R.id.add_3);
        add4 = (TextView) findViewById (R.id.add_4);
        add5 = (TextView) findViewById (R.id.add_5);
        addList.add (add1);
        addList.add (add2);
        addList.add (add3);
        addList.add (add4);
        addList.add (add5);
        add1.setOnClickListener (this);
        add2.setOnClickListener (this);
        add3.setOnClickListener (this);
        add4.setOnClickListener (this);
        add5.setOnClickListener (this);
    }
}
