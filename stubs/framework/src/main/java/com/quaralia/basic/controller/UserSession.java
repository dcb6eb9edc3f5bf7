package com.quaralia.basic.controller;

/**
 * Stand-in of the framework's user session. Sign-in is not rebuilt: the signed-in user's display
 * name is the setting quaralia.user.displayName (default "admin").
 */
public class UserSession
{
    public String getDisplayName() {
        return System.getProperty("quaralia.user.displayName", "admin");
    }
}
