package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * STAND-IN: a plain game server for this SDK, on 127.0.0.1 (any free port), written for tests
 * and the README example. The real game server can't be had here. It answers every path that the
 * SDK calls, from the request and its own state; the set-up calls (registerGame, addPack, ...)
 * and the switches (maintenance, blacklist, markPaid, ...) are for tests. Start it and point the
 * SDK at it with the system property mpg.server (see url()).
 */
public final class GameServer {

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicInteger ids = new AtomicInteger(1000);

    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<String, Integer> latestVersions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final Set<String> blacklist = new HashSet<>();
    private final Set<String> visitors = new HashSet<>();
    private final Map<String, Map<String, Object>> realNames = new HashMap<>();
    private final List<Map<String, Object>> packs = new ArrayList<>();
    private final List<Map<String, Object>> vouchers = new ArrayList<>();
    private final List<Map<String, Object>> activities = new ArrayList<>();
    private final Map<String, Set<String>> claimed = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, Integer> orderQueries = new HashMap<>();
    private final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> blankPaths = new HashSet<>();
    private Map<String, Object> maintenance;
    private Map<String, Object> realNameRule;
    private long nextCheckDelay = 60_000;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- set-up and switches ----

    public synchronized void registerGame(String pkg, String appKey, int latestVersion) {
        appKeys.put(pkg, appKey);
        latestVersions.put(pkg, latestVersion);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String[] addUser(String phone) {
        Map<String, Object> user = newUser(phone);
        return new String[]{(String) user.get("uuid"), (String) user.get("sessionId")};
    }

    public synchronized void setMaintenance(String title, String content) {
        maintenance = title == null ? null : map("title", title, "content", content);
    }

    public synchronized void blacklist(String uuid) {
        blacklist.add(uuid);
    }

    public synchronized void setVisitor(String uuid) {
        visitors.add(uuid);
    }

    /** key_lock_real_name_biz: isHit 1 with need_real_name "1" asks for a real-name check. */
    public synchronized void setRealNameRule(int isHit, String needRealName, String whiteList) {
        realNameRule = map("key", "key_lock_real_name_biz", "isHit", isHit,
                "params", map("need_real_name", needRealName, "white_list", whiteList));
    }

    public synchronized void setNextCheckDelay(long millis) {
        nextCheckDelay = millis;
    }

    /** priceType 0 is free; 1 gold coins; 2 cents. */
    public synchronized String addPack(String name, int price, int priceType) {
        String id = "p" + ids.incrementAndGet();
        packs.add(map("propId", id, "name", name, "validity", "2027-12-31", "propDesc", name + "x10",
                "price", price, "priceType", priceType));
        return id;
    }

    /** value and total in cents; locked vouchers can't be claimed. */
    public synchronized String addVoucher(String name, int value, int total, int price, int priceType, boolean locked) {
        String id = "v" + ids.incrementAndGet();
        vouchers.add(map("propId", id, "name", name, "validity", "2027-12-31", "value", value,
                "total", total, "price", price, "priceType", priceType, "locked", locked));
        return id;
    }

    public synchronized void addActivity(String name, int jumpType, String jumpParam) {
        activities.add(map("activityImage", url() + "/img/" + activities.size() + ".png",
                "activityName", name, "jumpType", jumpType, "jumpParam", jumpParam));
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).put("paid", "1");
    }

    public synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    /** The order is dropped: its queries are answered with an error from now on. */
    public synchronized void dropOrder(String orderId) {
        orders.remove(orderId);
    }

    public synchronized int orderQueries(String orderId) {
        return orderQueries.getOrDefault(orderId, 0);
    }

    /** The path (its last part, e.g. "detail") is answered with an empty body from now on. */
    public synchronized void blank(String name) {
        blankPaths.add(name);
    }

