/*
 * Turns off the show and hide animation of a framework action bar through one reflective call, and
 * leaves the bar as it was when the runtime offers no such method.
 */
package com.jalrenex.activities.utils;

import android.app.ActionBar;

/**
 * Helpers for the framework action bar.
 */
public class ActionBarUtil {

    /**
     * Switches off the slide animation the action bar plays when shown or hidden. The method is
     * hidden from the SDK, so it is called by reflection; where the runtime lacks it, the bar
     * keeps its default animation.
     */
    public static void disableShowHideAnimation(ActionBar actionBar) {
        try {
            // getMethod finds only public methods, inherited ones included, so a runtime without
            // this exact signature ends in the catch and nothing changes.
            actionBar.getClass().getMethod("setShowHideAnimationEnabled", boolean.class)
                    .invoke(actionBar, false);
        } catch (Exception e) {
            // not available on this runtime
        }
    }
}
