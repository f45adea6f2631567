/*
 * Keeps an event log and a player roster for each match as JSON lists in one MMKV store. The
 * events are kept under the match id, and the roster under the match id plus "_roster". Each
 * change loads the whole list, edits it and re-encodes all of it, and the synchronized static
 * methods serialize these load-edit-write cycles within the process. Undoing never removes an
 * event: it sets the undone flag and appends an "undo" event. mergeBoxScore reduces the roster and
 * events into per-player stat rows, then adds in rows supplied by the caller.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.PlayerBoxScoreReducer;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class PlayerScoreEventStore {

    /**
     * Used as the MMKV instance id; the match ids are the keys inside that instance.
     */
    private static final String KEY_PREFIX = "player_score_events";

    /** Stored as JSON; the @SerializedName names are the stored keys. */
    public static final class Event {
        /** Player id. */
        @SerializedName("a")
        public String playerId;
        /** Player name. */
        @SerializedName("b")
        public String playerName;
        /** Player number. */
        @SerializedName("c")
        public int number;
        /** Event time in milliseconds. */
        @SerializedName("d")
        public long timestamp;
        /** Points of the event. */
        @SerializedName("e")
        public int points;
        /** Period of the event. */
        @SerializedName("f")
        public int period;
        /** Event type, such as score or undo. */
        @SerializedName("g")
        public String type = "score";
        /** Random id of a manual tag event. */
        @SerializedName("i")
        public String eventId;
        /** Tag name of a manual tag event. */
        @SerializedName("j")
        public String tagName;
        /** Event kind; manual_tag for manual tags. */
        @SerializedName("k")
        public String kind;
        /** Set once the event has been undone. */
        @SerializedName("h")
        public boolean undone;
    }

    /** Stored as JSON; the @SerializedName names are the stored keys. */
    public static final class RosterPlayer {
        /** Player id. */
        @SerializedName("a")
        public String id;
        /** Player name. */
        @SerializedName("b")
        public String name;
        /** Team of the player. */
        @SerializedName("c")
        public String team;
        /** Player number. */
        @SerializedName("d")
        public int number;
    }

    public static synchronized void addScoreEvent(String matchId,
            String playerId, String playerName, int number,
            long timestamp, int points, int period) {
        // A score of zero points is not recorded at all.
        if (points == 0) return;
        appendEvent(matchId, playerId, playerName, number, timestamp, points, period, "score");
    }

    public static synchronized void addEvent(String matchId,
            String playerId, String playerName, int number,
            long timestamp, String type) {
        // Non-score events are stored with 0 points and period 0.
        appendEvent(matchId, playerId, playerName, number, timestamp, 0, 0, type);
    }

    /**
     * This method is not synchronized itself; in this class it is reached only through the
     * synchronized add methods.
     */
    public static void appendEvent(String matchId,
            String playerId, String playerName, int number,
            long timestamp, int points, int period, String type) {
        // A null or empty match id drops the event silently.
        if (matchId == null || matchId.isEmpty()) return;
        List<Event> events = loadEvents(matchId);
        Event e   = new Event();
        e.playerId = playerId;
        e.playerName = playerName;
        e.number = number;
        e.timestamp = timestamp;
        e.points = points;
        e.period = period;
        e.type = type;
        events.add(e);
        getStore().encode(matchId, new Gson().toJson(events));
    }

    public static synchronized Event addManualTag(String matchId, RosterPlayer player,
            String tagName, String category, int correctionPoints) {
        // The random id lets undoManualTag find this event later. The time is taken now, not from
        // the caller, and the category goes into type, the field score events use for their kind of score.
        List<Event> events = loadEvents(matchId);
        Event e = new Event();
        e.eventId = UUID.randomUUID().toString();
        e.kind = "manual_tag";
        e.tagName = tagName;
        e.playerId = player.id;
        e.playerName = player.name;
        e.number = player.number;
        e.timestamp = System.currentTimeMillis();
        e.type = category;
        e.points = correctionPoints;
        events.add(e);
        getStore().encode(matchId, new Gson().toJson(events));
        return e;
    }

    /**
     * Marks only the newest unmarked score event of this player whose points equal -points, so undoing
     * a +2 passes -2. An undo event carrying points is appended even when nothing matched. An
     * event with a null type counts as a score.
     */
    public static synchronized void addUndo(String matchId,
            String playerId, String playerName, long timestamp,
            int points, int period) {
        List<Event> events = loadEvents(matchId);
        // The scan runs from the end, so the newest match is marked. With +2, +3, +2 logged for
        // one player, addUndo with -2 marks only the last +2. playerId must be non-null, because
        // equals is called on it.
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (playerId.equals(e.playerId) && !e.undone && e.points == -points
                    && (e.type == null || "score".equals(e.type))) {
                e.undone = true;
                break;
            }
        }
        Event e = new Event();
        e.playerId = playerId;
        e.playerName = playerName;
        e.timestamp = timestamp;
        e.points = points;
        e.period = period;
        e.type = "undo";
        events.add(e);
        getStore().encode(matchId, new Gson().toJson(events));
    }

    public static synchronized void clearMatch(String matchId) {
        if (matchId == null || matchId.isEmpty()) return;
        // Removes both the event log and the roster of the match.
        getStore().removeValueForKey(matchId);
        getStore().removeValueForKey(matchId + "_roster");
    }

    public static synchronized List<Event> loadEvents(String matchId) {
        if (matchId == null || matchId.isEmpty()) return new java.util.ArrayList<>();
        // A missing key reads as "[]", which gives an empty list. A null result from Gson also
        // becomes an empty list, so callers can always add to the result.
        String json = getStore().decodeString(matchId, "[]");
        java.lang.reflect.Type type =
                new TypeToken<List<Event>>(){}.getType();
        List<Event> list = new Gson().fromJson(json, type);
        return list == null ? new java.util.ArrayList<>() : list;
    }

    public static synchronized List<RosterPlayer> loadRoster(String matchId) {
        if (matchId == null || matchId.isEmpty()) return new java.util.ArrayList<>();
        String json = getStore().decodeString(matchId + "_roster", "[]");
        java.lang.reflect.Type type =
                new TypeToken<List<RosterPlayer>>(){}.getType();
        List<RosterPlayer> list = new Gson().fromJson(json, type);
        return list == null ? new java.util.ArrayList<>() : list;
    }

    public static synchronized List<Event> getManualTags(String matchId, String tagName) {
        List<Event> tags = new java.util.ArrayList<>();
        for (Event event : loadEvents(matchId)) {
            // Objects.equals lets a null tagName match tags stored without a name. Undone tags are
            // left out.
            if ("manual_tag".equals(event.kind) && !event.undone && Objects.equals(tagName, event.tagName)) {
                tags.add(event);
            }
        }
        return tags;
    }

    public static synchronized void saveRoster(String matchId, List<PlayerManager.Player> players) {
        if (matchId == null || matchId.isEmpty()) return;
        // Players are merged into the stored roster by uid: matches are updated in place, new ones
        // are appended, and stored players absent from the list are kept. Each uid must be
        // non-null.
        List<RosterPlayer> roster = loadRoster(matchId);
        for (PlayerManager.Player player : players) {
            RosterPlayer existing = null;
            for (RosterPlayer item : roster) {
                if (player.uid.equals(item.id)) {
                    existing = item;
                    break;
                }
            }
            if (existing == null) {
                existing = new RosterPlayer();
                existing.id = player.uid;
                roster.add(existing);
            }
            existing.name = player.name;
            // The roster's team is taken from the player's number field, and its number from the
            // player's rank.
            existing.team = player.number;
            existing.number = player.rank;
        }
        String json = new Gson().toJson(roster);
        // The default "" never equals a serialized list, so the first save always writes. Later
        // saves write only when the JSON changed.
        if (!json.equals(getStore().decodeString(matchId + "_roster", ""))) {
            getStore().encode(matchId + "_roster", json);
        }
    }

    public static synchronized List<BasketballPlayerStats> getBasketballStats(
            String matchId, List<BasketballPlayerStats> playerList) {
        return mergeBoxScore(matchId, playerList, "basketball");
    }

    public static synchronized List<BasketballPlayerStats> mergeBoxScore(
            String matchId, List<BasketballPlayerStats> playerList, String sport) {
        // For a sport that isn't a ball sport, the result is empty and playerList is ignored.
        if (!VoiceScoreScenePolicy.isBallSport(sport)) {
            return new java.util.ArrayList<>();
        }
        List<BasketballPlayerStats> result =
                PlayerBoxScoreReducer.reduceBoxScores(loadRoster(matchId), loadEvents(matchId), sport);

        // Add each given row onto the reduced row with the same player name, or append it if none matches.
        for (BasketballPlayerStats incoming : playerList) {
            BasketballPlayerStats target = null;
            for (BasketballPlayerStats item : result) {
                // An appended row is the caller's own object. A later incoming row with the same
                // name is therefore added into that object.
                if (java.util.Objects.equals(item.playerName, incoming.playerName)) {
                    target = item;
                    break;
                }
            }
            if (target == null) {
                result.add(incoming);
                continue;
            }
            target.score += incoming.score;
            target.shotMade += incoming.shotMade;
            target.shotAttempts += incoming.shotAttempts;
            target.pt3Made += incoming.pt3Made;
            target.pt3Attempts += incoming.pt3Attempts;
            target.rebounds += incoming.rebounds;
            target.blocks += incoming.blocks;
            target.steals += incoming.steals;
            target.fouls += incoming.fouls;
            target.turnovers += incoming.turnovers;
            target.assists += incoming.assists;
            target.footballShots += incoming.footballShots;
            target.footballShotsOnTarget += incoming.footballShotsOnTarget;
            target.penalties += incoming.penalties;
            target.corners += incoming.corners;
            target.dribbles += incoming.dribbles;
            target.redCards += incoming.redCards;
            target.yellowCards += incoming.yellowCards;
            target.freeKicks += incoming.freeKicks;
        }
        return result;
    }

    public static synchronized boolean undoManualTag(String matchId, String eventId) {
        // A null id returns false without touching the store. A null or empty match loads no
        // events, so it also returns false.
        if (eventId == null) return false;
        List<Event> events = loadEvents(matchId);
        // Only the first live manual tag with this id is undone, and the method returns right
        // after writing.
        for (Event event : events) {
            if (eventId.equals(event.eventId) && !event.undone && "manual_tag".equals(event.kind)) {
                event.undone = true;
                // A tag that carried points gets an "undo" event with those points negated, so a
                // +3 tag adds -3. That event has no eventId, kind or period, so it is never taken
                // for a manual tag.
                if (event.points != 0) {
                    Event correction = new Event();
                    correction.playerId = event.playerId;
                    correction.playerName = event.playerName;
                    correction.number = event.number;
                    correction.type = "undo";
                    correction.points = -event.points;
                    correction.timestamp = System.currentTimeMillis();
                    events.add(correction);
                }
                getStore().encode(matchId, new Gson().toJson(events));
                return true;
            }
        }
        return false;
    }

    public static MMKV getStore() {
        // Every call opens the same instance id, so all matches share one store.
        return MMKV.mmkvWithID(KEY_PREFIX);
    }
}
