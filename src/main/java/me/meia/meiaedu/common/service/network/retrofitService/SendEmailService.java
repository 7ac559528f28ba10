/*
 * Retrofit endpoint for the reset mail; the request fields travel in the single data query value,
 * and the reply is a ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SendEmailService {
    /**
     * Sends the password reset mail.
     */
    @GET("api/account/sendemail")
    Call<ResultData> getResult(@Query("data") String data);
}
