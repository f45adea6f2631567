// Stand-in for the old EaseUI's EaseChatInputMenu (the served 3.9.2 keeps it elsewhere and follows a newer API):
// the chat input area: a text-input bar, an emoji menu under it and a menu of extra actions.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;

import java.util.List;

public class EaseChatInputMenu extends LinearLayout {
    protected FrameLayout primaryMenuContainer;
    protected FrameLayout emojiconMenuContainer;
    protected EaseChatPrimaryMenuBase chatPrimaryMenu;
    protected View emojiconMenu;
    protected EaseChatExtendMenu chatExtendMenu;
    protected LayoutInflater layoutInflater;
    protected boolean inited;

    public EaseChatInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatInputMenu(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        layoutInflater = LayoutInflater.from(context);
        primaryMenuContainer = new FrameLayout(context);
        emojiconMenuContainer = new FrameLayout(context);
        emojiconMenuContainer.setVisibility(GONE);
        chatExtendMenu = new EaseChatExtendMenu(context);
        chatExtendMenu.setVisibility(GONE);
        addView(primaryMenuContainer);
        addView(emojiconMenuContainer);
        addView(chatExtendMenu);
    }

    /** The text-input bar to use; subclasses give their own. */
    public EaseChatPrimaryMenuBase setPrimaryMenuView() {
        return chatPrimaryMenu;
    }

    public void init(List<EaseEmojiconGroupEntity> groupList) {
        if (inited) return;
        if (chatPrimaryMenu == null) chatPrimaryMenu = setPrimaryMenuView();
        if (chatPrimaryMenu != null) primaryMenuContainer.addView(chatPrimaryMenu);
        processChatMenu();
        chatExtendMenu.init();
        inited = true;
    }

    /** Emojis picked in the emoji menu go into the text-input bar. */
    protected void processChatMenu() {
        if (emojiconMenu instanceof EaseEmojiconMenu) {
            ((EaseEmojiconMenu) emojiconMenu).setEmojiconMenuListener(emojicon -> {
                if (chatPrimaryMenu != null) chatPrimaryMenu.onEmojiconInputEvent(emojicon.getEmojiText());
            });
        }
    }
}
