/*
 * A Retrofit description of the order payment call used by PayDialog. It is a POST with the order,
 * the amounts and the channel as query parameters and the coupon list as the body, and it returns
 * an RxJava Observable.
 */
package com.my.pay;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {
    String HOST = "";

    @POST("/ec_mobile/orderApi/v1/paymentOrder/")
    Observable<ResPay> OrderSubmit(@Query("orderBatch") String orderId,
                                   @Query("payAmount") long price,
                                   @Query("actualPaymentAmount") long realAmount,
                                   @Query("payChannel") int payChannel,
                                   @Body List<String> bodyList);

}
