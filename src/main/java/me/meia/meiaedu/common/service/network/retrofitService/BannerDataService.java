/*
 * Requests the slide list under the course path and maps its JSON reply onto BannerData.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.BannerData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BannerDataService {
    @GET("api/course/getSlideList")
    Call<BannerData> getResult(@Query("data") String data);
}
