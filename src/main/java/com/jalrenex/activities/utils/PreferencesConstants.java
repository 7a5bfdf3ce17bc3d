/*
 * Holds a preference key constant for the app's first start.
 */
package com.jalrenex.activities.utils;

public class PreferencesConstants {

    public final static String IS_FIRST_START = "first_start";
}
