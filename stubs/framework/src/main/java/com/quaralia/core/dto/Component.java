package com.quaralia.core.dto;

/**
 * Stand-in of the framework's page component sent with a request: only its id.
 */
public class Component
{
    private final String id;

    public Component(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
