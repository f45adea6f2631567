/*
 * Reads and saves the three scoring voice keywords (made shot, missed shot and undo) in shared
 * preferences, and builds the team keyword lists that a speech transcript is matched against.
 * Every keyword passes through normalizeKeyword on both save and load, so whitespace is removed,
 * the length is capped and a blank value becomes the built-in default. Team keywords combine fixed
 * side words with prefixes of the home or away team name that RecordTimeHelper supplies.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class BasketballVoiceCommandUtil {
    /**
     * Preference keys paired with the defaults below; the typed getters and savers always pass
     * matching key/default pairs into loadKeyword and saveKeyword.
     */
    public static final String shotMadeKeywordKey = "sp_basketball_shot_made_keyword";
    public static final String shotMissedKeywordKey = "sp_basketball_shot_missed_keyword";
    public static final String undoKeywordKey = "sp_voice_score_undo_keyword";

    public static final String madeWord = "好球";
    public static final String missedWord = "没有";
    public static final String undoWord = "撤回";

    /**
     * Cap applied by normalizeKeyword after whitespace removal, e.g. "a b c d e" becomes "abcde"
     * and is cut to "abcd".
     */
    public static final int maxKeywordLength = 4;

    /**
     * The LinkedHashSet keeps insertion order and drops repeats, so a two-character name "AB"
     * yields ["A", "AB"] because the full name equals the two-character prefix. A one-character
     * name yields one entry, and a null or blank name yields an empty list.
     */
    @NonNull
    public static List<String> getNameKeywords(Context context, boolean homeTeam) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        String teamName = homeTeam ? RecordTimeHelper.getHomeTeamName(context) : RecordTimeHelper.getAwayTeamName(context);
        String normalized = teamName == null ? "" : teamName.replaceAll("\\s+", "").trim();
        if (!TextUtils.isEmpty(normalized)) {
            result.add(normalized.substring(0, 1));
            if (normalized.length() >= 2) {
                result.add(normalized.substring(0, 2));
            }
            result.add(normalized);
        }
        return new ArrayList<>(result);
    }

    @NonNull
    public static String getUndoKeyword(Context context) {
        return loadKeyword(context, undoKeywordKey, undoWord);
    }

    @NonNull
    public static String getMadeKeyword(Context context) {
        return loadKeyword(context, shotMadeKeywordKey, madeWord);
    }

    @NonNull
    public static String getMissedKeyword(Context context) {
        return loadKeyword(context, shotMissedKeywordKey, missedWord);
    }

    /**
     * Fixed side words come first, then the name keywords, with duplicates removed. secondBar is
     * passed straight through as homeTeam, so the second bar is matched against the home team's
     * name.
     */
    @NonNull
    public static List<String> getTeamKeywords(Context context, boolean secondBar) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(secondBar ? "主" : "客");
        result.add(secondBar ? "主队" : "客队");
        result.addAll(getNameKeywords(context, secondBar));
        return new ArrayList<>(result);
    }

    /**
     * Matching is whole-string equality, so the transcript must equal one keyword exactly; a
     * transcript that only contains a keyword does not match.
     */
    public static boolean matchesTeamKeyword(Context context, @NonNull String transcript, boolean secondBar) {
        List<String> keywords = getTeamKeywords(context, secondBar);
        for (String keyword : keywords) {
            if (TextUtils.equals(transcript, keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A blank result returns defaultValue as given, without truncating it; only non-blank input is
     * cut to maxKeywordLength.
     */
    @NonNull
    public static String normalizeKeyword(String keyword, String defaultValue) {
        String normalized = keyword == null ? "" : keyword.replaceAll("\\s+", "").trim();
        if (TextUtils.isEmpty(normalized)) {
            return defaultValue;
        }
        return normalized.length() > maxKeywordLength ? normalized.substring(0, maxKeywordLength) : normalized;
    }

    /**
     * A null context skips the preference read. The stored value is normalized again on load, so a
     * blank or over-long stored string still yields a usable keyword.
     */
    @NonNull
    public static String loadKeyword(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        String saved = SharePreferenceUtils.getString(context, key);
        return normalizeKeyword(saved, defaultValue);
    }

    /**
     * Blank input stores the default itself, so a later load returns the default rather than an
     * empty keyword.
     */
    public static void saveKeyword(Context context, String key, String value, String defaultValue) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.saveString(context, key, normalizeKeyword(value, defaultValue));
    }

    public static void saveUndoKeyword(Context context, String value) {
        saveKeyword(context, undoKeywordKey, value, undoWord);
    }

    public static void saveMadeKeyword(Context context, String value) {
        saveKeyword(context, shotMadeKeywordKey, value, madeWord);
    }

    public static void saveMissedKeyword(Context context, String value) {
        saveKeyword(context, shotMissedKeywordKey, value, missedWord);
    }
}
