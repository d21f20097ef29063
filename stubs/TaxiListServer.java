/*
 * Stand-in for the brand's taxi list server at BuildConfig.BRAND_DOMAIN, which can't be had here.
 * It answers GET /taxi_list/<BRAND>?get_taxi_list=1[&lat=..&lng=..] with {"taxi_list": [...]}, one
 * object a row of stubs/taxi_list.tsv (its first line names the keys), nearest first when lat and
 * lng are given, and 400 when get_taxi_list=1 is missing.
 *
 * Run from the project's folder: java stubs/TaxiListServer.java [port, 8089 by default]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxiListServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs", "taxi_list.tsv"))) {
            if (!line.isBlank()) {
                rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/taxi_list/", exchange -> answer(exchange, rows));
        server.start();
        System.out.println("Taxi list server on http://localhost:" + port + "/taxi_list/");
    }

    private static void answer(HttpExchange exchange, List<String[]> rows) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        if (!"1".equals(query.get("get_taxi_list"))) {
            send(exchange, 400, "{\"error\":\"get_taxi_list=1 is missing\"}");
            return;
        }
        List<String> keys = Arrays.asList(rows.get(0));
        List<String[]> services = new ArrayList<>(rows.subList(1, rows.size()));
        if (query.containsKey("lat") && query.containsKey("lng")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            int latAt = keys.indexOf("lat");
            int lngAt = keys.indexOf("lng");
            services.sort(Comparator.comparingDouble(row -> distance(lat, lng,
                    Double.parseDouble(row[latAt]), Double.parseDouble(row[lngAt]))));
        }
        StringBuilder json = new StringBuilder("{\"taxi_list\":[");
        for (int i = 0; i < services.size(); ++i) {
            json.append(i == 0 ? "{" : ",{");
            for (int k = 0; k < keys.size(); ++k) {
                String value = services.get(i)[k];
                json.append(k == 0 ? "\"" : ",\"").append(keys.get(k)).append("\":")
                        .append(value.matches("-?\\d+(\\.\\d+)?") ? value
                                : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
            json.append('}');
        }
        send(exchange, 200, json.append("]}").toString());
    }

    /**
     * The central angle between two points: it orders them as the distance on the globe does.
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
