/*
 * Stand-in for the game's score server, which can't be had here: a small HTTP server that keeps
 * the posted race times in memory and answers the two requests the game sends.
 *   POST /mobile/addScore.php    body "&NN=name&TT=ms": 1-based place among the kept times when
 *                                within the first 10, else 0; "er" without NN or a numeric TT
 *   POST /mobile/viewScores.php  the 10 best as "&t1&t2...&n1&n2..." (times, then names)
 * Start: java stubs/scoreserver/ScoreServer.java [PORT]   (8090 unless given)
 * The game reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package scoreserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    private static final int BOARD = 10;
    private static final String CHARSET = "ISO-8859-1";

    private final List<Long> times = new ArrayList<Long>();
    private final List<String> names = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = start(port);
        System.out.println("Score server on port " + server.getAddress().getPort());
    }

    /** Starts a server with an empty board on port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile/addScore.php", exchange -> reply(exchange, scores.add(form(exchange))));
        server.createContext("/mobile/viewScores.php", exchange -> reply(exchange, scores.view()));
        server.start();
        return server;
    }

    synchronized String add(Map<String, String> form) {
        String name = form.get("NN");
        long time;
        try {
            time = Long.parseLong(form.get("TT"));
        } catch (NumberFormatException e) {
            return "er";
        }
        if (name == null) {
            return "er";
        }
        int place = 0;
        while (place < times.size() && times.get(place) <= time) {
            place++;
        }
        times.add(place, time);
        names.add(place, name);
        return place < BOARD ? Integer.toString(place + 1) : "0";
    }

    synchronized String view() {
        StringBuilder timePart = new StringBuilder();
        StringBuilder namePart = new StringBuilder();
        for (int i = 0; i < times.size() && i < BOARD; i++) {
            timePart.append('&').append(times.get(i));
            namePart.append('&').append(names.get(i));
        }
        return timePart.append(namePart).toString();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString(CHARSET).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), CHARSET));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(CHARSET);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
