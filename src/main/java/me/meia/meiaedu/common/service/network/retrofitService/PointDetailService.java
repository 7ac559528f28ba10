/*
 * Requests the point log and decodes it into PointDetailResult, alongside PointService and
 * PointTaskService.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.PointDetailResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PointDetailService {
    @GET("api/point/log")
    Call<PointDetailResult> getResult(@Query("data") String data);
}
