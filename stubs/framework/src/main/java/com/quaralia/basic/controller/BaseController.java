package com.quaralia.basic.controller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the web framework's page controller base (the framework itself cannot be had). It
 * keeps the request parameters the host sets and the callback params a page answers with.
 */
public class BaseController
{
    private final Map<String, String> requestParameters = new HashMap<>();

    private final Map<String, Object> callbackParams = new LinkedHashMap<>();

    /**
     * The signed-in user; sign-in is not rebuilt, so the name comes from a setting.
     */
    protected UserSession userSession = new UserSession();

    /**
     * Null or "" lets the request through; any other text is the refusal shown to the user.
     */
    public String authorize(String cmd) {
        return null;
    }

    public void pageLoad() {
    }

    public void addCallbackParam(String key, Object value) {
        callbackParams.put(key, value);
    }

    /**
     * The value is sent URL-encoded (UTF-8), so any text survives the trip to the page.
     */
    public void addCallbackParamEncode(String key, String value) {
        try {
            callbackParams.put(key, value == null ? null : URLEncoder.encode(value, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Map<String, Object> getCallbackParams() {
        return callbackParams;
    }

    public String getRequestParameter(String name) {
        return requestParameters.get(name);
    }

    public void setRequestParameter(String name, String value) {
        requestParameters.put(name, value);
    }

    /**
     * Translation: one language only, so the text itself.
     */
    public String l(String text) {
        return text;
    }
}
