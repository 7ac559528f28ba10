/*
 * Decodes its reply into CourseDetailResult, the same bean CourseDetailService uses, so both
 * responses must share that shape.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseDetailResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActivitiesDetailService {
    @GET("api/activity/detail")
    Call<CourseDetailResult> getResult(@Query("data") String data);
}
