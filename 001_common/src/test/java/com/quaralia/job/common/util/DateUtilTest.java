/*
 * Checks the fourteen-digit transfer format: a whole-second time formats to digits that URI.create
 * accepts in a query, parses back to the same Date, and reprints in the readable layout.
 */
package com.quaralia.job.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilTest {

    @Test
    void transferFormatRoundTripsAndFitsInAQueryString() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.FEBRUARY, 29, 23, 5, 9);
        // Millis must be zero, because the text keeps only whole seconds.
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        String text = DateUtil.formatTransferDateTime(date);
        assertEquals("20240229230509", text);
        URI.create("http://127.0.0.1/api?time=" + text);
        assertEquals(date, DateUtil.parseTransferDateTime(text));
        assertEquals("2024-02-29 23:05:09", DateUtil.formatDateTime(DateUtil.parseTransferDateTime(text)));
        assertNull(DateUtil.parseTransferDateTime("2024-02-29 23:05:09"));
        // 2023 has no 29 February, so parsing yields null.
        assertNull(DateUtil.parseTransferDateTime("20230229230509"));
    }
}
