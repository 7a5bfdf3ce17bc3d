/*
 * Stand-in for Facebook SDK 3's com.facebook.model.GraphUser (the sign-in service can't be had
 * here): the profile a signed-in user hands back. Tests and the start implement it and give it to
 * Session.setUser.
 */
package com.facebook.model;

import java.util.Map;

/**
 * Lacks the SDK's getMiddleName, getLink and getLocation, and extends no GraphObject.
 */
public interface GraphUser {

    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    /** "MM/dd/yyyy", or null. */
    String getBirthday();

    /** The raw profile: "email" a String, "hometown" a JSONObject with "name". */
    Map<String, Object> asMap();
}
