/**
 * The game's clips, each a short placeholder tone in the Nokia tone format that SoundManager hands
 * to Sound, kept as hex: 0 title and menu music, 1 stage music, 2 ending, 3 unused, 4 hit, 5 boss
 * shot, 6 super power, 7 item pickup, 8 defeat.
 */
public final class SoundData {
    public static byte[][] data;

    private static final String[] CLIPS = {
        "024A3A4004000C98C2282A83082A8000",
        "024A3A4004000C98C3082C82682C8000",
        "024A3A4004000A98C22430422000",
        "024A3A4004000698C34800",
        "024A3A4004000698C23000",
        "024A3A4004000698C26C00",
        "024A3A4004000898C30C38C000",
        "024A3A4004000898C350390000",
        "024A3A4004000898C2AC228000"};

    /**
     * Fills data with the clips. A clip that fails to decode ends the loop and leaves the rest
     * null.
     */
    public SoundData() {
        data = new byte[CLIPS.length][];
        try {
            for (int i = 0; i < CLIPS.length; i++) {
                data[i] = EventHandler.hexToBytes(CLIPS[i]);
            }
        } catch (Exception e) {
        }
    }
}
