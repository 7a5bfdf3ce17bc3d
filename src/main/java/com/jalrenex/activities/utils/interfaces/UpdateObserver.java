package com.jalrenex.activities.utils.interfaces;

/**
 * Refresh signal without payload; implementers must reload their own data.
 */
public interface UpdateObserver {

    /**
     * Method that will be called when the data should be refreshed
     */

    public abstract void updateData();

}
