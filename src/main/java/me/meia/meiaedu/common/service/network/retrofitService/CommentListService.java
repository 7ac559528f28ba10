/*
 * Reads the question list path into CommentListResult. A Call can be executed only once and must
 * be cloned to retry.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.CommentListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CommentListService {
    @GET("api/question/list")
    Call<CommentListResult> getResult(@Query("data") String data);
}
