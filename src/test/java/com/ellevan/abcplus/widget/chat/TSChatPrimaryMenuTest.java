/*
 * Inflates the chat input menu from its layout and checks that onEmojiconInputEvent puts the emoji
 * at the cursor, or over the selected range when one is selected.
 */
package com.ellevan.abcplus.widget.chat;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import com.ellevan.abcplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TSChatPrimaryMenuTest {

    @Test
    public void pickedEmojiGoesInAtTheCursorReplacingTheSelection() {
        TSChatPrimaryMenu menu = (TSChatPrimaryMenu) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.view_ts_chat_primary_menu, null);
        menu.getEditText().setText("好球");
        // The cursor sits between the two characters, so the emoji lands in the middle.
        menu.getEditText().setSelection(1);
        menu.onEmojiconInputEvent("👍");
        assertEquals("好👍球", menu.getEditText().getText().toString());

        // With the first character selected, the next emoji replaces it instead of being inserted
        // beside it.
        menu.getEditText().setSelection(0, 1);
        menu.onEmojiconInputEvent("🏀");
        assertEquals("🏀👍球", menu.getEditText().getText().toString());
    }
}
