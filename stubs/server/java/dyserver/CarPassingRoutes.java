package dyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Car passes: visitors' cars applied for by employees, approved first by the department (an approver,
 * flag carPassing_approval), then by the control room; and the compound's own cars shown after a scan
 * (data: carpassing.json).
 */
public final class CarPassingRoutes {

    /** Rows per page of the paged lists. */
    static final int PAGE = 10;

    /**
     * One application. (approval_status, special_status): (0,0) waits for the department, (1,0) for the
     * control room, (1,1) approved, (1,2) refused by the control room, (2,2) refused by the department.
     */
    public static final class Pass {
        public int orderId;
        public String employeeId, userType, visitorName, visitorTelephone, licenseNumber, visitDate, visitTime,
                visitReason, isParking, carType, carColor;
        public String approvalStatus = "0", specialStatus = "0", approvalReason = "";
        /** Cancelled by the applicant: kept here, shown nowhere. */
        public boolean cancelled;

        boolean pending() {
            return specialStatus.equals("0") && (approvalStatus.equals("0") || approvalStatus.equals("1"));
        }
    }

    public final List<Pass> passes = new ArrayList<>();
    private final DyServer server;
    private final JsonObject data;
    private int nextId = 1;

    CarPassingRoutes(DyServer server) {
        this.server = server;
        data = server.data.get("carpassing");
        for (JsonElement e : data.getAsJsonArray("passes")) {
            JsonObject o = e.getAsJsonObject();
            Pass p = new Pass();
            p.orderId = nextId++;
            p.employeeId = o.get("employee_id").getAsString();
            p.userType = o.get("user_type").getAsString();
            p.visitorName = o.get("visitor_name").getAsString();
            p.visitorTelephone = o.get("visitor_telephone").getAsString();
            p.licenseNumber = o.get("license_number").getAsString();
            p.visitDate = o.get("visit_date").getAsString();
            p.visitTime = o.get("visit_time").getAsString();
            p.visitReason = o.get("visit_reason").getAsString();
            p.isParking = o.get("is_parking").getAsString();
            p.carType = o.get("car_type").getAsString();
            p.carColor = o.get("car_color").getAsString();
            p.approvalStatus = o.get("approval_status").getAsString();
            p.specialStatus = o.get("special_status").getAsString();
            p.approvalReason = o.get("approval_reason").getAsString();
            passes.add(p);
        }
        server.add("carPassing/passing/getCarPassingReason", this::reasons);
        server.add("carPassing/passing/applyCarPassing", this::apply);
        server.add("carPassing/passing/getCarPassingStatusList", this::statusList);
        server.add("carPassing/passing/cancelCarPassing", this::cancel);
        server.add("carPassing/passing/getCarPassingApplyList", this::applyList);
        server.add("carPassing/passing/approveCarPassingDetail", this::detail);
        server.add("carPassing/passing/approveCarPassing", this::approve);
        server.add("carPassing/passing/getInnerCarInfo", this::innerCar);
    }

    /** The answer of a change: success, return_msg, employee_id, return_code. */
    static JsonObject done(boolean ok, String msg, String employeeId) {
        return Json.obj("success", ok, "return_msg", msg, "employee_id", employeeId, "return_code", "0");
    }

