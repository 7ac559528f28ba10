/*
 * Sends feedback to a path directly under api, unlike the grouped endpoints beside it; the reply
 * is ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FeedbackService {
    @GET("api/feedback")
    Call<ResultData> getResult(@Query("data") String data);
}
