/*
 * Builds one Retrofit client and posts each HttpBuilder through a single catch-all form endpoint.
 * Before sending, the request's params and a fresh header map pass the optional interceptors. The
 * reply body is read as text and handed to Success, while a non-2xx code, a read error or a call
 * failure goes to Error. SingletonBuilder.build must run before any HttpBuilder.post.
 */
package me.meia.meiaedu.common.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.common.retrofit.interfaces.HeadersInterceptor;
import me.meia.meiaedu.common.retrofit.interfaces.ParamsInterceptor;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/**
 * The shared client behind HttpBuilder, built once at process start by SingletonBuilder. Every
 * request passes the interceptors; replies come back on the main thread.
 */
public class HttpUtil {

    /**
     * Null until SingletonBuilder.build runs, so getInstance returns null before then; a second
     * build replaces it.
     */
    private static HttpUtil sInstance;

    private final HttpService mService;
    private final ParamsInterceptor mParamsInterceptor;
    private final HeadersInterceptor mHeadersInterceptor;

    interface HttpService {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params,
                                @HeaderMap Map<String, String> headers, @Tag Object tag);
    }

    private HttpUtil(SingletonBuilder builder) {
        mParamsInterceptor = builder.paramsInterceptor;
        mHeadersInterceptor = builder.headersInterceptor;
        // Using handler::post as the callback executor makes Retrofit run onResponse and onFailure
        // on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // No converter factory is added, so only ResponseBody and other built-in types can be
        // returned, which is why the service yields raw text.
        mService = new Retrofit.Builder()
                .baseUrl(builder.baseUrl)
                .callbackExecutor(handler::post)
                .build()
                .create(HttpService.class);
    }

    public static HttpUtil getInstance() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    void post(final HttpBuilder request) {
        // A copy, so an interceptor that adds keys does not change the HttpBuilder's own map.
        Map<String, String> params = new HashMap<>(request.params);
        Map<String, String> headers = new HashMap<>();
        if (mParamsInterceptor != null) {
            params = mParamsInterceptor.checkParams(params);
        }
        if (mHeadersInterceptor != null) {
            headers = mHeadersInterceptor.checkHeaders(headers);
        }
        mService.post(request.url, params, headers, request.tag).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Error gets two arguments here, the HTTP code and message; below it gets one
                // Throwable, so implementations must check args.
                if (!response.isSuccessful()) {
                    if (request.error != null) {
                        request.error.Error(response.code(), response.message());
                    }
                    return;
                }
                try {
                    // string() reads the whole body; a failure while reading goes to Error instead
                    // of Success.
                    String body = response.body().string();
                    if (request.success != null) {
                        request.success.Success(body);
                    }
                } catch (IOException e) {
                    if (request.error != null) {
                        request.error.Error(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (request.error != null) {
                    request.error.Error(t);
                }
            }
        });
    }

    public static class SingletonBuilder {
            private final String baseUrl;
        private ParamsInterceptor paramsInterceptor;
        private HeadersInterceptor headersInterceptor;

        public SingletonBuilder(Context appContext, String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public SingletonBuilder paramsInterceptor(ParamsInterceptor paramsInterceptor) {
            this.paramsInterceptor = paramsInterceptor;
            return this;
        }

        public SingletonBuilder headersInterceptor(HeadersInterceptor headersInterceptor) {
            this.headersInterceptor = headersInterceptor;
            return this;
        }

        public HttpUtil build() {
            sInstance = new HttpUtil(this);
            return sInstance;
        }
    }
}
