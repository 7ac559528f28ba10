package me.meia.meiaedu.common.retrofit.interfaces;

/**
 * Receives the reply body as text, on the main thread.
 */
public interface Success {
    void Success(String result);
}
