/*
 * Returns an unexecuted Call; the request goes out only when the caller executes or enqueues it.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AddStudyService {
    @GET("api/course/study")
    Call<ResultData> getResult(@Query("data") String data);
}
