/*
 * Hands out Retrofit proxies for endpoint interfaces. All of them are backed by one statically
 * built Retrofit instance that decodes response bodies with Gson.
 */
package me.meia.meiaedu.common.service.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    private static Retrofit sRetrofit =new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://api.example/")
            .build();

    private ServiceGenerator() {

    }

    /**
     * Each call returns a new proxy over the shared instance. Its methods return unexecuted Call
     * objects, so nothing is sent until the caller executes or enqueues one.
     */
    public static <T> T createService(Class<T> serviceClass) {
        return sRetrofit.create(serviceClass);
    }


}
