package me.meia.meiaedu.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers. toObject(json, raw, typeArg) reads a generic wrapper such as
 * BaseResult&lt;UserInfo&gt; or BaseListResult&lt;X&gt;.
 */
public class JsonUtils {
    private static Gson sGson = new Gson();

    public static <T> T toObject(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static Object toObject(String json, Class<?> raw, Class<?> typeArg) {
        return sGson.fromJson(json, TypeToken.getParameterized(raw, typeArg).getType());
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
}
