package com.quaralia.basic.controller.authorize;

/**
 * Stand-in of the framework's marker for request authorization handlers.
 */
public interface IAuthorize
{
}
