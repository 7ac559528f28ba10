/*
 * Shares CourseDetailResult with ActivitiesDetailService, so changing that bean affects both
 * endpoints.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseDetailResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CourseDetailService {
    @GET("api/course/detail")
    Call<CourseDetailResult> getResult(@Query("data") String data);
}
