/*
 * Parses date strings in the pattern yyyy-MM-dd HH:mm:ss with one shared formatter, and turns them
 * into states relative to the device clock, display strings, Calendar objects and millisecond
 * offsets. Most methods catch a parse failure, print its stack trace and fall back to a sentinel:
 * -1, an empty string, 0, or a Calendar holding the current time. getDateStr relies on getWeek to
 * name the weekday.
 */
package me.meia.meiaedu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static final int TIME_NOT_START = 0;
    public static final int TIME_ONGOING = 1;
    public static final int TIME_END = 2;

    /**
     * Every parse in this class uses this pattern, so input is expected to look like 2015-09-14
     * 08:30:00.
     */
    private static SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /*
     * 判断时间状态
     */
    public static int getTimeStates(String startTime,String endTime) {
        // Before start gives not started, after end gives ended, and strictly between gives
        // ongoing. If now equals start or end to the millisecond, no check matches and -1 is
        // returned; any exception also yields -1.
        try {
            Date start = mFormat.parse(startTime);
            Date end = mFormat.parse(endTime);
            Date now = new Date();
            if (now.getTime() < start.getTime()) {
                return TIME_NOT_START;
            }
            if(now.getTime() > end.getTime()) {
                return TIME_END;
            }
            if (now.getTime() > start.getTime() && now.getTime() < end.getTime()) {
                return TIME_ONGOING;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int getCurrTimeStates(String currTime) {
        try {
            // Ongoing here only when now equals the given instant to the millisecond.
            Date curr = mFormat.parse(currTime);
            Date now = new Date();
            if (now.getTime() < curr.getTime()) {
                return TIME_NOT_START;
            }
            if (now.getTime() > curr.getTime()) {
                return TIME_END;
            }
            if (now.getTime() == curr.getTime()) {
                return TIME_ONGOING;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 横线格式(2010-01-19)转换成斜线格式(2010/01/19)
     */
    public static String togglesFormat(String date) {
        // Keeps the time part, so 2010-01-19 08:00:00 becomes 2010/01/19 08:00:00; an unparsable
        // date gives an empty string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String str = "";
        try {
            Date d = mFormat.parse(date);
            str = format.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static Calendar getCalendar(String dateStr) {
        // If the string fails to parse, the calendar still holds the current time from getInstance
        // rather than being null.
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = mFormat.parse(dateStr);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
    /**
     * 时间字符串转成如 2015年9月14日
     */
    public static String getTimeStr(String time){
        StringBuffer sb = new StringBuffer()  ;
        try {
            Calendar calendar = Calendar.getInstance();
            Date date = mFormat.parse(time);
            calendar.setTime(date);
            // Calendar.MONTH counts from 0, hence the +1, so 2015-09-14 08:30:00 gives 2015年9月14日.
            return sb.append(calendar.get(Calendar.YEAR) + "年") .append(calendar.get(Calendar.MONTH) + 1 + "月")
                    .append(calendar.get(Calendar.DAY_OF_MONTH) + "日").toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  "";
    }
    /**
     * 获取 00：00格式
     * @return 00：00格式
     */
    public static String getHourMin(String time){
        // Characters 11 to 15 of the dashed pattern are HH:mm, so 2015-09-14 08:30:00 gives 08:30;
        // a string shorter than 16 characters throws StringIndexOutOfBoundsException.
        return time.substring(11,16);
    }

    /**
     * 获取显示时间
     */
    public static String getDateStr(String date, boolean withWeek) {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        try {
            // Builds labels such as 今天 08:05, 明天周一 08:05 or 9月14日 08:05; an unparsable date
            // returns an empty string.
            Calendar todayCa = Calendar.getInstance();
            todayCa.setTime(new Date());
            Calendar calendar = Calendar.getInstance();
            Date d = mFormat.parse(date);
            calendar.setTime(d);

            // 今天/明天/昨天只在同年同月内按日期判断
            boolean sameMonth = todayCa.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && todayCa.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);

            if (sameMonth && todayCa.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                sb.append("今天");

            } else if (sameMonth && calendar.get(Calendar.DAY_OF_MONTH) - todayCa.get(Calendar.DAY_OF_MONTH) == 1) {
                sb.append("明天");

            } else if (sameMonth && todayCa.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                sb.append("昨天");

            } else {
                sb.append(calendar.get(Calendar.MONTH) + 1 + "月");
                sb.append(calendar.get(Calendar.DAY_OF_MONTH) + "日");
            }

            if (withWeek) {
                // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting 1 fits
                // getWeek's 0-to-6 scale.
                sb.append(getWeek(calendar.get(Calendar.DAY_OF_WEEK) - 1));
            }

            // Pads single-digit hours and minutes, so 8:5 shows as 08:05.
            String str = calendar.get(Calendar.HOUR_OF_DAY)+"";
            sb.append(" "+ ( str.length() ==1?("0"+str):str) +":");
            str = calendar.get(Calendar.MINUTE)+"";
            sb.append((str.length()==1?("0"+str):str));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Whole days from today to the calendar's day: 0 today, 1 tomorrow, also across a month's or
     * a year's end.
     */
    public static int getDayCount(Calendar day) {
        // Works on a clone so zeroing the time fields leaves the caller's calendar unchanged.
        Calendar start = (Calendar) day.clone();
        Calendar today = Calendar.getInstance();
        for (Calendar calendar : new Calendar[]{start, today}) {
            // With both days cut to midnight, a 23-hour day gives 82800000 / 86400000 ≈ 0.96,
            // which rounds to 1.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        // a day of 23 or 25 hours at a clock change still rounds to whole days
        return Math.round((start.getTimeInMillis() - today.getTimeInMillis()) / 86400000f);
    }

    public static long getCurrSeek(long currTime,String startTime) {
        try {
            // Milliseconds from startTime to currTime; negative when currTime is earlier, and 0
            // when startTime fails to parse.
            Date date = mFormat.parse(startTime);
            long startMills = date.getTime();
            long currMills = new Date(currTime).getTime() ;
            return currMills - startMills;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getWeek(int weekDay){
        String w = "";
        // Any value outside 0 to 6 leaves the empty string.
        switch (weekDay){
            case 0:
                w = "周日";
                break;
            case 1:
                w = "周一";
                break;
            case 2:
                w = "周二";
                break;
            case 3:
                w = "周三";
                break;
            case 4:
                w = "周四";
                break;
            case 5:
                w = "周五";
                break;
            case 6:
                w = "周六";
                break;
        }
        return w;
    }

}
