/*
 * Has two methods on separate notice paths, reply and answer; each takes one data string and
 * returns ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MessageReplyService {
    @GET("api/notice/reply")
    Call<ResultData> reply(@Query("data") String data);

    @GET("api/notice/answer")
    Call<ResultData> answer(@Query("data") String data);
}
