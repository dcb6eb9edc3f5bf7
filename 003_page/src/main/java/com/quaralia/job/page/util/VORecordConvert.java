/*
 * Converts objects to Record maps by reading their fields through reflection, and Records back to
 * objects by a fastjson round trip.
 */
package com.quaralia.job.page.util;

import com.alibaba.fastjson.JSON;
import com.quaralia.core.grammar.Record;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VORecordConvert {

    private static final Logger logger = LoggerFactory.getLogger(VORecordConvert.class);

    public static Record VO2Record(Object vo) {
        Record record = new Record();
        // A null vo yields an empty Record, not null.
        if (vo != null) {
            Class<?> clazz = vo.getClass();
            // Only fields declared on the runtime class are copied, static ones included;
            // inherited fields are skipped.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    record.set(field.getName(), field.get(vo));
                } catch (IllegalAccessException e) {

                    logger.error("任务调度管理平台VORecordConvert工具类，vo对象转record出现问题：" + e);
                    // A single unreadable field discards the whole Record, so callers must handle
                    // null.
                    return null;
                }
            }
        }
        return record;

    }

    public static List<Record> vo2RecordList(List<?> voList) {
        if (voList == null) {
            return null;
        }
        List<Record> list = new ArrayList<>();
        for (Object vo : voList) {
            Record record = VO2Record(vo);
            // Null results are still added, so the output keeps the input's size and order.
            list.add(record);
        }
        return list;

    }

    public static <T> T Record2VO(Record record, Class<T> clazz) {
        try {
            // Values only reach fields whose names match keys in the JSON made from the Record.
            return JSON.parseObject(JSON.toJSONString(record), clazz);
        } catch (Exception e) {

            logger.error("任务调度管理平台VORecordConvert工具类，record转vo对象出现问题：" + e);
            return null;
        }

    }

}
