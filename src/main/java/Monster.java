/*
 * Drives one enemy. loadImages fills the shared GameCanvas.monsterImages sheets, the constructor
 * sizes the sprite from sheet 0, and setImageIndex moves it to another sheet. Each update first
 * handles defeat: scoring, the stage-clear count and a possible item drop. While
 * GameCanvas.specialCharge is at least 30 and specialFlash is off, update then runs a randomly
 * chosen mode of walking, lining up vertically or chasing, which can lead to melee frames or a
 * projectile. Knockback flags set by SpriteManager push the sprite next, and the new position is
 * snapped to tiles and clamped before it is committed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy sprite. Multi-frame drawing reads the sheet at GameCanvas.monsterImages[imageIndex], not
 * this.image. update() always returns 0, so SpriteManager never removes a monster.
 */
public final class Monster extends Sprite {

   /**
    * Counts AI ticks since the current mode was chosen; update abandons the mode when
    * frameCounter2 / 12 reaches 10.
    */
   public int frameCounter2 = 0;
   public int randomRoll;
   /**
    * 0 means choose again, 1 walks across, 2 moves vertically, 3 chases the hero.
    */
   public int mode = 0;
   /**
    * Step within a mode: in mode 1, 1 walks left and 2 walks right; in mode 2, 3 and 5 go up, 4
    * and 6 go down, and 5 and 6 also stop when level with the hero.
    */
   public int subState = 0;
   /**
    * 0 idle, 1 melee windup, 2 fire this tick; higher values are a hold after a shot.
    */
   public int attackPhase = 0;
   public int imageIndex = 0;
   /**
    * Index into GameCanvas.effects for the projectile this monster fires.
    */
   public int spawnSlot = 0;


	public Monster() {
	}

	/**
	 * Uses sheet 0 with one row and hitInset 6 until setImageIndex picks another, so loadImages
	 * must have run first.
	 */
	public Monster(int frame, int columns, int x, int y, int velocityX, int velocityY, int maxX, int maxY, int bottomY) {
		super(GameCanvas.monsterImages[0], frame, 1, 1, columns, 1, x, y, velocityX, velocityY, bottomY, maxX, maxY, 6, 3);
	}

	/**
	 * Fills slots 0 to 4; a missing resource throws IOException and leaves the later slots unset.
	 */
	public static void loadImages() throws IOException {
		GameCanvas.monsterImages[0] = Image.createImage("/Monster01.png");
		GameCanvas.monsterImages[1] = Image.createImage("/Monster02.png");
		GameCanvas.monsterImages[2] = Image.createImage("/Monster03.png");
		GameCanvas.monsterImages[3] = Image.createImage("/Monster04.png");
		GameCanvas.monsterImages[4] = Image.createImage("/Monster05.png");
	}

	/**
	 * index must be 0 to 4, the slots loadImages fills; width and height follow the new sheet's
	 * cell size, which changes hit boxes and the clamps in update.
	 */
	public final void setImageIndex(int index) throws IOException {
		this.imageIndex = index;
		this.width = this.frameWidth = GameCanvas.monsterImages[this.imageIndex].getWidth() / this.columns;
		this.height = this.frameHeight = GameCanvas.monsterImages[this.imageIndex].getHeight() / this.rows;
	}

	public final void draw(Graphics graphics) {
		// Wrapping from 9999 to 49 keeps the counter's parity (9998 even, then 49 odd), so the
		// flicker alternation continues unbroken.
		if(++this.frameCounter == 9999) {
			this.frameCounter = 49;
		}

		if(!this.hidden) {
			if(this.columns == 1 && this.rows == 1) {
				if(!this.flickering || this.flickering && this.frameCounter % 2 == 0) {
					graphics.setClip(this.drawX, this.y, this.frameWidth, this.frameHeight);
					graphics.drawImage(this.image, this.drawX, this.y, 20);
				}

			} else {
				// The whole sheet is drawn shifted so the clip shows only the cell for frame;
				// frame 5 with 4 columns is column 1, row 1.
				int column = this.frame % this.columns;
				int row = this.frame / this.columns;
				if(!this.flickering || this.flickering && this.frameCounter % 2 == 0) {
					graphics.setClip(this.drawX, this.y - this.jumpOffset, this.frameWidth, this.frameHeight);
					// Nothing is drawn once x or y reaches maxX or maxY.
					if(this.x < this.maxX && this.y < this.maxY) {
						if(!this.facingLeft) {
							graphics.drawImage(GameCanvas.monsterImages[this.imageIndex], this.drawX - column * this.frameWidth, this.y - row * this.frameHeight - this.jumpOffset, 20);
						} else {
							// mirrored draw through the Nokia DirectGraphics
							directGraphics.drawImage(GameCanvas.monsterImages[this.imageIndex], this.drawX - (this.columns - 1 - column) * this.frameWidth, this.y - row * this.frameHeight - this.jumpOffset, 20, 8192);
						}
					}
				}
			}
		}
	}

