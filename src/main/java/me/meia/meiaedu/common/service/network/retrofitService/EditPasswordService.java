/*
 * Sends a password change; because the method is GET, its data string ends up in the request URL.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EditPasswordService {
    @GET("api/security/changePassword")
    Call<ResultData> getResult(@Query("data") String data);
}
