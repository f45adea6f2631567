/*
 * Immutable holder for one AI battle report: summary text, provider, model name, remote flag, an
 * update time, battle items and player stats. The repository builds it when loading rows and reads
 * it back through the getters when saving.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AiBattleReportResult {
    public final String summaryText;
    public final String provider;
    public final String modelName;
    public final boolean remote;
    public final long updatedAt;
    public final List<BattleReportItem> battleItems;
    public final List<BasketballPlayerStats> playerStats;

    /**
     * Supplies a fresh empty player-stats list, so results built this way never return null from
     * getPlayerStats().
     */
    public AiBattleReportResult(String summaryText, String provider, String modelName, boolean remote,
                                long updatedAt, @NonNull List<BattleReportItem> battleItems) {
        this(summaryText, provider, modelName, remote, updatedAt, battleItems, new ArrayList<>());
    }

    public AiBattleReportResult(String summaryText, String provider, String modelName, boolean remote,
                                long updatedAt, @NonNull List<BattleReportItem> battleItems,
                                @NonNull List<BasketballPlayerStats> playerStats) {
        this.summaryText = summaryText;
        this.provider = provider;
        this.modelName = modelName;
        this.remote = remote;
        this.updatedAt = updatedAt;
        // The lists are stored as given, not copied, so later changes to the caller's lists show
        // through.
        this.battleItems = battleItems;
        this.playerStats = playerStats;
    }

    @NonNull
    public static AiBattleReportResult empty() {
        // Blank strings, updatedAt 0 and no items, so hasContent() returns false.
        return new AiBattleReportResult("", "", "", false, 0L, new ArrayList<>());
    }

    public String getModelName() {
        return modelName;
    }

    @NonNull
    public List<BasketballPlayerStats> getPlayerStats() {
        return playerStats;
    }

    public String getProvider() {
        return provider;
    }

    public String getSummaryText() {
        return summaryText;
    }

    @NonNull
    public List<BattleReportItem> getBattleItems() {
        return battleItems;
    }

    public boolean hasContent() {
        // A summary made only of whitespace does not count, but a single item in either list does.
        return (summaryText != null && !summaryText.trim().isEmpty())
                || (battleItems != null && !battleItems.isEmpty())
                || (playerStats != null && !playerStats.isEmpty());
    }

    public boolean isRemote() {
        return remote;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
