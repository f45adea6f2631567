/*
 * Folds recorded score events into one stats row per player for ball sports. Rows are seeded from
 * the roster in order, and events for unknown player ids append new rows. Each event adds its
 * points and, unless undone, bumps the counters for its type under football or basketball rules.
 * Scores are then clamped at zero, and the rows are returned in insertion order.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceScoreScenePolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayerBoxScoreReducer {

    /**
     * Wrapper over reduceBoxScores with the sport fixed to basketball.
     */
    public static List<BasketballPlayerStats> reduceBasketball(
            List<PlayerScoreEventStore.RosterPlayer> roster,
            List<PlayerScoreEventStore.Event> events) {
        return reduceBoxScores(roster, events, "basketball");
    }

    public static List<BasketballPlayerStats> reduceBoxScores(
            List<PlayerScoreEventStore.RosterPlayer> roster,
            List<PlayerScoreEventStore.Event> events,
            String sportType) {
        // Any sport the policy does not treat as a ball sport yields an empty list, whatever the
        // roster holds.
        if (!VoiceScoreScenePolicy.isBallSport(sportType)) {
            return new ArrayList<>();
        }
        boolean isFootball = "football".equals(
                SportSceneUtil.normalizeSportScene(sportType));
        // LinkedHashMap keeps roster order first, then players first seen in events. A duplicate
        // roster id keeps the first position but holds the last player's row.
        Map<String, BasketballPlayerStats> statsById = new LinkedHashMap<>();
        for (PlayerScoreEventStore.RosterPlayer player : roster) {
            BasketballPlayerStats stats = new BasketballPlayerStats(player.name);
            stats.playerId = player.id;
            stats.number = player.team;
            stats.rosterGroup = player.number;
            statsById.put(player.id, stats);
        }
        for (PlayerScoreEventStore.Event event : events) {
            BasketballPlayerStats stats = statsById.get(event.playerId);
            if (stats == null) {
                stats = new BasketballPlayerStats(event.playerName);
                stats.playerId = event.playerId;
                stats.rosterGroup = event.number;
                statsById.put(event.playerId, stats);
            }
            // Points are added before the undone check, so an undone event still moves the score
            // while its type counters are skipped.
            stats.score += event.points;
            if (event.undone) {
                continue;
            }
            // A null type is treated as a plain score.
            String type = event.type == null ? "score" : event.type;
            if (isFootball) {
                switch (type) {
                    case "football_shot":
                        stats.footballShots++;
                        break;
                    case "football_shot_on_target":
                        stats.footballShots++;
                        stats.footballShotsOnTarget++;
                        break;
                    case "assist":
                        stats.assists++;
                        break;
                    case "steal":
                        stats.steals++;
                        break;
                    case "foul":
                        stats.fouls++;
                        break;
                    case "dribble":
                        stats.dribbles++;
                        break;
                    case "penalty":
                        stats.penalties++;
                        break;
                    case "corner":
                        stats.corners++;
                        break;
                    case "red_card":
                        stats.redCards++;
                        break;
                    case "yellow_card":
                        stats.yellowCards++;
                        break;
                    case "free_kick":
                        stats.freeKicks++;
                        break;
                    case "turnover":
                        stats.turnovers++;
                        break;
                    // A football score counts each point as one shot and one shot on target, so a
                    // 2-point event adds 2 to each. Zero or negative points add nothing.
                    case "score":
                        if (event.points > 0) {
                            stats.footballShots += event.points;
                            stats.footballShotsOnTarget += event.points;
                        }
                        break;
                    default:
                        break;
                }
                // Football events never reach the basketball switch.
                continue;
            }
            switch (type) {
                case "score":
                    // A 1-point score raises only pt1Made and leaves shot attempts alone, while 2
                    // and 3 count as made field goals split by range. Any other value, such as a
                    // negative correction, changes only the score.
                    if (event.points == 1) {
                        stats.pt1Made++;
                    }
                    if (event.points == 3 || event.points == 2) {
                        stats.shotAttempts++;
                        stats.shotMade++;
                        if (event.points == 3) {
                            stats.pt3Attempts++;
                            stats.pt3Made++;
                        } else {
                            stats.pt2Attempts++;
                            stats.pt2Made++;
                        }
                    }
                    break;
                // A plain miss raises only total attempts; three_miss also raises three-point
                // attempts.
                case "miss":
                    stats.shotAttempts++;
                    break;
                case "three_miss":
                    stats.pt3Attempts++;
                    stats.shotAttempts++;
                    break;
                case "rebound":
                    stats.rebounds++;
                    break;
                case "steal":
                    stats.steals++;
                    break;
                case "block":
                    stats.blocks++;
                    break;
                case "turnover":
                    stats.turnovers++;
                    break;
                case "foul":
                    stats.fouls++;
                    break;
                default:
                    break;
            }
        }
        // Negative totals are clamped, so +2 then -3 ends at 0 rather than -1.
        for (BasketballPlayerStats stats : statsById.values()) {
            stats.score = Math.max(0, stats.score);
        }
        return new ArrayList<>(statsById.values());
    }
}
