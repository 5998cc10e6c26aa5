// Local stand-in for the three web hosts the app talks to: its cloud server (Servers.PRODUCTION and
// Servers.DEVELOPMENT, one URL, JSON POST with the commands devicepush, devicepull, recordsync and
// recordpull), OpenWeatherMap current weather by coordinates (/data/2.5/weather) and the WAQI air
// quality feed by coordinates (/feed/geo:LAT;LON/). Point the app at it with the system property
// generalhome.hosts.base set to getBaseUrl().
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Keeps accounts, devices, sessions and records in memory and answers every request from them.
 * Weather and air quality come from a table of real places, picked by the nearest coordinates.
 * Every reply is one line of JSON.
 */
public class HostsStandIn {

    private static final int DEFAULT_PORT = 8765;
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double TOWN_RANGE_KM = 1000.0;

    // Device fields of a devicepush body that are stored and given back by devicepull.
    private static final String[] DEVICE_KEYS = {
            "device_type", "device_addr", "device_fwv", "device_name", "device_bat", "device_per",
            "device_icon", "device_min_settings", "device_max_settings", "user_notif_email", "thi"
    };

    // name, country code, latitude, longitude, temperature (Celsius), humidity (%), AQI
    private static final Place[] PLACES = {
            new Place("Berlin", "DE", 52.5200, 13.4050, 12.0, 71, 28),
            new Place("London", "GB", 51.5074, -0.1278, 11.0, 78, 32),
            new Place("New York", "US", 40.7128, -74.0060, 14.0, 62, 41),
            new Place("Toronto", "CA", 43.6532, -79.3832, 9.0, 70, 30),
            new Place("Sao Paulo", "BR", -23.5505, -46.6333, 22.0, 74, 55),
            new Place("Cairo", "EG", 30.0444, 31.2357, 24.0, 45, 95),
            new Place("Cape Town", "ZA", -33.9249, 18.4241, 18.0, 72, 25),
            new Place("Moscow", "RU", 55.7558, 37.6173, 6.0, 80, 45),
            new Place("Mumbai", "IN", 19.0760, 72.8777, 29.0, 76, 110),
            new Place("Beijing", "CN", 39.9042, 116.4074, 15.0, 50, 120),
            new Place("Tokyo", "JP", 35.6762, 139.6503, 17.0, 65, 48),
            new Place("Sydney", "AU", -33.8688, 151.2093, 19.0, 68, 22),
            new Place("Paris", "FR", 48.8566, 2.3522, 12.0, 74, 35),
            new Place("Madrid", "ES", 40.4168, -3.7038, 16.0, 52, 38),
            new Place("Lisbon", "PT", 38.7223, -9.1393, 18.0, 68, 26),
            new Place("Los Angeles", "US", 34.0522, -118.2437, 21.0, 55, 62),
            new Place("Houston", "US", 29.7604, -95.3698, 24.0, 72, 47),
            new Place("Salvador", "BR", -12.9777, -38.5016, 27.0, 78, 24),
            new Place("Perth", "AU", -31.9505, 115.8605, 20.0, 58, 20),
            new Place("Johannesburg", "ZA", -26.2041, 28.0473, 17.0, 48, 58),
            new Place("Nairobi", "KE", -1.2921, 36.8219, 20.0, 62, 44)
    };

    private final Gson mGson = new Gson();
    private final Map<String, String> mAccounts = new HashMap<>();
    // account (null for pushes made without a login) -> device address -> device
    private final Map<String, Map<String, Device>> mDevices = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private HttpServer mServer;

    public static void main(String[] args) throws IOException {
        HostsStandIn standIn = new HostsStandIn();
        String user = System.getProperty("standin.user", "demo");
        String password = System.getProperty("standin.password", "demo");
        standIn.addAccount(user, password);
        standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Hosts stand-in at " + standIn.getBaseUrl() + ", account " + user + " / " + password);
    }

    public synchronized void addAccount(String username, String password) {
        mAccounts.put(username, password);
    }

