// Stand-in for EaseUI's EaseMessageListItemStyle, old API: how message rows show names and bubbles.
package com.hyphenate.easeui.model.styles;

public class EaseMessageListItemStyle {
    private boolean showUserNick;

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }
}
