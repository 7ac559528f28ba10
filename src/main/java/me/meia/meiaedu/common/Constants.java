package me.meia.meiaedu.common;

/**
 * Process-wide values filled once at start by MeiaApplication.
 */
public class Constants {

    /**
     * The device id sent as "udid" with every request, made once and kept by CacheManager.getUUID.
     */
    public static String sUuid;

    /**
     * The versionName, shown to the user.
     */
    public static String sVersionCode;

    /**
     * The versionCode.
     */
    public static int sVersionNum;
}
