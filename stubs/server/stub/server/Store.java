package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory records of the stub server (see {@link StubServer}). Handlers run one at a time under
 * this object's lock. Nothing is written to disk; a seed file may fill it at start.
 */
public final class Store {

    static final long TOKEN_TTL_SECONDS = 2 * 60 * 60;
    static final long REFRESH_TTL_SECONDS = 14 * 24 * 60 * 60;

    private static final SecureRandom RANDOM = new SecureRandom();

    final String baseUrl;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Grant> tokens = new HashMap<>();
    final Map<String, Grant> refreshTokens = new HashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<Long, VoiceSession> voiceSessions = new HashMap<>();
    final JsonArray musicCategories = new JsonArray();
    final JsonArray musicTracks = new JsonArray();
    final JsonArray samples = new JsonArray();
    /** The tags users may take, by id (seed "tags"). */
    final Map<Long, String> tags = new LinkedHashMap<>();
    /** Seconds of voice recognition a new account is granted (seed setting "new_user_voice_seconds"). */
    int newUserVoiceSeconds;
    /** The site's agreement texts by type, such as "user_agreement" (seed setting "agreements"). */
    final JsonObject agreements = new JsonObject();
    /** The national memorial days, on which the app shows grey (seed setting "memorial"), or null. */
    JsonObject memorial;
    /** The site's advert spaces, each with its adverts, as AllAdverListBean reads them (seed "adverts"). */
    final JsonArray advertSpaces = new JsonArray();
    private long nextId = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    long nextId() {
        return nextId++;
    }

