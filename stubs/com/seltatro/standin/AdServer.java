package com.seltatro.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server of the ad SDK (com.dalsaria.ad) and for the city-by-IP lookup it
 * calls: routes under /ad/ (manifest meta-data com.dalsaria.ad.server). It serves the ads a run or
 * a test puts in {@link #ads}, keeps the show/click reports and device infos it gets, answers the
 * city of {@link #city}, and serves the placeholder ad files of the classpath folder standin/ad/
 * under /ad/files/.
 */
public final class AdServer {
    public static final String FILES = StandIn.BASE + "ad/files/";

    /** Ads of the list by adtype ("1" image, "2" video), each a JSON object as the server sends it. */
    public static final Map<String, List<String>> ads = new ConcurrentHashMap<>();
    /** Show/click reports received (adid, showtimes, clicktimes, adtype and the common params). */
    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** Device infos received. */
    public static final List<Map<String, String>> deviceInfos = new CopyOnWriteArrayList<>();
    public static volatile String city = "Beijing";

    private AdServer() {
    }

    public static synchronized void start() {
        StandIn.route("/ad/", (exchange, p) -> {
            String path = exchange.getRequestURI().getPath().substring("/ad/".length());
            switch (path) {
                case "list": // with no ads of the type, the reply has no ads array
                    List<String> list = ads.getOrDefault(String.valueOf(p.get("adtype")), Collections.emptyList());
                    return "{\"code\":0,\"msg\":\"ok\"" + (list.isEmpty() ? "" : ",\"ads\":[" + String.join(",", list) + "]") + "}";
                case "report":
                    reports.add(p);
                    return "{\"code\":0,\"msg\":\"" + (served(p.get("adid")) ? "available" : "expired") + "\"}";
                case "deviceinfo":
                    deviceInfos.add(p);
                    return "{\"code\":0,\"msg\":\"ok\"}";
                case "location/ip":
                    return "{\"status\":0,\"content\":{\"address_detail\":{\"city\":\"" + city + "\"}}}";
                default:
                    throw new IllegalArgumentException("no such path: " + path);
            }
        });
        try {
            StandIn.server().removeContext("/ad/files/");
        } catch (IllegalArgumentException ignored) {
        }
        StandIn.server().createContext("/ad/files/", AdServer::file);
    }

    /** Whether an ad with this id is still in the list. */
    private static boolean served(String adid) {
        List<String> all = new ArrayList<>();
        for (List<String> list : ads.values()) all.addAll(list);
        for (String ad : all) if (ad.contains("\"adid\":\"" + adid + "\"")) return true;
        return false;
    }

    private static void file(HttpExchange exchange) throws java.io.IOException {
        String name = exchange.getRequestURI().getPath().substring("/ad/files/".length());
        byte[] out = new byte[0];
        int status = 404;
        try (InputStream in = AdServer.class.getResourceAsStream("/standin/ad/" + name)) {
            if (in != null && !name.contains("..")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                in.transferTo(bos);
                out = bos.toByteArray();
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
