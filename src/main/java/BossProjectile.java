/*
 * Draws and moves the boss and weapon projectiles. loadImages fills the two shared sheets in
 * GameCanvas.projectileImages, and setType picks one of them and recomputes the frame size. Each
 * tick, update animates and moves a shot and draw clips one cell of the chosen sheet. BossSprite
 * arms shots in GameCanvas.effects with setType(1) and a state of 96, 97 or 98. update sets state
 * 99 when a shot must stop, which BossSprite reads as the attack having ended. loadImages must run
 * before the constructor or setType, since both read the sheets.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossProjectile extends Sprite {
    /**
     * Index into GameCanvas.projectileImages used by the multi-cell path of draw; set through
     * setType.
     */
    public int imageIndex = 0;

    public BossProjectile() {
    }

    public BossProjectile(int frame, int x, int y, int columns, int rows, int velocityX, int velocityY, int maxX, int maxY, int bottomY) {
        super(GameCanvas.projectileImages[0], frame, 1, 1, columns, rows, x, y, velocityX, velocityY, bottomY, maxX, maxY, 6, 3);
    }

    public static void loadImages() throws IOException {
        Image fullImage = Image.createImage("/Weapon.png");
        GameCanvas.projectileImages[0] = fullImage;
        Image fullImage2 = Image.createImage("/BossAttack.png");
        GameCanvas.projectileImages[1] = fullImage2;
    }

    /**
     * Sheet 0 is cut into 2 columns and any other index into 6, and rows is kept from
     * construction. Frame size is the sheet size divided by that grid, so a 120-pixel-wide sheet
     * at 6 columns gives 20-pixel frames.
     */
    public final void setType(int idx) throws IOException {
        this.imageIndex = idx;
        this.columns = idx == 0 ? 2 : 6;
        this.width = GameCanvas.projectileImages[idx].getWidth() / this.columns;
        this.frameWidth = this.width;
        this.height = GameCanvas.projectileImages[idx].getHeight() / this.rows;
        this.frameHeight = this.height;
    }

    @Override
    public final void draw(Graphics g) {
        this.frameCounter++;
        // 9999 and 49 are both odd, so the wrap keeps the counter bounded without breaking the
        // every-other-tick flicker below.
        if (this.frameCounter == 9999) {
            this.frameCounter = 49;
        }
        if (!this.hidden) {
            if (this.columns == 1 && this.rows == 1) {
                if (!this.flickering || (this.flickering && this.frameCounter % 2 == 0)) {
                    g.setClip(this.drawX, this.y, this.frameWidth, this.frameHeight);
                    g.drawImage(this.image, this.drawX, this.y, 20);
                }
                return;
            }
            // The clip shows one cell, and the whole sheet is drawn shifted left and up by that
            // cell's offset so only that cell lands inside the clip. Anchor 20 is Graphics.TOP |
            // LEFT.
            int column = this.frame % this.columns;
            int row = this.frame / this.columns;
            if (!this.flickering || (this.flickering && this.frameCounter % 2 == 0)) {
                g.setClip(this.drawX, this.y - this.jumpOffset, this.frameWidth, this.frameHeight);
                if (this.x < this.maxX && this.y < this.maxY) {
                    if (!this.facingLeft) {
                        g.drawImage(GameCanvas.projectileImages[this.imageIndex], this.drawX - (column * this.frameWidth), (this.y - (row * this.frameHeight)) - this.jumpOffset, 20);
                    } else {
                        // This path counts the cell's column from the sheet's right end (columns -
                        // 1 - column): with 6 columns, frame 1 is cut from position 4.
                        directGraphics.drawImage(GameCanvas.projectileImages[this.imageIndex], this.drawX - ((this.columns - 1 - column) * this.frameWidth), (this.y - (row * this.frameHeight)) - this.jumpOffset, 20, 8192);
                    }
                }
            }
        }
    }

    @Override
    public final int update() {
        // Each armed state toggles within the pairs 0/1, 2/3 and 4/5, a two-frame animation that
        // stays in the pair chosen at launch.
        if (this.state == 98 || this.state == 97 || this.state == 96) {
            if (this.frame == 0) {
                this.frame = 1;
            } else if (this.frame == 1) {
                this.frame = 0;
            } else if (this.frame == 2) {
                this.frame = 3;
            } else if (this.frame == 3) {
                this.frame = 2;
            } else if (this.frame == 4) {
                this.frame = 5;
            } else if (this.frame == 5) {
                this.frame = 4;
            }
        }
        int myX = this.x;
        int myY = this.y;
        int heroH = GameCanvas.hero.height;
        int heroY = GameCanvas.hero.y;
        // this projectile type drifts towards the hero's feet
        if (this.state == 97) {
            if (myY + this.height < heroY + heroH) {
                myY += 2;
            } else if (heroY + heroH < myY + this.height) {
                myY -= 2;
            }
        }
        // A shot more than twice its width off the left of the 176-pixel screen, or a width past
        // the right, is marked finished and not moved. So is a shot stopped by a freeze, by the
        // stage-end countdown, or on stage 2 by the overlay or a boss hit reaction.
        if (GameCanvas.frozen || GameCanvas.stageEndTimer < 5 || myX < (-this.width) * 2 || myX > 176 + this.width || ((GameCanvas.overlayVisible || ((GameCanvas.bossShotRight || GameCanvas.bossShotLeft) && GameCanvas.specialCharge < 100)) && GameCanvas.stage == 2)) {
            this.state = 99;
            return 0;
        }
        // The vertical drift computed above is applied here together with the stored velocity.
        setPosition(myX + this.velocityX, myY + this.velocityY);
        return 0;
    }
}
