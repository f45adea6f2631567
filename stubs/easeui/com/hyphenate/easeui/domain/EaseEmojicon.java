// Stand-in for EaseUI's EaseEmojicon, old API (the served 3.9.2 has no UNICODE type): one emoji of the emoji menu.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    public enum Type {
        NORMAL, BIG_EXPRESSION, UNICODE
    }

    private final String emojiText;
    private final String name;
    private final Type type;

    public EaseEmojicon(String emojiText, String name, Type type) {
        this.emojiText = emojiText;
        this.name = name;
        this.type = type;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }
}
