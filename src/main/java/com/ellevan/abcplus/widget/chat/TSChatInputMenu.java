/*
 * Chat input menu that fills its containers with its own primary menu and an emoji menu, then sets
 * up the chat and extend menus. When init gets no emoji groups, getEmoji reads the emoji.json
 * asset into a map and cleans each key. createData then turns the pairs into one Unicode emoji
 * group.
 */
package com.ellevan.abcplus.widget.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.ellevan.abcplus.R;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenuBase;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.cydatra.emoji.EomjiSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TSChatInputMenu extends EaseChatInputMenu {
    public TSChatInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pairs the lists by index, so shortNamesList must be at least as long as emoTextList or get
     * throws; empty lists give an empty result.
     */
    private List<EaseEmojicon> createData(List<String> emoTextList, List<String> shortNamesList) {
        List<EaseEmojicon> emojiconList = new ArrayList();
        for (int index = 0; index < emoTextList.size(); index++) {
            EaseEmojicon emojicon = new EaseEmojicon(emoTextList.get(index), shortNamesList.get(index), EaseEmojicon.Type.UNICODE);
            emojiconList.add(emojicon);
        }
        return emojiconList;
    }

    private List<EaseEmojicon> getEmoji() {
        Map<String, String> emoji = EomjiSource.parseEmojiMap(EomjiSource.readAsset("emoji.json", getContext()));
        List<String> emoTextList = new ArrayList();
        List<String> shortNamesList = new ArrayList();
        for (Map.Entry<String, String> entry : emoji.entrySet()) {
            // Removes every double quote and all whitespace from the key, so a key stored as
            // quoted text with spaces becomes just its characters.
            emoTextList.add(entry.getKey().replaceAll("\"", "").replaceAll("\\s*", ""));
            shortNamesList.add(entry.getValue());
        }
        return createData(emoTextList, shortNamesList);
    }

    @Override
    public void init(List<EaseEmojiconGroupEntity> groupList) {
        // A second call returns here, so the same views are not added to their containers twice.
        if (inited) {
            return;
        }
        if (chatPrimaryMenu == null) {
            chatPrimaryMenu = setPrimaryMenuView();
        }
        primaryMenuContainer.addView(chatPrimaryMenu);

        if (emojiconMenu == null) {
            emojiconMenu = (EaseEmojiconMenu) layoutInflater.inflate(R.layout.ease_layout_emojicon_menu, null);
            // A supplied groupList is used as is; only null gets the default group.
            if (groupList == null) {
                groupList = new ArrayList<EaseEmojiconGroupEntity>();
                groupList.add(new EaseEmojiconGroupEntity(R.drawable.ee_1, getEmoji(), EaseEmojicon.Type.UNICODE));
            }
            ((EaseEmojiconMenu) emojiconMenu).init(groupList);
        }
        emojiconMenuContainer.addView(emojiconMenu);

        processChatMenu();

        chatExtendMenu.init();

        // Set last, so a call that throws before this point leaves inited false.
        inited = true;
    }

    @Override
    public EaseChatPrimaryMenuBase setPrimaryMenuView() {
        // The layout's root must be a TSChatPrimaryMenu, or the cast throws ClassCastException.
        return (TSChatPrimaryMenu) layoutInflater.inflate(R.layout.view_ts_chat_primary_menu, null);
    }

    public TSChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TSChatInputMenu(Context context) {
        super(context);
    }
}
