/*
 * Stand-in for the OpenWeatherMap service that weatherlib calls, which can't be reached here.
 * It answers the library's city search by coordinates, current weather and daily forecast from
 * the cities in cities.tsv beside it. The library's requests reach it as an HTTP proxy.
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpenWeatherMapStandIn {

    private final List<String> cities = Files.readAllLines(Paths.get("stubs/weatherservice/cities.tsv"));
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public OpenWeatherMapStandIn() throws IOException {
        server.createContext("/data/2.5/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
        }
        String path = exchange.getRequestURI().getPath();
        boolean imperial = "imperial".equals(query.get("units"));
        String[] city = null;
        double nearest = Double.MAX_VALUE;
        for (String line : cities.subList(1, cities.size())) {
            String[] c = line.split("\t");
            double distance = path.endsWith("/find") ? Math.hypot(Double.parseDouble(c[3])
                    - Double.parseDouble(query.get("lat")), Double.parseDouble(c[4]) - Double.parseDouble(query.get("lon")))
                    : c[0].equals(query.get("id")) ? 0 : Double.MAX_VALUE;
            if (distance < nearest) {
                city = c;
                nearest = distance;
            }
        }
        String body;
        if (city == null) {
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else if (path.endsWith("/find")) {
            body = String.format("{\"list\":[{\"name\":\"%s\",\"id\":%s,\"sys\":{\"country\":\"%s\"}}]}",
                    city[1], city[0], city[2]);
        } else if (path.endsWith("/weather")) {
            body = String.format(Locale.ROOT, "{\"coord\":{\"lat\":%s,\"lon\":%s},\"sys\":{\"country\":\"%s\"},"
                    + "\"weather\":[%s],\"main\":{\"temp\":%.1f,\"humidity\":%s,\"pressure\":%s},\"wind\":{},"
                    + "\"clouds\":{},\"name\":\"%s\",\"id\":%s}", city[3], city[4], city[2],
                    condition(city[5], city[6], city[7]), temperature(city[8], imperial), city[9], city[10],
                    city[1], city[0]);
        } else {
            StringBuilder days = new StringBuilder();
            String[] forecast = city[11].split(";");
            for (int i = 0; i < Math.min(Integer.parseInt(query.get("cnt")), forecast.length); i++) {
                String[] d = forecast[i].split(",");
                double min = temperature(d[3], imperial), max = temperature(d[4], imperial);
                days.append(i > 0 ? "," : "").append(String.format(Locale.ROOT, "{\"dt\":%d,\"temp\":{\"day\":%.1f,"
                        + "\"min\":%.1f,\"max\":%.1f,\"night\":%.1f,\"eve\":%.1f,\"morn\":%.1f},\"pressure\":%s,"
                        + "\"humidity\":%s,\"clouds\":0,\"weather\":[%s]}", Instant.now().getEpochSecond() + i * 86400L,
                        (min + max) / 2, min, max, min, max, min, city[10], city[9], condition(d[0], d[1], d[2])));
            }
            body = String.format("{\"city\":{\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"country\":\"%s\","
                    + "\"population\":0},\"list\":[%s]}", city[1], city[3], city[4], city[2], days);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(city == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String condition(String id, String main, String description) {
        return "{\"id\":" + id + ",\"main\":\"" + main + "\",\"description\":\"" + description + "\",\"icon\":\"\"}";
    }

    private static double temperature(String celsius, boolean imperial) {
        double c = Double.parseDouble(celsius);
        return imperial ? c * 9 / 5 + 32 : c;
    }
}
