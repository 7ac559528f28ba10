/*
 * Issues a GET to the discount exchange path; Retrofit URL-encodes the single data string into the
 * query.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.AddCouponsResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AddCouponsService {
    @GET("api/discount/exchange")
    Call<AddCouponsResult> getResult(@Query("data") String data);
}
