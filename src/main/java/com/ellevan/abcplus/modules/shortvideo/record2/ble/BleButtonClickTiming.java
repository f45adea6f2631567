/*
 * Holds the timing rules for counting button clicks: a 50 ms debounce, an 850 ms window for
 * grouping clicks, and a click count capped at 4.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

final class BleButtonClickTiming {
  public static final long DEBOUNCE_MS = 50L;
  public static final long CLICK_WINDOW_MS = 850L;

  public BleButtonClickTiming() {
  }

  public static int nextClickCount(int currentClickCount) {
    // Saturates at 4: from 3 or from 4 the next count is 4.
    return Math.min(4, currentClickCount + 1);
  }

  public static long remainingClickWindow(long nowMs, long lastClickTimeMs) {
    // For example, now=1000 and last=400 leaves 850-600 = 250 ms; once the window has passed, the
    // result is 0, never negative.
    return Math.max(0L, CLICK_WINDOW_MS - (nowMs - lastClickTimeMs));
  }

  public static boolean isWithinDebounce(long nowMs, long lastClickTimeMs) {
    return nowMs - lastClickTimeMs < DEBOUNCE_MS;
  }
}
