/*
 * Unlike the three bind calls beside it, this decodes its reply into the dedicated BindThirdResult
 * bean.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.BindThirdResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BindThirdService {
    @GET("api/security/bindInfo")
    Call<BindThirdResult> getResult(@Query("data") String data);
}
