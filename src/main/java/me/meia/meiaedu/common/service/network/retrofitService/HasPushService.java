/*
 * Makes a push read-state call that returns generic ResultData; the Call does nothing until it is
 * executed or enqueued.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HasPushService {
    @GET("api/push/hasread")
    Call<ResultData> getResult(@Query("data") String data);
}
