/*
 * Stand-in for the support library's android.support.v8.renderscript.Allocation (not served): a
 * small replacement holding a copy of a bitmap's pixels in Java.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final int mWidth;
    final int mHeight;
    final int[] mPixels;

    private Allocation(int width, int height) {
        mWidth = width;
        mHeight = height;
        mPixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(allocation.mPixels, 0, allocation.mWidth, 0, 0, allocation.mWidth, allocation.mHeight);
        return allocation;
    }

    public Element getElement() {
        return Element.ARGB_8888;
    }

    /** Writes the pixels into a bitmap of the same size. */
    public void copyTo(Bitmap bitmap) {
        // Skips the library's check that the bitmap matches this allocation in size and format.
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }
}
