/*
 * Stand-in for the support library's android.support.v8.renderscript.ScriptIntrinsicBlur (not
 * served): a small replacement blurring in Java with a box blur of the given radius, run across
 * then down.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation mInput;
    private float mRadius = 5;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    /**
     * Takes any radius with no range check, while the support library throws for a radius that is
     * not above 0 or is above 25.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    /** Blurs the input into output, which may be the input itself; both are the same size. */
    public void forEach(Allocation output) {
        // Averages a plain box of 2×radius+1 pixels, first across and then down, where the support
        // library applies a Gaussian blur.
        int width = mInput.mWidth;
        int height = mInput.mHeight;
        int radius = Math.round(mRadius);
        int[] across = new int[mInput.mPixels.length];
        for (int y = 0; y < height; y++) {
            blurLine(mInput.mPixels, across, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(across, output.mPixels, x, width, height, radius);
        }
    }

    /**
     * Sets each of the count pixels from start on, step apart, to the average of the pixels within
     * radius of it, the line's end pixels standing in for those past its ends.
     */
    private static void blurLine(int[] src, int[] dst, int start, int step, int count, int radius) {
        int size = 2 * radius + 1;
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = src[start + clamp(i, count) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            b += p & 0xFF;
        }
        for (int i = 0; i < count; i++) {
            dst[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
            int out = src[start + clamp(i - radius, count) * step];
            int in = src[start + clamp(i + radius + 1, count) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            b += (in & 0xFF) - (out & 0xFF);
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : i >= count ? count - 1 : i;
    }
}
