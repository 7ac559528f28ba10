/*
 * Makes the login call and returns LoginData, the same bean BindAccountService uses for its reply.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.LoginData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LoginService {
    @GET("api/account/login")
    Call<LoginData> getResult(@Query("data") String data);
}
