// Stand-in for every outside service the app talks to, as one program on this machine:
//   http://127.0.0.1:8089/api   the game's REST API (RetroManager.RetroBribelixService) and
//                               /api/pusher/auth, the Pusher channel authorizer
//   ws://127.0.0.1:8090/app/<key>  the Pusher service (see Pusher)
//   http://127.0.0.1:8089/ads   the ad server (RetroManager.RetroPebbleService)
//   http://127.0.0.1:8089/logs  the log intake (Logentries); GET /logs reads it back
//   http://127.0.0.1:8089/hit/  the measurement hit (Gemius); GET /hits reads it back
//   http://127.0.0.1:8089/web/  the web pages the app links to (FAQ, home, terms, ads, shares)
//   http://127.0.0.1:8089/img/  the pictures the replies name
// In memory; the questions and the rest of its content come from standin-data.json.
package com.bribelix.stubs.server;

import com.bribelix.models.AdResponse;
import com.bribelix.models.AppResponse;
import com.bribelix.models.DeviceTokenRequest;
import com.bribelix.models.ForgotPasswordRequest;
import com.bribelix.models.GameAnswerRequest;
import com.bribelix.models.GameRequest;
import com.bribelix.models.LogOutRequest;
import com.bribelix.models.SettingsRequest;
import com.bribelix.models.UserRequest;
import com.bribelix.models.UserResponse;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The stand-in server: main() runs it until stopped; tests call startOnce(). Every /api call runs
 * under this object's lock, so Accounts and Games need no locking of their own.
 */
public final class StandInServer implements HttpHandler {

    static final String HOST = "127.0.0.1";
    static final int HTTP_PORT = 8089;
    static final int PUSHER_PORT = 8090;
    static final String BASE = "http://" + HOST + ":" + HTTP_PORT;

    /** The client's JSON naming: snake_case fields, @SerializedName names as written. */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .disableHtmlEscaping()
            .create();

    /** What GET /control/ping answers, so that a second start can tell a running stand-in. */
    private static final String PING = "bribelix-stand-in";

    /** A reply: the HTTP status and the body to write as JSON. */
    static final class Reply {
        final int status;
        final Object body;

