package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CourseListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SpeakerCourseService {
    /**
     * One page of a speaker's courses (speakerid), parsed into CourseListResult.
     */
    @GET("api/speaker/course")
    Call<CourseListResult> getResult(@Query("data") String data);
}
