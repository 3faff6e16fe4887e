/*
 * Fills the top section of a product page: an image banner, the name, prices, and rows for
 * parameters, coupons and gifts. initView binds the views and publishes two static listeners:
 * OnChangeListener takes product info and runs the banner, content and service-list setup, while
 * OnPriceListener takes a SKU and updates the name and prices. setContent saves the product name
 * and the coupon, attribute and gift lists into fields that setPriceView and onClick read later. A
 * SKU without a usable name therefore shows the saved name only once product info has arrived.
 * Tapping a row opens a dialog when its list has entries, and otherwise shows a toast.
 */
package com.gl.phone.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.bean.BeanProductInfo;
import com.gl.phone.app.bean.BeanProductSku;
import com.gl.phone.app.dialog.DgCouponGet;
import com.gl.phone.app.dialog.DgParameters;
import com.gl.phone.app.event.EventCoupon;
import com.my.base.base.MyBaseFragment;
import com.my.base.utils.MyImage;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;
import com.my.base.view.MyFullListView;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProductHeaderFragment extends MyBaseFragment implements View.OnClickListener{

    protected XBanner banner;
    protected TextView productName;
    protected TextView productPrice;
    protected TextView productNewPrice;
    protected TextView savePrice;
    protected MyFullListView serviceListview;
    private LinearLayout llParameters;
    private TextView tvParameters;
    protected TextView tvCanshu;
    private LinearLayout llCoupon;
    private TextView tvCoupon;
    private LinearLayout llGift;
    private TextView tvGift;
    private LinearLayout llProduct;
    /**
     * Static and overwritten by each instance's initView, so updates reach only the most recently
     * created header; null until then.
     */
    public static ProductHeaderFragment.OnChangeListener listener;
    public static ProductHeaderFragment.OnPriceListener priceListener;
    private DgCouponGet couponDialog;
    private DgParameters parametersDialog;
    /**
     * Starts empty so a coupon tap before any data shows the toast instead of reading a null list.
     */
    private List<BeanProductInfo.Data.Coupon>list =new ArrayList<>();//优惠券列表
    /**
     * Replaced only by a non-empty attribute list, so a later product with none keeps the previous
     * entries.
     */
    private List<BeanProductInfo.Data.AttributeVO.AppAttributes>appAttributesList=new ArrayList<>();
    /**
     * Stays null until product info brings a non-empty gift list, which is why the gift tap checks
     * for null as well as for size.
     */
    private List<BeanProductInfo.Data.GiftVO.Gift>giftList;
    /**
     * Fallback name for setPriceView when a SKU carries no usable product name; set in setContent.
     */
    private String productNameString;
    @Override
    public int initViewId() {
        return R.layout.fragment_product_header;
    }

    @Override
    public void initView() {
        banner=(XBanner)rootView.findViewById(R.id.banner);
        productName=(TextView)rootView.findViewById(R.id.product_name);
        tvCanshu=(TextView)rootView.findViewById(R.id.tv_canshu);
        productPrice=(TextView)rootView.findViewById(R.id.product_price);
        productNewPrice=(TextView)rootView.findViewById(R.id.product_new_price);
        savePrice=(TextView)rootView.findViewById(R.id.save_price);
        serviceListview=(MyFullListView)rootView.findViewById(R.id.service_listview);
        llParameters=(LinearLayout)rootView.findViewById(R.id.parameters_layout);
        tvParameters=(TextView)rootView.findViewById(R.id.tv_parameters);
        llCoupon=(LinearLayout)rootView.findViewById(R.id.ll_coupon);
        tvCoupon=(TextView)rootView.findViewById(R.id.tv_coupon);
        llGift=(LinearLayout)rootView.findViewById(R.id.ll_gift);
        tvGift=(TextView)rootView.findViewById(R.id.tv_gift);
        llProduct=(LinearLayout)rootView.findViewById(R.id.ll_product);

        llParameters.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        llGift.setOnClickListener(this);
        listener=new ProductHeaderFragment.OnChangeListener() {
            @Override
            public void onChange(BeanProductInfo bean) {
                if(bean!=null){
                    initBanner(bean);
                    setContent(bean);
                    initServiceListView(bean);
                }
            }
        };
        priceListener = new ProductHeaderFragment.OnPriceListener() {

            @Override
            public void setPrice(BeanProductSku skuInfo) {
                if (skuInfo != null) {
                    setPriceView(skuInfo);
                }
            }
        };
    }

    /**
     * Prices are in cents. For example, a price of 129900 and an original price of 149900 show
     * ￥1299.00, new ￥1499.00 and a saving of ￥200.00. Without a price all three show 0.0; without an
     * original price, new and the saving are hidden.
     */
    private void setPriceView(BeanProductSku skuInfo){
        if(MyTextString.checkStr(skuInfo.getData().getProductName())){
            productName.setText(skuInfo.getData().getProductName());
        }else{
            productName.setText(productNameString);
        }
        // Visibility depends only on the original price, so it is decided before the price branch;
        // with a price but no original price, the hidden new and saving views are not given new
        // text.
        int originalShown = skuInfo.getData().getSkuOriginalPrice()==null ? View.GONE : View.VISIBLE;
        productNewPrice.setVisibility(originalShown);
        savePrice.setVisibility(originalShown);
        if(skuInfo.getData().getSkuPrice()==null){
            productPrice.setText("￥" + "0.0");
            productNewPrice.setText("全新￥" + "0.0");
            savePrice.setText("省￥" + "0.0");
        }else {
            // Dividing the long cent value by 100.00 yields a double, and %.2f rounds it to two
            // decimals, so 129950 shows as 1299.50.
            productPrice.setText("￥" + String.format("%.2f", (skuInfo.getData().getSkuPrice().longValue()/100.00)));
            if(skuInfo.getData().getSkuOriginalPrice()!=null){
                productNewPrice.setText("全新￥" + String.format("%.2f", (skuInfo.getData().getSkuOriginalPrice().longValue() / 100.00)));
                savePrice.setText("省￥" + String.format("%.2f", (skuInfo.getData().getSkuOriginalPrice().longValue()- skuInfo.getData().getSkuPrice().longValue()) / 100.00));
            }
        }
    }
    private void initBanner(BeanProductInfo bean){
        final List<String> imgesUrls=new ArrayList<>();
        List<BeanProductInfo.Data.BaseResources> baseResourcesList=bean.getData().getBaseResources();
        for(int i=0;i<baseResourcesList.size();i++){
            // The same query suffix is appended to every URL before it reaches the banner and the
            // image loader.
            imgesUrls.add(baseResourcesList.get(i).getResourceUrl()+"?x-oss-process=image/auto-orient,0");
        }
        banner.setData(imgesUrls, null);
        banner.setPoinstPosition(1);
        banner.setPointsIsVisible(true);
        banner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                String url= imgesUrls.get(position);
                MyImage.load(getContext(),url,(ImageView)view);
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) banner.getLayoutParams();
                // Height becomes 518/750 of the banner's current width, using integer division: a
                // 1080 px wide banner gets 1080*518/750 = 745 px. The layout params are rewritten
                // on every loadBanner call.
                layoutParams.height=banner.getWidth()*518/750;
                banner.setLayoutParams(layoutParams);
            }
        });
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {

            }
        });
    }

    private void setContent(BeanProductInfo bean){
        productNameString=bean.getData().getProductName();
        productName.setText(bean.getData().getProductName());
        if(bean.getData().getAttributeVO()!=null){
            if(MyTextString.checkStr(bean.getData().getAttributeVO().getAppAttributeDes())){
                tvParameters.setText(bean.getData().getAttributeVO().getAppAttributeDes());
            }
            // Only a non-empty list replaces the stored attributes; a null or empty one leaves
            // both the previous list and the row's click check unchanged.
            if(bean.getData().getAttributeVO().getAppAttributes()!=null&&bean.getData().getAttributeVO().getAppAttributes().size()!=0){
                appAttributesList=bean.getData().getAttributeVO().getAppAttributes();
            }
        }else{
            // This message appears only when the attribute object is missing; with attributes but
            // no description, the label keeps its current text.
            tvParameters.setText("暂无参数信息");
        }
        // The coupon list is stored as is, so this label and the later click check read the same
        // list.
        list=bean.getData().getCoupons();
        if(list.size()==0){
            tvCoupon.setText("暂无优惠券");
        }else{
            tvCoupon.setText("点击领取优惠券");
        }
        // The gift row becomes visible only when a description is present; with a gift object but
        // no description, its visibility is left as it was.
        if(bean.getData().getGiftVO()!=null){
            if(MyTextString.checkStr(bean.getData().getGiftVO().getGiftsDes())){
                tvGift.setText(bean.getData().getGiftVO().getGiftsDes());
                llGift.setVisibility(llGift.VISIBLE);
            }
            if(bean.getData().getGiftVO().getGifts()!=null&&bean.getData().getGiftVO().getGifts().size()!=0){
                giftList=bean.getData().getGiftVO().getGifts();
            }
        }else{
            llGift.setVisibility(llGift.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch opens a dialog only for a non-empty list; the coupon toast uses the same
        // text as the empty coupon label.
        if(view.getId() == R.id.ll_coupon){
            if(list.size()==0){
                MyToast.show(getContext(),"暂无优惠券");
            }else{
                showCouponDialog();
            }
        }else if(view.getId() == R.id.parameters_layout){
            if(appAttributesList.size()==0){
                MyToast.show(getContext(),"暂无配置信息");
            }else{
                showParametersDialog(0);
            }
        }else if(view.getId() == R.id.ll_gift){
            if(giftList==null||giftList.size()==0){
                MyToast.show(getContext(),"暂无赠品");
            }else{
                showParametersDialog(1);
            }
        }
    }
    private void showCouponDialog(){
        couponDialog=new DgCouponGet(getContext());
        couponDialog.setProductList(list);
        couponDialog.setListener(new DgCouponGet.OkListener() {
            @Override
            public void ok(String couponId) {
                // The chosen coupon id is posted on the default EventBus together with the fixed
                // code "1000" before the dialog closes.
                EventBus.getDefault().post(new EventCoupon("1000",couponId));
                couponDialog.dismiss();
            }
        });
        couponDialog.show();
    }
    /**
     * 0 shows the attribute list, and any other value shows the gift list, with the dialog's type
     * set to match the list it is given.
     */
    private void showParametersDialog(int i){
        parametersDialog=new DgParameters(getContext());
        if(i==0){
            parametersDialog.setAttributesList(appAttributesList);
            parametersDialog.setType(0);
        }else{
            parametersDialog.setGiftList(giftList);
            parametersDialog.setType(1);
        }
        parametersDialog.show();
    }
    /**
     * Replaces the parameter heading text and hides the product row.
     */
    public void setViewGone(){
        tvCanshu.setText("商品参数");
        llProduct.setVisibility(llProduct.GONE);
    }
    public interface OnChangeListener{
        void onChange(BeanProductInfo bean);
    }
    public interface OnPriceListener {
        void setPrice(BeanProductSku skuInfo);
    }
    private void initServiceListView(BeanProductInfo bean){

    }
}
