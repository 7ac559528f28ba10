package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RegisterService {
    /**
     * Registers a phone account; a code above 0 is success.
     */
    @GET("api/account/register")
    Call<ResultData> getResult(@Query("data") String data);
}
