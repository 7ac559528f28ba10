/*
 * Requests the task list under the point path, which the Gson converter decodes into
 * PointTaskResult.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.PointTaskResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PointTaskService {
    @GET("api/point/tasklist")
    Call<PointTaskResult> getResult(@Query("data") String data);
}
