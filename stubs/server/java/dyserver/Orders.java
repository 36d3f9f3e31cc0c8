package dyserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The orders of every shop, kept in one place so that "my orders" can list them all. Shops: "1" fresh,
 * "2" medical, "3" supermarket, "4" cooked food. Each shop's route class creates, prices and changes its
 * own orders here (and keeps its own goods and stock).
 */
public final class Orders {

    /** One goods line of an order, priced by the server when the order was made. */
    public static final class Line {
        public int goodsId;
        public String name = "", pic = "";
        public double price;
        public int count;
        /** Anything else a shop keeps per line (e.g. a goods type). */
        public final JsonObject extra = new JsonObject();
    }

    /** One order. The status words are the shop's own; {@link #STATUS_WAITING} and the others are the "my orders" tabs. */
    public static final class Order {
        public String orderId, cartId, shopId, employeeId;
        public final List<Line> lines = new ArrayList<>();
        public double total;
        /** Payment code as the app sends it in payOrder ("2" WeChat, "3" Alipay, "4" cash on delivery...); "" before. */
        public String payType = "";
        public boolean paid;
        /** Set by payOrder: the buyer chose a payment (cash on delivery places the order at once). */
        public boolean placed;
        public String status = STATUS_WAITING;
        public String deliveryType = "", deliveryDate = "", deliveryTime = "", remark = "";
        public String receiveCode = "";
        public String dateAdded;
        public final JsonObject extra = new JsonObject();

        public int count() {
            int n = 0;
            for (Line l : lines) {
                n += l.count;
            }
            return n;
        }
    }

    /** "My orders" tabs: waiting, out of stock room, on the way, done, cancelled. */
    public static final String STATUS_WAITING = "0", STATUS_SHIPPED = "1", STATUS_DONE = "2", STATUS_CANCELLED = "3",
            STATUS_OUT = "4";

    public final Map<String, Order> byId = new LinkedHashMap<>();
    private int next = 100001;

    /** A new order (and its cart id) of this user in this shop. */
    public Order create(String shopId, String employeeId) {
        Order o = new Order();
        o.orderId = String.valueOf(next++);
        o.cartId = "C" + o.orderId;
        o.shopId = shopId;
        o.employeeId = employeeId;
        o.receiveCode = String.format("%06d", (Integer.parseInt(o.orderId) * 7919) % 1000000);
        o.dateAdded = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        byId.put(o.orderId, o);
        return o;
    }

    public Order get(String orderId) {
        return orderId == null ? null : byId.get(orderId);
    }

    /** This user's orders in a shop, newest first. */
    public List<Order> of(String employeeId, String shopId) {
        List<Order> list = new ArrayList<>();
        for (Order o : byId.values()) {
            if (o.employeeId.equals(employeeId) && o.shopId.equals(shopId)) {
                list.add(0, o);
            }
        }
        return list;
    }

    /** Page {@code index} (from 1) of {@code size} items. */
    public static <T> List<T> page(List<T> all, String index, int size) {
        int p = Math.max(1, index == null || index.isEmpty() ? 1 : Integer.parseInt(index));
        int from = Math.min(all.size(), (p - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
