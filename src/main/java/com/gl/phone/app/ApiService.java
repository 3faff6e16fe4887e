/*
 * Declares the app's REST endpoints for Retrofit, which maps each annotated method to an HTTP call
 * and delivers the converted reply through an RxJava 1 Observable once it is subscribed. The
 * interface holds no state, so calls can be made in any order; cart, address, order and after-sale
 * actions are each spread over several methods on a shared path. Paths starting with a slash
 * resolve from the host root, and those without one resolve under the base URL's own path. Boxed
 * query arguments, such as the price and sort filters of productList, may be null, and Retrofit
 * then leaves that parameter out. orderDetail and orderDetailList hit one endpoint with different
 * query sets, and requestReturn sends one imgUrl form field for each list element.
 */
package com.gl.phone.app;

import com.gl.phone.app.bean.BeanAddress;
import com.gl.phone.app.bean.BeanAddressList;
import com.gl.phone.app.bean.BeanBrand;
import com.gl.phone.app.bean.BeanCart;
import com.gl.phone.app.bean.BeanCartList;
import com.gl.phone.app.bean.BeanClassify;
import com.gl.phone.app.bean.BeanCoupon;
import com.gl.phone.app.bean.BeanIndex;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanOrderConfirm;
import com.gl.phone.app.bean.BeanOrderDetailList;
import com.gl.phone.app.bean.BeanProduct;
import com.gl.phone.app.bean.BeanProductInfo;
import com.gl.phone.app.bean.BeanProductSku;
import com.gl.phone.app.bean.BeanRongToken;
import com.gl.phone.app.bean.BeanScreen;
import com.gl.phone.app.bean.BeanSecurityCode;
import com.gl.phone.app.bean.BeanUserCheck;
import com.gl.phone.app.bean.ModuleParamDTO;
import com.gl.phone.app.bean.OrderCartDTO;
import com.gl.phone.app.bean.OrderCreateDTO;
import com.gl.phone.app.bean.UserAddressDTO;
import com.gl.phone.app.bean.UserMemberDTO;
import com.gl.phone.app.response.ResBalance;
import com.gl.phone.app.response.ResCheckVersion;
import com.gl.phone.app.response.ResCouponCreateOrder;
import com.gl.phone.app.response.ResDelete;
import com.gl.phone.app.response.ResDeleteOrder;
import com.gl.phone.app.response.ResEvaluate;
import com.gl.phone.app.response.ResIndexPhonePrice;
import com.gl.phone.app.response.ResOrderTrack;
import com.gl.phone.app.response.ResPart;
import com.gl.phone.app.response.ResRecyclePhonePrice;
import com.gl.phone.app.response.ResReturnOrder;
import com.gl.phone.app.response.ResReturnOrderDetail;
import com.gl.phone.app.response.ResReturnRequest;
import com.gl.phone.app.response.ResShaiDan;
import com.gl.phone.app.response.ResUpdateUserInfo;
import com.gl.phone.app.response.ResUpload;
import com.gl.phone.app.response.ResUploadEvaluate;
import com.gl.phone.app.response.ResWithDraw;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit's create call builds a proxy from this interface, so the annotations on each method are
 * the whole contract with the server: HTTP verb, path, headers and where every argument goes.
 */
public interface ApiService {
  /**
   * Interface fields are implicitly public static final; every path below is a literal and none of
   * them reads this constant.
   */
  String HOST = "";

  // login
  @POST("/ec_mobile/userApi/v1/login") Observable<BeanLogin> login(@Body BeanLogin user);

  // 注册
  @POST("/ec_mobile/userMemberApi/v1/saveMemberUserByAPP/{jpush}/{equipmentType}/{msgCode}")
  Observable<BeanLogin> register(@Body UserMemberDTO member, @Path("jpush") String jpush,
      @Path("equipmentType") int equipmentType, @Path("msgCode") String msgCode);

  // 验证手机号
  @POST("/ec_mobile/userApi/v1/validatePhone/{telephone}/{userType}")
  Observable<BeanUserCheck> checkUser(@Path("telephone") String telephone,
      @Path("userType") int userType);

