package com.quaralia.core.dto.model;

/**
 * Stand-in of the framework's option of a select list.
 */
public class SelectItem
{
    private final Object value;

    private final String text;

    public SelectItem(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
