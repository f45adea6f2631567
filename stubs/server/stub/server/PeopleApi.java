package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.User;

/**
 * The stub server's people: where users are (the position each sends) and who is near a given
 * point, ordered by distance; and the user's certification request, which waits for review
 * (state -1) once submitted and may be changed while it is not passed.
 */
final class PeopleApi {

    private PeopleApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        Map<Long, double[]> positions = new HashMap<>();
        Map<Long, JsonObject> certifications = new HashMap<>();

        // ---- nearby people
        server.route("POST", "/api/v2/user/location", req -> {
            User user = req.user();
            positions.put(user.id, new double[]{coordinate(req.str("latitude"), 90), coordinate(req.str("longitude"), 180)});
            return Reply.noContent();
        });
        server.route("GET", "/api/v2/users/nearby", req -> {
            User viewer = req.user();
            double lat = coordinate(req.query.get("latitude"), 90);
            double lng = coordinate(req.query.get("longitude"), 180);
            double radius = req.queryInt("radius", 50_000);
            List<Object[]> near = new ArrayList<>();
            for (Map.Entry<Long, double[]> entry : positions.entrySet()) {
                if (entry.getKey() == viewer.id) continue;
                double distance = meters(lat, lng, entry.getValue()[0], entry.getValue()[1]);
                if (distance <= radius) near.add(new Object[]{store.users.get(entry.getKey()), distance});
            }
            near.sort((a, b) -> Double.compare((double) a[1], (double) b[1]));
            int offset = Math.max(0, req.queryInt("offset", 0));
            int limit = Math.max(1, req.queryInt("limit", 15));
            JsonArray result = new JsonArray();
            for (int i = offset; i < near.size() && i < offset + limit; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", ((User) near.get(i)[0]).id);
                row.addProperty("distance", Math.round((double) near.get(i)[1]));
                row.add("user", store.userJson((User) near.get(i)[0], viewer));
                result.add(row);
            }
            return Reply.ok(result);
        });

        // ---- certification
        server.route("GET", "/api/v2/user/certification", req -> {
            JsonObject certification = certifications.get(req.user().id);
            if (certification == null) throw new ApiError(404, "not_found", "尚未提交认证");
            return Reply.ok(certification);
        });
        StubServer.Handler submit = req -> {
            User user = req.user();
            JsonObject old = certifications.get(user.id);
            if (req.method.equals("POST") && old != null) throw new ApiError(422, "exists", "已提交过认证");
            if (req.method.equals("PATCH") && old == null) throw new ApiError(404, "not_found", "尚未提交认证");
            if (old != null && old.get("state").getAsInt() == 1) throw new ApiError(422, "passed", "认证已通过");
            JsonObject certification = certificationJson(store, user, req);
            certification.addProperty("created_at", old == null ? Store.iso(System.currentTimeMillis()) : old.get("created_at").getAsString());
            certifications.put(user.id, certification);
            return Reply.json(req.method.equals("POST") ? 201 : 200, certification);
        };
        server.route("POST", "/api/v2/user/certification", submit);
        server.route("PATCH", "/api/v2/user/certification", submit);
    }

    /** The record of a request: an identity ("user": both sides of the ID card) or an organisation ("org": its licence). */
    private static JsonObject certificationJson(Store store, User user, Req req) {
        String type = req.str("type");
        JsonObject data = req.json().has("data") && req.json().get("data").isJsonObject() ? req.json().getAsJsonObject("data") : new JsonObject();
        JsonObject certification = new JsonObject();
        certification.addProperty("user_id", user.id);
        certification.addProperty("type", type);
        certification.addProperty("state", -1);
        certification.addProperty("updated_at", Store.iso(System.currentTimeMillis()));
        if ("user".equals(type)) {
            JsonObject card = data.has("id_card") ? data.getAsJsonObject("id_card") : new JsonObject();
            JsonObject idCard = new JsonObject();
            idCard.add("front", image(store, card, "front"));
            idCard.add("rear", image(store, card, "rear"));
            certification.add("id_card", idCard);
        } else if ("org".equals(type)) {
            JsonObject given = data.has("org") ? data.getAsJsonObject("org") : new JsonObject();
            JsonObject org = new JsonObject();
            org.add("certificate", image(store, given, "certificate"));
            certification.add("org", org);
        } else {
            throw new ApiError(422, "invalid", "不支持的认证类型");
        }
        return certification;
    }

    private static com.google.gson.JsonElement image(Store store, JsonObject from, String key) {
        String node = from.has(key) && !from.get(key).isJsonNull() ? from.get(key).getAsString() : null;
        if (node == null || store.fileFor(node) == null) throw new ApiError(422, "invalid", "请上传认证图片");
        return store.imageJson(node);
    }

    private static double coordinate(String value, double bound) {
        try {
            double number = Double.parseDouble(value);
            if (Math.abs(number) <= bound) return number;
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new ApiError(422, "invalid", "位置无效");
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }
}
