/*
 * Sends its whole request as one "data" query string and parses the JSON reply into an
 * ActiveListResult.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ActiveListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActiveListService {
    @GET("api/activity/listby")
    Call<ActiveListResult> getResult(@Query("data") String data);
}
