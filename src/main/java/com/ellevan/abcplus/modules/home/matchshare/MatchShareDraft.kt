/*
 * Holds the user's edits to a share before publishing: texts, flags, and sets of excluded group
 * and clip ids. On each call these sets filter a MatchSharePlan's groups, clips and players
 * without changing the plan.
 */
package com.ellevan.abcplus.modules.home.matchshare

class MatchShareDraft(
    var title: String,
    var matchType: String,
    var score: MatchSharePlan.Score?,
    var mvp: String?
) {
    var description = ""
    var summary = ""
    var visible = true
    var enabled = true
    val excludedGroupIds = mutableSetOf<String>()
    val excludedClipIds = mutableSetOf<String>()

    fun getAvailableClips(group: MatchSharePlan.Group): List<MatchSharePlan.Clip> {
        if (excludedGroupIds.contains(group.id)) return emptyList()
        return group.clips.filterNot { excludedClipIds.contains(it.id) }
    }

    /**
     * Drops players whose name equals the name of an excluded group. Groups with a null name
     * exclude nobody.
     */
    fun getPlayersExcludingGroups(plan: MatchSharePlan): List<MatchSharePlan.Player> {
        val excludedNames = plan.groups
            .filter { excludedGroupIds.contains(it.id) }
            .mapNotNull { it.name }
            .toSet()
        return plan.players.filterNot { player -> excludedNames.contains(player.name) }
    }

    fun getGroupClipPairs(plan: MatchSharePlan): List<Pair<MatchSharePlan.Group, List<MatchSharePlan.Clip>>> {
        return plan.groups
            .mapNotNull { group ->
                val clips = getAvailableClips(group)
                // Groups with no clips left are dropped, and plan order is kept.
                if (clips.isEmpty()) null else Pair(group, clips)
            }
    }

    fun estimateBytes(plan: MatchSharePlan): Long {
        // Example: clips of 10 s and 20 s with a factor of 8,000,000 give 30 × 8,000,000 / 8 =
        // 30,000,000.
        val totalSec = getGroupClipPairs(plan).sumOf { pair -> pair.second.sumOf { it.duration.toDouble() } }
        return (totalSec * MatchShareCutter.estimatedOutputSize() / 8).toLong()
    }
}
