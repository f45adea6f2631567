/*
 * Holds the match details for one session and converts them between a flat JSON object used for
 * storage and a labelled multi-line text block. Every field defaults to an empty string and
 * parsing never throws, so callers always get a usable instance. The JSON keys match the field
 * names, so toJson output parses back through fromJson.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class AiMatchInfo {
    /**
     * All nine fields start as "", so a fresh instance, or one parsed from bad input, reports true
     * from isEmpty().
     */
    public String eventName = "";
    public String venueName = "";
    public String matchDate = "";
    public String homeTeamName = "";
    public String awayTeamName = "";
    public String homePlayers = "";
    public String awayPlayers = "";
    public String extraNotes = "";
    public String sportScene = "";

    /**
     * A null or empty input returns the default instance without trying to parse.
     */
    @NonNull
    public static AiMatchInfo fromJson(@Nullable String raw) {
        AiMatchInfo info = new AiMatchInfo();
        if (TextUtils.isEmpty(raw)) {
            return info;
        }
        try {
            // If the string is not valid JSON, the constructor throws and every field keeps its
            // default; keys that are absent also fall back to "".
            JSONObject json = new JSONObject(raw);
            info.eventName = json.optString("eventName", "");
            info.venueName = json.optString("venueName", "");
            info.matchDate = json.optString("matchDate", "");
            info.homeTeamName = json.optString("homeTeamName", "");
            info.awayTeamName = json.optString("awayTeamName", "");
            info.homePlayers = json.optString("homePlayers", "");
            info.awayPlayers = json.optString("awayPlayers", "");
            info.extraNotes = json.optString("extraNotes", "");
            info.sportScene = json.optString("sportScene", "");
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * Null or empty values write nothing, so toDisplayText leaves unset fields out entirely. Other
     * values are trimmed and written as the label, a full-width colon, the value and a newline.
     */
    public static void appendField(@NonNull StringBuilder builder, @NonNull String label,
                                   @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        builder.append(label).append("：").append(value.trim()).append('\n');
    }

    @NonNull
    public static String trimOrEmpty(@Nullable String value) {
        return value == null ? "" : value.trim();
    }

    public boolean isEmpty() {
        // Uses TextUtils.isEmpty, so a field holding only spaces makes the info count as
        // non-empty, even though toJson would trim that field to "".
        return TextUtils.isEmpty(eventName)
                && TextUtils.isEmpty(venueName)
                && TextUtils.isEmpty(matchDate)
                && TextUtils.isEmpty(homeTeamName)
                && TextUtils.isEmpty(awayTeamName)
                && TextUtils.isEmpty(homePlayers)
                && TextUtils.isEmpty(awayPlayers)
                && TextUtils.isEmpty(extraNotes)
                && TextUtils.isEmpty(sportScene);
    }

    @NonNull
    public String toJson() {
        // Writes every key, including empty ones, with trimmed values. If building fails it
        // returns "{}", which fromJson parses into an all-empty instance.
        try {
            JSONObject json = new JSONObject();
            json.put("eventName", trimOrEmpty(eventName));
            json.put("venueName", trimOrEmpty(venueName));
            json.put("matchDate", trimOrEmpty(matchDate));
            json.put("homeTeamName", trimOrEmpty(homeTeamName));
            json.put("awayTeamName", trimOrEmpty(awayTeamName));
            json.put("homePlayers", trimOrEmpty(homePlayers));
            json.put("awayPlayers", trimOrEmpty(awayPlayers));
            json.put("extraNotes", trimOrEmpty(extraNotes));
            json.put("sportScene", trimOrEmpty(sportScene));
            return json.toString();
        } catch (Exception ignored) {
            return "{}";
        }
    }

    @NonNull
    public String toDisplayText() {
        // Lines follow a fixed order, and with no fields set the result is an empty string.
        StringBuilder builder = new StringBuilder();
        appendField(builder, "赛事/联盟", eventName);
        appendField(builder, "球馆", venueName);
        appendField(builder, "比赛日期", matchDate);
        appendField(builder, "主队", homeTeamName);
        appendField(builder, "客队", awayTeamName);
        appendField(builder, "主队球员", homePlayers);
        appendField(builder, "客队球员", awayPlayers);
        appendField(builder, "补充情报", extraNotes);
        appendField(builder, "运动项目", sportScene);
        return builder.toString();
    }
}
