/*
 * Expects a top-level JSON array, from which Gson builds a List of HomeListResult; a reply that is
 * a JSON object fails to parse.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import java.util.List;

import me.meia.meiaedu.bean.HomeListResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HomeListService {
    @GET("api/indexdata")
    Call<List<HomeListResult>> getResult(@Query("data") String data);
}
