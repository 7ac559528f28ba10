/*
 * The reply is parsed into the generic ResultData, and Gson drops any JSON fields that the bean
 * does not declare.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AliPayDataService {
    @GET("api/order/alipay")
    Call<ResultData> getResult(@Query("data") String data);
}
