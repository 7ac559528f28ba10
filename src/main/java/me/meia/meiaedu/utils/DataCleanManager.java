/*
 * Measures and empties a cache directory. getCacheSize sums file lengths through the recursive
 * getFileSize and formats the total with formatFileSize, while deleteFile walks the same tree and
 * removes files.
 */
package me.meia.meiaedu.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 清除缓存工具类
 */

public class DataCleanManager {

    /**
     * Adds the length of every plain file under the directory, descending into subdirectories; the
     * directory entries themselves add nothing.
     */
    private static long getFileSize(File f){
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0 ; i < flist.length; i++){
            if (flist[i].isDirectory()){
                size = size+getFileSize(flist[i]);
            } else {
                size = size+flist[i].length();
            }
        }
        return size;
    }

    public static String getCacheSize(File f){
        return formatFileSize(getFileSize(f));
    }
    /**
     * Picks the largest of KB, MB or GB whose value is at least 1 and rounds it half-up to two
     * decimals. For example, 1,572,864 bytes gives 1536 KB, then 1.5 MB, so "1.50MB"; anything
     * under 1024 bytes returns "0KB".
     */
    private static String formatFileSize (double fileSize) {
        String fileSizeString = "";
        double fileSizeKB = fileSize / 1024;
        if (fileSizeKB < 1) {
            return "0KB";
        }
        double fileSizeMB = fileSizeKB / 1024;
        if (fileSizeMB <1) {
            BigDecimal result1 = new BigDecimal(fileSizeKB);
            fileSizeString = result1.setScale(2, BigDecimal.ROUND_HALF_UP) + "KB";
        } else {
            double fileSizeGB = fileSizeMB / 1024;
            if (fileSizeGB < 1) {
                BigDecimal result2 = new BigDecimal(fileSizeMB);
                fileSizeString= result2.setScale(2, BigDecimal.ROUND_HALF_UP) + "MB";
            } else {
                BigDecimal result3 = new BigDecimal(fileSizeGB);
                fileSizeString = result3.setScale(2, BigDecimal.ROUND_HALF_UP) + "GB";
            }
        }
        return fileSizeString;

    }
    //清除缓存文件夹
    public static void deleteFile(File f){
        // Only files are deleted; subdirectories are emptied recursively but stay in place.
        File flist[] = f.listFiles();
        for (int i = 0 ; i < flist.length; i++){
            if (flist[i].isDirectory()){
                deleteFile(flist[i]);
            } else {
                flist[i].delete();
            }
        }
    }
}
