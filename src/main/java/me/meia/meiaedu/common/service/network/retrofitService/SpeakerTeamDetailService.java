package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.SpeakerTeamDetailResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SpeakerTeamDetailService {
    /**
     * A speaker's (speakerid) or a team's (eduteamid) profile and counts.
     */
    @GET("api/speakerteam/detail")
    Call<SpeakerTeamDetailResult> getResult(@Query("data") String data);
}
