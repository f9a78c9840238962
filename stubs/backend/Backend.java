/*
 * Stand-in for the WordPress backend that the app talks to (a JWT login and the event-tickets REST
 * endpoints of data/apis/), which can't be reached from here. A small HTTP server on 127.0.0.1 that
 * loads its users, events and tickets from stubs/backend/data.json, then changes them in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Backend {
    private final HttpServer server;
    private final JsonObject data;
    /** Tokens this server issued, each with the user it was issued to. */
    private final Map<String, JsonObject> tokens = new HashMap<>();

    /** Starts the server on 127.0.0.1 and the given port; 0 takes any free port. */
    public static Backend start(int port) throws IOException {
        return new Backend(port, "stubs/backend/data.json");
    }

    private Backend(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement ticket : data.getAsJsonArray("tickets")) {
            for (JsonElement element : ticket.getAsJsonObject().getAsJsonArray("attendees")) {
                JsonObject attendee = element.getAsJsonObject();
                attendee.add("ticket_id", ticket.getAsJsonObject().get("id"));
                attendee.add("post_id", ticket.getAsJsonObject().get("post_id"));
                attendee.add("provider", ticket.getAsJsonObject().get("provider"));
                attendee.addProperty("checked_timestamp", epochSeconds(attendee.get("checked_timestamp").getAsString()));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wp-json/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer(exchange, 500, message("internal_error", e.toString()));
            }
        });
        server.start();
    }

    /** The base URL of the app's API on this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wp-json/";
    }

    public void stop() {
        server.stop(0);
    }

    /** "today HH:mm" or "yyyy-MM-dd HH:mm" in local time, or a number of seconds, as epoch seconds. */
    private static long epochSeconds(String time) {
        if (time.startsWith("today ")) {
            return LocalDate.now().atTime(LocalTime.parse(time.substring(6))).atZone(ZoneId.systemDefault()).toEpochSecond();
        }
        if (time.contains(" ")) {
            return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(ZoneId.systemDefault()).toEpochSecond();
        }
        return Long.parseLong(time);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/wp-json/".length()).replaceAll("/+$", "");
        String method = exchange.getRequestMethod();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (method.equals("POST")) {
            // Only form-encoded bodies are read into parameters. A JSON body, which the WordPress
            // REST API also accepts, is not parsed here.
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }

        String route = method + " " + path;
        switch (route) {
            case "POST jwt-auth/v1/token":
                login(exchange, params);
                return;
            case "GET tribe/tickets/v1/my_events":
            case "GET tribe/tickets/v1/tickets":
            case "GET tribe/tickets/v1/qr":
            case "POST tribe/tickets/v1/toggle_check_in":
                break;
            default:
                answer(exchange, 404, message("rest_no_route", "No route was found matching the URL and request method"));
                return;
        }
        JsonObject user = tokens.get(bearerToken(exchange));
        if (user == null) {
            answer(exchange, 401, message("rest_forbidden", "Sorry, you are not allowed to do that."));
            return;
        }
        switch (route) {
            case "GET tribe/tickets/v1/my_events":
                myEvents(exchange, user);
                break;
            case "GET tribe/tickets/v1/tickets":
                tickets(exchange, params);
                break;
            case "GET tribe/tickets/v1/qr":
                qrCheckIn(exchange, params);
                break;
            default:
                toggleCheckIn(exchange, params);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String loginKey = params.get("login_key");
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            boolean byKey = loginKey != null && !loginKey.isEmpty() && loginKey.equals(user.get("login_key").getAsString());
            boolean byPassword = loginKey == null && user.get("username").getAsString().equals(params.get("username"))
                    && user.get("password").getAsString().equals(params.get("password"));
            if (byKey || byPassword) {
                // The token is a random UUID that holds only until this process stops, not a
                // signed JWT as the WordPress JWT login issues.
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject body = new JsonObject();
                body.addProperty("token", token);
                body.add("user_email", user.get("user_email"));
                body.add("user_display_name", user.get("user_display_name"));
                if (byKey) {
                    body.add("active_events", eventsOf(user));
                }
                answer(exchange, 200, body);
                return;
            }
        }
        answer(exchange, 403, message("[jwt_auth] invalid_credentials", "The login details are not correct."));
    }

    private JsonArray eventsOf(JsonObject user) {
        JsonArray events = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("events")) {
            for (JsonElement event : data.getAsJsonArray("events")) {
                if (event.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    private void myEvents(HttpExchange exchange, JsonObject user) throws IOException {
        JsonObject body = new JsonObject();
        body.add("active_events", eventsOf(user));
        answer(exchange, 200, body);
    }

    private void tickets(HttpExchange exchange, Map<String, String> params) throws IOException {
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "10"));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        String eventId = params.get("include_post");
        JsonArray all = new JsonArray();
        for (JsonElement ticket : data.getAsJsonArray("tickets")) {
            if (eventId == null || ticket.getAsJsonObject().get("post_id").getAsString().equals(eventId)) {
                all.add(ticket);
            }
        }
        JsonArray onPage = new JsonArray();
        for (long i = (long) (page - 1) * perPage; i < all.size() && i < (long) page * perPage; i++) {
            onPage.add(all.get((int) i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("total", all.size());
        body.add("tickets", onPage);
        body.addProperty("total_pages", (all.size() + perPage - 1) / perPage);
        answer(exchange, 200, body);
    }

    private JsonObject findAttendee(String id, String securityCode) {
        for (JsonElement ticket : data.getAsJsonArray("tickets")) {
            for (JsonElement element : ticket.getAsJsonObject().getAsJsonArray("attendees")) {
                JsonObject attendee = element.getAsJsonObject();
                if (attendee.get("id").getAsString().equals(id)
                        && (securityCode == null || attendee.get("security_code").getAsString().equals(securityCode))) {
                    return attendee;
                }
            }
        }
        return null;
    }

    private void qrCheckIn(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject attendee = findAttendee(params.get("ticket_id"), params.getOrDefault("security_code", ""));
        if (attendee == null) {
            answer(exchange, 404, message("ticket_not_found", "Ticket not found"));
        } else if (attendee.get("checked_in").getAsBoolean()) {
            answer(exchange, 400, message("ticket_already_checked_in", "Already checked in!"));
        } else {
            attendee.addProperty("checked_in", true);
            attendee.addProperty("checked_timestamp", Instant.now().getEpochSecond());
            JsonObject body = new JsonObject();
            body.addProperty("msg", "Checked in!");
            answer(exchange, 201, body);
        }
    }

    private void toggleCheckIn(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject attendee = findAttendee(params.get("attendee_id"), null);
        if (attendee == null || !attendee.get("post_id").getAsString().equals(params.get("event_id"))) {
            answer(exchange, 404, message("attendee_not_found", "Attendee not found"));
            return;
        }
        boolean checkedIn = !attendee.get("checked_in").getAsBoolean();
        attendee.addProperty("checked_in", checkedIn);
        attendee.addProperty("checked_timestamp", checkedIn ? Instant.now().getEpochSecond() : 0);
        JsonObject body = new JsonObject();
        body.addProperty("toggled", true);
        body.addProperty("checkin_status", checkedIn);
        body.addProperty("msg", checkedIn ? "Checked in" : "Checked out");
        answer(exchange, 200, body);
    }

    private static String bearerToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    /**
     * Error bodies here hold only code and message, while WordPress REST errors also carry a data
     * object with the HTTP status.
     */
    private static JsonObject message(String code, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", text);
        return body;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int at = pair.indexOf('=');
                String name = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8");
                params.put(name, at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
