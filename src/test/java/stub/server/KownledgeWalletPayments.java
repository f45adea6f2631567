package stub.server;

/** Test helper: what only the payment services and test code may do on the server stand-in. */
public final class KownledgeWalletPayments {

    private KownledgeWalletPayments() {
    }

    /** The payment service reports the knowledge order paid. */
    public static synchronized void markKnowledgeOrderPaid(long orderId) {
        KownledgeApi.of(StubServer.store()).markPaid(orderId);
    }

    /** Credits coins to a user, with its bill line. */
    public static synchronized void giveCoins(long userId, long amount) {
        Store store = StubServer.store();
        WalletApi.of(store).bill(store.users.get(userId), amount, "recharge", "充值", "test");
    }

    /** How many coin recharge orders the user has placed, and how many of them are paid. */
    public static synchronized long[] recharges(long userId) {
        long placed = 0;
        long paid = 0;
        for (com.google.gson.JsonObject row : WalletApi.of(StubServer.store()).recharges.values()) {
            if (row.get("user_id").getAsLong() != userId) continue;
            placed++;
            if (row.get("state").getAsInt() == 1) paid++;
        }
        return new long[]{placed, paid};
    }
}
