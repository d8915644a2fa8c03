// Stand-in for the OpenWeatherMap API 2.5 and the Google Time Zone API, serving a few real cities from cities.json; used by the tests and the start command in place of the internet.
package uk.co.lanvino.besun.stubs;

import com.google.gson.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.zone.ZoneRules;
import java.util.*;

import javax.net.ssl.*;

public class WeatherServer {
    private static final String DATA = "stubs/weather-server/cities.json";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static final Gson GSON = new Gson();
    private static WeatherServer running;

    private final JsonArray cities;
    private final ServerSocket server;
    private final SSLContext serverTls = SSLContext.getInstance("TLS");
    private final SSLContext clientTls = SSLContext.getInstance("TLS");

    /** Starts the stand-in (once per class loader) and points this JVM's HTTP and HTTPS traffic at it. */
    public static synchronized WeatherServer start() throws Exception {
        if (running == null) {
            running = new WeatherServer();
        }
        String port = String.valueOf(running.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        HttpsURLConnection.setDefaultSSLSocketFactory(running.clientTls.getSocketFactory());
        return running;
    }

    private WeatherServer() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        cities = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("cities");
        KeyStore keys = makeKeys();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverTls.init(kmf.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        clientTls.init(null, tmf.getTrustManagers(), null);
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptLoop);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** A fresh self-signed key pair for maps.googleapis.com, made by the JDK's keytool. */
    private static KeyStore makeKeys() throws Exception {
        Path dir = Files.createTempDirectory("weather-stand-in");
        Path file = dir.resolve("keys.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=maps.googleapis.com", "-ext", "SAN=dns:maps.googleapis.com",
                "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        Files.delete(file);
        Files.delete(dir);
        return keys;
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "weather-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> handle(socket));
            } catch (IOException e) {
            }
        }
    }

