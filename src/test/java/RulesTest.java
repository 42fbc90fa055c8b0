/*
 * Tests that check the game's rules by setting GameCanvas's static fields directly and stepping
 * sprites one update at a time through a SpriteManager. They cover hits, knockback, drops,
 * pickups, the tile probe and scroll, save data, text width, hex decoding and the score client.
 * The sprites are shared static objects: GameCanvas.monsters[0], boss, item and random carry over
 * from test to test, so idleGame rebuilds the hero and the flags before each test and restore
 * parks the item and clears the pinned generator after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, one sprite step at a time: the game stays on its main menu, so its
 * clock moves no sprite, and the monsters' and boss's own moves are held by specialFlash.
 */
public class RulesTest {
    /**
     * Rebuilt for each test and also published as GameCanvas.hero, so sprite code that reads the
     * static sees this same object.
     */
    private Hero hero;
    /**
     * A fresh manager per test instance; only the sprites a test adds are stepped by updateAll.
     */
    private final SpriteManager sprites = new SpriteManager();

    @Before
    public void idleGame() throws Exception {
        Phone.mainMenu();
        GameCanvas.specialFlash = true;
        GameCanvas.specialCharge = 100;
        GameCanvas.showMiss = false;
        GameCanvas.power = 0;
        GameCanvas.score = 0;
        GameCanvas.stage = 1;
        // The last two sizes, 176 and 208, are also the x and y the item is parked at in restore,
        // and 176 is where beaten sprites and taken items end up.
        hero = new Hero(16, 100, 0, 0, 176, 208, 0);
        hero.health = 8;
        // State 15 with a timer of 80 is the hero's baseline; the knockback test resets the timer
        // to 80 so that the edge case is not masked by post-hit protection.
        hero.state = 15;
        hero.stateTimer = 80;
        GameCanvas.heroDx = 0;
        GameCanvas.heroDy = 0;
        // Zeroed hero deltas keep the hero still, so the x values asserted after a hit come only
        // from the rules under test.
        GameCanvas.hero = hero;
        sprites.add(hero);
    }

    @After
    public void restore() {
        GameCanvas.specialFlash = false;
        // A test may have pinned random through rolling, so a new generator is installed to keep
        // the pin from leaking into later tests.
        GameCanvas.random = new Random();
        GameCanvas.itemDropped = false;
        // Returns the shared item to its parked spot and state 0, since several tests drop or pick
        // it up.
        GameCanvas.item.setPosition(176, 208);
        GameCanvas.item.state = 0;
    }

