/*
 * Checks an image code; like MsgCodeService, it takes one data string and returns ResultData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ImgCodeService {
    @GET("api/account/checkimagecode")
    Call<ResultData> getResult(@Query("data") String data);
}
