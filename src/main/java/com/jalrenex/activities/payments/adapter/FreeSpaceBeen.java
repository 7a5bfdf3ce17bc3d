/*
 * Plain holder pairing a count with an availability flag. Only the flag can change after
 * construction, and toString gives the count as text.
 */
package com.jalrenex.activities.payments.adapter;

/**
 * One row of the quantity spinner: a number of spaces and whether that many are still free.
 */
public class FreeSpaceBeen {
    /**
     * Set only in the constructor; there is no setter.
     */
    private int mPosition;
    private boolean mAvailable;

    public FreeSpaceBeen(int position, boolean available) {
        mPosition = position;
        mAvailable = available;
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        mAvailable = available;
    }

    /**
     * The spinner's selected item is compared as text with "0", so this is the bare number.
     */
    @Override
    public String toString() {
        return String.valueOf(mPosition);
    }
}
