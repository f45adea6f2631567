package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.Share;
import stub.server.Store.StoredFile;
import stub.server.Store.User;
import stub.server.Store.VoiceSession;

/**
 * The stub server's endpoints for the recording side: match shares (MatchShareApi), the voice
 * recognition quota (VoiceRecognitionController through CommonClient), the AI-model lease
 * (SecureBasketballModelManager: a licence server, so it always refuses), the creator's music
 * catalogue and cloud dubbing (CreatorMusicLibrary, CreatorCloudSpeech) and the dashboard samples.
 * Dubbing answers silence of the text's reading length (see {@link SilentMp3}): no speech is
 * synthesised here.
 */
final class Record2Api {

    static final long SHARE_LIFETIME_MS = 7L * 86_400_000L;
    static final int MAX_ACTIVE_SHARES = 20;
    static final long VOICE_SESSION_TIMEOUT_MS = 5 * 60_000L;
    static final String SHARE_HOST = "share.example";

    private Record2Api() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // ---- match shares
        server.route("POST", "/api/v2/match-shares", req -> {
            User user = req.user();
            int active = 0;
            for (Share share : store.shares.values()) if (share.ownerId == user.id && isActive(share)) active++;
            if (active >= MAX_ACTIVE_SHARES) throw new ApiError(429, "too_many", "同时有效的分享太多了，先取消几个旧的");
            JsonObject body = req.json().deepCopy();
            JsonArray groups = body.has("groups") ? body.getAsJsonArray("groups") : new JsonArray();
            if (groups.isEmpty()) throw new ApiError(422, "invalid", "至少要有一段集锦");
            for (JsonElement group : groups) {
                if (store.fileFor(Store.text(group.getAsJsonObject(), "file")) == null) {
                    throw new ApiError(422, "invalid", "集锦视频还没上传完成");
                }
            }
            if (body.has("cover") && store.fileFor(Store.text(body, "cover")) == null) {
                throw new ApiError(422, "invalid", "封面还没上传完成");
            }
            String code;
            do {
                code = String.format("%06d", Store.randomInt(1_000_000));
            } while (store.shares.containsKey(code));
            Share share = new Share(code, user.id, body, System.currentTimeMillis() + SHARE_LIFETIME_MS);
            store.shares.put(code, share);
            return Reply.json(201, shareJson(store, share));
        });
        server.route("GET", "/api/v2/match-shares", req -> {
            User user = req.user();
            List<Share> all = new ArrayList<>(store.shares.values());
            Collections.reverse(all);
            JsonArray mine = new JsonArray();
            for (Share share : all) if (share.ownerId == user.id) mine.add(shareJson(store, share));
            return Reply.ok(mine);
        });
        server.route("GET", "/api/v2/match-shares/(\\w+)", req -> {
            Share share = readableShare(store, req.group(1));
            share.views++;
            return Reply.ok(shareJson(store, share));
        });
        server.route("DELETE", "/api/v2/match-shares/(\\w+)", req -> {
            User user = req.user();
            Share share = store.shares.get(req.group(1));
            if (share == null) throw new ApiError(404, "not_found", "分享不存在");
            if (share.ownerId != user.id) throw new ApiError(403, "forbidden", "只能取消自己发布的分享");
            share.status = "cancelled";
            return Reply.noContent();
        });
        server.route("POST", "/api/v2/match-shares/(\\w+)/events", req -> {
            Share share = readableShare(store, req.group(1));
            String type = req.str("type");
            if ("save".equals(type)) {
                if (!share.fields.has("allow_save") || share.fields.get("allow_save").getAsBoolean()) share.saves++;
            } else if ("view".equals(type)) {
                share.views++;
            } else {
                throw new ApiError(422, "invalid", "未知事件");
            }
            return Reply.noContent();
        });
        server.route("POST", "/api/v2/match-shares/(\\w+)/reports", req -> {
            Share share = readableShare(store, req.group(1));
            if (AppApi.trimmed(req.str("reason")) == null) throw new ApiError(422, "invalid", "请选择举报原因");
            JsonObject report = req.json().deepCopy();
            User reporter = req.userOrNull();
            if (reporter != null) report.addProperty("user_id", reporter.id);
            share.reports.add(report);
            return Reply.json(201, new JsonObject());
        });

