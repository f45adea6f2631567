/*
 * Keeps three pieces of match-share state in one SharedPreferences file as JSON strings: shares
 * this user published, shares recently opened, and a map from folder to friend share source. Every
 * public accessor and method calls load() first, which reads all three keys once and fills the
 * in-memory values. Each change replaces a whole list or map and then calls save(), which rewrites
 * all three keys and notifies the registered listeners on the main thread. Published records are
 * filtered by expiry and mapped onto plan groups, and recent records are kept newest first, at
 * most 30.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.ellevan.abcplus.base.AppApplication
import org.json.JSONArray
import org.json.JSONObject

object MatchShareStore {
    class Published(
        val folder: String, val code: String, val title: String,
        /** 分享截止时间(毫秒时间戳) */
        val expiresAt: Long,
        /** 完整分享(本地发布记录携带) */
        val share: MatchShare?,
        /** 推送时覆盖的格子 id 列表 */
        val groupIds: List<String>?
    ) {
        /** 该比赛是否属于给定格子(优先按格子 id，回退按选手名) */
        fun matchesGroup(group: MatchSharePlan.Group): Boolean {
            // A stored but empty id list matches no group; the player-name fallback is used only
            // when groupIds is null.
            val ids = groupIds
            return if (ids != null) ids.contains(group.id)
            else share?.groups?.any { it.player == group.name } ?: false
        }
    }

    class Recent(
        val code: String, val title: String, val publisherName: String,
        val coverUrl: String?, val expiresAt: Long?, val openedAt: Long,
        /** 该比赛导入到的文件夹(导入后填充，用于识别已删除) */
        val savedFolder: String?
    )

    const val PREFS_NAME = "abc.matchShare"

    /**
     * save() walks a copy of this set, so a listener may add or remove listeners while it is being
     * called.
     */
    private val listeners = mutableSetOf<() -> Unit>()

    /**
     * Like recent and friendSources, the getter triggers the one-time load, so even a first read
     * returns stored data rather than the empty default.
     */
    var published: List<Published> = emptyList()
        get() {
            load()
            return field
        }
        private set

    var recent: List<Recent> = emptyList()
        get() {
            load()
            return field
        }
        private set

    /** 按文件夹记录的好友分享来源 */
    var friendSources: Map<String, FriendShareSource> = emptyMap()
        get() {
            load()
            return field
        }
        private set

    private var loaded = false

    private fun preferences(): SharedPreferences =
        AppApplication.getAppInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    @Synchronized
    private fun load() {
        // The flag is set before parsing, so a malformed entry that throws part way still leaves
        // the store marked loaded and load() does not retry.
        if (loaded) return
        loaded = true
        val sp = preferences()
        // A malformed stored string becomes null here instead of throwing; the null is then handed
        // to toJsonObjectList.
        published = runCatching { JSONArray(sp.getString("published", "[]")) }.getOrNull()
            .toJsonObjectList()
            .map {
                Published(
                    folder = it.optString("folder"), code = it.optString("code"),
                    title = it.optString("title"), expiresAt = it.optLong("expiresAt"),
                    share = MatchShare.parse(it.optJSONObject("share")?.toString()),
                    groupIds = it.optJSONArray("groupIds")?.let { arr ->
                        (0 until arr.length()).map { i -> arr.optString(i) }
                    }
                )
            }
        recent = runCatching { JSONArray(sp.getString("recent", "[]")) }.getOrNull()
            .toJsonObjectList()
            .map {
                Recent(
                    code = it.optString("code"), title = it.optString("title"),
                    publisherName = it.optString("publisherName"),
                    coverUrl = it.optStringOrEmpty("coverUrl").takeIf { v -> v.isNotEmpty() },
                    expiresAt = if (it.isNull("expiresAt")) null else it.optLong("expiresAt"),
                    openedAt = it.optLong("openedAt"),
                    savedFolder = it.optStringOrEmpty("savedFolder").takeIf { v -> v.isNotEmpty() }
                )
            }
        // If the stored friends string does not parse, an empty object is used and friendSources
        // ends up empty.
        val friendsJson = runCatching { JSONObject(sp.getString("friends", "{}")) }.getOrDefault(JSONObject())
        friendSources = friendsJson.keys().asSequence()
            .associateWith { key -> FriendShareSource.fromJson(friendsJson.getJSONObject(key)) }
    }

    private fun save() {
        val sp = preferences()
        sp.edit().putString("published", JSONArray(published.map {
            JSONObject()
                .put("folder", it.folder).put("code", it.code).put("title", it.title)
                .put("expiresAt", it.expiresAt)
                .put("share", it.share?.json ?: JSONObject.NULL)
                .put("groupIds", it.groupIds?.let { ids -> JSONArray(ids) } ?: JSONObject.NULL)
        }).toString()).putString("recent", JSONArray(recent.map {
            JSONObject()
                .put("code", it.code).put("title", it.title).put("publisherName", it.publisherName)
                .put("coverUrl", it.coverUrl ?: JSONObject.NULL)
                .put("expiresAt", it.expiresAt ?: JSONObject.NULL)
                .put("openedAt", it.openedAt)
                .put("savedFolder", it.savedFolder ?: JSONObject.NULL)
        }).toString()).putString(
            "friends",
            JSONObject().also { obj -> friendSources.forEach { (folder, src) -> obj.put(folder, src.toJson()) } }.toString()
        ).apply()
        // Listeners always run on the main thread, even when save() is called from another thread;
        // the preference write itself is applied asynchronously.
        Handler(Looper.getMainLooper()).post { listeners.toList().forEach { it() } }
    }

    fun publish(folder: String, share: MatchShare, groupIds: List<String>) {
        load()
        // An older record with the same code is dropped and the new one is appended, so the latest
        // publish is last in the list. lastOrNull in matchPlanToPublished relies on this order.
        published = published.filterNot { it.code == share.code }.toMutableList().apply {
            // 未带截止时间时默认 30 天有效
            val expiresAt = share.expiresAt ?: (System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
            add(Published(folder, share.code, share.displayTitle, expiresAt, share, groupIds))
        }
        save()
    }

    fun removePublished(code: String) {
        load()
        published = published.filterNot { it.code == code }
        save()
    }

    fun getPublishedInFolder(folder: String): List<Published> {
        load()
        // Expired records stay stored and are only hidden here. A record whose expiresAt equals
        // the current time counts as expired.
        return published.filter { it.folder == folder && it.expiresAt > System.currentTimeMillis() }
    }

    /**
     * 把推送时的格子映射回其对应的已分享比赛(优先按发布记录里存下的格子 id)。
     * 按格子给出；仅计有效期内的记录。
     */
    fun matchPlanToPublished(plan: MatchSharePlan): Map<String, Published> {
        val active = getPublishedInFolder(plan.folder)
        // Groups that have no active record are left out of the map rather than mapped to null.
        return plan.groups.mapNotNull { group ->
            active.lastOrNull { it.matchesGroup(group) }?.let { group.id to it }
        }.toMap()
    }

    fun addRecent(share: MatchShare) {
        load()
        val previous = recent.firstOrNull { it.code == share.code }
        // Reopening a share moves it to the front and keeps the folder it was imported into.
        // take(30) then drops the oldest entries beyond 30.
        recent = (listOf(Recent(
            share.code, share.displayTitle, share.publisher.name, share.coverUrl,
            share.expiresAt, System.currentTimeMillis(), previous?.savedFolder
        )) + recent.filterNot { it.code == share.code }).take(30)
        save()
    }

    fun removeRecent(code: String) {
        load()
        recent = recent.filterNot { it.code == code }
        save()
    }

    fun getRecentAvailable(existingFolders: Set<String>): List<Recent> {
        load()
        val now = System.currentTimeMillis()
        return recent.filter {
            (it.expiresAt ?: Long.MAX_VALUE) > now && (it.savedFolder == null || it.savedFolder !in existingFolders)
        }
    }

    /** 给一个分享标记导入到的文件夹，并持久化该文件夹的来源 */
    fun assignFolder(code: String, folder: String, source: FriendShareSource) {
        load()
        // If no recent entry has this code, recent is left unchanged, but the folder's source is
        // still recorded below.
        recent = recent.map { if (it.code == code) Recent(it.code, it.title, it.publisherName, it.coverUrl, it.expiresAt, it.openedAt, folder) else it }
        friendSources = friendSources + (folder to source)
        save()
    }

    fun getFriendSource(folder: String): FriendShareSource? {
        load()
        return friendSources[folder]
    }

    /** 清理已不存在的文件夹的来源 */
    fun pruneFriendSources(existingFolders: Set<String>) {
        load()
        // Writes and notifies listeners only when at least one folder was actually removed.
        if (friendSources.keys.any { it !in existingFolders }) {
            friendSources = friendSources.filterKeys { it in existingFolders }
            save()
        }
    }
}
