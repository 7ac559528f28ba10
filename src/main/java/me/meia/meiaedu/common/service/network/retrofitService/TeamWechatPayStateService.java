package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TeamWechatPayStateService {
    /**
     * Code 0 when the WeChat order (orderno) is paid.
     */
    @GET("api/member/wxpaystate")
    Call<ResultData> getResult(@Query("data") String data);
}
