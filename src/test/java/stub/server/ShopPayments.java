package stub.server;

/** Test helper: the only way an order of the mall stand-in is set paid (as Alipay or WeChat Pay would report it). */
public final class ShopPayments {

    private ShopPayments() {
    }

    public static void setPaid(long orderId) {
        Store store = StubServer.store();
        synchronized (store) {
            ShopApi.Order order = ShopApi.of(store).orders.get(orderId);
            for (ShopApi.Order each : order.subOrders) each.status = "PS_SUCCEEDED";
            order.status = "PS_SUCCEEDED";
        }
    }
}
