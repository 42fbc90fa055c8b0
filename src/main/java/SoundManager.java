/*
 * Holds one Nokia Sound per byte array passed to load, indexed as given; play and stop address
 * them by that index. Before load, sounds is null, so play and stop fail silently in their catch
 * blocks.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public final class SoundManager extends EventHandler implements SoundListener {
    private Sound[] sounds;

    public SoundManager() {
        this.enabled = true;
    }

    public final void load(byte[][] data) {
        this.sounds = new Sound[data.length];
        for (int i = 0; i < data.length; i++) {
            this.sounds[i] = new Sound(data[i], 1);
            this.sounds[i].setSoundListener(this);
            this.sounds[i].init(data[i], 1);
        }
    }

    /**
     * Plays only when enabled and the play flag is 1; the gain is set just before the loop count
     * is passed to Sound.play.
     */
    public final void play(int idx, int gain, int play, int loop) {
        if (this.enabled) {
            try {
                if (play == 1) {
                    this.sounds[idx].setGain(gain);
                    this.sounds[idx].play(loop);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops only when the flag is 0, whatever enabled says.
     */
    public final void stop(int idx, int stop) {
        try {
            if (stop == 0) {
                this.sounds[idx].stop();
            }
        } catch (Exception e) {
        }
    }

    public final void soundStateChanged(Sound sound, int event) {
    }
}
