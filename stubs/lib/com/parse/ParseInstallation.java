/*
 * Stand-in for the Parse SDK's com.parse.ParseInstallation (its server can't be had here): this
 * device's one installation, kept in memory.
 */
package com.parse;

public class ParseInstallation extends ParseObject {

    private static final ParseInstallation sCurrent = new ParseInstallation();

    private ParseInstallation() {
    }

    public static ParseInstallation getCurrentInstallation() {
        return sCurrent;
    }

    /** A query over installations, e.g. to pick who a push goes to. */
    public static ParseQuery<ParseInstallation> getQuery() {
        return new ParseQuery<>();
    }
}
