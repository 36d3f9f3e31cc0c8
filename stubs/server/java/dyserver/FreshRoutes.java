package dyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The goodsSell routes: the fresh shop ("1") and the medical-card shop ("2") share them (data: fresh.json).
 * Goods and stock live here; their orders live in {@link DyServer#orders}. Stock is taken when an order is
 * made (addGoodsOrder) and comes back when it is cancelled (delGoodsOrder) or refunded (refundGoodsOrder).
 */
public final class FreshRoutes {

    /** Orders per page of getOrderList. */
    public static final int PAGE_SIZE = 5;

    /** One goods of shop "1" or "2", with its live stock and sold count. */
    public static final class Goods {
        public int id, typeId, surplus, sold;
        public String shopId, name, contents, pic, typeName;
        public double priceOld, priceNew;
        public boolean recommended;
    }

    /** Shop name by shop id. */
    public final Map<String, String> shops = new LinkedHashMap<>();
    /** Goods types by shop id: goods_type_id, goods_type_name, type_banner_url. */
    public final Map<String, List<JsonObject>> types = new LinkedHashMap<>();
    /** Every goods of both shops by goods id (ids are unique across the two shops). */
    public final Map<Integer, Goods> goods = new LinkedHashMap<>();

    private final DyServer server;

    FreshRoutes(DyServer server) {
        this.server = server;
        for (JsonElement s : server.data.get("fresh").getAsJsonArray("shops")) {
            JsonObject shop = s.getAsJsonObject();
            String shopId = shop.get("shop_id").getAsString();
            shops.put(shopId, shop.get("shop_name").getAsString());
            List<JsonObject> list = new ArrayList<>();
            Map<Integer, String> typeNames = new LinkedHashMap<>();
            for (JsonElement t : shop.getAsJsonArray("types")) {
                list.add(t.getAsJsonObject());
                typeNames.put(t.getAsJsonObject().get("goods_type_id").getAsInt(),
                        t.getAsJsonObject().get("goods_type_name").getAsString());
            }
            types.put(shopId, list);
            for (JsonElement e : shop.getAsJsonArray("goods")) {
                JsonObject o = e.getAsJsonObject();
                Goods g = new Goods();
                g.id = o.get("goods_id").getAsInt();
                g.shopId = shopId;
                g.name = o.get("goods_name").getAsString();
                g.contents = o.get("goods_contents").getAsString();
                g.pic = "http://img.example/" + (shopId.equals("1") ? "fresh/" : "medical/") + g.id + ".jpg";
                g.typeId = o.get("goods_type").getAsInt();
                g.typeName = typeNames.get(g.typeId);
                g.priceOld = o.get("goods_price_old").getAsDouble();
                g.priceNew = o.get("goods_price_new").getAsDouble();
                g.surplus = o.get("goods_surplus").getAsInt();
                g.sold = o.get("goods_sale_count").getAsInt();
                g.recommended = o.has("recommended") && o.get("recommended").getAsBoolean();
                goods.put(g.id, g);
            }
        }
        // the checkout cancels fresh and medical orders through superMarket/goods/delGoodsOrder: their stock comes back here
        for (String shopId : shops.keySet()) {
            server.market.restock.put(shopId, this::restock);
        }
        server.add("goodsSell/goods/getGoodsTypes", this::getGoodsTypes);
        server.add("goodsSell/goods/getGoodsList", this::getGoodsList);
        server.add("goodsSell/goods/getGoodsListBySearch", this::getGoodsListBySearch);
        server.add("goodsSell/goods/getRecommendedGoods", this::getRecommendedGoods);
        server.add("goodsSell/goods/addGoodsOrder", this::addGoodsOrder);
        server.add("goodsSell/goods/getOrderDetail", this::getOrderDetail);
        server.add("goodsSell/goods/payOrder", this::payOrder);
        server.add("goodsSell/goods/getOrderPayStatus", this::getOrderPayStatus);
        server.add("goodsSell/goods/delGoodsOrder", this::delGoodsOrder);
        server.add("goodsSell/goods/getOrderList", this::getOrderList);
        server.add("goodsSell/goods/refundGoodsOrder", this::refundGoodsOrder);
    }

    /** A goods of this shop, or null. */
    public Goods goods(String shopId, int goodsId) {
        Goods g = goods.get(goodsId);
        return g != null && g.shopId.equals(shopId) ? g : null;
    }

    /** The goods as getGoodsList and the search send it. */
    public JsonObject goodsJson(Goods g) {
        return Json.obj("goods_id", g.id, "goods_name", g.name, "goods_contents", g.contents, "goods_pic", g.pic,
                "goods_price_old", g.priceOld, "goods_price_new", g.priceNew, "goods_type", g.typeId,
                "goods_type_name", g.typeName, "goods_surplus", g.surplus, "goods_sale_count", String.valueOf(g.sold));
    }

    private static JsonArray empty() {
        return new JsonArray();
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private JsonObject getGoodsTypes(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", empty()));
        }
        return Json.obj("return_code", "0", "List", Json.arr(types.getOrDefault(f.get("shopId"), new ArrayList<>())));
    }

    private JsonObject getGoodsList(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", empty()));
        }
        List<JsonObject> list = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (g.shopId.equals(f.get("shopId")) && String.valueOf(g.typeId).equals(f.get("goodsTypeId"))) {
                list.add(goodsJson(g));
            }
        }
        return Json.obj("return_code", "0", "List", Json.arr(list));
    }

    /** Goods of the shop whose name or description holds the searched text. */
    private JsonObject getGoodsListBySearch(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", empty()));
        }
        String text = f.getOrDefault("contents", "").trim();
        List<JsonObject> list = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (g.shopId.equals(f.getOrDefault("shopId", "1")) && !text.isEmpty()
                    && (g.name.contains(text) || g.contents.contains(text))) {
                list.add(goodsJson(g));
            }
        }
        return Json.obj("return_code", "0", "List", Json.arr(list));
    }

    /** The home screen's recommended goods of the shop (prices as strings, as the app reads them). */
    private JsonObject getRecommendedGoods(Map<String, String> f) {
        // on the home screen, guests too
        if (server.accounts.stale(f)) {
            return AccountRoutes.relogin(Json.obj("List", empty()));
        }
        List<JsonObject> list = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (g.recommended && g.shopId.equals(f.get("shopId"))) {
                list.add(Json.obj("goods_id", g.id, "goods_pic", g.pic, "goods_price_new", money(g.priceNew),
                        "goods_price_old", money(g.priceOld), "goods_name", g.name, "goods_surplus", g.surplus));
            }
        }
        return Json.obj("return_code", "0", "List", Json.arr(list));
    }

    /** The user's order of this shop, or null. */
    private Orders.Order order(Map<String, String> f, AccountRoutes.User u) {
        Orders.Order o = server.orders.get(f.get("orderId"));
        return o != null && o.employeeId.equals(u.employeeId) && o.shopId.equals(f.get("shopId")) ? o : null;
    }

    /** Gives the stock of the order's lines back (cancel, refund). */
    private void restock(Orders.Order o) {
        for (Orders.Line l : o.lines) {
            Goods g = goods.get(l.goodsId);
            if (g != null) {
                g.surplus += l.count;
                g.sold -= l.count;
            }
        }
    }

    /**
     * orderInfo = {"priceTotal":"..","goodsList":[{"goods_id","goods_count","goods_price_new"},..]}: an unpaid
     * order at the server's prices; refused when a goods is unknown or its stock is short.
     */
    private JsonObject addGoodsOrder(Map<String, String> f) {
        String id = f.getOrDefault("employeeId", "");
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id, "cart_id", "", "order_id", ""));
        }
        String shopId = f.get("shopId");
        JsonArray cart = Json.parse(f.get("orderInfo")).getAsJsonArray("goodsList");
        String refused = cart.size() == 0 ? "购物车为空，请添加商品" : null;
        for (JsonElement e : cart) {
            JsonObject c = e.getAsJsonObject();
            Goods g = goods(shopId, c.get("goods_id").getAsInt());
            int count = c.get("goods_count").getAsInt();
            if (g == null) {
                refused = "商品已下架，请重新选择";
            } else if (count < 1 || g.surplus < count) {
                refused = g.name + "库存不足，请重新添加";
            }
            if (refused != null) {
                break;
            }
        }
        if (refused != null) {
            return Json.obj("success", false, "employee_id", id, "cart_id", "", "order_id", "", "return_msg", refused,
                    "return_code", "0");
        }
        Orders.Order o = server.orders.create(shopId, u.employeeId);
        for (JsonElement e : cart) {
            JsonObject c = e.getAsJsonObject();
            Goods g = goods.get(c.get("goods_id").getAsInt());
            Orders.Line l = new Orders.Line();
            l.goodsId = g.id;
            l.name = g.name;
            l.pic = g.pic;
            l.price = g.priceNew;
            l.count = c.get("goods_count").getAsInt();
            l.extra.addProperty("goods_contents", g.contents);
            o.lines.add(l);
            o.total += l.price * l.count;
            g.surplus -= l.count;
            g.sold += l.count;
        }
        return Json.obj("success", true, "employee_id", id, "cart_id", o.cartId, "order_id", o.orderId,
                "return_msg", "订单已生成", "return_code", "0");
    }

    private static JsonArray lines(Orders.Order o) {
        List<JsonObject> list = new ArrayList<>();
        for (Orders.Line l : o.lines) {
            list.add(Json.obj("goods_id", l.goodsId, "goods_name", l.name, "goods_contents", l.extra.get("goods_contents"),
                    "goods_pic", l.pic, "goods_price_new", l.price, "goods_count", l.count));
        }
        return Json.arr(list);
    }

    private JsonObject getOrderDetail(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("List", empty()));
        }
        Orders.Order o = order(f, u);
        return Json.obj("return_code", "0", "List", o == null ? empty() : lines(o));
    }

    /**
     * The buyer's payment choice (orderType "2" WeChat, "3" cash on delivery, "4" Alipay). Cash on delivery
     * places the order (not for medical cards); Alipay and WeChat get what their SDKs need and the order stays
     * unpaid until something marks it paid.
     */
    private JsonObject payOrder(Map<String, String> f) {
        String id = f.getOrDefault("employeeId", "");
        String type = f.getOrDefault("orderType", "");
        JsonElement noInfo = "2".equals(type) ? Json.obj("partnerid", "", "prepayid", "", "package", "", "noncestr", "",
                "timestamp", "", "sign", "") : new JsonPrimitive("");
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id, "order_info", noInfo));
        }
        Orders.Order o = order(f, u);
        String refused = null;
        if (o == null || !o.cartId.equals(f.get("cartId"))) {
            refused = "订单不存在";
        } else if (o.paid || o.placed || !Orders.STATUS_WAITING.equals(o.status)) {
            refused = "订单已提交，请勿重复支付";
        } else if ("3".equals(type) && "2".equals(o.shopId)) {
            refused = "医疗卡暂不支持货到付款";
        } else if (!"2".equals(type) && !"3".equals(type) && !"4".equals(type)) {
            refused = "请选择支付方式";
        }
        if (refused != null) {
            return Json.obj("success", false, "return_msg", refused, "employee_id", id, "return_code", "0",
                    "order_info", noInfo);
        }
        o.payType = type;
        o.remark = f.getOrDefault("orderContents", "");
        o.deliveryType = f.getOrDefault("orderDeliveryType", "");
        o.deliveryDate = f.getOrDefault("orderDeliveryDate", "");
        o.deliveryTime = f.getOrDefault("orderDeliveryTime", "");
        for (String k : new String[] {"license", "name", "telephone", "sex"}) {
            o.extra.addProperty(k, f.getOrDefault(k, ""));
        }
        String amount = money(o.total);
        JsonElement info;
        String msg;
        if ("3".equals(type)) {
            o.placed = true;
            info = new JsonPrimitive("");
            msg = "下单成功";
        } else if ("4".equals(type)) {
            info = new JsonPrimitive("app_id=alipay_app_id_placeholder&method=alipay.trade.app.pay&charset=utf-8"
                    + "&out_trade_no=" + o.orderId + "&total_amount=" + amount + "&subject=" + shops.get(o.shopId));
            msg = "请完成支付宝支付";
        } else {
            String prepay = "wx" + o.orderId + System.currentTimeMillis();
            String nonce = Long.toHexString(System.nanoTime());
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            info = Json.obj("partnerid", "wx_partner_placeholder", "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", time,
                    "sign", AccountRoutes.md5(prepay + nonce + time + amount).toUpperCase(Locale.US));
            msg = "请完成微信支付";
        }
        return Json.obj("success", true, "return_msg", msg, "employee_id", id, "return_code", "0", "order_info", info);
    }

    private JsonObject getOrderPayStatus(Map<String, String> f) {
        String id = f.getOrDefault("employeeId", "");
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Orders.Order o = order(f, u);
        boolean paid = o != null && o.paid;
        return Json.obj("success", paid, "return_msg", o == null ? "订单不存在" : paid ? "支付成功" : "订单未支付",
                "employee_id", id, "return_code", "0");
    }

    /** Cancels (deletes) an order the buyer has not placed or paid; its stock comes back. */
    private JsonObject delGoodsOrder(Map<String, String> f) {
        String id = f.getOrDefault("employeeId", "");
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Orders.Order o = order(f, u);
        if (o == null || !o.cartId.equals(f.get("cartId"))) {
            return Json.obj("success", false, "return_msg", "订单不存在", "employee_id", id, "return_code", "0");
        }
        if (o.paid || o.placed) {
            return Json.obj("success", false, "return_msg", "订单已提交，无法取消", "employee_id", id, "return_code", "0");
        }
        server.orders.byId.remove(o.orderId);
        restock(o);
        return Json.obj("success", true, "return_msg", "订单已取消", "employee_id", id, "return_code", "0");
    }

    /**
     * The user's submitted orders of the shop (a payment was chosen), newest first, PAGE_SIZE a page. order_type
     * is the payment chosen, or "1" (支付失败) for an Alipay/WeChat order that was never paid.
     */
    private JsonObject getOrderList(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("List", empty()));
        }
        List<Orders.Order> mine = new ArrayList<>();
        for (Orders.Order o : server.orders.of(u.employeeId, f.getOrDefault("shopId", ""))) {
            if (!o.payType.isEmpty()) {
                mine.add(o);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Orders.Order o : Orders.page(mine, f.get("index"), PAGE_SIZE)) {
            list.add(Json.obj("order_id", o.orderId, "price_total", money(o.total), "order_contents", o.remark,
                    "order_status", o.status, "order_type", o.paid || o.placed ? o.payType : "1",
                    "date_added_c", o.dateAdded, "receive_code", o.receiveCode, "order_detail", lines(o)));
        }
        return Json.obj("List", Json.arr(list), "return_code", "0");
    }

    /** Refunds an unshipped order: it is cancelled and its stock comes back. */
    private JsonObject refundGoodsOrder(Map<String, String> f) {
        String id = f.getOrDefault("employeeId", "");
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Orders.Order o = order(f, u);
        if (o == null) {
            return Json.obj("success", false, "return_msg", "订单不存在", "employee_id", id, "return_code", "0");
        }
        if (!Orders.STATUS_WAITING.equals(o.status)) {
            return Json.obj("success", false, "return_msg",
                    Orders.STATUS_CANCELLED.equals(o.status) ? "订单已取消" : "订单已发货，无法退款", "employee_id", id,
                    "return_code", "0");
        }
        o.status = Orders.STATUS_CANCELLED;
        restock(o);
        return Json.obj("success", true, "return_msg", o.paid ? "退款成功，款项将原路退回" : "订单已取消",
                "employee_id", id, "return_code", "0");
    }
}
