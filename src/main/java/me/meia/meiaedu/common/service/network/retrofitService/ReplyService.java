package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ReplyResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ReplyService {
    /**
     * Lists the replies under an answer, page p.
     */
    @GET("api/question/replylist")
    Call<ReplyResult> getResult(@Query("data") String data);
}