  // 检查更新
  @GET("ec_mobile/app/manageApi/v1/checkUpdate")
  Observable<ResCheckVersion> checkVersion(@Query("isUpdate") int isUpdate,
      @Query("type") String type);

  // 修改个人信息
  @POST("/ec_mobile/userMemberApi/v1/updateMemberUser")
  Observable<ResUpdateUserInfo> updateUserInfo(@Body JsonObject user);

  //首页
  @POST("/ec_mobile/moduleApi/v1/findByAPPModuleParam")
  Observable<BeanIndex> indexFragment(@Body ModuleParamDTO moduleParam);

  /**
   * Fetches price detail for one product id, which Retrofit percent-encodes into the path segment.
   */
  @GET("/ec_mobile/productApi/v1/product/high/price/detail/{id}")
  Observable<ResRecyclePhonePrice> recycleGetPhonePrice(@Path("id") String id);

  /**
   * Looks prices up by name rather than id; because the name sits in the path, characters such as
   * spaces are percent-encoded, and a null name makes Retrofit throw instead of sending a request.
   */
  @GET("/ec_mobile/productApi/v1/product/high/price/{name}")
  Observable<ResIndexPhonePrice> indexGetPhonePrice(@Path("name") String name);

  //商品详情
  @GET("/ec_mobile/app/productApi/v1/product/detail/{productId}")
  Observable<BeanProductInfo> productInfo(@Path("productId") String id);

  //获取验证码
  @GET("/ec_mobile/userApi/v1/sendVCode/")
  Observable<BeanSecurityCode> getSecurityCode(@Query("telephone") String telephone,
      @Query("userType") int userType, @Query("codeType") int codeType);

  //品牌分类
  @GET("/ec_mobile/productBrandApi/v1/list")
  Observable<BeanBrand> brandCategoryList(@Query("pageSize") int pageSize);

  /**
   * Lists the child categories of the given parent, whose id fills the productCategoryId segment;
   * the reply is parsed into the same BeanBrand type as brandCategoryList.
   */
  @GET("/ec_mobile/productCategoryApi/v1/app/search/child/category/{productCategoryId}")
  Observable<BeanBrand> brandList(@Path("productCategoryId") String parentId);

  //获取分类
  @GET("/ec_mobile/productCategoryApi/v1/app/search/first/category")
  Observable<BeanClassify> classifyList();

  //商品 列表
  @Headers("Content-type: application/json")
  @POST("/ec_mobile/productApi/v1/app/list")
  Observable<BeanProduct> productList(@Query("productId") String productId,
      @Query("productBrandId") String productBrandId,
      @Query("productCategoryId") String productCategoryId, @Query("name") String name,
      @Query("sortStatus") Integer sortStatus, @Query("startPrice") Long startPrice,
      @Query("endPrice") Long endPrice, @Query("pageNum") int pageNum,
      @Query("pageSize") int pageSize, @Body List<String> proIdLists);

