/*
 * Checks an SMS code and returns ResultData, in parallel with ImgCodeService on the account path.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MsgCodeService {
    @GET("api/account/checksmscode")
    Call<ResultData> getResult(@Query("data") String data);
}
