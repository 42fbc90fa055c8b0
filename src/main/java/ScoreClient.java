import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the high-score and invite server whose address is the JAD property "score-server". A
 * request is a POST of text lines; each line of the reply is one table row, its two cells split
 * by a tab. A failed connection throws.
 */
public final class ScoreClient {
    private final MainMidlet midlet;

    public ScoreClient(MainMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Sends the player's nick and score; a score of 0 only asks for the table. Row 0 is {"true",
     * ""} or {"false", error text}, row 1 {your points, your rank}, rows 2 to count + 1 {nick,
     * score} from the top down.
     */
    public String[][] submitScore(int score, int count) throws IOException {
        return post("score", midlet.getAppProperty("gid") + "\n" + score + "\n" + count, count + 2);
    }

    /** Returns {{"true" or "false", the server's reply text}}. */
    public String[][] sendInvite(String phone, String message) throws IOException {
        return post("invite", midlet.getAppProperty("gid") + "\n" + phone + "\n" + message, 1);
    }

    /** Rows the reply leaves out are two empty cells. */
    private String[][] post(String path, String body, int rows) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("score-server") + path);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out = connection.openOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String reply = new String(bytes.toByteArray(), "UTF-8");
            String[][] table = new String[rows][2];
            int pos = 0;
            for (int i = 0; i < rows; i++) {
                int end = reply.indexOf('\n', pos);
                if (end < 0) {
                    end = reply.length();
                }
                String line = pos < end ? reply.substring(pos, end) : "";
                int tab = line.indexOf('\t');
                table[i][0] = tab < 0 ? line : line.substring(0, tab);
                table[i][1] = tab < 0 ? "" : line.substring(tab + 1);
                pos = end + 1;
            }
            return table;
        } finally {
            connection.close();
        }
    }
}
