/*
 * Sends an account update; every changed field has to be carried inside the one data query value.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EditInfoService {
    @GET("api/account/update")
    Call<ResultData> getResult(@Query("data") String data);
}
