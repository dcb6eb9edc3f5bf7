package com.quaralia.core.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in of the framework's date helpers that 003_page calls.
 */
public class EpointDateUtil
{
    public static String convertDate2String(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss"; text that is blank or not in that form gives null.
     */
    public static Date convertString2Date(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim());
        }
        catch (ParseException e) {
            return null;
        }
    }
}
