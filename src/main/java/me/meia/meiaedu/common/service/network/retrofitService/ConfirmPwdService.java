/*
 * Sends a password verification request whose only outcome visible to callers is the generic
 * ResultData bean.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfirmPwdService {
    @GET("api/security/verifyPassword")
    Call<ResultData> getResult(@Query("data") String data);
}
