/*
 * Draws a horizontally scrolling tile map onto an MIDP Graphics through static fields that the
 * constructor fills and the other methods share. refreshCache copies the map cells around the
 * scroll position into tileCache. render then draws each cached tile by clipping to its screen
 * cell and drawing the whole sheet shifted so that tile lands there. advance moves the view by
 * scrollStep pixels per call and asks for a refresh after each whole tile. matchesTile checks the
 * map cell under a screen point against values added with appendTile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapRenderer {

    /**
     * Pixels the view moves on each advance call.
     */
    public static int scrollStep   = 0;
    public static int tileWidth    = 0;
    public static int tileHeight   = 0;
    public static int mapRows      = 0;
    public static int mapCols      = 0;
    public static int viewWidth    = 0;
    public static int viewHeight   = 0;
    public static int scrollX      = 0;
    public static int scrollY      = 0;
    /**
     * Sub-tile horizontal shift of the drawn tiles: advance lowers it by scrollStep and resets it
     * to 0 once it reaches minus a tile width.
     */
    public static int pixelOffsetX = 0;
    public static int clipX        = 0;
    public static int clipY        = 0;
    public static int sheetWidth   = 0;
    public static int sheetHeight  = 0;
    public static int tileOffsetX  = 0;
    public static int tileOffsetY  = 0;
    public static int extraCols    = 0;
    public static int extraRows    = 0;
    public static int pixelOffsetY = 0;
    public static int firstTileRow = 0;  // Map row of first cached tile
    public static int firstTileCol = 0;
    /**
     * Pixel scroll position read by matchesTile; advance adds scrollStep every step, while scrollX
     * moves only in whole tiles.
     */
    public static int originX      = 0;
    public static int originY      = 0;
    public static int writeIndex = 0; // Write position for appendTile
    public static int lastY        = 0;
    /**
     * Map columns the view may scroll through before advance returns true; the constructor sets it
     * to two screens of tiles.
     */
    public static int visibleCount = 8;
    public static boolean needsRefresh = true;
    public static Graphics  graphics;
    public static Image     tileSheet;
    public static byte[]    tileBuffer;  // 1D array for matchesTile comparison
    /**
     * Each cell holds the index passed to setTile minus one.
     */
    public static byte[][]  mapTiles;
    public static byte[][]  tileCache;

    // The sixth argument is accepted but not used.
    public TileMapRenderer(Graphics g, Image tileImage, int sheetW, int sheetH,
                           int scroll, int reserved, int tW, int tH, int mRows, int mCols,
                           int vW, int vH) {
        graphics      = g;
        tileSheet     = tileImage;
        scrollStep    = scroll;
        tileWidth     = tW;
        tileHeight    = tH;
        mapRows       = mRows;
        mapCols       = mCols;
        viewWidth     = vW;
        viewHeight    = vH;
        sheetWidth    = sheetW;
        sheetHeight   = sheetH;
        mapTiles      = new byte[mapRows][mapCols];
        // Two more rows and columns than fit in the view: one before and one after, so tiles cut
        // by either edge have cells.
        tileCache     = new byte[vH / tH + 2][vW / tW + 2];
        // One slot per tile in the sheet, which caps how many values appendTile can take.
        tileBuffer    = new byte[(sheetW / tW) * (sheetH / tH)];
        needsRefresh  = true;
        pixelOffsetX  = 0;
        clipX         = 0;
        clipY         = 0;
        pixelOffsetY  = 0;
        firstTileCol  = 0;
        firstTileRow  = 0;
        originX       = 0;
        originY       = 0;
        writeIndex  = 0;
        lastY         = 0;
        visibleCount  = vW / tW * 2;
    }

    public static void setTile(int row, int col, int tileIndex) {
        // Index 0 is stored as -1, which render skips as empty.
        mapTiles[row][col] = (byte)(tileIndex - 1);
    }

    public static boolean advance() {
        int visiblePixels = visibleCount * tileWidth;
        // Example: tileWidth 16, viewWidth 128, visibleCount 16 gives 256 pixels; at scrollX 0 and
        // pixelOffsetX 0 this is 129, so the view still scrolls.
        int scrollDelta   = (scrollX + viewWidth) - pixelOffsetX + 1;

        if (scrollDelta < visiblePixels) {
            originX += scrollStep;
            pixelOffsetX -= scrollStep;
            // After a full tile, e.g. scrollStep 4 four times from 0, scrollX snaps to the next
            // tile boundary (0 to 16) and the cache is rebuilt there.
            if (pixelOffsetX <= -tileWidth) {
                pixelOffsetX = 0;
                scrollX = (scrollX / tileWidth + 1) * tileWidth;
                needsRefresh = true;
            }
            return false;
        }
        // End of the span reached: widen it by one screen of columns if the map still has them,
        // then report true.
        if (visibleCount + viewWidth / tileWidth <= mapCols) {
            visibleCount += viewWidth / tileWidth;
        }
        return true;
    }

    public static void render() {
        // Must run before drawing, because refreshCache also sets extraRows and extraCols, which
        // bound the loops below.
        if (needsRefresh) {
            refreshCache();
            needsRefresh = false;
        }

        for (int row = 0; row < viewHeight / tileHeight + extraRows; row++) {
            for (int col = 0; col < viewWidth / tileWidth + extraCols; col++) {
                byte tileIndex = tileCache[row][col];
                // Skips empty cells (-1), cells outside the map, and any index past the sheet's
                // tile count.
                if (tileIndex >= sheetWidth / tileWidth * (sheetHeight / tileHeight)
                    || tileIndex < 0) {
                    continue;
                }

                // Column 0 lands one tile left of the view, then pixelOffsetX shifts all columns
                // by the same sub-tile amount.
                int destX = (col % (viewWidth / tileWidth + 2) - 1) * tileWidth
                          + pixelOffsetX + clipX;
                int destY = (row % (viewHeight / tileHeight + 2) - 1) * tileHeight
                          + pixelOffsetY + clipY;
                // The whole sheet is drawn offset by the tile's position in it, so only the wanted
                // tile falls inside the clip set below.
                int srcX  = -(tileIndex % (sheetWidth / tileWidth) * tileWidth)  + destX;
                int srcY  = -(tileIndex / (sheetWidth / tileWidth) * tileHeight) + destY;

                // Tiles fully inside the view get a whole-tile clip; others need a partial clip.
                if (destX < clipX || destX + tileWidth > clipX + viewWidth
                    || destY < clipY || destY + tileHeight > clipY + viewHeight) {
                    // With no sub-tile offset, edge tiles are not drawn at all.
                    if (pixelOffsetX != 0 || pixelOffsetY != 0) {
                        boolean xInRange = false;
                        boolean yInRange = false;
                        int cx = 0;
                        int cy = 0;
                        int cw = 0;
                        int ch = 0;

                        // Tile cut by the top edge: with tileHeight 16 and pixelOffsetY -5, its
                        // bottom 11 pixels are shown.
                        if (destY + tileHeight > clipY
                            && destY + tileHeight < clipY + tileHeight) {
                            cy = clipY;
                            ch = tileHeight + pixelOffsetY;
                            yInRange = true;
                        } else if (destY >= clipY && destY + tileHeight <= clipY + viewHeight) {
                            cy = clipY + (row % (viewHeight / tileHeight + 2) - 1) * tileHeight
                               + pixelOffsetY;
                            ch = tileHeight;
                            yInRange = true;
                        } else if (destY < clipY + viewHeight
                                   && destY + tileHeight > clipY + viewHeight) {
                            cy = clipY + (row % (viewHeight / tileHeight + 2) - 1) * tileHeight
                               + pixelOffsetY;
                            ch = clipY + viewHeight - destY;
                            yInRange = true;
                        }

                        if (destX + tileWidth > clipX
                            && destX + tileWidth < clipX + tileWidth) {
                            cx = clipX;
                            cw = tileWidth + pixelOffsetX;
                            // A positive pixelOffsetX would give more than a tile, so one tile
                            // width is taken off.
                            if (cw > tileWidth) {
                                cw -= tileWidth;
                            }
                            xInRange = true;
                        } else if (destX >= clipX && destX + tileWidth <= clipX + viewWidth) {
                            cx = clipX + (col % (viewWidth / tileWidth + 2) - 1) * tileWidth
                               + pixelOffsetX;
                            cw = tileWidth;
                            xInRange = true;
                        } else if (destX < clipX + viewWidth
                                   && destX + tileWidth > clipX + viewWidth) {
                            // Tile cut by the right edge: the width runs only to the view's right
                            // side.
                            cx = clipX + (col % (viewWidth / tileWidth + 2) - 1) * tileWidth
                               + pixelOffsetX;
                            cw = clipX + viewWidth - destX;
                            xInRange = true;
                        }

                        if (xInRange && yInRange) {
                            graphics.setClip(cx, cy, cw, ch);
                            graphics.drawImage(tileSheet, srcX, srcY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    graphics.setClip(
                        clipX + (col % (viewWidth / tileWidth + 2) - 1) * tileWidth + pixelOffsetX,
                        clipY + (row % (viewHeight / tileHeight + 2) - 1) * tileHeight + pixelOffsetY,
                        tileWidth,
                        tileHeight
                    );
                    graphics.drawImage(tileSheet, srcX, srcY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    private static void refreshCache() {
        // Example: scrollX 40, tileWidth 16 gives firstTileCol 1 after the decrement and
        // pixelOffsetX -8, so map column 1 is drawn 24 pixels left of the view.
        firstTileRow = scrollY / tileHeight;
        firstTileCol = scrollX / tileWidth;
        extraRows = 2;
        extraCols = 2;
        tileOffsetX = tileOffsetX - tileWidth;
        tileOffsetY = tileOffsetY - tileHeight;
        firstTileRow--;
        pixelOffsetY = -(scrollY % tileHeight);
        pixelOffsetX = -(scrollX % tileWidth);
        // A scrollX below one tile is zeroed, but only after its remainder has gone into
        // pixelOffsetX.
        if (firstTileCol == 0) {
            scrollX = 0;
        }
        firstTileCol--;
        int col = firstTileCol;

        for (int row = 0, maxRow = viewHeight / tileHeight + extraRows;
             row < maxRow; row++) {
            for (int tileCol = 0, maxCol = viewWidth / tileWidth + extraCols;
                 tileCol < maxCol; tileCol++) {
                if (firstTileRow >= 0 && firstTileRow < mapRows
                    && col >= 0 && col < mapCols) {
                    tileCache[row][tileCol] = mapTiles[firstTileRow][col];
                } else {
                    // Cells outside the map get 99, which render skips only when the sheet has 99
                    // tiles or fewer.
                    tileCache[row][tileCol] = (byte)99;
                }
                col++;
            }
            firstTileRow++;
            // Every cache row restarts at the same first map column.
            col = firstTileCol;
        }
    }

    public final void setScrollPosition(int x, int y) {
        // No refresh is requested here, so the cache shows the new position only after the next
        // refresh.
        originX = x;
        scrollX = x;
        originY = y;
        scrollY = y;
    }

    public final void setViewOrigin(int x, int y) {
        // Screen position of the view's top-left corner, added to every draw and clip and removed
        // in matchesTile.
        clipX = x;
        clipY = y;
    }

    public static void appendTile(int value) {
        // Values are compared raw against mapTiles, so they must use the stored, minus-one form.
        tileBuffer[writeIndex++] = (byte)value;
    }

    public static boolean matchesTile(int col, int row) {
        // Turns the screen point into map pixels by undoing the view origin and adding the scroll
        // position.
        int worldX = originX + col - clipX;
        int worldY = originY + row - clipY;
        boolean match = false;

        int tileRow = worldY / tileHeight;
        int tileCol = worldX / tileWidth;
        // Points outside the map use its nearest row and column.
        if (tileRow >= mapRows) {
            tileRow = mapRows - 1;
        }
        if (tileCol >= mapCols) {
            tileCol = mapCols - 1;
        }
        if (tileRow < 0) {
            tileRow = 0;
        }
        if (tileCol < 0) {
            tileCol = 0;
        }

        // Stops at the first appended value equal to the cell.
        for (int i = 0; i < writeIndex && !match; i++) {
            if (mapTiles[tileRow][tileCol] == tileBuffer[i]) {
                match = true;
            } else {
                match = false;
            }
        }

        // Steps up until the point leaves the tile row. Example: originY 0, clipY 0, tileHeight
        // 16, row 37 stops at 31, so lastY is 47, the last pixel of tile row 2.
        do {
            row--;
        } while (tileRow == (originY + row - clipY) / tileHeight);
        lastY = row + tileHeight;
        return match;
    }

    public static int getLastY() {
        // Value from the most recent matchesTile call.
        return lastY;
    }
}
