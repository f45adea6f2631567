// Stand-in for AndroidSwipeLayout's Attributes (not served).
package com.daimajia.swipe.util;

public class Attributes {
    /** Single: opening a row closes the open one. Multiple: rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
