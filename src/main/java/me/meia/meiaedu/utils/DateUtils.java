/*
 * Formats and parses dates through two shared SimpleDateFormat patterns, one for full timestamps
 * and one for the year alone.
 */
package me.meia.meiaedu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理日期的工具类
 */

public class DateUtils {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

    public static String getYearStr(Date date){
        return sdf.format(date);
    }

    public static Date parseDate(String str){
        return parse(str,dateFormat);
    }

    /**
     * Yields null rather than throwing when the text doesn't fit the pattern.
     */
    public static Date parse(String str ,SimpleDateFormat sdf){
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fields other than the year take SimpleDateFormat defaults, giving midnight on the first day
     * of that year.
     */
    public static Date getYearDate(String str){
        return parse(str,sdf);
    }
}
