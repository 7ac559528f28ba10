/*
 * Configured the same way as ServiceGenerator but bound to a separate host, so interfaces created
 * here resolve their relative paths against that host instead.
 */
package me.meia.meiaedu.common.service.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserServiceGenerator {

    /**
     * Annotation paths without a leading slash are appended to this base path; a path starting
     * with a slash would resolve from the host root.
     */
    private static Retrofit sRetrofit =new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://u.api.example/")
            .build();

    private UserServiceGenerator() {

    }

    public static <T> T createService(Class<T> serviceClass) {
        return sRetrofit.create(serviceClass);
    }



}
