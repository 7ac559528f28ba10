/*
 * Reads the point goods change log into ExchangeNotesResult; Gson ignores any JSON fields the bean
 * does not declare.
 */
package me.meia.meiaedu.common.service.network.retrofitService;

import me.meia.meiaedu.bean.ExchangeNotesResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ExchangeNotesService {
    @GET("api/pointgoods/changelog")
    Call<ExchangeNotesResult> getResult(@Query("data") String data);
}
