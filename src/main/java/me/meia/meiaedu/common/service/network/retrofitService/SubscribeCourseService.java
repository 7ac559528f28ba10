package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubscribeCourseService {
    /**
     * One page of the courses that a team's members may watch.
     */
    @GET("api/member/course")
    Call<CourseResult> getResult(@Query("data") String data);
}
