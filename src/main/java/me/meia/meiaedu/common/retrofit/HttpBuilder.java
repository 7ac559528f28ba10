package me.meia.meiaedu.common.retrofit;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.common.retrofit.interfaces.Error;
import me.meia.meiaedu.common.retrofit.interfaces.Success;

/**
 * One request through the HttpUtil singleton: url relative to R.string.api_base_url (or a full
 * url), params sent as form fields.
 */
public class HttpBuilder {

    String url;
    Map<String, String> params = new HashMap<>();
    Object tag;
    Success success;
    Error error;

    public HttpBuilder(String url) {
        this.url = url;
    }

    public HttpBuilder params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Carried as the request's tag.
     */
    public HttpBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public HttpBuilder success(Success success) {
        this.success = success;
        return this;
    }

    public HttpBuilder error(Error error) {
        this.error = error;
        return this;
    }

    public void post() {
        HttpUtil.getInstance().post(this);
    }
}
