package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubmitPointTaskService {
    /**
     * Reports a finished points task by its id.
     */
    @GET("api/point/submittask")
    Call<ResultData> getResult(@Query("data") String data);
}