    /** Rows of page `index` (from 1) of a list given newest first. */
    static <T> List<T> page(List<T> all, String index) {
        int from = (Math.max(1, Integer.parseInt(index)) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static boolean approver(AccountRoutes.User u) {
        return "1".equals(u.flags.get("carPassing_approval").getAsString());
    }

    /** Live applications, newest first. */
    private List<Pass> live() {
        List<Pass> out = new ArrayList<>();
        for (int i = passes.size() - 1; i >= 0; i--) {
            if (!passes.get(i).cancelled) {
                out.add(passes.get(i));
            }
        }
        return out;
    }

    private Pass find(String orderId) {
        for (Pass p : passes) {
            if (!p.cancelled && String.valueOf(p.orderId).equals(orderId)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject reasons(Map<String, String> f) {
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        return Json.obj("return_code", "0", "List", data.get("reasons"));
    }

    private JsonObject apply(Map<String, String> f) {
        String id = f.getOrDefault("employeeId", "");
        if (server.accounts.auth(f) == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        for (String k : new String[] {"visitorName", "visitorTelephone", "licenseNumber", "visitDate", "visitTime", "visitReason"}) {
            if (f.getOrDefault(k, "").isEmpty()) {
                return done(false, "申请信息不完整", id);
            }
        }
        Pass p = new Pass();
        p.orderId = nextId++;
        p.employeeId = id;
        p.userType = f.getOrDefault("userType", "");
        p.visitorName = f.get("visitorName");
        p.visitorTelephone = f.get("visitorTelephone");
        p.licenseNumber = f.get("licenseNumber");
        p.visitDate = f.get("visitDate");
        p.visitTime = f.get("visitTime");
        p.visitReason = f.get("visitReason");
        p.isParking = f.getOrDefault("isParking", "0");
        p.carType = f.getOrDefault("carType", "");
        p.carColor = f.getOrDefault("carColor", "");
        passes.add(p);
        return done(true, "申请已提交，请等待审批", id);
    }

    private JsonObject statusList(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        List<Pass> mine = new ArrayList<>();
        for (Pass p : live()) {
            if (p.employeeId.equals(u.employeeId)) {
                mine.add(p);
            }
        }
        JsonArray rows = new JsonArray();
        for (Pass p : page(mine, f.get("index"))) {
            rows.add(Json.obj("employee_id", p.employeeId, "visitor_name", p.visitorName, "visit_date", p.visitDate,
                    "visit_time", p.visitTime, "license_number", p.licenseNumber, "is_parking", p.isParking,
                    "approval_status", p.approvalStatus, "approval_reason", p.approvalReason,
                    "special_status", p.specialStatus, "visit_reason", p.visitReason, "car_type", p.carType,
                    "car_color", p.carColor, "visitor_telephone", p.visitorTelephone, "order_id", p.orderId));
        }
        return Json.obj("return_code", "0", "List", rows);
    }

    private JsonObject cancel(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        Pass p = find(f.get("orderId"));
        if (p == null || !p.employeeId.equals(u.employeeId)) {
            return done(false, "申请不存在", id);
        }
        if (!p.pending()) {
            return done(false, "该申请已审批完毕，不能取消", id);
        }
        p.cancelled = true;
        return done(true, "取消成功", id);
    }

    private JsonObject applyList(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        JsonArray rows = new JsonArray();
        if (approver(u)) {
            for (Pass p : page(live(), f.get("index"))) {
                AccountRoutes.User a = server.accounts.users.get(p.employeeId);
                rows.add(Json.obj("order_id", String.valueOf(p.orderId), "user_name", a.name, "dept_name", a.deptName,
                        "visit_reason", p.visitReason, "visit_date", p.visitDate, "visit_time", p.visitTime,
                        "approval_status", p.approvalStatus, "special_status", p.specialStatus));
            }
        }
        return Json.obj("return_code", "0", "List", rows);
    }

    private JsonObject detail(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        Pass p = u == null || !approver(u) ? null : find(f.get("orderId"));
        if (p == null) {
            // every key empty: with an empty employee_id the screen fills nothing
            JsonObject blank = new JsonObject();
            for (String k : new String[] {"employee_id", "user_name", "telephone", "dept_name", "sex_id", "visitor_name",
                "visitor_telephone", "license_number", "visit_date", "visit_time", "visit_reason", "is_parking", "car_type",
                "car_color", "approval_status", "special_status"}) {
                blank.addProperty(k, "");
            }
            return u == null ? AccountRoutes.relogin(blank) : blank;
        }
        AccountRoutes.User a = server.accounts.users.get(p.employeeId);
        return Json.obj("return_code", "0", "employee_id", a.employeeId, "user_name", a.name, "telephone", a.telephone,
                "dept_name", a.deptName, "sex_id", String.valueOf(a.sexId), "visitor_name", p.visitorName,
                "visitor_telephone", p.visitorTelephone, "license_number", p.licenseNumber, "visit_date", p.visitDate,
                "visit_time", p.visitTime, "visit_reason", p.visitReason, "is_parking", p.isParking, "car_type", p.carType,
                "car_color", p.carColor, "approval_status", p.approvalStatus, "special_status", p.specialStatus);
    }

    /** "1" passes the application on (department → control room → approved), "2" refuses it at its step. */
    private JsonObject approve(Map<String, String> f) {
        AccountRoutes.User u = server.accounts.auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", id));
        }
        if (!approver(u)) {
            return done(false, "您没有审批权限", id);
        }
        Pass p = find(f.get("orderId"));
        String decision = f.getOrDefault("approveStatus", "");
        if (p == null || !p.pending() || !(decision.equals("1") || decision.equals("2"))) {
            return done(false, "该申请已审批或已取消", id);
        }
        if (p.approvalStatus.equals("0")) {
            p.approvalStatus = decision;
            p.specialStatus = decision.equals("1") ? "0" : "2";
        } else {
            p.specialStatus = decision;
        }
        if (!f.getOrDefault("reasonContents", "").isEmpty()) {
            p.approvalReason = f.get("reasonContents");
        }
        if (f.containsKey("isParking")) {
            p.isParking = f.get("isParking");
        }
        return done(true, decision.equals("1") ? "已批准" : "已拒绝", id);
    }

    /** A car of the compound, by its id (the scanned code). No employeeId is sent: any current login token passes. */
    private JsonObject innerCar(Map<String, String> f) {
        boolean known = false;
        for (AccountRoutes.User u : server.accounts.users.values()) {
            known |= !u.tokenLogin.isEmpty()
                    && AccountRoutes.md5(u.tokenLogin + AccountRoutes.SALT + f.get("time")).equals(f.get("token"));
        }
        for (JsonElement e : data.getAsJsonArray("inner_cars")) {
            JsonObject car = e.getAsJsonObject();
            if (car.get("id").getAsString().equals(f.get("Id"))) {
                JsonObject reply = Json.obj("return_code", "0", "index", car.get("id").getAsString());
                for (String k : car.keySet()) {
                    reply.addProperty(k, known || k.equals("id") ? car.get(k).getAsString() : "");
                }
                return known ? reply : AccountRoutes.relogin(reply);
            }
        }
        // no such car: the reply lacks the car's keys, so the screen reports that it got nothing
        return Json.obj("return_code", "0", "return_msg", "无此车辆信息");
    }
}
