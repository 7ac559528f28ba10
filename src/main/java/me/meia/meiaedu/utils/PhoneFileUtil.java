package me.meia.meiaedu.utils;

import android.content.Context;

import java.io.File;

/**
 * Files the app keeps on the device, such as the downloaded launch image.
 */
public class PhoneFileUtil {

    private static File sFilesDir;

    public static void init(Context context) {
        sFilesDir = context.getApplicationContext().getFilesDir();
    }

    /**
     * True when path names an existing file; a relative path is taken under the app's files.
     */
    public static boolean isFileExit(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (!file.isAbsolute() && sFilesDir != null) {
            file = new File(sFilesDir, path);
        }
        return file.isFile();
    }
}
