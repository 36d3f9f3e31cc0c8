package dyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts: users, login tokens, SMS codes, profile, address book and feedback (data: accounts.json).
 * Other route classes call {@link #auth} to check the token of a request.
 */
public final class AccountRoutes {

    static final String SALT = "TOKEN_SALT_PLACEHOLDER";

    /** One account. */
    public static final class User {
        public String employeeId, name, telephone, password, email = "", deptId, deptName, uuid = "";
        public int sexId;
        public String tokenLogin = "";
        public JsonObject flags;
        public final List<JsonObject> addresses = new ArrayList<>();
        public final List<String> suggestions = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** Codes sent by verifyCodeSend, by phone + "/" + type. */
    public final Map<String, String> codes = new HashMap<>();
    private final JsonObject data;
    private final Random random = new Random();
    private int nextId = 1000;
    private int nextAddressId = 1;

    AccountRoutes(DyServer server) {
        data = server.data.get("accounts");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.employeeId = o.get("employee_id").getAsString();
            u.name = o.get("user_name").getAsString();
            u.telephone = o.get("telephone").getAsString();
            u.password = md5(o.get("password").getAsString());
            u.sexId = o.get("sex_id").getAsInt();
            u.deptId = o.get("dept_id").getAsString();
            u.deptName = o.get("dept_name").getAsString();
            u.flags = o.getAsJsonObject("model_list");
            users.put(u.employeeId, u);
        }
        server.add("userAccount/account/login", this::login);
        server.add("userAccount/account/verifyCodeSend", this::verifyCodeSend);
        server.add("userAccount/account/register", this::register);
        server.add("userAccount/account/forgetPassword", this::forgetPassword);
        server.add("userAccount/account/getDeptInfo", f -> Json.obj("return_code", "0", "List", data.get("departments")));
        server.add("userAccount/account/getUserInfo", this::getUserInfo);
        server.add("userAccount/account/modifyPassword", this::modifyPassword);
        server.add("userAccount/account/updateSexInfo", f -> change(f, u -> u.sexId = Integer.parseInt(f.get("sexId"))));
        server.add("userAccount/account/updateDeptInfo", f -> change(f, u -> {
            u.deptId = f.get("deptId");
            u.deptName = f.get("deptName");
        }));
        server.add("userAccount/account/getUserAddress", this::getUserAddress);
        server.add("userAccount/account/getDefaultAddress", this::getDefaultAddress);
        server.add("userAccount/account/addUserAddress", f -> change(f, u -> {
            JsonObject a = Json.obj("name", f.get("name"), "is_default", u.addresses.isEmpty() ? "1" : "0",
                    "address_id", String.valueOf(nextAddressId++), "telephone", f.get("telephone"),
                    "address", f.get("address"), "area", f.get("area"));
            u.addresses.add(a);
        }));
        server.add("userAccount/account/updateUserAddress", f -> change(f, u -> {
            JsonObject a = address(u, f.get("addressId"));
            for (String k : new String[] {"name", "telephone", "address", "area"}) {
                a.addProperty(k, f.get(k));
            }
        }));
        server.add("userAccount/account/delUserAddress", f -> change(f, u -> u.addresses.remove(address(u, f.get("addressId")))));
        server.add("userAccount/account/updateDefaultAddress", f -> change(f, u -> {
            JsonObject chosen = address(u, f.get("addressId"));
            for (JsonObject a : u.addresses) {
                a.addProperty("is_default", a == chosen ? "1" : "0");
            }
        }));
        server.add("userAccount/account/setSuggestion", this::setSuggestion);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user of a request whose token matches the login token last issued to its employeeId
     * (token = Md5(token_login + salt + time)); null when it doesn't: the app is then told "2".
     */
    public User auth(Map<String, String> f) {
        User u = users.get(f.getOrDefault("employeeId", ""));
        if (u == null || u.tokenLogin.isEmpty() || !md5(u.tokenLogin + SALT + f.get("time")).equals(f.get("token"))) {
            return null;
        }
        return u;
    }

    /** A user's request whose token no longer matches; a guest (no employeeId) is never stale. */
    public boolean stale(Map<String, String> f) {
        return !f.getOrDefault("employeeId", "").isEmpty() && auth(f) == null;
    }

    /** Marks a reply as "logged in elsewhere, log in again" (return_code "2"). */
    public static JsonObject relogin(JsonObject reply) {
        reply.addProperty("return_code", "2");
        reply.addProperty("success", false);
        reply.addProperty("return_msg", "账号已在其他设备登录，请重新登录");
        return reply;
    }

    public User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.telephone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public JsonObject defaultAddress(User u) {
        for (JsonObject a : u.addresses) {
            if ("1".equals(a.get("is_default").getAsString())) {
                return a;
            }
        }
        return null;
    }

    private JsonObject login(Map<String, String> f) {
        User u = byPhone(f.get("userName"));
        JsonObject reply = Json.obj("success", false, "return_msg", "用户名或密码错误", "employee_id", "", "token_login", "",
                "model_list", data.get("guest_model_list"));
        if (u == null || !u.password.equals(f.get("userPassword"))) {
            return reply;
        }
        u.tokenLogin = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        return Json.obj("success", true, "return_msg", "登录成功", "employee_id", u.employeeId, "token_login", u.tokenLogin,
                "model_list", u.flags);
    }

    private JsonObject verifyCodeSend(Map<String, String> f) {
        String phone = f.get("telephone");
        boolean registered = byPhone(phone) != null;
        if ("2".equals(f.get("type")) && registered) {
            return Json.obj("success", false, "return_msg", "该手机号已注册");
        }
        if ("1".equals(f.get("type")) && !registered) {
            return Json.obj("success", false, "return_msg", "该手机号未注册");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone + "/" + f.get("type"), code);
        // No text message is sent: the code only goes to standard output, so a tester reads it
        // from the server log before calling register or forgetPassword.
        System.out.println("[dyserver] SMS code for " + phone + " (type " + f.get("type") + "): " + code);
        return Json.obj("success", true, "return_msg", "验证码已发送");
    }

    private boolean codeOk(String phone, String type, String code) {
        return code != null && code.equals(codes.get(phone + "/" + type));
    }

    private JsonObject register(Map<String, String> f) {
        String phone = f.get("telephone");
        if (byPhone(phone) != null) {
            return Json.obj("success", false, "return_msg", "该手机号已注册", "employee_id", "");
        }
        if (!codeOk(phone, "2", f.get("telToken"))) {
            return Json.obj("success", false, "return_msg", "验证码错误", "employee_id", "");
        }
        codes.remove(phone + "/2");
        User u = new User();
        u.employeeId = String.valueOf(nextId++);
        u.name = f.get("userName");
        u.telephone = phone;
        u.password = f.get("password");
        u.sexId = Integer.parseInt(f.getOrDefault("sexId", "1"));
        u.deptId = f.get("deptId");
        u.deptName = f.get("deptName");
        u.uuid = f.getOrDefault("uuid", "");
        u.flags = data.getAsJsonObject("new_user_model_list").deepCopy();
        users.put(u.employeeId, u);
        return Json.obj("success", true, "return_msg", "注册成功", "employee_id", u.employeeId);
    }

    private JsonObject forgetPassword(Map<String, String> f) {
        String phone = f.get("telephone");
        User u = byPhone(phone);
        if (u == null || !codeOk(phone, "1", f.get("telToken"))) {
            return Json.obj("success", false, "return_msg", "验证码错误", "telephone", phone);
        }
        codes.remove(phone + "/1");
        u.password = f.get("newPassword");
        return Json.obj("success", true, "return_msg", "密码重置成功", "telephone", phone);
    }

    private JsonObject getUserInfo(Map<String, String> f) {
        User u = auth(f);
        if (u == null) {
            JsonObject none = Json.obj("return_code", "1", "user_name", "", "sex_id", 0, "email", "", "employee_id", "",
                    "dept_name", "", "telephone", "", "address", "", "dept_id", "");
            // a guest (no employee) is no one to log in again
            return users.containsKey(f.getOrDefault("employeeId", "")) ? relogin(none) : none;
        }
        JsonObject a = defaultAddress(u);
        return Json.obj("return_code", "0", "user_name", u.name, "sex_id", u.sexId, "email", u.email,
                "employee_id", u.employeeId, "dept_name", u.deptName, "telephone", u.telephone,
                "address", a == null ? "" : a.get("area").getAsString() + a.get("address").getAsString(), "dept_id", u.deptId);
    }

    private JsonObject modifyPassword(Map<String, String> f) {
        User u = auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return relogin(Json.obj("employee_id", id));
        }
        if (!u.password.equals(f.get("oldPassword"))) {
            return Json.obj("success", false, "return_msg", "原密码错误", "employee_id", id, "return_code", "0");
        }
        u.password = f.get("newPassword");
        return Json.obj("success", true, "return_msg", "密码修改成功", "employee_id", id, "return_code", "0");
    }

    private JsonObject getUserAddress(Map<String, String> f) {
        User u = auth(f);
        if (u == null) {
            return relogin(Json.obj("List", Json.arr(new ArrayList<>())));
        }
        return Json.obj("return_code", "0", "List", Json.arr(u.addresses));
    }

    private JsonObject getDefaultAddress(Map<String, String> f) {
        User u = auth(f);
        JsonObject none = Json.obj("name", "null", "is_default", "0", "address_id", "null", "telephone", "null",
                "address", "null", "area", "null");
        if (u == null) {
            return relogin(Json.obj("List", none));
        }
        JsonObject a = defaultAddress(u);
        return Json.obj("return_code", "0", "List", a == null ? none : a);
    }

    private JsonObject setSuggestion(Map<String, String> f) {
        User u = auth(f);
        String id = f.getOrDefault("employeeId", "");
        if (u == null) {
            return relogin(Json.obj("employee_id", id));
        }
        u.suggestions.add(f.get("suggestion"));
        return Json.obj("success", true, "return_msg", "提交成功，感谢您的反馈", "employee_id", id, "return_code", "0");
    }

    private JsonObject address(User u, String id) {
        for (JsonObject a : u.addresses) {
            if (a.get("address_id").getAsString().equals(id)) {
                return a;
            }
        }
        throw new IllegalArgumentException("no address " + id);
    }

    private interface Change {
        void apply(User u);
    }

    /** A change of the logged-in user's own data, answered with return_code, success, return_msg. */
    private JsonObject change(Map<String, String> f, Change c) {
        User u = auth(f);
        if (u == null) {
            return relogin(new JsonObject());
        }
        c.apply(u);
        return Json.result(true, "操作成功");
    }
}
