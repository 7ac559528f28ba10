/*
 * Makes a notice delete call, taking one data string and returning the generic ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MessageDeleteService {
    @GET("api/notice/del")
    Call<ResultData> getResult(@Query("data") String data);
}
