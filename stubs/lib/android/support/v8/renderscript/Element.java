/*
 * Stand-in for the support library's android.support.v8.renderscript.Element (not served): the
 * one element kind this replacement handles, an ARGB pixel.
 */
package android.support.v8.renderscript;

public class Element {

    /**
     * Shared and context-free, unlike the library's per-context elements.
     */
    static final Element ARGB_8888 = new Element();

    private Element() {
    }
}
