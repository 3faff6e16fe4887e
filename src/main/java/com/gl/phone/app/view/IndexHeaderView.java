/*
 * Builds a home-page header from a list of modules, each tagged with a numeric type, and adds a
 * price block fetched from the network. setContents must come first: it stores the module list,
 * inflates and binds the layout on the first call only, then runs one fill step per section, and
 * each step scans the whole list for its own module type. Type 1 feeds the top carousel, 2 a grid,
 * 4 a middle image, 5 a parts tile and 7 an image tile that opens a web page. Taps start
 * activities, open a browser page or post an EventBus event.
 */
package com.gl.phone.app.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.act.PartsListActivity;
import com.gl.phone.app.act.PhoneRecycleActivity;
import com.gl.phone.app.act.ProductInfoActivity;
import com.gl.phone.app.act.SearchActivity;
import com.gl.phone.app.adapter.ItemIndexGridviewAdapter;
import com.gl.phone.app.bean.BeanIndex;
import com.gl.phone.app.event.EventIndexFragment;
import com.gl.phone.app.response.ResIndexPhonePrice;
import com.my.base.act.MyBrowserActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyImage;
import com.my.base.view.MyFullGridView;
import com.my.base.view.MyImageView;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the search box and the parts tile; every other view gets its
 * own anonymous listener.
 */
public class IndexHeaderView extends LinearLayout implements View.OnClickListener {


    /**
     * Null until the first init; it doubles as the guard that stops a second inflation. Because
     * inflate attaches to this, it refers to this view itself.
     */
    protected View rootView;

    protected TextView search;

    protected XBanner banner;

    protected MyFullGridView gridview;

    protected MyImageView midBanner;

    /**
     * Filled only by initRecycle once a price record arrives.
     */
    protected TextView phoneName,phonePrice;

    protected FrameLayout miaoshaLayout;

    protected MyImageView ivMiaosha;

    protected FrameLayout peijianLayout;

    protected MyImageView ivPeijian;

    /**
     * Hidden in initView and shown only after a price response with status 0.
     */
    protected LinearLayout huishouLayout;

    private MyImageView iv;

    /**
     * Image URLs for the carousel. Cleared and rebuilt on each initBanner, so old entries never
     * pile up.
     */
    private ArrayList<String> imgesUrls=new ArrayList<>();



    /**
     * Parallel lists: the id and the name at the same index come from the same type-5 item. Both
     * are handed to PartsListActivity.
     */
    private ArrayList<String> idList = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();

    /**
     * A new adapter is created and set on the grid on every initGirdView call.
     */
    private ItemIndexGridviewAdapter adapter;

    /**
     * Must be non-null before init runs, because each fill step loops over it.
     */
    private List<BeanIndex.Data> contents;

    private Context context;


    /**
     * Only stores the context and inflates nothing, so the header stays empty until setContents is
     * called.
     */
    public IndexHeaderView(Context context){
        super(context);
        this.context = context;
    }


    private void init(Context context){
        // initView must run first, because every init step below writes into the views it binds.
        // The layout is inflated and bound once; later calls only refill the sections.
        if (rootView == null) {
            rootView = inflate(context,R.layout.layout_index_header,this);
            initView(rootView);
        }

        initBanner();
        initGirdView();
        initMidBanner();
        initPeijian();
        initMiaosha();
    }

    /**
     * Binds every section view. Only the search box and the parts tile use this class as their
     * listener.
     */
    private void initView(View rootView) {
        search = rootView.findViewById(R.id.search);
        banner = rootView.findViewById(R.id.banner);
        gridview = rootView.findViewById(R.id.gridview);
        midBanner = rootView.findViewById(R.id.mid_banner);
        search.setOnClickListener(this);
        iv = rootView.findViewById(R.id.iv);
        phoneName = rootView.findViewById(R.id.phone_name);
        phonePrice = rootView.findViewById(R.id.phone_price);
        huishouLayout = rootView.findViewById(R.id.huishou_layout);
        miaoshaLayout = rootView.findViewById(R.id.miaosha_layout);
        ivMiaosha = rootView.findViewById(R.id.iv_miaosha);
        peijianLayout = rootView.findViewById(R.id.peijian_layout);
        ivPeijian = rootView.findViewById(R.id.iv_peijian);
        peijianLayout.setOnClickListener(this);
        // Keeps the price block out of sight until refreshPhonePrice reports success.
        huishouLayout.setVisibility(GONE);


    }