    /** One proxy connection: a plain absolute-URL GET, or a CONNECT tunnel with a GET inside TLS. */
    private void handle(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30000);
            String[] request = readRequestLine(socket.getInputStream());
            if (!request[0].equals("CONNECT")) {
                answer(socket, request[1]);
                return;
            }
            String established = "HTTP/1.1 200 Connection established\r\n\r\n";
            socket.getOutputStream().write(established.getBytes(StandardCharsets.ISO_8859_1));
            String[] hostPort = request[1].split(":");
            try (SSLSocket tls = (SSLSocket) serverTls.getSocketFactory()
                    .createSocket(socket, hostPort[0], Integer.parseInt(hostPort[1]), true)) {
                tls.setUseClientMode(false);
                answer(tls, readRequestLine(tls.getInputStream())[1]);
            }
        } catch (Exception e) {
            // the client went away or spoke nonsense: just drop the connection
        }
    }

    private void answer(Socket socket, String target) throws IOException {
        target = target.replaceFirst("^https?://[^/]*", "");
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        Map<String, String> query = new HashMap<>();
        for (String pair : (question < 0 ? "" : target.substring(question + 1)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String status = "200 OK";
        JsonObject body;
        try {
            body = route(path, query);
            if (body == null) {
                status = "404 Not Found";
                body = json("cod", "404", "message", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            status = "400 Bad Request";
            body = json("cod", "400", "status", "INVALID_REQUEST", "message", "Bad request: " + e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        socket.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }

    /** Reads the request line and skips the headers (the clients send no body; after CONNECT they wait for us). */
    private static String[] readRequestLine(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String line = reader.readLine();
        for (String header = line; header != null && !header.isEmpty(); header = reader.readLine()) {
            // headers are not needed
        }
        if (line == null || line.split(" ").length < 2) {
            throw new IOException("bad request line: " + line);
        }
        return line.split(" ");
    }

    /**
     * Routes by path alone, whatever host was asked, and reads only q, id, lat, lon, location and
     * timestamp. An appid or key is never checked, and units, lang and cnt are ignored, whereas
     * OpenWeatherMap converts units, translates descriptions and cuts the daily forecast to cnt
     * days.
     */
    private JsonObject route(String path, Map<String, String> query) {
        if (path.equals("/data/2.5/find")) {
            String letters = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement element : cities) {
                JsonObject city = element.getAsJsonObject();
                if (city.get("name").getAsString().toLowerCase(Locale.ROOT).contains(letters)) {
                    found.add(current(city));
                }
            }
            return json("message", "like", "cod", "200", "count", found.size(), "list", found);
        } else if (path.equals("/data/2.5/weather")) {
            JsonObject city = query.containsKey("id") ? byId(query.get("id"))
                    : nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            // An unknown id gets cod 404 in the body but HTTP status 200, because the object
            // returned is not null; OpenWeatherMap answers such a request with HTTP 404.
            return city == null ? json("cod", "404", "message", "Error: Not found city") : current(city);
        } else if (path.equals("/data/2.5/forecast/daily")) {
            JsonObject city = byId(query.get("id"));
            return city == null ? json("cod", "404", "message", "Error: Not found city") : forecast(city);
        } else if (path.equals("/maps/api/timezone/json")) {
            return timeZone(query);
        }
        return null;
    }

    private JsonObject current(JsonObject city) {
        JsonObject now = city.getAsJsonObject("now");
        // Sunrise and sunset are always six hours either side of the city's solar noon, taken from
        // longitude alone at 15 degrees per hour rather than from the sun's real times. For
        // longitude -0.13 the shift is round(-31.2) = -31 s, so noon falls 31 s after 12:00 UTC.
        long noon = utcNoonToday() - Math.round(lon(city) / 15 * 3600);
        JsonObject sys = json("country", city.get("country"), "sunrise", noon - 6 * 3600, "sunset", noon + 6 * 3600);
        // dt is the moment of the request, not the time of a measurement.
        return json("coord", city.get("coord"), "weather", list(now.get("weather")), "main", now.get("main"),
                "wind", now.get("wind"), "dt", Instant.now().getEpochSecond(), "sys", sys,
                "id", city.get("id"), "name", city.get("name"), "cod", 200);
    }

    private JsonObject forecast(JsonObject city) {
        JsonArray days = new JsonArray();
        long dt = utcNoonToday();
        for (JsonElement day : city.getAsJsonArray("days")) {
            JsonObject entry = day.getAsJsonObject().deepCopy();
            entry.add("weather", list(entry.get("weather")));
            entry.addProperty("dt", dt);
            days.add(entry);
            dt += 24 * 3600;
        }
        JsonObject about = json("id", city.get("id"), "name", city.get("name"), "coord", city.get("coord"),
                "country", city.get("country"));
        return json("city", about, "cod", "200", "message", 0, "cnt", days.size(), "list", days);
    }

    /** The nearest city's zone at the given instant, with offsets from java.time. */
    private JsonObject timeZone(Map<String, String> query) {
        String[] location = query.get("location").split(",");
        // Any position, however far from every stored city, gets the nearest city's zone, so the
        // ZERO_RESULTS status of Google's Time Zone API never appears.
        JsonObject city = nearest(Double.parseDouble(location[0].trim()), Double.parseDouble(location[1].trim()));
        String zoneId = city.get("timezone").getAsString();
        // A missing timestamp falls back to now, whereas Google's Time Zone API requires one and
        // answers INVALID_REQUEST without it.
        Instant at = query.containsKey("timestamp")
                ? Instant.ofEpochSecond(Long.parseLong(query.get("timestamp"))) : Instant.now();
        ZoneRules rules = ZoneId.of(zoneId).getRules();
        int raw = rules.getStandardOffset(at).getTotalSeconds();
        int dst = rules.getOffset(at).getTotalSeconds() - raw;
        String name = TimeZone.getTimeZone(zoneId).getDisplayName(dst != 0, TimeZone.LONG, Locale.US);
        return json("dstOffset", dst, "rawOffset", raw, "status", "OK", "timeZoneId", zoneId, "timeZoneName", name);
    }

    private JsonObject byId(String id) {
        for (JsonElement city : cities) {
            if (city.getAsJsonObject().get("id").getAsString().equals(id)) {
                return city.getAsJsonObject();
            }
        }
        return null;
    }

    /** The city closest to the position (in plain degrees: good enough for a handful of far-apart cities). */
    private JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : cities) {
            JsonObject city = element.getAsJsonObject();
            double dLat = city.getAsJsonObject("coord").get("lat").getAsDouble() - lat;
            double distance = dLat * dLat + (lon(city) - lon) * (lon(city) - lon);
            if (distance < bestDistance) {
                best = city;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static double lon(JsonObject city) {
        return city.getAsJsonObject("coord").get("lon").getAsDouble();
    }

    private static long utcNoonToday() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond() + 12 * 3600;
    }

    private static JsonArray list(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** A JSON object from key, value, key, value...; values are JSON elements, numbers or strings. */
    private static JsonObject json(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }
}
