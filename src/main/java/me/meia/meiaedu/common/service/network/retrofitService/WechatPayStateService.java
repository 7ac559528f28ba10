/*
 * Retrofit endpoint asking whether a WeChat order is paid; the ResultData code carries the answer,
 * 0 meaning paid.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WechatPayStateService {
    /**
     * Code 0 when the order is paid.
     */
    @GET("api/order/wxpaystate")
    Call<ResultData> getResult(@Query("data") String data);
}
