/*
 * Part of the scheduler stand-in (see SchedulerStub): one request's query parameters and body.
 */
package com.quaralia.job.stub.scheduler;

import com.quaralia.job.common.util.DateUtil;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.StringUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubRequest {

    private final Map<String, String> params = new LinkedHashMap<>();

    private final String body;

    public StubRequest(String rawQuery, String body) throws UnsupportedEncodingException {
        this.body = body;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                params.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    public Map<String, String> params() {
        return params;
    }

    public String param(String name) {
        return params.get(name);
    }

    /**
     * The parameter, or a failure naming it when it is blank.
     */
    public String required(String name) {
        String value = params.get(name);
        if (!StringUtils.hasText(value)) {
            throw new IllegalArgumentException("参数" + name + "为空");
        }
        return value;
    }

    public Integer intParam(String name) {
        String value = params.get(name);
        return StringUtils.hasText(value) ? Integer.valueOf(value.trim()) : null;
    }

    public Long longParam(String name) {
        String value = params.get(name);
        return StringUtils.hasText(value) ? Long.valueOf(value.trim()) : null;
    }

    /**
     * A date sent in DateUtil's transfer format.
     */
    public Date dateParam(String name) {
        String value = params.get(name);
        return StringUtils.hasText(value) ? DateUtil.parseTransferDateTime(value.trim()) : null;
    }

    public String body() {
        return body;
    }

    public <T> T body(Class<T> type) {
        return JacksonUtil.readValue(body, type);
    }

    public <T> T body(TypeReference<T> type) {
        return JacksonUtil.readValue(body, type);
    }

    public Map<String, Object> bodyMap() {
        Map<String, Object> map = body(new TypeReference<Map<String, Object>>() {});
        return map == null ? new LinkedHashMap<String, Object>() : map;
    }
}
