/*
 * Calls the point mypoint path with one data query string and returns a PointResult.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.PointResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PointService {
    @GET("api/point/mypoint")
    Call<PointResult> getResult(@Query("data") String data);
}
