/*
 * Stores the user's voice marker keyword list in shared preferences as a JSON array string, and
 * cleans keyword text. loadKeywords returns the default list when nothing is stored and parses the
 * JSON otherwise; saveKeywords normalizes before writing, so stored lists hold no blank or
 * duplicate entries. Each entry is a whitespace-normalized line that may hold several
 * space-separated words, which splitKeywords and firstKeyword read back.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.text.TextUtils;

import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

public final class VoiceMarkerKeywordUtil {

    public static final String PREF_KEY = "sp_voice_marker_keywords";

    public static final String[] DEFAULT_KEYWORDS = {
            "\u597d\u7403"
    };

    public static List<String> loadKeywords(Context context) {
        String raw = SharePreferenceUtils.getString(context, PREF_KEY);
        if (TextUtils.isEmpty(raw)) {
            // Only a missing or empty string gives the defaults; a saved empty list is stored as
            // "[]" and loads back as an empty list.
            return getDefaultKeywords();
        }
        return parseKeywordsJson(raw);
    }

    public static void saveKeywords(Context context, List<String> keywords) {
        JSONArray jsonArray = new JSONArray();
        for (String keyword : normalizeKeywords(keywords)) {
            jsonArray.put(keyword);
        }
        SharePreferenceUtils.saveString(context, PREF_KEY, jsonArray.toString());
    }

    public static List<String> getDefaultKeywords() {
        // A new mutable list is built on each call, so callers can edit it without touching
        // DEFAULT_KEYWORDS.
        List<String> defaults = new ArrayList<>();
        for (String keyword : DEFAULT_KEYWORDS) {
            defaults.add(keyword);
        }
        return defaults;
    }

    public static List<String> normalizeKeywords(List<String> keywords) {
        // Deduplication happens after each line is normalized, so ["a  b", "a b", " "] becomes ["a
        // b"], keeping first-seen order.
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        if (keywords != null) {
            for (String keyword : keywords) {
                String item = normalizeKeywordLine(keyword);
                if (!TextUtils.isEmpty(item)) {
                    normalized.add(item);
                }
            }
        }
        return new ArrayList<>(normalized);
    }

    public static List<String> splitKeywords(String keywordsLine) {
        List<String> keywords = new ArrayList<>();
        String normalized = normalizeKeywordLine(keywordsLine);
        if (TextUtils.isEmpty(normalized)) {
            return keywords;
        }
        // Splitting on a single space is enough because normalizeKeywordLine has already collapsed
        // all whitespace runs to one space.
        String[] pieces = normalized.split(" ");
        for (String piece : pieces) {
            if (!TextUtils.isEmpty(piece)) {
                keywords.add(piece);
            }
        }
        return keywords;
    }

    // Collapses whitespace and drops duplicate words, keeping first-seen order
    public static String normalizeKeywordLine(String keywordsLine) {
        if (TextUtils.isEmpty(keywordsLine)) {
            return "";
        }
        LinkedHashSet<String> pieces = new LinkedHashSet<>();
        // For example "  x  y x " yields the pieces x, y, x and returns "x y".
        String[] rawPieces = keywordsLine.trim().split("\\s+");
        for (String rawPiece : rawPieces) {
            String piece = rawPiece == null ? "" : rawPiece.trim();
            if (!TextUtils.isEmpty(piece)) {
                pieces.add(piece);
            }
        }
        return TextUtils.join(" ", pieces);
    }

    public static String firstKeyword(String keywordsLine) {
        List<String> keywords = splitKeywords(keywordsLine);
        return keywords.isEmpty() ? "" : keywords.get(0);
    }

    public static List<String> parseKeywordsJson(String raw) {
        List<String> keywords = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(raw);
            for (int index = 0; index < jsonArray.length(); index++) {
                // Entries that are empty after trimming are dropped before normalization.
                String keyword = jsonArray.optString(index, "").trim();
                if (!TextUtils.isEmpty(keyword)) {
                    keywords.add(keyword);
                }
            }
        } catch (Exception exception) {
            // Malformed JSON yields the default keywords instead of an empty list.
            return getDefaultKeywords();
        }
        // Normalizing again makes loaded entries follow the same format that saveKeywords writes.
        return normalizeKeywords(keywords);
    }
}
