/*
 * Shows one product on a scrolling page made of header, detail, real-shooting and evaluation
 * fragments, with a tab bar whose opacity and selected tab follow the scroll position. Each
 * onResume fetches the product and its evaluations. A successful product response is stored in the
 * static beanProductInfo and pushed to the fragments through their static listeners. It then
 * triggers a SKU request for the first option of every spec, and that response builds the
 * selection dialog. The dialog's callback either adds to the cart or opens order confirmation.
 * EventBus events claim coupons or re-fetch the SKU after a selection change, and beanProductInfo
 * must be loaded before any of the purchase paths run.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanCart;
import com.gl.phone.app.bean.BeanCoupon;
import com.gl.phone.app.bean.BeanFilter;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanProductInfo;
import com.gl.phone.app.bean.BeanProductSku;
import com.gl.phone.app.bean.OrderCartDTO;
import com.gl.phone.app.dialog.DgProductSelect;
import com.gl.phone.app.event.EventCoupon;
import com.gl.phone.app.event.EventProductSelect;
import com.gl.phone.app.fragment.ProductDetailFragment;
import com.gl.phone.app.fragment.ProductHeaderFragment;
import com.gl.phone.app.fragment.ProductInfoEvaluateFragment;
import com.gl.phone.app.fragment.ProductInfoTabFragment;
import com.gl.phone.app.fragment.RealShootingFragment;
import com.gl.phone.app.response.ResEvaluate;
import com.gl.phone.app.utils.ImUtils;
import com.gl.phone.app.utils.SPUtils;
import com.google.gson.Gson;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyDate;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductInfoActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity and stays set after it closes. It
     * is null until the first successful product response, and initBottomDialog, addToCart,
     * goToOrderConfirm and the customer-service click all read it.
     */
    public static BeanProductInfo beanProductInfo;

    /**
     * Defaults to true when the intent has no "isProduct" extra; false hides the header fragment's
     * views, the service row and the question icon in initView.
     */
    private boolean isProduct;
    private String productId;

    private NestedScrollView scroll;
    private ProductHeaderFragment productHeaderFragment;
    private ImageView ivQuestion;
    private LinearLayout llService;
    private ProductDetailFragment productDetailFragment;
    private RealShootingFragment productRealShootingFragment;
    private ProductInfoEvaluateFragment productEvaluateFragment;
    private ProductInfoTabFragment tabs;

    private LinearLayout llCart;
    private LinearLayout llKefu;
    private Button cart;
    private Button submit;

    /**
     * Created only by initBottomDialog after a successful SKU response, so it stays null until
     * then, and the cart and buy buttons do nothing while it is null.
     */
    private DgProductSelect dialog;

    /**
     * Holds the latest successful SKU response; the customer-service click reads its price and
     * returns early while it is null.
     */
    private BeanProductSku mSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_product_info);
        // Used as the key for every product, SKU and evaluation request on this page.
        productId = getIntent().getStringExtra("productId");
        isProduct = getIntent().getBooleanExtra("isProduct", true);
        initView();
        initTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so the page reloads after returning from login or
        // checkout. The product request rebuilds the dialog with its default selection.
        getProductInfo(productId);
        getEvaluateList(productId);
    }

    private void initView() {
        scroll = (NestedScrollView) findViewById(R.id.scroll);
        productHeaderFragment = (ProductHeaderFragment) findFragmentById(R.id.product_header_fragment);
        llService = (LinearLayout) findViewById(R.id.ll_service);
        ivQuestion = (ImageView) findViewById(R.id.iv_question);
        // Must run after the header fragment is found, because setViewGone is called on it.
        if (!isProduct) {
            productHeaderFragment.setViewGone();
            llService.setVisibility(View.GONE);
            ivQuestion.setVisibility(View.GONE);
        }
        productDetailFragment = (ProductDetailFragment) findFragmentById(R.id.product_detail_fragment);
        productRealShootingFragment = (RealShootingFragment) findFragmentById(R.id.product_real_shooting_fragment);
        productEvaluateFragment = (ProductInfoEvaluateFragment) findFragmentById(R.id.product__evaluate_fragment);

        tabs = (ProductInfoTabFragment) findFragmentById(R.id.tabs);
        llCart = (LinearLayout) findViewById(R.id.ll_cart);
        llKefu = (LinearLayout) findViewById(R.id.ll_kefu);
        cart = (Button) findViewById(R.id.cart);
        submit = (Button) findViewById(R.id.submit);

        llCart.setOnClickListener(this);
        llKefu.setOnClickListener(this);
        cart.setOnClickListener(this);
        submit.setOnClickListener(this);

    }

    private void initTabs() {

        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Opacity rises linearly with scroll distance, as scrollY divided by 900. For
                // example, scrollY 450 gives 0.5, and the bar reaches 1 at 900 px.
                tabs.setAlpha((scrollY / 3f) / 300);
                // Select the tab of the last section whose bottom has scrolled up to the tab bar
                if (productHeaderFragment.getBottomYInWindow() <= tabs.getBottomYInWindow() + 150) {
                    // The 150 px margin lets a section count as passed slightly early. If the tab
                    // bar's bottom is at y 200, a section qualifies once its bottom is at y 350 or
                    // above. The checks run in order, so a later qualifying section overrides an
                    // earlier one.
                    tabs.setSelectTab(0);
                }
                if (productDetailFragment.getBottomYInWindow() <= tabs.getBottomYInWindow() + 150) {
                    tabs.setSelectTab(1);
                }
                if (productRealShootingFragment.getBottomYInWindow() <= tabs.getBottomYInWindow() + 150) {
                    tabs.setSelectTab(2);
                }
                if (productEvaluateFragment.getBottomYInWindow() <= tabs.getBottomYInWindow() + 150) {
                    tabs.setSelectTab(3);
                }
            }
        });
        tabs.setOnTabClickListener(new ProductInfoTabFragment.OnTabClickListener() {
            @Override
            public void click(int index) {
                MyLog.i("click", "index:" + index);
                // Clicks map 0 to the top of the scroll view and 1 to 3 to the top of the detail,
                // real-shooting and evaluation fragments. Any other index does nothing.
                if (index == 0) {
                    scroll.scrollTo(0, 0);
                }
                if (1 == index) {
                    scroll.scrollTo(0, productDetailFragment.getTop());
                }
                if (2 == index) {
                    scroll.scrollTo(0, productRealShootingFragment.getTop());
                }
                if (3 == index) {
                    scroll.scrollTo(0, productEvaluateFragment.getTop());
                }
            }
        });
    }

    /**
     * 获取商品详情
     **/
    public void getProductInfo(String productId) {
        // The same loading dialog is shared with getSkuId. On success this request leaves it
        // showing, and getSkuId's onCompleted dismisses it; a refusal or failure dismisses it here.
        if (!myLoadingDialog.isShowing()) {
            myLoadingDialog.show();
        }
        // The request runs on the IO scheduler and is observed on the main thread, so the
        // callbacks can touch views and dialogs directly.
        MyHttp.with(ApiService.class).productInfo(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanProductInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(ProductInfoActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanProductInfo beanProductInfo) {
                        // Only status 0 counts as success; any other status shows the server's
                        // message and ends the loading state.
                        if (beanProductInfo.getStatus() == 0) {
                            ProductInfoActivity.beanProductInfo = beanProductInfo;
                            // The fragments receive data through static listeners on their
                            // classes, not through references held here. Those listeners must
                            // already be set by the fragments before this response arrives.
                            ProductHeaderFragment.listener.onChange(beanProductInfo);
                            ProductDetailFragment.listener.onChange(beanProductInfo);
                            RealShootingFragment.listener.onChange(beanProductInfo);
                            // Builds a comma-separated id string with a trailing comma from the
                            // first option of each spec. For example, specs whose first options
                            // are 11 and 21 give "11,21,", and an empty spec list gives an empty
                            // string. Each spec must have at least one option.
                            List<BeanProductInfo.Data.SpecList> specList = beanProductInfo.getData().getSpecList();
                            StringBuffer skuIds = new StringBuffer();
                            for (int i = 0; i < specList.size(); i++) {
                                skuIds.append(specList.get(i).getSpecOptionList().get(0).getOptionId());
                                skuIds.append(",");
                            }
                            // Passing true forces a new dialog, so a reload resets the selection
                            // to each spec's first option.
                            getSkuId(skuIds.toString(), true);
                        } else {
                            myLoadingDialog.dismiss();
                            MyToast.show(ProductInfoActivity.this, beanProductInfo.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取商品skuId
     **/
    private void getSkuId(String skuIds, boolean isCreate) {
        if (!myLoadingDialog.isShowing()) {
            myLoadingDialog.show();
        }
        // The SKU is looked up by product id plus the joined option ids, which are built either
        // here from defaults or in the EventProductSelect handler from the user's choice.
        MyHttp.with(ApiService.class).getSkuId(productId, skuIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanProductSku>() {
                    @Override
                    public void onCompleted() {
                        // Ends the loading state, including the one started by getProductInfo,
                        // which leaves the dialog showing when it chains to this request.
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(ProductInfoActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanProductSku beanProductSku) {
                        if (beanProductSku.getStatus() == 0) {
                            mSku = beanProductSku;
                            // Updates the header price from the SKU, separately from the full
                            // product data sent earlier.
                            ProductHeaderFragment.priceListener.setPrice(beanProductSku);
                            // When called from a product load, a new dialog replaces the old one.
                            // When called after a selection change, the existing dialog is kept so
                            // the user's choices stay, and one is created only if none exists yet.
                            if (isCreate) {
                                initBottomDialog();
                            } else {
                                if (dialog == null) {
                                    initBottomDialog();
                                }
                            }
                            // Runs on both branches, so the dialog always shows the SKU that was
                            // just fetched.
                            dialog.setSku(beanProductSku);
                        } else {
                            // A non-zero status only shows a toast; mSku and the dialog keep their
                            // previous values, and onCompleted still dismisses the loading dialog.
                            MyToast.show(ProductInfoActivity.this, beanProductSku.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取评论列表
     **/
    public void getEvaluateList(String productId) {
        // Uses the fixed arguments 0 and 10 on every call, and shows no loading dialog, so it runs
        // alongside the product request without blocking the page.
        MyHttp.with(ApiService.class).getEvaluateList(productId, 0, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResEvaluate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        MyToast.show(ProductInfoActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(ResEvaluate resEvaluate) {
                        if (resEvaluate.getStatus() == 0) {
                            // The product id is passed along with the response so the evaluation
                            // fragment has it as well.
                            ProductInfoEvaluateFragment.listener.onChange(resEvaluate, productId);
                        } else {
                            MyToast.show(ProductInfoActivity.this, resEvaluate.getMessage());
                        }
                    }
                });
    }

    /**
     * 加入购物车
     *
     * @param filterMap
     * @param beanProductSku
     * @param num
     */
    public void addToCart(Map<Integer, BeanFilter> filterMap, BeanProductSku beanProductSku, int num) {
        // Requires beanProductInfo to be loaded already, since the DTO takes its product id, name
        // and gifts from it.
        myLoadingDialog.show();
        OrderCartDTO dto = new OrderCartDTO();
        dto.setProductSkuStockId(beanProductSku.getData().getSkuId());
        dto.setProductId(beanProductInfo.getData().getProductId());
        dto.setNum((long) num);
        dto.setMerchantId("0");
        // longValue drops any fractional part of the SKU price. The price is stored as hundredths,
        // as the customer-service note shows when it divides by 100.
        dto.setPrice(beanProductSku.getData().getSkuPrice().longValue());
        dto.setAddDay(MyDate.getDate());
        Map map = new HashMap();
        map.put("name", beanProductInfo.getData().getProductName());
        // The filter map, SKU and name go into the JSON so the cart entry keeps the chosen options
        // as shown in the dialog.
        map.put("beanFilterMap", filterMap);
        map.put("beanProductSku", beanProductSku);
        if (beanProductInfo.getData().getGiftVO() != null) {
            // Gifts are added under the key "gits" only when the product has a gift object;
            // otherwise the key is absent from the JSON.
            map.put("gits", beanProductInfo.getData().getGiftVO().getGifts());
        }
        Gson gson = new Gson();
        // A raw HashMap is serialized, so Gson writes each value by its runtime type.
        String chartJson = gson.toJson(map);
        dto.setChartJson(chartJson);
        MyHttp.with(ApiService.class).addToCart(dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCart>() {
                    @Override
                    public void onCompleted() {
                        myLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        myLoadingDialog.dismiss();
                        e.printStackTrace();
                        MyToast.show(ProductInfoActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanCart beanCart) {
                        if (beanCart.getStatus() == 0) {
                            MyToast.show(ProductInfoActivity.this, "添加购物车成功");
                            // The selection dialog closes only on success; after a failure or
                            // refusal it stays open so the user can retry.
                            dialog.dismiss();
                        } else {
                            MyToast.show(ProductInfoActivity.this, beanCart.getMessage());
                        }
                    }
                });
    }

    /**
     * 立即购买
     *
     * @param filterMap
     * @param beanProductSku
     * @param num
     */
    private void goToOrderConfirm(Map<Integer, BeanFilter> filterMap, BeanProductSku beanProductSku, int num) {
        // Builds the same DTO and chart JSON as addToCart but sends no request. The single-item
        // list is handed to OrderConfirmActivity under the "dataToConfirm" extra.
        List<OrderCartDTO> list = new ArrayList<>();
        OrderCartDTO dto = new OrderCartDTO();
        dto.setProductSkuStockId(beanProductSku.getData().getSkuId());
        dto.setProductId(beanProductInfo.getData().getProductId());
        dto.setNum((long) num);
        dto.setMerchantId("0");
        dto.setPrice(beanProductSku.getData().getSkuPrice().longValue());
        dto.setAddDay(MyDate.getDate());
        Map map = new HashMap();
        map.put("name", beanProductInfo.getData().getProductName());
        map.put("beanFilterMap", filterMap);
        map.put("beanProductSku", beanProductSku);
        if (beanProductInfo.getData().getGiftVO() != null) {
            map.put("gits", beanProductInfo.getData().getGiftVO().getGifts());
        }
        Gson gson = new Gson();
        String chartJson = gson.toJson(map);
        dto.setChartJson(chartJson);

        list.add(dto);
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        // The list is an ArrayList, which implements Serializable, so it can be passed as an extra
        // after the cast.
        intent.putExtra("dataToConfirm", (Serializable) list);
        startActivity(intent);
        // The dialog is closed right after the confirmation screen is started, whether or not an
        // order is later placed.
        dialog.dismiss();
    }

    /**
     * 领取优惠券
     * <p>
     * couponId	优惠券id	string
     * userId	用户id	string
     * userName	用户名	string
     * wayOfReceiving	领取方式	Number
     */
    private void getCoupon(String couponId) {
        // Without a stored user it opens login instead of sending a request. Callers also check
        // isLogin before getting here.
        final BeanLogin user = SPUtils.getInstance(this).getUser();
        if (user != null) {
            String userId = user.getUser().getId();
            String userName = user.getUser().getUsername();
            myLoadingDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("couponId", couponId);
                jsonObject.put("userId", userId);
                jsonObject.put("userName", userName);
                // wayOfReceiving is always sent as 1 from this screen.
                jsonObject.put("wayOfReceiving", 1);
            } catch (JSONException e) {
                // A JSONException is only logged, and the request is still sent with whatever
                // fields were added before it.
                e.printStackTrace();
            }
            // The body is sent as raw JSON, not form fields.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            MyHttp.with(ApiService.class).getCoupon(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanCoupon>() {
                        // Left empty because, on success, the loading dialog stays up while
                        // getProductInfo reloads the product. The dialog is then dismissed by that
                        // chain's SKU completion or failure.
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            myLoadingDialog.dismiss();
                            e.printStackTrace();
                            MyToast.show(ProductInfoActivity.this, "请求失败，请重试");
                        }

                        @Override
                        public void onNext(BeanCoupon beanCoupon) {
                            if (beanCoupon.getStatus() == 0) {
                                MyToast.show(ProductInfoActivity.this, "领取成功");
                                // The product is reloaded after a claim so the page reflects the
                                // new coupon state, and this also rebuilds the selection dialog.
                                getProductInfo(productId);
                            } else {
                                myLoadingDialog.dismiss();
                                MyToast.show(ProductInfoActivity.this, beanCoupon.getMessage());
                            }
                        }
                    });
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void initBottomDialog() {
        // A new dialog is built from the static beanProductInfo each time, so it must be set
        // before this runs; any previous dialog object is dropped.
        dialog = new DgProductSelect(this);
        dialog.setSpecList(beanProductInfo.getData().getSpecList(), beanProductInfo.getData().getProductName());
        dialog.setListener(new DgProductSelect.OkListener() {
            @Override
            public void ok(Map<Integer, BeanFilter> filterMap, BeanProductSku beanProductSku, int count, int position) {
                // The position is set by the cart button (0) or the buy button (1) before the
                // dialog is shown; 2 is reported back when there is no stock.
                if (position == 0) {
                    addToCart(filterMap, beanProductSku, count);
                } else if (position == 1) {
                    goToOrderConfirm(filterMap, beanProductSku, count);
                } else if (position == 2) {
                    MyToast.show(ProductInfoActivity.this, "暂无库存");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each of the four actions first checks login and opens LoginActivity when the user is
        // logged out.
        switch (v.getId()) {
            case R.id.ll_cart:
                if (SPUtils.getInstance(this).isLogin()) {
                    Intent intent = new Intent(this, CartListActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_kefu:
                if (SPUtils.getInstance(this).isLogin()) {
                    // The SKU comes only after the product has loaded. Until then, tapping this
                    // button does nothing.
                    if (mSku == null) {
                        break;
                    }
                    BeanProductInfo.Data data = beanProductInfo.getData();
                    // The price is shown as hundredths with two decimals. For example, 12990
                    // becomes "129.90". This needs at least one base resource, whose URL is used
                    // twice.
                    String note = data.getProductName() + String.format("%.2f", mSku.getData().getSkuPrice().longValue() / (double) 100) + "   商品id："+data.getProductId();
                    ImUtils.strat(this, data.getProductName(), note, data.getBaseResources().get(0).getResourceUrl(), data.getBaseResources().get(0).getResourceUrl());
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.cart:
                if (SPUtils.getInstance(this).isLogin()) {
                    // Before the first SKU response the dialog is null, so the tap is ignored
                    // instead of opening an empty dialog.
                    if (dialog != null) {
                        // Position 0 makes the dialog's confirm route to addToCart.
                        dialog.setPosition(0);
                        dialog.show();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.submit:
                if (SPUtils.getInstance(this).isLogin()) {
                    if (dialog != null) {
                        // Position 1 makes the dialog's confirm route to goToOrderConfirm.
                        dialog.setPosition(1);
                        dialog.show();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Runs on the main thread, so getCoupon can show the loading dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(EventCoupon object) {
        // Only coupon events whose orderId is "1000" are handled here.
        if (object.orderId.equals("1000")) {
            // Claiming needs a logged-in user; otherwise the login screen opens and the coupon is
            // not claimed.
            if (SPUtils.getInstance(this).isLogin()) {
                getCoupon(object.couponId);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    /**
     * Re-fetches the SKU when the user changes a selection in the dialog, running on the main
     * thread like the coupon handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void object(EventProductSelect object) {
        if (object.map != null) {
            StringBuffer skuIds = new StringBuffer();
            // Reads entries by the integer keys 0 to size−1, so the map must hold one entry per
            // spec with consecutive keys. Ids 12 and 25 give "12,25,", the same format
            // getProductInfo builds.
            for (int i = 0; i < object.map.size(); i++) {
                skuIds.append(object.map.get(i).getId());
                skuIds.append(",");
            }

            // 规格(例: 颜色，内存)
            StringBuffer skus = new StringBuffer();
            for (int i = 0; i < object.map.size(); i++) {
                skus.append(object.map.get(i).getTitle());
                skus.append(",");
            }
            // Passing false keeps the open dialog and only updates its SKU and the header price.
            getSkuId(skuIds.toString(), false);
        }
    }

}