        private Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** Errors read like a UserResponse: {status, code, message}. */
        static Reply error(int status, String code, String message) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "error");
            body.put("code", code);
            body.put("message", message);
            return new Reply(status, body);
        }
    }

    private static StandInServer running;

    private final StandInData data;
    private final Accounts accounts;
    private final Pusher pusher;
    private final Games games;
    private final HttpServer http;
    private String appStatus;
    private String appMessage;
    private final List<Map<String, Object>> logs = new ArrayList<>();
    private final List<Map<String, Object>> hits = new ArrayList<>();

    public static void main(String[] args) throws InterruptedException {
        if (!startOnce()) {
            System.out.println("A stand-in server already runs at " + BASE + " and ws://" + HOST + ":" + PUSHER_PORT);
            return;
        }
        System.out.println("Stand-in servers running:");
        System.out.println("  API        " + BASE + "/api   (pusher auth " + BASE + "/api/pusher/auth)");
        System.out.println("  Pusher     ws://" + HOST + ":" + PUSHER_PORT + "/app/" + running.data.pusherKey);
        System.out.println("  Ads        " + BASE + "/ads/ad/...");
        System.out.println("  Log intake " + BASE + "/logs   (GET /logs reads it back, ?format=text)");
        System.out.println("  Hits       " + BASE + "/hit/...   (GET /hits reads them back, ?format=text)");
        System.out.println("  Web pages  " + BASE + "/web/faq|home|terms");
        for (StandInData.Account a : running.data.accounts) {
            System.out.println("  Demo account " + a.email + " / " + a.password + (a.invitable ? "" : " (not invitable)"));
        }
        System.out.println("Stop with Ctrl-C.");
        Thread.currentThread().join();
    }

    /**
     * Starts the stand-in in this process, once. Answers true when it runs here, false when another
     * stand-in already serves the ports (then that one is used); throws when something else holds
     * them.
     */
    public static synchronized boolean startOnce() {
        if (running != null) {
            return true;
        }
        if (standInAnswers()) {
            return false;
        }
        try {
            running = new StandInServer();
            return true;
        } catch (IOException e) {
            // Perhaps another process is starting one right now.
            for (int i = 0; i < 50; i++) {
                if (standInAnswers()) {
                    return false;
                }
                sleep(100);
            }
            throw new IllegalStateException("Ports " + HTTP_PORT + " and " + PUSHER_PORT
                    + " are taken by something other than the stand-in", e);
        }
    }

    private StandInServer() throws IOException {
        data = StandInData.load();
        appStatus = data.app.status;
        appMessage = data.app.message;
        accounts = new Accounts(data);
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
        pusher = new Pusher(new InetSocketAddress(HOST, PUSHER_PORT), data.pusherKey, data.pusherSecret);
        games = new Games(data, accounts, pusher);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-http");
                t.setDaemon(true);
                return t;
            }
        }));
        pusher.start();
        // The WebSocket server opens its port on its own thread: wait until it listens.
        boolean listening = false;
        for (int i = 0; i < 100 && !listening && pusher.startError == null; i++) {
            sleep(50);
            try (Socket probe = new Socket(HOST, PUSHER_PORT)) {
                listening = true;
            } catch (IOException notYet) {
                // not yet
            }
        }
        sleep(100);
        if (!listening || pusher.startError != null) {
            http.stop(0);
            throw new BindException("Pusher port " + PUSHER_PORT + ": " + pusher.startError);
        }
        http.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 500;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/api/")) {
                Reply reply;
                synchronized (this) {
                    reply = api(method, path.substring("/api".length()), query, body, exchange.getRequestHeaders());
                }
                status = reply.status;
                send(exchange, status, "application/json; charset=utf-8", GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ads/ad/") && "GET".equals(method)) {
                Reply reply = ad(path.substring("/ads/ad/".length()).split("/"));
                status = reply.status;
                send(exchange, status, "application/json; charset=utf-8", GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
            } else if ((path.equals("/logs") || path.startsWith("/logs/")) && "POST".equals(method)) {
                status = 200;
                keepLog(path, exchange.getRequestHeaders(), body);
                send(exchange, status, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/hit/")) {
                status = 200;
                keepHit(path, query, exchange.getRequestHeaders());
                send(exchange, status, "image/gif", Gif.PIXEL);
            } else if ((path.equals("/logs") || path.equals("/hits")) && "GET".equals(method)) {
                status = 200;
                readBack(exchange, path.equals("/logs") ? logs : hits, query);
            } else if (path.startsWith("/web/")) {
                status = web(exchange, path.substring("/web/".length()), query);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] png = image(path.substring("/img/".length(), path.length() - ".png".length()));
                status = png == null ? 404 : 200;
                send(exchange, status, png == null ? "text/plain" : "image/png", png == null ? new byte[0] : png);
            } else if (path.startsWith("/control/")) {
                status = control(exchange, method, path.substring("/control/".length()), body);
            } else {
                status = 404;
                send(exchange, status, "text/plain; charset=utf-8", ("Not here: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
            System.out.println("[stand-in] " + method + " " + path + " -> " + status);
        }
    }

    // --- /api ---

    private Reply api(String method, String path, String query, byte[] body, Headers headers) {
        String[] segments = path.substring(1).split("/");
        String id = null;
        if (segments.length >= 2 && segments[0].equals("games")) {
            id = segments[1];
            segments[1] = "*";
        } else if (segments.length == 3 && segments[0].equals("users") && segments[2].equals("profile")) {
            id = segments[1];
            segments[1] = "*";
        }
        String route = method + " /" + String.join("/", segments);
        String json = new String(body, StandardCharsets.UTF_8);
        try {
            switch (route) {
                case "POST /signup":
                    return accounts.signup(parse(json, UserRequest.class));
                case "POST /login":
                    return accounts.login(parse(json, UserRequest.class));
                case "POST /forgotpassword":
                    return accounts.forgotPassword(parse(json, ForgotPasswordRequest.class));
                case "POST /register":
                case "POST /logout":
                case "POST /users/profile/complete":
                case "POST /users/profile":
                case "GET /users/friends":
                case "GET /users/leaderboard":
                case "GET /users/invites":
                case "GET /users/*/profile":
                case "GET /app":
                case "POST /games":
                case "GET /games/*":
                case "POST /games/*/answer":
                case "POST /games/*/accept":
                case "POST /games/*/reject":
                case "POST /games/*/abort":
                case "POST /games/*/sms":
                case "POST /pusher/auth":
                    String token = bearer(headers);
                    Accounts.Account me = accounts.byToken(token);
                    if (me == null) {
                        return Reply.error(401, "UNAUTHORIZED", "Je sessie is verlopen; meld je opnieuw aan.");
                    }
                    return authorized(route, me, token, id, query, json);
                default:
                    return Reply.error(404, "NOT_FOUND", "Onbekend: " + method + " " + path);
            }
        } catch (JsonParseException e) {
            return Reply.error(400, "INVALID_JSON", String.valueOf(e.getMessage()));
        }
    }

    private Reply authorized(String route, Accounts.Account me, String token, String id, String query, String json) {
        switch (route) {
            case "POST /register":
                return accounts.registerDevice(me, parse(json, DeviceTokenRequest.class));
            case "POST /logout":
                return accounts.logout(me, token, parse(json, LogOutRequest.class));
            case "POST /users/profile/complete":
                return accounts.completeProfile(me, token, parse(json, UserResponse.class));
            case "POST /users/profile":
                return accounts.settings(me, parse(json, SettingsRequest.class));
            case "GET /users/friends":
                return Reply.ok(accounts.friends(me));
            case "GET /users/leaderboard":
                String ranking = params(query).get("ranking");
                if (ranking != null && !Accounts.isRanking(ranking)) {
                    return Reply.error(400, "UNKNOWN_RANKING", "Onbekende rangschikking: " + ranking);
                }
                return Reply.ok(accounts.leaderboard(ranking == null ? Accounts.OVERALL : ranking));
            case "GET /users/invites":
                return Reply.ok(games.invites(me));
            case "GET /users/*/profile":
                Accounts.Account other = accounts.get(id);
                if (other == null) {
                    return Reply.error(404, "UNKNOWN_USER", "Die speler bestaat niet.");
                }
                UserResponse profile = accounts.profile(me, other);
                if (other != me) {
                    games.describeDuel(me, other, profile);
                }
                return Reply.ok(profile);
            case "GET /app":
                return Reply.ok(app());
            case "POST /games":
                return games.create(me, parse(json, GameRequest.class));
            case "GET /games/*":
                return games.get(me, id);
            case "POST /games/*/answer":
                return games.answer(me, id, parse(json, GameAnswerRequest.class));
            case "POST /games/*/accept":
                return games.accept(me, id);
            case "POST /games/*/reject":
                return games.reject(me, id);
            case "POST /games/*/abort":
                return games.abort(me, id);
            case "POST /games/*/sms":
                return games.sms(me, id);
            default: // "POST /pusher/auth"
                return pusherAuth(me, params(json));
        }
    }

    /** Status, price and game types; the next episode is the next 19:30. */
    private AppResponse app() {
        AppResponse app = new AppResponse();
        app.status = appStatus;
        app.message = appMessage == null || appMessage.isEmpty() ? null : appMessage;
        app.metadata = app.new MetaData();
        app.metadata.price = app.new Price();
        app.metadata.price.text = data.app.price.text;
        app.metadata.price.image = BASE + "/img/price.png";
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        ZonedDateTime episode = now.with(LocalTime.of(19, 30)).withSecond(0).withNano(0);
        if (!episode.isAfter(now)) {
            episode = episode.plusDays(1);
        }
        app.timestamp = now.toEpochSecond();
        app.nextEpisode = episode.toEpochSecond();
        app.availableGameTypes = data.app.gameTypes.toArray(new String[0]);
        return app;
    }

    /**
     * Pusher's HttpAuthorizer posts socket_id and channel_name as a form. A player of the duel gets
     * the signed auth and the channel_data naming them as presence member.
     */
    private Reply pusherAuth(Accounts.Account me, Map<String, String> form) {
        String socketId = form.get("socket_id");
        String channel = form.get("channel_name");
        if (socketId == null || channel == null) {
            return Reply.error(400, "INSUFFICIENT_DATA", "socket_id en channel_name ontbreken.");
        }
        if (!games.mayJoin(me, channel)) {
            return Reply.error(403, "FORBIDDEN", "Geen speler van " + channel + ".");
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", me.name());
        info.addProperty("thumbnail_url", BASE + "/img/avatar/" + me.id + "-thumb.png");
        JsonObject channelData = new JsonObject();
        channelData.addProperty("user_id", me.id);
        channelData.add("user_info", info);
        Map<String, String> auth = new LinkedHashMap<>();
        auth.put("auth", pusher.authenticate(socketId, channel, channelData.toString()));
        auth.put("channel_data", channelData.toString());
        return Reply.ok(auth);
    }

    // --- /ads/ad/<slot>/<format>/... ---

    private Reply ad(String[] segments) {
        if (segments.length < 2) {
            return Reply.error(404, "NOT_FOUND", "Geen advertentieplaats.");
        }
        String slot = segments[0].contains("-duel") ? "duel" : segments[0].contains("-vrijspel") ? "free" : "tv";
        String format = adFormat(segments[1]);
        if (format == null) {
            return Reply.error(404, "NOT_FOUND", "Onbekend formaat " + segments[1]);
        }
        AdResponse ad = new AdResponse();
        ad.src = BASE + "/img/ad/" + slot + "-" + format + ".png";
        ad.url = BASE + "/web/ad?slot=" + slot + "&format=" + format;
        return Reply.ok(ad);
    }

    private static String adFormat(String segment) {
        switch (segment) {
            case "mobile.splash":
                return "splash";
            case "MOBAPPLB640-150":
                return "banner";
            case "XAMR":
                return "rectangle";
            default:
                return null;
        }
    }

    // --- /logs and /hit ---

    private void keepLog(String path, Headers headers, byte[] body) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("time", LocalDateTime.now().toString());
        entry.put("path", path);
        // AndroidLogger sends its token in this header; a token in the path is taken too.
        String token = path.length() > "/logs/".length() ? path.substring("/logs/".length()) : headers.getFirst("X-Logentries-Token");
        entry.put("token", token);
        List<String> lines = new ArrayList<>();
        for (String line : new String(body, StandardCharsets.UTF_8).split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        entry.put("lines", lines);
        synchronized (logs) {
            logs.add(entry);
        }
    }

    private void keepHit(String path, String query, Headers headers) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("time", LocalDateTime.now().toString());
        entry.put("path", path);
        entry.put("params", params(query));
        entry.put("user_agent", headers.getFirst("User-Agent"));
        synchronized (hits) {
            hits.add(entry);
        }
    }

    /** JSON, or one line per entry with ?format=text. */
    private void readBack(HttpExchange exchange, List<Map<String, Object>> entries, String query) throws IOException {
        synchronized (entries) {
            if ("text".equals(params(query).get("format"))) {
                StringBuilder text = new StringBuilder();
                for (Map<String, Object> entry : entries) {
                    text.append(entry.values()).append('\n');
                }
                send(exchange, 200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(entries).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // --- /web and /img ---

    private int web(HttpExchange exchange, String page, String query) throws IOException {
        String title;
        String body;
        String[] parts = page.split("/");
        synchronized (this) {
            StandInData.Page fixed = data.pages.get(page);
            if (fixed != null) {
                title = fixed.title;
                body = fixed.body + (query == null ? "" : " (" + params(query) + ")");
            } else if (parts.length == 2 && parts[0].equals("game") && games.game(parts[1]) != null) {
                Games.Game g = games.game(parts[1]);
                title = "Spel " + g.id + " (" + g.type + ")";
                body = player(g.first) + (g.second == null ? "" : "; " + player(g.second));
            } else if (parts.length == 2 && parts[0].equals("badge") && accounts.badge(parts[1]) != null) {
                title = accounts.badge(parts[1]).name;
                body = accounts.badge(parts[1]).description;
            } else {
                send(exchange, 404, "text/html; charset=utf-8", html("Niet gevonden", page).getBytes(StandardCharsets.UTF_8));
                return 404;
            }
        }
        send(exchange, 200, "text/html; charset=utf-8", html(title, body).getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    private static String player(Games.Player p) {
        String name = p.account.name().isEmpty() ? "Speler " + p.account.id : p.account.name();
        return name + ": " + p.total() + " punten";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>";
    }

    /** avatar/<id>[-thumb], badge/<id>[-overlay], ad/<slot>-<format>, price, share/<game id>. */
    private byte[] image(String name) {
        String[] parts = name.split("/");
        String last = parts[parts.length - 1];
        synchronized (this) {
            if (parts.length == 2 && parts[0].equals("avatar")) {
                boolean thumb = last.endsWith("-thumb");
                String id = thumb ? last.substring(0, last.length() - "-thumb".length()) : last;
                return accounts.get(id) == null ? null : Png.picture(thumb ? 64 : 256, thumb ? 64 : 256, "avatar" + id, false);
            }
            if (parts.length == 2 && parts[0].equals("badge")) {
                boolean overlay = last.endsWith("-overlay");
                String id = overlay ? last.substring(0, last.length() - "-overlay".length()) : last;
                return accounts.badge(id) == null ? null : Png.picture(overlay ? 256 : 128, overlay ? 256 : 128, id, overlay);
            }
            if (parts.length == 2 && parts[0].equals("share")) {
                return games.game(last) == null ? null : Png.picture(200, 200, "share" + last, true);
            }
        }
        if (parts.length == 2 && parts[0].equals("ad") && last.contains("-")) {
            String format = last.substring(last.indexOf('-') + 1);
            switch (format) {
                case "splash":
                    return Png.picture(640, 960, last, false);
                case "banner":
                    return Png.picture(640, 150, last, false);
                case "rectangle":
                    return Png.picture(300, 250, last, false);
                default:
                    return null;
            }
        }
        return name.equals("price") ? Png.picture(256, 256, "price", true) : null;
    }

    // --- /control: ping, the app status (e.g. maintenance), a device token read-back ---

    private int control(HttpExchange exchange, String method, String what, byte[] body) throws IOException {
        if (what.equals("ping")) {
            send(exchange, 200, "text/plain", PING.getBytes(StandardCharsets.UTF_8));
            return 200;
        }
        if (what.equals("app") && "POST".equals(method)) {
            Map<?, ?> change = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
            synchronized (this) {
                if (change != null && change.get("status") != null) {
                    appStatus = String.valueOf(change.get("status"));
                }
                if (change != null && change.containsKey("message")) {
                    appMessage = change.get("message") == null ? null : String.valueOf(change.get("message"));
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(app()).getBytes(StandardCharsets.UTF_8));
            }
            return 200;
        }
        if (what.equals("devices") && "GET".equals(method)) {
            // Read-back: the device tokens registered (POST /api/register) by the bearer's account.
            synchronized (this) {
                Accounts.Account a = accounts.byToken(bearer(exchange.getRequestHeaders()));
                int status = a == null ? 401 : 200;
                send(exchange, status, "application/json; charset=utf-8",
                        GSON.toJson(a == null ? new ArrayList<String>() : a.deviceTokens).getBytes(StandardCharsets.UTF_8));
                return status;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
        return 404;
    }

    // --- helpers ---

    private static <T> T parse(String json, Class<T> type) {
        return json.trim().isEmpty() ? null : GSON.fromJson(json, type);
    }

    private static String bearer(Headers headers) {
        String authorization = headers.getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()).trim() : null;
    }

    /** Form or query parameters, decoded. */
    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    params.put(pair, "");
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean standInAnswers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/control/ping").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200 && PING.equals(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The measurement hit's answer: a transparent 1x1 GIF. */
    private static final class Gif {
        static final byte[] PIXEL = {
                'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'
        };
    }
}
