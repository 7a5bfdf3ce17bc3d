/*
 * Lets a host hand its SlidingMenu to code that needs it.
 */
package com.jalrenex.activities.utils.interfaces;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public interface SlidingMenuInterface {

	SlidingMenu getSlidingMenu();
}
