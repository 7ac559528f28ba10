/*
 * Requests notice info and decodes it into NoticeNumResult, separate from the notice list and
 * status calls.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.NoticeNumResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NoticeNumService {
    @GET("api/notice/info")
    Call<NoticeNumResult> getResult(@Query("data") String data);
}
