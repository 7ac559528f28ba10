/*
 * Paired with CollectCourseService under the course path; both reply with the generic ResultData
 * bean.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CheckCollectService {
    @GET("api/course/chkcollect")
    Call<ResultData> getResult(@Query("data") String data);
}
