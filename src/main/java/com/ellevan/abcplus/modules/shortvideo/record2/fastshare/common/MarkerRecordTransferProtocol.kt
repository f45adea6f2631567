/*
 * Sends marker record groups between Wi-Fi Direct peers as JSON and handles them on arrival. The
 * sender builds the message with buildGroupPayload. On the receiver, handleIncoming routes a group
 * message to importMarkerGroup, which saves the records, broadcasts ACTION_MARKER_RECORDS_CHANGED,
 * emits a ReceivedMarkerGroupEvent and replies with an ack through WifiDirectConnectionCenter. An
 * ack message routed to handleIncoming only shows a toast on the main thread. markerMap is written
 * by the shared Gson from group.records and read back by the same Gson as a map of keys to
 * RecordBean lists.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordGroup
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

object MarkerRecordTransferProtocol {
    const val TYPE_GROUP = "markerRecordGroup"
    const val TYPE_ACK = "markerRecordAck"
    const val ACTION_MARKER_RECORDS_CHANGED = "cn.goodball.cut.action.MARKER_RECORDS_CHANGED"

    private val gson = Gson()
    /**
     * Keeps the full generic type so Gson rebuilds lists of RecordBean instead of untyped maps.
     */
    private val recordMapType: Type = object : TypeToken<LinkedHashMap<String, ArrayList<RecordBean>>>() {}.type
    /**
     * With no replay, events emitted while nothing collects are dropped; the extra buffer of 8
     * lets tryEmit succeed without suspending while collectors lag.
     */
    private val receivedEvents = MutableSharedFlow<ReceivedMarkerGroupEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<ReceivedMarkerGroupEvent>
        get() = receivedEvents

    /**
     * transferId falls back to "recordTime|total" when the sender sent none; recordKey is the key
     * returned by the repository save.
     */
    data class ReceivedMarkerGroupEvent(val transferId: String, val markerCount: Int, val recordKey: String? = null)

    /**
     * A device enters groupNames only when both its id and its name are non-blank.
     */
    @JvmStatic
    fun buildGroupPayload(group: MarkerRecordGroup): JSONObject {
        val transferId = buildTransferId(group)
        val names = JSONObject()
        group.devices.forEach { device ->
            val key = device.id
            val name = device.name
            if (!key.isNullOrBlank() && !name.isNullOrBlank()) names.put(key, name)
        }
        val stats = MarkerMatchStats.fromGroup(AppApplication.getContext(), group)
        /**
         * recordingStartTimeMs and sessionStartTime both carry primaryTimeMs. markerMap is Gson
         * output parsed again into a JSONObject, so it nests as an object rather than a quoted
         * string.
         */
        return JSONObject()
            .put("app", "abcamera")
            .put("type", TYPE_GROUP)
            .put("version", 2)
            .put("matchStats", stats.json())
            .put("transferId", transferId)
            .put("sourcePlatform", "android")
            .put("sessionId", group.id)
            .put("sessionStartTime", group.primaryTimeMs)
            .put("recordingStartTimeMs", group.primaryTimeMs)
            .put("sessionEndTime", group.lastTimeMs)
            .put("markerCount", group.clipCount)
            .put("groupNames", names)
            .put("markerMap", JSONObject(gson.toJson(group.records)))
    }

    /** Returns true when the message is a marker record group or its acknowledgement. */
    @JvmStatic
    fun handleIncoming(json: JSONObject): Boolean {
        // Type matching ignores case, so "MARKERRECORDGROUP" is also imported.
        val type = json.optString("type")
        return when {
            type.equals(TYPE_GROUP, ignoreCase = true) -> {
                importMarkerGroup(json)
                true
            }
            json.optString("type").equals(TYPE_ACK, ignoreCase = true) -> {
                // A missing status or any value other than "imported" shows the failure toast.
                val imported = json.optString("status").equals("imported", ignoreCase = true)
                showToastOnMain(if (imported) "接收端已保存打点记录" else "打点记录发送失败")
                true
            }
            else -> false
        }
    }

    /**
     * An import counts as ok only with a positive record time, a non-empty map and at least one
     * record. For example, {"a": []} gives total 0 and is answered "failed".
     */
    private fun importMarkerGroup(json: JSONObject) {
        val transferId = json.optString("transferId")
        val mapJson = json.optJSONObject("markerMap")
        // Prefers a positive recordingStartTimeMs. If it is absent or 0 and sessionStartTime is
        // 5000, recordTime becomes 5000.
        val recordTime = json.optLong("recordingStartTimeMs", 0L).takeIf { it > 0 }
            ?: json.optLong("sessionStartTime", 0L)
        // A missing markerMap or malformed JSON leaves recordMap null, so ok is false.
        val recordMap = runCatching {
            gson.fromJson<LinkedHashMap<String, ArrayList<RecordBean>>>(mapJson?.toString(), recordMapType)
        }.getOrNull()
        val total = recordMap?.values?.sumOf { it.size } ?: 0
        val ok = recordTime > 0 && recordMap != null && recordMap.isNotEmpty() && total > 0
        if (ok) {
            val names = json.optJSONObject("groupNames")
            // Apply the sender's group names to the received records
            recordMap.orEmpty().forEach { (key, records) ->
                val name = names?.optString(key)?.trim().orEmpty()
                // A name identical to its key, or blank, leaves the records' groupName untouched.
                if (name.isNotEmpty() && name != key) {
                    records.forEach { it.groupName = name }
                }
            }
            val recordKey = MarkerRecordRepository().saveRemote(recordMap, recordTime)
            MarkerMatchStats.parseJson(json.optJSONObject("matchStats"))?.let {
                MarkerMatchStats.save(AppApplication.getContext(), recordKey, it)
            }
            // Notifies broadcast receivers that stored marker records changed before the flow
            // event is emitted.
            AppApplication.getContext().sendBroadcast(Intent(ACTION_MARKER_RECORDS_CHANGED))
            receivedEvents.tryEmit(ReceivedMarkerGroupEvent(transferId.ifBlank { "$recordTime|$total" }, total, recordKey))
        }
        // The sender is always answered, whether the import succeeded or not
        WifiDirectConnectionCenter.sendJson(
            JSONObject()
                .put("app", "abcamera")
                .put("type", TYPE_ACK)
                .put("transferId", transferId)
                .put("status", if (ok) "imported" else "failed")
                .put("markerCount", total)
        )
    }

    /**
     * Posts to the main looper so the toast can be shown from whichever thread delivered the
     * message.
     */
    private fun showToastOnMain(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(AppApplication.getContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * For id "g1", primaryTimeMs 5000 and clipCount 3 this gives "g1|5000|3". The receiver echoes
     * it back in the ack.
     */
    fun buildTransferId(group: MarkerRecordGroup): String {
        return "${group.id}|${group.primaryTimeMs}|${group.clipCount}"
    }
}
