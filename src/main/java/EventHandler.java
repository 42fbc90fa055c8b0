/**
 * A sound player that plays nothing; SoundManager overrides its methods where the Nokia sound API
 * is present.
 */
public class EventHandler {

    public void play(int idx, int gain, int play, int loop) {
    }

    public void stop(int idx, int stop) {
    }

    public void load(byte[][] data) {
    }
    public boolean enabled = false;

    /**
     * Converts each pair of hex digits into one byte, in order; an empty string yields an empty
     * array.
     */
    public static final byte[] hexToBytes(String hex) throws Exception {

        if (hex.length() % 2 != 0) {
            throw new Exception("Must be an even number of hex digits");
        }

        byte[] b = new byte[hex.length() / 2];


        for (int i = 0; i < b.length; i++) {

            String h = hex.substring(i * 2, i * 2 + 2);

            // Integer.parseInt accepts a leading sign, so a pair such as "-1" would otherwise
            // parse.
            if (h.charAt(0) == '-' || h.charAt(0) == '+') {
                throw new Exception("Invalid hex digit: " + h.charAt(0));
            }

            int val;

            try {
                val = Integer.parseInt(h, 16);
            } catch (NumberFormatException e) {
                throw new Exception("Invalid hex digits: " + h);
            }

            // The cast keeps the low 8 bits, so "ff" parses to 255 and is stored as -1.
            b[i] = (byte) val;
        }

        return b;
    }
}
