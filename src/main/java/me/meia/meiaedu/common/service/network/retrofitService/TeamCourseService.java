package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TeamCourseService {
    /**
     * One page of a team's courses (eduteamid), parsed into CourseListResult.
     */
    @GET("api/eduteam/course")
    Call<CourseListResult> getResult(@Query("data") String data);
}
