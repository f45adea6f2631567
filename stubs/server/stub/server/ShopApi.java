package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.User;

/**
 * The stub server's mall (ShopClient, and the delivery addresses of UserInfoClient): goods that a
 * merchant lists show in the lists and the keyword search; the cart holds goods per user; an order
 * takes stock and moves through its states (unpaid, paid, shipped, signed, refunds, returns and
 * negotiated returns) as the buyer's and the seller's calls say. Payment stands in for Alipay and
 * WeChat Pay: an order paid through them stays unpaid (PS_UNPAID); only test code sets it paid.
 * Goods of type "score" are paid at once from the buyer's coins (Store.User.coins).
 */
final class ShopApi {

    private static final Map<Store, ShopApi> BY_STORE = new WeakHashMap<>();
    private static final String[] CATEGORIES = {"篮球装备", "运动服饰", "训练器材", "会员权益"};
    private static final String[] BRANDS = {"李宁", "安踏", "匹克", "特步", "斯伯丁", "摩腾"};
    private static final String[] EXPRESS_COMPANIES = {"顺丰速运", "中通快递", "圆通速递", "韵达快递", "京东物流", "邮政EMS"};

    final Store store;
    final Map<Long, Goods> goods = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, CartItem> cart = new LinkedHashMap<>();
    final Map<Long, JsonObject> addresses = new LinkedHashMap<>();
    final Map<Long, Long> addressOwners = new LinkedHashMap<>();
    final Map<Long, Express> expresses = new LinkedHashMap<>();
    final Map<Long, JsonObject> merchants = new LinkedHashMap<>();

    static final class Goods {
        final long id;
        final long userId;
        final long createdAt = System.currentTimeMillis();
        JsonObject fields;
        boolean deleted;
        int ordersCount;
        final Set<Long> likers = new LinkedHashSet<>();
        final Set<Long> buyers = new LinkedHashSet<>();

        Goods(long id, long userId, JsonObject fields) {
            this.id = id;
            this.userId = userId;
            this.fields = fields;
        }

        long num(String key) {
            JsonElement value = fields.get(key);
            return value == null || value.isJsonNull() ? 0 : value.getAsLong();
        }

        String type() {
            JsonElement value = fields.get("type");
            return value == null || value.isJsonNull() ? "member" : value.getAsString();
        }
    }

    static final class Order {
        final long id;
        final long buyerId;
        final long sellerId;
        final long createdAt = System.currentTimeMillis();
        final List<Order> subOrders = new ArrayList<>();
        final List<Long> expressIds = new ArrayList<>();
        final List<Long> refundExpressIds = new ArrayList<>();
        Goods goods;
        JsonObject goodsSnapshot;
        String option;
        int quantity;
        long totalAmount;
        long totalScore;
        JsonObject address;
        String status;
        String statusBeforeRefund;
        String payMethod;
        String userRemark;
        String shopRemark;
        boolean userDeleted;
        boolean shopDeleted;
        JsonObject refund;
        JsonObject appeal;
        String expressAt;
        String receiptAt;
        /** The post that reviews this order, once its buyer sent one. */
        long commentId;

        Order(long id, long buyerId, long sellerId) {
            this.id = id;
            this.buyerId = buyerId;
            this.sellerId = sellerId;
        }

        boolean paid() {
            return !"PS_UNPAID".equals(status) && !"PS_CANCEL".equals(status) && !"PS_EXPIRED".equals(status);
        }
    }

    static final class CartItem {
        final long id;
        final long userId;
        final long goodsId;
        final String option;
        int quantity;

        CartItem(long id, long userId, long goodsId, String option, int quantity) {
            this.id = id;
            this.userId = userId;
            this.goodsId = goodsId;
            this.option = option;
            this.quantity = quantity;
        }
    }

    static final class Express {
        final long id;
        final long createdAt = System.currentTimeMillis();
        long companyId;
        String number;
        String remark;

        Express(long id, long companyId, String number) {
            this.id = id;
            this.companyId = companyId;
            this.number = number;
        }
    }

    private ShopApi(Store store) {
        this.store = store;
    }

    /** The mall of a running server's store, for test code. */
    static synchronized ShopApi of(Store store) {
        return BY_STORE.get(store);
    }

    static void register(StubServer server) {
        ShopApi shop = new ShopApi(server.store);
        synchronized (ShopApi.class) {
            BY_STORE.put(server.store, shop);
        }
        shop.routes(server);
    }

