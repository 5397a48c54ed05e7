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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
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

    /**
     * Any appid, or none, is accepted here, while OpenWeatherMap answers 401 without a valid key.
     */
    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
        }
        String path = exchange.getRequestURI().getPath();
        boolean find = path.endsWith("/find"), imperial = "imperial".equals(query.get("units"));
        String[] city = null;
        double nearest = Double.MAX_VALUE;
        for (String line : cities.subList(1, cities.size())) {
            String[] c = line.split("\t");
            double distance = !find ? (c[0].equals(query.get("id")) ? 0 : nearest) : Math.hypot(
                    Double.parseDouble(c[3]) - Double.parseDouble(query.get("lat")),
                    Double.parseDouble(c[4]) - Double.parseDouble(query.get("lon")));
            if (distance < nearest) {
                city = c;
                nearest = distance;
            }
        }
        String body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        // This stub's find answer lists only the single nearest city, where OpenWeatherMap's find
        // can list several.
        if (city != null && find) {
            body = "{\"list\":[{\"name\":\"" + city[1] + "\",\"id\":" + city[0] + ",\"sys\":{\"country\":\""
                    + city[2] + "\"}}]}";
        } else if (city != null && path.endsWith("/weather")) {
            body = "{\"coord\":{\"lat\":" + city[3] + ",\"lon\":" + city[4] + "},\"sys\":{\"country\":\"" + city[2]
                    + "\"},\"weather\":[" + condition(city[5], city[6], city[7]) + "],\"main\":{\"temp\":"
                    + temperature(city[8], imperial) + ",\"humidity\":" + city[9] + ",\"pressure\":" + city[10]
                    + "},\"wind\":{},\"clouds\":{},\"name\":\"" + city[1] + "\",\"id\":" + city[0] + "}";
        } else if (city != null) {
            String[] forecast = city[11].split(";");
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < Math.min(Integer.parseInt(query.get("cnt")), forecast.length); i++) {
                String[] d = forecast[i].split(",");
                String min = temperature(d[3], imperial), max = temperature(d[4], imperial);
                days.append(i > 0 ? "," : "").append("{\"dt\":").append(Instant.now().getEpochSecond() + i * 86400L)
                        .append(",\"temp\":{\"day\":" + max + ",\"min\":" + min + ",\"max\":" + max + ",\"night\":"
                                + min + ",\"eve\":" + max + ",\"morn\":" + min + "},\"pressure\":" + city[10]
                                + ",\"humidity\":" + city[9] + ",\"clouds\":0,\"weather\":["
                                + condition(d[0], d[1], d[2]) + "]}");
            }
            body = "{\"city\":{\"name\":\"" + city[1] + "\",\"coord\":{\"lat\":" + city[3] + ",\"lon\":" + city[4]
                    + "},\"country\":\"" + city[2] + "\",\"population\":0},\"list\":[" + days + "]}";
        }
        exchange.sendResponseHeaders(city == null ? 404 : 200, body.length());
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }

    private static String condition(String id, String main, String description) {
        return "{\"id\":" + id + ",\"main\":\"" + main + "\",\"description\":\"" + description + "\"}";
    }

    private static String temperature(String celsius, boolean imperial) {
        // Without units=imperial this stub returns Celsius, while OpenWeatherMap's default unit is
        // kelvin.
        return String.valueOf(imperial ? Double.parseDouble(celsius) * 9 / 5 + 32 : Double.parseDouble(celsius));
    }
}
