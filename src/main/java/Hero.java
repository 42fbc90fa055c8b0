/*
 * Advances the player sprite by one game tick, reading and writing many static fields on
 * GameCanvas that other code shares. update first handles death by saving progress, choosing the
 * next screen and returning 1, then steps the idle and move animation frames. While a special
 * attack is active, it places the hero beside or on each living monster in turn, or on the boss,
 * dealing damage and recording the target's health. It then starts or chains melee attacks. Once
 * the special is over, it applies jumping, knockback, tile snapping, and screen-edge and floor
 * limits before setting the position.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Hero extends Sprite
{

    // Main player sprite character
    public boolean hitWall = false;
    /**
     * Shared by every Hero; it is null until loadHeroImage succeeds, and the full constructor
     * hands it to Sprite as it is, so loading must come first.
     */
    public static Image heroImage;
    /**
     * Nothing in this class sets it; update counts it as a wall hit for one movement tick and then
     * clears it.
     */
    public static boolean bumpedWall = false;
    /**
     * Set on every movement tick while jumping; the first movement tick after the jump ends uses
     * it to stop horizontal motion once, then clears it.
     */
    public static boolean wasPressed = false;
    /**
     * Incremented on each update while non-zero, and reset to 0 once it passes 4.
     */
    public static int attackStep = 0;    // 0=idle, 1-4=attacking
    /**
     * Index into GameCanvas.monsters for the special attack; the search stops once it passes 2, so
     * a value of 3 means no living monster was found.
     */
    public static int superTarget = 0;
    public static int direction = 1; // idle animation step, flips between +1 and -1

    public Hero()
    {
    }

    public Hero(int x, int y, int velocityX, int velocityY, int maxX, int maxY, int bottomY)
    {
        super(heroImage, 0, 1, 1, 12, 1, x, y, velocityX, velocityY, bottomY, maxX, maxY, 6, 0);
    }

    public static void loadHeroImage() throws IOException
    {
        // Throws IOException when the resource cannot be read, leaving heroImage unchanged.
        heroImage = Image.createImage("/Hero.png");
    }

    /**
     * Returns 1 only on the tick the death branch runs, and 0 otherwise.
     */
    public final int update()
    {
        int result = 0;

        // Death is not handled while either heroShot flag is set.
        if (health <= 0 && !GameCanvas.heroShotLeft && !GameCanvas.heroShotRight)
        {

            try
            {
                GameCanvas.IhitBoss = null;
            }
            catch (Exception ex)
            {
            }
            if (GameCanvas.stage > 4)
            {
                GameCanvas.stage = 4;
            }

            // Both branches save the same values, with 0 as the first argument, and the stage is
            // already capped at 4; only the next screen differs: 51 for a non-zero score and 72
            // for zero.
            if (GameCanvas.score != 0)
            {
                GameCanvas.gameData.save(0, GameCanvas.score, maxHealth, GameCanvas.stage, GameCanvas.records);
                GameCanvas.screenId=51;
            }
            else
            {
                GameCanvas.gameData.save(0, GameCanvas.score, maxHealth, GameCanvas.stage, GameCanvas.records);
                GameCanvas.screenId=72;
            }

            try
            {
                // Sound failures are swallowed so the death branch still completes and returns 1.
                GameCanvas.sound.play(8, 50, 1, 1);
            }
            catch (Exception ex)
            {
            }
            result = 1;
        }

        // From frame 8 up (the frames the attack code sets) horizontal velocity and heroDy are
        // zeroed.
        if (frame >= 8)
        {
            GameCanvas.heroDx = 0;
            GameCanvas.heroDy = 0;
        }

        // Back to the idle frame when not moving, attacking, dashing or hit.
        if (GameCanvas.heroDx == 0 && GameCanvas.heroDy == 0 && attackStep == 0 && !GameCanvas.movingRight && !GameCanvas.movingLeft && GameCanvas.stunTimer == 0 && !jumping)
        {
            frame = 0;
        }


        // The inner test always holds here, so on each even frameCounter the direction flips and
        // is then added. From frame 1, direction 1 gives frame 0 and direction -1 gives 2; from
        // frame 2, direction 1 gives 1 and direction -1 gives 3.
        if (frame >= 1 && frame <= 2)
        {
            if (frameCounter % 2 == 0)
            {
                if (frame == 2 || frame == 1)
                {
                    direction = -direction;
                }
                frame += direction;
            }
        }
        else if (frame == 3)
        {
            // Frames 3 and 4 swap on every update.
            frame = 4;
        }
        else if (frame == 4)
        {
            frame = 3;
        }
        else if (frame == 11)
        {
            // Frame 11, which the special block sets later in the same update, turns into 1 on the
            // next update.
            frame = 1;
        }

        int newPosX = 0;
        int newPosY = 0;
        // Positioning and hits run only while the charge is from 8 to 30; the target reset and the
        // end check below run for any charge up to 30.
        if (GameCanvas.superActive && GameCanvas.specialCharge <= 30)
        {
            if (GameCanvas.specialCharge > 7)
            {
                // The charge modulo 4 picks the step; for example, 13 gives 1, placing the hero on
                // the target, pushing it right and hitting it.
                int position = GameCanvas.specialCharge % 4;
                // Skip dead enemies so special hits next alive enemy, not stuck on dead.
                while (GameCanvas.monsters[superTarget].health <= 0 && !GameCanvas.bossTakeOver)
                {

                    ++superTarget;
                    if (superTarget > 2)
                    {
                        break;
                    }
                }
                // Nothing happens for this step when every monster was skipped outside boss mode,
                // or when the boss is dead.
                if (superTarget >= 3 && (!GameCanvas.bossTakeOver || (GameCanvas.bossTakeOver && GameCanvas.boss.health <= 0)))
                {

                }
                else
                {

                    // The default branch is never taken, since a positive charge modulo 4 is
                    // always 0 to 3.
                    switch (position)
                    {
                        default:
                        {
                            break;
                        }
                        case 0: // left of the target
                        {
                            if (GameCanvas.bossTakeOver)
                            {
                                this.x = GameCanvas.boss.x - this.width;
                            }
                            else
                            {
                                this.x = GameCanvas.monsters[superTarget].x - this.width;
                            }
                            break;
                        }
                        case 1: // on the target, which is pushed right
                        {
                            if (GameCanvas.bossTakeOver)
                            {
                                this.x = GameCanvas.boss.x;
                                GameCanvas.boss.x += 50;
                            }
                            else
                            {
                                this.x = GameCanvas.monsters[superTarget].x;
                                GameCanvas.monsters[superTarget].x += 50;
                            }
                            break;
                        }
                        case 2: // right of the target
                        {
                            if (GameCanvas.bossTakeOver)
                            {
                                this.x = GameCanvas.boss.x + GameCanvas.boss.width;
                            }
                            else
                            {
                                this.x = GameCanvas.monsters[superTarget].x + GameCanvas.monsters[superTarget].width;
                            }
                            break;
                        }
                        case 3: // on the target, which is pushed left
                        {
                            if (GameCanvas.bossTakeOver)
                            {
                                this.x = GameCanvas.boss.x;
                                GameCanvas.boss.x -= 50;
                            }
                            else
                            {
                                this.x = GameCanvas.monsters[superTarget].x;
                                GameCanvas.monsters[superTarget].x -= 50;
                            }
                            break;
                        }
                    }
                    // Aligns the hero's bottom edge with the target's; a target at y 100 with
                    // height 40 and a hero of height 30 gives y 110.
                    if (GameCanvas.bossTakeOver)
                    {
                        y = GameCanvas.boss.y + GameCanvas.boss.height - height;


                    }
                    else
                    {
                        y = GameCanvas.monsters[superTarget].y + GameCanvas.monsters[superTarget].height - height;
                    }

                    // Sets facing toward the target from the side the hero stands on, and the
                    // frame: 4 when beside the target, 5 when striking it.
                    switch (position)
                    {
                        case 0:
                        {

                            GameCanvas.facingLeft = false;
                            GameCanvas.facingRight = true;
                            frame = 4;
                            break;

                        }
                        // A hit takes 1 health from the boss or 3 from a monster. The target's
                        // values are then copied into targetKind, targetHealth and targetMaxHealth;
                        // for a monster, targetKind is kind + 1.
                        case 1:
                        {
                            frame = 5;
                            GameCanvas.facingLeft = false;
                            GameCanvas.facingRight = true;
                            if (GameCanvas.bossTakeOver)
                            {
                                //Boss hurt
                                GameCanvas.boss.health--;
                                GameCanvas.boss.stateTimer = 0;
                                // For the boss, targetKind takes its state value rather than a
                                // kind.
                                targetKind = GameCanvas.boss.state;
                                targetHealth = GameCanvas.boss.health;
                                targetMaxHealth = GameCanvas.boss.maxHealth;

                                // The boss is flagged as shot to the right, the same way the first
                                // switch shoved it 50 px right.
                                GameCanvas.bossShotRight = true;

                            }
                            else
                            {

                                //Enemy hurt
                                GameCanvas.monsters[superTarget].health -= 3;
                                GameCanvas.monsters[superTarget].stateTimer = 0;

                                GameCanvas.monsters[superTarget].retreatRight = true;

                                targetKind = GameCanvas.monsters[superTarget].kind + 1;
                                targetHealth = GameCanvas.monsters[superTarget].health;
                                targetMaxHealth = GameCanvas.monsters[superTarget].maxHealth;



                            }
                            // hitCount grows by one per strike, whether the target is the boss or
                            // a monster.
                            ++hitCount;

                            GameCanvas.targetBarTimer = 24;
                            GameCanvas.hitTextTimer = 6;

                            break;
                        }
                        case 2:
                        {
                            GameCanvas.facingLeft = true;
                            GameCanvas.facingRight = false;
                            frame = 4;
                            break;

                        }
                        // Mirror of case 1, with the push and flags to the left; as the last case,
                        // it ends the switch without a break.
                        case 3:
                        {
                            GameCanvas.facingLeft = true;
                            GameCanvas.facingRight = false;
                            frame = 5;

                            if (GameCanvas.bossTakeOver)
                            {

                                //Boss hurt

                                GameCanvas.boss.health--;

                                GameCanvas.boss.stateTimer = 0;
                                targetKind = GameCanvas.boss.state;
                                targetHealth = GameCanvas.boss.health;
                                targetMaxHealth = GameCanvas.boss.maxHealth;

                                GameCanvas.bossShotLeft = true;

                            }
                            else
                            {

                                //Enemy hurt

                                GameCanvas.monsters[superTarget].health -= 3;


                                GameCanvas.monsters[superTarget].stateTimer = 0;



                                GameCanvas.monsters[superTarget].retreatLeft = true;

                                targetKind = GameCanvas.monsters[superTarget].kind + 1;
                                targetHealth = GameCanvas.monsters[superTarget].health;
                                targetMaxHealth = GameCanvas.monsters[superTarget].maxHealth;

                            }
                            ++hitCount;

                            GameCanvas.targetBarTimer = 24;
                          
                            GameCanvas.hitTextTimer = 6;

                        }
                    }

                }
            }



            // Frames 0 to 2 become 11, and superTarget goes back to 0, so the next search starts
            // from the first monster.
            if (frame >= 0 && frame <= 2)
            {
                frame = 11;
                superTarget = 0;
            }

            // The special ends when no monster is left outside boss mode, when the boss is dead, or
            // when the charge is exactly 30. 88 and 104 are half of the 176 x 208 bounds used
            // below. Setting the charge to 30 lets the movement block run.
            if ((superTarget >= 3 && !GameCanvas.bossTakeOver) || (GameCanvas.bossTakeOver && GameCanvas.boss.health <= 0) || GameCanvas.specialCharge == 30)
            {

                // Return to the screen centre
                this.x = 88 - this.width / 2;
                y = 104 - height / 2;
                GameCanvas.specialCharge = 30;
                GameCanvas.leftReleased = true;
                GameCanvas.movingLeft = false;
                GameCanvas.superActive = false;
                frame = 11;
            }

            // Runs on every special tick, even when no step moved the hero, so setPosition always
            // gets the current x and y.
            setPosition(this.x, y);




        }

        if (GameCanvas.attackRequested) // start or chain an attack
        {
            // Only frames 0 to 2 and frame 8 accept the request; frames 3 to 7 and 9 and above
            // drop it, though it is still cleared below.
            if (!(frame <= 2 || (frame >= 8 && frame < 9)))
            {
                // Attack already in progress, ignore.
            }
            else if (attackStep > 1 && attackStep <= 4) // Recovery phase, quick strike
            {
                // Only frame 8 can reach the first branch, so both branches leave frame at 9 and
                // the check below always resets attackStep to 1; the hero also lunges 8 px the way
                // it faces.
                if (frame >= 8)
                {
                    ++frame;
                }
                else
                {
                    frame = 9;
                }
                if (GameCanvas.facingRight)
                {
                    this.x += 8;
                }
                else
                {
                    this.x -= 8;
                }
                if (frame <= 9)
                {
                    attackStep = 1;
                }
            }
            else
            {
                // Start new attack
                attackStep = 1;
                // Frame 8 makes the next update zero heroDx and heroDy.
                frame = 8;
            }
            GameCanvas.attackRequested = false;
        }

        // Advance attack timer and reset combo after 4 frames
        if (attackStep > 0)
        {
            // A fresh attack set to 1 reads 2 after this tick, then 3, then 4, then 0, so requests
            // on the next three updates count as chained strikes.
            ++attackStep;
            if (attackStep > 4)
            {
                attackStep = 0;
            }
        }

        // Normal movement once the special attack is over
        if (state == 15 && GameCanvas.specialCharge >= 30)
        {
            newPosX = this.x;
            newPosY = y;
            // heroDx and heroDy are read here, before the jump and knockback code below may zero
            // heroDx.
            int stepX = GameCanvas.heroDx;
            int stepY = GameCanvas.heroDy;
            // A jump moves 6 px per tick the way the hero faces and forces the matching movement
            // flag on.
            if (jumping)
            {
                // this.facingLeft holds the value copied from GameCanvas at the end of the
                // previous update.
                if (!this.facingLeft)
                {
                    newPosX += 6;
                    GameCanvas.movingRight = true;
                    GameCanvas.movingLeft = false;
                }
                else
                {
                    newPosX -= 6;
                    GameCanvas.movingRight = false;
                    GameCanvas.movingLeft = true;

                }
                wasPressed = true;
            }
            else if (wasPressed)
            {
                // On the first tick after a jump, horizontal motion stops both for this tick and
                // in heroDx.
                GameCanvas.movingRight = false;
                GameCanvas.movingLeft = false;
                stepX = 0;
                GameCanvas.heroDx = 0;
                wasPressed = false;

            }
            // While stateTimer is below 10, the hero gets frame 10 and moves 1 px left each tick,
            // and any dash is cancelled; the position is set here because the final setPosition
            // below is skipped while a shot flag is set.
            if (GameCanvas.heroShotLeft && stateTimer < 10)
            {
                frame = 10;
                GameCanvas.dashState = 0;
                GameCanvas.dashTimer = 0;
                GameCanvas.heroDx = 0;
                GameCanvas.rightReleased = true;
                GameCanvas.movingRight = false;
                newPosX -= 1;
                setPosition(newPosX, newPosY);


            }
            else if (stateTimer >= 10)
            {

                // Once stateTimer reaches 10, the flag is cleared; frame returns to 0 only if the
                // flag was still set.
                if (GameCanvas.heroShotLeft)
                {
                    frame = 0;
                }
                GameCanvas.heroShotLeft = false;
            }
            // Mirror of the left case, pushing 1 px right and releasing the left input.
            if (GameCanvas.heroShotRight && stateTimer < 10)
            {
                frame = 10;
                GameCanvas.dashState = 0;
                GameCanvas.dashTimer = 0;

                GameCanvas.heroDx = 0;
                GameCanvas.leftReleased = true;
                GameCanvas.movingLeft = false;
                newPosX += 1;
                setPosition(newPosX, newPosY);


            }
            else if (stateTimer >= 10)
            {

                if (GameCanvas.heroShotRight)
                {
                    frame = 0;
                }
                GameCanvas.heroShotRight = false;
            }
            newPosX += stepX;
            newPosY += stepY;

            try
            {
                // Stand on a matching tile under the hero
                // Probes 17 px right of the current x (not newPosX) and 6 px above the feet. On a
                // match the feet snap to getLastY; if the probe throws, the position is left
                // unsnapped.
                if (TileMapRenderer.matchesTile(GameCanvas.hero.x + 17, newPosY + height - 6))
                {
                    newPosY = TileMapRenderer.getLastY() - (height - 6);
                }
            }
            catch (Exception ex)
            {
            }
            // hitWall is worked out again on each movement tick from the edge checks and
            // bumpedWall.
            hitWall = false;



            // The hero's centre is kept within 0 to 176; for example, a width of 40 limits x to
            // -20 through 156.
            if (newPosX + this.width / 2 < 0)
            {
                newPosX = -this.width / 2;
                hitWall = true;

            }
            else if (newPosX + this.width / 2 > 176)
            {
                newPosX = 176 - this.width / 2;
                hitWall = true;

            }
            if (bumpedWall)
            {
                hitWall = true;
                bumpedWall = false;

            }
            // Hitting a wall during a dash ends the dash.
            if ((hitWall && GameCanvas.dashState == 3 && GameCanvas.dashTimer > 0 && GameCanvas.dashTimer < 5))
            {
                // Setting dashTimer to 5 ends the dash, because the condition above only holds
                // below 5; a hero in frame 3 or 4 switches to 5, and the key on the facing side is
                // marked released.
                GameCanvas.dashTimer = 5;
                if (frame >= 3 && frame <= 4)
                {
                    frame = 5;
                    if (GameCanvas.facingRight)
                    {
                        GameCanvas.rightReleased = true;
                    }
                    else
                    {
                        GameCanvas.leftReleased = true;
                    }
                }

            }
            // Floor collision
            if (newPosY + height > 193)
            {
                // A bottom edge past 193 is pulled back to 193, which is 208 - 15; a height of 40
                // gives y 153.
                newPosY = 208 - height - 15;
            }

            // Apply the new position
            if (!GameCanvas.heroShotLeft && !GameCanvas.heroShotRight)
            {
                // Skipped during knockback, whose branches above already set the position.
                setPosition(newPosX, newPosY);
                // prevX and prevWidth describe a span 20 px in from each side of the sprite; a
                // width of 60 gives newPosX + 20 and 20.
                prevX = newPosX + 20;
                prevWidth = this.width - 40;
            }
        }
        // Copied after movement so the next update's jump reads this tick's facing.
        this.facingLeft = GameCanvas.facingLeft;
        return result;
    }
}
