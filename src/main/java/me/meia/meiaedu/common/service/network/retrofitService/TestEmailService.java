package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.TestEmailData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TestEmailService {
    /**
     * Sends a verification mail to the given address.
     */
    @GET("api/security/emailValidate")
    Call<TestEmailData> getResult(@Query("data") String data);
}
