package dyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The promotion routes (data: promotion.json): a promotion's information (title, text, image) and its
 * discounted goods. The goods are the fresh / medical shops' own, with their live stock (FreshRoutes).
 * Ids: the home banners' promotion ids ("1", "2") and the list ids the app asks for ("4" fresh
 * promotion, "5" medical services, "6" its variant for users whose type_id is "1").
 */
public final class PromotionRoutes {

    /** The promotions by id: promotion_title, promotion_desc, promotion_url, goods [{shop_id, goods_id}]. */
    public final Map<String, JsonObject> promotions = new LinkedHashMap<>();

    private final DyServer server;

    PromotionRoutes(DyServer server) {
        this.server = server;
        for (JsonElement e : server.data.get("promotion").getAsJsonArray("promotions")) {
            promotions.put(e.getAsJsonObject().get("promotion_id").getAsString(), e.getAsJsonObject());
        }
        server.add("promotion/promotion/getDisountedGoodsList", this::getDisountedGoodsList);
        server.add("promotion/promotion/getPromotionInformation", this::getPromotionInformation);
    }

    private JsonObject getDisountedGoodsList(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", Json.obj("promotion_url", "", "goods_list", new ArrayList<>())));
        }
        JsonObject p = promotions.get(f.getOrDefault("bannerId", ""));
        List<JsonObject> list = new ArrayList<>();
        if (p != null) {
            for (JsonElement e : p.getAsJsonArray("goods")) {
                JsonObject ref = e.getAsJsonObject();
                String shopId = ref.get("shop_id").getAsString();
                FreshRoutes.Goods g = server.fresh.goods(shopId, ref.get("goods_id").getAsInt());
                if (g != null) {
                    JsonObject o = server.fresh.goodsJson(g);
                    o.remove("goods_sale_count");
                    o.addProperty("shop_id", shopId);
                    o.addProperty("shop_name", server.fresh.shops.get(shopId));
                    list.add(o);
                }
            }
        }
        return Json.obj("return_code", "0", "List", Json.obj("promotion_url",
                p == null ? "" : p.get("promotion_url").getAsString(), "goods_list", Json.arr(list)));
    }

    /** Unknown promotion: no answer (the app shows its "failed" message). */
    private JsonObject getPromotionInformation(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", Json.obj("promotion_title", "", "promotion_desc", "",
                    "promotion_url", "")));
        }
        JsonObject p = promotions.get(f.getOrDefault("promotionId", ""));
        if (p == null) {
            return null;
        }
        return Json.obj("return_code", "0", "List", Json.obj("promotion_title", p.get("promotion_title"),
                "promotion_desc", p.get("promotion_desc"), "promotion_url", p.get("promotion_url")));
    }
}
