/*
 * Uses GET like every interface here, so the data string travels in the URL rather than in a
 * request body.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CollectCourseService {
    @GET("api/course/collect")
    Call<ResultData> getResult(@Query("data") String data);
}
