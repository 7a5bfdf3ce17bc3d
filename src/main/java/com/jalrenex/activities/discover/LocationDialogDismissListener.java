/*
 * Callback that runs when a location dialog is dismissed.
 */
package com.jalrenex.activities.discover;

public interface LocationDialogDismissListener {
	void onPopupDismiss();
}
