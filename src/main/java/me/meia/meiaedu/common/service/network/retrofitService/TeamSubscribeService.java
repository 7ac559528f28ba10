package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.TeamSubscribeResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TeamSubscribeService {
    /**
     * A team's member packages and the user's membership.
     */
    @GET("api/member/taocan")
    Call<TeamSubscribeResult> getResult(@Query("data") String data);
}
