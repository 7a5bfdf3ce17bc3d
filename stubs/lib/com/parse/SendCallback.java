/*
 * Stand-in for the Parse SDK's com.parse.SendCallback (its push server can't be had here).
 */
package com.parse;

public interface SendCallback {

    /** e is null when the push was sent. */
    void done(ParseException e);
}
