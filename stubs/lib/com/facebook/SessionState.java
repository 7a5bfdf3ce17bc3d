/*
 * Stand-in for Facebook SDK 3's com.facebook.SessionState (the sign-in service can't be had here):
 * the states the stand-in Session goes through.
 */
package com.facebook;

/**
 * Lacks the SDK's CREATED, OPENING and token-updated states.
 */
public enum SessionState {
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this != OPENED;
    }
}
