// Stand-in for the two servers the app calls, which can't be reached here: Geonames' place search
// (ws.geonames.net/searchJSON) and the app's own wiki server (api.sample-server.example/v2:
// findNearbyWikis, logSearch and the thumbnails). It serves the data files beside it over HTTPS
// on 127.0.0.1:443; stubs/hosts, given to the JVM as jdk.net.hosts.file, points both names here,
// and its key is the one the build makes and the test JVM trusts (javax.net.ssl.trustStore).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final File DATA = new File("stubs/server/standin");
    private static final String THUMB_URL = "https://api.sample-server.example/v2/thumbs/thumb.png";
    private static final List<String> loggedSearches = Collections.synchronizedList(new ArrayList<String>());
    private static HttpsServer server;

    /** Starts the server once for this JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/searchJSON", exchange -> answer(exchange, "application/json", searchPlaces(query(exchange))));
        server.createContext("/v2/request.php", exchange -> {
            Map<String, String> query = query(exchange);
            answer(exchange, "application/json", "logSearch".equals(query.get("action")) ? logSearch(query) : findNearbyWikis(query));
        });
        server.createContext("/v2/thumbs/", exchange -> answer(exchange, "image/png", Files.readAllBytes(new File(DATA, "thumb.png").toPath())));
        server.start();
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The searches logged so far, as "q language countryCode". */
    public static List<String> loggedSearches() {
        return loggedSearches;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONArray read(String name) throws IOException {
        try {
            return new JSONArray(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // the places whose name holds each word of q, whatever the case, at most maxRows
    private static JSONObject searchPlaces(Map<String, String> query) throws IOException {
        // Geonames' own search also looks at other attributes of a place, such as country and
        // admin names, and needs a username parameter; here only the name is matched, and every
        // parameter but q and maxRows is ignored.
        List<String> words = Arrays.asList(query.getOrDefault("q", "").toLowerCase(Locale.ROOT).split(" "));
        // Geonames caps maxRows at 1000; no cap is applied here.
        int maxRows = Integer.parseInt(query.getOrDefault("maxRows", "100"));
        JSONArray places = read("places.json");
        JSONArray found = new JSONArray();
        try {
            for (int i = 0; i < places.length() && found.length() < maxRows; i++) {
                if (words.stream().allMatch(places.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT)::contains)) {
                    found.put(places.getJSONObject(i));
                }
            }
            // Geonames also returns totalResultsCount beside the geonames list; only the list
            // comes back here.
            return new JSONObject().put("geonames", found);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // the wikis nearest to lat/lon first, at most maxRows; "null" where a wiki has no title in the
    // language asked for (the app leaves those out itself unless English titles are on)
    private static JSONObject findNearbyWikis(Map<String, String> query) throws IOException {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        String language = query.getOrDefault("language", "en");
        int maxRows = Integer.parseInt(query.getOrDefault("maxRows", "200"));
        JSONArray wikis = read("wikis.json");
        List<JSONObject> results = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < wikis.length(); i++) {
                JSONObject wiki = wikis.getJSONObject(i);
                String title = wiki.optString(language, "null");
                String pageLanguage = title.equals("null") ? "en" : language;
                String pageTitle = title.equals("null") ? wiki.getString("en") : title;
                results.add(new JSONObject()
                        .put("languagetitle", title)
                        .put("entitle", wiki.getString("en"))
                        .put("stars", wiki.getDouble("stars"))
                        .put("latitude", wiki.getDouble("lat"))
                        .put("longitude", wiki.getDouble("lon"))
                        .put("distance", distance(lat, lon, wiki.getDouble("lat"), wiki.getDouble("lon")))
                        .put("url", "https://" + pageLanguage + ".wikipedia.org/wiki/" + pageTitle.replace(' ', '_'))
                        .put("imageThumbUrl", THUMB_URL)
                        .put("fullImageUrl", THUMB_URL)
                        .put("imageSourceCreditsUrl", "https://commons.wikimedia.org/"));
            }
            results.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
            return new JSONObject().put("results", new JSONArray(results.subList(0, Math.min(maxRows, results.size()))));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject logSearch(Map<String, String> query) throws IOException {
        loggedSearches.add(query.get("q") + " " + query.get("language") + " " + query.get("countryCode"));
        try {
            return new JSONObject().put("logged", true);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // great-circle distance in metres
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
