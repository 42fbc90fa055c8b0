import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. It owns the Display and the one GameCanvas that every screen is drawn on.
 */
public class MainMidlet extends MIDlet implements CommandListener {
    public Display display;
    public GameCanvas gameCanvas;
    public Command cancelCommand;
    public static Image companyLogo;
    public static Image companyLogo1;
    public static Image companyLogo2;
    public Form inviteForm;
    public TextField phoneField;
    public TextField messageField;
    public Command sendCommand;
    public String friendPhone = "";
    public String inviteMessage = "";

    public MainMidlet() {
        this.display = Display.getDisplay(this);
        this.cancelCommand = new Command("Cancel", 2,1);
        this.sendCommand = new Command("Invite", 5, 1);
        this.gameCanvas = new GameCanvas(this);

        try {
            // If the logo fails to load, only a message is printed. companyLogo then stays null.
            companyLogo = Image.createImage("/CompanyLogo.png"); 
        } catch (IOException ex) {
            
            System.out.println("logo image not found\n" + ex);
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.cancelCommand) {
            this.display.setCurrent(this.gameCanvas);
        } else if (command == this.sendCommand) {

            // Both fields are read on every Invite, but the rest runs only for a phone number that
            // is not blank. A blank or whitespace-only number leaves the form showing.
            this.friendPhone = this.phoneField.getString();
            this.inviteMessage = this.messageField.getString();

            if (!this.friendPhone.trim().equals("")) {
                // connecting and the screen are set before the worker thread starts, so the
                // worker begins with both already in place.
                this.gameCanvas.connecting = true;
                this.gameCanvas.setMode(92);
                this.display.setCurrent(this.gameCanvas);
                this.gameCanvas.repaint();
                this.gameCanvas.worker = null;
                // The canvas itself is the Runnable. Each accepted Invite starts a new thread on
                // it.
                this.gameCanvas.worker = new Thread(this.gameCanvas);
                this.gameCanvas.worker.start();
            }
        }

    }

    public final void startApp() throws MIDletStateChangeException{
        gameCanvas.setMode(0);
        display.setCurrent(gameCanvas);

    }

    public final void pauseApp() {

    }

    /**
     * Saving and cancelling each have their own try block, so an exception while saving does not
     * skip the cancel.
     */
    public final void destroyApp(boolean unconditional){
        try {
            // Save progress on exit
            SaveData.pendingScore = GameCanvas.score;
            // Saves the current score, the stored scores[1], the hero's health, the stage and the
            // score table. SaveData.pendingScore is set first.
            GameCanvas.gameData.save(GameCanvas.score, GameCanvas.gameData.scores[1], GameCanvas.hero.health, GameCanvas.stage, GameCanvas.records);

        } catch (Exception ex) {
        }

        try {
            this.gameCanvas.timer.cancel();

        } catch (Exception ex) {
        }

        System.gc();
    }
}