    /**
     * Only the no-argument nextInt is overridden, so each nextInt() call returns value;
     * nextInt(bound) and the other methods still draw from the real generator.
     */
    private static Random rolling(int value) {
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    private Monster monsterAt(int x, int kind) throws Exception {
        // Always reuses monsters[0], so calling this twice in one test reconfigures the same
        // object the first call returned.
        Monster m = GameCanvas.monsters[0];
        m.setPosition(x, hero.y);
        m.kind = kind;
        m.setImageIndex(kind);
        // Every call restores full health (6 of 6), an unflickering sprite, no retreat flags and a
        // stateTimer of 80, on the hero's row.
        m.state = 23;
        m.health = 6;
        m.maxHealth = 6;
        m.frame = 0;
        m.flickering = false;
        m.retreatLeft = false;
        m.retreatRight = false;
        m.stateTimer = 80;
        sprites.add(m);
        return m;
    }

    /** The first boss at full health, with its feet on the hero's line. */
    private BossSprite bossAt(int x) throws Exception {
        BossSprite boss = GameCanvas.boss;
        boss.state = 6;
        // The size must follow state 6 before the position is set, because the y is computed from
        // boss.height.
        boss.updateSize();
        boss.setPosition(x, hero.y + hero.height - boss.height);
        boss.health = 30;
        boss.flickering = false;
        GameCanvas.bossShotRight = false;
        GameCanvas.bossShotLeft = false;
        sprites.add(boss);
        return boss;
    }

    private void punch() {
        // One press and one step: attackRequested asks for a blow and canTarget lets the hero pick
        // a target in that same update.
        GameCanvas.attackRequested = true;
        hero.canTarget = true;
        sprites.updateAll();
    }

    @Test
    public void aPunchTakesOneAKickTwoAndTheTargetIsPushedAway() throws Exception {
        // The monster stands 30 px to the right of the hero at x 16, close enough for a punch.
        Monster m = monsterAt(46, 0);
        punch();
        assertEquals(5, m.health);
        assertTrue(m.retreatRight);
        assertTrue(m.x > 46);
        assertEquals(1, hero.hitCount);
        assertEquals(1, GameCanvas.power);
        // A kind-0 monster is reported as targetKind 1.
        assertEquals(1, hero.targetKind);
        assertEquals(5, hero.targetHealth);
        sprites.updateAll();
        assertEquals("one press, one hit", 5, m.health);

        // The hero is put 30 px to the right of the monster and faces left; frame 5 makes this
        // blow a kick, which takes 2 (5 to 3) and pushes the monster left.
        hero.setPosition(m.x + 30, hero.y);
        hero.frame = 5;
        hero.canTarget = true;
        GameCanvas.movingLeft = true;
        sprites.updateAll();
        GameCanvas.movingLeft = false;
        assertEquals(3, m.health);
        assertTrue(m.retreatLeft);
    }

    @Test
    public void aHitOnTheBossFlagsItsSideAndShowsItsBar() throws Exception {
        BossSprite boss = bossAt(46);
        punch();
        assertEquals(29, boss.health);
        assertTrue(GameCanvas.bossShotRight);
        assertEquals(6, hero.targetKind);
        // A boss hit takes 1 (30 to 29), flags the side it came from, reports targetKind 6 and
        // opens the target bar for 24 steps.
        assertEquals(24, GameCanvas.targetBarTimer);
    }

    @Test
    public void aChargingBossBouncesBackAfterItsStrike() throws Exception {
        // The boss starts 3 px past the hero's middle, and clearing specialFlash lets it run its
        // own charge.
        BossSprite boss = bossAt(hero.x + hero.width / 2 + 3);
        boss.frame = 0;
        boss.attackMode = 2;
        boss.phase = 1;
        boss.reversing = false;
        GameCanvas.specialFlash = false;
        sprites.updateAll();
        // The first step brings the charge to its striking frame; the second turns it around.
        assertEquals(2, boss.frame);
        sprites.updateAll();
        assertTrue(boss.reversing);
        assertEquals("half the charge's speed, the other way", 4, boss.velocityX);
    }

    @Test
    public void aMonsterMovingVerticallyHeadsForTheMiddle() throws Exception {
        Monster m = monsterAt(100, 0);
        // rolling(1) fixes the random choice so that only the monster's height decides its
        // sub-state.
        GameCanvas.random = rolling(1);
        GameCanvas.specialFlash = false;
        for (int y : new int[] {150, 10}) {
            m.setPosition(100, y);
            m.mode = 2;
            m.subState = 0;
            m.frameCounter2 = 0;
            sprites.updateAll();
            // A monster low on the screen (y 150) takes sub-state 5 and a high one (y 10) takes 6;
            // 104 is just a threshold that splits the two sample rows.
            assertEquals(y > 104 ? 5 : 6, m.subState);
        }
    }

    @Test
    public void aFlickeringOrBlockingMonsterTakesNoHit() throws Exception {
        Monster m = monsterAt(46, 0);
        m.flickering = true;
        punch();
        assertEquals(6, m.health);

        m.flickering = false;
        // This reconfigures the same monsters[0] as kind 4, so m is the blocking monster here.
        monsterAt(46, 4);
        GameCanvas.random = rolling(0);
        punch();
        assertEquals(6, m.health);
        assertTrue(GameCanvas.showMiss);
        assertEquals(0, GameCanvas.missTimer);
        // A block shows the miss mark at once (timer 0), centred on the monster, 11 px left of its
        // middle.
        assertEquals(m.x + m.width / 2 - 11, GameCanvas.missX);
    }

    @Test
    public void aStrikeKnocksTheHeroBackUnlessProtectedOrAtTheEdge() throws Exception {
        Monster m = monsterAt(46, 0);
        // Frame 2 is the monster's striking frame.
        m.frame = 2;
        sprites.updateAll();
        assertEquals(7, hero.health);
        // One blow takes 1 (8 to 7) and pushes the hero back 5 px, from 16 to 11.
        assertEquals(11, hero.x);
        assertTrue(GameCanvas.heroShotLeft);

        m.frame = 2;
        sprites.updateAll();
        assertEquals("protected just after a hit", 7, hero.health);

        // Both the shot flag and the hero's timer are reset so that only the nearness to the edge
        // can stop the third blow.
        GameCanvas.heroShotLeft = false;
        hero.stateTimer = 80;
        hero.setPosition(5, hero.y);
        m.setPosition(35, hero.y);
        m.frame = 2;
        sprites.updateAll();
        assertEquals("no blow within 10 px of the edge", 7, hero.health);
    }

    @Test
    public void aBeatenMonsterScoresLeavesAndMayDropAnItem() throws Exception {
        // Each roll pairs with the item state at the same index: roll 0 gives 85, roll 1 gives 86
        // and roll 5 gives no drop.
        int[] rolls = {0, 1, 5};
        int[] drops = {85, 86, 0};
        for (int i = 0; i < rolls.length; i++) {
            Monster m = monsterAt(100, 0);
            // The other two monsters are put in state 99 so that beating monsters[0] leaves no
            // enemies and clears the stage.
            GameCanvas.monsters[1].state = 99;
            GameCanvas.monsters[2].state = 99;
            GameCanvas.goBlink = 30;
            GameCanvas.stageCleared = false;
            GameCanvas.item.state = 0;
            GameCanvas.itemDropped = false;
            GameCanvas.random = rolling(rolls[i]);
            m.health = 0;
            m.stateTimer = 20;
            int score = GameCanvas.score;
            // update() is called directly, without the manager, so no other sprite moves in
            // between.
            m.update();
            assertEquals(99, m.state);
            assertEquals(176, m.x);
            assertEquals(score + 10, GameCanvas.score);
            assertEquals(0, GameCanvas.enemiesLeft);
            assertTrue(GameCanvas.stageCleared);
            assertEquals(drops[i], GameCanvas.item.state);
        }

        Monster m = monsterAt(100, 0);
        GameCanvas.random = rolling(0);
        // A pending drop blocks a new one, even with the roll that would give 85.
        GameCanvas.itemDropped = true;
        m.health = 0;
        m.stateTimer = 20;
        m.update();
        assertEquals("one item at a time", 0, GameCanvas.item.state);
        GameCanvas.itemDropped = false;
        // idleGame resets stage to 1, so changing it here only affects the rest of this test.
        GameCanvas.stage = 4;
        m = monsterAt(100, 0);
        m.health = 0;
        m.stateTimer = 20;
        m.update();
        assertEquals("no drops from stage 4", 0, GameCanvas.item.state);
    }

    @Test
    public void aBeatenBossDropsTheExtraLifeOrEndsTheLastStage() throws Exception {
        BossSprite boss = GameCanvas.boss;
        GameCanvas.spawnBoss(1);
        boss.setPosition(170, 100);
        boss.health = 0;
        boss.stateTimer = 20;
        GameCanvas.bossShotLeft = false;
        GameCanvas.bossShotRight = false;
        boss.update();
        assertEquals(99, boss.state);
        assertEquals(87, GameCanvas.item.state);
        // Beating the first boss also adds 100 to a score of 0, and the item appears at x 158.
        assertEquals(158, GameCanvas.item.x);
        assertEquals(100, GameCanvas.score);

        GameCanvas.item.state = 0;
        GameCanvas.stage = 6;
        GameCanvas.spawnBoss(3);
        boss.health = 0;
        boss.stateTimer = 20;
        boss.update();
        // The stage-6 boss drops no item and sets extraLifeShown instead; idleGame resets neither
        // flag, so the test clears it itself.
        GameCanvas.stageEndTimer = 100;
        assertEquals(0, GameCanvas.item.state);
        assertTrue(GameCanvas.extraLifeShown);
        GameCanvas.extraLifeShown = false;
    }

    @Test
    public void pickupsHealUpToTheMaximumAndFillThePowerBar() throws Exception {
        Item item = GameCanvas.item;
        sprites.add(item);
        // Each row holds the item state, the health before, the health after, and whether power
        // rises: 85 heals 2 capped at 8 (7 to 8, 5 to 7), and 86 leaves health alone and adds 10
        // power (15 to 25).
        int[][] cases = {{85, 7, 8, 0}, {85, 5, 7, 0}, {86, 5, 5, 25}};
        for (int[] c : cases) {
            item.state = c[0];
            // The item is placed 25 px right of the hero with its bottom 18 px above the hero's
            // feet, so the next step picks it up.
            item.setPosition(hero.x + 25, hero.y + hero.height - 18);
            hero.health = c[1];
            GameCanvas.power = 15;
            GameCanvas.itemDropped = true;
            int score = GameCanvas.score;
            sprites.updateAll();
            assertEquals(c[2], hero.health);
            assertEquals(c[3] == 0 ? 15 : 25, GameCanvas.power);
            assertEquals(score + 5, GameCanvas.score);
            assertFalse(GameCanvas.itemDropped);
            assertEquals("parked once taken", 176, item.x);
        }
        GameCanvas.power = 25;
        item.state = 86;
        item.setPosition(hero.x + 25, hero.y + hero.height - 18);
        sprites.updateAll();
        // 25 plus a pickup's 10 is capped at 30.
        assertEquals("power stops at 30", 30, GameCanvas.power);
    }

    @Test
    public void theTileProbeFindsSolidTilesAndTheirRow() {
        new TileMapRenderer(null, null, 44, 44, 4, 1, 22, 22, 9, 64, 176, 208);
        for (int col = 0; col < 64; col++) {
            // Rows 4 and 5 are filled across all 64 columns with tiles 2 and 3.
            TileMapRenderer.setTile(4, col, 2);
            TileMapRenderer.setTile(5, col, 3);
        }
        TileMapRenderer.appendTile(1);
        assertTrue(TileMapRenderer.matchesTile(30, 95));
        // The probe stores the row's y where it found the tile, and getLastY returns it: 109 for a
        // hit at y 95.
        assertEquals(109, TileMapRenderer.getLastY());
        assertFalse(TileMapRenderer.matchesTile(30, 115));
        assertTrue("columns past the map use the last one", TileMapRenderer.matchesTile(5000, 95));
        assertTrue("columns left of the map use the first one", TileMapRenderer.matchesTile(-40, 95));
        assertFalse("rows above the map use the first one", TileMapRenderer.matchesTile(30, -40));
    }

    @Test
    public void theScrollMovesAStepAtATimeThenWidensTheView() {
        new TileMapRenderer(null, null, 44, 44, 4, 1, 22, 22, 9, 64, 176, 208);
        // advance returns false while it is only scrolling; the first call moves originX by 4.
        assertFalse(TileMapRenderer.advance());
        assertEquals(4, TileMapRenderer.originX);
        int steps = 1;
        while (!TileMapRenderer.advance()) {
            steps++;
        }
        // Each non-widening call adds 4, so originX equals 4 times the number of calls up to the
        // first widening, which shows 24 columns.
        assertEquals(TileMapRenderer.originX, steps * 4);
        assertEquals(24, TileMapRenderer.visibleCount);
        for (int i = 0; i < 10; i++) {
            while (!TileMapRenderer.advance()) {
            }
        }
        // After ten more widenings the view stops at 64, the column count the tile test fills.
        assertEquals("never wider than the map", 64, TileMapRenderer.visibleCount);
    }

    @Test
    public void saveDataIsReadBackAndKeepsTheBestScore() {
        SaveData data = new SaveData("rules");
        assertEquals(8, data.health);
        assertEquals("Player", data.highScores[2][0]);
        String[][] table = {{"true", ""}, {"40", "3"}, {"Ann", "90"}, {"Bo", "80"}, {"Cy", "70"}, {"Di", "60"},
            {"Ed", "50"}};
        // The first save holds 40 as the best score; the second lowers the current score but keeps
        // that best.
        data.save(40, 40, 5, 3, table);
        data.save(10, 20, 6, 3, table);
        SaveData read = new SaveData("rules");
        assertEquals(10, read.score);
        assertEquals(40, read.scores[0]);
        assertEquals(20, read.scores[1]);
        assertEquals(6, read.health);
        assertEquals(3, read.stage);
        // Table rows are read back at the same index they were saved at.
        assertArrayEquals(new String[] {"Cy", "70"}, read.highScores[4]);
        assertEquals("3", read.highScores[1][1]);

        // A table whose cells are all null makes save write nothing, so the record from the
        // earlier save remains.
        read.save(99, 99, 1, 1, new String[7][2]);
        assertEquals("a table with empty rows saves nothing", 10, new SaveData("rules").score);
    }

    @Test
    public void textWidthAddsEachGlyphsAdvance() {
        // Each width is the sum of each glyph's advance in the style given by the second argument;
        // style 4 gives 0.
        assertEquals(9, TextRenderer.stringWidth("Hi", 1));
        assertEquals(13, TextRenderer.stringWidth("W ", 2));
        assertEquals(24, TextRenderer.stringWidth("Hi", 3));
        assertEquals(0, TextRenderer.stringWidth("Hi", 4));
    }

    @Test
    public void hexDecodesPairsAndRefusesBadDigits() throws Exception {
        // Each pair of hex digits makes one byte, in either case; FF becomes -1 as a signed byte.
        assertArrayEquals(new byte[] {10, -1}, EventHandler.hexToBytes("0aFF"));
        // An odd length, a sign and a non-hex digit each make the call throw with a message.
        for (String bad : new String[] {"abc", "-1", "zz"}) {
            try {
                EventHandler.hexToBytes(bad);
                fail(bad);
            } catch (Exception expected) {
                assertFalse(expected.getMessage().isEmpty());
            }
        }
    }

    @Test
    public void scoreClientReadsTheRankedTableAndTheServersRefusal() throws Exception {
        ScoreClient client = new ScoreClient(Phone.midlet);
        // Queues the reply to the "score" request: a nick, a score and a count on separate lines.
        Phone.post("score", "Top\n1000000\n5");
        String[][] table = client.submitScore(0, 60);
        assertArrayEquals(new String[] {"true", ""}, table[0]);
        assertArrayEquals(new String[] {"Top", "1000000"}, table[2]);
        // The table has room for at least 62 rows; rows the reply does not fill stay as two empty
        // cells.
        assertArrayEquals("rows the server has not are empty", new String[] {"", ""}, table[61]);

        String[][] reply = client.sendInvite("12ab", "hi");
        // The refusal comes back in row 0, with "false" and a message that names the number sent.
        assertEquals("false", reply[0][0]);
        assertTrue(reply[0][1].contains("12ab"));
    }
}
