/*
 * Requests point goods detail, which the Gson converter decodes into ExchangeDetailResult.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ExchangeDetailResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ExchangeDetailService {
    @GET("api/pointgoods/detail")
    Call<ExchangeDetailResult> getResult(@Query("data") String data);
}
