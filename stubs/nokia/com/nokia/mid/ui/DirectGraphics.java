package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: the one drawing call the game
 * makes. DirectUtils hands it on to MIDP 2.0 Graphics.
 */
public interface DirectGraphics {

    /** manipulation: 8192 flips horizontally, 16384 vertically, 24576 both, 180 turns half round. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
