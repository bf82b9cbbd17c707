package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stands in for the VMS backend: its REST services under /vms-portal/vms-api/v1 (cameras with their
 * recording, output, PTZ and heatmap; sites and alarm zones; realtime attendance; mobile devices for
 * push) and its OAuth token endpoint POST /vms-portal/oauth/token (form grant_type=password, username,
 * password -> {"access_token","token_type","expires_in"}). State lives in memory in the public
 * fields below; every vms-api call needs "Authorization: Bearer T" with T in {@link #tokens}, else
 * 401; unknown ids give 404; errors carry {"code": .., "message": ..}.
 * <p>
 * Use: {@code BackendServer b = new BackendServer(cameraUrl); b.start(); ... b.stop();} It binds
 * 127.0.0.1 on a free port, {@link #getUrl()} gives "http://127.0.0.1:PORT" (the user's server).
 * Seeded: organization 1; user "operator"/"secret" (role operator); camera 1 (PTZ, audio, output;
 * its playBackUrl is cameraUrl) and camera 2, a people counter that is attendance location 2;
 * site 10 of organization 1 (GET sites/{organizationId}/alarmzones lists an organization's sites)
 * with zones 100 (DISARMED) and 101 (ARMED). POST cameras/search/ takes a JSON object and lists
 * the cameras whose fields equal all of its fields. {@link #addUser} and {@link #addCamera} seed
 * more; cameras and devices are JSON objects with the TO field names.
 */
public class BackendServer {

    public static class User {
        public final String name, password;
        public final long organizationId;
        public final List<String> roles;

        User(String name, String password, long organizationId, List<String> roles) {
            this.name = name;
            this.password = password;
            this.organizationId = organizationId;
            this.roles = roles;
        }
    }

    private static final String API = "/vms-portal/vms-api/v1/";

    public final Map<Long, String> organizations = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> cameras = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<Long, JSONObject> sites = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> zones = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<Long, JSONObject> attendance = new ConcurrentHashMap<>();
    public final Map<Long, JSONObject> devices = new ConcurrentHashMap<>();
    /** Issued tokens -> user name; remove one to revoke it. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Camera ids, one per output activation. */
    public final List<Long> outputActivations = new CopyOnWriteArrayList<>();
    /** Last PTZ move: {cameraId, pan, tilt, zoom}; null before any. */
    public volatile double[] lastPtz;

    private final String cameraUrl;
    private HttpServer server;
    private long nextId = 1000;

    public BackendServer(String cameraUrl) {
        this.cameraUrl = cameraUrl;
        organizations.put(1L, "Main organization");
        addUser("operator", "secret", 1, "operator");
        try {
            addCamera(1, "Entrance", 1).put("ptzEnabled", true).put("audioEnabled", true).put("outputEnabled", true);
            addCamera(2, "Shop counter", 1).put("metadata", "people_counter");
            attendance.put(2L, new JSONObject().put("locationId", 2).put("count", 7).put("capacity", 50));
            sites.put(10L, new JSONObject().put("siteId", 10).put("name", "Headquarters").put("organizationId", 1));
            zones.put(100L, zone(100, "Hall", "DISARMED"));
            zones.put(101L, zone(101, "Storage", "ARMED"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject zone(long id, String name, String state) throws JSONException {
        return new JSONObject().put("zoneId", id).put("siteId", 10).put("name", name).put("state", state);
    }

    public void addUser(String name, String password, long organizationId, String... roles) {
        users.put(name, new User(name, password, organizationId, Arrays.asList(roles)));
    }

    /** A live RTSP camera on cameraUrl; returns its JSON to change more fields. */
    public JSONObject addCamera(long id, String name, long organizationId) throws JSONException {
        JSONObject url = new JSONObject().put("url", cameraUrl).put("urlType", "RTSP")
                .put("streamSource", "CAMERA").put("lan", true).put("seekable", false);
        JSONObject camera = new JSONObject().put("cameraId", id).put("cameraName", name)
                .put("cameraLocation", name).put("organizationId", organizationId).put("resolution", "320x240")
                .put("recordingOnLiveView", false).put("audioEnabled", false).put("ptzEnabled", false)
                .put("outputEnabled", false).put("rotation", 0).put("playBackUrl", url);
        cameras.put(id, camera);
        return camera;
    }

    public boolean isRecording(long cameraId) throws JSONException {
        return cameras.get(cameraId).getBoolean("recordingOnLiveView");
    }

    public String getState(long zoneId) throws JSONException {
        return zones.get(zoneId).getString("state");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vms-portal/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        String method = ex.getRequestMethod();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/vms-portal/oauth/token")) {
                answer = token(method, query(body));
            } else if (path.startsWith(API)) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
                    throw new Fail(401, "Unauthorized");
                }
                List<String> p = new ArrayList<>();
                for (String s : path.substring(API.length()).split("/")) if (!s.isEmpty()) p.add(s);
                answer = api(method + " " + String.join("/", p).replaceAll("/-?\\d+", "/#"),
                        p, query(ex.getRequestURI().getRawQuery()), body);
            } else {
                throw new Fail(404, "No such service");
            }
        } catch (Exception e) {
            code = e instanceof Fail ? ((Fail) e).code : 400;
            answer = "{\"code\":" + code + ",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JSONObject token(String method, Map<String, String> form) throws JSONException {
        User user = users.get(String.valueOf(form.get("username")));
        if (!method.equals("POST") || !"password".equals(form.get("grant_type"))) {
            throw new Fail(400, "Unsupported grant");
        }
        if (user == null || !user.password.equals(form.get("password"))) {
            throw new Fail(401, "Bad credentials");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.name);
        return new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600);
    }

    private Object api(String route, List<String> p, Map<String, String> q, String body) throws JSONException {
        long id = p.size() > 1 && p.get(1).matches("-?\\d+") ? Long.parseLong(p.get(1)) : 0;
        switch (route) {
            case "GET cameras":
                return new JSONArray(cameras.values());
            case "POST cameras/search": {
                JSONObject filter = new JSONObject(body);
                JSONArray found = new JSONArray();
                for (JSONObject camera : cameras.values()) {
                    boolean match = true;
                    for (Iterator<String> it = filter.keys(); it.hasNext(); ) {
                        String key = it.next();
                        match &= String.valueOf(filter.get(key)).equals(String.valueOf(camera.opt(key)));
                    }
                    if (match) found.put(camera);
                }
                return found;
            }
            case "GET sites/#/alarmzones": {
                if (!organizations.containsKey(id)) throw new Fail(404, "No organization " + id);
                JSONArray found = new JSONArray();
                for (JSONObject site : sites.values()) if (site.getLong("organizationId") == id) found.put(site);
                return found;
            }
            case "POST admin/alarmzones/search-with-schedule-state": {
                long siteId = Long.parseLong(q.get("customerSiteId"));
                if (!sites.containsKey(siteId)) throw new Fail(404, "No site " + siteId);
                JSONArray found = new JSONArray();
                for (JSONObject zone : zones.values()) if (zone.getLong("siteId") == siteId) found.put(zone);
                return found;
            }
            case "PUT admin/alarmzones/#/arm":
            case "PUT admin/alarmzones/#/disarm":
            case "PUT admin/alarmzones/#/on-schedule": {
                JSONObject zone = zones.get(Long.parseLong(p.get(2)));
                if (zone == null) throw new Fail(404, "No zone " + p.get(2));
                return zone.put("state", Map.of("arm", "ARMED", "disarm", "DISARMED", "on-schedule", "ON_SCHEDULE").get(p.get(3)));
            }
        }
        if (route.startsWith("POST mobile-devices") || route.startsWith("GET mobile-devices")
                || route.startsWith("PUT mobile-devices") || route.startsWith("DELETE mobile-devices")) {
            return device(route, id, body);
        }
        if (route.equals("GET attendance/locations/#/realtime")) {
            JSONObject info = attendance.get(Long.parseLong(p.get(2)));
            if (info == null) throw new Fail(404, "No location " + p.get(2));
            return info;
        }
        JSONObject camera = cameras.get(id);
        if (!route.startsWith("GET cameras/#") && !route.startsWith("POST cameras/#") && !route.startsWith("PUT cameras/#")) {
            throw new Fail(404, "No such service " + route);
        }
        if (camera == null) throw new Fail(404, "No camera " + id);
        switch (route) {
            case "POST cameras/#/recording/start":
            case "POST cameras/#/recording/stop": {
                boolean start = route.endsWith("start");
                camera.put("recordingOnLiveView", start);
                return new JSONObject().put("recording", start).put("recordId", start ? ++nextId : nextId);
            }
            case "POST cameras/#/output/activate":
                outputActivations.add(id);
                return "";
            case "PUT cameras/#/ptz":
                lastPtz = new double[]{id, Double.parseDouble(q.get("pan")),
                        Double.parseDouble(q.get("tilt")), Double.parseDouble(q.get("zoom"))};
                return "";
            case "GET cameras/#/heatmap":
                return heatmap(q.get("period"));
        }
        throw new Fail(404, "No such service " + route);
    }

    private Object device(String route, long id, String body) throws JSONException {
        if (route.equals("POST mobile-devices")) {
            JSONObject device = new JSONObject(body);
            if (device.optLong("deviceId") == 0) device.put("deviceId", ++nextId);
            devices.put(device.getLong("deviceId"), device);
            return device;
        }
        if (!devices.containsKey(id)) throw new Fail(404, "No device " + id);
        switch (route) {
            case "GET mobile-devices/#":
                return devices.get(id);
            case "PUT mobile-devices/#":
                // An update keeps the stored fields that its body leaves out, such as the token.
                JSONObject device = devices.get(id), update = new JSONObject(body);
                for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    device.put(key, update.get(key));
                }
                return device.put("deviceId", id);
            case "DELETE mobile-devices/#":
                devices.remove(id);
                return "";
        }
        throw new Fail(404, "No such service " + route);
    }

    /** A 32x24 PNG: red to yellow for the last hour, blue to cyan for the day. */
    private static byte[] heatmap(String period) {
        if (!"hour".equals(period) && !"day".equals(period)) throw new Fail(400, "Bad period " + period);
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 24; y++)
                image.setRGB(x, y, "hour".equals(period) ? 0xA0FF0000 | (x * 8) << 8 : 0xA00000FF | (x * 8) << 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
