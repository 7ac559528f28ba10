/*
 * Both methods hit the same point goods list path, which lets callers decode one response into two
 * different beans.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ExchangeListResult;
import me.meia.meiaedu.bean.IntegrationExchangeResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IntegrationExchangeService {
    @GET("api/pointgoods/listgoods")
    Call<IntegrationExchangeResult> getResult(@Query("data") String data);
    /**
     * Differs from getResult only in its return type, so Gson maps the same JSON onto
     * ExchangeListResult instead.
     */
    @GET("api/pointgoods/listgoods")
    Call<ExchangeListResult> getCoupons(@Query("data") String data);
}
