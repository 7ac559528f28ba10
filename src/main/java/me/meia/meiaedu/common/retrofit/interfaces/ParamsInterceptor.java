package me.meia.meiaedu.common.retrofit.interfaces;

import java.util.Map;

/**
 * Sees and may extend the parameters of every request before it is sent.
 */
public interface ParamsInterceptor {
    Map checkParams(Map params);
}
