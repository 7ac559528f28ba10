package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.UserOrderResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserOrderService {
    /**
     * The user's sign-up state (paid, review) for one activity, parsed into UserOrderResult.
     */
    @GET("api/order/userorder")
    Call<UserOrderResult> getResult(@Query("data") String data);
}
