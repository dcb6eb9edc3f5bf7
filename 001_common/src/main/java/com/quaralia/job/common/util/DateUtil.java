/*
 * Converts between Date and three fixed text patterns, adds calendar days and checks an HH:mm
 * time. Every format and parse call builds its own SimpleDateFormat, so no formatter instance is
 * shared between threads. A null Date formats to null and a null string parses to null.
 */
package com.quaralia.job.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具；解析失败返回 null，不抛受检异常
 */
public class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String DATE = "yyyy-MM-dd";

    /**
     * 在 URL 查询串中直接传递的格式，不含空格等 URI 不接受的字符
     */
    private static final String TRANSFER_DATE_TIME = "yyyyMMddHHmmss";

    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME);
    }

    public static Date parseDateTime(String date) {
        return parse(date, DATE_TIME);
    }

    public static String formatDate(Date date) {
        return format(date, DATE);
    }

    public static String formatTransferDateTime(Date date) {
        return format(date, TRANSFER_DATE_TIME);
    }

    public static Date parseTransferDateTime(String date) {
        return parse(date, TRANSFER_DATE_TIME);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        // The Calendar rolls over month and year boundaries, so adding 1 day to Jan 31 gives Feb
        // 1, and a negative count moves backward.
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 是否为 "HH:mm" 格式的时分，如 08:30
     */
    public static boolean checkHourAndMinute(String hourAndMinute) {
        // Both parts need two digits: 00 to 23, then 00 to 59. So 08:30 passes, while 8:30, 24:00
        // and 12:60 fail, and null returns false.
        return hourAndMinute != null && hourAndMinute.matches("([01][0-9]|2[0-3]):[0-5][0-9]");
    }

    private static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            format.setLenient(false);
            return format.parse(date);
        }
        catch (ParseException e) {
            return null;
        }
    }
}
