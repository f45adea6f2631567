// Stand-in for the old EaseUI's EaseChatExtendMenu (the served 3.9.2 follows a newer API): the grid of extra
// actions under the chat input; this app registers none.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.GridLayout;

public class EaseChatExtendMenu extends GridLayout {
    public EaseChatExtendMenu(Context context) {
        super(context);
    }

    public void init() {
        setColumnCount(4);
    }
}
