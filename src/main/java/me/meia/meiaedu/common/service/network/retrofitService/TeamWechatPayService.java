package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.WechatPayResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TeamWechatPayService {
    /**
     * Creates a member package order paid by WeChat.
     */
    @GET("api/member/wxpay")
    Call<WechatPayResult> getResult(@Query("data") String data);
}
