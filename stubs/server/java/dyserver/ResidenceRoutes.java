package dyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Household-registration applications (data: residence.json): borrow the card, move it out, family move-in.
 * Each application gets the approval steps of its form, all pending; the user lists and withdraws their own.
 * Nothing in the app approves them: the decisions in the data file stand for the approvers' back office.
 */
public final class ResidenceRoutes {

    public static final String BORROW = "register_borrow", OUT = "register_out", FOLLOW = "register_follow";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One approval step: status "0" pending, "1" approved, "2" returned, "3" refused. */
    public static final class Step {
        public String id, name, status = "0", comments = "";
    }

    /** One application: the posted form fields (without route/token/time/employeeId) and its steps. */
    public static final class Application {
        public String id, formName, employeeId, dateAdded, returnDate = "", receiveDate = "";
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Step> steps = new ArrayList<>();
    }

    public final List<Application> applications = new ArrayList<>();
    private final DyServer server;
    private final JsonObject data;
    private int nextId = 1;

    ResidenceRoutes(DyServer server) {
        this.server = server;
        data = server.data.get("residence");
        for (JsonElement e : data.getAsJsonArray("applications")) {
            JsonObject o = e.getAsJsonObject();
            Application a = create(o.get("form_name").getAsString(), o.get("employee_id").getAsString(),
                    o.get("date_added").getAsString());
            for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("fields").entrySet()) {
                a.fields.put(f.getKey(), f.getValue().getAsString());
            }
            JsonArray steps = o.getAsJsonArray("steps");
            for (int i = 0; i < steps.size(); i++) {
                JsonArray s = steps.get(i).getAsJsonArray();
                decide(a.id, i, s.get(0).getAsString(), s.get(1).getAsString(), a.dateAdded.substring(0, 10));
            }
        }
        server.add("flowManagement/flow/applyRegisterBorrow", f -> apply(f, BORROW));
        server.add("flowManagement/flow/applyRegisterOut", f -> apply(f, OUT));
        server.add("flowManagement/flow/applyRegisterFollow", f -> apply(f, FOLLOW));
        server.add("flowManagement/flow/getRegisterBorrowList", f -> list(f, BORROW));
        server.add("flowManagement/flow/getRegisterOutList", f -> list(f, OUT));
        server.add("flowManagement/flow/getRegisterFollowList", f -> list(f, FOLLOW));
        server.add("flowManagement/flow/cancelRegisterBorrowApply", f -> cancel(f, BORROW, "borrowId"));
        server.add("flowManagement/flow/cancelRegisterOutApply", f -> cancel(f, OUT, "outId"));
        server.add("flowManagement/flow/cancelRegisterFollowApply", f -> cancel(f, FOLLOW, "followId"));
    }

    public Application get(String id) {
        for (Application a : applications) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /**
     * A seeded approver's decision on step {@code step} (from 0). Once every step is approved, a borrowed card is
     * due back {@code return_months} later and a move-out gets its stamp date (both from {@code day}, yyyy-MM-dd).
     */
    private void decide(String id, int step, String status, String comments, String day) {
        Application a = get(id);
        Step s = a.steps.get(step);
        s.status = status;
        s.comments = comments;
        for (Step x : a.steps) {
            if (!"1".equals(x.status)) {
                return;
            }
        }
        if (BORROW.equals(a.formName)) {
            a.returnDate = LocalDate.parse(day).plusMonths(data.get("return_months").getAsInt()).toString();
        } else if (OUT.equals(a.formName)) {
            a.receiveDate = day;
        }
    }

    private Application create(String formName, String employeeId, String dateAdded) {
        Application a = new Application();
        a.id = String.valueOf(nextId++);
        a.formName = formName;
        a.employeeId = employeeId;
        a.dateAdded = dateAdded;
        int i = 1;
        for (JsonElement name : data.getAsJsonObject("steps").getAsJsonArray(formName)) {
            Step s = new Step();
            s.id = String.valueOf(i++);
            s.name = name.getAsString();
            a.steps.add(s);
        }
        applications.add(a);
        return a;
    }

    private JsonObject apply(Map<String, String> f, String formName) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", f.getOrDefault("employeeId", "")));
        }
        Application a = create(formName, u.employeeId, LocalDateTime.now().format(TIME));
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!List.of("route", "token", "time", "employeeId").contains(e.getKey())) {
                a.fields.put(e.getKey(), e.getValue());
            }
        }
        return Json.obj("success", true, "return_msg", "申请已提交，请等待审批", "employee_id", u.employeeId, "return_code", "0");
    }

    /** The user's applications of one form, newest first, each with its steps. */
    private JsonObject list(Map<String, String> f, String formName) {
        AccountRoutes.User u = server.accounts.auth(f);
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("List", new JsonArray()));
        }
        List<Application> mine = new ArrayList<>();
        for (Application a : applications) {
            if (a.formName.equals(formName) && a.employeeId.equals(u.employeeId)) {
                mine.add(a);
            }
        }
        mine.sort(Comparator.comparing((Application a) -> a.dateAdded).thenComparing(a -> Integer.parseInt(a.id)).reversed());
        JsonArray items = new JsonArray();
        for (Application a : mine) {
            JsonArray steps = new JsonArray();
            for (Step s : a.steps) {
                steps.add(Json.obj("step_id", s.id, "step_name", s.name, "approval_status", s.status, "comments", s.comments));
            }
            JsonObject item;
            if (BORROW.equals(formName)) {
                item = Json.obj("borrow_name", a.fields.get("borrowName"), "date_added_c", a.dateAdded,
                        "return_date", a.returnDate, "borrow_id", a.id, "borrow_status", steps);
            } else if (OUT.equals(formName)) {
                item = Json.obj("out_name", a.fields.get("outName"), "date_added_c", a.dateAdded,
                        "receive_date", a.receiveDate, "out_id", a.id, "out_status", steps);
            } else {
                item = Json.obj("employee_name", a.fields.get("employeeName"), "date_added_c", a.dateAdded,
                        "follow_id", a.id, "follow_status", steps);
            }
            items.add(item);
        }
        return Json.obj("return_code", "0", "List", items);
    }

    /** Withdraws (removes) one of the user's own applications of this form. */
    private JsonObject cancel(Map<String, String> f, String formName, String idKey) {
        AccountRoutes.User u = server.accounts.auth(f);
        String employeeId = f.getOrDefault("employeeId", "");
        if (u == null) {
            return AccountRoutes.relogin(Json.obj("employee_id", employeeId));
        }
        Application a = get(f.getOrDefault(idKey, ""));
        if (a == null || !a.formName.equals(formName) || !a.employeeId.equals(u.employeeId)) {
            return Json.obj("success", false, "return_msg", "撤销失败，申请不存在", "employee_id", employeeId, "return_code", "0");
        }
        applications.remove(a);
        return Json.obj("success", true, "return_msg", "撤销成功", "employee_id", employeeId, "return_code", "0");
    }
}
