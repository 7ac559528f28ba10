/*
 * Performs the point goods exchange and reports back to the caller only through a generic
 * ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ExchangeService {
    @GET("api/pointgoods/exchange")
    Call<ResultData> getResult(@Query("data") String data);
}
