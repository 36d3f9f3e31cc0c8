/*
 * Keeps the market in memory. The constructor loads the goods types and goods from the market
 * data, registers each route and files this shop's stock-return callback under "3". Every route
 * first checks the user's token and answers with the relogin reply when that check fails. addOrder
 * takes the ordered counts out of stock at once. payOrder only records the chosen payment.
 * delOrder and refund both go through cancel, which gives the stock back through the callback of
 * the order's own shop.
 */
package dyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * The supermarket (shop "3", data: market.json): goods types, goods with their stock and sales, search,
 * orders made from the posted cart at the server's prices (the stock is held from the order's creation
 * until it is cancelled or refunded), the choice of payment, the pay status, order list and detail,
 * refund; and the delivery days and times of every shop's checkout. The fresh and medical checkouts
 * also cancel through delGoodsOrder, and read details and pay status here: their part hands the stock
 * of such an order back through {@link #restock}.
 */
public final class MarketRoutes {

    /** One goods item of the market, with its stock. */
    public static final class Goods {
        public int id, type, surplus, sold;
        public String name, contents, pic, typeName;
        public double priceOld, priceNew;
    }

    private static final String SHOP = "3";
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public final Map<Integer, Goods> goods = new LinkedHashMap<>();
    /** Gives the stock of a cancelled order back to its shop, by shop id (this shop registers "3"). */
    public final Map<String, Consumer<Orders.Order>> restock = new HashMap<>();
    /** The clock that delivery days and times count from (a test may fix it). */
    public Clock clock = Clock.systemDefaultZone();

    private final DyServer server;
    private final JsonObject data;
    private final Map<Integer, String> types = new LinkedHashMap<>();
    private final Random random = new Random();

    MarketRoutes(DyServer server) {
        this.server = server;
        data = server.data.get("market");
        for (JsonElement e : data.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject();
            types.put(t.get("goods_type").getAsInt(), t.get("type_name").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            Goods g = new Goods();
            g.id = o.get("goods_id").getAsInt();
            g.name = o.get("goods_name").getAsString();
            g.contents = o.get("goods_contents").getAsString();
            g.pic = data.get("pic").getAsString() + g.id + ".png";
            g.priceOld = o.get("goods_price_old").getAsDouble();
            g.priceNew = o.get("goods_price_new").getAsDouble();
            g.type = o.get("goods_type").getAsInt();
            g.typeName = types.get(g.type);
            g.surplus = o.get("goods_surplus").getAsInt();
            g.sold = o.get("goods_sale_count").getAsInt();
            goods.put(g.id, g);
        }
        restock.put(SHOP, o -> {
            for (Orders.Line l : o.lines) {
                goods.get(l.goodsId).surplus += l.count;
            }
        });
        server.add("superMarket/goods/getGoodsTypes", this::goodsTypes);
        server.add("superMarket/goods/getGoodsList", f -> goodsList(f, null));
        server.add("superMarket/goods/getGoodsListBySearch", f -> goodsList(f, f.getOrDefault("contents", "")));
        server.add("superMarket/goods/addGoodsOrder", this::addOrder);
        server.add("superMarket/goods/getOrderDetail", this::orderDetail);
        server.add("superMarket/goods/payOrder", this::payOrder);
        server.add("superMarket/goods/getOrderPayStatus", this::payStatus);
        server.add("superMarket/goods/delGoodsOrder", this::delOrder);
        server.add("superMarket/goods/getOrderList", this::orderList);
        server.add("superMarket/goods/refundGoodsOrder", this::refund);
        server.add("superMarket/goods/getOrderDeliveryTime", this::deliveryTime);
    }

    private static JsonObject emptyList() {
        return Json.obj("List", new ArrayList<>());
    }

    private JsonObject goodsTypes(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(emptyList());
        }
        List<JsonObject> list = new ArrayList<>();
        types.forEach((id, name) -> list.add(Json.obj("goods_type", id, "type_name", name)));
        return Json.obj("return_code", "0", "List", list);
    }

    /** All goods grouped by type (the list's sticky headers need that), or those whose name or text hold {@code word}. */
    private JsonObject goodsList(Map<String, String> f, String word) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(emptyList());
        }
        Map<String, Goods> sorted = new TreeMap<>();
        for (Goods g : goods.values()) {
            if (word == null || g.name.contains(word) || g.contents.contains(word)) {
                sorted.put(String.format("%05d/%05d", g.type, g.id), g);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Goods g : sorted.values()) {
            list.add(Json.obj("goods_id", g.id, "goods_name", g.name, "goods_contents", g.contents, "goods_pic", g.pic,
                    "goods_price_old", g.priceOld, "goods_price_new", g.priceNew, "goods_type", g.type,
                    "type_name", g.typeName, "goods_surplus", g.surplus, "goods_sale_count", String.valueOf(sold(g))));
        }
        return Json.obj("return_code", "0", "List", list);
    }

    /** Sold = the data's count plus what placed or paid orders, not cancelled, hold. */
    private int sold(Goods g) {
        int n = g.sold;
        for (Orders.Order o : server.orders.byId.values()) {
            if (SHOP.equals(o.shopId) && (o.placed || o.paid) && !Orders.STATUS_CANCELLED.equals(o.status)) {
                for (Orders.Line l : o.lines) {
                    n += l.goodsId == g.id ? l.count : 0;
                }
            }
        }
        return n;
    }

    private JsonObject addOrder(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        JsonObject refused = Json.obj("success", false, "employee_id", id, "cart_id", "", "order_id", "", "return_code", "0");
        if (u == null) {
            return AccountRoutes.relogin(refused);
        }
        List<String> shortOf = new ArrayList<>();
        Map<Goods, Integer> cart = new LinkedHashMap<>();
        for (JsonElement e : Json.parse(f.get("orderInfo")).getAsJsonArray("goodsList")) {
            JsonObject line = e.getAsJsonObject();
            Goods g = goods.get(line.get("goods_id").getAsInt());
            int count = line.get("goods_count").getAsInt();
            if (g == null || count < 1) {
                refused.addProperty("return_msg", "购物车中有已下架的商品，请重新选择");
                return refused;
            }
            if (g.surplus < count) {
                shortOf.add(g.name);
            }
            cart.put(g, count);
        }
        if (cart.isEmpty()) {
            refused.addProperty("return_msg", "购物车是空的");
            return refused;
        }
        if (!shortOf.isEmpty()) {
            refused.addProperty("return_msg", String.join("、", shortOf) + "库存不足，请重新选择");
            return refused;
        }
        Orders.Order o = server.orders.create(SHOP, u.employeeId);
        cart.forEach((g, count) -> {
            Orders.Line l = new Orders.Line();
            l.goodsId = g.id;
            l.name = g.name;
            l.pic = g.pic;
            l.price = g.priceNew;
            l.count = count;
            l.extra.addProperty("contents", g.contents);
            o.lines.add(l);
            o.total += g.priceNew * count;
            g.surplus -= count;
        });
        return Json.obj("success", true, "employee_id", id, "cart_id", o.cartId, "order_id", o.orderId,
                "return_msg", "订单已生成", "return_code", "0");
    }

    /** The order of this user (of any shop: fresh and medical screens ask here too), or null. */
    private Orders.Order mine(AccountRoutes.User u, String orderId) {
        Orders.Order o = server.orders.get(orderId);
        return o != null && o.employeeId.equals(u.employeeId) ? o : null;
    }

    private static List<JsonObject> lines(Orders.Order o) {
        List<JsonObject> list = new ArrayList<>();
        for (Orders.Line l : o.lines) {
            JsonElement contents = l.extra.get("contents");
            list.add(Json.obj("goods_id", l.goodsId, "goods_name", l.name, "goods_contents",
                    contents == null ? "" : contents.getAsString(), "goods_pic", l.pic, "goods_price_new", l.price,
                    "goods_count", l.count));
        }
        return list;
    }

    private JsonObject orderDetail(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(emptyList());
        }
        Orders.Order o = mine(u, f.get("orderId"));
        // Without "List" the app's parser hands back nothing: "请求数据失败".
        return o == null ? Json.result(false, "订单不存在") : Json.obj("return_code", "0", "List", lines(o));
    }

    private JsonObject payOrder(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        String type = f.getOrDefault("orderType", "");
        JsonObject refused = Json.obj("success", false, "employee_id", id, "return_code", "0", "order_info", "");
        if (u == null) {
            return AccountRoutes.relogin(refused);
        }
        Orders.Order o = mine(u, f.get("orderId"));
        String why = o == null || !SHOP.equals(o.shopId) ? "订单不存在"
                : Orders.STATUS_CANCELLED.equals(o.status) ? "订单已取消"
                : o.paid || o.placed ? "订单已提交，请勿重复支付"
                : !"2".equals(type) && !"3".equals(type) && !"4".equals(type) ? "不支持的支付方式" : null;
        if (why != null) {
            refused.addProperty("return_msg", why);
            return refused;
        }
        o.payType = type;
        o.remark = f.getOrDefault("orderContents", "");
        o.deliveryType = f.getOrDefault("orderDeliveryType", "");
        o.deliveryDate = f.getOrDefault("orderDeliveryDate", "");
        o.deliveryTime = f.getOrDefault("orderDeliveryTime", "");
        JsonObject address = server.accounts.defaultAddress(u);
        if (address != null) {
            o.extra.add("address", address.deepCopy());
        }
        Object info = "";
        if ("3".equals(type)) {
            o.placed = true; // 货到付款: placed now, paid on delivery
        } else if ("4".equals(type)) {
            info = alipayOrder(o);
        } else {
            info = wechatPrepay(o);
        }
        return Json.obj("success", true, "return_msg", "3".equals(type) ? "下单成功" : "订单已生成，请支付",
                "employee_id", id, "return_code", "0", "order_info", info);
    }

    /** The signed order string the Alipay SDK takes (billing is a stand-in: it never pays). */
    private String alipayOrder(Orders.Order o) {
        String biz = Json.obj("out_trade_no", o.orderId, "total_amount", String.format("%.2f", o.total),
                "subject", "园区超市订单" + o.orderId, "product_code", "QUICK_MSECURITY_PAY").toString();
        String s = "app_id=" + data.getAsJsonObject("pay").get("alipay_app_id").getAsString()
                + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(LocalDateTime.now(clock).withNano(0).toString().replace('T', ' '), StandardCharsets.UTF_8)
                + "&version=1.0";
        // The sign here is the MD5 of the parameter string, even though the string declares
        // sign_type=RSA2. Alipay itself checks an RSA2 signature, which is SHA256withRSA made with
        // the merchant's private key, so a real Alipay SDK call would not accept this string.
        return s + "&sign=" + AccountRoutes.md5(s);
    }

    /** The prepay fields the WeChat SDK's PayReq takes, signed over the sorted fields. */
    private JsonObject wechatPrepay(Orders.Order o) {
        JsonObject pay = data.getAsJsonObject("pay");
        String prepayId = "wx" + o.orderId + Long.toHexString(random.nextLong());
        o.extra.addProperty("prepay_id", prepayId);
        Map<String, String> p = new TreeMap<>();
        p.put("appid", pay.get("wechat_app_id").getAsString());
        p.put("partnerid", pay.get("wechat_partner_id").getAsString());
        p.put("prepayid", prepayId);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", Long.toHexString(random.nextLong()));
        p.put("timestamp", String.valueOf(clock.millis() / 1000));
        StringBuilder s = new StringBuilder();
        p.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        // The sign is the uppercased MD5 of the sorted key=value pairs, which here end in a bare
        // '&' with no merchant key. WeChat Pay's MD5 signing instead appends key= and the merchant
        // API key to those pairs before hashing.
        p.put("sign", AccountRoutes.md5(s.toString()).toUpperCase());
        JsonObject reply = new JsonObject();
        p.forEach((k, v) -> {
            if (!"appid".equals(k)) {
                reply.addProperty(k, v);
            }
        });
        return reply;
    }

    private JsonObject payStatus(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Orders.Order o = mine(u, f.get("orderId"));
        boolean paid = o != null && o.paid;
        return Json.obj("success", paid, "return_msg", o == null ? "订单不存在" : paid ? "订单已支付" : "订单未支付",
                "employee_id", id, "return_code", "0");
    }

    /** Marks the order cancelled and hands its stock back to its shop. */
    private void cancel(Orders.Order o) {
        o.status = Orders.STATUS_CANCELLED;
        Consumer<Orders.Order> r = restock.get(o.shopId);
        if (r != null) {
            r.accept(o);
        }
    }

    /** Cancels an order not yet placed or paid (leaving checkout). The app reads a non-empty employee_id as "cancelled". */
    private JsonObject delOrder(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        JsonObject refused = Json.obj("success", false, "employee_id", "", "return_code", "0");
        if (u == null) {
            return AccountRoutes.relogin(refused);
        }
        Orders.Order o = mine(u, f.get("orderId"));
        String why = o == null ? "订单不存在" : Orders.STATUS_CANCELLED.equals(o.status) ? "订单已取消"
                : o.paid || o.placed ? "订单已提交，无法取消" : null;
        if (why != null) {
            refused.addProperty("return_msg", why);
            return refused;
        }
        cancel(o);
        return Json.obj("success", true, "return_msg", "订单已取消", "employee_id", u.employeeId, "return_code", "0");
    }

    /** The list's pay type: the chosen payment once paid (cash on delivery once placed), else "1" (支付失败). */
    private static String orderType(Orders.Order o) {
        return o.paid || o.placed ? o.payType : "1";
    }

    private JsonObject orderList(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(emptyList());
        }
        List<Orders.Order> chosen = new ArrayList<>();
        for (Orders.Order o : server.orders.of(u.employeeId, SHOP)) {
            if (!o.payType.isEmpty()) {
                chosen.add(o);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Orders.Order o : Orders.page(chosen, f.get("index"), 10)) {
            list.add(Json.obj("order_id", o.orderId, "price_total", String.format("%.2f", o.total),
                    "order_contents", o.remark, "order_status", o.status, "order_type", orderType(o),
                    "date_added_c", o.dateAdded, "receive_code", o.receiveCode, "order_detail", lines(o)));
        }
        return Json.obj("List", list, "return_code", "0");
    }

    /** Refund: only an order not yet shipped; it is cancelled and its stock returns. */
    private JsonObject refund(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Orders.Order o = mine(u, f.get("orderId"));
        String why = o == null || !SHOP.equals(o.shopId) ? "订单不存在"
                : Orders.STATUS_CANCELLED.equals(o.status) ? "订单已取消"
                : !Orders.STATUS_WAITING.equals(o.status) ? "订单已发货，无法退款" : null;
        if (why != null) {
            return Json.obj("success", false, "return_msg", why, "employee_id", id, "return_code", "0");
        }
        cancel(o);
        return Json.obj("success", true, "return_msg", o.paid ? "退款成功，款项将原路退回" : "订单已取消",
                "employee_id", id, "return_code", "0");
    }

    /** Days from today with their times, per shop and delivery type; today keeps only the times still ahead. */
    private JsonObject deliveryTime(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(emptyList());
        }
        JsonObject shop = data.getAsJsonObject("delivery").getAsJsonObject(f.getOrDefault("shopId", ""));
        JsonObject mode = shop == null ? null : shop.getAsJsonObject(f.getOrDefault("deliveryType", ""));
        List<JsonObject> days = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now(clock);
        for (int d = 0; mode != null && d < mode.get("days").getAsInt(); d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            List<String> times = new ArrayList<>();
            for (JsonElement t : mode.getAsJsonArray("times")) {
                String slot = t.getAsString();
                if (d > 0 || LocalTime.parse(slot.substring(0, 5)).isAfter(now.toLocalTime())) {
                    times.add(slot);
                }
            }
            days.add(Json.obj("date", day.getMonthValue() + "月" + day.getDayOfMonth() + "日 "
                    + WEEK[day.getDayOfWeek().getValue() - 1], "time", times));
        }
        return Json.obj("return_code", "0", "List", days);
    }
}