    /**
     * Runs the request on an IO thread and delivers the result on the main thread, so initRecycle
     * can touch views. Errors and completion are ignored, and any status other than 0 leaves the
     * block as it was. Each call starts a new subscription.
     */
    public void refreshPhonePrice(){
        MyHttp.with(ApiService.class).indexGetPhonePrice("22")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResIndexPhonePrice>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResIndexPhonePrice price) {
                        if(price.getStatus()==0){
                            initRecycle(price.getData());
                        }
                    }
                });
    }


    private void initBanner( ) {
        imgesUrls.clear();


        //banner
        List<BeanIndex.Data.ModuleContentAppVO> list = null;
        // URLs from every type-1 module are joined, but list keeps only the last non-empty type-1
        // module's items. Click positions match finalList only when there is a single such module.
        for(int i = 0;i<contents.size();i++){
            if(contents.get(i).getHomePageModuleEntity().getType() == 1){
                List<BeanIndex.Data.ModuleContentAppVO> items = contents.get(i).getModuleContentAppVO();
                if(items!=null&&items.size()!=0){
                    list = items;
                    for(int j = 0;j<list.size();j++){
                        imgesUrls.add(list.get(j).getHomePageContentVO().getImgResource());
                    }
                }
            }
        }

        if(imgesUrls.size()!=0){
            // With no URLs this branch is skipped and the carousel keeps its earlier data, but the
            // click listener below is still replaced.
            banner.setData(imgesUrls,null);
            banner.setPoinstPosition(1);
            banner.setPointsIsVisible(true);
            banner.setmAdapter(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    String imgUrl = imgesUrls.get(position);
                    // The model is the URL that setData gave for this position, so the image
                    // loaded matches imgesUrls at the same index.
                    MyImage.load(getContext(), (String) model, (ImageView) view, 20);
                }


            });
        }


        final List<BeanIndex.Data.ModuleContentAppVO> finalList = list;
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // A content type of 4 opens a fixed web page; any other type opens product details
                // with the product id from the recommend entity.
                if(finalList.get(position).getHomePageContentVO().getType() == 4){
                    MyBrowserActivity.open(context, "限时秒杀","https://admin.shop.example/promotion/dist/index.html");
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("productId",finalList.get(position).getHomePageRecommendEntity().getProductId());
                    intent.setClass(context, ProductInfoActivity.class);
                    context.startActivity(intent);
                }
            }
        });




    }

    /**
     * Each non-empty type-2 module replaces the adapter data, so the last one wins. The column
     * count equals the item count, so every item sits in one row: for example, 5 items give 5
     * columns.
     */
    private void initGirdView() {
        adapter = new ItemIndexGridviewAdapter(getContext());
        gridview.setAdapter(adapter);

        List<BeanIndex.Data.ModuleContentAppVO>  list = null;
        for(int i = 0;i<contents.size();i++){
            if(contents.get(i).getHomePageModuleEntity().getType() == 2){
                list = contents.get(i).getModuleContentAppVO();
                if(list!=null&&list.size()!=0){
                    adapter.setObjects(list);
                    gridview.setNumColumns(list.size());
                }
            }
        }
        // Runs even when no module matched, which leaves the grid empty.
        adapter.notifyDataSetChanged();

        // The click reads the items the adapter shows, not the last type-2 module, which can be
        // empty.
        final List<BeanIndex.Data.ModuleContentAppVO> finalList = adapter.getObjects();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The product id goes out as an event on the default bus; the grid does not
                // navigate by itself.
                EventBus.getDefault().post(new EventIndexFragment(finalList.get(position).getHomePageRecommendEntity().getProductId()));
            }
        });


    }

    /**
     * Called from onNext on the main thread. The click listener captures this bean, so a later
     * response replaces both the text and the target.
     */
    private void initRecycle(ResIndexPhonePrice.DataBean bean) {
        //回收商
        huishouLayout.setVisibility(VISIBLE);
        phoneName.setText(bean.getName());
        // The price is appended to the fixed prefix exactly as the server sends it.
        phonePrice.setText("最高回收价￥"+bean.getPrice());

        Glide.with(context).load(bean.getPicture()).into(iv);

        huishouLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PhoneRecycleActivity.class);
                // The bean's id goes under the key "moduleId".
                intent.putExtra("moduleId",bean.getId());
                getContext().startActivity(intent);
            }
        });

    }


    /**
     * When there are several non-empty type-4 modules, each one loads into the same view, so the
     * last module's first image remains.
     */
    private void initMidBanner( ) {
        //中插banner
        List<BeanIndex.Data.ModuleContentAppVO> list = null;
        for(int i = 0;i<contents.size();i++){
            if(contents.get(i).getHomePageModuleEntity().getType() == 4){
                List<BeanIndex.Data.ModuleContentAppVO> items = contents.get(i).getModuleContentAppVO();
                if(items!=null&&items.size()!=0){
                    list = items;
                    // Only the first item of a type-4 module is shown. The click below reads the
                    // same item; with no non-empty type-4 list a tap does nothing.
                    Glide.with(context).load(list.get(0).getHomePageContentVO().getImgResource()).into(midBanner);

                }
            }
        }

        // Null when no type-4 module had items; the listener checks for this.
        final List<BeanIndex.Data.ModuleContentAppVO> finalList = list;
        midBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalList==null){
                    return;
                }
                // Uses the same rule as the top carousel: content type 4 opens the web page, any
                // other type opens product details.
                if(finalList.get(0).getHomePageContentVO().getType() == 4){
                    MyBrowserActivity.open(context, "限时秒杀","https://admin.shop.example/promotion/dist/index.html");
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("productId",finalList.get(0).getHomePageRecommendEntity().getProductId());
                    intent.setClass(context, ProductInfoActivity.class);
                    context.startActivity(intent);
                }
            }
        });



    }

    /**
     * Shows the first image of the last non-empty type-7 module. The click opens the same web page
     * whatever the data holds, even when no such module exists.
     */
    private void initMiaosha() {
        for(int i = 0;i<contents.size();i++){
            if(contents.get(i).getHomePageModuleEntity().getType() == 7){
                List<BeanIndex.Data.ModuleContentAppVO> list = contents.get(i).getModuleContentAppVO();
                if(list!=null&&list.size()!=0){

                    Glide.with(context).load(list.get(0).getHomePageContentVO().getImgResource()).into(ivMiaosha);
                }
            }
        }
        ivMiaosha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBrowserActivity.open(context, "限时秒杀","https://admin.shop.example/promotion/dist/index.html");
            }
        });
    }

    /**
     * Ids and names are appended from every non-empty type-5 module, while the tile image comes
     * from the first item of the last one.
     */
    private void initPeijian() {

        //防止之前的内容滞留
        idList.clear();
        nameList.clear();
        List<BeanIndex.Data.ModuleContentAppVO> list =null;
        for(int i = 0;i<contents.size();i++){
            if(contents.get(i).getHomePageModuleEntity().getType() == 5){
                list = contents.get(i).getModuleContentAppVO();
                if(list!=null&&list.size()!=0){
                    for(int j = 0;j<list.size();j++){
                        idList.add(list.get(j).getHomePageRecommendEntity().getProductId());
                        nameList.add(list.get(j).getProductName());
                    }
                    Glide.with(context).load(list.get(0).getHomePageContentVO().getImgResource()).into(ivPeijian);
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.search){
            Intent intent = new Intent(getContext(), SearchActivity.class);
            getContext().startActivity(intent);
        }else if(v.getId()==R.id.peijian_layout){
            if(idList.size()==0||nameList.size()==0){
                return;
            }
            Intent intent = new Intent(getContext(), PartsListActivity.class);
            intent.putStringArrayListExtra("idList",idList);
            intent.putStringArrayListExtra("nameList",nameList);
            getContext().startActivity(intent);
        }
    }



    /**
     * Stores the modules and fills every section from them, then loads the recycle block. The
     * layout is inflated on the first call only.
     */
    public void setContents(List<BeanIndex.Data> contents) {
        // Stored before init because every fill step reads this list; each call also sends a new
        // price request.
        this.contents = contents;
        init(context);
        refreshPhonePrice();
    }



}
