/*
 * Static builders and one parser for the JSON messages passed between a host camera and sub
 * cameras: marker triggers and their acknowledgements, scoreboard syncs, sub-camera markers,
 * pre-clip metadata and readiness. Every message carries a "source" tag naming its type.
 * parseMarkerBindings reads marker bindings back, either from a "markerBindings" array or from the
 * single-marker fields of a trigger.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.multicam;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiCameraMessage {

    /**
     * Sent as markerAckVersion in the sub-ready message.
     */
    public static final int MARKER_ACK_VERSION = 1;

    public static final String SOURCE_MARKER_TRIGGER = "MULTI_CAMERA_MARKER_TRIGGER";

    public static final String SOURCE_MARKER_TRIGGER_ACK = "MULTI_CAMERA_MARKER_TRIGGER_ACK";

    public static final String SOURCE_SCOREBOARD_SYNC = "MULTI_CAMERA_SCOREBOARD_SYNC";

    public static final String SOURCE_SUB_MARKER = "MULTI_CAMERA_SUB_MARKER";

    public static final String SOURCE_SUB_PRECLIP = "SUB_CAMERA_PRECLIP";

    public static final String SOURCE_SUB_READY = "MULTI_CAMERA_SUB_READY";

    /**
     * The two markerOrigin values; buildMarkerTrigger writes any other value, including null, as
     * host.
     */
    public static final String ORIGIN_HOST = "host";
    
    public static final String ORIGIN_SUB = "sub";

    @NonNull
    public static JSONObject buildMarkerTrigger(
            @Nullable String hostFolderName,
            long hostRecordStartTimeMs,
            @Nullable String groupKey,
            @Nullable String groupName,
            long markerTimeMs,
            int clickTimes,
            long stopDelayMs,
            boolean requestSubCameraClip,
            @Nullable String markerOrigin,
            @Nullable JSONObject scoreboard
    ) throws JSONException {
        // Each call gets a fresh random eventId, so the ack can be matched to this exact trigger.
        // Null string arguments are dropped, because org.json's put with a null value removes the
        // key. A negative stopDelayMs is sent as 0. forceSecondaryClip is true only when a
        // sub-camera clip is requested and the origin is sub.
        JSONObject json = new JSONObject()
                .put("source", SOURCE_MARKER_TRIGGER)
                .put("timestamp", System.currentTimeMillis())
                .put("eventId", UUID.randomUUID().toString())
                .put("hostFolderName", hostFolderName)
                .put("hostRecordStartTimeMs", hostRecordStartTimeMs)
                .put("groupKey", groupKey)
                .put("groupName", groupName)
                .put("markerTimeMs", markerTimeMs)
                .put("clickTimes", clickTimes)
                .put("stopDelayMs", Math.max(0L, stopDelayMs))
                .put("requestSubCameraClip", requestSubCameraClip)
                .put("markerOrigin", ORIGIN_SUB.equals(markerOrigin) ? ORIGIN_SUB : ORIGIN_HOST)
                .put("forceSecondaryClip", requestSubCameraClip && ORIGIN_SUB.equals(markerOrigin));
        if (scoreboard != null) {
            json.put("scoreboard", scoreboard);
        }
        return json;
    }

    @NonNull
    public static JSONObject buildMarkerTriggerAck(
            @NonNull String eventId,
            boolean accepted,
            @Nullable String message
    ) throws JSONException {
        // Echoes the trigger's eventId; a null message becomes an empty reason so the key is
        // always present.
        return new JSONObject()
                .put("source", SOURCE_MARKER_TRIGGER_ACK)
                .put("timestamp", System.currentTimeMillis())
                .put("eventId", eventId)
                .put("accepted", accepted)
                .put("reason", message == null ? "" : message);
    }

    @NonNull
    public static String buildMontageId(@Nullable String cameraId, @Nullable String groupKey) {
        String safeCamera = cameraId == null ? "sub" : cameraId;
        String safeGroup = groupKey == null ? "marker" : groupKey;
        return "sub_montage_" + Integer.toHexString((safeCamera + "|" + safeGroup).hashCode());
    }

    @NonNull
    public static JSONObject buildScoreboardSync(@NonNull JSONObject scoreboard) throws JSONException {
        return new JSONObject()
                .put("source", SOURCE_SCOREBOARD_SYNC)
                .put("timestamp", System.currentTimeMillis())
                .put("scoreboard", scoreboard);
    }

    @NonNull
    public static JSONObject buildSubPreClip(@NonNull SubCameraPreClipMeta meta) throws JSONException {
        // Starts from the meta's own serialized form and then sets source, overwriting any source
        // already there.
        JSONObject json = new JSONObject(meta.toJson2());
        json.put("source", SOURCE_SUB_PRECLIP);
        return json;
    }

    @NonNull
    public static JSONObject buildSubMarker(
            @Nullable String cameraId,
            @Nullable String cameraName,
            long subMode,
            @Nullable String groupKey,
            @Nullable String groupName,
            long localMarkerTimeMs,
            int clickTimes,
            @Nullable JSONObject scoreboard
    ) throws JSONException {
        long now = System.currentTimeMillis();
        String safeCamera = TextUtils.isEmpty(cameraId) ? "sub" : cameraId;
        String safeGroup = TextUtils.isEmpty(groupKey) ? "marker" : groupKey;
        // Unlike the trigger's random UUID, this id is derived from camera, group, local time and
        // click count, so re-sending the same marker produces the same id. The hash uses the raw
        // time and clickTimes, before the clamping applied below.
        String eventId = Integer.toHexString((safeCamera + "|" + safeGroup + "|" + localMarkerTimeMs + "|" + clickTimes).hashCode());
        JSONObject json = new JSONObject()
                .put("source", SOURCE_SUB_MARKER)
                .put("timestamp", now)
                .put("eventId", eventId)
                .put("cameraId", safeCamera)
                .put("cameraName", TextUtils.isEmpty(cameraName) ? "副机位" : cameraName)
                .put("subMode", subMode)
                .put("groupKey", safeGroup)
                .put("groupName", TextUtils.isEmpty(groupName) ? safeGroup : groupName)
                .put("localMarkerTimeMs", Math.max(0L, localMarkerTimeMs))
                .put("clickTimes", Math.max(1, Math.min(clickTimes, 4)));
        if (scoreboard != null) {
            json.put("scoreboard", scoreboard);
        }
        return json;
    }

    @NonNull
    public static JSONObject buildSubReady(
            @Nullable String cameraId,
            @Nullable String cameraName,
            long subMode,
            boolean markerConnected
    ) throws JSONException {
        // Null camera fields are omitted from the message, since put removes a key given null.
        return new JSONObject()
                .put("source", SOURCE_SUB_READY)
                .put("timestamp", System.currentTimeMillis())
                .put("cameraId", cameraId)
                .put("cameraName", cameraName)
                .put("subMode", subMode)
                .put("markerConnected", markerConnected)
                .put("markerAckVersion", MARKER_ACK_VERSION);
    }

    @NonNull
    public static ArrayList<SubCameraPreClipMeta.MarkerBinding> parseMarkerBindings(@NonNull JSONObject json) {
        ArrayList<SubCameraPreClipMeta.MarkerBinding> bindings = new ArrayList<>();
        JSONArray array = json.optJSONArray("markerBindings");
        if (array == null) {
            // Single marker described by the message's own fields.
            SubCameraPreClipMeta.MarkerBinding binding = new SubCameraPreClipMeta.MarkerBinding(
                    json.optString("groupKey", ""),
                    json.optString("groupName", ""),
                    json.optString("groupKey", ""),
                    json.optString("groupName", ""),
                    json.optLong("markerTimeMs", 0),
                    0
            );
            // Treated as marker-only when the flag is set or clickTimes is 3; a missing clickTimes
            // counts as 1. In this single form, the device fields repeat the group key and name,
            // and the index is 0.
            binding.markerOnly = json.optBoolean("markerOnly", false) || json.optInt("clickTimes", 1) == 3;
            // A message without a group key or a positive marker time yields an empty list.
            if (!TextUtils.isEmpty(binding.markerGroupKey) && binding.markerTimeMs > 0) {
                bindings.add(binding);
            }
            return bindings;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Prefers markerGroupKey and markerGroupName and falls back to groupKey and groupName.
            // The index defaults to the array position, which still advances past skipped null
            // items.
            SubCameraPreClipMeta.MarkerBinding binding = new SubCameraPreClipMeta.MarkerBinding(
                    item.optString("markerGroupKey", item.optString("groupKey", "")),
                    item.optString("markerGroupName", item.optString("groupName", "")),
                    item.optString("markerDeviceId", ""),
                    item.optString("markerDeviceName", ""),
                    item.optLong("markerTimeMs", 0),
                    item.optInt("markerIndex", i)
            );
            binding.localMarkerTimeMs = item.optLong("localMarkerTimeMs", 0);
            binding.sharedClip = item.optBoolean("sharedClip", false);
            binding.markerOnly = item.optBoolean("markerOnly", false);
            // Same filter as the single form: no group key or no positive marker time means the
            // item is dropped.
            if (!TextUtils.isEmpty(binding.markerGroupKey) && binding.markerTimeMs > 0) {
                bindings.add(binding);
            }
        }
        return bindings;
    }
}
