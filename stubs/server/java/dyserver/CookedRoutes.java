package dyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cooked-food routes (shop "4") and "my orders" (getShopList, getUserOrders over every shop's orders
 * in {@link Orders}). Data: cooked.json (shops, food types, foods with stock). A cooked order takes stock
 * when it is made (addCookedFoodsOrder), gets its payment in payOrder ("3" Alipay, "2" WeChat, "4" pay at
 * pickup, which places it at once), is picked up once (finishOrderById: status DONE) or refunded while not
 * picked up (status CANCELLED, stock back). The cooked screens show status 0 unclaimed / 1 claimed /
 * 2 cancelled; "my orders" shows the shared status codes of {@link Orders}.
 */
public final class CookedRoutes {

    static final String SHOP = "4";
    static final int PAGE = 10;

    /** One dish and its stock. */
    public static final class Food {
        public int id, type, surplus, sold;
        public String name, contents, pic, typeName;
        public double priceOld, priceNew;
        public boolean recommended;
    }

    public final Map<Integer, Food> foods = new LinkedHashMap<>();
    public final JsonArray types;
    public final JsonArray shops;
    private final DyServer server;

    CookedRoutes(DyServer server) {
        this.server = server;
        JsonObject data = server.data.get("cooked");
        types = data.getAsJsonArray("types");
        shops = data.getAsJsonArray("shops");
        for (JsonElement e : data.getAsJsonArray("foods")) {
            JsonObject o = e.getAsJsonObject();
            Food d = new Food();
            d.id = o.get("cookedFood_id").getAsInt();
            d.name = o.get("cookedFood_name").getAsString();
            d.contents = o.get("cookedFood_contents").getAsString();
            d.pic = o.get("cookedFood_pic").getAsString();
            d.priceOld = o.get("cookedFood_price_old").getAsDouble();
            d.priceNew = o.get("cookedFood_price_new").getAsDouble();
            d.type = o.get("cookedFood_type").getAsInt();
            d.typeName = typeName(d.type);
            d.surplus = o.get("cookedFood_surplus").getAsInt();
            d.sold = o.get("cookedFood_sale_count").getAsInt();
            d.recommended = o.get("recommended").getAsBoolean();
            foods.put(d.id, d);
        }
        server.add("cookedFoods/foods/getCookedFoodsTypes", this::types);
        server.add("cookedFoods/foods/getCookedFoodsList", this::foodsOfType);
        server.add("cookedFoods/foods/getCookedFoodsListBySearch", this::search);
        server.add("cookedFoods/foods/getRecommendedCookedFoods", this::recommended);
        server.add("cookedFoods/foods/addCookedFoodsOrder", this::addOrder);
        server.add("cookedFoods/foods/payOrder", this::payOrder);
        server.add("cookedFoods/foods/getOrderPayStatus", this::payStatus);
        server.add("cookedFoods/foods/delCookedFoodsOrder", this::delOrder);
        server.add("cookedFoods/foods/getOrderList", this::orderList);
        server.add("cookedFoods/foods/getOrderDetail", this::orderDetail);
        server.add("cookedFoods/foods/finishOrderById", this::finishOrder);
        server.add("cookedFoods/foods/refundcookedFoodsOrder", this::refund);
        server.add("userAccount/account/getShopList", this::shopList);
        server.add("userAccount/account/getUserOrders", this::userOrders);
    }

    private String typeName(int type) {
        for (JsonElement e : types) {
            if (e.getAsJsonObject().get("cookedFood_type").getAsInt() == type) {
                return e.getAsJsonObject().get("type_name").getAsString();
            }
        }
        return "";
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    private static JsonObject food(Food d) {
        return Json.obj("cookedFood_id", d.id, "cookedFood_name", d.name, "cookedFood_contents", d.contents,
                "cookedFood_pic", d.pic, "cookedFood_price_old", d.priceOld, "cookedFood_price_new", d.priceNew,
                "cookedFood_type", d.type, "type_name", d.typeName, "cookedFood_surplus", d.surplus,
                "cookedFood_sale_count", String.valueOf(d.sold));
    }

    private JsonObject types(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            list.add(Json.obj("cookedFood_type", t.get("cookedFood_type"), "type_name", t.get("type_name"),
                    "type_banner_url", t.get("type_banner_url")));
        }
        return Json.obj("return_code", "0", "List", list);
    }

