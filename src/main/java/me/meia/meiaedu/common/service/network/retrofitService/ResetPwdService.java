package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ResetPwdService {
    /**
     * Sets a new password after the SMS code check.
     */
    @GET("api/account/resetpassword")
    Call<ResultData> getResult(@Query("data") String data);
}
