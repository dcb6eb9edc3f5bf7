/*
 * Wraps one static ObjectMapper for JSON writing and reading. Each method catches any exception,
 * logs it at error level and returns null, so a null result can mean a failure as well as a JSON
 * null. ObjectMapper is thread-safe once configured, which lets every caller share the single
 * instance.
 */
package com.quaralia.job.common.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON 读写：出错时记录日志并返回 null，不抛受检异常；未知属性被忽略
 */
public class JacksonUtil {

    private static Logger logger = LoggerFactory.getLogger(JacksonUtil.class);

    /**
     * Configured once when the class loads. Later calls never reconfigure it, so the setting
     * applies to every read.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String writeValueAsString(Object obj) {
        try {
            return objectMapper.writeValueAsString(obj);
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    public static <T> T readValue(String json, TypeReference<T> typeReference) {
        try {
            return objectMapper.readValue(json, typeReference);
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 读取泛型类型，如 readValue(json, ReturnT.class, String.class) 得到 ReturnT&lt;String&gt;
     */
    public static <T> T readValue(String json, Class<?> parametrized, Class<?>... params) {
        try {
            // Builds the full generic type from the outer class and its arguments. This binds
            // content to the given argument type instead of a generic map.
            JavaType javaType = objectMapper.getTypeFactory().constructParametricType(parametrized, params);
            return objectMapper.readValue(json, javaType);
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
