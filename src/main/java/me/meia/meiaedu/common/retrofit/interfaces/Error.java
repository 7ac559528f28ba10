package me.meia.meiaedu.common.retrofit.interfaces;

/**
 * Called on the main thread with the HTTP code and message of a non-2xx reply, or with the
 * Throwable of a failed call.
 */
public interface Error {
    void Error(Object... args);
}
