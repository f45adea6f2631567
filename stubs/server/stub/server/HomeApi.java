/*
 * register creates one HomeApi per store, keeps it in a weak map for of, and installs the VIP
 * routes; orders, coupons and notices are in-memory maps keyed by order or user id. Prices are
 * kept in yuan and orders store fen: middle for 3 months is 78 yuan, or 7800 fen, and a 1000-fen
 * coupon leaves 6800, never less than 1. Paying adds 30 days per month of duration, counted from
 * the current end if the same level is still active, otherwise from now. An upgrade converts by
 * the 1-month prices, so 30 days left at low become 30 × 18 / 30 = 18 days at middle.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.Store.User;

/**
 * The stub server's membership (the home tab's VIP screen and the match-share VIP sheet): the level
 * config (CommonClient.getVipConfig), the user's coupons and the orders (UserInfoClient). An order
 * stands in for Alipay and WeChat Pay: it is created unpaid and the membership does not move; only
 * test code pays it ({@link #pay}). An upgrade turns a member's remaining days at one level into days
 * at the higher level by the ratio of their monthly prices; a non-member cannot upgrade.
 */
final class HomeApi {

    static final String[] LEVELS = {"low", "middle"};
    static final String[] LEVEL_NAMES = {"球星会员", "巨星会员"};
    /** Price in yuan of 1, 3 and 12 months, per level. */
    static final double[][] PRICES = {{18, 48, 168}, {30, 78, 268}};
    static final int[] DURATIONS = {1, 3, 12};

    private static final Map<Store, HomeApi> BY_STORE = new WeakHashMap<>();

    final Store store;
    final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    final Map<Long, List<JsonObject>> coupons = new LinkedHashMap<>();
    /** Each user's "system" notices, oldest first: the membership changes tell the user here. */
    final Map<Long, List<JsonObject>> notices = new LinkedHashMap<>();

    private HomeApi(Store store) {
        this.store = store;
    }

    /** The membership part of a running server's store, for test code. */
    static synchronized HomeApi of(Store store) {
        return BY_STORE.get(store);
    }

    static void register(StubServer server) {
        HomeApi home = new HomeApi(server.store);
        synchronized (HomeApi.class) {
            BY_STORE.put(server.store, home);
        }
        home.routes(server);
    }

    /** The index of a level key; a numbered level (seeds give "1") counts from 1. */
    static int levelIndex(String level) {
        for (int i = 0; i < LEVELS.length; i++) if (LEVELS[i].equals(level)) return i;
        if (level != null && level.matches("[1-9]") && Integer.parseInt(level) <= LEVELS.length) return Integer.parseInt(level) - 1;
        return -1;
    }

    static double price(int level, int duration) {
        for (int i = 0; i < DURATIONS.length; i++) if (DURATIONS[i] == duration) return PRICES[level][i];
        return -1;
    }

