package dyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Carpools: employees offer seats in their car, others request one, the owner agrees or refuses
 * (data: carpooling.json, places by area with their price, reminder texts, seed offers).
 */
public final class CarPoolingRoutes {

    /** An offer. status_id_c: "0" open, "1" cancelled by its owner. */
    public static final class Offer {
        public String orderId, employeeId, seatCount, date, time, location, price, warning;
        public String statusId = "0";
    }

    /** A seat request of one employee on one offer. approval_status: "0" waiting, "1" agreed, "2" refused, "3" cancelled. */
    public static final class Request {
        public String orderId, employeeId, dateAdded;
        public String approvalStatus = "0";

        boolean active() {
            return approvalStatus.equals("0") || approvalStatus.equals("1");
        }
    }

    public final List<Offer> offers = new ArrayList<>();
    public final List<Request> requests = new ArrayList<>();
    private final DyServer server;
    private final JsonObject data;
    private int nextId = 1;

    CarPoolingRoutes(DyServer server) {
        this.server = server;
        data = server.data.get("carpooling");
        for (JsonElement e : data.getAsJsonArray("offers")) {
            JsonObject o = e.getAsJsonObject();
            offers.add(offer(o.get("employee_id").getAsString(), o.get("seat_count").getAsString(),
                    o.get("carpooling_date").getAsString(), o.get("carpooling_time").getAsString(),
                    o.get("carpooling_location").getAsString(), o.get("carpooling_price").getAsString(),
                    o.get("is_warning").getAsString()));
        }
        server.add("carPooling/pooling/getCarPoolingAddress", this::addresses);
        server.add("carPooling/pooling/getCarPoolingReminder", this::reminders);
        server.add("carPooling/pooling/setCarPoolingInfo", this::publish);
        server.add("carPooling/pooling/getCarPoolingList", this::openOffers);
        server.add("carPooling/pooling/applyCarPooling", this::apply);
        server.add("carPooling/pooling/getCarPoolingListById", this::myOffers);
        server.add("carPooling/pooling/delCarPoolingListById", this::cancelOffer);
        server.add("carPooling/pooling/getCarPoolingStatusList", this::myRequests);
        server.add("carPooling/pooling/cancelCarPooling", this::cancelRequest);
        server.add("carPooling/pooling/getCarPoolingApplyList", this::requestsOnMyOffers);
        server.add("carPooling/pooling/approveCarPooling", this::approve);
    }

    private Offer offer(String owner, String seats, String date, String time, String location, String price, String warning) {
        Offer o = new Offer();
        o.orderId = String.valueOf(nextId++);
        o.employeeId = owner;
        o.seatCount = seats;
        o.date = date;
        o.time = time;
        o.location = location;
        o.price = price;
        o.warning = warning;
        return o;
    }

    private Offer find(String orderId) {
        for (Offer o : offers) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    private Request request(String orderId, String employeeId) {
        for (Request r : requests) {
            if (r.orderId.equals(orderId) && r.employeeId.equals(employeeId)) {
                return r;
            }
        }
        return null;
    }

    private int activeRequests(Offer o) {
        int n = 0;
        for (Request r : requests) {
            n += r.orderId.equals(o.orderId) && r.active() ? 1 : 0;
        }
        return n;
    }

    /** The list reply of a stale token: return_code "2" and an empty "List". */
    private static JsonObject reloginList() {
        return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
    }

    private static JsonObject list(JsonArray rows) {
        return Json.obj("return_code", "0", "List", rows);
    }

    private JsonObject addresses(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return reloginList();
        }
        JsonElement places = data.getAsJsonObject("areas").get(f.getOrDefault("carpoolingArea", ""));
        return list(places == null ? new JsonArray() : places.getAsJsonArray());
    }

    private JsonObject reminders(Map<String, String> f) {
        return server.accounts.auth(f) == null ? reloginList() : list(data.getAsJsonArray("reminders"));
    }

    private JsonObject publish(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        String seats = f.getOrDefault("seatCount", "");
        if (!seats.matches("[1-9][0-9]*") || f.getOrDefault("carPoolingDate", "").isEmpty()
                || f.getOrDefault("carPoolingTime", "").isEmpty() || f.getOrDefault("carPoolingLocation", "").isEmpty()) {
            return CarPassingRoutes.done(false, "拼车信息不完整", id);
        }
        // the form sends the hint as "isWaring"; the lists give it back as "is_warning"
        offers.add(offer(id, seats, f.get("carPoolingDate"), f.get("carPoolingTime"), f.get("carPoolingLocation"),
                f.getOrDefault("carPoolingPrice", ""), f.getOrDefault("isWaring", "")));
        return CarPassingRoutes.done(true, "发布成功", id);
    }

