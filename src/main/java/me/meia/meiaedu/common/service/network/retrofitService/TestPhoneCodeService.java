package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.TestPhoneCode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TestPhoneCodeService {
    /**
     * Sends an SMS code to the given phone, or to the bound one when mobile is empty.
     */
    @GET("api/security/sendMobileCode")
    Call<TestPhoneCode> getResult(@Query("data") String data);
}
