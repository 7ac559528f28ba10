package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SetLikeService {
    /**
     * Likes or unlikes (type) an answer or reply.
     */
    @GET("api/question/like")
    Call<ResultData> getResult(@Query("data") String data);
}
