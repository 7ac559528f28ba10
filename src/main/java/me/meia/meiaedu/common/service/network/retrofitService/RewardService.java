package me.meia.meiaedu.common.service.network.retrofitService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RewardService {
    /**
     * Makes a reward order; the raw reply is read as WechatPayResult (wxpay) or ResultData (alipay).
     */
    @GET("api/order/reward")
    Call<ResponseBody> getResult(@Query("data") String data);
}
