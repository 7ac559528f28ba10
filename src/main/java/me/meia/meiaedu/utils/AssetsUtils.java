/*
 * Reads a text file from the app's assets through the AssetManager and returns its contents as one
 * string.
 */
package me.meia.meiaedu.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * assets文件读取工具
 */

public class AssetsUtils {

    public static String readText(Context context, String filename){
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(filename)));
            String line;
            // Lines are appended without their line breaks. If opening or reading fails, the text
            // read so far is returned, which may be empty.
            while ((line = br.readLine()) != null){
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
