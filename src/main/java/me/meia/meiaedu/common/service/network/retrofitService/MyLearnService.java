/*
 * Requests the study history list and decodes it into CourseResult, the bean CollectListService
 * also returns.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyLearnService {
    @GET("api/course/studyhistory")
    Call<CourseResult> getResult(@Query("data") String data);
}
