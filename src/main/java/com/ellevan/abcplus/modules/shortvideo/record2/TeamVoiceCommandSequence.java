/*
 * Holds at most one pending two-part voice command: begin records a team phrase, and a later
 * resolve call supplies the score phrase. resolve maps the second phrase to a score change through
 * parseScoreDelta. It returns a TEAM_SCORE result joining both phrases, and clears the state, only
 * when a command is pending and the change is nonzero. reset and discard clear the pending command
 * without producing a result.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class TeamVoiceCommandSequence {
    @Nullable
    public String teamName;
    @Nullable
    public String commandText;
    public long timestamp;

    public TeamVoiceCommandSequence() {
    }

    @NonNull
    public static String stripWhitespace(@Nullable String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s+", "").trim();
    }

    // Maps a spoken score phrase to its score change; 0 when the phrase is not a score command
    public static int parseScoreDelta(@Nullable String text) {
        String normalized = stripWhitespace(text);
        // Matching is exact on the whitespace-free text, so a longer phrase such as "加一分" falls to
        // the default and yields 0.
        switch (normalized) {
            case "1分":
            case "加1":
            case "加一":
            case "一分":
            case "罚球":
                return 1;
            case "2分":
            case "加2":
            case "加二":
            case "二分":
            case "两分":
                return 2;
            case "3分":
            case "加3":
            case "加三":
            case "三分":
                return 3;
            case "减1":
            case "减一":
                return -1;
            case "减2":
            case "减二":
                return -2;
            case "减3":
            case "减三":
                return -3;
            default:
                return 0;
        }
    }

    public void begin(@NonNull String teamName, @NonNull String commandText, long timestamp) {
        this.teamName = teamName;
        this.commandText = stripWhitespace(commandText);
        this.timestamp = timestamp;
    }

    public void reset() {
        teamName = null;
        commandText = null;
        timestamp = 0L;
    }

    @Nullable
    public ResolvedCommand discard() {
        reset();
        return null;
    }

    public boolean isPending() {
        return teamName != null && commandText != null;
    }

    @Nullable
    public ResolvedCommand resolve(@Nullable String nextText, long nextTimestamp) {
        int delta = parseScoreDelta(nextText);
        // A follow-up that is not a score phrase returns null without reset, so the pending team
        // command stays open for a later phrase.
        if (!isPending() || delta == 0) {
            return null;
        }

        // After begin(team, "红队", 10) and resolve("加 二", 12), the result has text "红队加二", delta 2
        // and timestamp 12.
        ResolvedCommand resolvedCommand = new ResolvedCommand(
            Type.TEAM_SCORE,
            teamName,
            commandText + stripWhitespace(nextText),
            delta,
            Math.max(timestamp, nextTimestamp)
        );
        // Clearing here lets each begun command resolve at most once.
        reset();
        return resolvedCommand;
    }

    public enum Type {
        TEAM_MARKER,
        TEAM_SCORE
    }

    public static final class ResolvedCommand {
        public final Type type;
        @NonNull
        public final String teamName;
        @NonNull
        public final String text;
        public final int delta;
        public final long timestamp;

        public ResolvedCommand(
            Type type,
            @NonNull String teamName,
            @NonNull String text,
            int delta,
            long timestamp
        ) {
            this.type = type;
            this.teamName = teamName;
            this.text = text;
            this.delta = delta;
            this.timestamp = timestamp;
        }
    }
}
