package com.ellevan.abcplus.widget.popwindow;

/**
 * Texts that stand for a forwarded ("letter") post's media in place of its content.
 */
public final class LetterPopWindow {
    public static final String PIC = "[图片]";
    public static final String VIDEO = "[视频]";

    private LetterPopWindow() {
    }
}
