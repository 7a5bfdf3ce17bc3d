/*
 * Stand-in for Facebook SDK 3's com.facebook.Response (the sign-in service can't be had here): the
 * reply to a Request; the app reads nothing from it.
 */
package com.facebook;

/**
 * Lacks the SDK's getError and getGraphObject.
 */
public class Response {

    Response() {
    }
}
