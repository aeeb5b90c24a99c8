/*
 * Stand-in for the book server the app talks to. It serves, on 127.0.0.1:
 *   GET  /oauth/token                          device token for the app's Basic auth key and password
 *   POST /allegro/login                        login with userLogin, hashPass and the device token
 *   GET  /api/users/<userId>/files/            the user's book list (header X-API-KEY: device token)
 *   PUT  /api/users/<userId>/files/<bookId>    metadata upload (reading progress, notes, bookmarks)
 *   GET  /download/<userId>/<bookId>           the EPUB, signed with ?timestamp=&hash=
 *   GET  /covers/<bookId>                      cover images
 * JSON is read and written with Gson. Users and books come from users.properties and books.properties in
 * the data folder (default stubs/books); all other state lives in memory and starts empty on each start.
 */
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookServer {

    /** The credentials the app sends as Basic auth for a device token (Api.AUTHENTICATION_*). */
    static final String API_KEY = "YOUR_API_KEY", API_PASSWORD = "YOUR_API_PASSWORD";
    /** Writes null values too: a book without metadata is listed with "metadata": null. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path dir;
    private final Properties users = new Properties(), books = new Properties();
    /** device token -> id of the user who logged in with it ("" before a login) */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** userId + "/" + bookId -> metadata object of the last PUT */
    private final Map<String, Object> metadata = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        BookServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Book server on http://127.0.0.1:" + s.getPort() + "/ with data from " + s.dir.toAbsolutePath());
    }

    /** Data folder: system property bookserver.dir, else stubs/books under the working directory. */
    public static BookServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("bookserver.dir", "stubs/books")));
    }

    public static BookServer start(int port, Path dataDir) throws IOException {
        return new BookServer(port, dataDir);
    }

    private BookServer(int port, Path dataDir) throws IOException {
        dir = dataDir;
        try (Reader u = Files.newBufferedReader(dir.resolve("users.properties"), StandardCharsets.UTF_8);
             Reader b = Files.newBufferedReader(dir.resolve("books.properties"), StandardCharsets.UTF_8)) {
            users.load(u);
            books.load(b);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
            if (method.equals("GET") && p.length == 2 && p[0].equals("oauth") && p[1].equals("token")) {
                deviceToken(ex);
            } else if (method.equals("POST") && p.length == 2 && p[0].equals("allegro") && p[1].equals("login")) {
                login(ex);
            } else if (p.length >= 4 && p[0].equals("api") && p[1].equals("users") && p[3].equals("files")) {
                String userId = p[2];
                if (!userId.equals(tokens.get(header(ex, "X-API-KEY")))) {
                    sendJson(ex, 401, error("401", "Nieprawidłowy klucz API"));
                } else if (method.equals("GET") && p.length == 4) {
                    List<Object> list = new ArrayList<>();
                    for (String bookId : userBooks(userId)) {
                        list.add(bookJson(ex, userId, bookId));
                    }
                    sendJson(ex, 200, list);
                } else if (method.equals("PUT") && p.length == 5) {
                    upload(ex, userId, p[4]);
                } else {
                    sendJson(ex, 405, error("405", "Nieobsługiwana metoda"));
                }
            } else if (method.equals("GET") && p.length == 3 && p[0].equals("download")) {
                download(ex, p[1], p[2]);
            } else if (method.equals("GET") && p.length == 2 && p[0].equals("covers") && books.containsKey(p[1] + ".cover")) {
                send(ex, 200, "image/png", Files.readAllBytes(dir.resolve(books.getProperty(p[1] + ".cover"))));
            } else {
                sendJson(ex, 404, error("404", "Nie znaleziono"));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 400, error("400", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    /** Basic auth with the app's key and password gives a new device token. */
    private void deviceToken(HttpExchange ex) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (API_KEY + ":" + API_PASSWORD).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(header(ex, "Authorization"))) {
            sendJson(ex, 401, error("401", "Nieprawidłowe dane uwierzytelniające urządzenia"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, "");
        sendJson(ex, 200, Map.of("access_token", token));
    }

    /** An unknown device token is a plain 401 (the app fetches a new one), wrong login/hash is code 9000. */
    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = form.getOrDefault("access_token", "");
        if (!tokens.containsKey(token)) {
            sendJson(ex, 401, error("401", "Nieprawidłowy token urządzenia"));
            return;
        }
        String[] user = userRow(form.getOrDefault("userLogin", ""));
        if (user == null || !user[1].equals(form.get("hashPass"))) {
            sendJson(ex, 401, error("9000", "Nieprawidłowy login lub hasło"));
            return;
        }
        tokens.put(token, user[0]);
        sendJson(ex, 200, Map.of("userId", user[0]));
    }

    /** Keeps the metadata of the body; id, provider, title, author and links stay the server's. */
    private void upload(HttpExchange ex, String userId, String bookId) throws IOException {
        if (!userBooks(userId).contains(bookId)) {
            sendJson(ex, 404, error("404", "Brak książki " + bookId));
            return;
        }
        JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!body.isJsonObject()) {
            throw new IllegalArgumentException("Oczekiwano obiektu JSON");
        }
        JsonElement meta = body.getAsJsonObject().get("metadata");
        if (meta != null && !meta.isJsonNull()) {
            metadata.put(userId + "/" + bookId, meta);
        }
        sendJson(ex, 200, bookJson(ex, userId, bookId));
    }

    /** The hash must be hex SHA-256 of timestamp + provider + userId; a wrong one gets a .txt file. */
    private void download(HttpExchange ex, String userId, String bookId) throws IOException {
        if (!userBooks(userId).contains(bookId)) {
            sendJson(ex, 404, error("404", "Brak książki " + bookId));
            return;
        }
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String timestamp = q.getOrDefault("timestamp", "");
        String expected = sha256Hex(timestamp + books.getProperty(bookId + ".provider") + userId);
        if (timestamp.isEmpty() || !expected.equalsIgnoreCase(q.getOrDefault("hash", ""))) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=brak_autoryzacji.txt");
            send(ex, 200, "application/epub+zip", "Brak autoryzacji do pobrania pliku.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = books.getProperty(bookId + ".file");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file);
        send(ex, 200, "application/epub+zip", Files.readAllBytes(dir.resolve(file)));
    }

    /** One list entry; URLs point back at the host the request was sent to. */
    private Map<String, Object> bookJson(HttpExchange ex, String userId, String bookId) {
        String base = "http://" + header(ex, "Host") + "/";
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", bookId);
        b.put("title", books.getProperty(bookId + ".title"));
        b.put("author", books.getProperty(bookId + ".author"));
        b.put("image", base + "covers/" + bookId);
        b.put("provider", books.getProperty(bookId + ".provider"));
        b.put("links", Map.of("EPUB", base + "download/" + userId + "/" + bookId));
        b.put("metadata", metadata.get(userId + "/" + bookId));
        return b;
    }

    /** users.properties: login=userId;passwordHash;bookId,bookId */
    private String[] userRow(String login) {
        String row = users.getProperty(login);
        return row == null ? null : (row + ";;").split(";", -1);
    }

    private List<String> userBooks(String userId) {
        for (String login : users.stringPropertyNames()) {
            String[] row = userRow(login);
            if (row[0].equals(userId)) {
                return row[2].isEmpty() ? List.of() : List.of(row[2].split(","));
            }
        }
        return List.of();
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseQuery(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static String sha256Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
