/*
 * Lets tests act on the membership data of the running server by user name. Each method looks up
 * the user in StubServer.store() and hands it, or its id, to the HomeApi of that store. Every
 * public method is synchronized on the HomeSeeds class.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the membership part of the running server (coupons given, orders made) by user name. */
public final class HomeSeeds {

    private HomeSeeds() {
    }

    /**
     * Linear search by name, where the first user with that name wins. An unknown name throws
     * IllegalArgumentException with the name as its message.
     */
    private static Store.User user(String name) {
        for (Store.User user : StubServer.store().users.values()) if (user.name.equals(name)) return user;
        throw new IllegalArgumentException(name);
    }

    public static synchronized void giveCoupon(String userName, int amountFen, int days) {
        HomeApi.of(StubServer.store()).giveCoupon(user(userName), amountFen, days);
    }

    /**
     * Keeps the orders whose user_id equals the user's id, in the map's iteration order. The
     * result is a new list, which is empty when the user has no orders.
     */
    public static synchronized List<JsonObject> vipOrders(String userName) {
        long id = user(userName).id;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : HomeApi.of(StubServer.store()).orders.values()) {
            if (order.get("user_id").getAsLong() == id) mine.add(order);
        }
        return mine;
    }

    public static synchronized boolean isVip(String userName) {
        return user(userName).isVip();
    }

    public static synchronized void notify(String userName, String content) {
        HomeApi.of(StubServer.store()).notify(user(userName), content);
    }
}
