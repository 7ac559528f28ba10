/*
 * Sends a login state query under the account path, answered with the generic ResultData bean.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IsLoginService {
    @GET("api/account/isLogin")
    Call<ResultData> getResult(@Query("data") String data);
}
