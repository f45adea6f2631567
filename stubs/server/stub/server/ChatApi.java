/*
 * Each call to register builds a fresh message list and group map, held only by the route lambdas,
 * so they live as long as that server and start empty. A sent message is checked against the
 * group's members or the target user, stamped with an id from the store's shared counter and
 * appended. A poll walks the whole list, skips ids at or below since and the caller's own
 * messages, and tests group membership at read time. Group ids come from the same counter, and
 * creating a group makes the caller its owner and first member.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.User;

/**
 * Stand-in for the chat service the hyphenate SDK reaches (its own service cannot be reached here):
 * it relays messages between the users of this machine and keeps the chat groups. A message sent to
 * a user or to a group the sender belongs to is kept and read back by the receivers, who poll for
 * what came after the last id they saw. A group has one owner, who alone may rename it or hand it
 * to another member.
 */
final class ChatApi {

    private ChatApi() {
    }

    static final class Group {
        final long id;
        String name;
        String desc = "";
        long owner;
        final Set<Long> members = new LinkedHashSet<>();
        final long createdAt = System.currentTimeMillis();

        Group(long id) {
            this.id = id;
        }
    }

    static void register(StubServer server) {
        Store store = server.store;
        List<JsonObject> messages = new ArrayList<>();
        Map<Long, Group> groups = new LinkedHashMap<>();

        // ---- messages: "chat" goes to one user, "groupchat" to every member of a group
        server.route("POST", "/api/v2/im/messages", req -> {
            User from = req.user();
            String chatType = req.str("chat_type") == null ? "chat" : req.str("chat_type");
            long to = number(req, "to");
            if (chatType.equals("groupchat")) {
                Group group = existingGroup(groups, to);
                if (!group.members.contains(from.id)) throw new ApiError(403, "forbidden", "你不在该群中");
            } else if (chatType.equals("chat")) {
                AppApi.existingUser(store, to);
            } else {
                throw new ApiError(422, "invalid", "不支持的会话类型");
            }
            JsonObject body = req.json();
            JsonElement content = body.get("body");
            if (content == null || content.isJsonNull()) throw new ApiError(422, "invalid", "消息内容不能为空");
            JsonObject message = new JsonObject();
            message.addProperty("id", store.nextId());
            message.addProperty("from", from.id);
            message.addProperty("to", to);
            message.addProperty("chat_type", chatType);
            message.addProperty("type", req.str("type") == null ? "txt" : req.str("type"));
            message.add("body", content);
            if (body.has("ext")) message.add("ext", body.get("ext"));
            message.addProperty("time", System.currentTimeMillis());
            messages.add(message);
            return Reply.json(201, message);
        });
        server.route("GET", "/api/v2/im/messages", req -> {
            User user = req.user();
            long since = req.queryInt("since", 0);
            JsonArray result = new JsonArray();
            for (JsonObject message : messages) {
                if (message.get("id").getAsLong() <= since || message.get("from").getAsLong() == user.id) continue;
                long to = message.get("to").getAsLong();
                boolean mine = message.get("chat_type").getAsString().equals("groupchat")
                        ? groups.containsKey(to) && groups.get(to).members.contains(user.id)
                        : to == user.id;
                if (mine) result.add(message);
            }
            return Reply.ok(result);
        });

        // ---- groups
        server.route("POST", "/api/v2/im/groups", req -> {
            User owner = req.user();
            String name = AppApi.trimmed(req.str("name"));
            if (name == null) throw new ApiError(422, "invalid", "请输入群名称");
            Group group = new Group(store.nextId());
            group.name = name;
            if (req.str("desc") != null) group.desc = req.str("desc");
            group.owner = owner.id;
            group.members.add(owner.id);
            String members = req.str("members");
            if (members != null) {
                for (String id : members.split(",")) {
                    if (!id.trim().isEmpty()) group.members.add(AppApi.existingUser(store, parse(id)).id);
                }
            }
            groups.put(group.id, group);
            return Reply.json(201, groupJson(store, group, owner));
        });
        server.route("GET", "/api/v2/im/groups", req -> {
            User user = req.user();
            JsonArray result = new JsonArray();
            for (Group group : groups.values()) if (group.members.contains(user.id)) result.add(groupJson(store, group, user));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/im/groups/(\\d+)", req -> Reply.ok(groupJson(store, existingGroup(groups, req.groupLong(1)), req.user())));
        server.route("PATCH", "/api/v2/im/groups/(\\d+)", req -> {
            User user = req.user();
            Group group = existingGroup(groups, req.groupLong(1));
            if (group.owner != user.id) throw new ApiError(403, "forbidden", "只有群主可以修改群信息");
            if (req.str("owner") != null) {
                long owner = number(req, "owner");
                if (!group.members.contains(owner)) throw new ApiError(422, "invalid", "新群主必须是群成员");
                group.owner = owner;
            }
            String name = AppApi.trimmed(req.str("name"));
            if (name != null) group.name = name;
            if (req.str("desc") != null) group.desc = req.str("desc");
            return Reply.ok(groupJson(store, group, user));
        });
    }

    private static JsonObject groupJson(Store store, Group group, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(group.id));
        json.addProperty("name", group.name);
        json.addProperty("description", group.desc);
        json.addProperty("owner", group.owner);
        json.addProperty("affiliations_count", group.members.size());
        json.addProperty("created", group.createdAt);
        JsonArray members = new JsonArray();
        for (long id : group.members) members.add(store.userJson(store.users.get(id), viewer));
        json.add("affiliations", members);
        return json;
    }

    private static Group existingGroup(Map<Long, Group> groups, long id) {
        Group group = groups.get(id);
        if (group == null) throw new ApiError(404, "not_found", "群组不存在");
        return group;
    }

    private static long number(Req req, String key) {
        String value = req.str(key);
        if (value == null) throw new ApiError(422, "invalid", "缺少 " + key);
        return parse(value);
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "invalid", value + " 不是有效的编号");
        }
    }
}
