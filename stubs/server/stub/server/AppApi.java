/*
 * Wires the stub server's account, user, tag, follow, code, third-party sign-in and upload routes
 * into the StubServer given to register, each as a handler closing over that server's Store.
 * Handlers read the request through Req, report a failure by throwing ApiError with a status, a
 * code and a message, and otherwise return a Reply. The private helpers below trim input, pick a
 * code's receiver, check new passwords, page user lists and pull upload bytes out of multipart
 * bodies. Codes are created by Outbox.send and spent by Outbox.use, which is what ties the code
 * routes to the password and contact routes.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.StoredFile;
import stub.server.Store.User;

/**
 * The stub server's accounts, users and uploads: registering and logging in give a token pair that
 * later calls carry as "Authorization: Bearer token"; the refresh token buys a new pair; follows
 * change both users' counts; an upload task names where the bytes go, and the stored file is then
 * read back at its URL and named by its node in later calls (avatar, background, match shares);
 * a user takes tags from the site's list.
 */
final class AppApi {

    private AppApi() {
    }

    /**
     * Each call builds its own third-party link map, so links made under one registration are not
     * seen by another.
     */
    static void register(StubServer server) {
        Store store = server.store;

        // ---- auth
        server.route("POST", "/api/v2/users", req -> {
            // trimmed turns blank input into null, so a name of spaces counts as missing.
            String name = trimmed(req.str("name"));
            String phone = trimmed(req.str("phone"));
            String email = trimmed(req.str("email"));
            String password = req.str("password");
            if (name == null) throw new ApiError(422, "invalid", "请输入用户名");
            if (phone == null && email == null) throw new ApiError(422, "invalid", "请输入手机号或邮箱");
            // The length is checked on the untrimmed password, so spaces count: "12345 " passes.
            if (password == null || password.length() < 6) throw new ApiError(422, "invalid", "密码至少 6 位");
            // Each given login is checked against every existing login, so a new name equal to
            // someone's phone is refused too; absent phone or email stay null in this list and are
            // passed to findByLogin as they are.
            for (String login : Arrays.asList(name, phone, email)) {
                if (store.findByLogin(login) != null) throw new ApiError(422, "exists", login + " 已被注册");
            }
            return Reply.json(201, store.issueTokens(store.createUser(name, phone, email, password)));
        });
        server.route("POST", "/api/v2/auth/login", req -> {
            User user = store.findByLogin(trimmed(req.str("login")));
            String password = req.str("password");
            // Unknown login, missing password and wrong password all give the same 422, so the
            // reply does not say which one failed.
            if (user == null || password == null || !user.passwordHash.equals(Store.hashPassword(password))) {
                throw new ApiError(422, "invalid", "账号或密码错误");
            }
            return Reply.ok(store.issueTokens(user));
        });
        server.route("POST", "/api/v2/auth/refresh", req -> {
            // The app sends its old (possibly expired) token in the header; a refresh token in the
            // body or query is taken too. Either is good until the refresh lifetime ends, once.
            String refresh = req.str("refresh_token");
            if (refresh == null) refresh = req.query.get("refresh_token");
            // Removing the grant from its map is what makes a token single-use: a second refresh
            // with the same token finds nothing and gets 401.
            Store.Grant grant = refresh != null ? store.refreshTokens.remove(refresh) : store.tokens.remove(req.token());
            // Only refreshUntilMs is checked, so an expired access token still buys a new pair
            // until the refresh lifetime ends.
            if (grant == null || grant.refreshUntilMs < System.currentTimeMillis()) {
                throw new ApiError(401, null, "登录已过期，请重新登录");
            }
            // The grant is also dropped by value from both maps, so the other token of the old
            // pair stops working as well.
            store.tokens.values().remove(grant);
            store.refreshTokens.values().remove(grant);
            return Reply.ok(store.issueTokens(store.users.get(grant.userId)));
        });
        server.route("POST", "/api/v2/auth/logout", req -> {
            // The returned user is not used; the call is made for its effect on the request before
            // the token is removed.
            req.user();
            store.tokens.remove(req.token());
            return Reply.noContent();
        });

        // ---- users
        server.route("GET", "/api/v2/user", req -> Reply.ok(store.userJson(req.user(), req.user())));
        // What the user may do here: every account may list goods and publish knowledge (those routes
        // take any signed-in user); the stand-in has no administrators, so no admin permission.
        server.route("GET", "/api/v2/user/permissions", req -> {
            req.user();
            JsonArray permissions = new JsonArray();
            for (String name : new String[]{"goods-publish", "knowledge-publish"}) {
                JsonObject permission = new JsonObject();
                permission.addProperty("name", name);
                permissions.add(permission);
            }
            return Reply.ok(permissions);
        });
        // Fields are set one after another, so a 422 from uploadedNode for avatar or bg leaves the
        // earlier fields already changed.
        server.route("PATCH", "/api/v2/user", req -> {
            User user = req.user();
            JsonObject body = req.json();
            String name = trimmed(req.str("name"));
            // Renaming to one's own name is skipped, so it is not refused as taken.
            if (name != null && !name.equals(user.name)) {
                if (store.findByLogin(name) != null) throw new ApiError(422, "exists", "用户名已被占用");
                user.name = name;
            }
            // Whether a field changes depends on its key being present, not on its value; sex is
            // read with getAsInt, which throws from Gson when the value is not a number.
            if (body.has("intro")) user.intro = req.str("intro");
            if (body.has("sex")) user.sex = body.get("sex").getAsInt();
            if (body.has("location")) user.location = req.str("location");
            if (body.has("avatar")) user.avatarNode = uploadedNode(store, req.str("avatar"));
            if (body.has("bg")) user.bgNode = uploadedNode(store, req.str("bg"));
            return Reply.noContent();
        });
        // ---- tags: the user takes some of the site's
        server.route("GET", "/api/v2/tags", req -> {
            User user = req.user();
            JsonArray result = new JsonArray();
            for (long id : store.tags.keySet()) result.add(store.tagJson(id, user));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/user/tags", req -> {
            User user = req.user();
            JsonArray result = new JsonArray();
            for (long id : user.tags) result.add(store.tagJson(id, user));
            return Reply.ok(result);
        });
        server.route("PUT", "/api/v2/user/tags", req -> {
            User user = req.user();
            Set<Long> chosen = new LinkedHashSet<>();
            String ids = req.str("tags");
            // tags is a comma-separated id list; a missing or empty value clears the user's tags.
            // Example: "3, 5,3" gives {3, 5}, trimmed and kept once in first-seen order.
            for (String id : ids == null || ids.isEmpty() ? new String[0] : ids.split(",")) {
                Long tag = id.trim().matches("\\d+") ? Long.valueOf(id.trim()) : null;
                // "3,,5" fails here, since the empty piece does not match; any bad id rejects the
                // whole request before user.tags is touched, so the old choice stays.
                if (tag == null || !store.tags.containsKey(tag)) throw new ApiError(422, "invalid", "标签不存在");
                chosen.add(tag);
            }
            // Cleared and refilled only after every id passed the check above.
            user.tags.clear();
            user.tags.addAll(chosen);
            return Reply.noContent();
        });
        // The viewer is null for a request that is not signed in.
        server.route("GET", "/api/v2/users/(\\d+)", req -> Reply.ok(store.userJson(existingUser(store, req.groupLong(1)), req.userOrNull())));
        server.route("GET", "/api/v2/users", req -> {
            User viewer = req.userOrNull();
            String ids = req.query.get("id");
            String keyword = req.query.get("name");
            List<User> found = new ArrayList<>();
            for (User user : store.users.values()) {
                // Ids are compared as untrimmed strings, so "1, 2" matches user 1 only; the name
                // filter is a case-sensitive substring match.
                if (ids != null && !Arrays.asList(ids.split(",")).contains(String.valueOf(user.id))) continue;
                if (keyword != null && !user.name.contains(keyword)) continue;
                found.add(user);
            }
            return Reply.ok(page(store, found, viewer, req));
        });
        server.route("PUT", "/api/v2/user/followings/(\\d+)", req -> {
            User user = req.user();
            User target = existingUser(store, req.groupLong(1));
            // Following oneself is refused.
            if (target.id == user.id) throw new ApiError(422, "invalid", "不能关注自己");
            user.followings.add(target.id);
            return Reply.noContent();
        });
        server.route("DELETE", "/api/v2/user/followings/(\\d+)", req -> {
            // An unknown target gives 404 even though there is nothing to remove.
            req.user().followings.remove(existingUser(store, req.groupLong(1)).id);
            return Reply.noContent();
        });
        server.route("GET", "/api/v2/users/(\\d+)/(followers|followings)", req -> {
            User user = existingUser(store, req.groupLong(1));
            List<User> found = new ArrayList<>();
            if (req.group(2).equals("followers")) {
                found.addAll(store.followers(user));
            } else {
                for (long id : user.followings) found.add(store.users.get(id));
            }
            return Reply.ok(page(store, found, req.userOrNull(), req));
        });

        // ---- codes (through the Outbox), passwords and the account's phone or email
        server.route("POST", "/api/v2/verifycodes/register", req -> {
            // The reply carries only a message, never the code; it is read back through
            // Outbox.lastCode.
            String receiver = receiver(req);
            if (store.findByLogin(receiver) != null) throw new ApiError(422, "exists", receiver + " 已被注册");
            Outbox.send(receiver);
            return Reply.json(201, message("验证码已发送"));
        });
        server.route("POST", "/api/v2/verifycodes", req -> {
            String receiver = receiver(req);
            // Unlike the register code, this one needs the receiver to be an existing login.
            if (store.findByLogin(receiver) == null) throw new ApiError(404, "not_found", "该账号不存在");
            Outbox.send(receiver);
            return Reply.json(201, message("验证码已发送"));
        });
        server.route("PUT", "/api/v2/user/password", req -> {
            User user = req.user();
            String old = req.str("old_password");
            if (old == null || !user.passwordHash.equals(Store.hashPassword(old))) throw new ApiError(422, "invalid", "原密码错误");
            // newPassword throws before the hash is replaced, so a short new password leaves the
            // old one in place.
            user.passwordHash = Store.hashPassword(newPassword(req));
            return Reply.noContent();
        });
        server.route("PUT", "/api/v2/user/retrieve-password", req -> {
            String receiver = receiver(req);
            // The new password and the account are checked before Outbox.use, so a bad password or
            // an unknown account does not spend the code.
            String password = newPassword(req);
            User user = store.findByLogin(receiver);
            if (user == null) throw new ApiError(404, "not_found", "该账号不存在");
            if (!Outbox.use(receiver, req.str("verifiable_code"))) throw new ApiError(422, "invalid", "验证码错误或已失效");
            user.passwordHash = Store.hashPassword(password);
            return Reply.noContent();
        });
        server.route("PUT", "/api/v2/user/contact", req -> {
            User user = req.user();
            String receiver = receiver(req);
            User holder = store.findByLogin(receiver);
            // A receiver already held by this same user is allowed, so one's own contact can be
            // verified again.
            if (holder != null && holder != user) throw new ApiError(422, "exists", receiver + " 已被注册");
            if (!Outbox.use(receiver, req.str("verifiable_code"))) throw new ApiError(422, "invalid", "验证码错误或已失效");
            // receiver prefers the phone, so when both phone and email are sent, the phone is the
            // one set.
            if (trimmed(req.str("phone")) != null) user.phone = receiver;
            else user.email = receiver;
            return Reply.noContent();
        });

        // ---- third-party sign-in: the provider's access token names its user, linked to one account
        java.util.Map<String, Long> linked = new java.util.concurrent.ConcurrentHashMap<>();
        server.route("POST", "/api/v2/socialite/(\\w+)", req -> {
            String key = req.group(1) + ":" + token(req);
            Long id = linked.get(key);
            // A token already linked signs in straight away with 200 and needs no name.
            if (id != null) return Reply.ok(store.issueTokens(store.users.get(id)));
            String name = trimmed(req.str("name"));
            if (name == null) throw new ApiError(422, "invalid", "请输入用户名");
            if (store.findByLogin(name) != null) throw new ApiError(422, "exists", name + " 已被注册");
            // The account gets a random password the client is not told.
            User user = store.createUser(name, null, null, Store.randomHex(12));
            linked.put(key, user.id);
            return Reply.json(201, store.issueTokens(user));
        });
        server.route("PATCH", "/api/v2/socialite/(\\w+)", req -> {
            String key = req.group(1) + ":" + token(req);
            User user = store.findByLogin(trimmed(req.str("login")));
            String password = req.str("password");
            if (user == null || password == null || !user.passwordHash.equals(Store.hashPassword(password))) {
                throw new ApiError(422, "invalid", "账号或密码错误");
            }
            // putIfAbsent makes the first binding win; binding the same account again is accepted
            // and just issues new tokens.
            Long holder = linked.putIfAbsent(key, user.id);
            if (holder != null && holder != user.id) throw new ApiError(422, "exists", "该第三方账号已绑定其他账号");
            return Reply.ok(store.issueTokens(user));
        });

        // ---- uploads: a task first, then the bytes to its uri, then read back at the same uri
        server.route("POST", "/api/v2/storage", req -> {
            User user = req.user();
            String filename = trimmed(req.str("filename"));
            String mime = trimmed(req.str("mime_type"));
            JsonObject body = req.json();
            // A missing size becomes -1 and is refused; a size of 0 is accepted.
            long size = body.has("size") ? body.get("size").getAsLong() : -1;
            if (filename == null || mime == null || size < 0) throw new ApiError(422, "invalid", "缺少文件信息");
            // The optional hash is kept as the md5 the upload route checks the bytes against.
            StoredFile file = new StoredFile(Store.randomHex(8), filename, mime, size, trimmed(req.str("hash")), user.id);
            store.files.put(file.id, file);
            JsonObject task = new JsonObject();
            task.addProperty("node", file.node());
            task.addProperty("uri", store.fileUrl(file));
            task.addProperty("url", store.fileUrl(file));
            task.addProperty("method", "PUT");
            JsonObject headers = new JsonObject();
            headers.addProperty("Content-Type", mime);
            task.add("headers", headers);
            return Reply.json(201, task);
        });
        // One handler serves both PUT and POST at the file's uri.
        StubServer.Handler receive = req -> {
            StoredFile file = store.files.get(req.group(1));
            if (file == null) throw new ApiError(404, "not_found", "上传任务不存在");
            // A task takes bytes once; a second upload gets 409.
            if (file.bytes != null) throw new ApiError(409, "uploaded", "文件已上传");
            byte[] bytes = fileBytes(req);
            // The size is compared after any multipart wrapping is removed, so it must equal the
            // size declared in the task.
            if (bytes.length != file.size) throw new ApiError(422, "size_mismatch", "文件大小与任务不符");
            if (file.md5 != null && !file.md5.equalsIgnoreCase(Store.digest("MD5", bytes))) {
                throw new ApiError(422, "hash_mismatch", "文件校验失败");
            }
            // Set only after every check, so a failed upload leaves the task open for another try.
            file.bytes = bytes;
            return Reply.noContent();
        };
        server.route("PUT", "/storage/files/(\\w+)", receive);
        server.route("POST", "/storage/files/(\\w+)", receive);
        server.route("GET", "/storage/files/(\\w+)", req -> {
            StoredFile file = store.fileFor(req.group(1));
            if (file == null) throw new ApiError(404, "not_found", "文件不存在");
            return new Reply(200, file.mime, file.bytes);
        });
    }

