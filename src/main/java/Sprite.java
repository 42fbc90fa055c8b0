/*
 * Base sprite for everything SpriteManager holds: a sheet cut into columns by rows cells, a
 * position, velocities and shared state fields that game code and subclasses read and write
 * directly. setPosition records the position and the width used by the next overlaps test. draw
 * renders the current cell with optional flicker, mirroring and a jump arc, and overlaps compares
 * bottom bands for collisions.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

   public Image image;
   public int columns;
   public int rows;
   public int frame;
   public int x;
   public int y;
   public int width;
   public int height;
   public int frameHeight;
   /**
    * Set only by setPosition, so a direct change to x is not drawn until the next setPosition.
    */
   public int drawX;
   public int frameWidth;
   /**
    * Height of the bottom band that overlaps tests vertically.
    */
   public int hitInset;
   public int kind = 0;
   public int stateTimer;
   public int maxHealth = 8;
   public boolean flickering = false;
   public boolean retreatRight = false;
   public boolean retreatLeft = false;
   public int bottomY;
   public int velocityX;
   public int velocityY;
   public int maxX;
   public int maxY;
   public int frameCounter = 0;
   public boolean hidden = false;
   public int health = 1;
   public int state = 0;
   /**
    * Must be set before any mirrored draw; draw uses it whenever facingLeft is set on a multi-cell
    * sprite.
    */
   public static DirectGraphics directGraphics;
   public boolean facingLeft;
   public boolean canTarget = true;
   public boolean jumping = false;
   public int targetKind = 0;
   public int targetHealth = 0;
   public int targetMaxHealth = 0;
   public int hitCount = 0;
   /**
    * Offset added per draw while jumping; its sign flips at the peak and back on landing.
    */
   public int bounceSpeed = 10;
   public int jumpOffset = 0;
   /**
    * Saved by setPosition; overlaps uses prevX and prevWidth for this sprite in place of the
    * current x and width.
    */
   public int prevX = 0;
   public int prevWidth = 0;

   public Sprite() {
   }

   public Sprite(Image image, int frame, int ignoredX, int ignoredY, int columns, int rows, int x, int y, int velocityX, int velocityY, int bottomY, int maxX, int maxY, int hitInset, int ignoredDepth) {
      this.columns = columns;
      this.rows = rows;
      this.image = image;
      this.setPosition(x, y);
      // Cell size is the sheet size divided by the grid; integer division drops any remainder.
      this.width = this.frameWidth = image.getWidth() / this.columns;
      this.height = this.frameHeight = image.getHeight() / this.rows;
      this.velocityX = velocityX;
      this.velocityY = velocityY;
      this.frame = frame;
      this.bottomY = bottomY;
      this.maxX = maxX;
      this.maxY = maxY;
      this.hitInset = hitInset;
   }

   public final void setPosition(int newX, int newY) {
      this.x = newX;
      this.drawX = newX;
      this.y = newY;
      this.prevX = newX;
      this.prevWidth = this.width;
   }

   public int update() {
      return 0;
   }

   public void draw(Graphics graphics) {
      if(++this.frameCounter == 9999) {
         this.frameCounter = 49;
      }

      if(!this.hidden) {
         if(this.columns == 1 && this.rows == 1) {
            if(!this.flickering || this.flickering && this.frameCounter % 2 == 0) {
               graphics.setClip(this.drawX, this.y, this.frameWidth, this.frameHeight);
               // Anchor 20 is Graphics.TOP | Graphics.LEFT.
               graphics.drawImage(this.image, this.drawX, this.y, 20);
            }

         } else {
            // jump: rise until higher than the sprite, then fall back
            if(this.jumping) {
               // With height 30 and bounceSpeed 10 the offset climbs 10, 20, 30, 40, reverses once
               // it exceeds 30, falls 30, 20, 10, 0, and on landing resets frame 0 and restores a
               // speed of 10.
               if(this.jumpOffset > this.height) {
                  this.bounceSpeed = -this.bounceSpeed;
                  this.frame = 7;
               }

               this.jumpOffset += this.bounceSpeed;
               if(this.jumpOffset <= 0) {
                  this.frame = 0;
                  this.jumpOffset = 0;
                  this.jumping = false;
                  this.bounceSpeed = -this.bounceSpeed;
               }
            }

            int column = this.frame % this.columns;
            int row = this.frame / this.columns;
            if(!this.flickering || this.flickering && this.frameCounter % 2 == 0) {
               graphics.setClip(this.drawX, this.y - this.jumpOffset, this.frameWidth, this.frameHeight);
               if(this.x < this.maxX && this.y < this.maxY) {
                  if(!this.facingLeft) {
                     graphics.drawImage(this.image, this.drawX - column * this.frameWidth, this.y - row * this.frameHeight - this.jumpOffset, 20);
                  } else {
                     // mirrored draw through the Nokia DirectGraphics
                     directGraphics.drawImage(this.image, this.drawX - (this.columns - 1 - column) * this.frameWidth, this.y - row * this.frameHeight - this.jumpOffset, 20, 8192);
                  }
               }
            }
         }
      }
   }

   public final boolean overlaps(Sprite other) {
      if(other != this) {
         // A sprite never overlaps itself.
         return this.overlapsBox(other.x, other.y, other.width, other.height, other.hitInset);
      } else {
         return false;
      }
   }

   private boolean overlapsBox(int otherX, int otherY, int otherWidth, int otherHeight, int otherInset) {
      // Horizontally, this sprite's prevX and prevWidth meet the other's current x, each side
      // widened by 2; vertically the bottom bands must meet, e.g. bottoms 100 and 103 with inset 6
      // give bands 94..100 and 97..103.
      return otherX - 2 < this.prevX + this.prevWidth + 2 && this.prevX - 2 < otherX + otherWidth + 2 && otherY + otherHeight - otherInset - 2 < this.y + this.height + 2 && this.y + this.height - this.hitInset - 2 < otherY + otherHeight + 2;
   }
}
