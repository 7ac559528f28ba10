/*
 * Matches BindWeChatService and BindWeiboService except for the path; all three return ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BindQQService {
    @GET("api/security/qqBind")
    Call<ResultData> getResult(@Query("data") String data);
}
