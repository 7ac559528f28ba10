package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.SafeInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SafeInfoService {
    /**
     * The account's e-mail, phone and password state.
     */
    @GET("api/security/info")
    Call<SafeInfo> getResult(@Query("data") String data);
}
