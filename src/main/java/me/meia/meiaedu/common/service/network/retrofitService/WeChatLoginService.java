package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.LoginData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeChatLoginService {
    /**
     * WeChat sign-in; -6 asks to bind a phone.
     */
    @GET("api/account/wxlogin")
    Call<LoginData> getResult(@Query("data") String data);
}
