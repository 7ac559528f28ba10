/*
 * Sends a course play request, and Gson fills a PlayInfo bean from the JSON reply.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.PlayInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlayInfoService {
    @GET("api/course/play")
    Call<PlayInfo> getResult(@Query("data") String data);
}