        // ---- voice recognition quota
        server.route("GET", "/api/v2/voice-quota", req -> Reply.ok(quotaJson(store, req.user())));
        server.route("GET", "/api/v2/voice-quota/transactions", req -> {
            User user = req.user();
            expireVoiceSessions(store);
            JsonArray rows = new JsonArray();
            user.voiceTransactions.forEach(rows::add);
            JsonObject list = new JsonObject();
            list.add("data", rows);
            return Reply.ok(list);
        });
        server.route("POST", "/api/v2/voice-quota/sessions", req -> {
            User user = req.user();
            expireVoiceSessions(store);
            JsonObject body = req.json();
            int requested = body.has("requested_seconds") ? body.get("requested_seconds").getAsInt() : 0;
            if (requested <= 0) throw new ApiError(422, "invalid", "缺少申请时长");
            String clientSessionId = req.str("client_session_id");
            for (VoiceSession open : store.voiceSessions.values()) {
                if (open.userId == user.id && open.status.equals("active") && clientSessionId != null
                        && clientSessionId.equals(open.clientSessionId)) {
                    return Reply.ok(sessionReply(store, user, open));
                }
            }
            if (Store.voiceBalance(user) - user.reservedSeconds < requested) {
                throw new ApiError(422, "insufficient", "语音识别额度不足");
            }
            VoiceSession session = new VoiceSession(store.nextId(), user.id, clientSessionId, req.str("record_id"), requested);
            user.reservedSeconds += requested;
            store.voiceSessions.put(session.id, session);
            return Reply.json(201, sessionReply(store, user, session));
        });
        server.route("PATCH", "/api/v2/voice-quota/sessions/(\\d+)/(heartbeat|finish)", req -> {
            User user = req.user();
            expireVoiceSessions(store);
            VoiceSession session = store.voiceSessions.get(req.groupLong(1));
            if (session == null || session.userId != user.id) throw new ApiError(404, "not_found", "会话不存在");
            if (!session.status.equals("active")) throw new ApiError(409, "closed", "会话已结束");
            JsonObject body = req.json();
            if (body.has("used_seconds")) {
                int used = Math.min(session.reservedSeconds, Math.max(0, body.get("used_seconds").getAsInt()));
                session.usedSeconds = Math.max(session.usedSeconds, used);
            }
            session.heartbeatAt = System.currentTimeMillis();
            if (req.group(2).equals("finish")) closeVoiceSession(store, user, session, "finished");
            return Reply.ok(sessionReply(store, user, session));
        });

        // ---- AI-model lease: a licence server, which always refuses
        server.route("POST", "/api/v2/ai/models/([\\w.-]+)/lease", req -> {
            req.user();
            throw new ApiError(423, "lease_refused", "模型授权不可用");
        });

