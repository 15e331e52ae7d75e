/*
 * Stand-in for the cocktails REST server, which can't be had here: a small server on a loopback
 * port that serves .../php-api/auth.php/cocktails_users the way RestManager and RemoteCocktailDTO
 * use it. It keeps the records in memory while it runs.
 * GET takes any number of filter[]=column,eq|gt,value (all must hold), order=column and
 * page=number,size, and answers {"cocktails_users":{"columns":[...],"records":[[...],...]}};
 * POST stores a cocktail's JSON and answers its new id; PUT .../{id} stores the changes and answers
 * the count of rows changed. A record written without insertdate gets the time of the write.
 */
package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the cocktail rows from memory: start returns the base URL, getRecords copies the stored
 * rows, and handle holds the same lock as getRecords, so requests run one after another. A GET
 * drops records for each filter[] pair in query order, then sorts, then cuts the page, so
 * page=2,10 yields the 11th to 20th matches and a page past the end yields none. Values compare as
 * numbers when both parse, else as strings, so 10 gt 9 holds. Row values follow COLUMNS order
 * because each record is a LinkedHashMap filled in that order. A RuntimeException while handling
 * answers 400, and any other method answers 405.
 */
public class CocktailServer {

    public static final String PATH = "/php-api/auth.php/cocktails_users";
    public static final List<String> COLUMNS = Arrays.asList("id", "name", "ingredients", "process", "stars",
            "rank", "email", "username", "lang", "insertdate", "visible", "approved", "status");

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Map<String, String>> records = new ArrayList<>();
    private final HttpServer http;
    private long lastId;

    public CocktailServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
    }

    public String start() {
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Map<String, String>> getRecords() {
        return new ArrayList<>(records);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String id = path.length() > PATH.length() ? path.substring(PATH.length() + 1) : null;
            switch (exchange.getRequestMethod()) {
                case "GET":
                    answer = select(exchange.getRequestURI().getRawQuery());
                    break;
                case "POST":
                    answer = insert(readBody(exchange));
                    break;
                case "PUT":
                    answer = update(id, readBody(exchange));
                    break;
                default:
                    exchange.sendResponseHeaders(405, -1);
                    return;
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> body = mapper.readValue(exchange.getRequestBody(), Map.class);
        return body;
    }

    private Map<String, Object> select(String rawQuery) {
        List<Map<String, String>> found = new ArrayList<>(records);
        String order = null;
        int page = 1;
        int size = Integer.MAX_VALUE;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            String key = URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8);
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "";
            if (key.equals("filter[]")) {
                String[] filter = value.split(",", 3);
                found.removeIf(record -> !matches(record.get(filter[0]), filter[1], filter[2]));
            } else if (key.equals("order")) {
                order = value;
            } else if (key.equals("page")) {
                String[] numberSize = value.split(",");
                page = Integer.parseInt(numberSize[0]);
                size = Integer.parseInt(numberSize[1]);
            }
        }
        if (order != null) {
            String column = order;
            found.sort(Comparator.comparing((Map<String, String> record) -> record.get(column),
                    Comparator.nullsFirst(CocktailServer::compare)));
        }
        int from = (int) Math.min(found.size(), (page - 1L) * size);
        int to = (int) Math.min(found.size(), (long) from + size);
        List<List<String>> rows = new ArrayList<>();
        for (Map<String, String> record : found.subList(from, to)) {
            rows.add(new ArrayList<>(record.values()));
        }
        Map<String, Object> table = new LinkedHashMap<>();
        table.put("columns", COLUMNS);
        table.put("records", rows);
        return Map.of("cocktails_users", table);
    }

    private static boolean matches(String stored, String operator, String value) {
        if (stored == null) {
            return false;
        }
        return operator.equals("gt") ? compare(stored, value) > 0 : stored.equals(value);
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private long insert(Map<String, Object> cocktail) {
        Map<String, String> record = new LinkedHashMap<>();
        for (String column : COLUMNS) {
            record.put(column, null);
        }
        write(record, cocktail);
        record.put("id", String.valueOf(++lastId));
        records.add(record);
        return lastId;
    }

    private int update(String id, Map<String, Object> changes) {
        for (Map<String, String> record : records) {
            if (record.get("id").equals(id)) {
                write(record, changes);
                record.put("id", id);
                return 1;
            }
        }
        return 0;
    }

    private static void write(Map<String, String> record, Map<String, Object> cocktail) {
        for (String column : COLUMNS) {
            if (cocktail.containsKey(column)) {
                Object value = cocktail.get(column);
                record.put(column, value == null ? null : String.valueOf(value));
            }
        }
        Object insertdate = cocktail.get("insertdate");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
        if (insertdate instanceof Number) {
            record.put("insertdate", format.format(new Date(((Number) insertdate).longValue())));
        } else if (insertdate == null) {
            record.put("insertdate", format.format(new Date()));
        }
    }
}
