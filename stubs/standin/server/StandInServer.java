// Stand-in for the outside servers the code calls (they do not answer here): one local HTTP server
// (JDK com.sun.net.httpserver) on 127.0.0.1 at an ephemeral port. StandInServer.start() starts it
// once and returns its base URL, e.g. "http://127.0.0.1:40123"; the app's URL settings point there.
// Answers are computed from the request and three small data files read relative to the working
// directory (the project root): stubs/standin/server/weather-stations.csv, elevation-points.csv and
// airports.csv.
//
// Endpoints (any path prefix is accepted):
//   GET .../forecastrss?lat=<deg>&lon=<deg>[&format=json][&u=f|c]
//       weather (Yahoo-style JSON) of the station nearest to lat/lon:
//       {"location":{city,region,country,lat,long,timezone_id},
//        "current_observation":{"wind":{chill,direction,speed},
//          "atmosphere":{humidity,visibility,pressure,rising},"astronomy":{sunrise,sunset},
//          "condition":{text,code,temperature},"pubDate":<epoch s>},
//        "forecasts":[{day,date,low,high,text,code}]}
//       u=f (the default): °F, mph, miles, pressure in inHg (decimal); u=c: °C, km/h, km, mbar.
//       Wind chill is worked out from temperature and wind; sunrise and sunset for the request's
//       position on today's date in the station's time zone ("6:24 am").
//   GET .../elevation/xml?locations=<lat>,<lng>[&key=..]
//       <ElevationResponse><status>OK</status><result><location><lat/><lng/></location>
//       <elevation>metres of the nearest known point</elevation>
//       <resolution>metres from the request to that point</resolution></result></ElevationResponse>
//   GET .../airports/nearest?lat=<deg>&lon=<deg>
//       the five airports of airports.csv nearest to lat/lon, in the file's order:
//       [{"id","name","lat","lon"}, ...]
//   GET .../airports/weather?id=<identifier>
//       that airport's observation: {"id","pressure"} with the pressure in inHg; 404 for an unknown id
//   A request without a readable position answers 400 (INVALID_REQUEST for elevation).
package standin.server;