        // ---- creator music, dubbing, dashboard samples
        server.route("GET", "/api/v2/music", req -> {
            JsonObject catalog = new JsonObject();
            catalog.add("categories", store.musicCategories.deepCopy());
            catalog.add("tracks", store.musicTracks.deepCopy());
            return Reply.ok(catalog);
        });
        server.route("GET", "/api/v2/samples", req -> {
            JsonObject list = new JsonObject();
            list.add("data", store.samples.deepCopy());
            return Reply.ok(list);
        });
        server.route("POST", "/api/v2/ai/tts", req -> {
            User user = req.user();
            if (!user.isVip()) throw new ApiError(403, "vip_required", "云端配音是会员功能，开通会员后可用");
            String text = AppApi.trimmed(req.str("text"));
            if (text == null) throw new ApiError(422, "invalid", "配音文本不能为空");
            if (!"mp3".equals(req.str("codec"))) throw new ApiError(422, "invalid", "仅支持 mp3");
            JsonObject body = req.json();
            double speed = body.has("speed") ? body.get("speed").getAsDouble() : 0;
            JsonObject audio = new JsonObject();
            // Speed tiers -1..2 read at 0.8x..1.5x.
            double factor = speed <= -1 ? 0.8 : speed >= 2 ? 1.5 : speed >= 1 ? 1.2 : 1.0;
            audio.addProperty("audio", Base64.getEncoder().encodeToString(SilentMp3.forText(text, factor)));
            return Reply.ok(audio);
        });
    }

    // ------------------------------------------------------------------ match shares

    private static boolean isActive(Share share) {
        return share.status.equals("active") && share.expiresAt > System.currentTimeMillis();
    }

    private static Share readableShare(Store store, String code) {
        Share share = store.shares.get(code);
        if (share == null) throw new ApiError(404, "not_found", "分享不存在");
        if (share.status.equals("cancelled")) throw new ApiError(410, "cancelled", "分享已被取消");
        if (!isActive(share)) throw new ApiError(410, "expired", "分享已过期");
        return share;
    }

    /** The share as MatchShare / MatchShareOwned read it: the published fields plus what the server adds. */
    private static JsonObject shareJson(Store store, Share share) {
        JsonObject json = share.fields.deepCopy();
        json.remove("cover");
        json.addProperty("code", share.code);
        json.addProperty("url", "https://" + SHARE_HOST + "/s/" + share.code);
        json.addProperty("status", isActive(share) || share.status.equals("cancelled") ? share.status : "expired");
        StoredFile cover = store.fileFor(Store.text(share.fields, "cover"));
        if (cover != null) json.addProperty("cover_url", store.fileUrl(cover));
        long totalBytes = 0;
        int clipCount = 0;
        double duration = 0;
        for (JsonElement element : json.getAsJsonArray("groups")) {
            JsonObject group = element.getAsJsonObject();
            StoredFile file = store.fileFor(Store.text(group, "file"));
            group.remove("file");
            group.addProperty("url", store.fileUrl(file));
            group.addProperty("bytes", file.size);
            totalBytes += file.size;
            clipCount += group.has("clips") ? group.getAsJsonArray("clips").size() : 0;
            duration += group.has("duration") ? group.get("duration").getAsDouble() : 0;
        }
        json.addProperty("total_bytes", totalBytes);
        json.addProperty("clip_count", clipCount);
        json.addProperty("duration", duration);
        json.addProperty("views", share.views);
        json.addProperty("saves", share.saves);
        User owner = store.users.get(share.ownerId);
        JsonObject publisher = new JsonObject();
        publisher.addProperty("id", owner.id);
        publisher.addProperty("name", owner.name);
        StoredFile avatar = store.fileFor(owner.avatarNode);
        if (avatar != null) publisher.addProperty("avatar", store.fileUrl(avatar));
        json.add("publisher", publisher);
        json.addProperty("published_at", Store.iso(share.publishedAt));
        json.addProperty("expires_at", Store.iso(share.expiresAt));
        return json;
    }

    // ------------------------------------------------------------------ voice quota

    static JsonObject quotaJson(Store store, User user) {
        expireVoiceSessions(store);
        JsonObject quota = new JsonObject();
        quota.addProperty("purchased_seconds", user.purchasedSeconds);
        quota.addProperty("granted_seconds", user.grantedSeconds);
        quota.addProperty("used_seconds", user.usedSeconds);
        quota.addProperty("reserved_seconds", user.reservedSeconds);
        quota.addProperty("balance_seconds", Store.voiceBalance(user));
        quota.addProperty("available_seconds", Store.voiceBalance(user) - user.reservedSeconds);
        return quota;
    }

    private static JsonObject sessionReply(Store store, User user, VoiceSession session) {
        JsonObject json = new JsonObject();
        json.addProperty("id", session.id);
        json.addProperty("client_session_id", session.clientSessionId);
        json.addProperty("status", session.status);
        json.addProperty("reserved_seconds", session.reservedSeconds);
        json.addProperty("used_seconds", session.usedSeconds);
        json.addProperty("record_id", session.recordId);
        json.addProperty("started_at", Store.iso(session.startedAt));
        json.addProperty("heartbeat_at", Store.iso(session.heartbeatAt));
        json.addProperty("expires_at", Store.iso(session.heartbeatAt + VOICE_SESSION_TIMEOUT_MS));
        if (session.endedAt > 0) json.addProperty("ended_at", Store.iso(session.endedAt));
        JsonObject reply = new JsonObject();
        reply.add("quota", quotaJson(store, user));
        reply.add("session", json);
        return reply;
    }

    /** Frees the reservation and charges what was used. */
    private static void closeVoiceSession(Store store, User user, VoiceSession session, String status) {
        session.status = status;
        session.endedAt = System.currentTimeMillis();
        user.reservedSeconds -= session.reservedSeconds;
        user.usedSeconds += session.usedSeconds;
        store.addVoiceTransaction(user, "consume", "语音识别", -session.usedSeconds);
    }

    /** Sessions with no heartbeat for {@link #VOICE_SESSION_TIMEOUT_MS} close, charging their last report. */
    private static void expireVoiceSessions(Store store) {
        long now = System.currentTimeMillis();
        for (VoiceSession session : List.copyOf(store.voiceSessions.values())) {
            if (session.status.equals("active") && now - session.heartbeatAt > VOICE_SESSION_TIMEOUT_MS) {
                closeVoiceSession(store, store.users.get(session.userId), session, "expired");
            }
        }
    }
}
