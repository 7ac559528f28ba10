/*
 * Takes no arguments, so the request carries no data query at all; the reply is decoded into
 * ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MeiaTermsService {
    @GET("api/termofservice")
    Call<ResultData> getResult();
}
