/*
 * Stand-in for the service's HTTP API server (the passenger API that network/api/RequestFactory calls).
 * JDK HttpServer on 127.0.0.1, state in memory seeded from seed.json beside this file; every answer
 * is computed from that state and the request. Extra paths driver/* and operator/* stand for the
 * driver's app and the operator, which the passenger app can't act as (operator/queryPassenger reads
 * back a passenger's push token and reported positions); sms/lastCode is the SMS that carries a code
 * to the phone.
 */
package com.valrelia.client.app.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8383;
    private static final String SEED_FILE = "stubs/server/com/valrelia/client/app/stubserver/seed.json";
    /** 无需登录的接口 */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("system/getVerifyCode",
            "system/login", "system/getOpenedCity", "system/reportLaunch", "system/advertisement",
            "system/getVersion", "system/queryParameter", "location/getAddress", "route/queryNearbyRoute",
            "route/queryNearbyDriver", "route/queryRouteStation", "route/queryRouteDriver",
            "route/getRouteDriver", "route/getCityPrice", "message/queryWarmPrompt", "promotion/queryPromotion",
            "comment/getCommentLabel", "comment/queryDriverComment", "comment/getDriverStatistic",
            "driver/acceptOrder", "driver/noDriver", "driver/arriveOrder", "operator/publishVersion",
            "operator/queryPassenger", "sms/lastCode"));
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    private static final int ACCEPT_SECONDS = 66;

    /** 乘客 */
    static class Passenger {
        JsonObject info = new JsonObject();
        Map<String, JsonObject> coupons = new LinkedHashMap<String, JsonObject>();
        Set<String> usedCodes = new HashSet<String>();
        Set<Long> readMessages = new HashSet<Long>();
        JsonArray positions = new JsonArray();
        String pushToken;
        String chatToken;
    }

    static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final JsonObject seed;
    private final JsonObject city;
    private final JsonObject price;
    private final JsonObject version;
    private final Map<Long, JsonObject> stations = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> routes = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> drivers = new LinkedHashMap<Long, JsonObject>();
    private final Map<String, JsonObject> couponPool = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Passenger> passengers = new HashMap<String, Passenger>();
    private final Map<String, Passenger> tokens = new HashMap<String, Passenger>();
    private final Map<String, String[]> verifyCodes = new HashMap<String, String[]>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, Passenger> orderOwners = new HashMap<Long, Passenger>();
    private final Map<Long, JsonObject> comments = new LinkedHashMap<Long, JsonObject>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final List<String> feedbacks = new ArrayList<String>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final byte[] png;
    private long nextOrderId = 1;

    public StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(SEED_FILE);
        }
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
        city = seed.getAsJsonObject("city");
        price = seed.getAsJsonObject("price");
        version = seed.getAsJsonObject("version");
        index(seed.getAsJsonArray("stations"), stations);
        index(seed.getAsJsonArray("routes"), routes);
        index(seed.getAsJsonArray("drivers"), drivers);
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            couponPool.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // every picture (ad, message, driver, car) is one amber square
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] amber = new int[96 * 96];
        Arrays.fill(amber, 0xe9a23b);
        picture.setRGB(0, 0, 96, 96, amber, 0, 96);
        ImageIO.write(picture, "png", out);
        png = out.toByteArray();
        // The server listens only on the loopback address, so only clients on the same machine can
        // reach it. A passenger app on a device or emulator needs port forwarding to connect.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + port + "/");
    }

    private static void index(JsonArray array, Map<Long, JsonObject> map) {
        for (JsonElement e : array) {
            map.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
        if (path.startsWith("picture/")) {
            byte[] bytes = pictures.get(path.substring(8));
            send(ex, 200, "image/png", bytes != null ? bytes : png, 0);
            return;
        }
        if (path.startsWith("package/")) {
            sendPackage(ex);
            return;
        }
        Map<String, String> p = params(ex);
        JsonObject answer = new JsonObject();
        Passenger pax = tokens.get(p.get("token"));
        try {
            if (pax == null && !OPEN.contains(path)) {
                throw new ApiError(1, "登录已失效，请重新登录");
            }
            JsonObject data = new JsonObject();
            if (!answer(path, p, pax, base, data)) {
                send(ex, 404, "text/plain", ("unknown api " + path).getBytes("UTF-8"), 0);
                return;
            }
            answer.addProperty("code", 0);
            answer.addProperty("message", "");
            answer.add("data", data);
        } catch (ApiError e) {
            answer.addProperty("code", e.code);
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", 2);
            answer.addProperty("message", "参数错误：" + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes("UTF-8"), 0);
    }

    /** 按接口名计算应答，未知接口返回false */
    private boolean answer(String path, Map<String, String> p, Passenger pax, String base, JsonObject data)
            throws ApiError {
        Double lng = num(p, "longitude");
        Double lat = num(p, "latitude");
        JsonObject order = null;
        if (path.startsWith("order/") && !path.matches("order/(createOrder|recreateOrder|query.*)")) {
            order = ownOrder(pax, p);
        }
        String now = now();
        if (path.equals("system/getVerifyCode")) {
            String phone = required(p, "phone", "请输入手机号");
            String code = String.format("%04d", random.nextInt(10000));
            verifyCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            data.addProperty("verifyCode", code);
        } else if (path.equals("system/login")) {
            String phone = required(p, "phone", "请输入手机号");
            String[] sent = verifyCodes.get(phone);
            if (sent == null || !sent[0].equals(p.get("verifyCode"))
                    || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME) {
                throw new ApiError(2, "验证码错误或已过期");
            }
            verifyCodes.remove(phone);
            Passenger who = passengers.get(phone);
            if (who == null) {
                who = new Passenger();
                who.info.addProperty("name", "");
                who.info.addProperty("sex", 1);
                who.info.addProperty("phone", phone);
                who.info.addProperty("cityId", inCity(lng, lat) ? city.get("id").getAsString() : "");
                passengers.put(phone, who);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, who);
            data.addProperty("token", token);
            data.add("passenger", who.info);
        } else if (path.equals("system/logout")) {
            tokens.remove(p.get("token"));
        } else if (path.equals("system/getOpenedCity")) {
            if (!inCity(lng, lat)) {
                throw new ApiError(2, "当前城市尚未开通服务");
            }
            JsonObject c = new JsonObject();
            c.add("id", city.get("id"));
            c.add("name", city.get("name"));
            data.add("city", c);
        } else if (path.equals("system/reportLaunch")) {
            data.addProperty("launchTime", now);
        } else if (path.equals("system/reportPushToken")) {
            pax.pushToken = required(p, "pushToken", "pushToken为空");
        } else if (path.equals("system/advertisement")) {
            data.addProperty("url", absolute(base, seed.get("advertisement").getAsString()));
        } else if (path.equals("system/getVersion")) {
            String latest = version.get("latestVersion").getAsString();
            String forbidden = version.get("forbiddenVersion").getAsString();
            String current = p.containsKey("appVersion") ? p.get("appVersion") : latest;
            int status = compareVersion(current, forbidden) <= 0 ? 1 : compareVersion(current, latest) < 0 ? 2 : 0;
            data.addProperty("latestVersion", latest);
            data.addProperty("forbiddenVersion", forbidden);
            data.addProperty("is_force", status == 1 ? 1 : 0);
            data.addProperty("up_status", status);
            data.add("desc", version.get("desc"));
            data.addProperty("packageUrl", base + "package/pinche-" + latest + ".apk");
        } else if (path.equals("system/queryParameter")) {
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (JsonElement e : seed.getAsJsonArray("parameters")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                if (!p.containsKey("parameterId") || id.equals(p.get("parameterId"))) {
                    list.add(e);
                }
            }
            page(list, p, "parameterList", data);
        } else if (path.equals("system/uploadPicture")) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(required(p, "pictureData", "图片为空"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(2, "图片格式错误");
            }
            String name = "upload" + (pictures.size() + 1) + ".png";
            pictures.put(name, bytes);
            data.addProperty("pictureUrl", base + "picture/" + name);
        } else if (path.equals("system/getChatToken")) {
            if (pax.chatToken == null) {
                pax.chatToken = UUID.randomUUID().toString();
            }
            data.addProperty("chatToken", pax.chatToken);
        } else if (path.equals("passenger/getPassenger")) {
            data.add("passenger", pax.info);
        } else if (path.equals("passenger/savePassenger")) {
            for (String key : new String[]{"name", "cityId"}) {
                if (p.containsKey(key)) {
                    pax.info.addProperty(key, p.get(key));
                }
            }
            if (p.containsKey("sex")) {
                pax.info.addProperty("sex", Short.valueOf(p.get("sex")));
            }
            copy(pax.info, data);
        } else if (path.equals("location/reportPosition")) {
            JsonObject position = new JsonObject();
            position.addProperty("type", p.get("type"));
            position.addProperty("longitude", lng);
            position.addProperty("latitude", lat);
            position.addProperty("time", now);
            pax.positions.add(position);
            data.addProperty("reportTime", now);
        } else if (path.equals("location/getAddress")) {
            data.addProperty("address", nearestStation(lng, lat).get("name").getAsString());
        } else if (path.equals("route/queryNearbyRoute") || path.equals("route/queryNearbyDriver")) {
            boolean isRoute = path.equals("route/queryNearbyRoute");
            List<JsonElement> list = new ArrayList<JsonElement>();
            // 附近：只在已开通城市内
            for (JsonObject item : inCity(lng, lat) ? (isRoute ? routes : drivers).values()
                    : Collections.<JsonObject>emptyList()) {
                list.add(isRoute ? routeJson(item, lng, lat) : driverJson(item, lng, lat, base));
            }
            Collections.sort(list, new Comparator<JsonElement>() {
                @Override
                public int compare(JsonElement a, JsonElement b) {
                    return Double.compare(a.getAsJsonObject().get("distance").getAsDouble(),
                            b.getAsJsonObject().get("distance").getAsDouble());
                }
            });
            page(list, p, isRoute ? "routeList" : "driverList", data);
        } else if (path.equals("route/queryRouteStation")) {
            JsonArray list = new JsonArray();
            for (JsonElement id : route(p).getAsJsonArray("stations")) {
                list.add(stations.get(id.getAsLong()));
            }
            data.add("stationList", list);
        } else if (path.equals("route/queryRouteDriver")) {
            long routeId = route(p).get("id").getAsLong();
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (JsonObject d : drivers.values()) {
                if (d.get("routeId").getAsLong() == routeId) {
                    list.add(driverJson(d, null, null, base));
                }
            }
            page(list, p, "driverList", data);
        } else if (path.equals("route/getRouteDriver")) {
            data.add("driver", driverJson(driver(p), null, null, base));
        } else if (path.equals("route/getCityPrice")) {
            if (!city.get("id").getAsString().equals(p.get("cityId"))) {
                throw new ApiError(2, "该城市尚未开通服务");
            }
            JsonObject cityPrice = price.deepCopy();
            cityPrice.add("cityName", city.get("name"));
            data.add("price", cityPrice);
        } else if (path.equals("order/createOrder") || path.equals("order/recreateOrder")) {
            for (Map.Entry<Long, JsonObject> e : orders.entrySet()) {
                int s = e.getValue().get("status").getAsInt();
                if (orderOwners.get(e.getKey()) == pax && s >= 1 && s <= 5) {
                    throw new ApiError(2, "您还有未完成的订单");
                }
            }
            JsonObject route = route(p);
            JsonObject driver = null;
            int dispatched = 0;
            if (path.equals("order/recreateOrder")) {
                JsonObject old = ownOrder(pax, p);
                if (old.get("status").getAsInt() == 9) {
                    old.addProperty("status", 10);
                }
                dispatched = old.get("dispatchedCount").getAsInt();
            } else if (p.containsKey("driverId")) {
                driver = driver(p);
                if (driver.get("routeId").getAsLong() != route.get("id").getAsLong()) {
                    throw new ApiError(2, "该司机不在此线路上");
                }
                if (leftSeats(driver) <= 0) {
                    throw new ApiError(2, "该车辆已满座");
                }
            }
            data.addProperty("orderId", createOrder(pax, route, driver, dispatched, lng, lat, now, base));
        } else if (path.equals("order/queryCurrentOrder") || path.equals("order/queryHistoryOrder")) {
            boolean current = path.equals("order/queryCurrentOrder");
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (Map.Entry<Long, JsonObject> e : orders.entrySet()) {
                int s = e.getValue().get("status").getAsInt();
                if (orderOwners.get(e.getKey()) == pax && (s >= 1 && s <= 5) == current) {
                    list.add(0, orderJson(e.getValue()));
                }
            }
            page(list, p, "orderList", data);
        } else if (path.equals("order/getOrder")) {
            data.add("order", orderJson(order));
        } else if (path.equals("order/confirmAboard")) {
            move(order, 4, 3);
            order.addProperty("isAboard", true);
            order.addProperty("aboardTime", now);
            order.addProperty("aboardAddress", nearestStation(lng, lat).get("name").getAsString());
            order.addProperty("aboardLongitude", lng);
            order.addProperty("aboardLatitude", lat);
            data.add("order", orderJson(order));
        } else if (path.equals("order/cancelOrder")) {
            int s = order.get("status").getAsInt();
            move(order, s == 1 ? 11 : s == 2 ? 12 : 13, 1, 2, 3);
            order.addProperty("isCancelled", true);
            order.addProperty("cancelledTime", now);
            order.addProperty("cancelledReason", p.containsKey("reason") ? p.get("reason") : "");
            data.add("order", orderJson(order));
        } else if (path.equals("order/payOrderOnline") || path.equals("order/payOrderOffline")) {
            move(order, order.get("status").getAsInt(), 5);
            double amount = order.get("actualAmount").getAsDouble();
            if (path.equals("order/payOrderOffline")) {
                order.addProperty("status", 7);
                order.addProperty("isOfflinePaid", true);
                order.addProperty("offlinePaidTime", now);
                order.addProperty("offlinePaidLongitude", lng);
                order.addProperty("offlinePaidLatitude", lat);
            } else {
                String code = p.get("couponCode");
                JsonObject coupon = code == null ? null : pax.coupons.get(code);
                if (code != null && coupon == null) {
                    throw new ApiError(3, "优惠券不可用");
                }
                int payType = p.containsKey("payType") ? Integer.parseInt(p.get("payType")) : 3;
                double reduce = coupon == null ? 0 : coupon.get("type").getAsInt() == 1
                        ? Math.max(0, amount - coupon.get("amount").getAsDouble()) : Math.min(amount, coupon.get("amount").getAsDouble());
                data.addProperty("payType", payType);
                data.addProperty("amount", amount - reduce);
                if (payType == 2) {
                    data.addProperty("screctKey", "out_trade_no=\"" + order.get("id").getAsLong()
                            + "\"&subject=\"" + order.get("routeName").getAsString() + "\"&total_fee=\""
                            + (amount - reduce) + "\"&coupon=\"" + (code == null ? "" : code) + "\"");
                    return true;
                }
                if (coupon != null) {
                    pax.coupons.remove(code);
                    pax.usedCodes.add(code);
                }
                order.addProperty("status", 6);
                order.addProperty("isOnlinePaid", true);
                order.addProperty("onlinePaidTime", now);
                order.addProperty("onlinePaidAmount", amount - reduce);
                order.addProperty("onlinePaidCoupon", code);
                order.addProperty("subsidyAmount", reduce);
                order.addProperty("onlineReceiptedAmount", amount - reduce);
                order.addProperty("onlinePaidLongitude", lng);
                order.addProperty("onlinePaidLatitude", lat);
            }
            order.addProperty("isFinished", true);
            order.addProperty("finishedTime", now);
        } else if (path.equals("order/reportDial")) {
            order.addProperty("dialedTime", now);
        } else if (path.equals("promotion/bindCoupon")) {
            String code = required(p, "couponCode", "请输入优惠码");
            JsonObject coupon = couponPool.get(code);
            if (coupon == null) {
                throw new ApiError(2, "优惠码不存在");
            }
            if (pax.coupons.containsKey(code) || pax.usedCodes.contains(code)) {
                throw new ApiError(2, "该优惠码已使用");
            }
            pax.coupons.put(code, coupon.deepCopy());
            data.add("coupon", coupon);
        } else if (path.equals("promotion/queryCoupon")) {
            page(new ArrayList<JsonElement>(pax.coupons.values()), p, "couponList", data);
        } else if (path.equals("promotion/queryPromotion")) {
            data.add("promotionList", seed.get("promotions"));
        } else if (path.equals("message/getUnreadMessageCount") || path.equals("message/queryMessage")) {
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("status", pax.readMessages.contains(m.get("id").getAsLong()) ? 2 : 1);
                m.addProperty("picture", absolute(base, m.get("picture").getAsString()));
                m.addProperty("action", absolute(base, m.get("action").getAsString()));
                if ((!p.containsKey("status") || m.get("status").getAsString().equals(p.get("status")))
                        && (!p.containsKey("popup") || m.get("popup").getAsString().equals(p.get("popup")))) {
                    list.add(0, m);
                }
            }
            if (path.equals("message/queryMessage")) {
                page(list, p, "messageList", data);
            } else {
                int unread = 0;
                for (JsonElement m : list) {
                    unread += m.getAsJsonObject().get("status").getAsInt() == 1 ? 1 : 0;
                }
                data.addProperty("messageCount", unread);
            }
        } else if (path.equals("message/readMessage")) {
            long id = Long.parseLong(required(p, "messageId", "消息不存在"));
            boolean known = false;
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                known |= e.getAsJsonObject().get("id").getAsLong() == id;
            }
            if (!known) {
                throw new ApiError(2, "消息不存在");
            }
            pax.readMessages.add(id);
        } else if (path.equals("message/queryWarmPrompt")) {
            JsonArray prompts = seed.getAsJsonArray("prompts");
            int count = p.containsKey("promptCount") ? Integer.parseInt(p.get("promptCount")) : prompts.size();
            JsonArray list = new JsonArray();
            for (int i = 0; i < prompts.size() && i < count; i++) {
                list.add(prompts.get(i));
            }
            data.add("promptList", list);
        } else if (path.equals("feedback/commitFeedback")) {
            String content = p.containsKey("content") ? p.get("content").trim() : "";
            if (content.length() == 0) {
                throw new ApiError(2, "反馈内容不能为空");
            }
            feedbacks.add(pax.info.get("phone").getAsString() + ": " + content);
            data.addProperty("feedbackId", feedbacks.size());
        } else if (path.equals("comment/getCommentLabel")) {
            JsonArray labels = seed.getAsJsonArray("labels");
            data.addProperty("total", labels.size());
            data.add("labelList", labels);
        } else if (path.equals("comment/commitDriverComment")) {
            order = ownOrder(pax, p);
            int s = order.get("status").getAsInt();
            if (s < 6 || s > 8 || !order.has("driverId")) {
                throw new ApiError(2, "该订单不能评价");
            }
            if (comments.containsKey(order.get("id").getAsLong())) {
                throw new ApiError(2, "该订单已评价");
            }
            int star = p.containsKey("star") ? Integer.parseInt(p.get("star")) : 0;
            if (star < 1 || star > 5) {
                throw new ApiError(2, "请选择星级");
            }
            StringBuilder names = new StringBuilder();
            for (String id : (p.containsKey("labelIds") ? p.get("labelIds") : "").split(",")) {
                for (JsonElement l : seed.getAsJsonArray("labels")) {
                    if (l.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                        names.append(names.length() > 0 ? "," : "").append(l.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("star", star);
            comment.addProperty("content", p.containsKey("content") ? p.get("content") : "");
            comment.addProperty("label", names.toString());
            comment.add("driverId", order.get("driverId"));
            comment.addProperty("createdTime", now);
            comments.put(order.get("id").getAsLong(), comment);
            order.addProperty("isCommented", true);
            order.addProperty("commentedTime", now);
        } else if (path.equals("comment/getDriverComment")) {
            JsonObject comment = comments.get(ownOrder(pax, p).get("id").getAsLong());
            if (comment == null) {
                throw new ApiError(2, "该订单尚未评价");
            }
            data.add("comment", comment);
        } else if (path.equals("comment/queryDriverComment") || path.equals("comment/getDriverStatistic")) {
            long driverId = driver(p).get("id").getAsLong();
            List<JsonElement> list = new ArrayList<JsonElement>();
            double stars = 0;
            for (JsonObject c : comments.values()) {
                if (c.get("driverId").getAsLong() == driverId) {
                    list.add(0, c);
                    stars += c.get("star").getAsDouble();
                }
            }
            if (path.equals("comment/queryDriverComment")) {
                page(list, p, "couponList", data);
            } else {
                data.addProperty("commentCount", list.size());
                data.addProperty("star", list.isEmpty() ? 0 : stars / list.size());
            }
        } else if (path.equals("finance/getStatistic") || path.equals("finance/withdraw")) {
            double expense = 0;
            double reduce = 0;
            int times = 0;
            for (Map.Entry<Long, JsonObject> e : orders.entrySet()) {
                int s = e.getValue().get("status").getAsInt();
                if (orderOwners.get(e.getKey()) == pax && (s == 6 || s == 7)) {
                    expense += e.getValue().get("actualAmount").getAsDouble();
                    reduce += e.getValue().get("subsidyAmount").getAsDouble();
                    times++;
                }
            }
            if (path.equals("finance/withdraw")) {
                // 乘客没有带人收入，可提现余额为0
                throw new ApiError(2, "可提现余额不足");
            }
            data.addProperty("id", 0);
            data.addProperty("carpoolExpense", expense);
            data.addProperty("carpoolReduce", reduce);
            data.addProperty("carpoolTimes", times);
            data.addProperty("carryIncome", 0);
            data.addProperty("carryReduce", 0);
            data.addProperty("carryTimes", 0);
        } else if (path.equals("driver/acceptOrder")) {
            order = anyOrder(p);
            move(order, 3, 1, 2);
            JsonObject driver = p.containsKey("driverId") ? driver(p)
                    : order.has("driverId") ? drivers.get(order.get("driverId").getAsLong())
                    : nearestDriver(order.get("routeId").getAsLong(),
                    order.get("orderedLongitude").getAsDouble(), order.get("orderedLatitude").getAsDouble());
            if (driver == null || leftSeats(driver) <= 0
                    || driver.get("routeId").getAsLong() != order.get("routeId").getAsLong()) {
                throw new ApiError(2, "没有可接单的司机");
            }
            putDriver(order, driver, base);
            order.addProperty("isAccepted", true);
            order.addProperty("acceptedTime", now);
            order.add("acceptedLongitude", driver.get("longitude"));
            order.add("acceptedLatitude", driver.get("latitude"));
            data.add("order", orderJson(order));
        } else if (path.equals("driver/noDriver")) {
            order = anyOrder(p);
            move(order, 9, 1, 2);
            data.add("order", orderJson(order));
        } else if (path.equals("driver/arriveOrder")) {
            order = anyOrder(p);
            move(order, 5, 3, 4);
            JsonObject route = routes.get(order.get("routeId").getAsLong());
            JsonObject end = stations.get(order.get("estationId").getAsLong());
            double distance = p.containsKey("distance") ? Double.parseDouble(p.get("distance")) : routeLength(route);
            double fare = fare(distance);
            if (!order.get("isAboard").getAsBoolean()) {
                order.addProperty("aboardAddress", order.get("bstationName").getAsString());
            }
            order.addProperty("isArrived", true);
            order.addProperty("arrivedTime", now);
            order.add("arrivedAddress", end.get("name"));
            order.add("arrivedLongitude", end.get("longitude"));
            order.add("arrivedLatitude", end.get("latitude"));
            order.addProperty("ridingDistance", Math.round(distance * 10) / 10.0);
            order.addProperty("ridingAmount", fare);
            order.addProperty("actualAmount", fare);
            data.add("order", orderJson(order));
        } else if (path.equals("sms/lastCode")) {
            String[] sent = verifyCodes.get(required(p, "phone", "请输入手机号"));
            if (sent == null) {
                throw new ApiError(2, "未发送验证码");
            }
            data.addProperty("verifyCode", sent[0]);
        } else if (path.equals("operator/queryPassenger")) {
            Passenger who = passengers.get(required(p, "phone", "请输入手机号"));
            if (who == null) {
                throw new ApiError(2, "乘客不存在");
            }
            data.addProperty("pushToken", who.pushToken);
            data.add("positions", who.positions);
        } else if (path.equals("operator/publishVersion")) {
            for (String key : new String[]{"latestVersion", "forbiddenVersion"}) {
                if (p.containsKey(key)) {
                    version.addProperty(key, p.get(key));
                }
            }
            copy(version, data);
        } else {
            return false;
        }
        return true;
    }

    private long createOrder(Passenger pax, JsonObject route, JsonObject driver, int dispatched,
                             Double lng, Double lat, String now, String base) {
        JsonArray ids = route.getAsJsonArray("stations");
        JsonObject begin = stations.get(ids.get(0).getAsLong());
        JsonObject end = stations.get(ids.get(ids.size() - 1).getAsLong());
        int onRoute = 0;
        for (JsonObject d : drivers.values()) {
            onRoute += d.get("routeId").getAsLong() == route.get("id").getAsLong() && leftSeats(d) > 0 ? 1 : 0;
        }
        JsonObject order = new JsonObject();
        long id = nextOrderId++;
        order.addProperty("id", id);
        order.add("routeId", route.get("id"));
        order.add("routeName", route.get("name"));
        order.add("bstationId", begin.get("id"));
        order.add("bstationName", begin.get("name"));
        order.add("estationId", end.get("id"));
        order.add("estationName", end.get("name"));
        order.addProperty("status", 1);
        order.addProperty("isSingle", driver != null);
        order.addProperty("orderedTime", now);
        order.addProperty("orderedLongitude", lng);
        order.addProperty("orderedLatitude", lat);
        order.addProperty("isDispatched", true);
        order.addProperty("dispatchedTime", now);
        order.addProperty("dispatchedCount", driver != null ? 1 : Math.min(dispatched + onRoute, 99));
        order.addProperty("chargeType", 1);
        for (String key : new String[]{"isAccepted", "isAboard", "isArrived", "isOnlinePaid", "isOnlineRefunded",
                "isOfflinePaid", "isCancelled", "isProcessed", "isFinished", "isCommented"}) {
            order.addProperty(key, false);
        }
        for (String key : new String[]{"ridingDistance", "ridingAmount", "actualAmount", "subsidyAmount", "driverStar"}) {
            order.addProperty(key, 0d);
        }
        if (driver != null) {
            putDriver(order, driver, base);
        }
        orders.put(id, order);
        orderOwners.put(id, pax);
        return id;
    }

    private void putDriver(JsonObject order, JsonObject driver, String base) {
        order.add("driverId", driver.get("id"));
        order.add("driverName", driver.get("name"));
        order.addProperty("driverAvatar", base + "picture/driver" + driver.get("id").getAsLong() + ".png");
        order.add("driverStar", driver.get("star"));
        order.add("driverPhone", driver.get("phone"));
        for (String key : new String[]{"brandId", "brandName", "modelId", "modelName", "carId", "plateNumber"}) {
            order.add(key, driver.get(key));
        }
        order.addProperty("carPicture", base + "picture/car" + driver.get("carId").getAsLong() + ".png");
        order.add("driverLongitude", driver.get("longitude"));
        order.add("driverLatitude", driver.get("latitude"));
    }

    /** 订单应答：等待接单时附上剩余的接单秒数 */
    private JsonObject orderJson(JsonObject order) {
        JsonObject json = order.deepCopy();
        int s = order.get("status").getAsInt();
        if (s == 1 || s == 2) {
            long passed = (System.currentTimeMillis() - parseTime(order.get("orderedTime").getAsString())) / 1000;
            json.addProperty("acceptLeftTime", Math.max(0, ACCEPT_SECONDS - passed));
        }
        return json;
    }

    private JsonObject routeJson(JsonObject route, Double lng, Double lat) {
        JsonArray ids = route.getAsJsonArray("stations");
        JsonObject begin = stations.get(ids.get(0).getAsLong());
        JsonObject end = stations.get(ids.get(ids.size() - 1).getAsLong());
        JsonObject json = new JsonObject();
        json.add("id", route.get("id"));
        json.add("cityId", city.get("id"));
        json.add("cityName", city.get("name"));
        putStations(json, begin, end);
        JsonObject opposite = routes.get(route.get("oppositeId").getAsLong());
        json.add("oppositeId", route.get("oppositeId"));
        json.add("oppositeName", opposite == null ? null : opposite.get("name"));
        json.add("name", route.get("name"));
        json.addProperty("status", 1);
        json.addProperty("distance", lng == null || lat == null ? 0 : km(lng, lat, begin));
        int count = 0;
        for (JsonObject d : drivers.values()) {
            count += d.get("routeId").getAsLong() == route.get("id").getAsLong() && leftSeats(d) > 0 ? 1 : 0;
        }
        json.addProperty("driverCount", count);
        json.addProperty("amount", fare(routeLength(route)));
        return json;
    }

    private JsonObject driverJson(JsonObject driver, Double lng, Double lat, String base) {
        JsonObject route = routes.get(driver.get("routeId").getAsLong());
        JsonArray ids = route.getAsJsonArray("stations");
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "name", "longitude", "latitude", "star", "routeId", "brandId", "brandName",
                "modelId", "modelName", "carId", "plateNumber", "seatNumber"}) {
            json.add(key, driver.get(key));
        }
        json.addProperty("carPicture", base + "picture/car" + driver.get("carId").getAsLong() + ".png");
        json.add("routeName", route.get("name"));
        double length = routeLength(route);
        json.addProperty("routeDistance", Math.round(length * 10) / 10.0);
        json.addProperty("distance", lng == null || lat == null ? 0 : km(lng, lat, driver));
        json.addProperty("routeAmount", fare(length));
        json.addProperty("routeLowestAmount", fare(0));
        json.addProperty("routeMiddleAmount", fare(length / 2));
        json.addProperty("routeHighestAmount", fare(length));
        putStations(json, stations.get(ids.get(0).getAsLong()), stations.get(ids.get(ids.size() - 1).getAsLong()));
        json.addProperty("leftNumber", leftSeats(driver));
        return json;
    }

    private static void putStations(JsonObject json, JsonObject begin, JsonObject end) {
        json.add("bstationId", begin.get("id"));
        json.add("bstationName", begin.get("name"));
        json.add("bstationLongitude", begin.get("longitude"));
        json.add("bstationLatitude", begin.get("latitude"));
        json.add("estationId", end.get("id"));
        json.add("estationName", end.get("name"));
        json.add("estationLongitude", end.get("longitude"));
        json.add("estationLatitude", end.get("latitude"));
    }

    /** 余座数：座位数减去已接单未下车的乘客 */
    private int leftSeats(JsonObject driver) {
        int left = driver.get("seatNumber").getAsInt();
        for (JsonObject o : orders.values()) {
            int s = o.get("status").getAsInt();
            if ((s == 3 || s == 4) && o.has("driverId") && o.get("driverId").getAsLong() == driver.get("id").getAsLong()) {
                left--;
            }
        }
        return left;
    }

    private JsonObject nearestDriver(long routeId, double lng, double lat) {
        JsonObject best = null;
        for (JsonObject d : drivers.values()) {
            if (d.get("routeId").getAsLong() == routeId && leftSeats(d) > 0
                    && (best == null || km(lng, lat, d) < km(lng, lat, best))) {
                best = d;
            }
        }
        return best;
    }

    private JsonObject nearestStation(Double lng, Double lat) throws ApiError {
        if (lng == null || lat == null) {
            throw new ApiError(2, "位置为空");
        }
        JsonObject best = null;
        for (JsonObject s : stations.values()) {
            if (best == null || km(lng, lat, s) < km(lng, lat, best)) {
                best = s;
            }
        }
        return best;
    }

    private double routeLength(JsonObject route) {
        double length = 0;
        JsonArray ids = route.getAsJsonArray("stations");
        for (int i = 1; i < ids.size(); i++) {
            JsonObject a = stations.get(ids.get(i - 1).getAsLong());
            length += km(a.get("longitude").getAsDouble(), a.get("latitude").getAsDouble(), stations.get(ids.get(i).getAsLong()));
        }
        return length;
    }

    /** 按城市价格计费：起步价含基础距离，超出部分每公里按步长单价计，不超过上限，取整到元 */
    private double fare(double distance) {
        double fare = price.get("basePrice").getAsDouble();
        double over = distance - price.get("baseDistance").getAsDouble();
        if (over > 0) {
            fare += over * price.get("stepPrice").getAsDouble() / price.get("stepDistance").getAsDouble();
        }
        return Math.round(Math.min(fare, price.get("maxPrice").getAsDouble()));
    }

    /** 两点间球面距离（公里），保留一位小数 */
    private static double km(double lng, double lat, JsonObject to) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(to.get("latitude").getAsDouble());
        double dLng = Math.toRadians(to.get("longitude").getAsDouble() - lng);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371.0 * 2 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
    }

    private boolean inCity(Double lng, Double lat) {
        return lng != null && lat != null && km(lng, lat, city) <= city.get("radius").getAsDouble();
    }

    private static void move(JsonObject order, int to, int... from) throws ApiError {
        int s = order.get("status").getAsInt();
        for (int f : from) {
            if (s == f) {
                order.addProperty("status", to);
                return;
            }
        }
        throw new ApiError(2, "订单状态已变化，请刷新");
    }

    private JsonObject anyOrder(Map<String, String> p) throws ApiError {
        JsonObject order = p.containsKey("orderId") ? orders.get(Long.valueOf(p.get("orderId"))) : null;
        if (order == null) {
            throw new ApiError(2, "订单不存在");
        }
        return order;
    }

    private JsonObject ownOrder(Passenger pax, Map<String, String> p) throws ApiError {
        JsonObject order = anyOrder(p);
        if (orderOwners.get(order.get("id").getAsLong()) != pax) {
            throw new ApiError(2, "订单不存在");
        }
        return order;
    }

    private JsonObject route(Map<String, String> p) throws ApiError {
        JsonObject route = p.containsKey("routeId") ? routes.get(Long.valueOf(p.get("routeId"))) : null;
        if (route == null) {
            throw new ApiError(2, "线路不存在");
        }
        return route;
    }

    private JsonObject driver(Map<String, String> p) throws ApiError {
        JsonObject driver = p.containsKey("driverId") ? drivers.get(Long.valueOf(p.get("driverId"))) : null;
        if (driver == null) {
            throw new ApiError(2, "司机不存在");
        }
        return driver;
    }

    /** 分页：startIndex为条目偏移，pageSize缺省为全部 */
    private static void page(List<JsonElement> list, Map<String, String> p, String key, JsonObject data) {
        int start = p.containsKey("startIndex") ? Integer.parseInt(p.get("startIndex")) : 0;
        int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : list.size();
        JsonArray array = new JsonArray();
        for (int i = Math.max(0, start); i < list.size() && i < start + size; i++) {
            array.add(list.get(i));
        }
        data.addProperty("total", list.size());
        data.add(key, array);
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private static String absolute(String base, String path) {
        return path.startsWith("/") ? base + path.substring(1) : path;
    }

    private static String required(Map<String, String> p, String key, String message) throws ApiError {
        String value = p.get(key);
        if (value == null || value.trim().length() == 0) {
            throw new ApiError(2, message);
        }
        return value;
    }

    private static Double num(Map<String, String> p, String key) {
        try {
            return p.containsKey(key) ? Double.valueOf(p.get(key)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 版本号逐段比较，段数不足补0 */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0)
                    - (i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /** 查询串与表单体中的参数；值为"null"的视为缺省 */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String form = body.toString("UTF-8");
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                if (!value.equals("null")) {
                    p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), value);
                }
            }
        }
        return p;
    }

    /** 升级包：按Range续传 */
    private void sendPackage(HttpExchange ex) throws IOException {
        // The same upgrade file is built on every request from this one text line, repeated to
        // fill 64 KiB. A ranged request therefore resumes at the same offset as on an earlier
        // download. An APK is a ZIP archive, so these bytes are not one, even though they are sent
        // with the package-archive content type.
        byte[] apk = ("stand-in upgrade package " + version.get("latestVersion").getAsString() + "\n")
                .getBytes("UTF-8");
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = apk[i % apk.length];
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        }
        send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", bytes, from);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes, int from) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        int length = bytes.length - from;
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes, from, length);
        out.close();
    }
}