	public final int update() {
		// State 99 marks a defeated monster, which is skipped entirely from then on.
		if(this.state == 99) {
			return 0;
		} else {
			// defeated: leave the field, award score and maybe drop an item
			if(this.health <= 0 && !this.retreatRight && !this.retreatLeft && this.stateTimer >= 20) {
				// State is set to 99 before counting, so this monster counts itself. With all
				// three of monsters[0..2] down, enemiesLeft reaches 0.
				GameCanvas.enemiesLeft = 3;
				this.state = 99;

				for(int i = 0; i < 3; ++i) {
					if(GameCanvas.monsters[i].state == 99) {
						--GameCanvas.enemiesLeft;
					}
				}

				// The stage clears only if goBlink has also reached 20; otherwise stageCleared
				// stays unset even with no enemies left.
				if(GameCanvas.enemiesLeft <= 0 && GameCanvas.goBlink >= 20) {
					GameCanvas.stageCleared = true;
					GameCanvas.goBlink = 0;
				}

				// Only one dropped item exists at a time, and none drops from stage 4 on.
				if(!GameCanvas.itemDropped && GameCanvas.stage < 4) {
					// abs(nextInt % 10) is 0 to 9, so the drop chance is 2 in 10.
					this.randomRoll = Math.abs(GameCanvas.random.nextInt() % 10);
					if(this.randomRoll == 0 || this.randomRoll == 1) {
						int dropX;
						// Keeps an 18-pixel span within 0..176: x = 170 gives 188 > 176, so dropX
						// becomes 158.
						if((dropX = this.x) < 0) {
							dropX = 0;
						} else if(dropX + 18 > 176) {
							dropX = 158;
						}

						// Roll 0 gives state 85 and roll 1 gives state 86. SpriteManager clears
						// itemDropped when the hero collects either one, which allows the next
						// drop.
						GameCanvas.item.frame = this.randomRoll;
						// The item's bottom lines up with the monster's bottom edge.
						GameCanvas.item.setPosition(dropX, this.y + this.height - 18);
						GameCanvas.item.state = this.randomRoll == 0?85:86;
						GameCanvas.itemDropped = true;
					}
				}

				// A sound failure is ignored so defeat handling still finishes.
				try {
					GameCanvas.sound.play(8, 50, 1, 1);
				} catch (Exception e) {
					;
				}

				GameCanvas.score += 10;
				// This update does not move the parked monster again, since the final setPosition
				// needs health above 0, and later updates return at state 99.
				this.x = 176;
				this.y = 208;
			}

			// Works on copies; the real position is written only by setPosition in the knockback
			// branches or at the end.
			int posX = this.x;
			int posY = this.y;
			int moveX = this.velocityX;
			int moveY = this.velocityY;
			int heroX = GameCanvas.hero.x;
			int heroY = GameCanvas.hero.y;
			int heroWidth = GameCanvas.hero.width;
			int heroHeight = GameCanvas.hero.height;
			// frameCounter2 counts only the ticks that pass this test; failing it sends the
			// monster to the freeze branch below.
			if(GameCanvas.specialCharge >= 30 && !GameCanvas.specialFlash && this.health > 0) {
				++this.frameCounter2;
				// Every third draw tick advances the frame: 0 and 1 alternate for kinds below 4,
				// the last column returns to 0, and columns - 3 steps to columns - 2, where
				// attackPhase counts down from 10 through seven decrements to 3 before the frame
				// returns to 0.
				if(this.frameCounter % 3 == 0) {
					if(this.frame == 0 && this.kind < 4) {
						this.frame = 1;
					} else if(this.frame == 1 && this.kind < 4) {
						this.frame = 0;
					} else if(this.frame == this.columns - 1 && this.health > 0) {
						this.frame = 0;
					} else if(this.frame == this.columns - 3) {
						this.frame = this.columns - 2;
						this.attackPhase = 0;
					} else if(this.frame == this.columns - 2) {
						if(this.attackPhase > 3) {
							--this.attackPhase;
						} else {
							this.frame = 0;
							this.attackPhase = 0;
						}
					}
				}

				// Kind 4 cycles frames 0, 1, 2 every fifth tick outside mode 3.
				if(this.frameCounter % 5 == 0 && this.mode < 3 && this.kind == 4) {
					if(this.frame == 0) {
						this.frame = 1;
					} else if(this.frame == 1) {
						this.frame = 2;
					} else if(this.frame == 2) {
						this.frame = 0;
					}
				}

				// Frame 3 lunges 5 pixels. facingLeft goes with moving toward larger x (mode 1
				// pairs it with moveX 3), and kind 3 lunges the opposite way.
				if(this.frame == 3 && this.kind != 1 && this.kind != 2) {
					if(this.facingLeft && this.kind != 3 || !this.facingLeft && this.kind == 3) {
						posX += 5;
					} else {
						posX -= 5;
					}
				}

				// frameCounter2 is 120 to 131 here, so a mode still running that long is dropped
				// and a new one is rolled in the same tick.
				if(this.frameCounter2 / 12 == 10) {
					this.mode = 0;
					this.subState = 0;
					this.attackPhase = 0;
				}

				if(this.mode == 0 && this.attackPhase == 0) {
					// Rolls 1, 2 or 3.
					this.mode = Math.abs(GameCanvas.random.nextInt() % 3) + 1;
					this.subState = 0;
					this.frameCounter2 = 0;
				} else if(this.mode == 1) {
					// walk across to the far side of the screen
					if(this.subState == 0) {
						// 88 is half of 176: a monster centred right of it walks left, otherwise
						// right.
						if(posX + this.width / 2 > 88) {
							this.subState = 1;
							this.facingLeft = false;
						} else {
							this.subState = 2;
							this.facingLeft = true;
						}
					}

					if(this.subState == 1) {
						moveX = -3;
					} else if(this.subState == 2) {
						moveX = 3;
					}

					// The walk ends once the left edge passes 0 or the right edge passes 176.
					if(this.subState == 1 && posX < 0 || this.subState == 2 && posX + this.width > 176) {
						moveX = 0;
						this.mode = 0;
						this.subState = 0;
					}
				} else if(this.mode == 2) {
					// move vertically, possibly lining up with the hero to shoot
					if(this.subState == 0) {
						// With y over 104 the monster goes up (3 or 5), otherwise down (4 or 6); a
						// roll of 1 picks the variant that also stops level with the hero.
						int roll = Math.abs(GameCanvas.random.nextInt() % 2);
						if(posY > 104) {
							this.subState = 3 + roll * 2;
						} else {
							this.subState = 4 + roll * 2;
						}
					}

					// Faces the hero's centre, with the same facingLeft convention as mode 1.
					if(posX + this.width / 2 > heroX + heroWidth / 2) {
						this.facingLeft = false;
					} else {
						this.facingLeft = true;
					}

					// Level means the two bottom edges are within 6 pixels either way. Kinds 1 and
					// 2 then fire, but only if effects[0] is in state 99 and the monster's centre
					// lies strictly between 0 and 176.
					if(this.subState > 4 && (posY + this.height - (heroY + heroHeight) <= 6 && posY + this.height - (heroY + heroHeight) >= 0 || heroY + heroHeight - (posY + this.height) <= 6 && heroY + heroHeight - (posY + this.height) >= 0)) {
						moveY = 0;
						this.mode = 0;
						this.subState = 0;
						if((this.kind == 1 || this.kind == 2) && (GameCanvas.effects[0] != null && GameCanvas.effects[0].state == 99) && posX + this.width / 2 > 0 && posX + this.width / 2 < 176) {
							this.attackPhase = 2;
						}
					} else if(this.subState != 3 && this.subState != 5) {
						if(this.subState == 4 || this.subState == 6) {
							moveY = 3;
							// The descent ends when the bottom passes 208 - height, and subState 0
							// rolls a new direction on the next tick.
							if(posY + this.height > 208 - this.height) {
								this.subState = 0;
							} else if(this.subState > 4 && (heroY + heroHeight - (posY + this.height)) / 3 < 3) {
								moveY = (heroY + heroHeight - (posY + this.height)) / 3;
							}
						}
					} else {
						moveY = -3;
						// Rising slows the same way: a gap of 7 gives 7 / 3 = 2, so moveY is -2.
						if(this.subState > 4 && (posY + this.height - (heroY + heroHeight)) / 3 < 3) {
							moveY = -((posY + this.height - (heroY + heroHeight)) / 3);
						}
					}
				} else if(this.mode == 3) {
					// chase the hero
					if(posY + this.height > heroY + heroHeight) {
						// Vertical speed is 4, cut to a third of the bottom-edge gap when that is
						// smaller, so the step never exceeds the gap.
						moveY = -4;
						if((posY + this.height - (heroY + heroHeight)) / 3 < 4) {
							moveY = -((posY + this.height - (heroY + heroHeight)) / 3);
						}
					} else {
						moveY = 4;
						if((heroY + heroHeight - (posY + this.height)) / 3 < 4) {
							moveY = (heroY + heroHeight - (posY + this.height)) / 3;
						}
					}

					// Once level within 6 pixels it dashes 5 toward the hero, and switches to
					// attackPhase 1 and stops when the centres are under 15 apart.
					if(posY + this.height - (heroY + heroHeight) <= 6 && posY + this.height - (heroY + heroHeight) >= 0 || heroY + heroHeight - (posY + this.height) <= 6 && heroY + heroHeight - (posY + this.height) >= 0) {
						if(posX + this.width / 2 > heroX + heroWidth / 2) {
							moveX = -5;
							this.facingLeft = false;
							if(posX + this.width / 2 - (heroX + heroWidth / 2) < 15) {
								this.attackPhase = 1;
								this.mode = 0;
								moveX = 0;
								moveY = 0;
							}
						} else {
							moveX = 5;
							this.facingLeft = true;
							if(heroX + heroWidth / 2 - (posX + this.width / 2) < 15) {
								this.attackPhase = 1;
								this.mode = 0;
								moveX = 0;
								moveY = 0;
							}
						}
					} else if(posX > heroX) {
						if(posX - heroX > 58) {
							moveX = -4;
						} else {
							moveX = 4;
						}

						this.facingLeft = false;
					} else {
						if(heroX - posX > 58) {
							moveX = 4;
						} else {
							moveX = -4;
						}

						this.facingLeft = true;
					}
				}

				// Melee windup: every sixth tick a coin flip shows frame 2, or frame 3 for kind 4,
				// and SpriteManager counts both as striking the hero.
				if(this.attackPhase == 1 && this.frameCounter % 6 == 0) {
					if(Math.abs(GameCanvas.random.nextInt() % 2) == 1) {
						this.frame = 2;
						if(this.kind == 4) {
							this.frame = 3;
						}
					}
				} else if(this.attackPhase == 2 && (this.kind == 1 || this.kind == 2)) {
					// fire a projectile towards the facing direction
					this.frame = 3;

					try {
						GameCanvas.sound.play(4, 50, 1, 1);
					} catch (Exception e) {
						;
					}

					try {
						// A setType failure is ignored; the fields below are still set.
						GameCanvas.effects[this.spawnSlot].setType(0);
					} catch (Exception e) {
						;
					}

					GameCanvas.effects[this.spawnSlot].frame = this.kind - 1;
					// Spawns at the centre when facingLeft is set and 35 pixels left of it
					// otherwise, with velocityX 8 or -8 to match.
					GameCanvas.effects[this.spawnSlot].setPosition(posX + this.width / 2 - (this.facingLeft?0:35), posY + 20);
					GameCanvas.effects[this.spawnSlot].velocityX = this.facingLeft?8:-8;
					GameCanvas.effects[this.spawnSlot].velocityY = 0;
					// The effect's bottom is set to the monster's bottom, which is the band
					// overlaps compares.
					GameCanvas.effects[this.spawnSlot].height = this.y + this.height - GameCanvas.effects[this.spawnSlot].y;
					GameCanvas.effects[this.spawnSlot].facingLeft = this.facingLeft;
					// A nonzero attackPhase stops the mode choice above from picking a new mode.
					this.attackPhase = 10;
				}
			} else {
				// Frozen or dead: no movement, and frames 2 and 7 fall back to 1 and 8.
				moveX = 0;
				moveY = 0;
				if(this.frame == 2) {
					this.frame = 1;
				} else if(this.frame == 7) {
					this.frame = 8;
				}
			}
			
			// Knockback to the right: while stateTimer is under 5 the monster shows its last
			// column and creeps 1 pixel per tick. Each tick has a 1 in (20 - kind) chance, 1 in 18
			// for kind 2, to break out with a strike frame by setting stateTimer to 5.
			if(this.retreatRight && this.stateTimer < 5) {
				this.frame = this.columns - 1;
				moveX = 0;
				moveY = 0;
				++posX;
				this.setPosition(posX, posY);
				if(Math.abs(GameCanvas.random.nextInt() % (20 - this.kind)) == 0 && this.health > 0 && GameCanvas.specialCharge >= 30 && !GameCanvas.specialFlash) {
					this.stateTimer = 5;
					this.frame = 2;
					if(this.kind == 4) {
						this.frame = 3;
					}
				}
			} else if(this.stateTimer >= 5) {
				// A dead monster restarts stateTimer and flickers. The defeat check above then waits for
				// stateTimer >= 20 with both retreat flags clear.
				if(this.retreatRight && this.health <= 0 && GameCanvas.specialCharge >= 30 && !GameCanvas.specialFlash) {
					this.stateTimer = 0;
					this.flickering = true;
				}

				// Clearing the flag ends the knockback, and a dead monster keeps flickering until
				// the defeat check runs.
				this.retreatRight = false;
			}

			// The same knockback to the left, creeping 1 pixel per tick.
			if(this.retreatLeft && this.stateTimer < 5) {
				this.frame = this.columns - 1;
				moveX = 0;
				moveY = 0;
				--posX;
				this.setPosition(posX, posY);
				if(Math.abs(GameCanvas.random.nextInt() % (20 - this.kind)) == 0 && this.health > 0) {
					this.stateTimer = 5;
					this.frame = 2;
					if(this.kind == 4) {
						this.frame = 3;
					}
				}
			} else if(this.stateTimer >= 5) {
				if(this.retreatLeft && this.health <= 0) {
					this.stateTimer = 0;
					this.flickering = true;
				}

				this.retreatLeft = false;
			}

			int nextX = posX + moveX;
			int nextY = posY + moveY;

			try {
				// The probe is the bottom centre raised 6 pixels; on a match the monster is
				// snapped so that point sits at getLastY, and an upward mode-2 move ends there.
				if(TileMapRenderer.matchesTile(nextX + this.width / 2, nextY + this.height - 6)) {
					nextY = TileMapRenderer.getLastY() - (this.height - 6);
					if(this.mode == 2 && (this.subState == 3 || this.subState == 5)) {
						this.mode = 0;
					}
				}
			} catch (Exception e) {
				;
			}

			// A monster off either side and above y 104 is dropped to 104.
			if((nextX + this.width < 0 || nextX > 176) && nextY < 104) {
				nextY = 104;
			}

			// The bottom edge is capped at 193, since 208 - height - 15 puts it there.
			if(nextY + this.height > 193) {
				nextY = 208 - this.height - 15;
			}

			// The centre is nudged back 2 pixels when it reaches 0 or 176.
			if(nextX + this.width / 2 <= 0) {
				nextX += 2;
			}

			if(nextX + this.width / 2 >= 176) {
				nextX -= 2;
			}

			// Knocked-back monsters were already moved above, dead ones stay parked, and no
			// monster moves while the stage banner shows.
			if(!this.retreatRight && !this.retreatLeft && this.health > 0 && !GameCanvas.showStageBanner) {
				this.setPosition(nextX, nextY);
			}

			return 0;
		}
	}
}
