/*
 * Names the schedule kinds with display titles and offers format checks for the calendar-style
 * kinds. Month and week configs take the form "HH:mm?list", a day config is a bare time, and hour
 * and minute configs take the form "start-end/number". Each check hands the time parts to
 * DateUtil.checkHourAndMinute and reports malformed text as false. match maps a name to a constant
 * with a fallback supplied by the caller.
 */
package com.quaralia.job.common.enums;

import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.StringUtils;

public enum ScheduleTypeEnum {
    CRON("CRON"),
    RATE("固定频率"),
    DELAY("固定间隔"),
    MONTH("月调度"),
    WEEK("周调度"),
    DAY("天调度"),
    HOUR("小时调度"),
    MINUTE("分钟调度"),
    ;    

    private String title;
    
    private ScheduleTypeEnum(final String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    /**
     * An unknown or null name yields defaultItem.
     */
    public static ScheduleTypeEnum match(final String name,final ScheduleTypeEnum defaultItem) {
        for (final ScheduleTypeEnum item: values()) {
            if (item.name().equals(name)) { 
                return item;
            }
        }
        return defaultItem;
    }
    /**
     * 校验月调度配置
     */
    public static boolean checkMonth(String scheduleConf) {
    	//(小时:分钟)?(日列表，,分割)  =>  10:20?1,2,3,4
    	String[] scheduleConfArr = scheduleConf.split("\\?");
    	// The split pattern escapes '?' because split takes a regex. Example: "10:20?1,15" splits
    	// into "10:20" and "1,15", while a missing '?' or a second one fails this length check.
    	if(scheduleConfArr.length != 2) return false;
    	if(StringUtils.hasText(scheduleConfArr[0])==false || StringUtils.hasText(scheduleConfArr[1])==false) return false;
    	if(DateUtil.checkHourAndMinute(scheduleConfArr[0]) == false) return false;
        // Day numbers from 0 to 31 are accepted, so 0 passes while 32 or "a" fails. "1,,2" yields
        // an empty element that Integer.valueOf rejects, which gives false.
        String[] dayArr = scheduleConfArr[1].split(",");
    	try {
			for (String day : dayArr) {
				int intDay = Integer.valueOf(day);
				if (intDay < 0 || intDay > 31)
					return false;
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
    }
    /**
     * 校验周调度配置
     */
    public static boolean checkWeek(String scheduleConf) {
    	//(小时:分钟)?(周几列表 1-7，,分割)  =>  10:20?1,2,3,4
    	String[] scheduleConfArr = scheduleConf.split("\\?");
    	if(scheduleConfArr.length != 2) return false;
    	if(StringUtils.hasText(scheduleConfArr[0])==false || StringUtils.hasText(scheduleConfArr[1])==false) return false;
    	if(DateUtil.checkHourAndMinute(scheduleConfArr[0]) == false) return false;
        // Weekdays must lie in 1 to 7. Example: "08:00?1,7" passes and "08:00?0" fails.
        String[] dayArr = scheduleConfArr[1].split(",");
    	try {
			for (String day : dayArr) {
				int intDay = Integer.valueOf(day);
				if (intDay < 1 || intDay > 7)
					return false;
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
    }
    /**
     * 校验天调度配置
     */
    public static boolean checkDay(String scheduleConf) {
    	return DateUtil.checkHourAndMinute(scheduleConf);
    }
    /**
     * 校验小时调度配置
     */
    public static boolean checkHour(String scheduleConf) {
    	// Example "08:00-18:00/2": the '/' splits off the step, and the '-' splits the window into
    	// two times, each checked by DateUtil. The step only has to parse as an integer, so any
    	// integer, including 0 or a negative one, passes.
    	String[] scheduleConfArr = scheduleConf.split("/");
    	if(scheduleConfArr.length != 2) return false;
    	if(StringUtils.hasText(scheduleConfArr[0])==false || StringUtils.hasText(scheduleConfArr[1])==false) return false;
    	String[] timeArr = scheduleConfArr[0].split("-");
    	if(timeArr.length != 2) return false;
    	if(DateUtil.checkHourAndMinute(timeArr[0])==false || DateUtil.checkHourAndMinute(timeArr[1])==false) return false;
    	try {
    		 Integer.valueOf(scheduleConfArr[1]);
    		 return true;
    	} catch(NumberFormatException e) {
    		return false;
    	}
    }
    /**
     * 校验分钟调度配置
     */
    public static boolean checkMinute(String scheduleConf) {
    	// Same logic as checkHour, so nothing here tells a minute step from an hour step.
    	String[] scheduleConfArr = scheduleConf.split("/");
    	if(scheduleConfArr.length != 2) return false;
    	if(StringUtils.hasText(scheduleConfArr[0])==false || StringUtils.hasText(scheduleConfArr[1])==false) return false;
    	String[] timeArr = scheduleConfArr[0].split("-");
    	if(timeArr.length != 2) return false;
    	if(DateUtil.checkHourAndMinute(timeArr[0])==false || DateUtil.checkHourAndMinute(timeArr[1])==false) return false;
    	try {
    		 Integer.valueOf(scheduleConfArr[1]);
    		 return true;
    	} catch(NumberFormatException e) {
    		return false;
    	}
    }

}