    private void routes(StubServer server) {
        // ---- the site settings the shop reads (SystemConfigBean): the mall section and the pay ways
        server.route("GET", "/api/v2/bootstrappers", req -> {
            JsonObject mall = new JsonObject();
            mall.addProperty("price_policy", "both");
            mall.addProperty("min_score_percent", 10);
            mall.addProperty("default_confirm_receipt", 7);
            mall.addProperty("refund_count", 2);
            mall.addProperty("refund_deliver_time", 7);
            mall.addProperty("refund_negotiate_user_time", 3);
            mall.addProperty("refund_explain", "签收后7天内可申请售后，每笔订单最多申请2次");
            JsonObject boot = new JsonObject();
            boot.add("mall", mall);
            // The pay ways the order screens offer: the Alipay and WeChat Pay stand-ins.
            JsonArray payWays = new JsonArray();
            payWays.add("alipay");
            payWays.add("wechat");
            JsonObject recharge = new JsonObject();
            recharge.add("types", payWays);
            JsonObject wallet = new JsonObject();
            wallet.add("recharge", recharge);
            boot.add("wallet", wallet);
            // The invite rule the wallet pays out (WalletApi: the inviter only).
            JsonObject invite = new JsonObject();
            invite.addProperty("enable", true);
            invite.addProperty("inviter_score", WalletApi.INVITE_REWARD);
            invite.addProperty("invitee_score", 0);
            boot.add("invite", invite);
            // The national memorial days of the seed's settings, on which the app shows grey.
            if (store.memorial != null) boot.add("memorial", store.memorial);
            // Chat is open: the messages go through the relay (ChatApi).
            boot.addProperty("im_open", true);
            return Reply.ok(boot);
        });
        // ---- categories, brands, goods
        server.route("GET", "/api/v2/mall/categories", req -> {
            JsonArray result = new JsonArray();
            for (int i = 0; i < CATEGORIES.length; i++) {
                JsonObject category = new JsonObject();
                category.addProperty("id", i + 1);
                category.addProperty("name", CATEGORIES[i]);
                category.addProperty("sort", i);
                int selling = 0;
                for (Goods g : goods.values()) if (!g.deleted && g.num("category_id") == i + 1) selling++;
                category.addProperty("selling_count", selling);
                category.addProperty("commodities_count", selling);
                result.add(category);
            }
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/mall/brands", req -> {
            // The platform's brands, like its categories: found by keyword, paged by offset.
            List<JsonObject> found = new ArrayList<>();
            String keyword = req.query.get("keyword");
            for (int i = 0; i < BRANDS.length; i++) {
                if (keyword != null && !keyword.isEmpty() && !BRANDS[i].contains(keyword)) continue;
                JsonObject brand = new JsonObject();
                brand.addProperty("id", i + 1);
                brand.addProperty("name", BRANDS[i]);
                brand.addProperty("desc", BRANDS[i] + "篮球装备");
                found.add(brand);
            }
            JsonArray result = new JsonArray();
            int offset = Math.max(0, req.queryInt("offset", 0));
            int limit = Math.max(1, req.queryInt("limit", 15));
            for (int i = offset; i < found.size() && i < offset + limit; i++) result.add(found.get(i));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/mall/commodities", req -> {
            User viewer = req.userOrNull();
            List<Goods> found = new ArrayList<>();
            String keyword = req.query.get("keyword");
            for (Goods g : goods.values()) {
                boolean trashed = isSet(req.query.get("trashed"));
                if (g.deleted != trashed) continue;
                if (req.query.containsKey("user_id") && !String.valueOf(g.userId).equals(req.query.get("user_id"))) continue;
                if (req.query.containsKey("category_id") && g.num("category_id") != req.queryInt("category_id", -1)) continue;
                if (req.query.containsKey("brand_id") && g.num("brand_id") != req.queryInt("brand_id", -1)) continue;
                if (req.query.containsKey("type") && !Arrays.asList(req.query.get("type").split(",")).contains(g.type())) continue;
                if (keyword != null && !keyword.isEmpty() && !String.valueOf(g.fields.get("title")).contains(keyword)) continue;
                if (isSet(req.query.get("liked")) && (viewer == null || !g.likers.contains(viewer.id))) continue;
                if (req.query.containsKey("min_price") && g.num("price") < req.queryInt("min_price", 0)) continue;
                if (req.query.containsKey("max_price") && g.num("price") > req.queryInt("max_price", Integer.MAX_VALUE)) continue;
                if (req.query.containsKey("min_score") && g.num("score") < req.queryInt("min_score", 0)) continue;
                if (req.query.containsKey("max_score") && g.num("score") > req.queryInt("max_score", Integer.MAX_VALUE)) continue;
                found.add(0, g);
            }
            JsonArray result = new JsonArray();
            int offset = Math.max(0, req.queryInt("offset", 0));
            int limit = Math.max(1, req.queryInt("limit", 15));
            for (int i = offset; i < found.size() && i < offset + limit; i++) result.add(goodsJson(found.get(i), viewer));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/mall/commodities/(\\d+)", req -> Reply.ok(goodsJson(existingGoods(req.groupLong(1)), req.userOrNull())));
        server.route("GET", "/api/v2/mall/commodities/(\\d+)/snapshot", req -> {
            Order order = existingOrder(req.groupLong(1));
            return Reply.ok(order.goodsSnapshot);
        });
        server.route("POST", "/api/v2/mall/commodities", req -> {
            User user = req.user();
            JsonObject body = listing(req.json(), null);
            Goods created = new Goods(store.nextId(), user.id, body);
            goods.put(created.id, created);
            return Reply.json(201, goodsJson(created, user));
        });
        server.route("PATCH", "/api/v2/mall/commodities/(\\d+)", req -> {
            User user = req.user();
            Goods g = ownGoods(user, req.groupLong(1));
            g.fields = listing(req.json(), g.fields);
            return Reply.ok(goodsJson(g, user));
        });
        server.route("DELETE", "/api/v2/mall/commodities/(\\d+)", req -> {
            goods.remove(ownGoods(req.user(), req.groupLong(1)).id);
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/commodities/(\\d+)/shelf", req -> {
            Goods g = ownGoods(req.user(), req.groupLong(1));
            JsonObject body = req.json();
            if (body.has("deleted")) g.deleted = body.get("deleted").getAsBoolean();
            return Reply.noContent();
        });
        server.route("PUT", "/api/v2/mall/commodities/(\\d+)/favorite", req -> {
            existingGoods(req.groupLong(1)).likers.add(req.user().id);
            return Reply.noContent();
        });
        server.route("DELETE", "/api/v2/mall/commodities/(\\d+)/favorite", req -> {
            existingGoods(req.groupLong(1)).likers.remove(req.user().id);
            return Reply.noContent();
        });
        server.route("GET", "/api/v2/mall/commodities/(\\d+)/order-subtitles", req -> {
            JsonArray result = new JsonArray();
            for (long id : existingGoods(req.groupLong(1)).buyers) result.add(store.userJson(store.users.get(id), null));
            return Reply.ok(result);
        });

        // ---- merchant
        server.route("GET", "/api/v2/mall/merchant/check", req -> {
            JsonObject merchant = merchants.get(req.user().id);
            JsonObject check = new JsonObject();
            check.addProperty("status", merchant != null && merchant.has("phone"));
            check.addProperty("is_original", merchant == null);
            return Reply.ok(check);
        });
        server.route("GET", "/api/v2/mall/merchant", req -> {
            User user = req.user();
            JsonObject merchant = merchants.getOrDefault(user.id, new JsonObject()).deepCopy();
            merchant.addProperty("user_id", user.id);
            return Reply.ok(merchant);
        });
        server.route("PATCH", "/api/v2/mall/merchant", req -> {
            merchants.put(req.user().id, req.json().deepCopy());
            return Reply.noContent();
        });

        // ---- delivery addresses
        server.route("GET", "/api/v2/user/addresses", req -> {
            User user = req.user();
            JsonArray result = new JsonArray();
            for (Map.Entry<Long, JsonObject> entry : addresses.entrySet()) {
                if (Long.valueOf(user.id).equals(addressOwners.get(entry.getKey()))) result.add(entry.getValue());
            }
            return Reply.ok(result);
        });
        server.route("POST", "/api/v2/user/addresses", req -> {
            User user = req.user();
            long id = store.nextId();
            JsonObject address = new JsonObject();
            address.addProperty("id", id);
            addresses.put(id, address);
            addressOwners.put(id, user.id);
            return Reply.json(201, fillAddress(user, address, req));
        });
        server.route("PATCH", "/api/v2/user/addresses/(\\d+)", req -> {
            User user = req.user();
            return Reply.ok(fillAddress(user, ownAddress(user, req.groupLong(1)), req));
        });
        server.route("DELETE", "/api/v2/user/addresses/(\\d+)", req -> {
            long id = ownAddress(req.user(), req.groupLong(1)).get("id").getAsLong();
            addresses.remove(id);
            addressOwners.remove(id);
            return Reply.noContent();
        });

        // ---- cart
        server.route("GET", "/api/v2/mall/carts/count", req -> {
            JsonObject count = new JsonObject();
            count.addProperty("count", cartOf(req.user()).size());
            return Reply.ok(count);
        });
        server.route("GET", "/api/v2/mall/carts", req -> {
            User user = req.user();
            List<CartItem> items = cartOf(user);
            int offset = Math.max(0, req.queryInt("offset", 0));
            int limit = Math.max(1, req.queryInt("limit", 15));
            Map<Long, JsonArray> byShop = new LinkedHashMap<>();
            for (int i = offset; i < items.size() && i < offset + limit; i++) {
                CartItem item = items.get(i);
                Goods g = goods.get(item.goodsId);
                JsonObject row = new JsonObject();
                row.addProperty("id", item.id);
                row.addProperty("commodity_id", g.id);
                row.add("commodity", goodsJson(g, user));
                row.addProperty("commodity_option", item.option);
                row.addProperty("quantity", item.quantity);
                byShop.computeIfAbsent(g.userId, k -> new JsonArray()).add(row);
            }
            JsonArray list = new JsonArray();
            byShop.forEach((shopkeeper, rows) -> {
                JsonObject group = new JsonObject();
                group.add("shopkeeper", store.userJson(store.users.get(shopkeeper), user));
                group.add("commodities", rows);
                list.add(group);
            });
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("total_count", items.size());
            return Reply.ok(page);
        });
        server.route("POST", "/api/v2/mall/carts", req -> {
            User user = req.user();
            Goods g = existingGoods(Long.parseLong(required(req, "commodity_id")));
            int quantity = Integer.parseInt(required(req, "quantity"));
            if (quantity < 1) throw new ApiError(422, "invalid", "数量至少为 1");
            String option = AppApi.trimmed(req.str("commodity_option"));
            for (CartItem item : cartOf(user)) {
                if (item.goodsId == g.id && java.util.Objects.equals(item.option, option)) {
                    item.quantity += quantity;
                    return Reply.json(201, new JsonObject());
                }
            }
            CartItem item = new CartItem(store.nextId(), user.id, g.id, option, quantity);
            cart.put(item.id, item);
            return Reply.json(201, new JsonObject());
        });
        server.route("PATCH", "/api/v2/mall/carts/(\\d+)", req -> {
            CartItem item = ownCartItem(req.user(), req.groupLong(1));
            int quantity = req.json().has("quantity") ? req.json().get("quantity").getAsInt() : 0;
            if (quantity < 1) throw new ApiError(422, "invalid", "数量至少为 1");
            item.quantity = quantity;
            return Reply.noContent();
        });
        server.route("DELETE", "/api/v2/mall/carts/(\\d+)", req -> {
            cart.remove(ownCartItem(req.user(), req.groupLong(1)).id);
            return Reply.noContent();
        });
        server.route("DELETE", "/api/v2/mall/carts", req -> {
            User user = req.user();
            JsonArray ids = req.json().has("shopping_cart_ids") ? req.json().getAsJsonArray("shopping_cart_ids") : new JsonArray();
            for (JsonElement id : ids) cart.remove(ownCartItem(user, id.getAsLong()).id);
            return Reply.noContent();
        });
        server.route("POST", "/api/v2/mall/carts/orders/(alipay|wechat)", req -> {
            User user = req.user();
            JsonObject body = req.json();
            String method = req.group(1).equals("alipay") ? "Alipay_AopApp" : "WechatPay_App";
            JsonObject address = body.has("address_id") ? ownAddress(user, body.get("address_id").getAsLong()) : null;
            JsonArray lines = body.has("commodities") ? body.getAsJsonArray("commodities") : new JsonArray();
            if (lines.size() == 0) throw new ApiError(422, "invalid", "请选择商品");
            Order parent = new Order(store.nextId(), user.id, 0);
            parent.status = "PS_UNPAID";
            parent.payMethod = method;
            parent.address = address;
            parent.userRemark = body.has("user_remark") && !body.get("user_remark").isJsonNull() ? body.get("user_remark").getAsString() : null;
            for (JsonElement element : lines) {
                JsonObject line = element.getAsJsonObject();
                String option = line.has("commodity_option") ? AppApi.trimmed(line.get("commodity_option").getAsString()) : null;
                Order sub = placeOrder(user, existingGoods(line.get("commodity_id").getAsLong()), option,
                        line.has("quantity") ? line.get("quantity").getAsInt() : 1, address, method, parent.userRemark);
                parent.subOrders.add(sub);
                parent.totalAmount += sub.totalAmount;
                parent.totalScore += sub.totalScore;
                cart.values().removeIf(item -> item.userId == user.id && item.goodsId == sub.goods.id
                        && java.util.Objects.equals(item.option, option));
            }
            orders.put(parent.id, parent);
            JsonObject json = orderJson(parent, user);
            return Reply.json(201, method.equals("Alipay_AopApp") ? json : json.get("pay_data"));
        });

        // ---- orders
        server.route("POST", "/api/v2/mall/orders", req -> {
            User user = req.user();
            JsonObject body = req.json();
            Goods g = existingGoods(body.has("commodity_id") ? body.get("commodity_id").getAsLong() : -1);
            JsonObject address = body.has("address_id") && !body.get("address_id").isJsonNull()
                    ? ownAddress(user, body.get("address_id").getAsLong()) : null;
            if (address == null && !g.type().contains("voice_quota")) throw new ApiError(422, "invalid", "请选择收货地址");
            String method = body.has("pay_method") && !body.get("pay_method").isJsonNull() ? body.get("pay_method").getAsString() : null;
            Order order = placeOrder(user, g, body.has("commodity_option") && !body.get("commodity_option").isJsonNull()
                            ? AppApi.trimmed(body.get("commodity_option").getAsString()) : null,
                    body.has("quantity") ? body.get("quantity").getAsInt() : 1, address, method,
                    body.has("user_remark") && !body.get("user_remark").isJsonNull() ? body.get("user_remark").getAsString() : null);
            return Reply.json(201, orderJson(order, user));
        });
        server.route("GET", "/api/v2/mall/orders", req -> {
            User user = req.user();
            String role = req.query.getOrDefault("role", "user");
            // The order lists page by the count of rows already shown, sent as "after".
            int offset = Math.max(0, req.queryInt("after", 0));
            int limit = Math.max(1, req.queryInt("limit", 15));
            List<Order> found = new ArrayList<>();
            for (Order order : orders.values()) {
                if (role.equals("shopkeeper")) {
                    if (order.sellerId != user.id || order.shopDeleted || !order.subOrders.isEmpty()) continue;
                } else {
                    if (order.buyerId != user.id || order.userDeleted || isSubOrder(order)) continue;
                }
                if (req.query.containsKey("pay_status") && !order.status.equals(req.query.get("pay_status"))) continue;
                found.add(0, order);
            }
            JsonArray result = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) result.add(orderJson(found.get(i), user));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/mall/orders/(\\d+)", req -> {
            User user = req.user();
            return Reply.ok(orderJson(visibleOrder(user, req.groupLong(1)), user));
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)", req -> {
            User user = req.user();
            Order order = visibleOrder(user, req.groupLong(1));
            JsonObject body = req.json();
            boolean buyer = order.buyerId == user.id;
            if (buyer && body.has("user_remark")) order.userRemark = req.str("user_remark");
            if (!buyer && body.has("shop_remark")) order.shopRemark = req.str("shop_remark");
            if (buyer && "1".equals(req.str("user_deleted"))) order.userDeleted = true;
            if (!buyer && "1".equals(req.str("shop_deleted"))) order.shopDeleted = true;
            if (buyer && body.has("address_id")) {
                if (order.paid()) throw new ApiError(422, "invalid", "订单已支付，不能修改地址");
                order.address = ownAddress(user, Long.parseLong(req.str("address_id")));
                for (Order sub : order.subOrders) sub.address = order.address;
            }
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/cancel", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            expect(order, "PS_UNPAID");
            for (Order each : withSubs(order)) {
                each.status = "PS_CANCEL";
                if (each.goods != null) restock(each);
            }
            return Reply.noContent();
        });
        server.route("POST", "/api/v2/mall/orders/(\\d+)/repay", req -> {
            User user = req.user();
            Order order = buyerOrder(user, req.groupLong(1));
            expect(order, "PS_UNPAID");
            String method = req.str("app_type");
            for (Order each : withSubs(order)) each.payMethod = method;
            return Reply.ok(orderJson(order, user));
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/confirm", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            expect(order, "EP_SEND", "RT_REFUSE");
            order.status = "EP_SIGNED";
            order.receiptAt = Store.iso(System.currentTimeMillis());
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/confirm", req -> {
            User user = req.user();
            JsonArray ids = req.json().has("orders") ? req.json().getAsJsonArray("orders") : new JsonArray();
            for (JsonElement id : ids) {
                Order order = buyerOrder(user, id.getAsLong());
                expect(order, "EP_SEND", "RT_REFUSE");
                order.status = "EP_SIGNED";
                order.receiptAt = Store.iso(System.currentTimeMillis());
            }
            return Reply.noContent();
        });
        server.route("POST", "/api/v2/mall/orders/(\\d+)/feedback", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            expect(order, "EP_SIGNED");
            order.status = "COMMENTED";
            return Reply.json(201, new JsonObject());
        });
        server.route("POST", "/api/v2/mall/orders/(\\d+)/appeal", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            if (order.refund == null) throw new ApiError(422, "invalid", "没有可申诉的售后");
            order.appeal = reason(req.json(), "content");
            return Reply.json(201, new JsonObject());
        });

        // ---- refunds, returns and negotiated returns
        server.route("POST", "/api/v2/mall/orders/(\\d+)/refund", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            String type = req.str("type");
            if ("RF_APPLY".equals(type)) expect(order, "PS_SUCCEEDED", "RF_REFUSE");
            else if ("RT_APPLY".equals(type)) expect(order, "EP_SEND", "EP_SIGNED", "RT_REFUSE");
            else throw new ApiError(422, "invalid", "售后类型无效");
            if (!order.status.endsWith("_REFUSE")) order.statusBeforeRefund = order.status;
            JsonObject refund = reason(req.json(), "reason");
            refund.addProperty("id", store.nextId());
            refund.addProperty("pay_amount", Math.min(order.totalAmount, intField(req, "pay_amount")));
            refund.addProperty("pay_score", Math.min(order.totalScore, intField(req, "pay_score")));
            refund.add("negotiates", new JsonArray());
            order.refund = refund;
            order.status = type;
            return Reply.json(201, new JsonObject());
        });
        server.route("DELETE", "/api/v2/mall/orders/(\\d+)/refund", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            expect(order, "RF_APPLY", "RT_APPLY", "RF_REFUSE", "RT_REFUSE");
            order.status = order.statusBeforeRefund;
            order.refund = null;
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/refund/agree", req -> {
            Order order = sellerOrder(req.user(), req.groupLong(1));
            expect(order, "RF_APPLY");
            refundToBuyer(order, order.refund);
            order.status = "RF_FINISH";
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/refund/refuse", req -> {
            Order order = sellerOrder(req.user(), req.groupLong(1));
            expect(order, "RF_APPLY");
            order.refund.add("refusal_reason", refusal(req));
            order.status = "RF_REFUSE";
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/return/agree", req -> {
            Order order = sellerOrder(req.user(), req.groupLong(1));
            expect(order, "RT_APPLY");
            JsonObject body = req.json();
            JsonObject address = body.has("address") && body.get("address").isJsonObject() ? body.getAsJsonObject("address").deepCopy() : null;
            if (address == null || !address.has("detail")) throw new ApiError(422, "invalid", "请填写退货地址");
            order.refund.add("address", address);
            order.status = "RT_AGREE";
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/return/refuse", req -> {
            Order order = sellerOrder(req.user(), req.groupLong(1));
            expect(order, "RT_APPLY", "RT_SENDOUT");
            order.refund.add("refusal_reason", refusal(req));
            order.status = "RT_REFUSE";
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/receive/return", req -> {
            Order order = sellerOrder(req.user(), req.groupLong(1));
            expect(order, "RT_SENDOUT");
            order.refund.addProperty("receipt_at", Store.iso(System.currentTimeMillis()));
            refundToBuyer(order, order.refund);
            order.status = "RT_FINISH";
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/receive/negotiate", req -> {
            Order order = sellerOrder(req.user(), req.groupLong(1));
            expect(order, "RT_SENDOUT");
            order.refund.addProperty("receipt_at", Store.iso(System.currentTimeMillis()));
            order.status = "RT_CONFRIM_NEGOTIATE";
            return Reply.noContent();
        });
        server.route("POST", "/api/v2/mall/orders/(\\d+)/negotiate", req -> {
            Order order = sellerOrder(req.user(), req.groupLong(1));
            expect(order, "RT_CONFRIM_NEGOTIATE", "RT_NEGO_REFUSE");
            JsonObject negotiate = reason(req.json(), "reason");
            negotiate.addProperty("id", store.nextId());
            negotiate.addProperty("pay_amount", Math.min(order.totalAmount, intField(req, "pay_amount")));
            negotiate.addProperty("pay_score", Math.min(order.totalScore, intField(req, "pay_score")));
            JsonArray negotiates = new JsonArray();
            negotiates.add(negotiate); // the newest first: the screens act on negotiates[0]
            negotiates.addAll(order.refund.getAsJsonArray("negotiates"));
            order.refund.add("negotiates", negotiates);
            order.status = "RT_NEGO_APPLY";
            return Reply.json(201, new JsonObject());
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/negotiate/agree", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            expect(order, "RT_NEGO_APPLY");
            JsonArray negotiates = order.refund.getAsJsonArray("negotiates");
            refundToBuyer(order, negotiates.get(0).getAsJsonObject());
            order.status = "RT_NEGO_FINISH";
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/mall/orders/(\\d+)/negotiate/refuse", req -> {
            Order order = buyerOrder(req.user(), req.groupLong(1));
            expect(order, "RT_NEGO_APPLY");
            JsonArray negotiates = order.refund.getAsJsonArray("negotiates");
            negotiates.get(0).getAsJsonObject().add("refusal_reason", refusal(req));
            order.status = "RT_NEGO_REFUSE";
            return Reply.noContent();
        });

        // ---- express companies and shipments
        server.route("GET", "/api/v2/mall/express-companies", req -> {
            JsonArray result = new JsonArray();
            String keyword = req.query.get("keyword");
            for (int i = 0; i < EXPRESS_COMPANIES.length; i++) {
                if (keyword != null && !EXPRESS_COMPANIES[i].contains(keyword)) continue;
                result.add(companyJson(i + 1));
            }
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/mall/express-companies/(\\d+)", req -> Reply.ok(companyJson((int) req.groupLong(1))));
        server.route("GET", "/api/v2/mall/orders/(\\d+)/expresses", req -> {
            Order order = visibleOrder(req.user(), req.groupLong(1));
            JsonArray result = new JsonArray();
            for (long id : order.expressIds) result.add(expressJson(expresses.get(id)));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/mall/(expresses|refund-expresses)/(\\d+)", req -> {
            Express express = expresses.get(req.groupLong(2));
            if (express == null) throw new ApiError(404, "not_found", "物流不存在");
            return Reply.ok(expressJson(express));
        });
        StubServer.Handler ship = req -> {
            User user = req.user();
            JsonObject body = req.json();
            JsonArray ids = body.has("orders") ? body.getAsJsonArray("orders") : new JsonArray();
            if (ids.size() == 0) throw new ApiError(422, "invalid", "请选择订单");
            Express express = newExpress(req);
            for (JsonElement id : ids) {
                Order order = sellerOrder(user, id.getAsLong());
                expect(order, "PS_SUCCEEDED", "RF_REFUSE", "EP_SEND");
                order.status = "EP_SEND";
                order.expressAt = Store.iso(express.createdAt);
                order.expressIds.add(express.id);
            }
            return Reply.json(201, expressJson(express));
        };
        server.route("POST", "/api/v2/mall/expresses", ship);
        server.route("POST", "/api/v2/mall/expresses/multiple", ship);
        server.route("POST", "/api/v2/mall/refund-expresses", req -> {
            User user = req.user();
            JsonObject body = req.json();
            Order order = null;
            for (Order each : orders.values()) {
                if (each.refund != null && body.has("refund_id") && each.refund.get("id").getAsLong() == body.get("refund_id").getAsLong()) order = each;
            }
            if (order == null || order.buyerId != user.id) throw new ApiError(404, "not_found", "售后不存在");
            expect(order, "RT_AGREE", "RT_SENDOUT");
            Express express = newExpress(req);
            order.refundExpressIds.add(express.id);
            order.refund.addProperty("express_at", Store.iso(express.createdAt));
            order.status = "RT_SENDOUT";
            return Reply.json(201, expressJson(express));
        });
        server.route("PATCH", "/api/v2/mall/expresses/(\\d+)", req -> {
            Express express = ownExpress(req.user(), req.groupLong(1));
            if (req.str("company_id") != null) express.companyId = Long.parseLong(req.str("company_id"));
            if (req.str("number") != null) express.number = req.str("number");
            if (req.json().has("remark")) express.remark = req.str("remark");
            return Reply.ok(expressJson(express));
        });
        server.route("DELETE", "/api/v2/mall/expresses/(\\d+)", req -> {
            Express express = ownExpress(req.user(), req.groupLong(1));
            for (Order order : orders.values()) {
                if (order.expressIds.remove(express.id) && order.expressIds.isEmpty() && "EP_SEND".equals(order.status)) {
                    order.status = "PS_SUCCEEDED";
                }
            }
            expresses.remove(express.id);
            return Reply.noContent();
        });
    }

    // ------------------------------------------------------------------ rules

    /** Creates an order of {@code quantity} of {@code g}, taking its stock; coins pay "score" goods at once. */
    private Order placeOrder(User user, Goods g, String option, int quantity, JsonObject address, String method, String remark) {
        if (g.deleted) throw new ApiError(422, "invalid", "商品已下架");
        if (g.userId == user.id) throw new ApiError(422, "invalid", "不能购买自己的商品");
        if (quantity < 1) throw new ApiError(422, "invalid", "数量至少为 1");
        long min = g.num("order_min_qty");
        long max = g.num("order_max_qty");
        if (min > 0 && quantity < min) throw new ApiError(422, "invalid", "至少购买 " + min + " 件");
        if (max > 0 && quantity > max) throw new ApiError(422, "invalid", "最多购买 " + max + " 件");
        JsonObject sku = sku(g, option);
        if (option != null && sku == null) throw new ApiError(422, "invalid", "商品规格不存在");
        long stock = sku != null ? sku.get("inventory").getAsLong() : g.fields.has("inventory") && !g.fields.get("inventory").isJsonNull() ? g.num("inventory") : Long.MAX_VALUE;
        if (stock < quantity) throw new ApiError(422, "invalid", "库存不足");
        long extra = sku != null && sku.has("extra") ? sku.get("extra").getAsLong() : 0;
        boolean byCoins = method == null && "score".equals(g.type());
        if (method == null && !byCoins) throw new ApiError(422, "invalid", "请选择支付方式");
        Order order = new Order(store.nextId(), user.id, g.userId);
        order.goods = g;
        order.goodsSnapshot = goodsJson(g, user);
        order.option = option;
        order.quantity = quantity;
        order.address = address == null ? null : address.deepCopy();
        order.userRemark = remark;
        order.payMethod = method;
        if ("score".equals(g.type())) {
            order.totalScore = (g.num("score") + extra) * quantity;
            order.totalAmount = g.num("freight");
        } else {
            order.totalAmount = (g.num("market_price") + extra) * quantity + g.num("freight");
        }
        if (byCoins) {
            if (user.coins < order.totalScore) throw new ApiError(422, "integration_check", "integration_check");
            user.coins -= order.totalScore;
            order.status = "PS_SUCCEEDED";
            g.buyers.add(user.id);
            g.ordersCount++;
        } else {
            order.status = "PS_UNPAID";
        }
        if (sku != null) sku.addProperty("inventory", stock - quantity);
        else if (stock != Long.MAX_VALUE) g.fields.addProperty("inventory", stock - quantity);
        orders.put(order.id, order);
        return order;
    }

    /** Gives the refund's coins back to the buyer and the goods back to stock. */
    private void refundToBuyer(Order order, JsonObject refund) {
        User buyer = store.users.get(order.buyerId);
        buyer.coins += refund.has("pay_score") ? refund.get("pay_score").getAsLong() : 0;
        restock(order);
    }

    private void restock(Order order) {
        JsonObject sku = sku(order.goods, order.option);
        if (sku != null) sku.addProperty("inventory", sku.get("inventory").getAsLong() + order.quantity);
        else if (order.goods.fields.has("inventory") && !order.goods.fields.get("inventory").isJsonNull()) {
            order.goods.fields.addProperty("inventory", order.goods.num("inventory") + order.quantity);
        }
    }

    private static JsonObject sku(Goods g, String option) {
        if (option == null || !g.fields.has("sku") || !g.fields.get("sku").isJsonArray()) return null;
        for (JsonElement element : g.fields.getAsJsonArray("sku")) {
            JsonObject sku = element.getAsJsonObject();
            if (sku.has("name") && option.equals(sku.get("name").getAsString())) {
                if (!sku.has("inventory")) sku.addProperty("inventory", 0);
                return sku;
            }
        }
        return null;
    }

    private static void expect(Order order, String... statuses) {
        if (!Arrays.asList(statuses).contains(order.status)) {
            throw new ApiError(422, "invalid_status", "订单当前状态不能进行此操作");
        }
    }

    private boolean isSubOrder(Order order) {
        for (Order parent : orders.values()) if (parent.subOrders.contains(order)) return true;
        return false;
    }

    private static List<Order> withSubs(Order order) {
        List<Order> all = new ArrayList<>(order.subOrders);
        all.add(order);
        return all;
    }

    /** Sends a new listing's or an edit's fields, checked; photos are uploaded files named by node. */
    private JsonObject listing(JsonObject body, JsonObject old) {
        JsonObject fields = old == null ? new JsonObject() : old.deepCopy();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getValue().isJsonNull()) fields.add(entry.getKey(), entry.getValue().deepCopy());
        }
        String title = fields.has("title") ? AppApi.trimmed(fields.get("title").getAsString()) : null;
        if (title == null) throw new ApiError(422, "invalid", "请输入商品标题");
        if (!fields.has("category_id")) throw new ApiError(422, "invalid", "请选择商品分类");
        return fields;
    }

    // ------------------------------------------------------------------ lookups

    private Goods existingGoods(long id) {
        Goods g = goods.get(id);
        if (g == null) throw new ApiError(404, "not_found", "商品不存在");
        return g;
    }

    private Goods ownGoods(User user, long id) {
        Goods g = existingGoods(id);
        if (g.userId != user.id) throw new ApiError(403, "forbidden", "不是你的商品");
        return g;
    }

    /** The order with this id, or whose refund or one of whose negotiations has it: the screens name either. */
    private Order existingOrder(long id) {
        Order order = orders.get(id);
        for (Order each : orders.values()) {
            if (order != null || each.refund == null) continue;
            if (each.refund.get("id").getAsLong() == id) order = each;
            for (JsonElement negotiate : each.refund.getAsJsonArray("negotiates")) {
                if (negotiate.getAsJsonObject().get("id").getAsLong() == id) order = each;
            }
        }
        if (order == null) throw new ApiError(404, "not_found", "订单不存在");
        return order;
    }

    /** The buyer's received order of the goods that a post may review: one review an order. */
    Order reviewable(User user, long orderId, long goodsId) {
        Order order = existingOrder(orderId);
        if (order.buyerId != user.id || order.goods == null || order.goods.id != goodsId) throw new ApiError(403, "forbidden", "不是你的订单");
        if (order.commentId != 0) throw new ApiError(422, "commented", "该订单已评价");
        expect(order, "EP_SIGNED");
        return order;
    }

    private Order visibleOrder(User user, long id) {
        Order order = existingOrder(id);
        if (order.buyerId != user.id && order.sellerId != user.id) throw new ApiError(404, "not_found", "订单不存在");
        return order;
    }

    private Order buyerOrder(User user, long id) {
        Order order = existingOrder(id);
        if (order.buyerId != user.id) throw new ApiError(403, "forbidden", "只有买家能进行此操作");
        return order;
    }

    private Order sellerOrder(User user, long id) {
        Order order = existingOrder(id);
        if (order.sellerId != user.id) throw new ApiError(403, "forbidden", "只有卖家能进行此操作");
        return order;
    }

    private List<CartItem> cartOf(User user) {
        List<CartItem> items = new ArrayList<>();
        for (CartItem item : cart.values()) if (item.userId == user.id && goods.containsKey(item.goodsId)) items.add(item);
        return items;
    }

    private CartItem ownCartItem(User user, long id) {
        CartItem item = cart.get(id);
        if (item == null || item.userId != user.id) throw new ApiError(404, "not_found", "购物车中没有该商品");
        return item;
    }

    private JsonObject ownAddress(User user, long id) {
        JsonObject address = addresses.get(id);
        if (address == null || !Long.valueOf(user.id).equals(addressOwners.get(id))) throw new ApiError(404, "not_found", "地址不存在");
        return address;
    }

    private Express ownExpress(User user, long id) {
        Express express = expresses.get(id);
        boolean own = false;
        for (Order order : orders.values()) own |= order.sellerId == user.id && order.expressIds.contains(id);
        if (express == null || !own) throw new ApiError(404, "not_found", "物流不存在");
        return express;
    }

    private Express newExpress(Req req) {
        String number = AppApi.trimmed(req.str("number"));
        String company = req.str("company_id");
        if (number == null) throw new ApiError(422, "invalid", "请输入快递单号");
        long companyId = company == null ? 0 : Long.parseLong(company);
        if (companyId < 1 || companyId > EXPRESS_COMPANIES.length) throw new ApiError(422, "invalid", "请选择快递公司");
        Express express = new Express(store.nextId(), companyId, number);
        expresses.put(express.id, express);
        return express;
    }

    /** An address's fields from the form; one default per user: a new default clears the others. */
    private JsonObject fillAddress(User user, JsonObject address, Req req) {
        for (String key : new String[]{"name", "phone", "province", "city", "county", "detail", "postcode"}) {
            if (req.str(key) != null) address.addProperty(key, req.str(key));
        }
        for (String key : new String[]{"name", "phone", "detail"}) {
            if (!address.has(key) || AppApi.trimmed(address.get(key).getAsString()) == null) {
                addresses.remove(address.get("id").getAsLong());
                addressOwners.remove(address.get("id").getAsLong());
                throw new ApiError(422, "invalid", "请填写完整的收货信息");
            }
        }
        boolean isDefault = "true".equals(req.str("is_default")) || "1".equals(req.str("is_default"));
        if (isDefault) {
            for (Map.Entry<Long, JsonObject> entry : addresses.entrySet()) {
                if (Long.valueOf(user.id).equals(addressOwners.get(entry.getKey()))) entry.getValue().addProperty("is_default", false);
            }
        }
        address.addProperty("is_default", isDefault);
        return address;
    }

    /** A filter flag as the app sends it: "only", "1" or "true". */
    private static boolean isSet(String flag) {
        return "only".equals(flag) || "1".equals(flag) || "true".equals(flag);
    }

    private static String required(Req req, String key) {
        String value = AppApi.trimmed(req.str(key));
        if (value == null) throw new ApiError(422, "invalid", "缺少 " + key);
        return value;
    }

    private static long intField(Req req, String key) {
        String value = req.str(key);
        return value == null ? 0 : Math.max(0, Long.parseLong(value));
    }

    // ------------------------------------------------------------------ JSON

    private JsonObject reason(JsonObject body, String key) {
        JsonObject reason = new JsonObject();
        String text = body.has(key) && !body.get(key).isJsonNull() ? AppApi.trimmed(body.get(key).getAsString()) : null;
        if (text == null) throw new ApiError(422, "invalid", "请填写原因");
        reason.addProperty(key, text);
        reason.addProperty("created_at", Store.iso(System.currentTimeMillis()));
        reason.add("images", images(body.get("images")));
        return reason;
    }

    private JsonObject refusal(Req req) {
        JsonObject body = req.json();
        if (!body.has("refusal_reason") || !body.get("refusal_reason").isJsonObject()) throw new ApiError(422, "invalid", "请填写拒绝原因");
        return reason(body.getAsJsonObject("refusal_reason"), "content");
    }

    private JsonArray images(JsonElement nodes) {
        JsonArray images = new JsonArray();
        if (nodes == null || !nodes.isJsonArray()) return images;
        for (JsonElement node : nodes.getAsJsonArray()) {
            JsonElement image = store.imageJson(node.isJsonPrimitive() ? node.getAsString() : null);
            if (image != null) images.add(image);
        }
        return images;
    }

    JsonObject goodsJson(Goods g, User viewer) {
        JsonObject json = g.fields.deepCopy();
        json.addProperty("id", g.id);
        json.addProperty("user_id", g.userId);
        JsonObject seller = store.userJson(store.users.get(g.userId), viewer);
        seller.addProperty("commodities_count", goods.values().stream().filter(o -> o.userId == g.userId && !o.deleted).count());
        json.add("user", seller);
        json.addProperty("type", g.type());
        JsonArray photos = new JsonArray();
        if (g.fields.has("photos") && g.fields.get("photos").isJsonArray()) {
            for (JsonElement element : g.fields.getAsJsonArray("photos")) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject media = new JsonObject();
                if (sent.has("image") && sent.get("image").isJsonPrimitive()) media.add("image", store.imageJson(sent.get("image").getAsString()));
                if (sent.has("video") && sent.get("video").isJsonPrimitive()) media.add("video", store.imageJson(sent.get("video").getAsString()));
                photos.add(media);
            }
        }
        json.add("photos", photos);
        json.add("content_images", images(g.fields.get("content_images")));
        long categoryId = g.num("category_id");
        if (categoryId >= 1 && categoryId <= CATEGORIES.length) {
            JsonObject category = new JsonObject();
            category.addProperty("id", categoryId);
            category.addProperty("name", CATEGORIES[(int) categoryId - 1]);
            json.add("category", category);
        }
        json.addProperty("orders_count", g.ordersCount);
        json.addProperty("likes_count", g.likers.size());
        json.addProperty("liked", viewer != null && g.likers.contains(viewer.id));
        json.addProperty("can_comment", viewer != null && orders.values().stream().anyMatch(o -> o.buyerId == viewer.id && o.goods == g && "EP_SIGNED".equals(o.status)));
        json.addProperty("created_at", Store.iso(g.createdAt));
        if (g.deleted) json.addProperty("deleted_at", Store.iso(g.createdAt));
        else json.remove("deleted_at");
        json.remove("deleted");
        return json;
    }

    JsonObject orderJson(Order order, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", order.id);
        json.addProperty("trade_no", String.format("%016d", order.id));
        json.addProperty("status", order.status);
        json.addProperty("pay_status", order.paid() ? 1 : 0);
        json.addProperty("quantity", order.quantity);
        json.addProperty("total_amount", order.totalAmount);
        json.addProperty("total_score", order.totalScore);
        json.addProperty("user_id", order.buyerId);
        json.add("user", store.userJson(store.users.get(order.buyerId), viewer));
        if (order.sellerId != 0) {
            json.addProperty("shopkeeper_id", order.sellerId);
            json.add("shopkeeper", store.userJson(store.users.get(order.sellerId), viewer));
        }
        if (order.goodsSnapshot != null) json.add("commodity", order.goodsSnapshot);
        if (order.option != null) json.addProperty("commodity_option", order.option);
        if (order.address != null) json.add("address", order.address);
        if (order.userRemark != null) json.addProperty("user_remark", order.userRemark);
        if (order.expressAt != null) json.addProperty("express_at", order.expressAt);
        if (order.receiptAt != null) json.addProperty("receipt_at", order.receiptAt);
        json.addProperty("comment_id", order.commentId);
        json.addProperty("created_at", Store.iso(order.createdAt));
        json.addProperty("expired_at", Store.iso(order.createdAt + 30 * 60 * 1000L));
        JsonArray shipped = new JsonArray();
        for (long id : order.expressIds) shipped.add(expressJson(expresses.get(id)));
        json.add("expresses", shipped);
        json.addProperty("expresses_count", shipped.size());
        json.addProperty("parent_order", !order.subOrders.isEmpty());
        if (order.refund != null) {
            JsonObject refund = order.refund.deepCopy();
            JsonArray returned = new JsonArray();
            for (long id : order.refundExpressIds) returned.add(expressJson(expresses.get(id)));
            refund.add("expresses", returned);
            refund.addProperty("expresses_count", returned.size());
            json.add("refund", refund);
            json.addProperty("refund_count", 1);
        }
        if (order.appeal != null) json.add("appeal", order.appeal);
        if ("PS_UNPAID".equals(order.status) && order.payMethod != null) json.add("pay_data", payData(order));
        // The order detail walks sub_orders: a single order answers none.
        JsonArray subs = new JsonArray();
        for (Order sub : order.subOrders) subs.add(orderJson(sub, viewer));
        json.add("sub_orders", subs);
        return json;
    }

    /**
     * What the app hands to the Alipay or WeChat SDK: a request naming this unpaid order. The
     * stand-in never reports back, so the order stays PS_UNPAID.
     */
    private static JsonObject payData(Order order) {
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "stub-pay");
        pay.addProperty("partnerid", "stub-merchant");
        pay.addProperty("prepayid", "prepay-" + order.id);
        pay.addProperty("packagestr", "Sign=WXPay");
        pay.addProperty("noncestr", Store.randomHex(8));
        pay.addProperty("timestamp", String.valueOf(order.createdAt / 1000));
        // Unlike the real Alipay and WeChat Pay services, which expect a signature made with a
        // merchant key, this sign is a plain readable string naming the method, order id, amount
        // and unpaid state. The appid and partnerid are fixed values, not issued by either
        // service.
        pay.addProperty("sign", "method=" + order.payMethod + "&out_trade_no=" + order.id
                + "&total_amount=" + order.totalAmount + "&status=unpaid");
        return pay;
    }

    private static JsonObject companyJson(int id) {
        if (id < 1 || id > EXPRESS_COMPANIES.length) throw new ApiError(404, "not_found", "快递公司不存在");
        JsonObject company = new JsonObject();
        company.addProperty("id", id);
        company.addProperty("name", EXPRESS_COMPANIES[id - 1]);
        return company;
    }

    private static JsonObject expressJson(Express express) {
        JsonObject json = new JsonObject();
        json.addProperty("id", express.id);
        json.add("company", companyJson((int) express.companyId));
        json.addProperty("number", express.number);
        json.addProperty("created_at", Store.iso(express.createdAt));
        JsonArray infos = new JsonArray();
        JsonObject info = new JsonObject();
        info.addProperty("content", "【" + EXPRESS_COMPANIES[(int) express.companyId - 1] + "】已揽收，运单号 " + express.number);
        info.addProperty("time", Store.iso(express.createdAt));
        info.addProperty("status", 1);
        infos.add(info);
        json.add("infos", infos);
        return json;
    }
}
