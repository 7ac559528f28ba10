/*
 * The device registration reply is read as the generic ResultData bean that many endpoints here
 * share.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AddDeviceService {
    @GET("api/push/adddevice")
    Call<ResultData> getResult(@Query("data") String data);
}
