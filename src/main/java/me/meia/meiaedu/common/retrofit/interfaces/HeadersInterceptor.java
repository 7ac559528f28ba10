package me.meia.meiaedu.common.retrofit.interfaces;

import java.util.Map;

/**
 * Sees and may extend the headers of every request before it is sent.
 */
public interface HeadersInterceptor {
    Map checkHeaders(Map headers);
}
