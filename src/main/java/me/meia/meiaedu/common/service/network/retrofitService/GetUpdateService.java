/*
 * Makes a version check request whose JSON reply is parsed into UpdateResult.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.UpdateResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GetUpdateService {
    @GET("api/chkVersion")
    Call<UpdateResult> getResult(@Query("data") String data);
}
