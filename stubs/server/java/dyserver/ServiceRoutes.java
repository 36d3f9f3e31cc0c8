package dyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service directory (data: service.json): categories, services per category in pages, one service's detail
 * with this user's like or dislike and the totals, and the user's vote. like_total / unlike_total in the data
 * are the votes of people outside this server; the users' own votes are added to them.
 */
public final class ServiceRoutes {

    public static final String LIKE = "like", UNLIKE = "unlike";

    /** Votes by serviceId + "/" + employeeId: {@link #LIKE} or {@link #UNLIKE}; no entry = no vote. */
    public final Map<String, String> votes = new LinkedHashMap<>();
    private final DyServer server;
    private final JsonObject data;
    private final List<JsonObject> services = new ArrayList<>();

    ServiceRoutes(DyServer server) {
        this.server = server;
        data = server.data.get("service");
        for (JsonElement e : data.getAsJsonArray("services")) {
            services.add(e.getAsJsonObject());
        }
        server.add("innerService/service/getServiceType", this::types);
        server.add("innerService/service/getServiceInfo", this::page);
        server.add("innerService/service/getServiceDetail", this::detail);
        server.add("innerService/service/setServiceLike", this::setLike);
    }

    public String vote(String serviceId, String employeeId) {
        return votes.get(serviceId + "/" + employeeId);
    }

    /** Votes of this kind on a service: the data's count plus the users' votes. */
    public int total(String serviceId, String kind) {
        int n = service(serviceId).get(LIKE.equals(kind) ? "like_total" : "unlike_total").getAsInt();
        for (Map.Entry<String, String> v : votes.entrySet()) {
            if (v.getKey().startsWith(serviceId + "/") && v.getValue().equals(kind)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject service(String id) {
        for (JsonObject s : services) {
            if (s.get("service_id").getAsString().equals(id)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject types(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        return Json.obj("return_code", "0", "List", data.get("types"));
    }

    /** Page {@code index} (from 1) of the services of type {@code serviceType}; empty past the end. */
    private JsonObject page(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonObject s : services) {
            if (s.get("type_id").getAsString().equals(f.get("serviceType"))) {
                ofType.add(s);
            }
        }
        int size = data.get("page_size").getAsInt();
        int from = (Integer.parseInt(f.getOrDefault("index", "1")) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, ofType.size()); i++) {
            JsonObject s = ofType.get(i);
            list.add(Json.obj("service_id", s.get("service_id").getAsString(),
                    "service_title", s.get("service_title").getAsString(),
                    "service_contents", s.get("service_contents").getAsString(),
                    "service_location", s.get("service_location").getAsString(),
                    "service_telephone", s.get("service_telephone").getAsString(),
                    "logo_url", s.get("logo_url").getAsString()));
        }
        return Json.obj("return_code", "0", "List", list);
    }

    /** One service with this user's vote flags ("1"/"0") and the totals; an unknown service is a failed request. */
    private JsonObject detail(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            // the detail screen reads every key of "result" whatever return_code says
            JsonObject blank = new JsonObject();
            for (String k : services.get(0).keySet()) {
                blank.addProperty(k, "");
            }
            for (String k : new String[] {"like_count", "unlike_count", "like_total", "unlike_total"}) {
                blank.addProperty(k, "0");
            }
            return AccountRoutes.relogin(Json.obj("result", blank));
        }
        String id = f.getOrDefault("serviceId", "");
        JsonObject s = service(id);
        if (s == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (!e.getKey().equals("type_id")) {
                result.addProperty(e.getKey(), e.getValue().getAsString());
            }
        }
        String mine = vote(id, u.employeeId);
        result.addProperty("like_count", LIKE.equals(mine) ? "1" : "0");
        result.addProperty("unlike_count", UNLIKE.equals(mine) ? "1" : "0");
        result.addProperty("like_total", String.valueOf(total(id, LIKE)));
        result.addProperty("unlike_total", String.valueOf(total(id, UNLIKE)));
        return Json.obj("return_code", "0", "result", result);
    }

    /** Sets (not adds) the user's vote: likeCount "1" = like, else unlikeCount "1" = dislike, else none. */
    private JsonObject setLike(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(new JsonObject());
        }
        String id = f.getOrDefault("serviceId", "");
        if (service(id) == null) {
            return Json.obj("return_code", "0", "return_msg", "服务不存在");
        }
        String key = id + "/" + u.employeeId;
        if ("1".equals(f.get("likeCount"))) {
            votes.put(key, LIKE);
        } else if ("1".equals(f.get("unlikeCount"))) {
            votes.put(key, UNLIKE);
        } else {
            votes.remove(key);
        }
        return Json.obj("return_code", "0", "return_msg", "操作成功");
    }
}
