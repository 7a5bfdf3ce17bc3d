package com.jalrenex.activities.utils.interfaces;

/**
 * Error callback; onError receives no details about the failure.
 */
public interface FacilityServiceErrorListener {

    /**
     * Method that will be called on error
     */
    public void onError();

}
