/*
 * Lists discount tickets into CouponsResult; AddCouponsService uses the same discount path prefix.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CouponsResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CouponsService {
    @GET("api/discount/myticket")
    Call<CouponsResult> getResult(@Query("data") String data);
}