    /** Gives the user a coupon of {@code amountFen} valid for {@code days}, for test code and seeds. */
    JsonObject giveCoupon(User user, int amountFen, int days) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", store.nextId());
        coupon.addProperty("name", "会员立减券");
        coupon.addProperty("channel_code", "vip");
        coupon.addProperty("amount", amountFen);
        coupon.addProperty("description", "开通会员时抵扣");
        coupon.addProperty("status", "available");
        coupon.addProperty("expires_at", Store.iso(System.currentTimeMillis() + days * 86_400_000L));
        coupons.computeIfAbsent(user.id, k -> new ArrayList<>()).add(coupon);
        return coupon;
    }

    /** Marks an order paid and extends the membership: stands for the payment's callback, test code only. */
    void pay(long orderId) {
        JsonObject order = orders.get(orderId);
        User user = store.users.get(order.get("user_id").getAsLong());
        int level = levelIndex(order.get("vip_type").getAsString());
        long from = user.isVip() && LEVELS[level].equals(user.vipLevel) ? user.vipEndMs : System.currentTimeMillis();
        user.vipLevel = LEVELS[level];
        user.vipName = LEVEL_NAMES[level];
        user.vipEndMs = from + order.get("cost_type").getAsInt() * 30L * 86_400_000L;
        order.addProperty("status", "paid");
        notify(user, "你已开通" + LEVEL_NAMES[level] + "，有效期至 " + Store.iso(user.vipEndMs));
        if (order.has("coupon_id")) {
            for (JsonObject coupon : coupons.getOrDefault(user.id, List.of())) {
                if (coupon.get("id").getAsLong() == order.get("coupon_id").getAsLong()) {
                    coupon.addProperty("status", "used");
                    coupon.addProperty("used_at", Store.iso(System.currentTimeMillis()));
                }
            }
        }
    }

    void notify(User user, String content) {
        List<JsonObject> list = notices.computeIfAbsent(user.id, id -> new ArrayList<>());
        JsonObject notice = new JsonObject();
        notice.addProperty("id", String.valueOf(list.size() + 1));
        notice.addProperty("type", "system");
        notice.addProperty("content", content);
        notice.addProperty("created_at", Store.iso(System.currentTimeMillis()));
        list.add(notice);
    }

    private JsonObject config() {
        JsonObject levels = new JsonObject();
        for (int level = 0; level < LEVELS.length; level++) {
            JsonObject card = new JsonObject();
            card.addProperty("name", LEVEL_NAMES[level]);
            card.addProperty("level", LEVELS[level]);
            card.addProperty("enable", true);
            card.addProperty("createPrivateTopic", level > 0);
            card.addProperty("topic_num", level > 0 ? 5 : 0);
            JsonArray setting = new JsonArray();
            for (int i = 0; i < DURATIONS.length; i++) {
                JsonObject cost = new JsonObject();
                cost.addProperty("price", PRICES[level][i]);
                cost.addProperty("duration", DURATIONS[i]);
                cost.addProperty("voice_quota_seconds", DURATIONS[i] * 3600);
                cost.addProperty("enable", true);
                cost.addProperty("currency", 0);
                setting.add(cost);
            }
            card.add("setting", setting);
            levels.add(LEVELS[level], card);
        }
        JsonObject config = new JsonObject();
        config.addProperty("switch", true);
        config.addProperty("exchange", "");
        config.add("config", levels);
        return config;
    }

    private boolean usable(JsonObject coupon) {
        return "available".equals(coupon.get("status").getAsString())
                && !coupon.get("expires_at").getAsString().isEmpty()
                && java.time.Instant.parse(coupon.get("expires_at").getAsString()).toEpochMilli() > System.currentTimeMillis();
    }

    private void routes(StubServer server) {
        server.route("GET", "/api/v2/vip/config", req -> Reply.ok(config()));
        server.route("GET", "/api/v2/vip/coupons", req -> {
            User user = req.user();
            boolean onlyAvailable = req.queryInt("available", 0) == 1;
            JsonArray list = new JsonArray();
            for (JsonObject coupon : coupons.getOrDefault(user.id, List.of())) {
                if (!onlyAvailable || usable(coupon)) list.add(coupon);
            }
            return Reply.ok(list);
        });
        for (String channel : new String[]{"alipay", "wechat"}) {
            server.route("POST", "/api/v2/vip/orders/" + channel, req -> {
                User user = req.user();
                int level = levelIndex(req.str("vip_type"));
                int duration = req.str("cost_type") == null ? -1 : Integer.parseInt(req.str("cost_type"));
                if (level < 0 || price(level, duration) < 0) throw new ApiError(422, "invalid", "没有这个会员套餐");
                int fen = (int) Math.round(price(level, duration) * 100);
                JsonObject order = new JsonObject();
                long id = store.nextId();
                order.addProperty("id", id);
                order.addProperty("user_id", user.id);
                order.addProperty("vip_type", LEVELS[level]);
                order.addProperty("cost_type", duration);
                String couponId = req.str("coupon_id");
                if (couponId != null) {
                    JsonObject coupon = null;
                    for (JsonObject c : coupons.getOrDefault(user.id, List.of())) {
                        if (String.valueOf(c.get("id").getAsLong()).equals(couponId) && usable(c)) coupon = c;
                    }
                    if (coupon == null) throw new ApiError(422, "invalid", "优惠券不可用");
                    order.addProperty("coupon_id", coupon.get("id").getAsLong());
                    fen = Math.max(1, fen - coupon.get("amount").getAsInt());
                }
                order.addProperty("amount", fen);
                order.addProperty("channel", channel);
                order.addProperty("status", "unpaid");
                orders.put(id, order);
                JsonObject reply = new JsonObject();
                reply.addProperty("id", id);
                if (channel.equals("alipay")) {
                    reply.addProperty("pay_data", "out_trade_no=vip-" + id + "&total_amount=" + (fen / 100.0));
                } else {
                    JsonObject payData = new JsonObject();
                    payData.addProperty("partnerid", "stub");
                    payData.addProperty("prepayid", "vip-" + id);
                    payData.addProperty("noncestr", Integer.toHexString(Store.randomInt(1 << 30)));
                    payData.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    payData.addProperty("package", "Sign=WXPay");
                    payData.addProperty("sign", "unsigned");
                    reply.add("pay_data", payData);
                }
                return Reply.json(201, reply);
            });
        }
        server.route("PUT", "/api/v2/vip/upgrade", req -> {
            User user = req.user();
            int to = levelIndex(req.str("vip_type"));
            int from = levelIndex(user.vipLevel);
            if (to < 0) throw new ApiError(422, "invalid", "没有这个会员等级");
            if (!user.isVip() || from < 0) throw new ApiError(403, "vip_required", "开通会员后才能升级");
            if (to <= from) throw new ApiError(422, "invalid", "已是该等级或更高等级");
            long left = user.vipEndMs - System.currentTimeMillis();
            user.vipEndMs = System.currentTimeMillis() + (long) (left * PRICES[from][0] / PRICES[to][0]);
            user.vipLevel = LEVELS[to];
            user.vipName = LEVEL_NAMES[to];
            notify(user, "会员已升级为" + LEVEL_NAMES[to] + "，有效期至 " + Store.iso(user.vipEndMs));
            return Reply.noContent();
        });
        // the user's notices of one type, newest first, paged by offset
        server.route("GET", "/api/v2/user/notifications", req -> {
            List<JsonObject> mine = new ArrayList<>(notices.getOrDefault(req.user().id, List.of()));
            java.util.Collections.reverse(mine);
            String type = req.query.getOrDefault("type", "system");
            int offset = req.queryInt("offset", 0);
            int limit = req.queryInt("limit", 20);
            JsonArray page = new JsonArray();
            for (JsonObject notice : mine) {
                if (!type.equals(notice.get("type").getAsString())) continue;
                if (offset-- > 0) continue;
                if (page.size() >= limit) break;
                page.add(notice);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", page);
            return Reply.ok(reply);
        });
    }
}
