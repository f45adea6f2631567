package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.User;

/**
 * The stub server's wallet and coins (UserInfoClient): the balance is Store.User.coins; every change
 * of it writes a bill line (RechargeSuccessV2Bean: type 1 income, -1 expense). A daily check-in adds
 * coins, more for each day in a row; an invite code names the inviter, who is paid for the new user.
 * Recharge stands in for Alipay and WeChat Pay: the order stays unpaid (state 0) and the balance
 * does not move; only test code sets it paid. A withdrawal past the balance is refused; one within it
 * takes the coins at once and waits for review (state 0). A reward takes coins the same way and,
 * paid to a user, credits that user.
 */
final class WalletApi {

    static final int CHECK_IN_BASE = 5;
    static final int CHECK_IN_STEP = 1;
    static final int CHECK_IN_MAX = 11;
    static final int INVITE_REWARD = 20;
    static final int SHARE_REWARD = 2;

    private static final Map<Store, WalletApi> BY_STORE = new WeakHashMap<>();

    final Store store;
    final List<JsonObject> bills = new ArrayList<>();
    final List<JsonObject> withdrawals = new ArrayList<>();
    final Map<Long, JsonObject> recharges = new LinkedHashMap<>();
    final Map<Long, List<LocalDate>> checkIns = new LinkedHashMap<>();
    final Map<Long, List<LocalDate>> shares = new LinkedHashMap<>();
    final Map<Long, Long> inviters = new LinkedHashMap<>();

    private WalletApi(Store store) {
        this.store = store;
    }

    /** The wallet of a running server's store, for test code. */
    static synchronized WalletApi of(Store store) {
        return BY_STORE.get(store);
    }

    static void register(StubServer server) {
        WalletApi wallet = new WalletApi(server.store);
        synchronized (WalletApi.class) {
            BY_STORE.put(server.store, wallet);
        }
        wallet.routes(server);
    }

