/*
 * Requests the order list and decodes it into OrderListResult; PayDetailService reads the order
 * detail path.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.OrderListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyOrderListService {
    @GET("api/order/myorder")
    Call<OrderListResult> getResult(@Query("data") String data);
}
