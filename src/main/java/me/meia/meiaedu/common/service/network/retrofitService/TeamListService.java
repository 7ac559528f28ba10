/*
 * Retrofit endpoint listing teams a page at a time; the request fields travel packed in the single
 * data query value.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.TeamListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TeamListService {
    /**
     * One page of teams, parsed into TeamListResult.
     */
    @GET("api/eduteam/list")
    Call<TeamListResult> getResult(@Query("data") String data);
}
