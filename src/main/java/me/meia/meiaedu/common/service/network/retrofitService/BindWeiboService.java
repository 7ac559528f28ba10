/*
 * Has the same single-parameter GET shape as the other bind calls; only the annotation path sets
 * them apart.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BindWeiboService {
    @GET("api/security/wbBind")
    Call<ResultData> getResult(@Query("data") String data);
}
