/*
 * Stand-in for the support library's android.support.v8.renderscript.RenderScript (not served): a
 * small replacement whose scripts run in Java, so the context holds nothing.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        // Ignores the context, where the library creates a native one.
        return new RenderScript();
    }

    public void destroy() {
    }
}
