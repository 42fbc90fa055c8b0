import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.nokia.mid.sound.Sound;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the phone runs it: MicroEmulator headless in this JVM, the real MainMidlet started
 * from the suite descriptor, keys sent to its canvas, and the score server stand-in started as the
 * README starts it.
 */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int PORT = 18765;
    static MainMidlet midlet;
    static GameCanvas canvas;
    private static Process server;

    private Phone() {
    }

    /** Closes the running MIDlet, if any, and starts it anew, leaving it on the splash screen. */
    static synchronized void start() throws Exception {
        if (server == null || !server.isAlive()) {
            startServer();
        }
        if (midlet != null) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
        Path jad = Files.createTempFile("game", ".jad");
        Files.writeString(jad, Files.readString(Path.of("src/main/jad/game.jad"))
                .replaceAll("score-server: .*", "score-server: http://localhost:" + PORT + "/"));
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.toString(), "MainMidlet"});
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    /** Starts the MIDlet when none runs, passes the title screen, and leaves it on the main menu. */
    static synchronized void mainMenu() throws Exception {
        if (midlet == null) {
            start();
            waitFor(() -> GameCanvas.screenId == 11);
            press('5');
        }
        canvas.setMode(12);
        canvas.selectedItem = 0;
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Selects a main menu item by its index. */
    static void choose(int item) {
        canvas.selectedItem = item;
        press(LEFT_SOFT);
    }

    /** From the main menu through the story into stage 1, once its banner has passed. */
    static void newGame() throws Exception {
        mainMenu();
        choose(0);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.screenId == 90 && !GameCanvas.showStageBanner);
    }

    /** The play state of a clip in the game's sound player. */
    static int clip(int index) throws Exception {
        Field sounds = SoundManager.class.getDeclaredField("sounds");
        sounds.setAccessible(true);
        return ((Sound[]) sounds.get(GameCanvas.sound))[index].getState();
    }

    /** Sends lines to the score server as another phone would, and returns its reply. */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/scoreserver/ScoreServer.java", "" + PORT).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> {
            try (Socket s = new Socket("localhost", PORT)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }
}
