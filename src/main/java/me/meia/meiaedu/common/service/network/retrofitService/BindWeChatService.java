/*
 * A null data argument makes Retrofit leave out the query parameter entirely instead of sending an
 * empty value.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BindWeChatService {
    @GET("api/security/wxbind")
    Call<ResultData> getResult(@Query("data") String data);
}
