/*
 * Shows a paged, pull-to-refresh product list filtered by criteria taken from the launching intent
 * and from four drop-down popups: sort, brand, price and screen conditions. onCreate copies the
 * intent extras into both the current filter fields and the mFirst* fields, builds the views, and
 * starts the brand and screen-condition requests whose results later fill the brand and screen
 * popups. Each popup's OK handler rewrites some of the shared filter fields and then calls the
 * base class's refresh helper, while getProductList sends every filter field together with pageNum
 * and pageSize and either replaces or appends list rows. A brand pick clears or restores the other
 * criteria and flags the sort, price and screen popups to be built anew.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.ApiService;
import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemIndexListviewAdapter;
import com.gl.phone.app.bean.BeanClassify;
import com.gl.phone.app.bean.BeanFilter;
import com.gl.phone.app.bean.BeanPrice;
import com.gl.phone.app.bean.BeanProduct;
import com.gl.phone.app.bean.BeanScreen;
import com.gl.phone.app.dialog.PwBrand;
import com.gl.phone.app.dialog.PwPrice;
import com.gl.phone.app.dialog.PwScreen;
import com.gl.phone.app.dialog.PwSort;
import com.gl.phone.app.view.MenuFilter;
import com.my.base.base.MyBaseActivity;
import com.my.base.http.MyHttp;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyTextString;
import com.my.base.utils.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductListActivity extends MyBaseActivity {

    protected MenuFilter menuFilter;
    /**
     * Tab titles in the order the menu click handler tests them: 0 sort, 1 brand, 2 price, 3
     * screen.
     */
    private String[] menuTitles = new String[]{"排序", "品牌", "价格", "筛选"};
    /**
     * Classification groups from getBrandList, each with its own product list; it stays empty
     * until that request succeeds, so an early brand tap builds no groups.
     */
    private List<BeanClassify.Data> brandList = new ArrayList<>();

    private TextView tvSearch;
    private TextView message;
    protected ListView listview;                        // 列表
    protected PtrClassicFrameLayout refresh;            // 刷新
    private ItemIndexListviewAdapter adapter;           // 列表适配器
    /**
     * Rows from the latest page response only; the adapter's own list holds every page loaded so
     * far.
     */
    private List<BeanProduct.Data.Content> contentList; // 列表数据
    /**
     * Last screen-condition response; null until getScreenList returns, which keeps the screen
     * popup from opening.
     */
    private BeanScreen beanScreen;

    /**
     * Current filter values passed to productList; null means the criterion is not sent as a
     * value.
     */
    private String mProductId = null;
    private String mProductBrandId = null;
    private String mProductCategoryId = null;
    private String mProductName = null;
    private Integer mSortStatus = null;
    private Long mStartPrice = null;
    private Long mEndPrice = null;

    /**
     * Zero-based page to request next; it is reset to 0 on pull-to-refresh and advanced after each
     * successful page.
     */
    private int pageNum = 0;
    private int pageSize = 10;

    /**
     * Titles of the chosen screen conditions, sent with every product request; cleared by a brand
     * pick and rebuilt on each screen OK.
     */
    private List<String> requestList = new ArrayList<>();   // 筛选条件列表

    /**
     * Intent extras kept apart from the current values so that clearing the brand choice can put
     * the starting search back.
     */
    private String mFirstProductId = null;
    private String mFirstProductBrandId = null;
    private String mFirstProductCategoryId = null;
    private String mFirstProductName = null;

    PwSort pwSort;
    PwBrand pwBrand;
    PwPrice pwPrice;
    PwScreen pwScreen;

    // Set by a brand pick, one for each popup that must then be rebuilt.
    private boolean sortChanged = false;
    private boolean priceChanged = false;
    private boolean screenChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_product_list);

        // Each extra is copied into its current field only when checkStr accepts it, so a missing
        // or rejected extra leaves that filter at null.
        mFirstProductName = getIntent().getStringExtra("keyword");
        if (MyTextString.checkStr(mFirstProductName)) {
            mProductName = mFirstProductName;
        }
        mFirstProductId = getIntent().getStringExtra("productId");
        if (MyTextString.checkStr(mFirstProductId)) {
            mProductId = mFirstProductId;
        }
        mFirstProductBrandId = getIntent().getStringExtra("productBrandId");
        if (MyTextString.checkStr(mFirstProductBrandId)) {
            mProductBrandId = mFirstProductBrandId;
        }
        mFirstProductCategoryId = getIntent().getStringExtra("productCategoryId");
        if (MyTextString.checkStr(mFirstProductCategoryId)) {
            mProductCategoryId = mFirstProductCategoryId;
        }

        // Views must be found before the list, menu and refresh setup that use them, and the two
        // requests run last so their callbacks find the fields ready.
        initView();
        initListView();
        initMenuFilter();
        initRefresh();
        getBrandList();
        getScreenList();
    }

    private void initView() {
        tvSearch = (TextView) findViewById(R.id.search);
        menuFilter = (MenuFilter) findViewById(R.id.menu_filter);
        message = (TextView) findViewById(R.id.message);
        listview = (ListView) findViewById(R.id.listview);
        refresh = (PtrClassicFrameLayout) findViewById(R.id.refresh);

        // Echoes the search keyword that started the screen in the search box.
        if (MyTextString.checkStr(mProductName)) {
            tvSearch.setText(mProductName);
        }
    }

    private void initMenuFilter() {
        menuFilter.setData(menuTitles);
        menuFilter.setOnItemClickListener(new MenuFilter.ItemClickListener() {
            @Override
            public void onClick(int position) {

                if(position==0) {   // 排序
                    showPwSort();
                }

                if(position==1){   // 品牌
                    showPwBrand();
                }

                if(position==2){   // 价格
                    showPwPrice();
                }

                if(position==3){   // 筛选
                    showPwScreen();
                }
            }
        });
    }

    private void initListView() {
        adapter = new ItemIndexListviewAdapter(this);
        listview.setAdapter(adapter);
        // The clicked position indexes the adapter's list, so the product and SKU ids always come
        // from the row actually shown.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ProductInfoActivity.class);
                intent.putExtra("productId", adapter.getList().get(position).getProductId());
                intent.putExtra("skuId", adapter.getList().get(position).getSkuId());
                startActivity(intent);
            }
        });
    }

    private void initRefresh() {
        // Inherited base-class helper applied to the pull-to-refresh layout before its handler is
        // set.
        refresh(refresh);
        refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more keeps the current pageNum, which already points past the last page
                // loaded, so the next page is appended.
                getProductList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down starts again at page 0, which makes onNext clear the old rows before
                // adding the new ones.
                pageNum = 0;
                getProductList();
            }
        });
    }

    // 项目列表
    public void getProductList() {

        // Debug logging of every filter value sent; the request below does not depend on it.
        if (requestList.size() != 0) {
            MyLog.e("xxx", requestList.toString());
        } else {
            MyLog.e("xxx", "集合为空");
        }

        MyLog.e("xxx", "mProductId = " + mProductId);
        MyLog.e("xxx", "mProductBrandId = " + mProductBrandId);
        MyLog.e("xxx", "mProductCategoryId = " + mProductCategoryId);
        MyLog.e("xxx", "mProductName = " + mProductName);
        MyLog.e("xxx", "mSortStatus = " + mSortStatus);
        MyLog.e("xxx", "mStartPrice = " + mStartPrice);
        MyLog.e("xxx", "mEndPrice = " + mEndPrice);
        MyLog.e("xxx", "-----------------------------------------------------------------");

        MyHttp.with(ApiService.class)
                .productList(mProductId, mProductBrandId, mProductCategoryId, mProductName, mSortStatus, mStartPrice, mEndPrice, pageNum, pageSize, requestList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanProduct>() {
                    @Override
                    public void onCompleted() {
                        refresh.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refresh.refreshComplete();
                        MyToast.show(ProductListActivity.this, "请求失败，请重试");
                    }

                    @Override
                    public void onNext(BeanProduct response) {
                        // Status 0 is success. With pageSize 10, the first load (pageNum 0) clears
                        // the adapter and adds up to 10 rows, then pageNum becomes 1; the next
                        // load-more asks for page 1 and appends.
                        if (0 == response.getStatus()) {
                            contentList = response.getData().getContent();
                            if (0 == pageNum)
                                adapter.getList().clear();
                            adapter.getList().addAll(contentList);
                            adapter.notifyDataSetChanged();
                            // pageNum still advances when a page comes back empty, and that empty
                            // page is reported with a toast.
                            pageNum++;
                            if (response.getData().getContent().size() <= 0)
                                MyToast.show(ProductListActivity.this, "没有数据了");
                        } else {
                            // On a non-zero status the server's message is shown and the rows and
                            // pageNum stay unchanged.
                            MyToast.show(ProductListActivity.this, response.getMessage());
                        }

                        // The empty-list message follows the adapter's total row count, not just
                        // this page; onError does not update it.
                        if (adapter.getList().size() > 0) {
                            message.setVisibility(View.GONE);
                        } else {
                            message.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    // 筛选条件
    public void getScreenList() {
        // Conditions are asked for with the current product, brand, category and name, so after a
        // brand pick they match the new choice.
        MyHttp.with(ApiService.class)
                .screenList(mProductId, mProductBrandId, mProductCategoryId, mProductName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanScreen>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(BeanScreen response) {
                        // Stored without a status check; showPwScreen only requires that the
                        // response and its data are non-null.
                        beanScreen = response;
                    }
                });
    }

    // 品牌列表
    public void getBrandList() {
        MyHttp.with(ApiService.class)
                .classifyList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanClassify>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(BeanClassify response) {
                        // On failure brandList keeps its previous contents and the server's
                        // message is shown.
                        if (0 == response.getStatus()) {
                            brandList = response.getData();
                        } else {
                            MyToast.show(ProductListActivity.this, response.getMessage());
                        }
                    }
                });
    }

    // 排序
    private void showPwSort() {

        // sortChanged is set by a brand pick so this popup is rebuilt when it next opens, which
        // clears it; price and screen keep their own flags.
        if (sortChanged) {
            pwSort = new PwSort(this, width, listview.getHeight());
            sortChanged = false;
        } else {
            if (pwSort == null)
                pwSort = new PwSort(this, width, listview.getHeight());
        }

        // The popup drops down just below the filter menu, two pixels lower.
        pwSort.showAsDropDown(menuFilter, 0, 2);
        pwSort.setFilter(menuFilter);
        pwSort.setOnOkListener(new PwSort.OkListener() {
            @Override
            public void ok(BeanFilter filter) {
                // Only the sort value changes here; every other criterion is kept for the reloaded
                // list.
                mSortStatus = filter.getSortStatus();
                refresh(refresh);
            }

            @Override
            public void cancel() {
                // Cancelling the sort popup hands back to menuFilter.reset().
                menuFilter.reset();
            }
        });
    }

    // 品牌
    private void showPwBrand() {

        // Groups are built from brandList on every open: each classification becomes a titled
        // group whose children are its products, with product names as titles and product ids as
        // ids.
        ArrayList<BeanFilter> groupList = new ArrayList<BeanFilter>();
        for (int n = 0; n < brandList.size(); n++) {
            BeanFilter beanFilter = new BeanFilter();
            beanFilter.setTitle(brandList.get(n).getName());                // 品牌名
            beanFilter.setId(brandList.get(n).getId());                     // 品牌ID

            ArrayList<BeanFilter> itemList = new ArrayList<BeanFilter>();
            for (int j = 0; j < brandList.get(n).getProductList().size(); j++) {
                BeanFilter item = new BeanFilter();
                item.setTitle(brandList.get(n).getProductList().get(j).getProductName());
                item.setId(brandList.get(n).getProductList().get(j).getProductId());
                itemList.add(item);
                beanFilter.setFilters(itemList);
            }
            groupList.add(beanFilter);
        }

        // Items are handed over when the popup is built; later opens reuse the popup it already
        // holds, unless it was built before the brands came and so holds no groups.
        if (pwBrand == null || pwBrand.getDatas().isEmpty()) {
            pwBrand = new PwBrand(this, width, listview.getHeight());
            pwBrand.setDatas(groupList);
        }

        pwBrand.showAsDropDown(menuFilter, 0, 2);
        pwBrand.setFilter(menuFilter);
        pwBrand.setOnOkListener(new PwBrand.OkListener() {
            @Override
            public void ok(BeanFilter filter) {
                // A non-null filter is a concrete pick: every other criterion, the search text and
                // the chosen screen conditions are cleared, and only the picked id is kept as
                // mProductId.
                if (filter != null) {
                    mProductId = null;
                    mProductBrandId = null;
                    mProductCategoryId = null;
                    mProductName = null;
                    tvSearch.setText("");
                    requestList.clear();

                    mSortStatus = null;
                    mStartPrice = null;
                    mEndPrice = null;
                    // 赋值新的给 mProductId
                    mProductId = filter.getId();
                } else {
                    // A null filter clears the brand choice: each intent extra that checkStr
                    // accepts is put back, so the list returns to the starting search.
                    if (MyTextString.checkStr(mFirstProductName)) {
                        mProductName = mFirstProductName;
                        tvSearch.setText(mProductName);
                    }
                    if (MyTextString.checkStr(mFirstProductId)) {
                        mProductId = mFirstProductId;
                    }
                    if (MyTextString.checkStr(mFirstProductBrandId)) {
                        mProductBrandId = mFirstProductBrandId;
                    }
                    if (MyTextString.checkStr(mFirstProductCategoryId)) {
                        mProductCategoryId = mFirstProductCategoryId;
                    }

                    mProductId = mFirstProductId;
                }

                // The other popups may still show choices that the reset above cleared, so each is
                // rebuilt on its next open.
                sortChanged = true;
                priceChanged = true;
                screenChanged = true;
                refresh(refresh);
                // Refetches screen conditions for the new criteria; beanScreen keeps its old value
                // until that reply arrives.
                getScreenList();
            }

            @Override
            public void cancel() {
            }
        });
    }

    // 价格
    private String[] titles = {"0-500", "500-1000", "1000-2000", "2000-3000", "3000-4000", "4000-5000", "5000以上"};
    private Long startPrices[] = {0l, 500l, 1000l, 2000l, 3000l, 4000l, 5000l};
    private Long endPrices[] = {500l, 1000l, 2000l, 3000l, 4000l, 5000l, -1l};

    private void showPwPrice() {
        // The price bands are fixed, so rebuilding this list on every open yields the same
        // entries; it is only passed on when the popup is built.
        ArrayList<BeanPrice> priceList = new ArrayList<BeanPrice>();
        for (int i = 0; i < titles.length; i++) {
            BeanPrice beanPrice = new BeanPrice();
            beanPrice.setName(titles[i]);
            beanPrice.setStartPrice(startPrices[i]);
            beanPrice.setEndPrice(endPrices[i]);

            priceList.add(beanPrice);
        }

        if (priceChanged) {
            pwPrice = new PwPrice(this, width, listview.getHeight());
            pwPrice.setPrices(priceList);
            priceChanged = false;
        } else {
            if (pwPrice == null) {
                pwPrice = new PwPrice(this, width, listview.getHeight());
                pwPrice.setPrices(priceList);
            }
        }

        pwPrice.showAsDropDown(menuFilter, 0, 2);
        pwPrice.setFilter(menuFilter);
        pwPrice.setOnOkListener(new PwPrice.OkListener() {
            @Override
            public void ok(Long startPrice, Long endPrice) {
                // -1 marks a missing bound and leaves that filter null. For example, band
                // "500-1000" gives 500 and 1000, so both bounds are set; band "5000以上" gives 5000
                // and -1, so only mStartPrice is set and mEndPrice becomes null.
                if (startPrice != -1l && endPrice != -1l) {
                    mStartPrice = startPrice;
                    mEndPrice = endPrice;
                } else if (startPrice != -1l) {           // 只有最小价格，没有最大价格
                    mStartPrice = startPrice;
                    mEndPrice = null;
                } else if (endPrice != -1l) {             // 只有最大价格，没有最小价格
                    mStartPrice = null;
                    mEndPrice = endPrice;
                } else {                                  // 最大最小都没有
                    mStartPrice = null;
                    mEndPrice = null;
                }
                refresh(refresh);
            }

            @Override
            public void cancel() {
            }
        });
    }

    // 筛选
    private void showPwScreen() {

        // The popup is filled from the last screen-condition response held in beanScreen, which
        // getScreenList sets once its request returns. Until conditions have come, tapping this
        // menu does nothing.
        if (beanScreen == null || beanScreen.getData() == null) {
            return;
        }
        // Like sort and price, the popup is rebuilt after a brand pick, using whatever beanScreen
        // holds at that moment, or built once when none exists yet.
        if (screenChanged) {
            pwScreen = new PwScreen(this, width, listview.getHeight());
            pwScreen.setScreen(beanScreen.getData());
            screenChanged = false;
        } else {
            if (pwScreen == null) {
                pwScreen = new PwScreen(this, width, listview.getHeight());
                pwScreen.setScreen(beanScreen.getData());
            }
        }

        pwScreen.showAsDropDown(menuFilter, 0, 2);
        pwScreen.setFilter(menuFilter);
        pwScreen.setOnOkListener(new PwScreen.OkListener() {
            @Override
            public void ok(Map<Integer, BeanFilter> map) {
                // Map keys are read as 0 through size-1, so condition titles go into requestList
                // in key order. Titles that checkStr rejects are skipped, and the earlier
                // selection is replaced, not merged.
                requestList.clear();
                for (int i = 0; i < map.size(); i++) {
                    String title = map.get(i).getTitle();
                    if (MyTextString.checkStr(title)) {
                        requestList.add(title);
                    }
                }
                refresh(refresh);
            }

            @Override
            public void cancel() {
            }
        });
    }
}
