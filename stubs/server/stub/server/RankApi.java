package stub.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer.Reply;
import stub.server.Store.User;

/**
 * The stub server's user ranking (UserRankActivity): the store's users ordered by how many
 * followers each has, most first; equal counts keep sign-up order.
 */
final class RankApi {

    private RankApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("GET", "/api/v2/users/rank", req -> {
            User viewer = req.userOrNull();
            List<Object[]> ranked = new ArrayList<>();
            for (User user : store.users.values()) ranked.add(new Object[]{user, store.followers(user).size()});
            ranked.sort((a, b) -> Integer.compare((int) b[1], (int) a[1]));
            int limit = Math.max(1, Math.min(100, req.queryInt("limit", 50)));
            JsonArray result = new JsonArray();
            for (int i = 0; i < ranked.size() && i < limit; i++) result.add(store.userJson((User) ranked.get(i)[0], viewer));
            return Reply.ok(result);
        });
    }
}
