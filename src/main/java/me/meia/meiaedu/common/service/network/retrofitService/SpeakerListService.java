package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.SpeakerListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SpeakerListService {
    /**
     * One page of speakers, of one team when eduteamid is given.
     */
    @GET("api/speaker/list")
    Call<SpeakerListResult> getResult(@Query("data") String data);
}