    /** Others' open offers, newest first, with the caller's request state. */
    private JsonObject openOffers(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            // on the home screen, guests too: no one to log in again
            return server.accounts.stale(f) ? reloginList() : list(new JsonArray());
        }
        List<Offer> open = new ArrayList<>();
        for (int i = offers.size() - 1; i >= 0; i--) {
            Offer o = offers.get(i);
            if (o.statusId.equals("0") && !o.employeeId.equals(u.employeeId)) {
                open.add(o);
            }
        }
        JsonArray rows = new JsonArray();
        for (Offer o : CarPassingRoutes.page(open, f.get("index"))) {
            AccountRoutes.User owner = server.accounts.users.get(o.employeeId);
            Request r = request(o.orderId, u.employeeId);
            rows.add(Json.obj("order_id", o.orderId, "carpooling_location", o.location, "carpooling_price", o.price,
                    "seat_count", o.seatCount, "carpooling_date", o.date, "carpooling_time", o.time,
                    "user_name", owner.name, "is_warning", o.warning, "sex_id", String.valueOf(owner.sexId),
                    "telephone", owner.telephone, "request_status", r != null && !r.approvalStatus.equals("3") ? "1" : "0"));
        }
        return list(rows);
    }

    private JsonObject apply(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Offer o = find(f.get("orderId"));
        Request r = o == null ? null : request(o.orderId, u.employeeId);
        if (o == null || !o.statusId.equals("0")) {
            return CarPassingRoutes.done(false, "该拼车已取消", id);
        }
        if (o.employeeId.equals(u.employeeId)) {
            return CarPassingRoutes.done(false, "不能申请自己发布的拼车", id);
        }
        if (r != null && !r.approvalStatus.equals("3")) {
            return CarPassingRoutes.done(false, "您已申请过该拼车", id);
        }
        if (activeRequests(o) >= Integer.parseInt(o.seatCount)) {
            return CarPassingRoutes.done(false, "座位已满", id);
        }
        if (r == null) {
            r = new Request();
            r.orderId = o.orderId;
            r.employeeId = u.employeeId;
            requests.add(r);
        }
        r.approvalStatus = "0";
        r.dateAdded = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return CarPassingRoutes.done(true, "申请成功，请等待车主回应", id);
    }

    private JsonObject myOffers(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return reloginList();
        }
        List<Offer> mine = new ArrayList<>();
        for (int i = offers.size() - 1; i >= 0; i--) {
            if (offers.get(i).employeeId.equals(u.employeeId)) {
                mine.add(offers.get(i));
            }
        }
        JsonArray rows = new JsonArray();
        for (Offer o : CarPassingRoutes.page(mine, f.get("index"))) {
            rows.add(Json.obj("order_id", o.orderId, "carpooling_location", o.location, "carpooling_price", o.price,
                    "seat_count", o.seatCount, "carpooling_date", o.date, "carpooling_time", o.time, "user_name", u.name,
                    "is_warning", o.warning, "sex_id", String.valueOf(u.sexId), "telephone", u.telephone,
                    "status_id_c", o.statusId));
        }
        return list(rows);
    }

    /** The owner cancels an offer: its waiting and agreed requests are cancelled with it. */
    private JsonObject cancelOffer(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Offer o = find(f.get("orderId"));
        if (o == null || !o.employeeId.equals(u.employeeId) || !o.statusId.equals("0")) {
            return CarPassingRoutes.done(false, "该拼车不能取消", id);
        }
        o.statusId = "1";
        for (Request r : requests) {
            if (r.orderId.equals(o.orderId) && r.active()) {
                r.approvalStatus = "3";
            }
        }
        return CarPassingRoutes.done(true, "取消成功", id);
    }

    /** The caller's requests, newest first, with the offer and its owner's name and phone. */
    private JsonObject myRequests(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return reloginList();
        }
        List<Request> mine = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).employeeId.equals(u.employeeId)) {
                mine.add(requests.get(i));
            }
        }
        JsonArray rows = new JsonArray();
        for (Request r : CarPassingRoutes.page(mine, f.get("index"))) {
            Offer o = find(r.orderId);
            AccountRoutes.User owner = server.accounts.users.get(o.employeeId);
            rows.add(Json.obj("order_id", o.orderId, "carpooling_location", o.location, "user_name_c", owner.name,
                    "carpooling_date", o.date, "carpooling_time", o.time, "telephone_c", owner.telephone,
                    "carpooling_price", o.price, "is_warning", o.warning, "approval_status", r.approvalStatus));
        }
        return list(rows);
    }

    private JsonObject cancelRequest(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Request r = request(f.getOrDefault("orderId", ""), u.employeeId);
        if (r == null || !r.approvalStatus.equals("0")) {
            return CarPassingRoutes.done(false, "该申请不能取消", id);
        }
        r.approvalStatus = "3";
        return CarPassingRoutes.done(true, "取消成功", id);
    }

    /** Requests on the caller's offers (cancelled ones left out), newest first, with the applicant's name and phone. */
    private JsonObject requestsOnMyOffers(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return reloginList();
        }
        List<Request> onMine = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (!r.approvalStatus.equals("3") && find(r.orderId).employeeId.equals(u.employeeId)) {
                onMine.add(r);
            }
        }
        JsonArray rows = new JsonArray();
        for (Request r : CarPassingRoutes.page(onMine, f.get("index"))) {
            Offer o = find(r.orderId);
            AccountRoutes.User a = server.accounts.users.get(r.employeeId);
            rows.add(Json.obj("order_id", o.orderId, "carpooling_location", o.location, "employee_id", a.employeeId,
                    "user_name_c", a.name, "date_added_c", r.dateAdded, "approval_status", r.approvalStatus,
                    "telephone_c", a.telephone, "carpooling_price", o.price));
        }
        return list(rows);
    }

    /** The owner answers a waiting request: "1" agree, "2" refuse. */
    private JsonObject approve(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Offer o = find(f.get("orderId"));
        Request r = o == null || !o.employeeId.equals(u.employeeId) ? null : request(o.orderId, f.getOrDefault("applyId", ""));
        String status = f.getOrDefault("approvalStatus", "");
        if (r == null || !r.approvalStatus.equals("0") || !(status.equals("1") || status.equals("2"))) {
            return CarPassingRoutes.done(false, "该申请已处理", id);
        }
        r.approvalStatus = status;
        return CarPassingRoutes.done(true, "审批成功", id);
    }
}
