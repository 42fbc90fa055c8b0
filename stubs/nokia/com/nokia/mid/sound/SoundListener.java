package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound API, which no registry serves: told when a Sound starts or
 * stops playing.
 */
public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
