/*
 * Requests the period list under the course path and decodes the reply into its own LiveListResult
 * bean.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.LiveListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LiveListService {
    @GET("api/course/listperiod")
    Call<LiveListResult> getResult(@Query("data") String data);
}
