/*
 * Drives the real game in the emulator through Phone and checks each feature by what the player
 * would see: screen ids, menu text, saved values, sound states and sprite fields. Tests run in
 * name order, and all of them share one running MIDlet and the static GameCanvas state, so each
 * test either starts from Phone.mainMenu or Phone.newGame or relies on where the previous one left
 * off. The game runs on its own thread, so results that take frames are polled with Phone.waitFor,
 * and only instant results, such as a menu step, are asserted right after a key press.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.nokia.mid.sound.Sound;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** One test for each job in jobs.md, through the running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * Runs after every test, including failed ones, so state a test set up cannot leak into the
     * next one.
     */
    @After
    public void releaseKeys() {
        // job08 swaps in a Random whose no-argument nextInt always returns 0; this restores a real
        // one even if that test stops before its own reset.
        GameCanvas.random = new Random();
        // Several tests hold a direction with keyPressed alone, so all four direction keys are
        // released here.
        for (char key : "2468".toCharArray()) {
            Phone.canvas.keyReleased(key);
        }
    }

    private static SaveData saved() {
        // Builds a new SaveData from the gid property on each call, apart from
        // GameCanvas.gameData, so the assertions look at the stored values rather than at the
        // game's own object.
        return new SaveData(Phone.midlet.getAppProperty("gid"));
    }

    /** Takes a monster out of play. */
    private static void offField(Monster m) {
        // job05 expects a beaten monster to end at x 176 with state 99, so this matches the state
        // of a monster that has left play.
        m.setPosition(176, 208);
        m.health = 0;
        m.state = 99;
    }

    /**
     * Puts monster i dx to the right of the hero, standing still, the others out of play, and the
     * hero safe from blows for a while.
     */
    private static Monster beside(int i, int dx) {
        Monster m = GameCanvas.monsters[i];
        for (Monster other : GameCanvas.monsters) {
            if (other != m) {
                offField(other);
            }
        }
        // Same y as the hero, so only dx decides reach: callers use 30 for punches, 90 for the run
        // kick and 100 for the jump kick.
        m.setPosition(GameCanvas.hero.x + dx, GameCanvas.hero.y);
        m.mode = 0;
        m.attackPhase = 10;
        m.frameCounter2 = 0;
        GameCanvas.hero.stateTimer = 0;
        return m;
    }

    /** Beats the current wave as if each monster had taken its last blow and begun to flicker. */
    private static void beatWave() {
        for (Monster m : GameCanvas.monsters) {
            // stateTimer 20 is the same value job08 and job10 give a monster or boss they beat by
            // hand.
            m.health = 0;
            m.flickering = true;
            // Both retreat flags are cleared so no monster is still being knocked back when the
            // wave is judged.
            m.retreatLeft = false;
            m.retreatRight = false;
            m.stateTimer = 20;
        }
    }

    @Test
    public void job01StartGoesFromSplashToTitleWithMusicThenMenu() throws Exception {
        // job01 sorts first and calls start directly, so every later test finds a MIDlet already
        // running.
        Phone.start();
        assertEquals(0, GameCanvas.screenId);
        assertTrue(Phone.midlet.companyLogo != null);
        // Screen 11 is the title; clip 0 must be playing there, and '3' moves on to the main menu,
        // screen 12.
        Phone.waitFor(() -> GameCanvas.screenId == 11);
        assertEquals(Sound.SOUND_PLAYING, Phone.clip(0));
        Phone.press('3');
        assertEquals(12, GameCanvas.screenId);
    }

    @Test
    public void job02MainMenuCyclesWithWrapAndSelects() throws Exception {
        Phone.mainMenu();
        assertArrayEquals(new String[] {"New Game", "Sound Off", "Help", "High Scores", "More Games", "About", "Invite",
            "Exit"}, Phone.canvas.menuItems);
        // From item 0, '4' wraps back to the last item, 7.
        Phone.press('4');
        assertEquals(7, Phone.canvas.selectedItem);
        // '6' and '8' both step forward and wrap: 7 goes to 0, then 0 goes to 1.
        Phone.press('6');
        Phone.press('8');
        assertEquals(1, Phone.canvas.selectedItem);
        Phone.press('2');
        Phone.press('6');
        Phone.press('6');
        // '2' steps back to 0 and two '6' presses reach 2, Help, so selecting it opens screen 40,
        // the help screen job14 also reaches.
        Phone.press('5');
        assertEquals(40, GameCanvas.screenId);
    }

    @Test
    public void job03NewGameResetsSaveShowsStoryThenStageOne() throws Exception {
        Phone.mainMenu();
        // Writes a save with nonzero values first so the reset to score 0, health 8 and stage 1 is
        // really done by New Game.
        GameCanvas.gameData.save(120, 120, 3, 2, GameCanvas.records);
        Phone.choose(0);
        SaveData saved = saved();
        assertEquals(0, saved.score);
        assertEquals(8, saved.health);
        assertEquals(1, saved.stage);
        assertEquals(60, GameCanvas.screenId);
        Phone.press('8');
        // One '8' scrolls the story to -96, and one '2' brings it back to 0.
        assertEquals(-96, Phone.canvas.scrollY);
        Phone.press('2');
        assertEquals(0, Phone.canvas.scrollY);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenId == 90);
        assertEquals(1, GameCanvas.stage);
        assertEquals(8, GameCanvas.hero.health);
        assertEquals(0, GameCanvas.score);
    }

    @Test
    public void job04HeroWalksStandsOnFloorAndScrollsToNextWave() throws Exception {
        Phone.newGame();
        Hero hero = GameCanvas.hero;
        hero.stateTimer = 0;
        // Holds up until the hero reaches y 43, then waits 300 ms to show that it stops there
        // instead of walking on.
        Phone.canvas.keyPressed('2');
        Phone.waitFor(() -> hero.y == 43);
        Thread.sleep(300);
        assertEquals(43, hero.y);
        Phone.canvas.keyReleased('2');
        beatWave();
        Phone.waitFor(() -> GameCanvas.stageCleared);
        Phone.waitFor(() -> GameCanvas.goBlink > 0);
        // '6' stays held so the map keeps scrolling until the next wave loads; the @After method
        // releases it.
        Phone.canvas.keyPressed('6');
        Phone.waitFor(() -> TileMapRenderer.originX > 0);
        Phone.waitFor(() -> GameCanvas.waveCount == 1);
        // Wave 1 starts with three enemies, and the first monster is no longer flickering from the
        // beaten wave.
        assertEquals(3, GameCanvas.enemiesLeft);
        assertFalse(GameCanvas.monsters[0].flickering);
    }

    @Test
    public void job05PunchChainJumpKickAndRunKickBeatAMonster() throws Exception {
        Phone.newGame();
        Hero hero = GameCanvas.hero;
        Monster m = beside(0, 30);
        // Stops clip 4 first so the later PLAYING check proves that a punch started it.
        GameCanvas.sound.stop(4, 0);
        Phone.press('5');
        Phone.waitFor(() -> hero.hitCount == 1);
        Phone.press('5');
        Phone.waitFor(() -> hero.hitCount == 2);
        // Two landed punches leave the monster at 4 health and raise power to 2.
        assertEquals(4, m.health);
        assertEquals(2, GameCanvas.power);
        assertEquals(Sound.SOUND_PLAYING, Phone.clip(4));
        // The next attack waits until the knockback is over.
        Phone.waitFor(() -> !m.retreatRight);

        // Moves the hero back to x 0 before each new placement, so beside works from a known
        // start.
        hero.setPosition(0, hero.y);
        beside(0, 100);
        Phone.press('3');
        assertTrue(hero.jumping);
        Phone.waitFor(() -> m.health < 4);

        Phone.waitFor(() -> !hero.jumping && !Hero.wasPressed && !m.retreatRight && !m.retreatLeft);
        hero.setPosition(0, hero.y);
        // Health 2 lets one run kick finish the monster; two '6' taps and then a held '6' start
        // the run, which shows as dashState 3.
        beside(0, 90).health = 2;
        Phone.press('6');
        Phone.press('6');
        Phone.canvas.keyPressed('6');
        Phone.waitFor(() -> GameCanvas.dashState == 3);
        Phone.waitFor(() -> m.health == 0);
        Phone.waitFor(() -> m.flickering);
        // The score is read only once the monster flickers, so the 10 points counted are the ones
        // given when it leaves play at state 99.
        int score = GameCanvas.score;
        Phone.waitFor(() -> m.state == 99);
        assertEquals(score + 10, GameCanvas.score);
        assertEquals(176, m.x);
    }

    @Test
    public void job06SuperPowerStrikesEachEnemyAndReturnsToTheMiddle() throws Exception {
        Phone.newGame();
        Hero hero = GameCanvas.hero;
        hero.stateTimer = 0;
        // Power 30 lets '7' start the super power, which uses it all.
        GameCanvas.power = 30;
        Phone.press('7');
        assertTrue(GameCanvas.superActive);
        assertEquals(0, GameCanvas.power);
        Phone.waitFor(() -> !GameCanvas.superActive);
        int struck = 0;
        for (Monster m : GameCanvas.monsters) {
            struck += m.maxHealth - m.health;
        }
        // Counts the lost health of every monster, so the strikes may be spread over several of
        // them.
        assertTrue(struck >= 6);
        // The hero ends centred on the point 88, 104.
        assertEquals(88 - hero.width / 2, hero.x);
        assertEquals(104 - hero.height / 2, hero.y);
    }

    @Test
    public void job07MonstersChaseShootAndKnockTheHeroBack() throws Exception {
        Phone.newGame();
        Hero hero = GameCanvas.hero;
        Monster m = beside(2, 40);
        // Turns monster 2 into kind 1 in its shooting state so it fires at once.
        m.kind = 1;
        m.setImageIndex(1);
        m.attackPhase = 0;
        m.mode = 2;
        m.subState = 5;
        // Its shot is read from effects[m.spawnSlot]; the test waits for a nonzero speed and then
        // for x to change, which shows the shot is moving.
        GameCanvas.effects[0].state = 99;
        BossProjectile shot = GameCanvas.effects[m.spawnSlot];
        Phone.waitFor(() -> shot.velocityX != 0);
        int shotX = shot.x;
        Phone.waitFor(() -> shot.x != shotX);

        // stateTimer 30 is set before the contact attack, which is expected to cost health and set
        // heroShotLeft.
        hero.stateTimer = 30;
        int health = hero.health;
        m.setPosition(hero.x + 30, hero.y);
        m.attackPhase = 1;
        Phone.waitFor(() -> hero.health < health);
        assertTrue(GameCanvas.heroShotLeft);
    }

    @Test
    public void job08BeatenMonsterDropsAnItemThatTheHeroPicksUp() throws Exception {
        Phone.newGame();
        Hero hero = GameCanvas.hero;
        Monster m = beside(0, 60);
        // Only the no-argument nextInt is fixed at 0, which forces the drop; other Random methods
        // stay random.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        Item item = GameCanvas.item;
        item.state = 0;
        GameCanvas.itemDropped = false;
        m.health = 0;
        m.stateTimer = 20;
        // Item state 85 is the dropped monster item; the test waits for the knockback flags to
        // clear before walking.
        Phone.waitFor(() -> item.state == 85 && !GameCanvas.heroShotLeft && !GameCanvas.heroShotRight);
        GameCanvas.random = new Random();
        hero.health = 5;
        int score = GameCanvas.score;
        // The hero walks right until the item is at x 176, where picking it up leaves it; health
        // goes from 5 to 7 and the score rises by 5.
        Phone.canvas.keyPressed('6');
        Phone.waitFor(() -> item.x == 176);
        assertEquals(7, hero.health);
        assertEquals(score + 5, GameCanvas.score);
    }

    @Test
    public void job09BossFollowsTheLastWaveWithItsOwnPattern() throws Exception {
        Phone.newGame();
        Hero hero = GameCanvas.hero;
        // waveCount 4 makes the wave beaten here the last one, so the boss comes next.
        GameCanvas.waveCount = 4;
        beatWave();
        Phone.waitFor(() -> GameCanvas.stageCleared);
        Phone.canvas.keyPressed('6');
        Phone.waitFor(() -> GameCanvas.bossPending);
        assertTrue(GameCanvas.showStageBanner);
        Phone.canvas.keyReleased('6');
        Phone.waitFor(() -> GameCanvas.bossTakeOver);
        BossSprite boss = GameCanvas.boss;
        assertEquals(6, boss.state);
        assertEquals(30, boss.health);
        assertEquals(6, hero.targetKind);
        // Index 0 is not used: level 1 expects attack mode 1, level 2 mode 3 and level 3 mode 4.
        int[] pattern = {0, 1, 3, 4};
        for (int level = 1; level <= 3; level++) {
            hero.stateTimer = 0;
            GameCanvas.spawnBoss(level);
            int mode = pattern[level];
            Phone.waitFor(() -> boss.attackMode == mode);
        }
    }

    @Test
    public void job10BeatenBossGivesExtraLifeResultsNextStageAndTheEnding() throws Exception {
        Phone.newGame();
        Hero hero = GameCanvas.hero;
        for (Monster m : GameCanvas.monsters) {
            offField(m);
        }
        BossSprite boss = GameCanvas.boss;
        GameCanvas.spawnBoss(1);
        // Beats the boss by hand, as beatWave does for monsters.
        boss.health = 0;
        boss.stateTimer = 20;
        // The dead boss stays where it fell, and the hero reaches the item from above its feet.
        boss.setPosition(hero.x + 60, hero.y + hero.height - boss.height + 14);
        Item item = GameCanvas.item;
        // Item state 87 is the boss's drop.
        Phone.waitFor(() -> item.state == 87 && !GameCanvas.heroShotLeft && !GameCanvas.heroShotRight);
        hero.stateTimer = 0;
        Phone.canvas.keyPressed('6');
        Phone.waitFor(() -> GameCanvas.extraLifeShown);
        Phone.canvas.keyReleased('6');
        // Taking it raises the hero's maximum health to 10, and stage 2 and that maximum are both
        // saved.
        assertEquals(10, hero.maxHealth);
        Phone.waitFor(() -> GameCanvas.showResults);
        Phone.waitFor(() -> GameCanvas.stage == 2 && GameCanvas.screenId == 90);
        assertEquals(2, saved().stage);
        assertEquals(10, saved().maxHealth);

        // Stage 6 with a level 3 boss leads to screen 71 instead of the next stage; the left soft
        // key then goes on to screen 50.
        GameCanvas.stage = 6;
        GameCanvas.spawnBoss(3);
        boss.health = 0;
        boss.stateTimer = 20;
        Phone.waitFor(() -> GameCanvas.screenId == 71 && !Phone.canvas.paused);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(50, GameCanvas.screenId);
    }

    @Test
    public void job11PauseMenuOpensOnSoftKeyOrInterruptionAndSaves() throws Exception {
        Phone.newGame();
        // The left soft key pauses with Resume selected, and the right soft key resumes.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.canvas.paused);
        assertEquals("Resume", Phone.canvas.menuItems[Phone.canvas.selectedItem]);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Phone.canvas.paused);
        // hideNotify, called when the phone interrupts the game, also pauses, with menuState 1.
        Phone.canvas.hideNotify();
        assertTrue(Phone.canvas.paused);
        assertEquals(1, Phone.canvas.menuState);
        GameCanvas.score = 70;
        // Two '6' presses and a select reach the item that saves and returns to the main menu.
        Phone.press('6');
        Phone.press('6');
        Phone.press('5');
        assertEquals(12, GameCanvas.screenId);
        assertEquals(70, saved().score);
        assertEquals(GameCanvas.hero.health, saved().health);
    }

    @Test
    public void job12GameOverSavesShowsHallOfFameAndContinues() throws Exception {
        Phone.newGame();
        GameCanvas.stage = 2;
        GameCanvas.score = 40;
        GameCanvas.hero.stateTimer = 0;
        // Health 0 with a cleared stateTimer ends the game at screen 51, where the score 40 is
        // stored in scores[1].
        GameCanvas.hero.health = 0;
        Phone.waitFor(() -> GameCanvas.screenId == 51);
        assertEquals(40, saved().scores[1]);
        // The right soft key leads to screen 72, and the left soft key continues at the saved
        // stage with health back at 8.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(72, GameCanvas.screenId);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenId == 90);
        assertEquals(2, GameCanvas.stage);
        assertEquals(8, GameCanvas.hero.health);
    }

    @Test
    public void job13SoundOffAndOnFromMainAndPauseMenus() throws Exception {
        Phone.mainMenu();
        // Item 1 toggles the sound: its label changes, and clip 0 stops.
        Phone.choose(1);
        assertEquals("Sound On", Phone.canvas.menuItems[1]);
        assertEquals(Sound.SOUND_STOPPED, Phone.clip(0));
        GameCanvas.sound.stop(4, 0);
        // With sound off, play leaves clip 4 stopped.
        GameCanvas.sound.play(4, 50, 1, 1);
        assertEquals(Sound.SOUND_STOPPED, Phone.clip(4));
        Phone.choose(1);
        assertEquals("Sound Off", Phone.canvas.menuItems[1]);
        Phone.mainMenu();
        assertEquals(Sound.SOUND_PLAYING, Phone.clip(0));

        Phone.newGame();
        Phone.press(Phone.LEFT_SOFT);
        // In the pause menu, two '4' presses land on item 3, the sound toggle, and each select
        // flips sound.enabled.
        Phone.press('4');
        Phone.press('4');
        Phone.press('5');
        assertEquals("Sound On", Phone.canvas.menuItems[3]);
        assertFalse(GameCanvas.sound.enabled);
        Phone.press('5');
        assertTrue(GameCanvas.sound.enabled);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void job14HelpPagesAndGoesBack() throws Exception {
        Phone.mainMenu();
        Phone.choose(2);
        assertEquals(40, GameCanvas.screenId);
        Phone.press('8');
        Phone.press('8');
        assertEquals(-96, Phone.canvas.scrollY);
        Phone.press('2');
        assertEquals(0, Phone.canvas.scrollY);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, GameCanvas.screenId);
    }

    @Test
    public void job15UpdateShowsTheErrorOrTheServersTableAndRank() throws Exception {
        Phone.mainMenu();
        Phone.choose(3);
        assertEquals(50, GameCanvas.screenId);
        // With the server down, Update must show the connection error and, once dismissed, fall
        // back to the saved high scores.
        Phone.stopServer();
        try {
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor(() -> GameCanvas.screenId == 50 && Phone.canvas.showError);
            assertEquals("Connection error...", Phone.canvas.message);
            Phone.press('5');
            assertFalse(Phone.canvas.showError);
            assertSame(GameCanvas.gameData.highScores, GameCanvas.records);
        } finally {
            // Restarted in finally so the later part of this test and any later test still have a
            // server.
            Phone.startServer();
        }

        // Another player, Rival, scores 500 first, so a pending score of 300 must come back as
        // rank 2, below Rival.
        Phone.post("score", "Rival\n500\n5");
        // The saved game has score 120 and stage 3; the update must send only pendingScore and
        // leave this save as it is.
        GameCanvas.gameData.save(120, GameCanvas.gameData.scores[0], 6, 3, GameCanvas.records);
        SaveData.pendingScore = 300;
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.screenId == 50 && "true".equals(GameCanvas.records[0][0]));
        assertArrayEquals(new String[] {"300", "2"}, GameCanvas.records[1]);
        assertArrayEquals(new String[] {"Rival", "500"}, GameCanvas.records[2]);
        // pendingScore is cleared after a successful send; sending 900 then moves the player to
        // rank 1.
        assertEquals(0, SaveData.pendingScore);
        assertEquals("the saved game is kept", 3, GameCanvas.gameData.stage);
        assertEquals(120, GameCanvas.gameData.score);
        SaveData.pendingScore = 900;
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> "1".equals(GameCanvas.records[1][1]));
    }

    @Test
    public void job16InviteSendsTheNumberAndKeepsTheFormWhenBlank() throws Exception {
        Phone.mainMenu();
        MainMidlet midlet = Phone.midlet;
        Phone.choose(6);
        // Item 6 opens the invite form; sending with blank fields keeps that form on the display.
        Phone.waitFor(() -> midlet.display.getCurrent() == midlet.inviteForm);
        midlet.commandAction(midlet.sendCommand, midlet.inviteForm);
        assertSame(midlet.inviteForm, midlet.display.getCurrent());
        midlet.phoneField.setString("0123456789");
        midlet.messageField.setString("Come and play");
        midlet.commandAction(midlet.sendCommand, midlet.inviteForm);
        // A filled form switches to screen 92 while connecting, then shows the server's
        // confirmation, which '5' dismisses.
        assertEquals(92, GameCanvas.screenId);
        Phone.waitFor(() -> !Phone.canvas.connecting);
        assertEquals("Your invitation was sent to 0123456789", Phone.canvas.message);
        Phone.press('5');
        assertEquals(12, GameCanvas.screenId);

        Phone.choose(6);
        Phone.waitFor(() -> midlet.display.getCurrent() == midlet.inviteForm);
        // Cancel returns the display to the game canvas.
        midlet.commandAction(midlet.cancelCommand, midlet.inviteForm);
        Phone.waitFor(() -> midlet.display.getCurrent() == Phone.canvas);
    }

    @Test
    public void job17MoreGamesTurnsPagesAndOpensTheAddress() throws Exception {
        List<String> requests = new ArrayList<>();
        // Records every emulator message so the test can see the requested address.
        Message.addListener((level, title, text, error) -> requests.add(title + " " + text));
        Phone.mainMenu();
        Phone.choose(4);
        assertEquals(73, GameCanvas.screenId);
        // The page is reset to 0 so the three '6' presses always end on page 2.
        Phone.canvas.moreGamesPage = 0;
        Phone.press('6');
        Phone.press('6');
        Phone.press('6');
        assertEquals(2, Phone.canvas.moreGamesPage);
        Phone.press('4');
        Phone.press('6');
        Phone.press('5');
        Phone.waitFor(() -> requests.toString().contains("http://arcade.example"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, GameCanvas.screenId);
    }

    @Test
    public void job18AboutShowsTheCreditsAndGoesBack() throws Exception {
        Phone.mainMenu();
        Phone.choose(5);
        // Screen 55 shows the credits with the company logo loaded.
        assertEquals(55, GameCanvas.screenId);
        assertTrue(MainMidlet.companyLogo != null);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, GameCanvas.screenId);
    }

    @Test
    public void job19ExitSavesAndClosesAfterTheExitScreen() throws Exception {
        Phone.newGame();
        GameCanvas.score = 90;
        GameCanvas.hero.health = 5;
        Phone.press(Phone.LEFT_SOFT);
        // Item 4 of the pause menu is Exit; selecting it shows screen 20 and then closes the
        // MIDlet.
        Phone.canvas.selectedItem = 4;
        Phone.press('5');
        assertEquals(20, GameCanvas.screenId);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        // The save is read before Phone.midlet is cleared, because saved uses the MIDlet's gid;
        // clearing it makes a later mainMenu start the game afresh.
        SaveData saved = saved();
        Phone.midlet = null;
        assertEquals(90, saved.score);
        assertEquals(5, saved.health);
    }
}
