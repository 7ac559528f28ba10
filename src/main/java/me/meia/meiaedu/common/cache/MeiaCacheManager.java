/*
 * Stores a search history and one last-watched course in preferences with no in-memory copy, so
 * every read parses storage again. The history lives in a single "&"-joined string: adding
 * prepends a key, and deleting rebuilds the string from the remaining list. The last-watched
 * course is a JSON string of me.meia.meiaedu.bean.CourseDetailResult that each add overwrites.
 */
package me.meia.meiaedu.common.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.meia.meiaedu.bean.CourseDetailResult;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.SharedPreferencedUtils;
import me.meia.meiaedu.common.utils.StringUtils;

public class MeiaCacheManager {

    private static final String KEY_SEAR_HISTORY = "history_search";
    private static final String KEY_LAST_WATCH = "last_watch";

    // Search history is stored as one string, newest first, joined by "&"
    public static List<String> getCachedHistoryKey(Context context) {
        String keys = (String) SharedPreferencedUtils.getData(context, KEY_SEAR_HISTORY, "");

        // Returns null, not an empty list, when nothing is stored, and a key that contains "&"
        // reads back as several entries.
        List<String> list = null;
        if (!StringUtils.isEmpty(keys)) {
            String[] split = keys.split("&");
            list = new ArrayList<>();
            for (String s : split) {
                list.add(s);
            }
        }

        return list;
    }

    public static void addCachedHistoryKey(Context context, String key) {
        List<String> cachedHistoryKey = getCachedHistoryKey(context);
        if (cachedHistoryKey!=null) {
            Iterator<String> iterator = cachedHistoryKey.iterator();
            while (iterator.hasNext()) {
                // The new key goes first, with no duplicate check or size limit: adding "a" to
                // "b&c" stores "a&b&c".
                key += "&"+iterator.next();
            }
        }
        SharedPreferencedUtils.saveData(context,KEY_SEAR_HISTORY,key);
    }

    public static void delCachedHistoryKey(Context context, int position) {
        List<String> cachedHistoryKey = getCachedHistoryKey(context);
        // Needs a stored history and 0 <= position < size. Removing index 1 from "a&b&c" rebuilds
        // "a&c", and removing the only entry leaves keys null, which is saved as an empty string.
        cachedHistoryKey.remove(position);
        String keys = null;
        for (int i = 0; cachedHistoryKey != null && i < cachedHistoryKey.size(); i++) {
            if (i==0) {
                keys = cachedHistoryKey.get(i);
            } else {
                keys += "&"+cachedHistoryKey.get(i);
            }
        }
        SharedPreferencedUtils.saveData(context, KEY_SEAR_HISTORY, keys==null?"":keys);
    }

    public static CourseDetailResult getCachedLastWatch(Context context) {
        String watchResultJson = (String) SharedPreferencedUtils.getData(context
                , KEY_LAST_WATCH, "");
        CourseDetailResult courseDetailResult = null;
        if (!StringUtils.isEmpty(watchResultJson)) {
            courseDetailResult = JsonUtils.toObject(watchResultJson, CourseDetailResult.class);
        }
        return courseDetailResult;
    }

    public static void addCachedLastWatch(Context context
            , CourseDetailResult courseDetailResult) {
        // A null result is ignored, so the stored course cannot be cleared through this method.
        if (courseDetailResult==null) {
            return;
        }

        SharedPreferencedUtils.saveData(context, KEY_LAST_WATCH, JsonUtils.toJson(courseDetailResult));
    }
}