    /**
     * Binds to 127.0.0.1 only. Port 0 picks any free port.
     */
    public synchronized void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/server.php", this::handleCloud);
        mServer.createContext("/dev/server.php", this::handleCloud);
        mServer.createContext("/data/2.5/weather", this::handleWeather);
        mServer.createContext("/feed/", this::handleAirQuality);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * For example "http://127.0.0.1:8765", the value for generalhome.hosts.base.
     */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    // Cloud server

    private void handleCloud(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            JsonObject request = mGson.fromJson(readBody(exchange), JsonObject.class);
            String command = request == null ? null : getString(request, "command");
            if ("devicepush".equals(command)) {
                reply = devicePush(request);
            } else if ("devicepull".equals(command)) {
                reply = devicePull(request);
            } else if ("recordsync".equals(command)) {
                reply = recordSync(request);
            } else if ("recordpull".equals(command)) {
                reply = recordPull(request);
            } else {
                reply = failure("unknown command");
            }
        } catch (RuntimeException e) {
            // unparseable JSON or a field of the wrong kind
            reply = failure("invalid request");
        }
        send(exchange, 200, reply);
    }

    /**
     * With credentials they must match an account. Without any (a push made while logged out) the
     * device is stored under no account and the push succeeds.
     */
    private synchronized JsonObject devicePush(JsonObject request) {
        String login = getString(request, "user_login");
        if (login != null && !isValidLogin(login, getString(request, "user_password"))) {
            return failure("invalid login");
        }

        // The credential check sends an empty device address: it only opens a session.
        Device device = null;
        String address = getString(request, "device_addr");
        if (address != null && !address.isEmpty()) {
            Map<String, Device> devices = mDevices.computeIfAbsent(login, key -> new HashMap<>());
            device = devices.computeIfAbsent(address, key -> new Device());
            for (String key : DEVICE_KEYS) {
                if (request.has(key)) {
                    device.fields.add(key, request.get(key));
                }
            }
            // devicepull reads the type as a string
            if (request.has("device_type")) {
                device.fields.addProperty("device_type", request.get("device_type").getAsString());
            }
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("session", openSession(login, device));
        return reply;
    }

    private synchronized JsonObject devicePull(JsonObject request) {
        String login = getString(request, "user_login");
        if (login != null && !isValidLogin(login, getString(request, "user_password"))) {
            return failure("invalid login");
        }

        Map<String, Device> devices = mDevices.get(login);
        Device device = devices == null ? null : devices.get(getString(request, "device_addr"));
        if (device == null) {
            return failure("unknown device");
        }

        JsonObject reply = device.fields.deepCopy();
        reply.addProperty("success", 1);
        reply.addProperty("session", openSession(login, device));
        return reply;
    }

    /**
     * Stores the records under the session's device and acknowledges each timestamp it stored.
     */
    private synchronized JsonObject recordSync(JsonObject request) {
        Session session = mSessions.get(getString(request, "session"));
        if (session == null || session.device == null) {
            return failure("invalid session");
        }

        JsonArray stored = new JsonArray();
        if (request.has("records") && request.get("records").isJsonArray()) {
            for (JsonElement element : request.getAsJsonArray("records")) {
                JsonObject record = element.getAsJsonObject();
                if (!record.has("s")) continue;
                long timestamp = record.get("s").getAsLong();
                session.device.records.put(timestamp, record.deepCopy());
                stored.add(timestamp);
            }
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.add("slist", stored);
        return reply;
    }

    /**
     * Returns the session device's records newer than the timestamp asked for, oldest first.
     * "c" and "v" are sent as whole numbers, which is how the app reads them.
     */
    private synchronized JsonObject recordPull(JsonObject request) {
        Session session = mSessions.get(getString(request, "session"));
        if (session == null || session.device == null) {
            JsonObject reply = failure("invalid session");
            // The app reads the record list even from a failed pull.
            reply.add("records", new JsonArray());
            return reply;
        }

        long after = request.has("timestamp") ? request.get("timestamp").getAsLong() : 0L;
        JsonArray records = new JsonArray();
        for (JsonObject stored : session.device.records.tailMap(after, false).values()) {
            JsonObject record = new JsonObject();
            record.add("s", stored.get("s"));
            record.add("t", stored.has("t") ? stored.get("t") : new JsonPrimitive(0));
            record.add("h", stored.has("h") ? stored.get("h") : new JsonPrimitive(0));
            record.addProperty("c", stored.has("c") ? Math.round(stored.get("c").getAsDouble()) : 0L);
            record.addProperty("v", stored.has("v") ? Math.round(stored.get("v").getAsDouble()) : 0L);
            records.add(record);
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.add("records", records);
        return reply;
    }

    private boolean isValidLogin(String login, String password) {
        return password != null && password.equals(mAccounts.get(login));
    }

    private String openSession(String account, Device device) {
        String id = UUID.randomUUID().toString();
        mSessions.put(id, new Session(account, device));
        return id;
    }

    private static JsonObject failure(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 0);
        reply.addProperty("error", error);
        return reply;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    // OpenWeatherMap: /data/2.5/weather?lat=..&lon=..&appid=..

    private void handleWeather(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            JsonObject error = new JsonObject();
            error.addProperty("cod", "400");
            error.addProperty("message", "wrong latitude or longitude");
            send(exchange, 400, error);
            return;
        }
        Place place = nearestPlace(lat, lon);
        // A point far from every place (the open sea, such as 0,0) has no town: it is named
        // "Globe" with no country, which the app reads as "no location set".
        boolean town = centralAngle(lat, lon, place.lat, place.lon) * EARTH_RADIUS_KM <= TOWN_RANGE_KM;

        JsonObject coord = new JsonObject();
        coord.addProperty("lon", lon);
        coord.addProperty("lat", lat);
        JsonObject main = new JsonObject();
        // Kelvin, as OpenWeatherMap answers when no units are asked for
        main.addProperty("temp", Math.round((place.celsius + 273.15) * 100) / 100.0);
        main.addProperty("humidity", place.humidity);
        JsonObject sys = new JsonObject();
        sys.addProperty("country", town ? place.country : "");

        JsonObject reply = new JsonObject();
        reply.add("coord", coord);
        reply.add("main", main);
        reply.add("sys", sys);
        reply.addProperty("dt", System.currentTimeMillis() / 1000L);
        reply.addProperty("name", town ? place.name : "Globe");
        send(exchange, 200, reply);
    }

    // WAQI: /feed/geo:LAT;LON/?token=..

    private void handleAirQuality(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = "/feed/geo:";
        JsonObject reply = new JsonObject();
        try {
            if (!path.startsWith(prefix)) throw new NumberFormatException(path);
            String[] coordinates = path.substring(prefix.length()).replace("/", "").split(";");
            if (coordinates.length != 2) throw new NumberFormatException(path);
            Place place = nearestPlace(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
            JsonObject data = new JsonObject();
            data.addProperty("aqi", place.aqi);
            reply.addProperty("status", "ok");
            reply.add("data", data);
        } catch (NumberFormatException e) {
            reply.addProperty("status", "error");
            reply.addProperty("data", "Unknown station");
        }
        send(exchange, 200, reply);
    }

    private static Place nearestPlace(double lat, double lon) {
        Place nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Place place : PLACES) {
            double distance = centralAngle(lat, lon, place.lat, place.lon);
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    // Great-circle angle between two points (haversine), in radians.
    private static double centralAngle(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    // HTTP helpers

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
        return values;
    }

    // The body is one line with no line break after it: the app parses each line on its own.
    private void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] body = mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Device {
        final JsonObject fields = new JsonObject();
        // timestamp "s" -> record as pushed
        final TreeMap<Long, JsonObject> records = new TreeMap<>();
    }

    private static class Session {
        final String account;
        final Device device;

        Session(String account, Device device) {
            this.account = account;
            this.device = device;
        }
    }

    private static class Place {
        final String name;
        final String country;
        final double lat;
        final double lon;
        final double celsius;
        final int humidity;
        final int aqi;

        Place(String name, String country, double lat, double lon, double celsius, int humidity, int aqi) {
            this.name = name;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
            this.celsius = celsius;
            this.humidity = humidity;
            this.aqi = aqi;
        }
    }
}
