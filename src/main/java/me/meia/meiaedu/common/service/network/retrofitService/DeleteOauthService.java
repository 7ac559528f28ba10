/*
 * Sends an unbind request by GET on the security path and gets the generic ResultData back.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DeleteOauthService {
    @GET("api/security/unbind")
    Call<ResultData> getResult(@Query("data") String data);
}
