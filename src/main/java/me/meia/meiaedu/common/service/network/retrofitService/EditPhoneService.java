/*
 * Replies decode into TestPhoneCode rather than ResultData, so this mobile change call has its own
 * result shape.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.TestPhoneCode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EditPhoneService {
    @GET("api/security/mobileChange")
    Call<TestPhoneCode> getResult(@Query("data") String data);
}
