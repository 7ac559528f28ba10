/*
 * Fetches the category list. Its relative path has no leading slash, so it is appended to the
 * generator's base path.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseTypeResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CourseTypeService {
    @GET("api/course/getCatList")
    Call<CourseTypeResult> getResult(@Query("data") String data);
}