  //配件列表
  @GET("/ec_mobile/productApi/v1/app/parts/product/list/{productCategoryId}")
  Observable<ResPart> getPartList(@Path("productCategoryId") String productCategoryId,
      @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

  //筛选
  @GET("/ec_mobile/productCategorySpec/Api/v1/model/option/list")
  Observable<BeanScreen> screenList(@Query("productId") String productId,
      @Query("productBrandId") String productBrandId,
      @Query("productCategoryId") String productCategoryId, @Query("productName") String productName);

  /**
   * Resolves the SKU for a product and its chosen options; all option ids travel in the single
   * optionIds query value, so the caller must build that string in the form the server expects.
   */
  @GET("/ec_mobile/app/productApi/v1/product/sku")
  Observable<BeanProductSku> getSkuId(@Query("productId") String productId,
      @Query("optionIds") String optionIds);

  // 获取购物车列表
  @GET("/ec_mobile/orderCartApi/v1/")
  Observable<BeanCartList> getCartList();

  // 添加购物车
  @POST("/ec_mobile/orderCartApi/v1/")
  Observable<BeanCart> addToCart(@Body OrderCartDTO dto);

  // 删除购物车
  @DELETE("/ec_mobile/orderCartApi/v1/{id}")
  Observable<BeanCart> deleteCart(@Path("id") String id);

  //修改购物车
  @PUT("/ec_mobile/orderCartApi/v1/")
  Observable<BeanCart> changeCart(@Body OrderCartDTO dto);

  //获取地址列表
  @POST("/ec_mobile/addressApi/v1/findUserAddressByUserId")
  Observable<BeanAddressList> getAddressList(@Body UserAddressDTO userAddress);

  //获取默认地址
  @POST("/ec_mobile/addressApi/v1/findDefualtUserAddress")
  Observable<BeanAddress> getDefaultAddress(@Body UserAddressDTO userAddress);

  //保存地址
  @POST("/ec_mobile/addressApi/v1/saveUserAddress/")
  Observable<BeanAddress> saveAddress(@Body UserAddressDTO userAddress);

  //删除地址
  @DELETE("/ec_mobile/addressApi/v1/deleteUserAddress/{id}")
  Observable<BeanAddress> deleteAddress(@Path("id") String id);

  //优惠券
  @GET("/ec_mobile/couponApi/v1/coupon/receive/list/{userId}")
  Observable<BeanCoupon> couponMoreList(@Path("userId") String userId, @Query("pageNum") int pageNum,
      @Query("pageSize") int pageSize);

  /**
   * Lists coupons a user has received, with status sent as a query parameter; couponRecordList
   * carries status as a path segment instead.
   */
  @GET("/ec_mobile/couponApi/v1/user/receive/coupon/list/{userId}")
  Observable<BeanCoupon> couponList(@Path("userId") String userId, @Query("status") int status,
      @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

  /**
   * Lists coupon usage records; userId and status are both path segments, so each call names
   * exactly one status, and paging comes from the two query values.
   */
  @GET("/ec_mobile/couponApi/v1/user/coupon/userecord/list/{userId}/{status}")
  Observable<BeanCoupon> couponRecordList(@Path("userId") String userId,
      @Path("status") int status, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

  //领取优惠券
  @Headers({ "Content-Type: application/json", "Accept: application/json" }) //需要添加头
  @POST("/ec_mobile/couponApi/v1/user/coupon/add") Observable<BeanCoupon> getCoupon(
      @Body RequestBody requestBody);

  //创建订单
  @POST("/ec_mobile/orderApi/v1/createOrder")
  Observable<BeanOrderConfirm> createOrder(@Body OrderCreateDTO order);

  //查询可用优惠券
  @POST("/ec_mobile/couponApi/v1/coupon/available/list/{userId}")
  Observable<ResCouponCreateOrder> getCouponList(@Path("userId") String userId,
      @Body List<String> productIds);

  // 确认订单列表
  @POST("/ec_mobile/orderApi/v1/getOrderListByApp/")
  Observable<BeanOrderDetailList> orderDetail(@Query("batchNo") String batchNo);

  // 未完成订单列表
  @POST("/ec_mobile/orderApi/v1/getOrderListByApp/")
  Observable<BeanOrderDetailList> orderDetailList(@Query("orderState") String orderState,
      @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

  // 确认收货
  @POST("/ec_mobile/orderApi/v1/completeOrderById")
  Observable<BeanOrderDetailList> shouhuoDetail(@Query("orderId") String orderId);

  // 取消订单
  @POST("/ec_mobile/orderApi/v1/cancelOrderByBatchNo")
  Observable<BeanOrderDetailList> cancelDetail(@Query("batchNo") String batchNo);

  //删除已取消的订单
  @DELETE("/ec_mobile/orderApi/v1/deleteOrderByBatchNo/{batchNo}")
  Observable<ResDeleteOrder> deleteDetail(@Path("batchNo") String batchNo);

  //售后订单列表
  @GET("/ec_mobile/orderAfterSaleApi/v1/orderCustomerServiceList")
  Observable<ResReturnOrder> orderReturnList(@Query("flag4") String flag4,
      @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

  /**
   * Fetches one after-sale request by its id, sent as a query parameter; saveCode takes the same
   * id and returns the same response type.
   */
  @GET("/ec_mobile/orderAfterSaleApi/v1/orderCustomerServiceDetail")
  Observable<ResReturnOrderDetail> orderReturnDetail(
      @Query("orderAfterSaleId") String orderAfterSaleId);

  //原路退回
  @GET("/ec_mobile/orderAfterSaleApi/v1/orderByBatchNoRefund")
  Observable<ResReturnRequest> returnBatchNo(@Query("orderBatch") String orderBatch,
      @Query("payAmount") Long amount, @Query("applyType") int applyType,
      @Query("goodsState") int goodsState, @Query("afterSaleReason") String afterSaleReason);

  @Multipart @POST("ec_mobile/commonApi/v1/upload") Observable<ResUpload> upload(
      @Part MultipartBody.Part body);

  /**
   * Sends the list as a POST body serialized by the configured converter, unlike deleteCart and
   * deleteAddress, which use HTTP DELETE with one id in the path.
   */
  @POST("ec_mobile/oss/delete") Observable<ResDelete> delete(@Body List<String> list);

  /**
   * Sends the current token as a query parameter and parses the reply into ResUpload, the same
   * type that upload returns.
   */
  @POST("ec_mobile/userApi/v1/token/refresh") Observable<ResUpload> refreshToken(
      @Query("token") String token);

  //申请售后
  @FormUrlEncoded @POST("ec_mobile/orderAfterSaleApi/v1/createOrderAfterSale")
  Observable<ResReturnRequest> requestReturn(@Query("orderDetailId") String orderDetailId,
      @Query("applyType") int applyType, @Query("goodsState") int goodsState,
      @Query("afterSaleReason") String afterSaleReason, @Query("num") int num,
      @Field("imgUrl") List<String> imgUrl);

  //物流
  @GET("/ec_mobile/orderLogisticsApi/v1/{orderId}/{logisticsType}")
  Observable<ResOrderTrack> getOrderTrackList(@Path("orderId") String orderId,
      @Path("logisticsType") String logisticsType);

  //    保存快递单号
  @POST("ec_mobile/orderLogisticsApi/v1/saveLogisticsInformation")
  Observable<ResReturnOrderDetail> saveCode(@Query("orderAfterSaleId") String orderAfterSaleId,
      @Query("logisticsType") int logisticsType, @Query("addressId") String addressId,
      @Query("logisticsNo") String logisticsNo);

  // 提现-获取用户余额
  @POST("ec_mobile/userAccountApi/v1/getUserAccountByUserId/{userId}")
  Observable<ResBalance> getBalance(@Path("userId") String userId);

  //    提现
  @POST("ec_mobile/orderApi/v1/transferAccounts")
  Observable<ResWithDraw> withDraw(@Query("transAmount") Long transAmount,
      @Query("payChannel") int payChannel, @Query("outUserId") String outUserId,
      @Query("name") String name);

  // 获取用户评论列表
  @GET("/ec_mobile/productCommentApi/v1/list/{productId}")
  Observable<ResEvaluate> getEvaluateList(@Path("productId") String productId,
      @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

  //    上传评论
  @Headers({ "Content-Type: application/json", "Accept: application/json" })
  @POST("ec_mobile/productCommentApi/v1/add") Observable<ResUploadEvaluate> uploadEvaluate(
      @Body RequestBody requestBody);

  //    热卖晒单
  @GET("/ec_mobile/orderApi/v1/dryingList")
  Observable<ResShaiDan> getShaiDanList(@Query("pageNum") int pageNum,
      @Query("pageSize") int pageSize);

  //    获取融云token
  @POST("/ec_mobile/rongCloudApi/v1/token")
  Observable<BeanRongToken> rongToken(@Body JsonObject jsonObject);

  //test
  @GET("/api/") Observable<Object> test(@Query("key") String key);
}
