package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.SubmitOrderResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubmitOrderService {
    /**
     * Makes an unpaid order for a course (or an event sign-up); the reply holds its id.
     */
    @GET("api/order/submit")
    Call<SubmitOrderResult> getResult(@Query("data") String data);
}
