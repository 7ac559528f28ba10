/*
 * Returns CourseResult, the same bean as MyLearnService, so both lists are decoded with one course
 * model.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CollectListService {
    @GET("api/course/mycollect")
    Call<CourseResult> getResult(@Query("data") String data);
}
