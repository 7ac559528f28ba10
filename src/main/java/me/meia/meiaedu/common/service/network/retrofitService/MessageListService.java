/*
 * Requests the notice list, passing one data query string, and decodes the reply into
 * MessageListResult.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.MessageListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MessageListService {
    @GET("api/notice/list")
    Call<MessageListResult> getResult(@Query("data") String data);
}
