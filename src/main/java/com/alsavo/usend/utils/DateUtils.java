/*
 * Converts between timestamps and the date text used elsewhere in the app. addDay and dateToStamp
 * share DAY_PATTERN, so text built from addDay plus an hour and minute parses back to seconds. The
 * stampTo methods take milliseconds as a string. All formatting uses the device's default time
 * zone.
 */
package com.alsavo.usend.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：时间戳 <-> 文字
 */
public class DateUtils {

    //addDay 给出的日期格式，后面接 "8时" "01分"
    private static final String DAY_PATTERN = "yyyy年MM月dd日 ";

    /**
     * 今天加 days 天的日期文字，如 "2024年05月01日 "
     */
    public static String addDay(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar carries overflow into month and year, so adding 1 day to the last day of a
        // month gives the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 把 addDay(n) + "8时" + "01分" 这样的文字转成时间戳（秒）
     */
    public static String dateToStamp(String text) throws ParseException {
        // H accepts one or two digits, so "8时" and "18时" both parse. The space at the end of
        // DAY_PATTERN must be present in the text, or parse throws ParseException.
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN + "H时mm分", Locale.CHINA);
        Date date = format.parse(text);
        // Integer division drops the milliseconds, giving whole seconds.
        return String.valueOf(date.getTime() / 1000);
    }

    /**
     * 当前时间（秒）
     */
    public static long getTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 毫秒时间戳转成 "yyyy-MM-dd HH:mm"
     */
    public static String stampToDate(String millis) {
        // Long.valueOf throws NumberFormatException for text that is not a whole number, so
        // callers must pass digits only.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.valueOf(millis)));
    }

    /**
     * 毫秒时间戳转成 "yyyy-MM-dd HH:mm:ss"
     */
    public static String stampToDates(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.valueOf(millis)));
    }
}