    public List<Map<String, String>> statistics() {
        return new ArrayList<>(statistics);
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(readBody(exchange.getRequestBody())));
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("/img/")) {
                body = image();
                type = "image/png";
            } else if (path.startsWith("/pay/wx")) {
                body = ("<html><body><a href=\"weixin://wap/pay?prepayid=" + p.get("orderId")
                        + "\">pay</a></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (blankPaths.contains(name)) {
                body = new byte[0];
            } else {
                Object reply = answer(name, p);
                if (reply == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String name, Map<String, String> p) {
        Map<String, Object> user = users.get(p.get("uuid"));
        switch (name) {
            case "sdkVerification":
                return p.get("appKey") != null && p.get("appKey").equals(appKeys.get(p.get("gamePackage")))
                        ? result(200, "ok", null) : result(401, "app key invalid", null);
            case "statisticsSdkVersion":
            case "statistics":
                statistics.add(p);
                return result(200, "ok", null);
            case "checkVersion": {
                Integer latest = latestVersions.get(p.get("pkg"));
                boolean need = latest != null && parseInt(p.get("versionCode")) < latest;
                return result(200, "ok", map("needUpdate", need, "url", url() + "/download/" + p.get("pkg") + ".apk"));
            }
            case "requestPhoneSmsCode": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return result(400, "phone invalid", null);
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
                return result(200, "ok", null);
            }
            case "loginByPhone": {
                String code = smsCodes.get(p.get("phone"));
                if (code == null || !code.equals(p.get("code"))) {
                    return map("returnType", "FAIL", "message", "code mismatch");
                }
                smsCodes.remove(p.get("phone"));
                Map<String, Object> found = null;
                for (Map<String, Object> u : users.values()) {
                    if (p.get("phone").equals(u.get("phone"))) {
                        found = u;
                    }
                }
                Map<String, Object> u = found != null ? found : newUser(p.get("phone"));
                u.put("sessionId", "s" + ids.incrementAndGet());
                return userReply(u);
            }
            case "userInfo":
                return user != null && user.get("sessionId").equals(p.get("sessionId"))
                        ? userReply(user) : map("returnType", "FAIL", "message", "session invalid");
            case "loginAuthorize":
            case "checkServerStatus":
                if (p.get("uuid") != null && blacklist.contains(p.get("uuid"))) {
                    return result(3009, "blacklist", null);
                }
                return result(200, "ok", maintenance);
            case "getNextCheckServerTime":
                return result(200, "ok", nextCheckDelay);
            case "getStatisticsFrequency":
                return result(200, "ok", realNameRule == null ? null
                        : map("results", Collections.singletonList(realNameRule)));
            case "isVisitor":
                return result(200, "ok", visitors.contains(p.get("uuid")));
            case "detail":
                return realName(p.get("uuid"));
            case "saveAuth": {
                String realName = p.get("realName");
                String cardNo = p.get("cardNo");
                if (realName == null || !realName.matches("[\\u4e00-\\u9fa5·A-Za-z]{2,15}")
                        || cardNo == null || !cardNo.matches("\\d{15}|\\d{17}[\\dXx]")) {
                    return result(400, "name or id number invalid", null);
                }
                realNames.put(p.get("uuid"), map("realName", realName, "cardNo", cardNo));
                return realName(p.get("uuid"));
            }
            case "listGiftBag":
                return result(200, "ok", map("received", items(packs, p.get("uuid"), true),
                        "available", items(packs, p.get("uuid"), false)));
            case "listVoucher":
                return result(200, "ok", map("received", items(vouchers, p.get("uuid"), true),
                        "available", items(vouchers, p.get("uuid"), false), "locked", locked(p.get("uuid"))));
            case "bindGiftBag":
                return claim(packs, p, "propOringinal");
            case "bindVoucher":
                return claim(vouchers, p, "propNo");
            case "getGiftNumByGame":
                return result(200, "ok", List.of(
                        notice(1, items(packs, p.get("uuid"), false).size(), "礼包可领取"),
                        notice(2, items(vouchers, p.get("uuid"), false).size(), "代金券可领取"),
                        notice(3, activities.size(), "活动进行中")));
            case "getActivityByAppKeyAndGid":
                return result(200, "ok", activities);
            case "takeOrderV2":
                return takeOrder(p);
            case "queryOrderV2": {
                orderQueries.merge(p.get("orderId"), 1, Integer::sum);
                Map<String, String> order = orders.get(p.get("orderId"));
                return order == null ? result(404, "no order", null) : result(200, "ok", parseInt(order.get("paid")));
            }
            default:
                return null;
        }
    }

    private Map<String, Object> newUser(String phone) {
        String uuid = "u" + ids.incrementAndGet();
        Map<String, Object> user = map("uuid", uuid, "sessionId", "s" + ids.incrementAndGet(), "phone", phone,
                "userName", "玩家" + phone.substring(phone.length() - 4), "userIcon", url() + "/img/icon.png");
        users.put(uuid, user);
        return user;
    }

    private Map<String, Object> userReply(Map<String, Object> user) {
        Map<String, Object> reply = new LinkedHashMap<>(user);
        reply.remove("phone");
        reply.put("returnType", "SUCCESS");
        return reply;
    }

    private Map<String, Object> realName(String uuid) {
        Map<String, Object> info = realNames.get(uuid);
        return result(200, "ok", null, "authInfo", map("verifyStatus", info == null ? 0 : 1));
    }

    private List<Map<String, Object>> items(List<Map<String, Object>> catalog, String uuid, boolean received) {
        Set<String> mine = claimed.getOrDefault(uuid, Collections.emptySet());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : catalog) {
            boolean has = mine.contains(item.get("propId"));
            if (Boolean.TRUE.equals(item.get("locked")) || has != received) {
                continue;
            }
            Map<String, Object> copy = new LinkedHashMap<>(item);
            copy.put("obtainStatus", has ? 1 : 2);
            if (has) {
                copy.put("code", "CODE-" + uuid + "-" + item.get("propId"));
                copy.put("id", uuid + "-" + item.get("propId"));
            }
            list.add(copy);
        }
        return list;
    }

    private List<Map<String, Object>> locked(String uuid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : vouchers) {
            if (Boolean.TRUE.equals(item.get("locked"))) {
                Map<String, Object> copy = new LinkedHashMap<>(item);
                copy.put("obtainStatus", 3);
                list.add(copy);
            }
        }
        return list;
    }

    private Map<String, Object> claim(List<Map<String, Object>> catalog, Map<String, String> p, String key) {
        Map<String, Object> user = users.get(p.get("uuid"));
        if (user == null || !user.get("sessionId").equals(p.get("sessionId"))) {
            return result(401, "请先登录", null);
        }
        for (Map<String, Object> item : catalog) {
            if (item.get("propId").equals(p.get("propId")) && !Boolean.TRUE.equals(item.get("locked"))) {
                Set<String> mine = claimed.computeIfAbsent(p.get("uuid"), k -> new HashSet<>());
                if (!mine.add(p.get("propId"))) {
                    return result(400, "已经领取过了", null);
                }
                String value = key.equals("propNo") ? p.get("uuid") + "-" + p.get("propId")
                        : "CODE-" + p.get("uuid") + "-" + p.get("propId");
                return result(200, "ok", map(key, value));
            }
        }
        return result(404, "没有这个礼品", null);
    }

    private Map<String, Object> takeOrder(Map<String, String> p) {
        if (p.get("o") == null || p.get("amount") == null) {
            return result(400, "order params invalid", null);
        }
        int amount = parseInt(p.get("amount"));
        String voucherId = p.get("v");
        for (Map<String, Object> item : vouchers) {
            if (voucherId != null && voucherId.endsWith("-" + item.get("propId"))) {
                amount -= ((Number) item.get("value")).intValue();
            }
        }
        String orderId = "o" + ids.incrementAndGet();
        Map<String, String> order = new HashMap<>(p);
        order.put("paid", amount <= 0 ? "1" : "0");
        order.put("due", String.valueOf(Math.max(amount, 0)));
        orders.put(orderId, order);
        if (amount <= 0) {
            return result(1, "paid by voucher", map("orderId", orderId));
        }
        if ("2".equals(p.get("type"))) {
            return result(200, "ok", map("orderId", orderId, "parm", "out_trade_no=" + orderId
                    + "&total_amount=" + amount / 100.0 + "&subject=" + p.get("o")));
        }
        return result(200, "ok", map("orderId", orderId, "payUrl", url() + "/pay/wx?orderId=" + orderId,
                "refer", url() + "/"));
    }

    private Map<String, Object> notice(int type, int num, String description) {
        return map("type", type, "num", num, "description", num + description);
    }

    private byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0xFF7A00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> result(int code, String msg, Object data, Object... more) {
        Map<String, Object> result = map("return_code", code, "return_msg", msg, "data", data);
        result.putAll(map(more));
        return result;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