    /** The body's bytes; a multipart body gives its first part's content. */
    private static byte[] fileBytes(Req req) {
        String type = req.header("Content-Type");
        // Any body that is not multipart form data with a boundary is taken whole.
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) return req.body;
        // For "multipart/form-data; boundary=abc" this gives "abc", with quotes removed.
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the string indices below are also byte offsets
        // into req.body.
        String text = new String(req.body, StandardCharsets.ISO_8859_1);
        // The first blank line after the first boundary ends the first part's headers; the +4
        // below skips that CRLF CRLF.
        int start = text.indexOf("\r\n\r\n", text.indexOf("--" + boundary));
        // The part ends at the CRLF before the next boundary line.
        int end = text.indexOf("\r\n--" + boundary, start);
        if (start < 0 || end < 0) throw new ApiError(400, "bad_request", "表单内容无效");
        return Arrays.copyOfRange(req.body, start + 4, end);
    }

    /** The phone number, or else the email address, a code goes to. */
    private static String receiver(Req req) {
        String phone = trimmed(req.str("phone"));
        // The phone wins when both are given.
        String receiver = phone != null ? phone : trimmed(req.str("email"));
        if (receiver == null) throw new ApiError(422, "invalid", "请输入手机号或邮箱");
        return receiver;
    }

    private static String token(Req req) {
        String token = trimmed(req.str("access_token"));
        if (token == null) throw new ApiError(422, "invalid", "缺少第三方授权");
        return token;
    }

    private static String newPassword(Req req) {
        String password = req.str("password");
        // Same rule as at registration, on the untrimmed value.
        if (password == null || password.length() < 6) throw new ApiError(422, "invalid", "密码至少 6 位");
        return password;
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    /**
     * Package-visible so other route classes can get the same 404.
     */
    static User existingUser(Store store, long id) {
        User user = store.users.get(id);
        if (user == null) throw new ApiError(404, "not_found", "用户不存在");
        return user;
    }

    /** The node of an uploaded file, or 422; an empty value clears it. */
    private static String uploadedNode(Store store, String node) {
        if (node == null || node.isEmpty()) return null;
        StoredFile file = store.fileFor(node);
        if (file == null) throw new ApiError(422, "invalid", "文件不存在或未上传完成");
        // Returns the stored file's own node, not the value as it was sent.
        return file.node();
    }

    private static JsonArray page(Store store, List<User> users, User viewer, Req req) {
        // A negative offset becomes 0 and a limit below 1 becomes 1; offset 15 with the default
        // limit gives items 15 to 29, and an offset past the end gives an empty array.
        int offset = Math.max(0, req.queryInt("offset", 0));
        int limit = Math.max(1, req.queryInt("limit", 15));
        JsonArray result = new JsonArray();
        for (int i = offset; i < users.size() && i < offset + limit; i++) result.add(store.userJson(users.get(i), viewer));
        return result;
    }

    /**
     * Turns blank strings into null so that callers treat blank input as absent.
     */
    static String trimmed(String value) {
        if (value == null) return null;
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
