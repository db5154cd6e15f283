/*
 * Stand-in for the app's backend, which cannot be had here. JDK only, all state in memory:
 * accounts and profiles, a song catalogue read from stubs/data (songs.csv, singers.csv, files/),
 * each user's favourites and recently played, recommendations, singer pages, splash info and the
 * files themselves. The QQ/Weibo/Baidu sign-in services are not rebuilt: only the backend's
 * callback pages they redirect to are served. Pages are counted from 1.
 * Start: java stubs/server/MusicServer.java [port]   (from the project's root; port 8080 by default)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MusicServer {
    static final int PAGE_SIZE = 5;
    static final Path DATA = Path.of("stubs", "data");

    record Song(String file, String title, String artist, String singerId) {}

    static class User {
        final int id;
        final Map<String, String> profile = new LinkedHashMap<>();
        final String password;
        final String key = UUID.randomUUID().toString().replace("-", "");
        final LinkedList<Song> favorites = new LinkedList<>();
        final LinkedList<Song> recent = new LinkedList<>();

        User(int id, String email, String password, String name) {
            this.id = id;
            this.password = password;
            for (String field : new String[]{"email", "name", "sex", "address", "qq", "likeSinger", "signature"}) {
                profile.put(field, "");
            }
            profile.put("email", email);
            profile.put("name", name);
        }
    }

    final List<Song> songs = new ArrayList<>();
    final Map<String, String[]> singers = new HashMap<>();
    final Map<String, User> byEmail = new HashMap<>();
    final Map<String, User> byKey = new HashMap<>();
    final Map<String, Integer> plays = new HashMap<>();

    MusicServer() throws IOException {
        for (String line : Files.readAllLines(DATA.resolve("songs.csv")).stream().skip(1).toList()) {
            String[] f = line.split(",");
            songs.add(new Song(f[0], f[1], f[2], f[3]));
        }
        for (String line : Files.readAllLines(DATA.resolve("singers.csv")).stream().skip(1).toList()) {
            String[] f = line.split(",");
            singers.put(f[0], f);
        }
    }

    public static HttpServer start(int port) throws IOException {
        MusicServer state = new MusicServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                state.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("MusicServer on http://localhost:" + port + "/");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        User user = byKey.get(p.getOrDefault("userKey", ""));
        if (path.startsWith("/files/")) {
            Path file = DATA.resolve("files").resolve(Path.of(path.substring(7)).getFileName());
            send(exchange, Files.isRegularFile(file) ? 200 : 404, Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0]);
            return;
        }
        if (path.startsWith("/auth/")) {
            send(exchange, 200, userInfo(path.substring(6).replace("callback", ""), p.getOrDefault("code", "")));
            return;
        }
        String json;
        switch (path) {
            case "/user/register" -> json = register(p);
            case "/user/login" -> {
                User u = byEmail.get(p.getOrDefault("email", ""));
                json = u == null || !u.password.equals(p.get("password"))
                        ? data(null, "邮箱或密码错误") : data(u, "登录成功");
            }
            case "/user/info" -> json = data(user, user == null ? "请先登录" : "");
            case "/user/update" -> json = update(user, p);
            case "/song/favorites" -> json = songs(user == null ? List.of() : user.favorites, p, base);
            case "/song/recent" -> json = songs(user == null ? List.of() : user.recent, p, base);
            case "/song/recommend" -> json = songs(recommend(user), p, base);
            case "/song/play", "/song/favorite" -> {
                Song song = find(p.getOrDefault("url", ""));
                boolean play = path.equals("/song/play");
                if (song == null || play && !Files.isRegularFile(DATA.resolve("files").resolve(song.file)) || !play && user == null) {
                    send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (play) {
                    plays.merge(song.file, 1, Integer::sum);
                }
                if (user != null) {
                    LinkedList<Song> list = play ? user.recent : user.favorites;
                    list.remove(song);
                    list.addFirst(song);
                }
                json = "{\"message\":\"\"}";
            }
            case "/singer" -> {
                String[] singer = singers.get(p.getOrDefault("singerId", ""));
                if (singer == null) {
                    send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                List<Song> own = songs.stream().filter(s -> s.singerId.equals(singer[0])).toList();
                int hotness = 0;
                for (Song s : own) {
                    hotness += plays.getOrDefault(s.file, 0);
                    for (User u : byEmail.values()) {
                        hotness += u.favorites.contains(s) ? 1 : 0;
                    }
                }
                json = songs(own, p, base).replace("{\"songs\"", "{\"singerInfo\":{\"name\":" + q(singer[1])
                        + ",\"avatarUrl\":" + q(base + "files/" + singer[2]) + ",\"hotness\":" + hotness + "},\"songs\"");
            }
            case "/splash" -> json = "{\"imageUrl\":" + q(base + "files/splash.png") + "}";
            default -> {
                send(exchange, 404, new byte[0]);
                return;
            }
        }
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    String register(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (email.isEmpty() || p.getOrDefault("password", "").isEmpty() || p.getOrDefault("name", "").isEmpty()) {
            return data(null, "请填写邮箱、密码和昵称");
        }
        if (byEmail.containsKey(email)) {
            return data(null, "该邮箱已注册");
        }
        return data(add(email, p.get("password"), p.get("name")), "注册成功");
    }

    User add(String email, String password, String name) {
        User u = new User(byKey.size() + 1, email, password, name);
        byEmail.put(email, u);
        byKey.put(u.key, u);
        return u;
    }

    String update(User user, Map<String, String> p) {
        if (user == null) {
            return data(null, "请先登录");
        }
        String email = p.getOrDefault("email", user.profile.get("email"));
        User owner = byEmail.get(email);
        if (email.isEmpty() || owner != null && owner != user) {
            return data(user, "该邮箱已注册");
        }
        byEmail.remove(user.profile.get("email"));
        byEmail.put(email, user);
        for (String field : user.profile.keySet()) {
            user.profile.put(field, p.getOrDefault(field, user.profile.get(field)));
        }
        return data(user, "保存成功");
    }

    /** Songs the user has not yet made favourites, the profile's liked singer first, else in catalogue order. */
    List<Song> recommend(User user) {
        String liked = user == null ? "" : user.profile.get("likeSinger");
        return songs.stream()
                .filter(s -> user == null || !user.favorites.contains(s))
                .sorted(Comparator.comparing((Song s) -> !s.artist.equals(liked)))
                .toList();
    }

    /** The callback page of a sign-in service: a user per service and code, none without a code. */
    byte[] userInfo(String service, String code) {
        String key = "", name = "", message = "授权失败";
        if (!code.isEmpty()) {
            String email = service + ":" + code;
            if (!byEmail.containsKey(email)) {
                add(email, UUID.randomUUID().toString(), service + "用户" + code);
            }
            key = byEmail.get(email).key;
            name = byEmail.get(email).profile.get("name");
            message = "登录成功";
        }
        return ("{\"userinfo\":{\"userkey\":" + q(key) + ",\"username\":" + q(name) + ",\"message\":" + q(message) + "}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    Song find(String url) {
        String file = url.substring(url.lastIndexOf('/') + 1);
        return songs.stream().filter(s -> s.file.equals(file)).findFirst().orElse(null);
    }

    String data(User user, String message) {
        StringBuilder json = new StringBuilder("{\"data\":{\"message\":" + q(message));
        if (user != null) {
            json.append(",\"id\":").append(user.id).append(",\"userKey\":").append(q(user.key));
            user.profile.forEach((k, v) -> json.append(',').append(q(k)).append(':').append(q(v)));
        }
        return json.append("}}").toString();
    }

    String songs(List<Song> list, Map<String, String> p, String base) {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        StringBuilder json = new StringBuilder("{\"songs\":[");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            Song s = list.get(i);
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"title\":").append(q(s.title))
                    .append(",\"artist\":").append(q(s.artist)).append(",\"singerId\":").append(q(s.singerId))
                    .append(",\"url\":").append(q(base + "files/" + s.file)).append('}');
        }
        return json.append("]}").toString();
    }

    static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    static Map<String, String> params(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