    private interface Pick {
        boolean take(Food d);
    }

    private JsonObject foodList(Map<String, String> f, boolean guestsToo, Pick pick) {
        if (guestsToo ? server.accounts.stale(f) : server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        JsonArray list = new JsonArray();
        for (Food d : foods.values()) {
            if (pick.take(d)) {
                list.add(food(d));
            }
        }
        return Json.obj("return_code", "0", "List", list);
    }

    private JsonObject foodsOfType(Map<String, String> f) {
        String type = f.getOrDefault("cookedFoodType", "");
        return foodList(f, false, d -> String.valueOf(d.type).equals(type));
    }

    private JsonObject search(Map<String, String> f) {
        String words = f.getOrDefault("contents", "").trim();
        return foodList(f, false, d -> d.name.contains(words) || d.contents.contains(words));
    }

    private JsonObject recommended(Map<String, String> f) {
        return foodList(f, true, d -> d.recommended); // on the home screen, guests too
    }

    /** Goods type 2 (dishes ordered ahead) is paid at pickup: it is left out of what is paid now. */
    static double payable(Orders.Order o) {
        double sum = 0;
        for (Orders.Line l : o.lines) {
            if (l.extra.get("type").getAsInt() != 2) {
                sum += l.price * l.count;
            }
        }
        return sum;
    }

    /** Paid, or placed to be paid at pickup ("4"): it can be picked up. */
    static boolean live(Orders.Order o) {
        return o.paid || "4".equals(o.payType);
    }

    /** A payment was chosen in payOrder (every shop sets payType there): the order shows in the order lists. */
    static boolean chosen(Orders.Order o) {
        return !o.payType.isEmpty();
    }

    static boolean unclaimed(Orders.Order o) {
        return !Orders.STATUS_DONE.equals(o.status) && !Orders.STATUS_CANCELLED.equals(o.status);
    }

    /** The cooked screens' status: 0 unclaimed, 1 claimed, 2 cancelled. */
    static String cookedStatus(Orders.Order o) {
        return Orders.STATUS_DONE.equals(o.status) ? "1" : Orders.STATUS_CANCELLED.equals(o.status) ? "2" : "0";
    }

    /** The payment code shown for an order: the chosen one once paid (or for cash), else "1" (unpaid). */
    static String orderType(Orders.Order o) {
        String cash = SHOP.equals(o.shopId) ? "4" : "3";
        return o.paid || cash.equals(o.payType) ? o.payType : "1";
    }

    private Orders.Order ownOrder(AccountRoutes.User u, Map<String, String> f) {
        Orders.Order o = server.orders.get(f.get("orderId"));
        return o != null && SHOP.equals(o.shopId) && o.employeeId.equals(u.employeeId) ? o : null;
    }

    private JsonObject addOrder(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("cart_id", "", "order_id", "", "List", new JsonArray()));
        }
        JsonArray cart = Json.parse(f.get("orderInfo")).getAsJsonArray("cookedFoodsList");
        JsonArray failed = new JsonArray();
        for (JsonElement e : cart) {
            JsonObject c = e.getAsJsonObject();
            Food d = foods.get(c.get("cookedFood_id").getAsInt());
            if (d == null) {
                failed.add(c.get("cookedFood_id").getAsString());
            } else if (c.get("cookedFood_count").getAsInt() > d.surplus) {
                failed.add(d.name);
            }
        }
        if (cart.size() == 0 || failed.size() > 0) {
            return Json.obj("success", false, "cart_id", "", "order_id", "", "return_msg",
                    cart.size() == 0 ? "购物车为空" : "库存不足，请修改购物车", "return_code", "0", "List", failed);
        }
        Orders.Order o = server.orders.create(SHOP, u.employeeId);
        for (JsonElement e : cart) {
            JsonObject c = e.getAsJsonObject();
            Food d = foods.get(c.get("cookedFood_id").getAsInt());
            Orders.Line l = new Orders.Line();
            l.goodsId = d.id;
            l.name = d.name;
            l.pic = d.pic;
            l.price = d.priceNew;
            l.count = c.get("cookedFood_count").getAsInt();
            l.extra.addProperty("type", d.type);
            l.extra.addProperty("contents", d.contents);
            l.extra.addProperty("cart_type", c.get("cookedFood_status").getAsInt());
            o.lines.add(l);
            o.total += l.price * l.count;
            d.surplus -= l.count;
            d.sold += l.count;
        }
        return Json.obj("success", true, "cart_id", o.cartId, "order_id", o.orderId, "return_msg", "下单成功",
                "return_code", "0", "List", new JsonArray());
    }

    private void restock(Orders.Order o) {
        for (Orders.Line l : o.lines) {
            Food d = foods.get(l.goodsId);
            d.surplus += l.count;
            d.sold -= l.count;
        }
    }

    private JsonObject payOrder(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(new JsonObject());
        }
        String type = f.getOrDefault("orderType", "");
        Orders.Order o = ownOrder(u, f);
        if (o == null || !unclaimed(o) || o.paid) {
            JsonObject r = Json.result(false, o == null || !unclaimed(o) ? "订单不存在或已取消" : "订单已支付");
            r.addProperty("order_info", "");
            return r;
        }
        o.payType = type;
        o.placed = true;
        o.remark = f.getOrDefault("orderContents", "");
        o.deliveryType = f.getOrDefault("orderDeliveryType", "");
        o.deliveryDate = f.getOrDefault("orderDeliveryDate", "");
        o.deliveryTime = f.getOrDefault("orderDeliveryTime", "");
        // Each line keeps the status the app sent with it (3 paid online, 4 ordered ahead: the reservation tag).
        for (JsonElement e : Json.parse(f.get("cookedFoodsList")).getAsJsonArray("cookedFoodsList")) {
            JsonObject c = e.getAsJsonObject();
            for (Orders.Line l : o.lines) {
                if (l.goodsId == c.get("cookedFood_id").getAsInt()) {
                    l.extra.addProperty("cart_type", c.get("cookedFood_status").getAsInt());
                }
            }
        }
        JsonObject r = Json.result(true, "下单成功");
        // The WeChat payload is built here: the prepayid comes from the order id and the time, and
        // the sign is an MD5 of prepayid, nonce and timestamp alone. WeChat Pay issues the
        // prepayid itself, and its app sign covers all the sorted parameters plus the merchant
        // key, so the WeChat SDK cannot finish a payment started from this reply.
        if ("2".equals(type)) {
            String nonce = Long.toHexString(System.nanoTime());
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "wx" + o.orderId + stamp;
            r.add("order_info", Json.obj("partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", stamp,
                    "sign", AccountRoutes.md5(prepay + nonce + stamp).toUpperCase()));
        } else if ("3".equals(type)) {
            // The Alipay string holds only the order number, amount and subject, with no app id
            // and no signature. The Alipay SDK expects an order string signed by the merchant, so
            // this reply cannot start a real Alipay payment.
            r.addProperty("order_info", "out_trade_no=" + o.orderId + "&total_amount=" + money(payable(o))
                    + "&subject=熟食订单" + o.orderId);
        } else {
            r.addProperty("order_info", "");
        }
        return r;
    }

    private JsonObject payStatus(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(new JsonObject());
        }
        Orders.Order o = ownOrder(u, f);
        return o != null && o.paid ? Json.result(true, "支付成功") : Json.result(false, "订单未支付");
    }

    /** Back out of checkout: an order not yet paid (nor placed to pay at pickup) is dropped and its stock returned. */
    private JsonObject delOrder(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", ""));
        }
        Orders.Order o = ownOrder(u, f);
        if (o == null || live(o) || !unclaimed(o)) {
            JsonObject r = Json.result(false, "订单不能取消");
            r.addProperty("employee_id", "");
            return r;
        }
        restock(o);
        server.orders.byId.remove(o.orderId);
        JsonObject r = Json.result(true, "订单已取消");
        r.addProperty("employee_id", u.employeeId);
        return r;
    }

    private JsonObject orderList(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        List<Orders.Order> mine = new ArrayList<>();
        for (Orders.Order o : server.orders.of(u.employeeId, SHOP)) {
            if (chosen(o)) {
                mine.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (Orders.Order o : Orders.page(mine, f.get("index"), PAGE)) {
            list.add(Json.obj("order_id", o.orderId, "price_total", money(o.total), "order_contents", o.remark,
                    "order_status", cookedStatus(o), "pay_total", money(o.paid ? payable(o) : 0),
                    "date_added_c", o.dateAdded, "order_type", orderType(o)));
        }
        return Json.obj("List", list, "return_code", "0");
    }

    /** Any signed-in user may look an order up by its id: the staff scan the buyer's code. */
    private JsonObject orderDetail(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(new JsonObject());
        }
        Orders.Order o = server.orders.get(f.get("orderId"));
        if (o == null || !SHOP.equals(o.shopId)) {
            return Json.obj("return_code", "0", "return_msg", "订单不存在");
        }
        JsonArray list = new JsonArray();
        for (Orders.Line l : o.lines) {
            list.add(Json.obj("cookedFood_name", l.name, "cookedFood_id", l.goodsId,
                    "cookedFood_contents", l.extra.get("contents"), "cookedFood_pic", l.pic, "cookedFood_price_new", l.price,
                    "cookedFood_count", l.count, "cart_type", l.extra.get("cart_type"), "price_total", money(l.price * l.count)));
        }
        return Json.obj("return_code", "0",
                "orderInfo", Json.obj("pay_total", money(o.paid ? payable(o) : 0), "price_total", money(o.total),
                        "order_type", orderType(o), "order_status", cookedStatus(o), "date_added_c", o.dateAdded),
                "List", list);
    }

    /** Pickup: the staff (or the buyer) confirm an order that is paid or to be paid at pickup, once. */
    private JsonObject finishOrder(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Orders.Order o = server.orders.get(f.get("orderId"));
        String refused = o == null || !SHOP.equals(o.shopId) ? "订单不存在"
                : Orders.STATUS_DONE.equals(o.status) ? "该订单已领取"
                : Orders.STATUS_CANCELLED.equals(o.status) ? "该订单已取消"
                : !live(o) ? "该订单未支付" : null;
        if (refused != null) {
            return Json.obj("success", false, "return_msg", refused, "employee_id", id);
        }
        o.status = Orders.STATUS_DONE;
        return Json.obj("success", true, "return_msg", "确认收货成功", "employee_id", id);
    }

    /** Refund (cancel) an order of one's own with a payment chosen and not picked up: its stock comes back. */
    private JsonObject refund(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Orders.Order o = ownOrder(u, f);
        if (o == null || !chosen(o) || !unclaimed(o)) {
            return Json.obj("success", false, "return_msg", "该订单不能退款", "employee_id", id);
        }
        o.status = Orders.STATUS_CANCELLED;
        restock(o);
        return Json.obj("success", true, "return_msg", "退款成功", "employee_id", id);
    }

    private String shopName(String shopId) {
        for (JsonElement e : shops) {
            if (e.getAsJsonObject().get("shop_id").getAsString().equals(shopId)) {
                return e.getAsJsonObject().get("shop_name").getAsString();
            }
        }
        return "";
    }

    private JsonObject shopList(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("list", new JsonArray()));
        }
        return Json.obj("return_code", "0", "list", shops.deepCopy());
    }

    /**
     * "My orders": one shop's orders (with a payment chosen) of this user in one status, a page of them (keys =
     * MarketBean's fields), under that shop's entry; no entry when the page holds no order.
     */
    private JsonObject userOrders(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(new JsonObject());
        }
        String shopId = f.getOrDefault("shopId", "");
        String status = f.getOrDefault("orderStatus", "");
        List<Orders.Order> mine = new ArrayList<>();
        for (Orders.Order o : server.orders.of(u.employeeId, shopId)) {
            if (chosen(o) && o.status.equals(status)) {
                mine.add(o);
            }
        }
        JsonArray detail = new JsonArray();
        for (Orders.Order o : Orders.page(mine, f.get("index"), PAGE)) {
            JsonArray goods = new JsonArray();
            for (Orders.Line l : o.lines) {
                goods.add(Json.obj("goods_id", String.valueOf(l.goodsId), "goods_name", l.name, "goods_pic", l.pic,
                        "goods_price_new", money(l.price), "goods_count", String.valueOf(l.count)));
            }
            detail.add(Json.obj("order_id", o.orderId, "order_status", o.status, "order_type", orderType(o),
                    "date_added_c", o.dateAdded, "price_total", money(o.total), "receive_code", o.receiveCode,
                    "delivery_type", o.deliveryType, "delivery_date", o.deliveryDate, "delivery_time", o.deliveryTime,
                    "order_contents", o.remark, "order_detail", goods));
        }
        JsonArray list = new JsonArray();
        if (detail.size() > 0) {
            list.add(Json.obj("shop_id", shopId, "shop_name", shopName(shopId), "detail", detail));
        }
        return Json.obj("return_code", "0", "list", list);
    }
}
