// Stand-in for the app's backend data (WheelInfoService, CommunicateService): all in memory, seeded from seed.json, every answer computed from what is stored.
package oblano.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static final int PAGE_SIZE = 10;
    /** Points of updatePoint types other than sign-in (0: 3 points, 13 when the new signDays is 7). */
    static final Map<Integer, Integer> POINTS = new HashMap<>();
    static final Map<Integer, String> POINT_DESC = new HashMap<>();

    static {
        POINTS.put(3, 5);
        POINTS.put(4, 5);
        POINTS.put(5, 2);
        POINTS.put(6, 5);
        POINT_DESC.put(0, "签到");
        POINT_DESC.put(3, "纠错");
        POINT_DESC.put(4, "意见反馈");
        POINT_DESC.put(5, "分享");
        POINT_DESC.put(6, "评论");
    }

    static class User {
        JsonObject info;
        String password;
        String openKey;
        int signDays;
        int totalPoints;
        Long lastSigned;

        String id() {
            return info.get("userId").getAsString();
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final String base;
    private final long startTime = System.currentTimeMillis();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> follows = new HashSet<>();      // "a>b": a follows b
    private final List<JsonObject> stations = new ArrayList<>();
    private final Map<String, List<JsonObject>> entrances = new HashMap<>();
    private final List<JsonObject> places = new ArrayList<>();
    private final List<JsonObject> facilities = new ArrayList<>();
    private final List<JsonObject> builds = new ArrayList<>();
    private final Map<String, List<JsonObject>> news = new LinkedHashMap<>();
    private final List<JsonObject> moments = new ArrayList<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>();
    private final Map<Integer, List<JsonObject>> momentComments = new HashMap<>();
    private final List<JsonObject> stationComments = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> favorites = new ArrayList<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private final List<JsonObject> photos = new ArrayList<>();
    private final Map<String, StubServer.Upload> images = new HashMap<>();
    private final Map<String, Integer> imageCounters = new HashMap<>();
    private JsonObject version;
    private long nextId = 1;
    private int nextUserId = 10001;
    private int nextMsgId = 1;
    private int nextCid = 1;

    Store(String base, InputStream seedStream) {
        this.base = base;
        JsonObject seed = new JsonParser().parse(new InputStreamReader(seedStream, StandardCharsets.UTF_8)).getAsJsonObject();
        resolve(seed);
        version = seed.getAsJsonObject("version");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.password = u.remove("password").getAsString();
            user.signDays = u.remove("signDays").getAsInt();
            user.totalPoints = u.remove("totalPoints").getAsInt();
            JsonElement ago = u.remove("signedDaysAgo");
            if (ago != null) {
                user.lastSigned = LocalDate.now().minusDays(ago.getAsInt()).atTime(9, 0)
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            if (!u.has("showName")) {
                u.add("showName", u.get("nickName"));
            }
            user.info = u;
            users.put(user.id(), user);
            nextUserId = Math.max(nextUserId, Integer.parseInt(user.id()) + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            follows.add(e.getAsJsonArray().get(0).getAsString() + ">" + e.getAsJsonArray().get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            JsonElement list = s.remove("entrances");
            geo(s);
            stations.add(s);
            List<JsonObject> ents = new ArrayList<>();
            for (JsonElement x : list.getAsJsonArray()) {
                JsonObject en = x.getAsJsonObject();
                en.addProperty("cityCode", str(s, "cityCode"));
                en.addProperty("stationId", str(s, "stationId"));
                en.addProperty("entranceId", str(s, "stationId") + "-" + str(en, "name"));
                en.addProperty("lineName", str(s, "lineName"));
                en.addProperty("changeSationId", str(s, "changeSationId"));
                en.addProperty("detailInfo", str(en, "entranceInfo"));
                geo(en);
                ents.add(en);
            }
            entrances.put(str(s, "cityCode") + "/" + str(s, "stationId"), ents);
        }
        for (JsonElement e : seed.getAsJsonArray("places")) {
            places.add(geo(e.getAsJsonObject()));
        }
        for (JsonElement e : seed.getAsJsonArray("facilities")) {
            facilities.add(geo(e.getAsJsonObject()));
        }
        for (JsonElement e : seed.getAsJsonArray("builds")) {
            JsonObject b = geo(e.getAsJsonObject());
            b.addProperty("thumbnail", "/data/build/" + str(b, "buildId") + ".jpg");
            b.addProperty("createTime", String.valueOf(startTime));
            if (b.get("type").getAsInt() == 8 && !b.has("noPage")) {
                b.addProperty("htmlName", base + "/Portal/build/" + str(b, "buildId") + ".html");
            }
            builds.add(b);
        }
        long newsId = 1;
        for (Map.Entry<String, JsonElement> ch : seed.getAsJsonObject("news").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : ch.getValue().getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject();
                long id = newsId++;
                n.addProperty("id", id);
                n.addProperty("channel", ch.getKey());
                n.addProperty("insertDate", str(n, "pubDate"));
                n.addProperty("viewCount", 0);
                n.addProperty("thumbnail", imageUrl("/data/bf_news/" + id + ".jpg"));
                n.addProperty("detailLink", n.has("noPage") ? "" : base + "/Portal/news/" + id + ".html");
                list.add(n);
            }
            news.put(ch.getKey(), newestFirst(list, "pubDate"));
        }
        for (JsonElement e : seed.getAsJsonArray("moments")) {
            JsonObject m = e.getAsJsonObject();
            int msgId = nextMsgId++;
            Set<String> liked = new LinkedHashSet<>();
            for (JsonElement l : m.remove("likes").getAsJsonArray()) {
                liked.add(l.getAsString());
            }
            List<JsonObject> cs = new ArrayList<>();
            for (JsonElement c : m.remove("comments").getAsJsonArray()) {
                JsonObject co = c.getAsJsonObject();
                co.addProperty("cid", nextCid++);
                co.addProperty("msgId", msgId);
                co.addProperty("delMark", 0);
                cs.add(co);
            }
            m.addProperty("msgId", msgId);
            m.addProperty("thumbnailPic", str(m, "originalPic"));
            m.addProperty("type", "0");
            m.addProperty("source", "Android");
            m.addProperty("delMark", 0);
            m.addProperty("commentsCount", cs.size());
            m.addProperty("likesCount", liked.size());
            likes.put(msgId, liked);
            momentComments.put(msgId, cs);
            moments.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("id", nextId++);
            c.addProperty("isChecked", 1);
            c.addProperty("display", 1);
            stationComments.add(c);
        }
        addAll(seed, "feedback", feedback);
        addAll(seed, "uploads", uploads);
        addAll(seed, "photos", photos);
        addAll(seed, "favorites", favorites);
        nextId = Math.max(nextId, 100);
    }

    private void addAll(JsonObject seed, String key, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = geo(e.getAsJsonObject());
            o.addProperty("id", nextId++);
            into.add(o);
        }
    }

    /** Turns keys ending in _ago (minutes) into ms strings and keys ending in _paths into full image URLs. */
    private void resolve(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                resolve(x);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                JsonElement v = o.get(key);
                if (key.endsWith("_ago")) {
                    o.remove(key);
                    o.addProperty(key.substring(0, key.length() - 4), String.valueOf(startTime - v.getAsLong() * 60000L));
                } else if (key.endsWith("_paths")) {
                    o.remove(key);
                    o.addProperty(key.substring(0, key.length() - 6), imageUrls(v.getAsString()));
                } else {
                    resolve(v);
                }
            }
        }
    }

    // ---- helpers ----

    String imageUrl(String path) {
        return base + "/WheelInfoService/getImg?url=" + path;
    }

    private String imageUrls(String paths) {
        StringBuilder sb = new StringBuilder();
        for (String p : paths.split("\\|")) {
            if (!p.isEmpty()) {
                sb.append(sb.length() > 0 ? "|" : "").append(imageUrl(p));
            }
        }
        return sb.toString();
    }

    /** Same arithmetic as oblano.util.GeoUtils.toGridCode. */
    static int gridCode(double longitude, double latitude) {
        int x0 = (int) Math.floor(longitude - 60);
        int y0 = (int) Math.floor(latitude * 60.0 / 40);
        int x1 = (int) Math.floor((longitude - Math.floor(longitude)) / 0.125);
        int y1 = (int) Math.floor((latitude * 60.0 / 40 - y0) / 0.125);
        return x0 * 100 + y0 * 10000 + y1 * 10 + x1;
    }

    /** Fills meshCode from latBd/lonBd and GCJ-02 lat/lon when missing (inverse of the BD-09 shift, as GeoUtils.convertToGcjCoord). */
    private static JsonObject geo(JsonObject o) {
        if (o.has("latBd") && o.has("lonBd")) {
            double latBd = o.get("latBd").getAsDouble();
            double lonBd = o.get("lonBd").getAsDouble();
            o.addProperty("meshCode", gridCode(lonBd, latBd));
            if (!o.has("lat")) {
                double x = lonBd - 0.0065;
                double y = latBd - 0.006;
                double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
                double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
                o.addProperty("lon", Math.round(z * Math.cos(theta) * 1e6) / 1e6);
                o.addProperty("lat", Math.round(z * Math.sin(theta) * 1e6) / 1e6);
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long time(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, final String timeKey) {
        List<JsonObject> copy = new ArrayList<>(list);
        Collections.sort(copy, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(time(b, timeKey), time(a, timeKey));
                return c != 0 ? c : Long.compare(time(b, "id"), time(a, "id"));
            }
        });
        return copy;
    }

    private static List<JsonObject> where(List<JsonObject> list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (value != null && value.equals(str(o, key))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static JsonObject page(List<JsonObject> all, int page, String countKey, String listKey) {
        int total = all.size();
        int current = Math.max(page, 1);
        int from = Math.min((current - 1) * PAGE_SIZE, total);
        int to = Math.min(from + PAGE_SIZE, total);
        JsonObject o = new JsonObject();
        o.addProperty(countKey, total);
        o.addProperty("allPages", (total + PAGE_SIZE - 1) / PAGE_SIZE);
        o.addProperty("currentPage", current);
        o.addProperty("maxResult", PAGE_SIZE);
        o.add(listKey, array(all.subList(from, to)));
        return o;
    }

    private static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(str(u.info, "userName"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userInfo(String userId) {
        User u = userId == null ? null : users.get(userId);
        if (u != null) {
            return u.info;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        return o;
    }

    private User newUser(String userName, String nickName) {
        User u = new User();
        JsonObject info = new JsonObject();
        info.addProperty("userId", String.valueOf(nextUserId++));
        info.addProperty("userName", userName);
        info.addProperty("nickName", nickName);
        info.addProperty("showName", nickName);
        info.add("avatarUrl", null);
        info.addProperty("gender", 0);
        info.add("city", null);
        u.info = info;
        users.put(u.id(), u);
        return u;
    }

    private String storeImage(String dir, StubServer.Upload upload) {
        Integer n = imageCounters.get(dir);
        n = n == null ? 1 : n + 1;
        imageCounters.put(dir, n);
        String path = "/data/" + dir + "/" + n + ".jpg";
        images.put(path, upload);
        return path;
    }

    private String storeFiles(String dir, StubServer.Req r, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < max; i++) {
            StubServer.Upload u = r.files.get("file" + i);
            if (u != null && u.data.length > 0) {
                sb.append(sb.length() > 0 ? "|" : "").append(storeImage(dir, u));
            }
        }
        return sb.toString();
    }

    synchronized StubServer.Upload image(String path) {
        return images.get(path);
    }

    private static void copy(StubServer.Req r, JsonObject into, String... keys) {
        for (String k : keys) {
            String v = r.get(k);
            if (v != null) {
                into.addProperty(k, v);
            }
        }
    }

    private static void copyInts(StubServer.Req r, JsonObject into, String... keys) {
        for (String k : keys) {
            Integer v = r.integer(k);
            if (v != null) {
                into.addProperty(k, v);
            }
        }
    }

    private static void copyDoubles(StubServer.Req r, JsonObject into, String... keys) {
        for (String k : keys) {
            Double v = r.decimal(k);
            if (v != null) {
                into.addProperty(k, v);
            }
        }
    }

    // ---- dispatch ----

    /** Answers one API call as JSON text, or null when the path is unknown. */
    synchronized String handle(String service, String path, StubServer.Req r) {
        JsonElement out = "CommunicateService".equals(service) ? communicate(path, r) : wheel(path, r);
        return out == null ? null : gson.toJson(out);
    }

    private JsonElement wheel(String path, StubServer.Req r) {
        switch (path) {
            case "login": r.expect("POST"); return login(r.need("userName"), r.get("password"));
            case "register": r.expect("POST"); return register(r.get("userName"), r.get("password"));
            case "forgetPwd": r.expect("POST"); return forgetPwd(r.get("userName"), r.get("password"));
            case "quickLogin": r.expect("POST"); return quickLogin(r);
            case "getUser": r.expect("GET"); return getUser(r.need("userId"));
            case "updateUserInfo": r.expect("POST"); return updateUserInfo(r);
            case "updatePoint": r.expect("POST"); return updatePoint(r.need("userId"), r.intNeed("type"));
            case "sendFeedback": r.expect("POST"); return sendFeedback(r);
            case "getFeedback": r.expect("GET"); return getFeedback(r.need("userId"));
            case "sendUserFavorite": r.expect("POST"); return sendUserFavorite(r);
            case "cancelFavorite": r.expect("GET"); return cancelFavorite(r.longNeed("id"));
            case "getIsFavorite": r.expect("GET"); return getIsFavorite(r.need("userId"), r.intNeed("favoriteType"), r.need("favoriteId"));
            case "getUserFavorite": r.expect("GET"); return getUserFavorite(r.need("userId"));
            case "uploadComment": r.expect("POST"); return uploadComment(r);
            case "getCommentsByStationID": r.expect("GET"); return getComments(r.need("stationId"), r.intOr("page", 1));
            case "getBFNews": r.expect("GET"); return getBFNews(r.need("channel"), r.intOr("page", 1));
            case "viewANew": r.expect("GET"); return viewANew(r.longNeed("id"));
            case "getVersion": r.expect("GET"); return version;
            case "sendShare": r.expect("POST"); return sendShare(r);
            case "uploadInfo": r.expect("POST"); return uploadInfo(r);
            case "getUploadInfoByUserID": r.expect("GET"); return array(newestFirst(where(uploads, "userId", r.need("userId")), "createTime"));
            case "sendBFPhoto": r.expect("POST"); return sendBFPhoto(r);
            case "getBFPhoto": r.expect("GET"); return getBFPhoto(r.need("userId"));
            case "getNewMeshInfo": r.expect("GET"); return mesh(r.need("level"), r.need("meshCode"));
            case "getSubwayNew": r.expect("GET"); return getSubway(r.need("cityCode"), r.need("stationId"));
            case "getStationDetailInfo": r.expect("GET"); return getStationDetail(r.need("cityCode"), r.need("stationId"));
            case "getBuildList": r.expect("GET"); return getBuildList(r.need("cityCode"), r.intNeed("type"));
            case "getBarrierFreeResult": r.expect("GET"); return getBarrierFreeResult(r.need("cityCode"), r.need("stationId"));
            default: return null;
        }
    }

    private JsonElement communicate(String path, StubServer.Req r) {
        switch (path) {
            case "getMomentList": r.expect("POST"); return momentList(r.need("type"), r.get("userId"), r.intOr("page", 1));
            case "isLikeThumbsup": r.expect("POST"); return like(r.need("userId"), r.intNeed("msgId"), r.intNeed("flag"));
            case "getCommentByMsgId": r.expect("POST"); return momentComments(r.intNeed("msgId"), r.intOr("page", 1));
            case "releaseOrDeleteComment": r.expect("POST");
                return releaseOrDelete(r.need("userId"), r.intNeed("msgId"), r.intOr("cid", 0), r.get("textInfo"), r.intNeed("flag"));
            case "addFriend": r.expect("POST"); return addFriend(r.need("userId"), r.intNeed("relationType"), r.need("relationId"));
            case "cancelFriend": r.expect("POST"); return cancelFriend(r.need("userId"), r.need("relationId"));
            default: return null;
        }
    }

    // ---- users and points ----

    private JsonObject login(String userName, String password) {
        User u = byPhone(userName);
        JsonObject o;
        if (u == null) {
            o = status(2);
        } else if (!u.password.equals(password)) {
            o = status(3);
        } else {
            o = status(0);
            o.add("userInfo", u.info);
        }
        return o;
    }

    private JsonObject register(String userName, String password) {
        if (userName == null || userName.trim().isEmpty() || password == null || password.isEmpty()) {
            return status(2);
        }
        if (byPhone(userName.trim()) != null) {
            return status(1);
        }
        String phone = userName.trim();
        User u = newUser(phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.password = password;
        JsonObject o = status(0);
        o.add("userInfo", u.info);
        return o;
    }

    private JsonObject forgetPwd(String userName, String password) {
        if (userName == null || password == null || password.isEmpty()) {
            return status(2);
        }
        User u = byPhone(userName.trim());
        if (u == null) {
            return status(1);
        }
        u.password = password;
        return status(0);
    }

    private JsonObject quickLogin(StubServer.Req r) {
        String openId = r.get("openId");
        Integer userType = r.integer("userType");
        if (openId == null || openId.isEmpty() || userType == null) {
            return status(1);
        }
        String key = userType + ":" + openId;
        User found = null;
        for (User u : users.values()) {
            if (key.equals(u.openKey)) {
                found = u;
            }
        }
        String nickName = r.get("nickName");
        if (found == null) {
            found = newUser(null, nickName == null || nickName.isEmpty() ? "用户" + nextUserId : nickName);
            found.openKey = key;
        } else if (nickName != null && !nickName.isEmpty()) {
            found.info.addProperty("nickName", nickName);
            found.info.addProperty("showName", nickName);
        }
        String avatar = r.get("avatarUrl");
        if (avatar != null && !avatar.isEmpty()) {
            found.info.addProperty("avatarUrl", avatar);
        }
        if (r.get("city") != null) {
            found.info.addProperty("city", r.get("city"));
        }
        Integer gender = r.integer("gender");
        if (gender != null) {
            found.info.addProperty("gender", gender);
        }
        JsonObject o = status(0);
        o.add("userInfo", found.info);
        return o;
    }

    /** Sign days still counting today: the stored run if the last sign-in was today or yesterday, else 0. */
    private static int currentSignDays(User u) {
        if (u.lastSigned == null) {
            return 0;
        }
        LocalDate last = day(u.lastSigned);
        LocalDate today = LocalDate.now();
        return last.equals(today) || last.equals(today.minusDays(1)) ? u.signDays : 0;
    }

    private static void pointsInto(JsonObject o, User u) {
        o.addProperty("signDays", currentSignDays(u));
        o.addProperty("totalPoints", u.totalPoints);
        o.addProperty("lastSignedDate", u.lastSigned == null ? null : String.valueOf(u.lastSigned));
    }

    private JsonObject getUser(String userId) {
        User u = users.get(userId);
        if (u == null) {
            return status(0);
        }
        JsonObject o = status(1);
        o.add("userInfo", u.info);
        pointsInto(o, u);
        return o;
    }

    private JsonObject updateUserInfo(StubServer.Req r) {
        User u = users.get(r.get("userId"));
        StubServer.Upload file = r.files.get("file0");
        if (u == null || file == null || file.data.length == 0) {
            return status(0);
        }
        u.info.addProperty("avatarUrl", storeImage("avatar", file));
        JsonObject o = status(1);
        o.add("userInfo", u.info);
        return o;
    }

    private JsonObject updatePoint(String userId, int type) {
        User u = users.get(userId);
        JsonObject o = new JsonObject();
        if (u == null) {
            o.addProperty("status", 0);
            o.addProperty("error", "用户不存在");
            return o;
        }
        long now = System.currentTimeMillis();
        int points;
        if (type == 0) {
            LocalDate today = day(now);
            if (u.lastSigned != null && day(u.lastSigned).equals(today)) {
                o.addProperty("status", 0);
                pointsInto(o, u);
                o.add("point", null);
                o.addProperty("error", "今天已经签到过了");
                return o;
            }
            boolean inRow = u.lastSigned != null && day(u.lastSigned).equals(today.minusDays(1));
            u.signDays = inRow ? u.signDays + 1 : 1;
            u.lastSigned = now;
            points = u.signDays == 7 ? 13 : 3;
        } else if (POINTS.containsKey(type)) {
            points = POINTS.get(type);
        } else {
            o.addProperty("status", 0);
            pointsInto(o, u);
            o.add("point", null);
            o.addProperty("error", "未知的积分类型");
            return o;
        }
        u.totalPoints += points;
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("type", type);
        p.addProperty("point", points);
        p.addProperty("desc", POINT_DESC.get(type));
        p.addProperty("obtainTime", String.valueOf(now));
        o.addProperty("status", 1);
        pointsInto(o, u);
        o.add("point", p);
        o.add("error", null);
        return o;
    }

    // ---- feedback, favourites ----

    private JsonObject sendFeedback(StubServer.Req r) {
        String userId = r.get("userId");
        String info = r.get("info");
        if (!users.containsKey(userId) || info == null || info.trim().isEmpty()) {
            return status(0);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId++);
        f.addProperty("userId", userId);
        f.addProperty("info", info);
        copy(r, f, "email", "errorName", "phoneNum", "qq");
        f.addProperty("type", r.intOr("type", 0));
        copyInts(r, f, "errorType");
        String errorId = r.get("errorId");
        if (errorId != null && errorId.matches("\\d+")) {
            f.addProperty("errorId", Long.parseLong(errorId));
        }
        f.addProperty("feedbackTime", r.get("feedbackTime") != null ? r.get("feedbackTime") : now());
        f.addProperty("imgUrl", storeFiles("feedback", r, 3));
        f.addProperty("isReply", 0);
        f.add("replyInfo", null);
        f.add("replyTime", null);
        feedback.add(f);
        return status(1);
    }

    private JsonObject getFeedback(String userId) {
        if (!users.containsKey(userId)) {
            return status(0);
        }
        JsonObject o = status(1);
        o.add("feedbackList", array(newestFirst(where(feedback, "userId", userId), "feedbackTime")));
        return o;
    }

    private JsonObject findFavorite(String userId, int type, String favoriteId) {
        for (JsonObject f : favorites) {
            if (userId.equals(str(f, "userId")) && type == f.get("favoriteType").getAsInt() && favoriteId.equals(str(f, "favoriteId"))) {
                return f;
            }
        }
        return null;
    }

    private JsonObject sendUserFavorite(StubServer.Req r) {
        String userId = r.get("userId");
        Integer type = r.integer("favoriteType");
        String favoriteId = r.get("favoriteId");
        if (!users.containsKey(userId) || type == null || favoriteId == null || favoriteId.isEmpty()) {
            return status(0);
        }
        JsonObject f = findFavorite(userId, type, favoriteId);
        if (f == null) {
            f = new JsonObject();
            f.addProperty("id", nextId++);
            f.addProperty("userId", userId);
            f.addProperty("favoriteType", type);
            f.addProperty("favoriteId", favoriteId);
            copy(r, f, "favoriteName", "cityCode", "reserve");
            f.addProperty("time", r.get("time") != null ? r.get("time") : now());
            favorites.add(f);
        }
        JsonObject o = status(1);
        o.add("userFavorite", f);
        return o;
    }

    private JsonObject cancelFavorite(long id) {
        for (Iterator<JsonObject> it = favorites.iterator(); it.hasNext(); ) {
            if (it.next().get("id").getAsLong() == id) {
                it.remove();
                return status(1);
            }
        }
        return status(0);
    }

    private JsonObject getIsFavorite(String userId, int type, String favoriteId) {
        JsonObject f = findFavorite(userId, type, favoriteId);
        if (f == null) {
            return status(0);
        }
        JsonObject o = status(1);
        o.add("id", f.get("id"));
        return o;
    }

    private JsonObject getUserFavorite(String userId) {
        if (!users.containsKey(userId)) {
            return status(0);
        }
        JsonObject o = status(1);
        o.add("favoriteList", array(newestFirst(where(favorites, "userId", userId), "time")));
        return o;
    }

    // ---- station comments, uploads, photos, share ----

    private JsonObject uploadComment(StubServer.Req r) {
        String userId = r.get("userId");
        String stationId = r.get("stationId");
        if (!users.containsKey(userId) || stationId == null || stationId.isEmpty()) {
            return status(0);
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.addProperty("userId", userId);
        c.addProperty("stationId", stationId);
        copyInts(r, c, "isEntrance", "isBarrierFree");
        copy(r, c, "entranceType", "barrierFreeType", "keyLabel", "details", "entranceName", "phoneNum", "businessHours", "strategyInfo");
        Double star = r.decimal("star");
        c.addProperty("star", star == null ? 0f : star.floatValue());
        c.addProperty("createTime", r.get("createTime") != null ? r.get("createTime") : now());
        c.addProperty("img", storeFiles("comment", r, 3));
        c.addProperty("isChecked", 1);
        c.addProperty("display", 1);
        stationComments.add(c);
        return status(1);
    }

    private JsonObject getComments(String stationId, int page) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : newestFirst(where(stationComments, "stationId", stationId), "createTime")) {
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("userInfo", userInfo(str(c, "userId")));
            item.add("uploadComment", c);
            items.add(item);
        }
        return page(items, page, "allNum", "commentsList");
    }

    private JsonObject uploadInfo(StubServer.Req r) {
        String userId = r.get("userId");
        String name = r.get("name");
        if (!users.containsKey(userId) || name == null || name.trim().isEmpty()) {
            return status(0);
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("userId", userId);
        copy(r, u, "name", "location", "entranceType", "barrierFreeType", "keyLabel", "details", "createTime",
                "province", "city", "area", "cityCode", "entranceName", "phoneNum", "businessHours", "strategyInfo");
        copyInts(r, u, "kind", "isEntrance", "isBarrierFree");
        copyDoubles(r, u, "lon", "lat", "lonBd", "latBd");
        Double star = r.decimal("star");
        u.addProperty("star", star == null ? 0f : star.floatValue());
        if (!u.has("createTime")) {
            u.addProperty("createTime", now());
        }
        if (u.has("lonBd") && u.has("latBd")) {
            u.addProperty("meshCode", gridCode(u.get("lonBd").getAsDouble(), u.get("latBd").getAsDouble()));
        }
        u.addProperty("img", storeFiles("upload", r, 3));
        u.addProperty("isChecked", 0);
        u.add("checkedTime", null);
        uploads.add(u);
        return status(1);
    }

    private JsonObject sendBFPhoto(StubServer.Req r) {
        String userId = r.get("userId");
        String img = r.get("imgUrl");
        if (!users.containsKey(userId) || img == null || img.trim().isEmpty()) {
            return status(0);
        }
        byte[] bytes;
        try {
            // a '+' turned into a space by form decoding is put back
            bytes = Base64.getMimeDecoder().decode(img.trim().replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return status(0);
        }
        if (bytes.length == 0) {
            return status(0);
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId++);
        p.addProperty("userId", userId);
        copyInts(r, p, "kind", "type", "condition");
        copyDoubles(r, p, "lon", "lat", "lonBd", "latBd");
        copy(r, p, "name", "location", "province", "city", "district", "detailInfo");
        p.addProperty("imgUrl", storeImage("bfphoto", new StubServer.Upload(bytes, null, "photo.jpg")));
        p.addProperty("photoTime", r.get("photoTime") != null ? r.get("photoTime") : now());
        photos.add(p);
        return status(1);
    }

    private JsonObject getBFPhoto(String userId) {
        JsonObject o = new JsonObject();
        o.add("bfPhoto", array(newestFirst(where(photos, "userId", userId), "photoTime")));
        return o;
    }

    private JsonObject sendShare(StubServer.Req r) {
        StubServer.Upload file = r.files.get("file");
        if (!users.containsKey(r.get("userId")) || file == null || file.data.length == 0) {
            return status(0);
        }
        JsonObject o = status(1);
        o.addProperty("path", storeImage("share", file));
        return o;
    }

    // ---- news ----

    private JsonObject getBFNews(String channel, int page) {
        List<JsonObject> list = news.get(channel);
        return page(list == null ? Collections.<JsonObject>emptyList() : list, page, "allNum", "contentList");
    }

    private JsonObject findNews(long id) {
        for (List<JsonObject> list : news.values()) {
            for (JsonObject n : list) {
                if (n.get("id").getAsLong() == id) {
                    return n;
                }
            }
        }
        return null;
    }

    private JsonObject viewANew(long id) {
        JsonObject n = findNews(id);
        if (n == null) {
            return status(0);
        }
        n.addProperty("viewCount", n.get("viewCount").getAsInt() + 1);
        return status(1);
    }

    // ---- map, stations, lists ----

    private static Set<Integer> ints(String csv) {
        Set<Integer> out = new HashSet<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                try {
                    out.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    throw new StubServer.HttpError(400, "不是整数：" + s);
                }
            }
        }
        return out;
    }

    private static JsonArray inMesh(List<JsonObject> items, Set<Integer> levels, Set<Integer> codes) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            if (levels.contains(o.get("level").getAsInt()) && codes.contains(o.get("meshCode").getAsInt())) {
                a.add(o);
            }
        }
        return a;
    }

    private JsonObject mesh(String level, String meshCode) {
        Set<Integer> levels = ints(level);
        Set<Integer> codes = ints(meshCode);
        JsonObject o = new JsonObject();
        o.add("subwayInfos", inMesh(stations, levels, codes));
        o.add("barrierFreeInfos", inMesh(places, levels, codes));
        o.add("barrierFreeTypes", inMesh(facilities, levels, codes));
        return o;
    }

    private JsonObject findStation(String cityCode, String stationId) {
        for (JsonObject s : stations) {
            if (cityCode.equals(str(s, "cityCode")) && stationId.equals(str(s, "stationId"))) {
                return s;
            }
        }
        return null;
    }

    private JsonObject getSubway(String cityCode, String stationId) {
        JsonObject o = new JsonObject();
        o.add("subwayInfo", findStation(cityCode, stationId));
        return o;
    }

    private JsonArray getStationDetail(String cityCode, String stationId) {
        List<JsonObject> list = entrances.get(cityCode + "/" + stationId);
        return array(list == null ? Collections.<JsonObject>emptyList() : list);
    }

    private JsonObject getBuildList(String cityCode, int type) {
        JsonArray a = new JsonArray();
        for (JsonObject b : builds) {
            if (cityCode.equals(str(b, "cityCode")) && b.get("type").getAsInt() == type) {
                a.add(b);
            }
        }
        JsonObject o = new JsonObject();
        o.add("buildList", a);
        return o;
    }

    private JsonObject getBarrierFreeResult(String cityCode, String stationId) {
        JsonObject found = null;
        for (JsonObject p : places) {
            if (cityCode.equals(str(p, "cityCode")) && stationId.equals(str(p, "stationId"))) {
                found = p;
            }
        }
        JsonObject o = new JsonObject();
        o.add("barrierFreeResult", found);
        return o;
    }

    // ---- moments ----

    private boolean follows(String a, String b) {
        return follows.contains(a + ">" + b);
    }

    /** 3 own, 1 the requester follows the author, 2 the author follows the requester only, 0 neither. */
    private int relation(String requester, String author) {
        if (requester == null || !users.containsKey(requester)) {
            return 0;
        }
        if (requester.equals(author)) {
            return 3;
        }
        if (follows(requester, author)) {
            return 1;
        }
        return follows(author, requester) ? 2 : 0;
    }

    private JsonObject findMoment(int msgId) {
        for (JsonObject m : moments) {
            if (m.get("msgId").getAsInt() == msgId) {
                return m;
            }
        }
        return null;
    }

    private JsonObject momentList(String type, String userId, int page) {
        if (!"all".equals(type)) {
            JsonObject o = page(Collections.<JsonObject>emptyList(), page, "allCount", "momentList");
            o.addProperty("code", 400);
            return o;
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : newestFirst(moments, "createTime")) {
            JsonObject item = new JsonObject();
            String author = str(m, "userId");
            item.add("moment", m);
            item.add("userInfo", userInfo(author));
            item.addProperty("relationType", relation(userId, author));
            item.addProperty("isLike", userId != null && likes.get(m.get("msgId").getAsInt()).contains(userId) ? 1 : 0);
            items.add(item);
        }
        JsonObject o = page(items, page, "allCount", "momentList");
        o.addProperty("code", 200);
        return o;
    }

    private JsonObject like(String userId, int msgId, int flag) {
        JsonObject m = findMoment(msgId);
        if (m == null || !users.containsKey(userId) || (flag != 0 && flag != 1)) {
            return code(400);
        }
        Set<String> set = likes.get(msgId);
        if (flag == 1) {
            set.add(userId);
        } else {
            set.remove(userId);
        }
        m.addProperty("likesCount", set.size());
        JsonObject o = code(200);
        o.addProperty("likeCount", set.size());
        return o;
    }

    private JsonObject momentComments(int msgId, int page) {
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> list = momentComments.get(msgId);
        if (list != null) {
            for (JsonObject c : list) {
                JsonObject item = new JsonObject();
                item.add("cUserInfo", userInfo(str(c, "userId")));
                item.add("comment", c);
                items.add(item);
            }
        }
        JsonObject o = page(items, page, "allCount", "commentList");
        o.addProperty("code", list == null ? 404 : 200);
        return o;
    }

    private JsonObject releaseOrDelete(String userId, int msgId, int cid, String textInfo, int flag) {
        JsonObject m = findMoment(msgId);
        if (m == null || !users.containsKey(userId)) {
            return code(400);
        }
        List<JsonObject> list = momentComments.get(msgId);
        if (flag == 1) {
            if (textInfo == null || textInfo.trim().isEmpty()) {
                return code(400);
            }
            JsonObject c = new JsonObject();
            c.addProperty("cid", nextCid++);
            c.addProperty("msgId", msgId);
            c.addProperty("userId", userId);
            c.addProperty("textInfo", textInfo.trim());
            c.addProperty("createdTime", now());
            c.addProperty("delMark", 0);
            list.add(c);
        } else if (flag == 0) {
            JsonObject target = null;
            for (JsonObject c : list) {
                if (c.get("cid").getAsInt() == cid) {
                    target = c;
                }
            }
            if (target == null) {
                return code(404);
            }
            if (!userId.equals(str(target, "userId"))) {
                return code(403);
            }
            list.remove(target);
        } else {
            return code(400);
        }
        m.addProperty("commentsCount", list.size());
        return code(200);
    }

    private JsonObject addFriend(String userId, int relationType, String relationId) {
        if (relationType != 1 || !users.containsKey(userId) || !users.containsKey(relationId) || userId.equals(relationId)) {
            return code(400);
        }
        follows.add(userId + ">" + relationId);
        return code(follows(relationId, userId) ? 201 : 200);
    }

    private JsonObject cancelFriend(String userId, String relationId) {
        if (!follows(userId, relationId)) {
            return code(400);
        }
        follows.remove(userId + ">" + relationId);
        return code(follows(relationId, userId) ? 200 : 202);
    }

    // ---- pages ----

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    synchronized String newsPage(long id) {
        JsonObject n = findNews(id);
        if (n == null) {
            return null;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time(n, "pubDate")));
        return html(str(n, "title"), "<h2>" + esc(str(n, "title")) + "</h2>"
                + "<p>" + esc(str(n, "source")) + " " + date + "</p>"
                + "<img src=\"" + esc(str(n, "thumbnail")) + "\" style=\"width:100%\">"
                + "<p>" + esc(str(n, "desc")) + "</p>");
    }

    synchronized String buildPage(String buildId) {
        for (JsonObject b : builds) {
            if (buildId.equals(str(b, "buildId"))) {
                return html(str(b, "buildName"), "<h2>" + esc(str(b, "buildName")) + "</h2>"
                        + "<p>" + esc(str(b, "location")) + "</p>"
                        + "<img src=\"" + esc(imageUrl(str(b, "thumbnail"))) + "\" style=\"width:100%\">");
            }
        }
        return null;
    }

    String sharePage(String path) {
        return html("分享", "<img src=\"" + esc(imageUrl(path)) + "\" style=\"width:100%\">");
    }
}
