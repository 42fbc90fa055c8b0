/*
 * Drives a boss whose state (6, 7 or 8) selects both its sheet and its attack pattern; draw clips
 * the current cell of that sheet. Each tick, update first handles defeat, then either freezes the
 * boss or runs its pattern from attackMode, phase and subState. It then applies hit reactions
 * flagged in GameCanvas.bossShotRight and bossShotLeft, and finally moves by the speeds it built.
 * Attacks arm GameCanvas.effects entries, and the boss polls effects[0] reaching state 99 to know
 * a shot is over. The boss also reads and moves GameCanvas.hero and sets shared values such as
 * score, item and sound.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossSprite extends Sprite {
    /**
     * -1 while waiting for a fired shot to finish, 0 while walking in from the right, 1 to 4 for
     * the patterns picked on entry.
     */
    public int attackMode;
    /**
     * Within a pattern, 0 means choose a direction this tick, 3 moves up and 4 moves down; in the
     * charge (mode 2), 1 runs left and 2 runs right.
     */
    public int phase;
    /**
     * Attack step: 0 is free to attack, 1 follows a single shot, 2 is the grab in mode 3 or the
     * triple shot in mode 4, and -1 follows mode 4's recall to the right edge.
     */
    public int subState;
    /**
     * Counts grab ticks in mode 3; the grab stops once it passes 30.
     */
    public int hitCount2;
    /**
     * Set once a charge has struck or run off screen, so mode 2 retreats instead of charging.
     */
    public boolean reversing;
    /**
     * Last random roll: 0 to 9 in mode 3, where 0 starts a grab, and 0 to 19 in mode 4, where 2
     * starts the triple shot.
     */
    public int roll;

    public BossSprite() {
        this.attackMode = 0;
        this.phase = 0;
        this.subState = 0;
        this.hitCount2 = 0;
        this.reversing = false;
        this.roll = 0;
    }

    /**
     * Starts on boss sheet 0 cut into 5 columns and 1 row, which fits frames 0 to 4 used by
     * update. updateSize must run once state is 6, 7 or 8 so the frame size matches that boss's
     * sheet.
     */
    public BossSprite(int frame, int x, int y, int velocityX, int velocityY, int maxX, int maxY, int bottomY) {
        super(GameCanvas.bossImages[0], frame, 1, 1, 5, 1, x, y, velocityX, velocityY, bottomY, maxX, maxY, 6, 3);
        this.attackMode = 0;
        this.phase = 0;
        this.subState = 0;
        this.hitCount2 = 0;
        this.reversing = false;
        this.roll = 0;
    }

    /**
     * Sheets are stored by boss number, so state 6 draws bossImages[0], state 7 draws [1] and state
     * 8 draws [2].
     */
    public static void loadImages() throws IOException {
        Image fullImage = Image.createImage("/Boss01.png");
        GameCanvas.bossImages[0] = fullImage;
        Image fullImage2 = Image.createImage("/Boss02.png");
        GameCanvas.bossImages[1] = fullImage2;
        Image fullImage3 = Image.createImage("/Boss03.png");
        GameCanvas.bossImages[2] = fullImage3;
    }

    public final void updateSize() throws IOException {
        // state - 6 indexes the sheet, so only states 6 to 8 are valid here; the frame size is the
        // sheet size divided by columns and rows.
        this.width = GameCanvas.bossImages[this.state - 6].getWidth() / this.columns;
        this.frameWidth = this.width;
        this.height = GameCanvas.bossImages[this.state - 6].getHeight() / this.rows;
        this.frameHeight = this.height;
    }

    @Override // Sprite
    public final void draw(Graphics g) {
        this.frameCounter++;
        if (this.frameCounter == 9999) {
            this.frameCounter = 49;
        }
        if (this.hidden) {
            return;
        }
        // Same cell cutting as the projectile: the clip shows one frame and the sheet is drawn
        // offset by its column and row. The facingLeft path counts the column from the sheet's
        // right end.
        int column = this.frame % this.columns;
        int row = this.frame / this.columns;
        if (!this.flickering || (this.flickering && this.frameCounter % 2 == 0)) {
            g.setClip(this.drawX, this.y - this.jumpOffset, this.frameWidth, this.frameHeight);
            if (this.x < this.maxX && this.y < this.maxY) {
                if (!this.facingLeft) {
                    g.drawImage(GameCanvas.bossImages[this.state - 6], this.drawX - (column * this.frameWidth), (this.y - (row * this.frameHeight)) - this.jumpOffset, 20);
                    return;
                }
                directGraphics.drawImage(GameCanvas.bossImages[this.state - 6], this.drawX - ((this.columns - 1 - column) * this.frameWidth), (this.y - (row * this.frameHeight)) - this.jumpOffset, 20, 8192);
            }
        }
    }

    @Override // Sprite
    public final int update() {
        // State 99 marks a defeated boss, which then neither moves nor reacts.
        if (this.state == 99) {
            return 0;
        }
        // Defeat waits until no hit reaction is flagged and stateTimer is at least 20, so the
        // flicker started by the final hit plays first. The rest of this tick still runs; the
        // state 99 check takes effect from the next call.
        if (this.health <= 0 && !GameCanvas.bossShotRight && !GameCanvas.bossShotLeft && this.stateTimer >= 20) {
            if (GameCanvas.stage < 6) {
                int pickupX = this.x;
                // The item is placed as 18 pixels wide, so x is clamped to 0..158 to stay on the
                // 176-pixel screen, and its bottom sits on the boss's bottom edge. For example, a
                // boss at x 170 drops it at 158.
                if (pickupX < 0) {
                    pickupX = 0;
                } else if (pickupX + 18 > 176) {
                    pickupX = 158;
                }
                GameCanvas.item.frame = 2;
                GameCanvas.item.setPosition(pickupX, (this.y + this.height) - 18);
                GameCanvas.item.state = 87;
            } else {
                // From stage 6 on there is no item; these shared values are set directly, with
                // stageEndTimer restarting at 0 and bossStage cleared.
                GameCanvas.specialCharge = 110;
                GameCanvas.power = 0;
                GameCanvas.stageEndTimer = 0;
                GameCanvas.bossStage = false;
                GameCanvas.extraLifeShown = true;
            }
            GameCanvas.score += 100;
            try {
                GameCanvas.sound.play(8, 50, 1, 1);
            } catch (Exception e) {
            }
            this.state = 99;
            GameCanvas.clockState = 99;
        }
        // speed and vertSpeed start from last tick's stored velocity, so branches that leave them
        // alone keep the boss moving as before. The charge retreat relies on this to know its
        // direction.
        int speed = this.velocityX;
        int vertSpeed = this.velocityY;
        int myX = this.x;
        int myY = this.y;
        int heroH = GameCanvas.hero.height;
        int heroW = GameCanvas.hero.width;
        int heroX = GameCanvas.hero.x;
        int heroY = GameCanvas.hero.y;
        // Frozen while specialCharge is below 30, during specialFlash, or once health is gone. In
        // that case there is no movement, attack frames 2 and 3 drop back to 0, and facingLeft is
        // set when the hero's x is at or right of the boss's.
        if (GameCanvas.specialCharge < 30 || GameCanvas.specialFlash || this.health <= 0) {
            speed = 0;
            vertSpeed = 0;
            if (this.frame == 2 || this.frame == 3) {
                this.frame = 0;
            }
            if (myX > heroX) {
                this.facingLeft = false;
            } else {
                this.facingLeft = true;
            }
        } else {
            // Walk animation between frames 0 and 1: a positive speed above 6 on either axis
            // toggles every tick, and any other movement toggles only on even frameCounter ticks.
            if (speed > 6 || vertSpeed > 6 || ((speed != 0 || vertSpeed != 0) && this.frameCounter % 2 == 0)) {
                if (this.frame == 0) {
                    this.frame = 1;
                } else if (this.frame == 1) {
                    this.frame = 0;
                }
            }
            // Frame 2 survives into the mode logic for state 8, and for a mode-2 charge that has
            // just struck, so that it bounces back.
            if (this.frame == 2 && this.state != 8 && (this.attackMode != 2 || this.reversing)) {
                this.frame = 0;
            }
            // After a shot, the boss holds here until effects[0] reports state 99.
            if (this.attackMode == -1) {
                if (GameCanvas.effects[0].state == 99) {
                    this.attackMode = 0;
                    this.frame = 0;
                }
            } else if (this.attackMode == 0 || myX + this.width >= 176) {
                // walk in from the right, then pick the attack pattern of this boss
                this.attackMode = 0;
                // Any mode lands here once the boss's right edge reaches 176, so every pattern
                // restarts by walking in from the right.
                speed = -4;
                // Example with a 40-pixel-wide boss at x 140: edge 180 moves it to 136, edge 176
                // still counts and moves it to 132, and at edge 172 the pattern is picked with
                // speed 0.
                if (myX + this.width < 176) {
                    // State 6 uses mode 1, 7 uses 3 and 8 uses 4; any other state stays in mode 0
                    // and stands still.
                    if (this.state == 6) {
                        this.attackMode = 1;
                    } else if (this.state == 7) {
                        this.attackMode = 3;
                    } else if (this.state == 8) {
                        this.attackMode = 4;
                    }
                    speed = 0;
                    this.phase = 0;
                    this.subState = 0;
                    this.hitCount2 = 0;
                }
            } else if (this.attackMode == 1) {
                // Mode 1 picks its first direction from y: below 104 it starts in phase 3,
                // otherwise phase 4.
                if (this.phase == 0) {
                    if (myY > 104) {
                        this.phase = 3;
                    } else {
                        this.phase = 4;
                    }
                }
                if (this.x + (this.width / 2) > heroX + (heroW / 2)) {
                    this.facingLeft = false;
                } else {
                    this.facingLeft = true;
                }
                // Both halves hold only when the boss's bottom edge and the hero's differ by more
                // than 6, so the boss keeps closing in until their feet are within 6 pixels.
                if (((myY + this.height) - (heroY + heroH) > 6 || (myY + this.height) - (heroY + heroH) < 0) && ((heroY + heroH) - (myY + this.height) > 6 || (heroY + heroH) - (myY + this.height) < 0)) {
                    if (this.phase == 3) {
                        vertSpeed = -3;
                        // Near the hero the step shrinks to a third of the gap: a gap of 8 gives 8
                        // / 3 = 2, moving up to a gap of 6. A negative gap (boss above the hero)
                        // also passes this test and becomes a downward move of a third of the
                        // distance.
                        if (((myY + this.height) - (heroY + heroH)) / 3 < 3) {
                            vertSpeed = -(((myY + this.height) - (heroY + heroH)) / 3);
                        }
                    } else if (this.phase == 4) {
                        vertSpeed = 3;
                        // Near the bottom limit the direction is chosen again next tick; this tick
                        // still moves down by 3.
                        if (myY + this.height > 208 - this.height) {
                            this.phase = 0;
                        } else if (((heroY + heroH) - (myY + this.height)) / 3 < 3) {
                            vertSpeed = ((heroY + heroH) - (myY + this.height)) / 3;
                        }
                    }
                } else {
                    vertSpeed = 0;
                    this.reversing = false;
                    this.phase = 0;
                    // Once level with the hero, a coin flip picks a charge (mode 2) or a shot
                    // (mode -1, pose frame 3).
                    if (Math.abs(GameCanvas.random.nextInt() % 2) == 0) {
                        this.attackMode = 2;
                    } else {
                        this.attackMode = -1;
                        this.frame = 3;
                        try {
                            GameCanvas.sound.play(5, 50, 1, 1);
                        } catch (Exception e2) {
                        }
                        try {
                            GameCanvas.effects[0].setType(1);
                        } catch (Exception e3) {
                        }
                        // (state - 6) * 2 gives frame 0 for state 6, 2 for 7 and 4 for 8, each the
                        // first of the frame pairs the projectile toggles between.
                        GameCanvas.effects[0].frame = (this.state - 6) * 2;
                        // The shot starts at the boss's horizontal centre, 28 further left when
                        // facingLeft is false, with its bottom 26 above... wait
                        GameCanvas.effects[0].setPosition((this.x + (this.width / 2)) - (this.facingLeft ? 0 : 28), (this.y + this.height) - 26);
                        GameCanvas.effects[0].velocityX = this.facingLeft ? 10 : -10;
                        GameCanvas.effects[0].velocityY = 0;
                        GameCanvas.effects[0].facingLeft = this.facingLeft;
                        GameCanvas.effects[0].state = 98;
                    }
                }
            } else if (this.attackMode == 2) {
                // The retreat keeps the stored speed and reads its sign both for facing and for
                // which screen edge ends it; mode 0 then re-picks the pattern.
                if (this.reversing) {
                    if (speed < 0) {
                        this.facingLeft = true;
                        if (this.x <= 0) {
                            this.reversing = false;
                            this.attackMode = 0;
                            this.phase = 0;
                            speed = 0;
                        }
                    } else {
                        this.facingLeft = false;
                        if (this.x + this.width >= 176) {
                            this.reversing = false;
                            this.attackMode = 0;
                            this.phase = 0;
                            speed = 0;
                        }
                    }
                } else {
                    // A charge that has run half its width past the left edge in phase 1, or fully
                    // past 176 in phase 2, turns into a retreat.
                    if ((this.x <= (-this.width) / 2 && this.phase == 1) || (this.x + this.width >= 176 + this.width && this.phase == 2)) {
                        this.reversing = true;
                    }
                    if (this.phase == 0) {
                        // The charge heads for the far side: a boss centred right of 88, the
                        // middle of 176, runs left at 8, otherwise right at 8.
                        if (this.x + (this.width / 2) > 88) {
                            this.phase = 1;
                        } else {
                            this.phase = 2;
                        }
                    }
                    if (this.phase == 1) {
                        speed = -8;
                        this.facingLeft = false;
                    } else if (this.phase == 2) {
                        speed = 8;
                        this.facingLeft = true;
                    }
                    // Frame 2 here is last tick's strike, so the boss turns and retreats at half
                    // speed; a charge at -8 becomes +4.
                    if (this.frame == 2) {
                        this.reversing = true;
                        speed = -speed;
                        speed /= 2;
                    } else if (((this.x - (heroX + (heroW / 2)) <= 6 && this.x - (heroX + (heroW / 2)) >= 0) || (heroX - (this.x + (this.width / 2)) <= 6 && heroX - (this.x + (this.width / 2)) >= 0)) && (((heroY + heroH) - (this.y + this.height) <= 6 && (heroY + heroH) - (this.y + this.height) >= 0) || ((this.y + this.height) - (heroY + heroH) <= 6 && (this.y + this.height) - (heroY + heroH) >= 0))) {
                        this.frame = 2;
                        if (this.x + (this.width / 2) > heroX + (heroW / 2)) {
                            this.facingLeft = false;
                        } else {
                            this.facingLeft = true;
                        }
                    }
                }
            } else if (this.attackMode == 3) {
                // Modes 3 and 4 patrol vertically at 7 per tick, starting upward if the boss's
                // centre is above 138 and turning when its bottom edge passes 188 or 108. The
                // speed is set only from the tick after a phase is chosen.
                if (this.phase == 0) {
                    if (this.y + (this.height / 2) < 138) {
                        this.phase = 3;
                    } else {
                        this.phase = 4;
                    }
                } else if (this.phase == 3) {
                    vertSpeed = -7;
                } else if (this.phase == 4) {
                    vertSpeed = 7;
                }
                if (this.x + (this.width / 2) > heroX + (heroW / 2)) {
                    this.facingLeft = false;
                } else {
                    this.facingLeft = true;
                }
                // A roll of 0 starts a grab, one tick in ten on average; a grab in progress
                // (subState 2) continues whatever the roll, but neither can start while subState
                // is 1.
                this.roll = Math.abs(GameCanvas.random.nextInt() % 10);
                if ((this.roll == 0 || this.subState == 2) && this.subState != 1) {
                    if (this.roll == 0 || this.subState == 2) {
                        // grab: push the hero back while shaking in place
                        if (this.hitCount2 <= 30 && heroX + heroW <= this.x + (this.width / 2)) {
                            this.subState = 2;
                            vertSpeed = 0;
                            this.frame = 3;
                            GameCanvas.hero.x += 6;
                            if (this.hitCount2 % 2 == 0) {
                                myX -= 2;
                            } else {
                                myX += 2;
                            }
                            if (heroY + (heroH / 2) < this.y + (this.height / 2)) {
                                GameCanvas.hero.y += 5;
                            } else {
                                GameCanvas.hero.y -= 5;
                            }
                            this.hitCount2++;
                        } else {
                            // Ending the grab, by time or by the hero passing the centre, resets
                            // the counter so a later roll of 0 starts a fresh one.
                            this.subState = 0;
                            vertSpeed = 0;
                            this.frame = 0;
                            this.hitCount2 = 0;
                        }
                    }
                } else if (this.subState == 0) {
                    // A shot needs the feet within 6 pixels and no earlier shot in effects[0]
                    // still active.
                    if ((((myY + this.height) - (heroY + heroH) <= 6 && (myY + this.height) - (heroY + heroH) >= 0) || ((heroY + heroH) - (myY + this.height) <= 6 && (heroY + heroH) - (myY + this.height) >= 0)) && (GameCanvas.effects[0] == null || (GameCanvas.effects[0] != null && GameCanvas.effects[0].state == 99))) {
                        vertSpeed = 0;
                        this.frame = 3;
                        this.subState = 1;
                        try {
                            GameCanvas.sound.play(5, 50, 1, 1);
                        } catch (Exception e4) {
                        }
                        try {
                            GameCanvas.effects[0].setType(1);
                        } catch (Exception e5) {
                        }
                        GameCanvas.effects[0].frame = (this.state - 6) * 2;
                        GameCanvas.effects[0].setPosition((this.x + (this.width / 2)) - (this.facingLeft ? 0 : 28), (this.y + (this.height / 2)) - 13);
                        GameCanvas.effects[0].velocityX = this.facingLeft ? 10 : -10;
                        GameCanvas.effects[0].velocityY = 0;
                        // The shot's height is stretched so its bottom edge lies one pixel below
                        // the boss's; state 97 then steers that bottom edge toward the hero's
                        // feet.
                        GameCanvas.effects[0].height = ((this.y + this.height) - GameCanvas.effects[0].y) + 1;
                        GameCanvas.effects[0].facingLeft = this.facingLeft;
                        GameCanvas.effects[0].state = 97;
                    }
                } else if (this.subState == 1 && this.frame == 3) {
                    vertSpeed = 0;
                    // subState stays 1 after the pose ends, so no new shot or grab comes until the
                    // patrol reaches 108 or 188 and the edge turn below resets it.
                    if (GameCanvas.effects[0] == null || (GameCanvas.effects[0] != null && GameCanvas.effects[0].state == 99)) {
                        this.frame = 0;
                    }
                }
                if (this.frame != 3) {
                    if (this.y + this.height > 188) {
                        this.phase = 3;
                        this.subState = 0;
                    } else if (this.y + this.height < 108) {
                        this.phase = 4;
                        this.subState = 0;
                    }
                }
            } else if (this.attackMode == 4) {
                if (this.phase == 0) {
                    if (this.y + (this.height / 2) < 138) {
                        this.phase = 3;
                    } else {
                        this.phase = 4;
                    }
                } else if (this.phase == 3) {
                    vertSpeed = -7;
                } else if (this.phase == 4) {
                    vertSpeed = 7;
                }
                if (this.subState == 0) {
                    // The roll is drawn only while idle, so the 0 or -1 set by the shot branches
                    // holds through subState 1 and -1.
                    this.roll = Math.abs(GameCanvas.random.nextInt() % 20);
                }
                if (this.subState != 0 || this.roll == 2) {
                    if (this.subState == 1 && this.roll != 2) {
                        vertSpeed = 0;
                        if (this.frame == 3) {
                            // The tick after a single shot the boss jumps to stand just left of
                            // the hero. It then alternates frames 1 and 2 while stepping 3 right
                            // each tick: 3 - frame swaps 1 and 2, and frame 0 is first mapped to 2
                            // so the sequence starts at 1.
                            myX = GameCanvas.hero.x - this.width;
                            this.frame = 0;
                            this.facingLeft = true;
                        } else if (GameCanvas.effects[0].state == 99) {
                            this.frame = 0;
                            this.roll = -1;
                            this.subState = -1;
                            // x = 176 - width puts the right edge on 176, so the following ticks
                            // go through the walk-in branch, which re-selects mode 4 and resets
                            // phase and subState.
                            myX = 176 - this.width;
                        } else {
                            if (this.frame == 0) {
                                this.frame = 2;
                            }
                            this.frame = 3 - this.frame;
                            myX += 3;
                        }
                    } else if (this.roll == 2 && this.subState == 0) {
                        vertSpeed = 0;
                        this.subState = 2;
                        this.frame = 3;
                        try {
                            GameCanvas.sound.play(5, 50, 1, 1);
                        } catch (Exception e6) {
                        }
                        // three projectiles at random offsets
                        for (int i = 0; i < 3; i++) {
                            // Offsets are 0 to 49. The ternary gives x = 0 when facingLeft, else
                            // 132 plus the offset. Shots 0 and 1 use 120 and shot 2 uses 170,
                            // minus the boss's height plus the offset. For example, offsetX 10,
                            // offsetY 5 and height 40 put shot 0 at (142, 85).
                            int offsetY = Math.abs(GameCanvas.random.nextInt() % 50);
                            int offsetX = Math.abs(GameCanvas.random.nextInt() % 50);
                            try {
                                GameCanvas.effects[i].setType(1);
                            } catch (Exception e7) {
                            }
                            GameCanvas.effects[i].frame = (this.state - 6) * 2;
                            GameCanvas.effects[i].setPosition(this.facingLeft ? 0 : 132 + offsetX, ((i < 2 ? 120 : 170) - this.height) + offsetY);
                            GameCanvas.effects[i].velocityX = this.facingLeft ? 10 : -10;
                            GameCanvas.effects[i].velocityY = 0;
                            GameCanvas.effects[i].facingLeft = this.facingLeft;
                            GameCanvas.effects[i].state = 96;
                        }
                    } else if (this.subState == 2) {
                        vertSpeed = 0;
                        // Only effects[0] is watched, so the triple shot counts as over once the
                        // first of the three finishes.
                        if (GameCanvas.effects[0].state == 99) {
                            this.subState = 0;
                            this.frame = 0;
                            this.roll = 0;
                        }
                    }
                } else if (((myY + this.height) - (heroY + heroH) <= 6 && (myY + this.height) - (heroY + heroH) >= 0) || ((heroY + heroH) - (myY + this.height) <= 6 && (heroY + heroH) - (myY + this.height) >= 0)) {
                    // Idle and level within 6 pixels: fire one shot as in mode 3 but in state 96,
                    // and zero the roll so the subState 1 branch runs next tick.
                    vertSpeed = 0;
                    this.frame = 3;
                    this.subState = 1;
                    this.roll = 0;
                    try {
                        GameCanvas.sound.play(5, 50, 1, 1);
                    } catch (Exception e8) {
                    }
                    try {
                        GameCanvas.effects[0].setType(1);
                    } catch (Exception e9) {
                    }
                    GameCanvas.effects[0].frame = (this.state - 6) * 2;
                    GameCanvas.effects[0].setPosition((this.x + (this.width / 2)) - (this.facingLeft ? 0 : 28), (this.y + (this.height / 2)) - 13);
                    GameCanvas.effects[0].velocityX = this.facingLeft ? 10 : -10;
                    GameCanvas.effects[0].velocityY = 0;
                    GameCanvas.effects[0].height = ((this.y + this.height) - GameCanvas.effects[0].y) + 1;
                    GameCanvas.effects[0].facingLeft = this.facingLeft;
                    GameCanvas.effects[0].state = 96;
                }
                // Facing follows the hero only outside subState 1 and 2, so the facingLeft set by
                // the jump beside the hero holds.
                if (this.subState != 1 && this.subState != 2) {
                    if (myX + (this.width / 2) > heroX + (heroW / 2)) {
                        this.facingLeft = false;
                    } else {
                        this.facingLeft = true;
                    }
                }
                // Edge turns wait until the boss is out of frames 3 and 4 and subState is 0 or
                // below.
                if (this.frame != 3 && this.frame != 4 && !(this.subState > 0)) {
                    if (this.y + this.height > 188) {
                        this.phase = 3;
                        this.subState = 0;
                    } else if (this.y + this.height < 108) {
                        this.phase = 4;
                        this.subState = 0;
                    }
                }
            }
        }
        // A hit flagged in bossShotRight shows frame 4 and stops the boss while stateTimer is
        // below 10. Each tick a 1-in-10 roll, allowed only when alive and not frozen, jumps
        // stateTimer to 10 and shows strike frame 2 instead.
        if (GameCanvas.bossShotRight && this.stateTimer < 10) {
            this.frame = 4;
            speed = 0;
            vertSpeed = 0;
            int chance = GameCanvas.random.nextInt() % 10;
            if (Math.abs(chance) == 0 && this.health > 0 && GameCanvas.specialCharge >= 30 && !GameCanvas.specialFlash) {
                this.stateTimer = 10;
                this.frame = 2;
            }
        } else if (this.stateTimer >= 10) {
            // A final hit restarts stateTimer at 0 and starts flickering, and the defeat check at
            // the top waits for it to reach 20 again. The flag is cleared either way.
            if (GameCanvas.bossShotRight && this.health <= 0) {
                this.stateTimer = 0;
                this.flickering = true;
            }
            GameCanvas.bossShotRight = false;
        }
        // bossShotLeft gets the same handling and shares stateTimer with bossShotRight.
        if (GameCanvas.bossShotLeft && this.stateTimer < 10) {
            this.frame = 4;
            speed = 0;
            vertSpeed = 0;
            int chance2 = GameCanvas.random.nextInt() % 10;
            if (Math.abs(chance2) == 0 && this.health > 0 && GameCanvas.specialCharge >= 30 && !GameCanvas.specialFlash) {
                this.stateTimer = 10;
                this.frame = 2;
            }
        } else if (this.stateTimer >= 10) {
            if (GameCanvas.bossShotLeft && this.health <= 0) {
                this.stateTimer = 0;
                this.flickering = true;
            }
            GameCanvas.bossShotLeft = false;
        }
        // The hurt frame ends once stateTimer is at least 10, and that tick's movement is
        // cancelled.
        if (this.frame == 4 && this.stateTimer >= 10) {
            this.frame = 0;
            speed = 0;
            vertSpeed = 0;
        }
        // Movement is skipped only when health is gone and the freeze conditions hold. Otherwise
        // speed and vertSpeed are saved as velocity, which the next tick starts from.
        if (this.health > 0 || (GameCanvas.specialCharge >= 30 && !GameCanvas.specialFlash)) {
            int newX = myX + speed;
            int newY = myY + vertSpeed;
            this.velocityX = speed;
            this.velocityY = vertSpeed;
            setPosition(newX, newY);
        }
        return 0;
    }
}
