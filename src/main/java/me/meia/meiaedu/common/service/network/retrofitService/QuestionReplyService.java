package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QuestionReplyService {
    /**
     * Posts a question (empty pid) or a reply under pid, optionally to the reply atid.
     */
    @GET("api/question/reply")
    Call<ResultData> getResult(@Query("data") String data);
}