    /** Changes the user's coins by {@code amount} (negative takes) and writes the bill line. */
    JsonObject bill(User user, long amount, String targetType, String title, String body) {
        user.coins += amount;
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId());
        row.addProperty("user_id", user.id);
        row.addProperty("state", 1);
        row.addProperty("type", amount >= 0 ? 1 : -1);
        row.addProperty("amount", Math.abs(amount));
        row.addProperty("target_type", targetType);
        row.addProperty("title", title);
        row.addProperty("body", body);
        row.addProperty("created_at", Store.iso(System.currentTimeMillis()));
        bills.add(row);
        return row;
    }

    /** Test code only: the payment service reports the recharge paid, which credits the coins once. */
    void markRechargePaid(long rechargeId) {
        JsonObject recharge = recharges.get(rechargeId);
        if (recharge == null || recharge.get("state").getAsInt() == 1) return;
        recharge.addProperty("state", 1);
        bill(store.users.get(recharge.get("user_id").getAsLong()), recharge.get("amount").getAsLong(),
                "recharge", "充值", recharge.get("type").getAsString());
    }

    static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    /** Days in a row up to today (or up to yesterday when today is not signed yet). */
    int streak(User user) {
        List<LocalDate> days = checkIns.getOrDefault(user.id, new ArrayList<>());
        LocalDate day = days.contains(today()) ? today() : today().minusDays(1);
        int count = 0;
        while (days.contains(day)) {
            count++;
            day = day.minusDays(1);
        }
        return count;
    }

    static int rewardFor(int dayInRow) {
        return Math.min(CHECK_IN_BASE + (dayInRow - 1) * CHECK_IN_STEP, CHECK_IN_MAX);
    }

    JsonObject checkInJson(User user) {
        boolean signed = checkIns.getOrDefault(user.id, new ArrayList<>()).contains(today());
        int streak = streak(user);
        JsonObject json = new JsonObject();
        json.addProperty("sign_day", streak);
        json.addProperty("is_sign", signed);
        json.addProperty("get_integral", rewardFor(signed ? streak : streak + 1));
        JsonArray list = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonObject item = new JsonObject();
            item.addProperty("day", day);
            item.addProperty("integral", rewardFor(day));
            item.addProperty("is_sign", day <= streak % 7 || (streak > 0 && streak % 7 == 0));
            list.add(item);
        }
        json.add("sign_list", list);
        return json;
    }

    static String inviteCode(User user) {
        return "INV" + user.id;
    }

    private static JsonArray page(List<JsonObject> rows, Req req) {
        long after = req.queryInt("after", 0);
        int limit = req.queryInt("limit", 15);
        JsonArray result = new JsonArray();
        for (int i = rows.size() - 1; i >= 0 && result.size() < limit; i--) {
            JsonObject row = rows.get(i);
            if (after <= 0 || row.get("id").getAsLong() < after) result.add(row);
        }
        return result;
    }

    private void routes(StubServer server) {
        server.route("GET", "/api/v2/user/currency", req -> {
            User user = req.user();
            long frozen = 0;
            for (JsonObject w : withdrawals) {
                if (w.get("user_id").getAsLong() == user.id && w.get("state").getAsInt() == 0) frozen += w.get("amount").getAsLong();
            }
            JsonObject json = new JsonObject();
            json.addProperty("sum", user.coins);
            json.addProperty("frozen", frozen);
            return Reply.ok(json);
        });
        server.route("GET", "/api/v2/user/checkin(/status)?", req -> Reply.ok(checkInJson(req.user())));
        server.route("PUT", "/api/v2/user/checkin", req -> {
            User user = req.user();
            List<LocalDate> days = checkIns.computeIfAbsent(user.id, id -> new ArrayList<>());
            if (days.contains(today())) throw new ApiError(422, "checked_in", "今天已经签到过了");
            days.add(today());
            int reward = rewardFor(streak(user));
            bill(user, reward, "checkin", "签到奖励", "连续签到 " + streak(user) + " 天");
            return Reply.ok(checkInJson(user));
        });
        server.route("GET", "/api/v2/user-tasks", req -> {
            User user = req.user();
            JsonArray tasks = new JsonArray();
            JsonObject checkIn = new JsonObject();
            checkIn.addProperty("type", "checkin");
            checkIn.addProperty("max", 1);
            checkIn.addProperty("current", checkIns.getOrDefault(user.id, new ArrayList<>()).contains(today()) ? 1 : 0);
            checkIn.addProperty("how_increment", rewardFor(streak(user) + 1));
            checkIn.addProperty("hit_increment", rewardFor(Math.max(streak(user), 1)));
            tasks.add(checkIn);
            JsonObject invite = new JsonObject();
            long invited = inviters.values().stream().filter(id -> id == user.id).count();
            invite.addProperty("type", "invite");
            invite.addProperty("max", 0);
            invite.addProperty("current", invited);
            invite.addProperty("how_increment", INVITE_REWARD);
            invite.addProperty("hit_increment", invited * INVITE_REWARD);
            tasks.add(invite);
            return Reply.ok(tasks);
        });
        // A finished share: the first of the day earns SHARE_REWARD coins and a bill line.
        server.route("PUT", "/api/v2/user-tasks/share", req -> {
            User user = req.user();
            List<LocalDate> days = shares.computeIfAbsent(user.id, id -> new ArrayList<>());
            JsonObject json = new JsonObject();
            json.addProperty("task_type", "share");
            if (days.contains(today())) {
                json.addProperty("amount", 0);
                return Reply.ok(json);
            }
            days.add(today());
            bill(user, SHARE_REWARD, "share", "分享奖励", "每日分享");
            json.addProperty("amount", SHARE_REWARD);
            return Reply.json(201, json);
        });
        server.route("GET", "/api/v2/user/bills", req -> {
            User user = req.user();
            String action = req.query.get("action");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject row : bills) {
                if (row.get("user_id").getAsLong() != user.id) continue;
                int type = row.get("type").getAsInt();
                if ("income".equals(action) && type < 0 || "expenses".equals(action) && type > 0) continue;
                mine.add(row);
            }
            return Reply.ok(page(mine, req));
        });
        server.route("GET", "/api/v2/user/withdrawals", req -> {
            User user = req.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject row : withdrawals) if (row.get("user_id").getAsLong() == user.id) mine.add(row);
            return Reply.ok(page(mine, req));
        });
        server.route("POST", "/api/v2/user/currency/recharge", req -> {
            User user = req.user();
            long amount = positive(req.str("amount"));
            String type = req.str("type") == null ? "AlipayOrder" : req.str("type");
            JsonObject recharge = new JsonObject();
            recharge.addProperty("id", store.nextId());
            recharge.addProperty("user_id", user.id);
            recharge.addProperty("amount", amount);
            recharge.addProperty("type", type);
            recharge.addProperty("state", 0);
            recharge.addProperty("created_at", Store.iso(System.currentTimeMillis()));
            recharges.put(recharge.get("id").getAsLong(), recharge);
            return Reply.json(201, recharge);
        });
        server.route("GET", "/api/v2/user/currency/recharge/([0-9]+)", req -> {
            JsonObject recharge = recharges.get(req.groupLong(1));
            if (recharge == null || recharge.get("user_id").getAsLong() != req.user().id) throw new ApiError(404, "not_found", "订单不存在");
            return Reply.ok(recharge);
        });
        server.route("POST", "/api/v2/user/currency/cash", req -> {
            User user = req.user();
            long amount = positive(req.str("amount"));
            if (amount > user.coins) throw new ApiError(422, "insufficient", "提现金额超过余额");
            bill(user, -amount, "cash", "提现", req.str("account") == null ? "" : req.str("account"));
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId());
            row.addProperty("user_id", user.id);
            row.addProperty("amount", amount);
            row.addProperty("account", req.str("account"));
            row.addProperty("state", 0);
            row.addProperty("created_at", Store.iso(System.currentTimeMillis()));
            withdrawals.add(row);
            return Reply.json(201, row);
        });
        server.route("POST", "/api/v2/user/rewards", req -> {
            User user = req.user();
            long amount = positive(req.str("amount"));
            if (amount > user.coins) throw new ApiError(422, "insufficient", "余额不足");
            String type = req.str("type") == null ? "dynamic" : req.str("type");
            long targetId = positive(req.str("target_id"));
            JsonObject row = bill(user, -amount, "reward", "打赏", type + " " + targetId);
            User target = "user".equals(type) ? store.users.get(targetId) : null;
            if (target != null && target.id != user.id) bill(target, amount, "reward", "收到打赏", user.name);
            return Reply.json(201, row);
        });
        // Who rewarded a circle most: the coins each user gave it ("reward" bills on "circle <id>").
        server.route("GET", "/api/v2/circles/(\\d+)/reward-rank", req -> {
            String target = "circle " + req.group(1);
            Map<Long, Long> given = new LinkedHashMap<>();
            for (JsonObject row : bills) {
                if ("reward".equals(row.get("target_type").getAsString()) && row.get("type").getAsInt() < 0
                        && target.equals(row.get("body").getAsString())) {
                    given.merge(row.get("user_id").getAsLong(), row.get("amount").getAsLong(), Long::sum);
                }
            }
            List<Map.Entry<Long, Long>> ranked = new ArrayList<>(given.entrySet());
            ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray rank = new JsonArray();
            for (Map.Entry<Long, Long> entry : ranked) {
                User giver = store.users.get(entry.getKey());
                if (giver == null || rank.size() >= req.queryInt("limit", 15)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", giver.id);
                row.add("user", store.userJson(giver, req.userOrNull()));
                row.addProperty("numbers", entry.getValue());
                rank.add(row);
            }
            return Reply.ok(rank);
        });
        // Pays to pin a dynamic, or a comment of it, on top: amount coins a day for day days.
        server.route("POST", "/api/v2/feeds/(\\d+)(/comments/(\\d+))?/currency-pinneds", req -> {
            User user = req.user();
            long amount = positive(req.str("amount"));
            long days = positive(req.str("day"));
            if (amount * days > user.coins) throw new ApiError(422, "insufficient", "余额不足");
            String target = req.group(3) == null ? "动态 " + req.group(1) : "评论 " + req.group(3);
            return Reply.json(201, bill(user, -amount * days, "pinned", "置顶", target + " " + days + " 天"));
        });
        server.route("POST", "/api/v2/user/invite-code", req -> {
            User user = req.user();
            String code = req.str("invite_code");
            User inviter = null;
            for (User other : store.users.values()) if (inviteCode(other).equalsIgnoreCase(String.valueOf(code).trim())) inviter = other;
            if (inviter == null || inviter.id == user.id) throw new ApiError(422, "invalid", "邀请码无效");
            if (inviters.containsKey(user.id)) throw new ApiError(422, "exists", "已填写过邀请码");
            inviters.put(user.id, inviter.id);
            bill(inviter, INVITE_REWARD, "invite", "邀请奖励", "邀请了 " + user.name);
            JsonObject json = new JsonObject();
            json.addProperty("inviter_id", inviter.id);
            json.addProperty("score", INVITE_REWARD);
            return Reply.json(201, json);
        });
        server.route("GET", "/api/v2/user/invitations", req -> {
            User user = req.user();
            JsonArray users = new JsonArray();
            for (Map.Entry<Long, Long> entry : inviters.entrySet()) {
                if (entry.getValue() == user.id) users.add(store.userJson(store.users.get(entry.getKey()), user));
            }
            long scores = 0;
            for (JsonObject row : bills) {
                if (row.get("user_id").getAsLong() == user.id && "invite".equals(row.get("target_type").getAsString())) {
                    scores += row.get("amount").getAsLong();
                }
            }
            JsonObject json = new JsonObject();
            json.add("users", users);
            json.addProperty("users_count", users.size());
            json.addProperty("scores_count", scores);
            json.addProperty("invite_code", inviteCode(user));
            return Reply.ok(json);
        });
    }

    static long positive(String value) {
        try {
            long amount = Long.parseLong(String.valueOf(value).trim());
            if (amount > 0) return amount;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiError(422, "invalid", "请输入正确的数量");
    }
}
