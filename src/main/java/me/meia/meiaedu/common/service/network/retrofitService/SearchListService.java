package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.SearchData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchListService {
    /**
     * Courses whose name matches the key, one page of the given size.
     */
    @GET("api/course/search")
    Call<SearchData> getResult(@Query("data") String data);
}
