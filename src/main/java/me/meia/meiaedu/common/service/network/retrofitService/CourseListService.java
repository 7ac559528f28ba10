/*
 * Queries the course list; any paging or filter values have to be packed into the single data
 * string.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CourseListService {
    @GET("api/course/list")
    Call<CourseListResult> getResult(@Query("data") String data);
}
