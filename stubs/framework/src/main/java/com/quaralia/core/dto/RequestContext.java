package com.quaralia.core.dto;

import java.util.List;

/**
 * Stand-in of the framework's request context: the components the page sent.
 */
public class RequestContext
{
    private final List<Component> components;

    public RequestContext(List<Component> components) {
        this.components = components;
    }

    public List<Component> getComponents() {
        return components;
    }
}
