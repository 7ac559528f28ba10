/*
 * Requests order detail under the order path; the reply is parsed into PayDetailResult.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.PayDetailResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PayDetailService {
    @GET("api/order/detail")
    Call<PayDetailResult> getResult(@Query("data") String data);
}
