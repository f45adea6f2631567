/*
 * Checks two parts of the voice-command helper against settings stored for the application
 * context. Team keyword matching reads the home and away team names saved through
 * RecordTimeHelper. The made, undo and missed shot keywords are saved and then read back through
 * their getters. The stub server is started first with a null seed.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** Spoken team names pick the side to score for; the shot keywords the user sets are kept short. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BasketballVoiceCommandUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void teamKeywordMustBeSaidExactlyAndFollowsTheTeamName() {
        Context context = RuntimeEnvironment.getApplication();
        // The home name contains a space, yet "火箭" still matches below, so spacing in the saved
        // name does not block a match.
        RecordTimeHelper.setHomeTeamName(context, "火箭 队");
        RecordTimeHelper.setAwayTeamName(context, "湖人");

        assertTrue(BasketballVoiceCommandUtil.matchesTeamKeyword(context, "主队", true));
        assertTrue(BasketballVoiceCommandUtil.matchesTeamKeyword(context, "火箭", true));
        // A single character of the home name is also accepted for the home side.
        assertTrue(BasketballVoiceCommandUtil.matchesTeamKeyword(context, "火", true));
        assertTrue(BasketballVoiceCommandUtil.matchesTeamKeyword(context, "湖人", false));
        // The boolean selects the side: true checks the home team, so the away name fails there.
        assertFalse(BasketballVoiceCommandUtil.matchesTeamKeyword(context, "湖人", true));
        // A phrase that merely contains the team name does not match; the keyword must be the
        // whole utterance.
        assertFalse(BasketballVoiceCommandUtil.matchesTeamKeyword(context, "火箭队进球了", true));
    }

    @Test
    public void savedShotKeywordsAreTrimmedToFourCharactersAndBlankRestoresTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // Spaces are dropped before the four-character cut: "漂 亮 的 一 球" becomes "漂亮的一".
        BasketballVoiceCommandUtil.saveMadeKeyword(context, "漂 亮 的 一 球");
        assertEquals("漂亮的一", BasketballVoiceCommandUtil.getMadeKeyword(context));

        // A blank keyword falls back to the default undoWord.
        BasketballVoiceCommandUtil.saveUndoKeyword(context, "   ");
        assertEquals(BasketballVoiceCommandUtil.undoWord, BasketballVoiceCommandUtil.getUndoKeyword(context));
        // The missed keyword, never set here, reads as its default missedWord.
        assertEquals(BasketballVoiceCommandUtil.missedWord, BasketballVoiceCommandUtil.getMissedKeyword(context));
    }
}
