/*
 * Calls the member mymember path and decodes the reply into MySubscribeResult through the Gson
 * converter.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.MySubscribeResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MySubscribeService {
    @GET("api/member/mymember")
    Call<MySubscribeResult> getResult(@Query("data") String data);
}
