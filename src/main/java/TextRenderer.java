/*
 * Draws text from two bitmap glyph sheets, each laid out ten glyphs to a row. drawString measures
 * the string with charWidth to apply the alignment. Then, for each character, it clips a one-cell
 * window at the pen position and draws the whole sheet shifted so that the glyph chosen by
 * charIndex lands in it. Fonts 1 and 2 use the small sheet and every other font uses the large
 * one, while the pen advance comes from charWidth rather than the cell size. The sheets are loaded
 * once, when the class initialises.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    public static Image smallCharsImage = null;
    public static Image largeCharsImage = null;
    /**
     * Cell sizes in the sheets, used for the clip window and the glyph offsets; advances can be
     * narrower.
     */
    public static int smallCharWidth = 9;
    public static int smallCharHeight = 9;
    public static int largeCharWidth = 18;
    public static int largeCharHeight = 13;

    static {
        // A failed load is swallowed, leaving the image null.
        try {
            smallCharsImage = Image.createImage("/Chars/SmallChars.png");
            largeCharsImage = Image.createImage("/Chars/LargeChars.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Adds up each character's advance; for example, "Hi" in font 1 is 6 + 3 = 9, and fonts other
     * than 1 to 3 measure 0.
     */
    public static int stringWidth(String str, int font) {
        int total = 0;
        for (int i = 0; i < str.length(); ++i) {
            total += charWidth(str.charAt(i), font);
        }
        return total;
    }

    public static void drawString(Graphics g, String str, int x, int y, int font, int align) {
        // Right alignment starts one pixel further left.
        if (align == 2) {
            --x;
        }
        // remember the clip size so it can be restored afterwards
        int clipWidth = g.getClipWidth();
        // The clip is later reset to these sizes at origin 0,0, not to its original position.
        int clipHeight = g.getClipHeight();
        int startX = x;
        int index = 0;
        int width = 0;
        // This first pass only measures, leaving x at startX plus the total width.
        for (int i = 0; i < str.length(); ++i) {
            x += charWidth(str.charAt(i), font);
        }
        // Align 0 starts at x, 1 centres on x, and any other value ends at x; a width of 20 at x
        // 88 starts at 88 for align 0, 78 for align 1, 67 for align 2, and 68 for other values.
        if (align == 0) {
            x = startX;
        } else if (align == 1) {
            x = startX - (x - startX) / 2;
        } else {
            x = startX - (x - startX);
        }
        for (int j = 0; j < str.length(); ++j) {
            index = charIndex(str.charAt(j));
            width = charWidth(str.charAt(j), font);
            // Each glyph is clipped to one full cell, while the pen moves on by the narrower
            // advance.
            if (font == 1 || font == 2) {
                g.setClip(x, y, smallCharWidth, smallCharHeight);
            } else {
                g.setClip(x, y, largeCharWidth, largeCharHeight);
            }
            // Row and column come from index in a ten-wide grid; index 27 in the small font gives
            // row 2 and column 7, so the sheet is drawn at x - 63, y - 18, and anchor 20 is TOP |
            // LEFT.
            int row = index / 10;
            if (font == 1 || font == 2) {
                g.drawImage(smallCharsImage, x - (index - row * 10) * smallCharWidth, y - row * smallCharHeight, 20);
            } else {
                g.drawImage(largeCharsImage, x - (index - row * 10) * largeCharWidth, y - row * largeCharHeight, 20);
            }
            x += width;
        }
        g.setClip(0, 0, clipWidth, clipHeight);
    }

    /**
     * Returns the pixel advance, reusing the font parameter as the result: 3 to 9 for fonts 1 and
     * 2, 4 to 18 for font 3, and 0 for any other font; unlisted characters get 6 or 14.
     */
    private static int charWidth(char ch, int font) {
        switch (font) {
            case 1: case 2:
                switch (ch) {
                    case '.': case '\'': case '!': case ',': case ':': case 'I': case 'i':
                        font = 3;
                        break;
                    case '(': case ')': case '/': case '1': case ' ':
                        font = 4;
                        break;
                    case '-':
                        font = 5;
                        break;
                    case '*': case '#': case '&': case '4': case 'Y': case 'y': case 'V': case 'v': case 'X': case 'x': case 'N': case 'n': case 'M': case 'm': case 'G': case 'g': case 'T': case 't': case 'Q': case 'q': case 'O': case 'o':
                        font = 7;
                        break;
                    case 'W': case 'w':
                        font = 9;
                        break;
                    default:
                        font = 6;
                }
                break;
            case 3:
                switch (ch) {
                    case '.':
                        font = 4;
                        break;
                    case '\'': case ':':
                        font = 5;
                        break;
                    case '1': case ',':
                        font = 7;
                        break;
                    case '!': case '-': case '(': case ')': case 'I': case 'i':
                        font = 8;
                        break;
                    case '*':
                        font = 9;
                        break;
                    case '?':
                        font = 10;
                        break;
                    case 'L': case 'l': case 'J': case 'j':
                        font = 11;
                        break;
                    case 'Y': case 'y': case '4': case 'T': case 't':
                        font = 12;
                        break;
                    case '5': case 'V': case 'v': case '6': case '/': case 'C': case 'c': case '7': case 'E': case 'e': case '9': case 'F': case 'f': case '0':
                        font = 13;
                        break;
                    case 'K': case 'k': case '&': case 'D': case 'd': case 'N': case 'n': case 'X': case 'x':
                        font = 15;
                        break;
                    case 'H': case 'h':
                        font = 16;
                        break;
                    case 'M': case 'm':
                        font = 17;
                        break;
                    case 'W': case 'w': case '@': case '#':
                        font = 18;
                        break;
                    case ' ':
                        font = 6;
                        break;
                    default:
                        font = 14;
                        break;
                }
                break;
            default:
                font = 0;
                break;
        }
        return font;
    }

    /**
     * Maps a character to its sheet cell: letters of either case share 0 to 25, digits 1 to 9 take
     * 26 to 34, 0 takes 35, the listed punctuation takes 36 to 49, and anything else gets 50.
     */
    private static int charIndex(char ch) {
        int index = 0;
        if (ch >= 'A' && ch <= 'Z') {
            index = ch - 65;
        } else if (ch >= 'a' && ch <= 'z') {
            index = ch - 97;
        } else if (ch >= '1' && ch <= '9') {
            index = ch - 49 + 26;
        } else if (ch == '0') {
            index = 35;
        } else if (ch == ':') {
            index = 36;
        } else if (ch == '-') {
            index = 37;
        } else if (ch == '(') {
            index = 38;
        } else if (ch == ')') {
            index = 39;
        } else if (ch == '.') {
            index = 40;
        } else if (ch == '/') {
            index = 41;
        } else if (ch == '&') {
            // Returning here gives the same result as setting index.
            return 42;
        } else if (ch == '\"' || ch == '\'') {
            return 43;
        } else if (ch == '@') {
            return 44;
        } else if (ch == '!') {
            return 45;
        } else if (ch == ',') {
            return 46;
        } else if (ch == '?') {
            return 47;
        } else if (ch == '*') {
            return 48;
        } else if (ch == '#') {
            return 49;
        } else return 50;

        return index;
    }
}
