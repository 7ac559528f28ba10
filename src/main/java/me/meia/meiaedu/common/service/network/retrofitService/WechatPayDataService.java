package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.WechatPayResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WechatPayDataService {
    /**
     * WeChat pay request for an existing order (orderid).
     */
    @GET("api/order/wxpay")
    Call<WechatPayResult> getResult(@Query("data") String data);
}
