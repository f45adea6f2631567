/*
 * Turns scoring events into a list of scoreboard states, with times measured relative to the start
 * of an output clip. parsePoints maps text labels to 1 to 3 points and returns 0 for anything
 * else. buildStates sorts a copy of the events by timeMs and accumulates running home and away
 * totals. It emits one State whenever a valid event changes the score, stops at clipEndMs, and can
 * push later events back by a bonus duration. Events before clipStartMs still count toward the
 * score. They collapse into a state at time 0, which replaces the initial 0:0 state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** 计分事件模型与生成记分牌时间线的纯计算工具。 */
final class QuickClipScoreTimeline {
    public static final int TEAM_HOME = 1;
    public static final int TEAM_AWAY = 2;

    public QuickClipScoreTimeline() {
    }

    public static final class Event {
        public final long timeMs;
        public final int team;
        public final int points;

        public Event(long timeMs, int team, int points) {
            this.timeMs = timeMs;
            this.team = team;
            this.points = points;
        }
    }

    public static final class State {
        public final long timeMs;
        public final int homeScore;
        public final int awayScore;

        public State(long timeMs, int homeScore, int awayScore) {
            this.timeMs = timeMs;
            this.homeScore = homeScore;
            this.awayScore = awayScore;
        }
    }

    /**
     * Labels are trimmed before matching, and only the listed labels are recognised. Null, unknown
     * labels and other numbers all give 0, which buildStates skips as invalid.
     */
    public static int parsePoints(String label) {
        if (label == null) {
            return 0;
        }
        switch (label.trim()) {
            case "一分":
            case "1分":
                return 1;
            case "两分":
            case "二分":
            case "2分":
                return 2;
            case "三分":
            case "3分":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * 构建输出片段内的记分牌状态。
     * 晚于 bonusPivotMs 的事件在输出时间上额外延后 bonusDurationMs。
     */
    public static List<State> buildStates(
            List<Event> events,
            long clipStartMs,
            long clipEndMs,
            long bonusPivotMs,
            long bonusDurationMs
    ) {
        // Sorting a copy leaves the caller's list in its original order.
        List<Event> sorted = new ArrayList<>(events);
        sorted.sort(Comparator.comparingLong(QuickClipScoreTimeline::timeOf));
        List<State> timeline = new ArrayList<>();
        int homeScore = 0;
        int awayScore = 0;
        // The timeline always begins with a 0:0 state at time 0, so there is at least one entry
        // even when no events apply.
        timeline.add(new State(0, homeScore, awayScore));
        for (Event event : sorted) {
            // Because the events are sorted, the first event at or past clipEndMs ends the scan,
            // and every later event is also out of range.
            if (event.timeMs >= clipEndMs) {
                break;
            }
            // Points outside 1 to 3, and teams other than home or away, are skipped without
            // changing the totals.
            if (event.points < 1 || event.points > 3) {
                continue;
            }
            if (event.team == TEAM_HOME) {
                homeScore += event.points;
            } else if (event.team == TEAM_AWAY) {
                awayScore += event.points;
            } else {
                continue;
            }
            long timeMs = Math.max(0, event.timeMs - clipStartMs);
            // Only events strictly after both the pivot and the clip start are shifted. An event
            // exactly at the pivot keeps its time. For example, with clipStart 10000, pivot 13000
            // and bonus 3000, events at 12000 (home 2) and 15000 (away 3) give states (0, 0:0),
            // (2000, 2:0) and (8000, 2:3).
            if (bonusDurationMs > 0 && event.timeMs > bonusPivotMs && event.timeMs > clipStartMs) {
                timeMs += bonusDurationMs;
            }
            State previous = timeline.get(timeline.size() - 1);
            // When two states share the same output time, only the later totals are kept. This is
            // how events at or before the clip start collapse into a single state at time 0.
            if (previous.timeMs == timeMs) {
                timeline.remove(timeline.size() - 1);
            }
            timeline.add(new State(timeMs, homeScore, awayScore));
        }
        return timeline;
    }

    public static long timeOf(Event event) {
        return event.timeMs;
    }
}
