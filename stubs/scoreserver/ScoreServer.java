import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's outside high-score and invite server, on this machine only: HTTP on a
 * loopback port given on the command line. It keeps each nick's best score in memory and ranks
 * them; an invite is recorded and printed, since the SMS itself is a service it does not rebuild.
 * A request body is text lines; each reply line is a row of two cells split by a tab.
 */
public final class ScoreServer {
    private final Map<String, Integer> best = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/score", exchange -> reply(exchange, scores.score(lines(exchange))));
        server.createContext("/invite", exchange -> reply(exchange, invite(lines(exchange))));
        server.start();
        System.out.println("Score server on http://localhost:" + port + "/");
    }

    /** Lines: nick, score, count. A score of 0 only asks for the table. */
    synchronized String score(String[] lines) {
        int score;
        int count;
        try {
            score = Integer.parseInt(lines[1].trim());
            count = Integer.parseInt(lines[2].trim());
        } catch (RuntimeException e) {
            return "false\tThe request had no score";
        }
        String nick = lines[0].trim();
        if (nick.isEmpty()) {
            return "false\tThe game has no nick";
        }
        if (score > best.getOrDefault(nick, 0)) {
            best.put(nick, score);
        }
        List<Map.Entry<String, Integer>> table = new ArrayList<>(best.entrySet());
        table.sort((a, b) -> b.getValue() - a.getValue());
        int rank = 0;
        for (int i = 0; i < table.size() && rank == 0; i++) {
            if (table.get(i).getKey().equals(nick)) {
                rank = i + 1;
            }
        }
        StringBuilder out = new StringBuilder("true\t\n" + best.getOrDefault(nick, 0) + "\t" + rank);
        for (int i = 0; i < count && i < table.size(); i++) {
            out.append('\n').append(table.get(i).getKey()).append('\t').append(table.get(i).getValue());
        }
        return out.toString();
    }

    /** Lines: nick, phone number, message. */
    static String invite(String[] lines) {
        String phone = lines.length > 1 ? lines[1].trim() : "";
        if (phone.isEmpty()) {
            return "false\tPlease enter your friend's phone number";
        }
        if (!phone.chars().allMatch(Character::isDigit)) {
            return "false\tA phone number has digits only, not " + phone;
        }
        String message = lines.length > 2 ? lines[2] : "";
        System.out.println("SMS to " + phone + " from " + lines[0] + ": " + message);
        return "true\tYour invitation was sent to " + phone;
    }

    private static String[] lines(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString(StandardCharsets.UTF_8).split("\n", -1);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
