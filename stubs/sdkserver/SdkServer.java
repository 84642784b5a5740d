// Stand-in for the publisher SDK's server (pellatro), not the real server: a small JDK HttpServer on
// localhost that answers each action from the request and keeps its accounts, codes and reports in
// memory. Nothing is canned: every account is created by a request. Each request it answers is
// printed: method, path, parameters.
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SdkServer {

    /** One account as the server keeps it. */
    public static class Account {
        public String uid;
        public String plat_user_name;
        public String password;
        public String login_type;
        public String phone = "";
        public String area_code = "";
        public String social_id = "";
        public String display_name = "";
        public String ctime;
        public String token = "";
        public String invitation_code = "";
        public String bound_code = "";
        /** How many times the face page was opened for this account. */
        public int face_views = 0;
    }

    /** One order as the server keeps it; status "created", then "paid" once a purchase of it arrives. */
    public static class Order {
        public String order_id;
        public String uid;
        public String product_id;
        public String money;
        public String cp_order;
        public String status = "created";
        public String purchase_token = "";
    }

    /** The product given for pre-registration; its purchase has no order. */
    public static final String PRE_REGISTER_PID = "pellatro.preregister.gift";

    private static HttpServer server;
    private static final Gson gson = new Gson();

    /** Accounts by plat_user_name. */
    public static final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    /** Every "report data" (ac, ...) and role report, in the order received. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<Map<String, String>> roleReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Every request received: action and its parameters. */
    public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Orders by order_id. */
    public static final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    /** Pre-registration gifts delivered: purchase token to uid. */
    public static final Map<String, String> gifts = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private static int nextUid = 10001;
    private static int nextOrder = 1;

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("SDK server stand-in cannot listen on " + port, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                SdkServer.handle(exchange);
            }
        });
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        String action = exchange.getRequestURI().getPath().substring(1);
        Object answer;
        synchronized (SdkServer.class) {
            Map<String, String> logged = new HashMap<>(params);
            logged.put("action", action);
            requests.add(logged);
            answer = answer(action, params);
        }
        System.out.println("  server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " " + new TreeMap<>(params));
        byte[] body;
        if (answer instanceof String) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The answer to one action: a Map (sent as JSON) or a String (an HTML page). */
    private static Object answer(String action, Map<String, String> p) {
        switch (action) {
            case "api/init/config":
                return initConfig(p);
            case "api/visitor/login":
                return visitorLogin(p);
            case "api/user/register":
                return register(p);
            case "api/user/login":
                return login(p);
            case "api/user/socialLogin":
                return socialLogin(p);
            case "api/user/becomeMember":
                return becomeMember(p);
            case "api/user/bindPhoneStatus": {
                Account account = byUid(p.get("uid"));
                return account == null ? fail("no such user") : ok(map("bind_phone", account.phone.isEmpty() ? "0" : "1"));
            }
            case "api/face/switch": {
                Account account = byUid(p.get("uid"));
                if (account == null) {
                    return fail("no such user");
                }
                // The face check is done once the face page was opened; its button shows until then.
                Map<String, Object> data = new HashMap<>();
                data.put("face_status", account.face_views > 0 ? "1" : "0");
                data.put("btn_status", account.face_views > 0 ? "0" : "1");
                data.put("num", account.face_views);
                return ok(data);
            }
            case "api/invitation/code":
            case "api/invitation/bind":
            case "api/invitation/detail":
                return invitation(action.substring("api/invitation/".length()), p);
            case "api/order/create":
                return createOrder(p);
            case "notify/googlePay/callback":
                return googlePayCallback(p);
            case "api/report/data":
                if (empty(p.get("ac"))) {
                    return fail("ac missing");
                }
                reports.add(p);
                return ok(null);
            case "api/report/role":
                if (empty(p.get("ac")) || empty(p.get("role_id"))) {
                    return fail("ac or role_id missing");
                }
                roleReports.add(p);
                return ok(null);
            case "statistics":
                return ok(null);
            case "face/": {
                Account account = byUid(p.get("uid"));
                if (account != null) {
                    account.face_views++;
                }
                return "<html><body><h3>Pellatro</h3><p>face " + p.get("plat_user_name") + "</p></body></html>";
            }
            case "float/":
                return "<html><body><h3>Pellatro</h3><p>" + p.get("plat_user_name") + " page " + p.get("floatwin_module") + "</p></body></html>";
            default:
                return null;
        }
    }

    private static Map<String, Object> initConfig(Map<String, String> p) {
        if (empty(p.get("game_id"))) {
            return fail("game_id missing");
        }
        Map<String, Object> data = new HashMap<>();
        data.put("csrftoken", UUID.randomUUID().toString());
        data.put("floatwin_status", 1);
        data.put("other_login", new String[]{"facebook", "google", "twitter"});
        List<Map<String, String>> top = new ArrayList<>();
        top.add(map("code", "886", "name", "Taiwan"));
        top.add(map("code", "852", "name", "Hong Kong"));
        data.put("top_country_code", top);
        data.put("and_review_url", "market://details?id=" + p.get("package_name"));
        data.put("contact_us_url", "http://localhost:" + server.getAddress().getPort() + "/contact/");
        data.put("pre_register_pid", PRE_REGISTER_PID);
        data.put("adjust_config", new HashMap<String, String>());
        Map<String, Object> report = new HashMap<>();
        report.put("nextday_login", Collections.singletonMap("report_type", Arrays.asList("facebook", "firebase", "appsflyer")));
        report.put("level_up", Collections.singletonMap("report_type", Arrays.asList("firebase")));
        data.put("report_config", report);
        return ok(data);
    }

    private static Map<String, Object> visitorLogin(Map<String, String> p) {
        String name = p.get("plat_user_name");
        if (empty(name)) {
            Account account = create("visitor" + nextUid, UUID.randomUUID().toString().substring(0, 8), "0");
            Map<String, Object> data = loginData(account, p);
            data.put("password", account.password);
            return ok(data);
        }
        Account account = accounts.get(name);
        if (account == null || !account.password.equals(p.get("password"))) {
            return fail("visitor account or password is wrong");
        }
        if (!"0".equals(account.login_type)) {
            return fail("this visitor account has become a member account");
        }
        return ok(loginData(account, p));
    }

    private static Map<String, Object> register(Map<String, String> p) {
        String password = p.get("password");
        if (empty(password) || password.length() < 6) {
            return fail("password must have 6 characters at least");
        }
        if ("2".equals(p.get("login_type"))) {
            if (empty(p.get("phone")) || empty(p.get("area_code"))) {
                return fail("phone number missing");
            }
            if (byPhone(p.get("area_code"), p.get("phone")) != null) {
                return fail("phone number already registered");
            }
            Account account = create("+" + p.get("area_code") + p.get("phone"), password, "2");
            account.phone = p.get("phone");
            account.area_code = p.get("area_code");
            return ok(loginData(account, p));
        }
        String name = p.get("plat_user_name");
        if (empty(name) || name.length() < 4) {
            return fail("account must have 4 characters at least");
        }
        if (accounts.containsKey(name)) {
            return fail("account already exists");
        }
        return ok(loginData(create(name, password, "1"), p));
    }

    private static Map<String, Object> login(Map<String, String> p) {
        Account account = "2".equals(p.get("login_type"))
                ? byPhone(p.get("area_code"), p.get("phone"))
                : accounts.get(p.get("plat_user_name"));
        if (account == null || "0".equals(account.login_type) || !account.password.equals(p.get("password"))) {
            return fail("account or password is wrong");
        }
        return ok(loginData(account, p));
    }

    private static Map<String, Object> socialLogin(Map<String, String> p) {
        String type = p.get("login_type");
        String socialId = p.get("social_id");
        if (empty(socialId) || !Arrays.asList("3", "4", "5").contains(type)) {
            return fail("social account missing");
        }
        Account account = bySocial(type, socialId);
        if (account == null) {
            account = create("s" + type + "_" + socialId, UUID.randomUUID().toString(), type);
            account.social_id = socialId;
            account.display_name = p.get("display_name") == null ? "" : p.get("display_name");
        }
        return ok(loginData(account, p));
    }

    private static Map<String, Object> becomeMember(Map<String, String> p) {
        Account account = accounts.get(p.get("plat_user_name"));
        if (account == null || !"0".equals(account.login_type) || !account.password.equals(p.get("password"))) {
            return fail("visitor account or password is wrong");
        }
        String type = p.get("login_type");
        if (empty(p.get("social_id")) || !Arrays.asList("3", "4", "5").contains(type)) {
            return fail("social account missing");
        }
        if (bySocial(type, p.get("social_id")) != null) {
            return fail("this social account is already bound");
        }
        account.login_type = type;
        account.social_id = p.get("social_id");
        account.display_name = p.get("display_name") == null ? "" : p.get("display_name");
        Map<String, Object> data = loginData(account, p);
        data.put("display_name", account.display_name);
        return ok(data);
    }

    private static Map<String, Object> invitation(String type, Map<String, String> p) {
        Account account = byUid(p.get("uid"));
        if (account == null) {
            return fail("no such user");
        }
        if (account.invitation_code.isEmpty()) {
            account.invitation_code = Long.toString(Long.parseLong(account.uid) * 7919L, 36).toUpperCase();
        }
        switch (type) {
            case "code":
                return ok(map("code", account.invitation_code));
            case "bind": {
                String code = p.get("code") == null ? "" : p.get("code").trim().toUpperCase();
                if (!account.bound_code.isEmpty()) {
                    return fail("an invitation code is already bound");
                }
                if (code.equals(account.invitation_code)) {
                    return fail("own invitation code");
                }
                for (Account other : accounts.values()) {
                    if (!code.isEmpty() && code.equals(other.invitation_code)) {
                        account.bound_code = code;
                        return ok(null);
                    }
                }
                return fail("no such invitation code");
            }
            default: {
                int people = 0;
                for (Account other : accounts.values()) {
                    if (other.bound_code.equals(account.invitation_code)) {
                        people++;
                    }
                }
                return ok(map("total_amount", "0", "total_people", String.valueOf(people)));
            }
        }
    }

    private static Map<String, Object> createOrder(Map<String, String> p) {
        Account account = byUid(p.get("uid"));
        if (account == null) {
            return fail("no such user");
        }
        if ("0".equals(account.login_type)) {
            return fail("visitor accounts cannot pay");
        }
        if (empty(p.get("product_id"))) {
            return fail("product_id missing");
        }
        try {
            new java.math.BigDecimal(p.get("money"));
        } catch (RuntimeException e) {
            return fail("money is not an amount");
        }
        Order order = new Order();
        order.order_id = "PO" + System.currentTimeMillis() + "-" + nextOrder++;
        order.uid = account.uid;
        order.product_id = p.get("product_id");
        order.money = p.get("money");
        order.cp_order = p.get("cp_order");
        orders.put(order.order_id, order);
        return ok(map("order_id", order.order_id, "product_id", order.product_id));
    }

    /** A purchase from Google Play: it must pay for a known order of its product (or be the pre-registration gift). */
    private static Map<String, Object> googlePayCallback(Map<String, String> p) {
        String token = p.get("purchaceToken");
        String productId = p.get("productId");
        if (empty(token) || byUid(p.get("uid")) == null) {
            return fail("purchase token or user missing");
        }
        if (!"1".equals(p.get("purchaseState"))) {
            return fail("purchase is not completed");
        }
        if (PRE_REGISTER_PID.equals(productId)) {
            gifts.put(token, p.get("uid"));
            return ok(map("purchaceToken", token, "productId", productId, "charge_money", "0",
                    "charge_cp_order", productId, "charge_currency", "USD"));
        }
        Order order = orders.get(p.get("order"));
        if (order == null) {
            return fail("no such order");
        }
        if (!order.product_id.equals(productId)) {
            return fail("the purchase is not for the order's product");
        }
        if ("paid".equals(order.status) && !order.purchase_token.equals(token)) {
            return fail("order already paid");
        }
        // The same purchase sent again (a retry) is answered as the first time.
        order.status = "paid";
        order.purchase_token = token;
        return ok(map("purchaceToken", token, "productId", productId, "charge_money", order.money,
                "charge_cp_order", order.cp_order, "charge_currency", "USD"));
    }

    private static Account create(String name, String password, String type) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.plat_user_name = name;
        account.password = password;
        account.login_type = type;
        account.ctime = String.valueOf(System.currentTimeMillis() / 1000);
        accounts.put(name, account);
        return account;
    }

    private static Map<String, Object> loginData(Account account, Map<String, String> p) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> data = new HashMap<>();
        data.put("uid", account.uid);
        data.put("plat_user_name", account.plat_user_name);
        data.put("token", account.token);
        data.put("login_time", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("ctime", account.ctime);
        data.put("game_id", p.get("game_id"));
        data.put("login_type", account.login_type);
        return data;
    }

    public static Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static Account byPhone(String areaCode, String phone) {
        for (Account account : accounts.values()) {
            if (!empty(phone) && account.phone.equals(phone) && account.area_code.equals(areaCode)) {
                return account;
            }
        }
        return null;
    }

    private static Account bySocial(String type, String socialId) {
        for (Account account : accounts.values()) {
            if (account.login_type.equals(type) && account.social_id.equals(socialId)) {
                return account;
            }
        }
        return null;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", "0");
        answer.put("message", "success");
        answer.put("data", data == null ? new HashMap<String, Object>() : data);
        return answer;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", "1");
        answer.put("message", message);
        return answer;
    }

    static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
