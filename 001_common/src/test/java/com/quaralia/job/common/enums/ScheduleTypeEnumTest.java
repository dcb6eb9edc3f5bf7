package com.quaralia.job.common.enums;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.job.common.util.DateUtil;

import org.junit.jupiter.api.Test;

/**
 * Pins the text formats that the schedule checks accept. Days take a bare HH:mm; months take
 * HH:mm?list with days 1 to 31, and weeks the same with days 1 to 7. Hours and minutes take
 * HH:mm-HH:mm/step, and every time part is held to the two-digit 24-hour form of
 * DateUtil.checkHourAndMinute.
 */
class ScheduleTypeEnumTest {

    @Test
    void hourAndMinuteIsTwoDigitTwentyFourHourTime() {
        assertTrue(DateUtil.checkHourAndMinute("00:00"));
        assertTrue(DateUtil.checkHourAndMinute("23:59"));
        assertFalse(DateUtil.checkHourAndMinute("24:00"));
        assertFalse(DateUtil.checkHourAndMinute("12:60"));
        assertFalse(DateUtil.checkHourAndMinute("8:30"));
        assertFalse(DateUtil.checkHourAndMinute(null));
        // checkDay accepts 10:20 and rejects the same digits joined by a dash.
        assertTrue(ScheduleTypeEnum.checkDay("10:20"));
        assertFalse(ScheduleTypeEnum.checkDay("10-20"));
    }

    @Test
    void monthAndWeekTakeTimeThenDayList() {
        assertTrue(ScheduleTypeEnum.checkMonth("10:20?1,15,31"));
        assertFalse(ScheduleTypeEnum.checkMonth("10:20?1,32"));
        // An empty entry between commas fails, and so does an empty list after ?. A time outside
        // 00 to 23 before the ? also fails.
        assertFalse(ScheduleTypeEnum.checkMonth("10:20?1,,2"));
        assertFalse(ScheduleTypeEnum.checkMonth("10:20?"));
        assertFalse(ScheduleTypeEnum.checkMonth("25:20?1"));
        assertTrue(ScheduleTypeEnum.checkWeek("08:00?1,7"));
        // 0 and 8 lie outside the 1 to 7 range, and a time with no ? and no list is rejected.
        assertFalse(ScheduleTypeEnum.checkWeek("08:00?0"));
        assertFalse(ScheduleTypeEnum.checkWeek("08:00?8"));
        assertFalse(ScheduleTypeEnum.checkWeek("08:00"));
    }

    @Test
    void hourAndMinuteTakeRangeThenStep() {
        assertTrue(ScheduleTypeEnum.checkHour("08:00-18:00/2"));
        // The step after / must be present and numeric, and a single time with no range fails even
        // when it has a step.
        assertFalse(ScheduleTypeEnum.checkHour("08:00-18:00/x"));
        assertFalse(ScheduleTypeEnum.checkHour("08:00/2"));
        assertFalse(ScheduleTypeEnum.checkHour("08:00-18:00"));
        assertTrue(ScheduleTypeEnum.checkMinute("08:00-09:00/15"));
        // Both ends of the range need two-digit hours, so 9:00 fails where 09:00 would pass.
        assertFalse(ScheduleTypeEnum.checkMinute("08:00-9:00/15"));
        assertFalse(ScheduleTypeEnum.checkMinute("08:00-09:00/"));
    }
}