    static String randomHex(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        return hex(raw);
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    static String hex(byte[] raw) {
        StringBuilder out = new StringBuilder();
        for (byte b : raw) out.append(String.format("%02x", b));
        return out.toString();
    }

    static String digest(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String iso(long epochMs) {
        return Instant.ofEpochMilli(epochMs).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    // ------------------------------------------------------------------ users and tokens

    static final class User {
        final long id;
        String name;
        String phone;
        String email;
        String passwordHash;
        String intro = "";
        int sex;
        String location = "";
        String avatarNode;
        String bgNode;
        final long createdAt = System.currentTimeMillis();
        String vipLevel;
        String vipName;
        long vipEndMs;
        long coins;
        final Set<Long> followings = new LinkedHashSet<>();
        final Set<Long> tags = new LinkedHashSet<>();
        int purchasedSeconds;
        int grantedSeconds;
        int usedSeconds;
        int reservedSeconds;
        final List<JsonObject> voiceTransactions = new ArrayList<>();

        User(long id) {
            this.id = id;
        }

        boolean isVip() {
            return vipEndMs > System.currentTimeMillis();
        }
    }

    static final class Grant {
        final long userId;
        final long expiresAtMs;
        final long refreshUntilMs;

        Grant(long userId, long expiresAtMs, long refreshUntilMs) {
            this.userId = userId;
            this.expiresAtMs = expiresAtMs;
            this.refreshUntilMs = refreshUntilMs;
        }
    }

    static String hashPassword(String password) {
        return digest("SHA-256", ("stub-server:" + password).getBytes(StandardCharsets.UTF_8));
    }

    User findByLogin(String login) {
        if (login == null || login.isEmpty()) return null;
        for (User user : users.values()) {
            if (login.equals(user.phone) || login.equals(user.email) || login.equals(user.name)) return user;
        }
        return null;
    }

    User createUser(String name, String phone, String email, String password) {
        return createUser(nextId(), name, phone, email, password);
    }

    User createUser(long id, String name, String phone, String email, String password) {
        User user = new User(id);
        user.name = name;
        user.phone = phone;
        user.email = email;
        user.passwordHash = hashPassword(password);
        users.put(user.id, user);
        if (newUserVoiceSeconds > 0) changeVoiceGranted(user, newUserVoiceSeconds, "grant", "新用户赠送");
        return user;
    }

    void changeVoiceGranted(User user, int seconds, String type, String title) {
        user.grantedSeconds += seconds;
        addVoiceTransaction(user, type, title, seconds);
    }

    void addVoiceTransaction(User user, String type, String title, int delta) {
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId());
        row.addProperty("type", type);
        row.addProperty("title", title);
        row.addProperty("delta_seconds", delta);
        row.addProperty("balance_after_seconds", voiceBalance(user));
        row.addProperty("remark", "");
        row.addProperty("created_at", iso(System.currentTimeMillis()));
        user.voiceTransactions.add(0, row);
    }

    static int voiceBalance(User user) {
        return user.purchasedSeconds + user.grantedSeconds - user.usedSeconds;
    }

    User userForToken(String token) {
        Grant grant = token == null ? null : tokens.get(token);
        if (grant == null || grant.expiresAtMs < System.currentTimeMillis()) return null;
        return users.get(grant.userId);
    }

    /** A new token pair for {@code user}, in the form AuthBean reads. */
    JsonObject issueTokens(User user) {
        long now = System.currentTimeMillis();
        String token = randomHex(24);
        String refresh = randomHex(24);
        Grant grant = new Grant(user.id, now + TOKEN_TTL_SECONDS * 1000, now + REFRESH_TTL_SECONDS * 1000);
        tokens.put(token, grant);
        refreshTokens.put(refresh, grant);
        JsonObject auth = new JsonObject();
        auth.addProperty("token", token);
        auth.addProperty("token_type", "bearer");
        auth.addProperty("expires", TOKEN_TTL_SECONDS);
        auth.addProperty("refresh_token", refresh);
        auth.addProperty("refresh_expires", REFRESH_TTL_SECONDS);
        auth.addProperty("user_id", user.id);
        auth.add("user", userJson(user, user));
        return auth;
    }

    /** The user as UserInfoBean reads it; {@code viewer} (may be null) decides following/follower. */
    JsonObject userJson(User user, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("user_id", user.id);
        json.addProperty("name", user.name);
        if (viewer != null && viewer.id == user.id) {
            json.addProperty("phone", user.phone);
            json.addProperty("email", user.email);
            // the user's own code to invite others with (WalletApi takes it back)
            json.addProperty("invite_code", WalletApi.inviteCode(user));
        }
        json.addProperty("intro", user.intro);
        json.addProperty("sex", user.sex);
        json.addProperty("location", user.location);
        json.add("avatar", imageJson(user.avatarNode));
        json.add("bg", imageJson(user.bgNode));
        JsonArray tagList = new JsonArray();
        for (long tag : user.tags) tagList.add(tagJson(tag, user));
        json.add("tags", tagList);
        json.addProperty("created_at", iso(user.createdAt));
        json.addProperty("following", viewer != null && viewer.followings.contains(user.id));
        json.addProperty("follower", viewer != null && user.followings.contains(viewer.id));
        if (user.isVip()) {
            JsonObject vip = new JsonObject();
            vip.addProperty("level", user.vipLevel);
            vip.addProperty("name", user.vipName);
            vip.addProperty("end_time", iso(user.vipEndMs));
            json.add("vip", vip);
        }
        JsonObject currency = new JsonObject();
        currency.addProperty("sum", user.coins);
        json.add("currency", currency);
        if (viewer != null && viewer.id == user.id) {
            // The stand-in keeps one balance: the wallet the income screens read is the same coins.
            JsonObject wallet = new JsonObject();
            wallet.addProperty("balance", user.coins);
            json.add("wallet", wallet);
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("followers_count", followers(user).size());
        extra.addProperty("followings_count", user.followings.size());
        json.add("extra", extra);
        return json;
    }

    List<User> followers(User user) {
        List<User> result = new ArrayList<>();
        for (User other : users.values()) if (other.followings.contains(user.id)) result.add(other);
        return result;
    }

    // ------------------------------------------------------------------ stored files

    static final class StoredFile {
        final String id;
        final String filename;
        final String mime;
        final long size;
        final String md5;
        final long ownerId;
        byte[] bytes;

        StoredFile(String id, String filename, String mime, long size, String md5, long ownerId) {
            this.id = id;
            this.filename = filename;
            this.mime = mime;
            this.size = size;
            this.md5 = md5;
            this.ownerId = ownerId;
        }

        String node() {
            return "public:" + id;
        }
    }

    /** Where a stored file is read (and, for a new task, written). */
    String fileUrl(StoredFile file) {
        return baseUrl + "/storage/files/" + file.id;
    }

    /** The uploaded file a node ("public:x"), id or file URL names, or null. */
    StoredFile fileFor(String ref) {
        if (ref == null) return null;
        String id = ref.substring(ref.lastIndexOf(ref.contains("/") ? '/' : ':') + 1);
        StoredFile file = files.get(id);
        return file != null && file.bytes != null ? file : null;
    }

    StoredFile storeBytes(String filename, String mime, byte[] bytes, long ownerId) {
        StoredFile file = new StoredFile(randomHex(8), filename, mime, bytes.length, digest("MD5", bytes), ownerId);
        file.bytes = bytes;
        files.put(file.id, file);
        return file;
    }

    JsonElement imageJson(String node) {
        StoredFile file = fileFor(node);
        if (file == null) return null;
        JsonObject image = new JsonObject();
        image.addProperty("url", fileUrl(file));
        image.addProperty("node", file.node());
        image.addProperty("mime", file.mime);
        image.addProperty("size", file.size);
        return image;
    }

    // ------------------------------------------------------------------ match shares, voice quota

    static final class Share {
        final String code;
        final long ownerId;
        final JsonObject fields;
        final long publishedAt = System.currentTimeMillis();
        final long expiresAt;
        String status = "active";
        int views;
        int saves;
        final List<JsonObject> reports = new ArrayList<>();

        Share(String code, long ownerId, JsonObject fields, long expiresAt) {
            this.code = code;
            this.ownerId = ownerId;
            this.fields = fields;
            this.expiresAt = expiresAt;
        }
    }

    static final class VoiceSession {
        final long id;
        final long userId;
        final String clientSessionId;
        final String recordId;
        final int reservedSeconds;
        final long startedAt = System.currentTimeMillis();
        long heartbeatAt = startedAt;
        long endedAt;
        int usedSeconds;
        String status = "active";

        VoiceSession(long id, long userId, String clientSessionId, String recordId, int reservedSeconds) {
            this.id = id;
            this.userId = userId;
            this.clientSessionId = clientSessionId;
            this.recordId = recordId;
            this.reservedSeconds = reservedSeconds;
        }
    }

    /** A tag as UserTagBean reads it; mine_has tells whether user has taken it. */
    JsonObject tagJson(long id, User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", tags.get(id));
        json.addProperty("mine_has", user.tags.contains(id));
        return json;
    }

    // ------------------------------------------------------------------ seed

    /** Loads the records of a seed file (see stubs/server/seed.json). */
    void loadSeed(JsonObject seed) {
        JsonObject settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        newUserVoiceSeconds = settings.has("new_user_voice_seconds") ? settings.get("new_user_voice_seconds").getAsInt() : 0;
        if (settings.has("agreements")) settings.getAsJsonObject("agreements").entrySet().forEach(e -> agreements.add(e.getKey(), e.getValue()));
        if (settings.has("memorial")) memorial = settings.getAsJsonObject("memorial");
        Map<String, User> byName = new HashMap<>();
        if (seed.has("users")) {
            for (JsonElement element : seed.getAsJsonArray("users")) {
                JsonObject row = element.getAsJsonObject();
                // A row's "id", when given, is the user's id, e.g. a seven-digit one of a long-running site.
                User user = createUser(row.has("id") ? row.get("id").getAsLong() : nextId(), text(row, "name"), text(row, "phone"),
                        text(row, "email"), text(row, "password"));
                user.intro = row.has("intro") ? text(row, "intro") : "";
                user.location = row.has("location") ? text(row, "location") : "";
                user.coins = row.has("coins") ? row.get("coins").getAsLong() : 0;
                if (row.has("voice_granted_seconds")) {
                    changeVoiceGranted(user, row.get("voice_granted_seconds").getAsInt(), "grant", "系统赠送");
                }
                if (row.has("vip")) {
                    JsonObject vip = row.getAsJsonObject("vip");
                    user.vipLevel = text(vip, "level");
                    user.vipName = text(vip, "name");
                    user.vipEndMs = System.currentTimeMillis() + vip.get("days").getAsLong() * 86_400_000L;
                }
                byName.put(user.name, user);
            }
            for (JsonElement element : seed.getAsJsonArray("users")) {
                JsonObject row = element.getAsJsonObject();
                if (!row.has("followings")) continue;
                for (JsonElement name : row.getAsJsonArray("followings")) {
                    byName.get(text(row, "name")).followings.add(byName.get(name.getAsString()).id);
                }
            }
        }
        if (seed.has("music")) {
            JsonObject music = seed.getAsJsonObject("music");
            musicCategories.addAll(music.getAsJsonArray("categories"));
            for (JsonElement element : music.getAsJsonArray("tracks")) {
                // The seed names tracks only; each gets a silent MP3 of its duration as its file.
                JsonObject track = element.getAsJsonObject().deepCopy();
                byte[] audio = SilentMp3.ofSeconds(track.get("duration").getAsDouble());
                StoredFile file = storeBytes(text(track, "id") + ".mp3", "audio/mpeg", audio, 0);
                track.addProperty("url", fileUrl(file));
                track.addProperty("sha256", digest("SHA-256", audio));
                musicTracks.add(track);
            }
        }
        if (seed.has("adverts")) {
            for (JsonElement element : seed.getAsJsonArray("adverts")) {
                // The seed names adverts only; each gets a picture of its colour as its image.
                JsonObject row = element.getAsJsonObject();
                JsonObject image = new JsonObject();
                image.addProperty("image", fileUrl(storeBytes("advert.png", "image/png", solidPng(text(row, "color")), 0)));
                image.addProperty("link", text(row, "link"));
                JsonObject data = new JsonObject();
                data.add("image", image);
                JsonObject space = advertSpace(text(row, "space"));
                JsonObject advert = new JsonObject();
                advert.addProperty("id", nextId());
                advert.add("space_id", space.get("id"));
                advert.addProperty("title", text(row, "title"));
                advert.addProperty("type", "image");
                advert.add("data", data);
                space.getAsJsonArray("adverts").add(advert);
            }
        }
        if (seed.has("samples")) samples.addAll(seed.getAsJsonArray("samples"));
        if (seed.has("tags")) {
            for (JsonElement name : seed.getAsJsonArray("tags")) tags.put(nextId(), name.getAsString());
        }
    }

    /** The advert space of this name, made empty when new. */
    JsonObject advertSpace(String name) {
        for (JsonElement space : advertSpaces) if (name.equals(text(space.getAsJsonObject(), "space"))) return space.getAsJsonObject();
        JsonObject space = new JsonObject();
        space.addProperty("id", nextId());
        space.addProperty("space", name);
        space.add("adverts", new JsonArray());
        advertSpaces.add(space);
        return space;
    }

    /** A 750x300 PNG of one colour ("#rrggbb"). */
    static byte[] solidPng(String color) {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(750, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = picture.getGraphics();
        graphics.setColor(java.awt.Color.decode(color));
        graphics.fillRect(0, 0, 750, 300);
        graphics.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(picture, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
