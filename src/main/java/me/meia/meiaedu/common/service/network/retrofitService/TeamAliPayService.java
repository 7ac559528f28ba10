package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TeamAliPayService {
    /**
     * Creates a member package order; data is the Alipay order string.
     */
    @GET("api/member/alipay")
    Call<ResultData> getResult(@Query("data") String data);
}
