package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SendMsgService {
    /**
     * Sends an SMS code to a phone; the image code is checked first. Pairs with MsgCodeService.
     */
    @GET("api/account/sendsmscode")
    Call<ResultData> getResult(@Query("data") String data);
}