import ca.rmen.sunrisesunset.SunriseSunset;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class StandInServer {
    static final Path DATA_DIR = Paths.get("stubs", "standin", "server");
    private static final double EARTH_RADIUS_M = 6371008.8;

    private static HttpServer server;
    private static String baseUrl;
    private static List<String[]> airports;

    private StandInServer() {
    }

    /** Starts the server the first time; returns its base URL (no trailing slash). */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            List<String[]> stations = readCsv(DATA_DIR.resolve("weather-stations.csv"));
            List<String[]> points = readCsv(DATA_DIR.resolve("elevation-points.csv"));
            airports = readCsv(DATA_DIR.resolve("airports.csv"));
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            httpServer.createContext("/", exchange -> handle(exchange, stations, points));
            httpServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it: started
            // from a daemon thread, the server does not keep the JVM alive after a run or test.
            Thread starter = new Thread(httpServer::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = httpServer;
            baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort();
            return baseUrl;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange, List<String[]> stations, List<String[]> points) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/forecastrss")) {
                double[] position = {parse(query.get("lat")), parse(query.get("lon"))};
                if (Double.isNaN(position[0]) || Double.isNaN(position[1])) {
                    send(exchange, 400, "application/json", "{\"error\":\"lat and lon are required\"}");
                } else {
                    boolean metric = "c".equalsIgnoreCase(query.get("u"));
                    send(exchange, 200, "application/json", weather(nearest(stations, position), position, metric));
                }
            } else if (path.endsWith("/elevation/xml")) {
                // The key parameter is ignored here, unlike the Elevation API, which refuses a
                // request without a valid key.
                double[] position = parseLocation(query.get("locations"));
                if (position == null) {
                    send(exchange, 400, "text/xml",
                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse><status>INVALID_REQUEST</status></ElevationResponse>");
                } else {
                    send(exchange, 200, "text/xml", elevation(nearest(points, position), position));
                }
            } else if (path.endsWith("/airports/nearest")) {
                double[] position = {parse(query.get("lat")), parse(query.get("lon"))};
                if (Double.isNaN(position[0]) || Double.isNaN(position[1])) {
                    send(exchange, 400, "application/json", "{\"error\":\"lat and lon are required\"}");
                } else {
                    send(exchange, 200, "application/json", nearestAirports(position));
                }
            } else if (path.endsWith("/airports/weather")) {
                String[] airport = null;
                for (String[] row : airports) {
                    if (row[0].equals(query.get("id")))
                        airport = row;
                }
                if (airport == null) {
                    send(exchange, 404, "application/json", "{\"error\":\"unknown airport\"}");
                } else {
                    send(exchange, 200, "application/json", "{\"id\":" + quote(airport[0]) + ",\"pressure\":" + airport[4] + "}");
                }
            } else {
                send(exchange, 404, "text/plain", "unknown endpoint " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static String weather(String[] station, double[] position, boolean metric) {
        TimeZone zone = TimeZone.getTimeZone(station[3]);
        double temperatureC = Double.parseDouble(station[6]);
        double highC = Double.parseDouble(station[7]);
        double lowC = Double.parseDouble(station[8]);
        double windKph = Double.parseDouble(station[9]);
        double visibilityKm = Double.parseDouble(station[12]);
        double pressureMb = Double.parseDouble(station[13]);
        double chillC = windChillC(temperatureC, windKph);

        Calendar today = Calendar.getInstance(zone, Locale.US);
        Calendar[] sun = SunriseSunset.getSunriseSunset(today, position[0], position[1]);
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        clock.setTimeZone(zone);
        String sunrise = sun == null ? "" : clock.format(sun[0].getTime()).toLowerCase(Locale.US);
        String sunset = sun == null ? "" : clock.format(sun[1].getTime()).toLowerCase(Locale.US);
        // Only today's forecast is sent, reusing the current condition; Yahoo's answer lists ten
        // days.
        Calendar midnight = (Calendar) today.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
        weekday.setTimeZone(zone);
        String day = weekday.format(today.getTime());

        String pressure = metric ? String.format(Locale.US, "%.1f", pressureMb)
                : String.format(Locale.US, "%.2f", pressureMb * 0.0295299830714);
        // woeid is always 0 and region and country are empty here; Yahoo fills them for the
        // location.
        return "{\"location\":{\"city\":" + quote(station[0]) + ",\"region\":\"\",\"woeid\":0,\"country\":\"\""
                + ",\"lat\":" + station[1] + ",\"long\":" + station[2] + ",\"timezone_id\":" + quote(station[3]) + "},"
                + "\"current_observation\":{"
                + "\"wind\":{\"chill\":" + temperature(chillC, metric) + ",\"direction\":" + station[10]
                + ",\"speed\":" + Math.round(metric ? windKph : windKph / 1.609344) + "},"
                + "\"atmosphere\":{\"humidity\":" + station[11] + ",\"visibility\":"
                + String.format(Locale.US, "%.1f", metric ? visibilityKm : visibilityKm / 1.609344)
                + ",\"pressure\":" + pressure + ",\"rising\":" + station[14] + "},"
                + "\"astronomy\":{\"sunrise\":" + quote(sunrise) + ",\"sunset\":" + quote(sunset) + "},"
                + "\"condition\":{\"text\":" + quote(station[4]) + ",\"code\":" + station[5]
                + ",\"temperature\":" + temperature(temperatureC, metric) + "},"
                + "\"pubDate\":" + System.currentTimeMillis() / 1000 + "},"
                + "\"forecasts\":[{\"day\":" + quote(day) + ",\"date\":" + midnight.getTimeInMillis() / 1000
                + ",\"low\":" + temperature(lowC, metric) + ",\"high\":" + temperature(highC, metric)
                + ",\"text\":" + quote(station[4]) + ",\"code\":" + station[5] + "}]}";
    }

    /** North American wind chill (°C, km/h); the air temperature where it does not apply. */
    private static double windChillC(double temperatureC, double windKph) {
        if (temperatureC > 10 || windKph <= 4.8) {
            return temperatureC;
        }
        double v = Math.pow(windKph, 0.16);
        return 13.12 + 0.6215 * temperatureC - 11.37 * v + 0.3965 * temperatureC * v;
    }

    private static long temperature(double celsius, boolean metric) {
        return Math.round(metric ? celsius : celsius * 9 / 5 + 32);
    }

    private static String elevation(String[] point, double[] position) {
        double distance = distanceMetres(position, new double[]{Double.parseDouble(point[1]), Double.parseDouble(point[2])});
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n <status>OK</status>\n <result>\n"
                + "  <location>\n   <lat>" + position[0] + "</lat>\n   <lng>" + position[1] + "</lng>\n  </location>\n"
                + "  <elevation>" + point[3] + "</elevation>\n"
                + "  <resolution>" + String.format(Locale.US, "%.1f", distance) + "</resolution>\n"
                + " </result>\n</ElevationResponse>\n";
    }

    private static String nearestAirports(double[] position) {
        List<String[]> nearest = new ArrayList<>(airports);
        nearest.sort((a, b) -> Double.compare(distanceMetres(position, new double[]{Double.parseDouble(a[2]), Double.parseDouble(a[3])}),
                distanceMetres(position, new double[]{Double.parseDouble(b[2]), Double.parseDouble(b[3])})));
        nearest = nearest.subList(0, Math.min(5, nearest.size()));
        StringBuilder json = new StringBuilder("[");
        for (String[] airport : airports) {
            if (nearest.contains(airport)) {
                json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(airport[0]))
                        .append(",\"name\":").append(quote(airport[1])).append(",\"lat\":").append(airport[2])
                        .append(",\"lon\":").append(airport[3]).append("}");
            }
        }
        return json.append("]").toString();
    }

    private static String[] nearest(List<String[]> rows, double[] position) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] row : rows) {
            double distance = distanceMetres(position, new double[]{Double.parseDouble(row[1]), Double.parseDouble(row[2])});
            if (distance < bestDistance) {
                bestDistance = distance;
                best = row;
            }
        }
        return best;
    }

    static double distanceMetres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double[] parseLocation(String value) {
        if (value == null) {
            return null;
        }
        // Only the first of several |-separated locations is answered; the Elevation API returns
        // one result per location.
        String[] parts = value.split("\\|")[0].split(",");
        if (parts.length != 2) {
            return null;
        }
        double lat = parse(parts[0]);
        double lng = parse(parts[1]);
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    private static double parse(String value) {
        if (value == null) {
            return Double.NaN;
        }
        try {
            double number = Double.parseDouble(value.trim());
            return Double.isInfinite(number) ? Double.NaN : number;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static List<String[]> readCsv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
