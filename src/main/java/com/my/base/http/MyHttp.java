/*
 * Holds one process-wide Retrofit built by init, and init must run before any call to with. An
 * OkHttp interceptor copies the shared header map into each outgoing request, so headers added
 * after init still reach later requests. Bodies go through Gson, and service methods may return
 * RxJava observables.
 */
package com.my.base.http;

import android.content.Context;

import com.my.base.R;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The base URL is the string resource host, read once in init.
 */
public class MyHttp {

    /**
     * Added to every request; a later addHeader with the same name replaces the value.
     */
    private static final Map<String, String> headers = new ConcurrentHashMap<>();
    private static Retrofit retrofit;

    public static void init(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The map is read at send time, not at init, so each request carries the
                        // headers as they stand when it is sent.
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            // header replaces a header of the same name already on the request
                            // instead of adding a second one.
                            builder.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.host))
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Each call makes a new service proxy from the shared Retrofit.
     */
    public static <T> T with(Class<T> service) {
        return retrofit.create(service);
    }
}
