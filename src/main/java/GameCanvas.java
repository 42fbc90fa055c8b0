/*
 * Runs a side-scrolling fighting game and all of its menu, help, score and info screens on a
 * 176x208 canvas. screenId picks what paint draws and how keyPressed routes keys, and setMode
 * switches screens and loads the images each one needs. Mode 0 starts a Timer that fires every 83
 * ms: it advances counters, runs the stage-end sequence, updates sprites through spriteManager and
 * calls repaint. In play, key handlers set flags such as movingLeft and dashState, paint turns
 * them into heroDx and scrolling, and the timer task decays them, all through shared static
 * fields. run() does slow work on a worker Thread: loading a stage for screen 32, submitting
 * scores for 91 and sending invites for 92.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends FullCanvas implements Runnable {

	public MainMidlet midlet;

	/**
	 * Holds the stored progress and the local high-score table. It is created in setMode(11) and
	 * written at stage ends, on new games and when a score upload succeeds.
	 */
	public static SaveData gameData;
	public Timer timer;
	public static EventHandler sound;
	/**
	 * Counted up by the timer task only while not paused. It wraps from 9999 back to 49, and
	 * drives blinking text and the loading dots.
	 */
	public static int tick;
	public static int score;
	/**
	 * Stages 1 to 3 scroll with their own background image. Stage 4 and above use a solid-colour
	 * tile map. After stage 4, stages 5 and 6 are boss fights started in place, and reaching 7
	 * shows the ending.
	 */
	public static int stage = 1;
	/**
	 * Horizontal parallax offset in pixels. It only goes down, by 1 per scrolling frame, and paint
	 * resets it to 0 past -176, -88 or -48 for stages 1, 2 and 3.
	 */
	public static int bgOffset = 0;
	public static int countdown;
	/**
	 * Passed to initStage by run() when screen 32 loads: -1 new game, 0 continue saved game, 1
	 * next stage.
	 */
	public static int newGameMode;
	/**
	 * Counts one per 12 timer ticks (12 x 83 ms, about one second) unless clockState is 99.
	 * drawResults reads it as seconds.
	 */
	public static int elapsed;
	/**
	 * On MIDP 2 this is the off-screen buffer's Graphics. Otherwise paint points it at the screen
	 * Graphics it receives.
	 */
	public static Graphics double_g;
	public static Image double_img;
	public static Image bg_img;
	public static Image blur_img;
	public static Image arrows_img;
	public static Image face_img;
	/**
	 * While set, drawGame skips the whole scene and only the pause overlay and labels are drawn.
	 * The countdown also stops and gameplay keys are ignored.
	 */
	public static boolean frozen;
	public static SpriteManager spriteManager;
	public static TileMapRenderer tileMap;
	public static Image map_img;
	public static Image animImage;
	public static Image go_img;
	public static Image miss_img;
	public static Image shadow_img;
	public static Image color_img;
	public static Image end_img;
	public static Hero hero;
	/**
	 * Three pooled monsters, built once in the constructor and re-placed by spawnMonsters for
	 * every wave.
	 */
	public static Monster[] monsters = new Monster[3];
	public static BossSprite boss;
	public static Image[] monsterImages = new Image[5];
	public static Image[] bossImages = new Image[4];
	public static Image[] projectileImages = new Image[2];
	/**
	 * Pooled effect sprites, created with the monsters and added to each new SpriteManager.
	 */
	public static BossProjectile[] effects = new BossProjectile[3];
	public static Item item;
	public static Random random;
	public static boolean movingUp = false;
	public static boolean movingDown = false;
	public static boolean facingLeft = false;
	public static boolean facingRight = false;
	public static boolean inMainMenu;
	public static int heroDx = 0;
	public static int heroDy = 0;
	public static int idleTicks = 0;
	public static int totalScore = 0;
	public static boolean stageCleared = false;
	public static boolean bossStage = false;
	public static boolean movingLeft = false;
	public static boolean movingRight = false;
	public static boolean attackRequested = false;
	public static boolean bossShotLeft = false;
	public static boolean bossShotRight = false;
	public static int recoverTimer = 0;
	public static int bossIntroTimer = 0;
	/**
	 * Fill width in pixels of the 30 px power bar. A super move needs at least 30 and resets it to
	 * 0.
	 */
	public static int power = 0;
	/**
	 * Sweeps from 0 up to power one pixel per tick, then restarts. drawHud draws it as the moving
	 * highlight in the power bar.
	 */
	public static int powerMarker = 0;
	/**
	 * Set to 100 by each spawn and to 0 when a super move starts. The timer counts it back up only
	 * while superActive. Gameplay keys are handled only when it is at least 20, so input stops for
	 * the first 20 ticks of a super move.
	 */
	public static int specialCharge = 0;
	public static boolean itemDropped = false;
	public static boolean superActive = false;
	public static boolean specialFlash = false;
	public static boolean heroShotLeft = false;
	public static boolean heroShotRight = false;
	public static int enemiesLeft = 0;
	/**
	 * Number of extra waves spawned while scrolling. Once it reaches 4, the next scroll stop arms
	 * the boss fight instead.
	 */
	public static int waveCount = 0;
	/**
	 * The "Go" sign is drawn while this is below 30, one step per unpaused frame. The start value
	 * of 30 keeps it hidden.
	 */
	public static int goBlink = 30;
	/**
	 * At 99 the elapsed clock stops and the boss hit symbol is not drawn. spawnBoss and initStage
	 * set it back to -1.
	 */
	public static int clockState;
	/**
	 * Stage-end sequence counter. At 100 nothing happens; below 100 the timer adds one per tick,
	 * with special steps at 50 and 80. Sprites are not updated while it is between 81 and 99.
	 */
	public static int stageEndTimer = 100;
	/**
	 * Counts up to 50 per tick. drawGame hides the "Miss" text once it reaches 30.
	 */
	public static int missTimer = 20;
	public static int missX = 0;
	public static int missY = 0;
	public static boolean itemTaken = false;
	public static boolean overlayVisible = false;
	public static boolean extraLifeShown = false;
	public static boolean leftReleased = false;
	public static boolean rightReleased = false;
	public static boolean bossPending = false;
	public static boolean showResults = false;
	public static boolean showMiss = false;
	public static Object IhitBoss;
	/**
	 * Scroll offset of the help and story text, 0 or negative. Each page step moves it by
	 * (linesPerPage - 1) * lineH = 96 px, so one line of the old page stays on screen.
	 */
	public int scrollY;
	public int linesPerPage = 9;
	public int lineH = 12;
	public String[] textLines;
	public String[] menuItems;
	public boolean paused;
	public boolean hidePauseLabel;
	public static int screenId;
	/**
	 * 1 while the in-game menu overlay is open, 0 in normal play. -1 is also accepted as "no menu"
	 * by the soft-key check in handleGamePlayKeyPressed.
	 */
	public int menuState;
	public int selectedItem;
	public byte moreGamesPage;
	/**
	 * True when the profile list names MIDP 2.0. It enables the off-screen buffer and the "Press
	 * 5" links on the more-games screen.
	 */
	public static boolean midp2;
	public static Image poster1_img;
	public static Image poster2_img;
	public static boolean bossTakeOver = false;
	public static boolean showStageBanner = false;
	public static DirectGraphics directGraphics;
	public static int stunTimer = 0;
	public static int targetBarTimer = 0;
	public static int hitTextTimer = 0;
	public static int flashTimer = 0;
	public static int bannerWidth = 0;
	public static int bannerHeight = 0;
	public static int bannerTextX = 0;
	public static int dashTimer = 0;
	/**
	 * 0 idle. 1 or 2 after a left or right press that followed a release of the same key, waiting
	 * for a second tap. 3 while the dash runs. The timer task returns it to 0.
	 */
	public static int dashState = 0;
	public ScoreClient scoreClient;
	/**
	 * Server or stored score table. Row 0 holds a success flag and message, row 1 column 1 the
	 * player's rank, and rows 2 to 6 the top five names and scores.
	 */
	public static String[][] records;
	public boolean showError = false;
	public String message = "";
	public boolean connecting = false;
	public Thread worker;
	/**
	 * Extra width, 0 to 2 px, that makes the main-menu frame pulse with tick.
	 */
	public int menuPulse = 0;
	public int labelWidth;

	/**
	 * Loads the shared images and builds the pooled sprites once. Any load failure is swallowed,
	 * so the pools may stay unfilled if an image is missing.
	 */
	public GameCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		random = new Random();
		// midp2 is set when the profile list contains "2.0". Only then is the off-screen buffer
		// used and copied at the end of paint. Otherwise paint draws straight into the screen
		// Graphics.
		if (System.getProperty("microedition.profiles").indexOf("2.0", 0) >= 0) {
			midp2 = true;
		} else {
			midp2 = false;
		}
		if (midp2 && double_g == null) {
			// Off-screen buffer, copied to the screen at the end of paint
			double_img = Image.createImage(176, 208);
			double_g = double_img.getGraphics();
		}
		try {
			miss_img = Image.createImage("/Miss.png");
			animImage = Image.createImage("/symbol.png");
			go_img = Image.createImage("/Go.png");
			face_img = Image.createImage("/Face.png");
			shadow_img = Image.createImage("/Shadow.png");
			color_img = Image.createImage("/color.png");
			Hero.loadHeroImage();
			Monster.loadImages();
			BossSprite.loadImages();
			Item.loadItemImage();
			BossProjectile.loadImages();
			// The item, monsters, effects and boss made here live for the whole run. initStage
			// adds these same objects to each new SpriteManager instead of making new ones.
			item = new Item(0, 176, 208, 0, 176, 208);
			for (int i = 0; i < 3; i++) {
				monsters[i] = new Monster(0, 5, 176, 208, 0, 0, 176, 208, 0);
			}
			for (int i = 0; i < 3; i++) {
				effects[i] = new BossProjectile(0, 176, 208, 2, 1, 0, 0, 176, 208, 0);
			}
			boss = new BossSprite(0, 176, 208, 0, 0, 176, 208, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the screen chosen by screenId into double_g. During play it first turns the key flags
	 * into heroDx and scrolling, so the hero's speed is decided once per frame here rather than in
	 * the key handlers.
	 */
	public final void paint(Graphics g) {
		if (!midp2) {
			// Without MIDP 2 there is no buffer, so every draw call below goes straight to the
			// screen.
			double_g = g;
		}
		if (double_g != null) {
			directGraphics = DirectUtils.getDirectGraphics(double_g);
		}
		// Sprites draw through the same DirectGraphics as this canvas, so they can use its flipped
		// drawing.
		Sprite.directGraphics = directGraphics;
		double_g.setClip(0, 0, 176, 208);
		if (screenId == 90) {
			if (!paused) {
				// Walking speed is 4 px per frame, and 12 while dashState is 3. A standing hero
				// (frame 0) is switched to frame 1 once it moves.
				if (movingLeft) {
					heroDx = -4;
					if (dashState == 3) {
						heroDx = -12;
					}
					if (hero.frame == 0) {
						hero.frame = 1;
					}
				}
				if (movingRight) {
					heroDx = 4;
					if (dashState == 3) {
						heroDx = 12;
					}
					if (hero.frame == 0) {
						hero.frame = 1;
					}
					// Walking past the middle of the screen scrolls the stage forward
					if (stageCleared && hero.x + 8 > 88) {
						// While the stage scrolls the hero is held near the centre. A dash keeps
						// moving at +4, beyond x + 8 > 90 the hero is pushed back 2 px, and
						// otherwise stands still while the world moves.
						if (dashState > 0) {
							heroDx = 4;
						} else if (hero.x + 8 > 90) {
							heroDx = -2;
						} else {
							heroDx = 0;
						}
						// When advance() returns true, scrolling stops. If the current wave is
						// gone and fewer than four extra waves came, three more monsters spawn.
						// After four, the boss phase is armed: bossPending lets drawGame call
						// spawnBoss once the stage banner has finished.
						if (TileMapRenderer.advance()) {
							stageCleared = false;
							if (enemiesLeft <= 0 && waveCount < 4) {
								spawnMonsters();
								waveCount++;
							} else if (waveCount >= 4) {
								bossStage = true;
								bossPending = true;
								showStageBanner = true;
								bannerWidth = 0;
								bannerHeight = 0;
								bannerTextX = 0;
								bossIntroTimer = 0;
							}
						} else {
							// Otherwise the background shifts 1 px per frame. Each stage wraps at
							// the length of its repeating pattern: 176 px for stage 1, 88 for
							// stage 2 and 48 (two 24 px tiles) for stage 3.
							bgOffset--;
							if (stage == 1) {
								if (bgOffset < -176) {
									bgOffset = 0;
								}
							} else if (stage == 2) {
								if (bgOffset < -88) {
									bgOffset = 0;
								}
							} else if (stage == 3 && bgOffset < -48) {
								bgOffset = 0;
							}
						}
					}
				}
				if ((movingUp || movingDown) && hero.frame == 0) {
					hero.frame = 1;
				}
			}
			drawGame();
		} else if (screenId == 11 || screenId == 12) {
			drawLogo();
		} else if (screenId == 19) {
			drawNewGameConfirm();
		} else if (screenId == 31 || screenId == 32 || screenId == 33) {
			drawLoading();
		} else if (screenId == 0) {
			drawSplash();
		} else if (screenId == 72) {
			drawContinue();
		} else if (screenId == 40) {
			drawInstructions();
		} else if (screenId == 60) {
			drawStory();
		} else if (screenId == 55) {
			drawCredits();
		} else if (screenId == 71) {
			drawEnding();
		} else if (screenId == 92) {
			drawInviteStatus();
		} else if (screenId == 50 || screenId == 51 || screenId == 91) {
			drawHighScores();
		} else if (screenId == 73) {
			drawMoreGames();
		} else if (screenId == 20) {
			drawExit();
		}
		// A 1 px black border is drawn over every screen. The MIDP 2 buffer is then copied in one
		// call, so the display shows a finished frame.
		double_g.setClip(0, 0, 176, 208);
		double_g.setColor(0, 0, 0);
		double_g.drawRect(0, 0, 175, 207);
		if (midp2) {
			g.drawImage(double_img, 0, 0, 0);
		}
	}

	public final void showNotify() {
		repaint();
	}

	public final void hideNotify() {
		// Losing the display during play pauses the game and opens the pause menu, so play does
		// not go on in the background.
		if (screenId == 90) {
			paused = true;
			menuState = 1;
		}
		repaint();
	}

	/**
	 * Sends each key to the handler for the current screen. Any exception from a handler is
	 * swallowed, so a failing key press is simply ignored.
	 */
	public final void keyPressed(int keyCode) {
		try {
			if (screenId == 90) {
				handleGamePlayKeyPressed(keyCode);
			} else if (screenId == 11 || screenId == 12) {
				handleIntroKey(keyCode);
			} else if (screenId == 92) {
				setMode(12);
			} else if (screenId == 50 || screenId == 51) {
				// While an upload error is shown, any key dismisses it and brings back the stored
				// table.
				if (showError) {
					records = gameData.highScores;
					showError = false;
					repaint();
				} else if (keyCode == -7) {
					if (screenId == 50) {
						setMode(12);
					} else if (screenId == 51) {
						setMode(72);
					}
				} else if (keyCode == -6) {
					setMode(91);
					worker = null;
					worker = new Thread(this);
					worker.start();
				}
			} else if (screenId == 40 || screenId == 60 || screenId == 55 || screenId == 19 || screenId == 71
					|| screenId == 72 || screenId == 73) {
				handleGameKeyPressed(keyCode);
			}
		} catch (Exception e) {
		}
	}

	public final void keyRepeated(int keyCode) {
	}

	/**
	 * Only gameplay reacts to key releases; they stop movement and arm dashes.
	 */
	public final void keyReleased(int keyCode) {
		if (screenId == 90) {
			handleGamePlayKeyReleased(keyCode);
		}
	}

	private static final EventHandler createSoundPlayer() {
		EventHandler player;
		try {
			// Devices with the Nokia sound API get the implementation in class SoundManager
			Class.forName("com.nokia.mid.sound.Sound");
			// The player class is created by name, and only after the Nokia sound class was found,
			// so devices without that API never instantiate it.
			player = (EventHandler) Class.forName("SoundManager").newInstance();
		} catch (Exception e) {
			// Without that class, or if creating the player fails, a plain EventHandler is used.
			player = new EventHandler();
		}
		return player;
	}

	/**
	 * Prepares a stage: -1 starts a new game, 0 continues a saved game,
	 * 1 moves on to the next stage.
	 */
	private void initStage(int mode) {
		// Every mode first resets the per-stage clocks, timers, hit flags and monster retreat
		// flags.
		waveCount = 0;
		missTimer = 20;
		showResults = false;
		elapsed = 0;
		clockState = -1;
		bgOffset = 0;
		stageCleared = false;
		extraLifeShown = false;
		superActive = false;
		goBlink = 30;
		bossIntroTimer = 50;
		heroShotLeft = false;
		heroShotRight = false;
		bossShotLeft = false;
		bossShotRight = false;
		int i = 0;
		try {
			for (; i < 3; i++) {
				monsters[i].retreatRight = false;
				monsters[i].retreatLeft = false;
			}
		} catch (Exception e) {
		}
		// Mode 1 (next stage) keeps the existing hero and sprite list. It reads stage, maxHealth
		// and score back from gameData, which the timer task saved just before starting the load.
		if (mode != -1 && mode != 0) {
			if (mode == 1) {
				stage = gameData.stage;
				hero.maxHealth = gameData.maxHealth;
				score = gameData.score;
				heroShotLeft = false;
				heroShotRight = false;
			}
		} else {
			// Modes -1 and 0 build a new hero and sprite list, and the pooled item, monsters,
			// effects and boss are added to it again.
			try {
				if (blur_img == null) {
					blur_img = Image.createImage("/Blur.png");
				}
			} catch (Exception e) {
			}
			frozen = false;
			hero = null;
			// A new hero starts with 8 of 8 health at (16, 100).
			hero = new Hero(16, 100, 0, 0, 176, 208, 0);
			hero.health = 8;
			hero.maxHealth = 8;
			hero.state = 15;
			if (mode == -1) {
				score = 0;
				stage = 1;
			} else {
				// Continuing restores stage, health and score from the save, keeping the fresh
				// hero object.
				stage = gameData.stage;
				hero.maxHealth = gameData.maxHealth;
				hero.health = gameData.health;
				score = gameData.score;
			}
			spriteManager = null;
			spriteManager = new SpriteManager();
			spriteManager.add(hero);
			spriteManager.add(item);
			for (int slot = 0; slot < 3; slot++) {
				spriteManager.add(monsters[slot]);
				spriteManager.add(effects[slot]);
			}
			spriteManager.add(boss);
		}
		// All modes put the hero back at the start and clear every movement flag, so keys held
		// before loading do not carry into the new stage.
		hero.setPosition(16, 100);
		hero.frame = 0;
		hero.facingLeft = false;
		heroDx = 0;
		heroDy = 0;
		movingUp = false;
		movingDown = false;
		facingRight = true;
		facingLeft = false;
		movingLeft = false;
		movingRight = false;
		power = 0;
		powerMarker = 0;
		bossStage = false;
		bossTakeOver = false;
		spawnMonsters();
		// Loading the map replaces tileMap and the stage images, so it must run before the first
		// gameplay frame draws them.
		loadStageMap();
		// Each stage opens with the growing banner drawn by drawStageBanner.
		showStageBanner = true;
		bannerWidth = 0;
		bannerHeight = 0;
		bannerTextX = 0;
		sound.stop(1, 0);
		System.gc();
		paused = false;
	}

	/**
	 * Re-places the three pooled monsters off screen as a new wave and sets their kind, image and
	 * health. It also refills specialCharge and sets enemiesLeft to 3.
	 */
	private static void spawnMonsters() {
		for (int i = 0; i <= 2; i++) {
			// side 0 places a monster at x = -63, left of the screen; side 1 places it at x = 176,
			// just past the right edge. spawnY falls between 104 and 155.
			int side = Math.abs(random.nextInt() % 2);
			random.nextInt();
			random.nextInt();
			int spawnY = 104 + Math.abs(random.nextInt() % 52);
			int kind;
			int type;
			// kind lies in 0 to stage - 1, so stage 1 always gives kind 0. Kinds 1 and 2 start in
			// state 21, all others in state 23.
			if ((kind = Math.abs(random.nextInt() % stage)) != 1 && kind != 2) {
				type = 23;
			} else {
				type = 21;
			}
			int spawnX;
			if (side == 0) {
				spawnX = -63;
			} else {
				spawnX = 176;
			}
			monsters[i].setPosition(spawnX, spawnY);
			monsters[i].velocityX = 0;
			monsters[i].velocityY = 0;
			monsters[i].facingLeft = side == 0;
			monsters[i].frame = 0;
			monsters[i].kind = kind;
			monsters[i].spawnSlot = i;
			monsters[i].flickering = false;
			try {
				monsters[i].setImageIndex(kind);
			} catch (Exception e) {
			}
			monsters[i].state = type;
			// Health is 6 for kinds 0 and 1, and kind * 2 + 4 above that. For example, kind 3 in
			// stage 4 gets 10.
			monsters[i].maxHealth = kind > 1 ? kind * 2 + 4 : 6;
			monsters[i].health = kind > 1 ? kind * 2 + 4 : 6;
		}
		specialCharge = 100;
		enemiesLeft = 3;
	}

	/**
	 * Starts a boss at (206, 69), off the right edge and walking left at 3 px per tick. It also
	 * points the hero's target fields at it so drawHud shows the boss bar.
	 */
	public static void spawnBoss(int level) {
		// drawGame calls this with stage 4, and the timer task calls it with stage - 3 for stages
		// 5 and 6. The boss levels are therefore 1, 2 and 3.
		if (level == 4) {
			level = 1;
		}
		bossShotLeft = false;
		bossShotRight = false;
		bossTakeOver = false;
		clockState = -1;
		boss.setPosition(206, 69);
		boss.flickering = false;
		boss.velocityX = -3;
		boss.velocityY = 0;
		// Levels 1 to 3 give states 6 to 8, which drawHud uses for the boss's name and face.
		boss.state = 5 + level;
		try {
			boss.updateSize();
		} catch (Exception e) {
		}
		specialCharge = 100;
		boss.frame = 0;
		// Boss health is 30 at level 1, 40 at level 2 and 50 at level 3.
		boss.health = 30 + (level - 1) * 10;
		boss.maxHealth = 30 + (level - 1) * 10;
		bossTakeOver = true;
		hero.targetKind = boss.state;
		// 24 keeps the bar steady. drawHud only counts it down once the target's health reaches 0.
		targetBarTimer = 24;
		hero.targetHealth = boss.health;
		hero.targetMaxHealth = boss.maxHealth;
	}

	private void loadText(int mode) {
		// Mode 60 loads the story and mode 40 the key help. Other modes leave textLines as it was.
		if (mode == 60) {
			textLines = new String[]{"Everything changed in", "Hallie's life the day she", "returned home from her",
					"secret studies of self", "defense. The sight that", "greeted her was nothing",
					"but a burning wasteland.", "With the burning image of", "her former home in mind,",
					"Hallie leaves Galmeria in", "search of Xylus and revenge."};
			return;
		}
		if (mode == 40) {
			textLines = new String[]{"Keypad 2 - Move Up", "Keypad 4 - Move Left", "Keypad 6 - Move Right",
					"Keypad 8 - Move Down", "Keypad 5 - Punch", "Keypad 7/9 -", "\t\tSuper Powers",
					"Keypad 1 - Jump and", "\t\tkick left", "Keypad 3 - Jump and", "\t\tkick right", "Double press 4 -",
					"\t\tRun and kick left", "Double press 6 -", "\t\tRun and kick right"};
		}
	}

	/**
	 * Worker thread body. The work it does depends on screenId at the moment it starts, and each
	 * branch ends with a repaint so the waiting screen is replaced.
	 */
	public final void run() {
		if (screenId == 91) {
			try {
				records = scoreClient.submitScore(SaveData.pendingScore, 5);
				// Column 0 of row 0 reads "true" on success. Only then is the pending score
				// cleared and the returned table saved. Otherwise column 1 carries the message to
				// show.
				if (records[0][0].equals("true")) {
					showError = false;
					SaveData.pendingScore = 0;
					gameData.save(gameData.score, gameData.scores[1], gameData.health, gameData.stage, records);
				} else {
					// showError is read by the score and invite screens.
					showError = true;
					message = records[0][1];
				}
			} catch (Exception e) {
				showError = true;
				message = "Connection error...";
			}
			// Success and failure both land on screen 50, which shows either the table or the
			// error.
			screenId = 50;
			repaint();
			return;
		}
		if (screenId == 92) {
			try {
				String[][] reply = scoreClient.sendInvite(midlet.friendPhone, midlet.inviteMessage);
				message = reply[0][1];
				if (reply[0][0].equals("true")) {
					showError = false;
				} else {
					showError = true;
				}
			} catch (Exception e) {
				showError = true;
				message = "Connection error...";
			}
			// Clearing connecting lets drawInviteStatus show the reply message instead of
			// "Connecting...".
			connecting = false;
			repaint();
			return;
		}
		if (screenId == 32) {
			// The stage is built off the event thread, so the Loading screen keeps repainting
			// until setMode(90) starts play.
			initStage(newGameMode);
			setMode(90);
		}
	}

	/**
	 * Fills a 9-row by 64-column tile grid for the current stage. It then loads that stage's
	 * images and hands both to a new TileMapRenderer.
	 */
	private static void loadStageMap() {
		// Dropping the old images first means the previous stage's images are not referenced while
		// the new ones are decoded.
		map_img = null;
		bg_img = null;
		byte[][] tiles = new byte[9][64];
		int sheetHeight = 44;
		if (stage == 1) {
			for (int col = 0; col < 64; col++) {
				tiles[4][col] = 2;
				tiles[5][col] = 1;
				tiles[6][col] = 1;
				tiles[7][col] = 3;
				tiles[8][col] = 4;
			}
		} else if (stage != 2 && stage != 3) {
			if (stage >= 4) {
				sheetHeight = 88;
				for (int col = 0; col < 64; col++) {
					tiles[0][col] = 6;
					tiles[1][col] = 8;
					tiles[2][col] = 5;
					tiles[3][col] = 7;
					tiles[4][col] = 1;
					tiles[5][col] = 3;
					tiles[6][col] = 2;
					tiles[7][col] = 4;
				}
			}
		} else {
			for (int col = 0; col < 64; col++) {
				if (col % 2 == 0) {
					tiles[3][col] = 2;
				} else {
					tiles[3][col] = 1;
				}
				tiles[4][col] = 3;
				tiles[5][col] = 3;
				tiles[6][col] = 3;
				tiles[7][col] = 3;
				tiles[8][col] = 4;
			}
		}
		try {
			map_img = Image.createImage("/map" + stage + ".png");
		} catch (IOException e) {
			System.out.println("logo image not found\n" + e);
		}
		try {
			// Stage 4 and above have no background image; drawGame paints solid bands there
			// instead.
			if (stage < 4) {
				bg_img = Image.createImage("/bg" + stage + ".png");
			}
		} catch (IOException e) {
			System.out.println("logo image not found\n" + e);
		}
		tileMap = null;
		tileMap = new TileMapRenderer(double_g, map_img, 44, sheetHeight, 4, 1, 22, 22, 9, 64, 176, 208);
		tileMap.setScrollPosition(0, -10);
		tileMap.setViewOrigin(0, 0);
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 64; col++) {
				TileMapRenderer.setTile(row, col, tiles[row][col]);
			}
		}
		// Each stage group appends its own list of values to the renderer once the grid is filled.
		if (stage == 1) {
			TileMapRenderer.appendTile(-1);
			return;
		}
		if (stage >= 4) {
			TileMapRenderer.appendTile(5);
			TileMapRenderer.appendTile(7);
			TileMapRenderer.appendTile(4);
			return;
		}
		TileMapRenderer.appendTile(0);
		TileMapRenderer.appendTile(1);
		TileMapRenderer.appendTile(3);
	}

	/**
	 * Switches to screen mode and prepares it. paused is held true throughout so the timer task
	 * skips its ticks while state changes, and is cleared at the end.
	 */
	public final void setMode(int mode) {
		paused = true;
		if (mode == 71) {
			screenId = mode;
		}
		if (mode == 0) {
			// The clock is created once. Later calls with mode 0 do nothing more.
			if (timer == null) {
				timer = new Timer();
				// Game clock, one tick every 83 ms
				timer.schedule(new TimerTask() {
					public final void run() {
						if (!paused) {
							try {
								// Wrapping to 49 rather than 0 keeps tick above 48, so the
								// countdown keeps running after the wrap.
								if (++tick == 9999) {
									tick = 49;
								}
								// Every 100 ticks (about 8 s) the task runs garbage collection and
								// sleeps 50 ms.
								if (tick % 100 == 0) {
									System.gc();
									try {
										Thread.sleep(50L);
									} catch (Exception e) {
									}
								}
								if (clockState != 99 && tick % 12 == 0) {
									elapsed++;
								}
								if (screenId == 90) {
									if (!frozen && tick > 48 && tick % 12 == 0 && countdown > 0) {
										countdown--;
									}
									// A first tap (dashState 1 or 2) expires after 6 ticks. A
									// running dash switches frames 3 to 4 over to frame 5 after 6
									// ticks. After 11 ticks it ends and stops horizontal movement.
									if (dashState > 0) {
										dashTimer++;
										if (dashState < 3 && dashTimer > 5) {
											dashTimer = 0;
											dashState = 0;
										} else if (dashState == 3 && dashTimer > 5) {
											if (hero.frame >= 3 && hero.frame <= 4) {
												hero.frame = 5;
												hero.canTarget = true;
											}
											if (dashTimer > 10) {
												dashState = 0;
												dashTimer = 0;
												heroDx = 0;
												movingRight = false;
												movingLeft = false;
												if (hero.frame == 5) {
													hero.frame = 0;
												}
											}
										}
									}
									// specialCharge counts up to 100 only while a super move is
									// active. drawGame times the black flash and effect frames
									// from it.
									if (specialCharge < 100 && superActive) {
										specialCharge++;
									} else {
										specialFlash = false;
									}
									if (missTimer < 50) {
										missTimer++;
									}
									if (flashTimer > 0 && flashTimer <= 10) {
										flashTimer++;
									}
									if (recoverTimer < 100) {
										recoverTimer++;
									}
									if (idleTicks < 50) {
										idleTicks++;
									}
									for (int i = 0; i < 3; i++) {
										if (monsters[i] != null && monsters[i].stateTimer < 80) {
											monsters[i].stateTimer++;
										}
									}
									if (boss != null && boss.stateTimer < 80) {
										boss.stateTimer++;
									}
									try {
										if (hero.stateTimer < 80) {
											hero.stateTimer++;
										}
									} catch (Exception e) {
									}
									if (powerMarker < power) {
										powerMarker++;
									} else {
										powerMarker = 0;
									}
									if (bossIntroTimer < 50) {
										bossIntroTimer++;
									}
									// At 50, stages 4 and 5 jump to 80 with no results screen.
									// Other stages show the results and keep counting.
									if (stageEndTimer == 50) {
										if (stage >= 4 && stage != 6) {
											stageEndTimer = 80;
										} else {
											showResults = true;
											stageEndTimer++;
										}
									} else if (stageEndTimer == 80) {
										stage++;
										if (stage <= 4 || stage == 7) {
											score = totalScore;
											SaveData.pendingScore = score;
											gameData.save(score, score, hero.health, stage, records);
										}
										if (stage <= 4) {
											newGameMode = 1;
											bossStage = false;
											setMode(32);
										} else if (stage < 7) {
											spawnBoss(stage - 3);
										} else {
											bossStage = false;
											setMode(71);
										}
										stageEndTimer++;
									} else if (stageEndTimer < 100) {
										stageEndTimer++;
									}
									// Sprites are frozen and the screen is not repainted while the
									// counter is between 81 and 99.
									if (stageEndTimer <= 80 || stageEndTimer >= 100) {
										spriteManager.updateAll();
										repaint();
									}
								} else if (screenId == 31) {
									setMode(32);
								} else if (screenId == 0) {
									try {
										Thread.sleep(1000L);
									} catch (Exception e) {
									}
									repaint();
									try {
										if (MainMidlet.companyLogo1 == null) {
											MainMidlet.companyLogo1 = Image.createImage("/CompanyLogo1.png");
										}
										if (MainMidlet.companyLogo2 == null) {
											MainMidlet.companyLogo2 = Image.createImage("/CompanyLogo2.png");
										}
									} catch (Exception e) {
									}
									repaint();
									setMode(11);
								} else if (screenId != 11 && screenId != 12 && screenId != 73) {
									if (screenId == 32) {
										repaint();
									} else if (screenId == 20) {
										try {
											Thread.sleep(2000L);
										} catch (Exception e) {
										}
										midlet.destroyApp(false);
										midlet.notifyDestroyed();
									}
								} else if (tick % 5 == 0) {
									repaint();
								}
								return;
							} catch (Exception e) {
								return;
							}
						}
					}
				}, 0L, 83L);
			}
		} else if (mode == 11) {
			// Sound and save data are set up here, while the splash is still showing, before the
			// title appears.
			sound = createSoundPlayer();
			new SoundData();
			try {
				sound.load(SoundData.data);
			} catch (Exception e) {
			}
			String gameId = "";
			try {
				gameId = midlet.getAppProperty("gid");
				gameData = new SaveData(gameId);
			} catch (Exception e) {
				gameData = new SaveData(gameId);
			}
			scoreClient = new ScoreClient(midlet);
			records = gameData.highScores;
			try {
				bg_img = Image.createImage("/MainLogo.png");
			} catch (Exception e) {
				System.out.println("Image not found\n" + e);
			}
			try {
				Thread.sleep(2000L);
			} catch (Exception e) {
			}
			try {
				sound.play(0, 50, 1, 1);
			} catch (Exception e) {
			}
			// Clearing the logo images lets them be collected once the title is up. Screens that
			// need them load them again.
			tick = 0;
			MainMidlet.companyLogo = null;
			MainMidlet.companyLogo1 = null;
			MainMidlet.companyLogo2 = null;
		} else if (mode == 12) {
			menuItems = new String[]{"New Game", "Sound Off", "Help", "High Scores", "More Games", "About", "Invite", "Exit"};
			inMainMenu = true;
			stage = 1;
			// The second label shows the action the item will perform, so it reads "Sound On"
			// while sound is off.
			if (sound.enabled) {
				menuItems[1] = "Sound Off";
			} else {
				menuItems[1] = "Sound On";
			}
			// Coming from the title (11), the music started in mode 11 is still playing, so it is
			// not restarted.
			if (screenId != 11) {
				screenId = mode;
				try {
					sound.play(0, 50, 1, 1);
				} catch (Exception e) {
				}
			}
			try {
				bg_img = Image.createImage("/MainLogo.png");
				if (arrows_img == null) {
					arrows_img = Image.createImage("/LRUD.png");
				}
				if (blur_img == null) {
					blur_img = Image.createImage("/Blur.png");
				}
			} catch (Exception e) {
				System.out.println("Image not found\n" + e);
			}
			showError = false;
			connecting = false;
			tick = 0;
		} else if (mode != 92 && mode != 40 && mode != 60 && mode != 50 && mode != 51 && mode != 71) {
			if (mode != 19 && mode != 72) {
				// Mode 90 sets up the in-game menu. Index 3 is its sound toggle, which
				// handleGamePlayKeyPressed relabels.
				if (mode == 90) {
					repaint();
					menuItems = new String[]{"Resume", "New Game", "Main Menu", "Sound Off", "Exit"};
					repaint();
					serviceRepaints();
					if (sound.enabled) {
						menuItems[3] = "Sound Off";
					} else {
						menuItems[3] = "Sound On";
					}
					repaint();
				} else if (mode != 31 && (mode == 20 || mode == 55 || mode == 73)) {
					// More-games needs the posters and arrows; the credits and exit screens need
					// the company logos.
					if (mode == 73) {
						try {
							if (arrows_img == null) {
								arrows_img = Image.createImage("/LRUD.png");
							}
							if (MainMidlet.companyLogo == null) {
								MainMidlet.companyLogo = Image.createImage("/CompanyLogo.png");
							}
							if (poster1_img == null) {
								poster1_img = Image.createImage("/Poster1.png");
							}
							if (poster2_img == null) {
								poster2_img = Image.createImage("/Poster2.png");
							}
						} catch (Exception e) {
							System.out.println("Image not found\n" + e);
						}
					} else {
						try {
							if (MainMidlet.companyLogo == null) {
								MainMidlet.companyLogo = Image.createImage("/CompanyLogo.png");
							}
							if (MainMidlet.companyLogo1 == null) {
								MainMidlet.companyLogo1 = Image.createImage("/CompanyLogo1.png");
							}
							if (MainMidlet.companyLogo2 == null) {
								MainMidlet.companyLogo2 = Image.createImage("/CompanyLogo2.png");
							}
							if (blur_img == null) {
								blur_img = Image.createImage("/Blur.png");
							}
						} catch (Exception e) {
						}
					}
				}
			} else {
				try {
					if (blur_img == null) {
						blur_img = Image.createImage("/Blur.png");
					}
				} catch (Exception e) {
				}
			}
		} else {
			try {
				// The ending image is loaded only on first entry to screen 71.
				if (mode == 71 && end_img == null) {
					end_img = Image.createImage("/Ending.png");
				}
			} catch (Exception e) {
			}
			if (mode != 50) {
				loadText(mode);
			}
			// Text screens open at their first page.
			scrollY = 0;
			try {
				if (blur_img == null) {
					blur_img = Image.createImage("/Blur.png");
				}
				if (mode != 50 && arrows_img == null) {
					arrows_img = Image.createImage("/LRUD.png");
				}
			} catch (Exception e) {
			}
			tick = 0;
		}
		// screenId is set only after loading, so paint and the key handlers see the new screen
		// once its images are ready.
		screenId = mode;
		// Modes 0 and 90 skip the forced repaint; the timer task repaints those screens.
		if (mode != 0 && mode != 90) {
			repaint();
			System.gc();
		}
		// The Loading screen starts a worker thread, whose run() calls initStage(newGameMode) and
		// then setMode(90).
		if (mode == 32) {
			worker = null;
			worker = new Thread(this);
			worker.start();
		}
		paused = false;
	}

	private void drawGame() {
		if (!frozen) {
			double_g.setClip(0, 0, 176, 208);
			// For the first 7 ticks of a super move (specialCharge 0 to 6) the screen is flashed
			// black. Background and tiles are skipped during that time.
			if (superActive && specialCharge < 7) {
				double_g.setColor(0, 0, 0);
				double_g.fillRect(0, 0, 176, 208);
			} else {
				// Stage 4 and above paint solid bands above and below the play area instead of a
				// background image.
				if (stage >= 4) {
					double_g.setColor(175, 32, 16);
					double_g.fillRect(0, 0, 176, 10);
					double_g.fillRect(0, 178, 176, 30);
				} else if (bg_img != null) {
					if (stage == 1) {
						double_g.setColor(147, 95, 27);
						double_g.fillRect(0, 97, 176, 3);
						// Normal copies of bg_img and copies mirrored with the DirectGraphics
						// horizontal-flip flag (8192) are placed 88 px apart. The pattern repeats
						// every 176 px, which matches the wrap of bgOffset in paint.
						double_g.drawImage(bg_img, bgOffset > -88 ? bgOffset : 176 + bgOffset, 0, 20);
						directGraphics.drawImage(bg_img, 88 + bgOffset, 0, 20, 8192);
						if (bgOffset > -88) {
							double_g.drawImage(bg_img, 176 + bgOffset, 0, 20);
						} else {
							directGraphics.drawImage(bg_img, 264 + bgOffset, 0, 20, 8192);
						}
					} else if (stage == 2) {
						// Stage 2 tiles color_img four times at 44 px steps across the top, then
						// scrolls bg_img in 88 px steps.
						for (int i = 0; i < 4; i++) {
							double_g.drawImage(color_img, i * 44, 0, 20);
						}
						double_g.setColor(153, 95, 81);
						double_g.fillRect(0, 75, 176, 15);
						double_g.drawImage(bg_img, 0 + bgOffset, 55, 20);
						double_g.drawImage(bg_img, 88 + bgOffset, 55, 20);
						double_g.drawImage(bg_img, 176 + bgOffset, 55, 20);
					} else if (stage == 3) {
						double_g.setColor(0, 0, 0);
						double_g.fillRect(0, 0, 176, 208);
						// Stage 3 lays bg_img every 24 px, mirroring every other copy, until the
						// strip passes the right edge.
						for (int i = 0; i * 24 + bgOffset <= 176; i++) {
							if (i % 2 == 0) {
								double_g.drawImage(bg_img, i * 24 + bgOffset, 30, 20);
							} else {
								directGraphics.drawImage(bg_img, i * 24 + bgOffset, 30, 20, 8192);
							}
						}
					}
				}
				TileMapRenderer.render();
			}
			// Shadows: three monsters, then the hero, then the boss
			for (int i = 0; i < 5; i++) {
				// Slots 0 to 2 are the monsters, whose shadows are hidden during a boss fight.
				// Slot 3 is the hero and slot 4 the boss. Each shadow is centred under its
				// sprite's feet and clipped to 43 x 7.
				if (i < 3) {
					if (monsters[i] != null && monsters[i].state != 99 && !bossTakeOver) {
						double_g.setClip(monsters[i].x + monsters[i].width / 2 - shadow_img.getWidth() / 2,
								monsters[i].y + monsters[i].height - shadow_img.getHeight() * 2 / 3, 43, 7);
						double_g.drawImage(shadow_img, monsters[i].x + monsters[i].width / 2 - shadow_img.getWidth() / 2,
								monsters[i].y + monsters[i].height - shadow_img.getHeight() * 2 / 3, 20);
					}
				} else if (i == 3) {
					if (hero != null) {
						double_g.setClip(hero.x + hero.width / 2 - shadow_img.getWidth() / 2,
								hero.y + hero.height - shadow_img.getHeight() * 2 / 3, 43, 7);
						double_g.drawImage(shadow_img, hero.x + hero.width / 2 - shadow_img.getWidth() / 2,
								hero.y + hero.height - shadow_img.getHeight() * 2 / 3, 20);
					}
				} else if (i == 4 && boss != null && bossTakeOver && boss.state != 99) {
					double_g.setClip(boss.x + boss.width / 2 - shadow_img.getWidth() / 2,
							boss.y + boss.height - shadow_img.getHeight() * 2 / 3, 43, 7);
					double_g.drawImage(shadow_img, boss.x + boss.width / 2 - shadow_img.getWidth() / 2,
							boss.y + boss.height - shadow_img.getHeight() * 2 / 3, 20);
				}
			}
			// Sprites are drawn only while unpaused; the pause menu shows over the background
			// alone.
			if (!paused) {
				spriteManager.drawAll(double_g);
			}
			drawHud();
			if (superActive) {
				// Effect frames appear for specialCharge 2-3 and then 4-5; facing left shifts them
				// left.
				if (specialCharge > 1 && specialCharge < 4) {
					double_g.setClip(hero.x + hero.width / 2 - 11 + 5 - (facingLeft ? 12 : 0),
							hero.y + hero.height / 2 - 12 + 5, 22, 24);
					double_g.drawImage(animImage, hero.x + hero.width / 2 - 11 - 22 + 5 - (facingLeft ? 12 : 0),
							hero.y + hero.height / 2 - 12 + 5, 20);
				} else if (specialCharge > 3 && specialCharge < 6) {
					double_g.setClip(hero.x + hero.width / 2 + 10 - (facingLeft ? 10 : 0), hero.y + hero.height / 2 - 24,
							22, 24);
					double_g.drawImage(animImage, hero.x + hero.width / 2 - 44 + 10 - (facingLeft ? 10 : 0),
							hero.y + hero.height / 2 - 24, 20);
					double_g.setClip(hero.x + hero.width / 2 - 22 - (facingLeft ? 10 : 0), hero.y + hero.height / 2 - 24,
							22, 24);
					directGraphics.drawImage(animImage, hero.x + hero.width / 2 - 22 - (facingLeft ? 10 : 0),
							hero.y + hero.height / 2 - 24, 20, 8192);
					double_g.setClip(hero.x + hero.width / 2 - 22 - (facingLeft ? 10 : 0), hero.y + hero.height / 2, 22,
							24);
					directGraphics.drawImage(animImage, hero.x + hero.width / 2 - 22 - (facingLeft ? 10 : 0),
							hero.y + hero.height / 2, 20, 24576);
					double_g.setClip(hero.x + hero.width / 2 + 10 - (facingLeft ? 10 : 0), hero.y + hero.height / 2, 22,
							24);
					directGraphics.drawImage(animImage, hero.x + hero.width / 2 - 44 + 10 - (facingLeft ? 10 : 0),
							hero.y + hero.height / 2, 20, 16384);
				}
			}
			if ((bossShotLeft || bossShotRight) && clockState != 99) {
				drawBossHit();
			}
			if (monsters[0].retreatRight || monsters[0].retreatLeft || monsters[1].retreatRight
					|| monsters[1].retreatLeft || monsters[2].retreatRight || monsters[2].retreatLeft) {
				drawMonsterHits();
			}
			if (stageCleared && goBlink < 30) {
				drawGo();
				if (!paused) {
					goBlink++;
				}
			}
			if (heroShotLeft || heroShotRight) {
				drawHeroHit();
			}
			if (showMiss) {
				drawMiss();
				if (missTimer >= 30) {
					showMiss = false;
				}
			}
			// The boss is spawned only after the "boss" banner has finished, because
			// drawStageBanner clears showStageBanner at its end.
			if (showStageBanner) {
				drawStageBanner();
			} else if (bossPending) {
				spawnBoss(stage);
				bossPending = false;
			}
			if (extraLifeShown) {
				drawExtraLife();
				if (stageEndTimer >= 20) {
					extraLifeShown = false;
				}
			}
			if (showResults) {
				drawResults();
			}
		}
		// The selected menu entry is drawn inside a frame whose right edge is at (176 + width) /
		// 2, which centres the box on the screen.
		if (menuState == 1) {
			labelWidth = TextRenderer.stringWidth(menuItems[selectedItem], 3);
			double_g.setClip(0, 84, 176, 100);
			drawFrame((176 + labelWidth) >> 1, 84, labelWidth, blur_img.getHeight() * 2, false);
			TextRenderer.drawString(double_g, menuItems[selectedItem], 88, 97, 3, 1);
		}
		// Soft-key labels: "pause" during play, "Select" and "Cancel" with the menu open, and
		// "Resume" when paused without a menu.
		if (!paused) {
			if (!hidePauseLabel) {
				TextRenderer.drawString(double_g, "pause", 3, 198, 1, 0);
			}
		} else {
			if (menuState > 0) {
				TextRenderer.drawString(double_g, "Select", 3, 198, 1, 0);
				TextRenderer.drawString(double_g, "Cancel", 173, 198, 1, 2);
				return;
			}
			TextRenderer.drawString(double_g, "Resume", 3, 198, 1, 0);
		}
	}

	/**
	 * Draws the hero's face, health and power bars and score, the target's face and bar, and the
	 * combo hit counter. It runs once per game frame.
	 */
	private static void drawHud() {
		TextRenderer.drawString(double_g, "Hallie", 32, 3, 1, 0);
		double_g.setClip(5, 5, 24, 24);
		double_g.drawImage(face_img, 5, 5, 20);
		// The target bar is drawn on even values of targetBarTimer. The timer only falls once the
		// target's health is 0 or it is above 24. A living target held at 24 stays steady, and a
		// dead one blinks every other frame until 0.
		if ((bossTakeOver || hero.targetKind > 0) && targetBarTimer > 0) {
			if (targetBarTimer % 2 == 0) {
				if (!bossTakeOver) {
					double_g.setClip(147, 5, 24, 24);
					// The 24 px window at x = 147 shows the face at column targetKind * 24 of
					// face_img.
					double_g.drawImage(face_img, 147 - hero.targetKind * 24, 5, 20);
					drawBar(hero.targetHealth, hero.targetMaxHealth, 144, 12, 4, 1);
				} else {
					// Boss states 6 and 7 have their own names; any other target kind shows the
					// third name.
					TextRenderer.drawString(double_g,
							hero.targetKind == 6 ? "Draka" : hero.targetKind == 7 ? "Cazaf" : "XYlus", 107, 176, 1, 0);
					double_g.setClip(147, 178, 24, 24);
					double_g.drawImage(face_img, 147 - hero.targetKind * 24, 178, 20);
					drawBar(hero.targetHealth, hero.targetMaxHealth, 144, 185, 2, 1);
				}
			}
			if (hero.targetHealth <= 0 || targetBarTimer > 24) {
				targetBarTimer--;
			}
		}
		double_g.setClip(0, 0, 176, 208);
		drawBar(hero.health, hero.maxHealth, 32, 12, 4, 0);
		// Power bar
		double_g.setColor(250, 250, 250);
		double_g.fillRect(32, 17, 30, 4);
		double_g.setColor(70, 195, 243);
		double_g.fillRect(32, 18, power, 1);
		double_g.setColor(5, 129, 167);
		double_g.fillRect(32, 19, power, 1);
		double_g.setColor(67, 255, 255);
		double_g.fillRect(32, 20, power, 1);
		double_g.setColor(0, 128, 255);
		double_g.fillRect(32 + powerMarker, 18, 2, 3);
		double_g.setColor(0, 0, 0);
		double_g.drawRect(32, 17, 30, 4);
		TextRenderer.drawString(double_g, "Score", 32, 22, 1, 0);
		TextRenderer.drawString(double_g, "" + score, 65, 22, 1, 0);
		// The counter shifts 1 px up and left when hitTextTimer is 6, then counts down once per
		// frame. It resets the hit count when it reaches 0.
		if (hero.hitCount > 0) {
			TextRenderer.drawString(double_g, hero.hitCount + " hit" + (hero.hitCount > 1 ? "s" : ""),
					5 - (hitTextTimer == 6 ? 1 : 0), 32 - (hitTextTimer == 6 ? 1 : 0), 1, 0);
			hitTextTimer--;
			if (hitTextTimer <= 0) {
				hero.hitCount = 0;
			}
		}
	}

	/** Draws a health bar; align 0 grows right from x, otherwise it ends at x. */
	private static void drawBar(int value, int max, int x, int y, int scale, int align) {
		// The bar is max * scale px long. For example, the hero's 8 health at scale 4 gives 32 px
		// starting at x = 32, and a 30-health boss at scale 2 with align 1 ends at 144 and starts
		// at 84. The four coloured rows fill value * scale px.
		double_g.setClip(0, 0, 176, 208);
		double_g.setColor(250, 250, 250);
		double_g.fillRect(align == 0 ? x : x - max * scale, y, max * scale, 5);
		double_g.setColor(176, 0, 0);
		double_g.fillRect(align == 0 ? x : x - max * scale, y + 1, value * scale, 1);
		double_g.setColor(236, 2, 4);
		double_g.fillRect(align == 0 ? x : x - max * scale, y + 2, value * scale, 1);
		double_g.setColor(250, 80, 0);
		double_g.fillRect(align == 0 ? x : x - max * scale, y + 3, value * scale, 1);
		double_g.setColor(255, 209, 165);
		double_g.fillRect(align == 0 ? x : x - max * scale, y + 4, value * scale, 1);
		double_g.setColor(0, 0, 0);
		double_g.drawRect(align == 0 ? x : x - max * scale, y, max * scale, 5);
	}

	private static void drawMiss() {
		double_g.setClip(missX, missY, 30, 8);
		if (miss_img != null) {
			double_g.drawImage(miss_img, missX, missY, 20);
		}
		// The "Miss" text rises 1 px per frame until drawGame hides it.
		missY--;
	}

	/**
	 * Draws the hit symbol on the side of the boss that faces the hero.
	 */
	private static void drawBossHit() {
		int symbolX;
		int side;
		if (hero.x < boss.x) {
			symbolX = boss.x;
			side = 1;
		} else {
			symbolX = boss.x + boss.width - 19;
			side = 0;
		}
		int symbolY = boss.y;
		double_g.setClip(symbolX, symbolY, 22, 24);
		if (animImage != null) {
			if (side == 1) {
				double_g.drawImage(animImage, symbolX, symbolY, 20);
				return;
			}
			// With the flip, the strip is drawn 44 px to the left, so the clipped 22 x 24 window
			// falls on a frame of the mirrored image.
			directGraphics.drawImage(animImage, symbolX - 44, symbolY, 20, 8192);
		}
	}

	/**
	 * Draws a hit symbol on each monster that is retreating: at its left edge for retreatRight and
	 * at its right edge for retreatLeft.
	 */
	private static void drawMonsterHits() {
		int symbolX = 0;
		int side = 0;
		for (int i = 0; i < 3; i++) {
			if (monsters[i].retreatRight || monsters[i].retreatLeft) {
				if (monsters[i].retreatRight) {
					symbolX = monsters[i].x;
					side = 1;
				} else if (monsters[i].retreatLeft) {
					symbolX = monsters[i].x + monsters[i].width - 19;
					side = 0;
				}
				int symbolY = monsters[i].y;
				double_g.setClip(symbolX, symbolY, 22, 24);
				if (animImage != null) {
					if (side == 1) {
						double_g.drawImage(animImage, symbolX, symbolY, 20);
					} else {
						directGraphics.drawImage(animImage, symbolX - 44, symbolY, 20, 8192);
					}
				}
			}
		}
	}

	private static void drawHeroHit() {
		int symbolX = 0;
		int side = 0;
		// The hero's symbol is placed from the drawn frame position (drawX, frameWidth) rather
		// than x, so it follows the current animation frame.
		if (heroShotLeft) {
			symbolX = hero.drawX + hero.frameWidth - 30;
			side = 0;
		} else if (heroShotRight) {
			symbolX = hero.drawX + 10;
			side = 1;
		}
		int symbolY = hero.y;
		double_g.setClip(symbolX, symbolY, 22, 24);
		if (animImage != null) {
			if (side == 1) {
				double_g.drawImage(animImage, symbolX, symbolY, 20);
				return;
			}
			directGraphics.drawImage(animImage, symbolX - 44, symbolY, 20, 8192);
		}
	}

	private static void drawGo() {
		// The sign jitters left by 0, 3, 6 or 9 px as goBlink steps through its cycle of four.
		double_g.setClip(71 - goBlink % 4 * 3, 92, 55, 20);
		if (go_img != null) {
			double_g.drawImage(go_img, 71 - goBlink % 4 * 3, 92, 20);
		}
	}

	/**
	 * The banner grows in three stages: the bar widens 15 px per frame to 176, then thickens 2 px
	 * per frame to 20, then the text slides in at 12 px per frame. Between 156 and 176 the text
	 * slows to 3 px per frame. Past 176 it slides on while the bar thins, and the banner ends at a
	 * height of 4. It only advances while unpaused.
	 */
	private void drawStageBanner() {
		if (!paused) {
			if (bannerTextX <= 176) {
				if (bannerWidth >= 176) {
					bannerWidth = 176;
					if (bannerHeight >= 20) {
						bannerHeight = 20;
						if (bannerTextX >= 156 && bannerTextX <= 176) {
							bannerTextX += 3;
						} else {
							bannerTextX += 12;
						}
					} else {
						bannerHeight += 2;
					}
				} else {
					if (bannerHeight < 4) {
						bannerHeight = 4;
					}
					bannerWidth += 15;
				}
			} else {
				bannerTextX += 12;
				if (bannerHeight <= 4) {
					showStageBanner = false;
				} else {
					bannerHeight -= 2;
				}
			}
		}
		double_g.setClip(0, 0, 176, 208);
		double_g.fillRect(0, 104 - bannerHeight / 2, bannerWidth, bannerHeight);
		TextRenderer.drawString(double_g, "Stage " + stage + (bossPending ? " boss" : "") + " !!!", bannerTextX, 98,
				3, 2);
	}

	private static void drawExtraLife() {
		String title = "Extra Life";
		// After the last boss (stage 6) the same message reads "Game Completed!!!".
		if (stage == 6) {
			title = "Game";
		}
		TextRenderer.drawString(double_g, title, 88, 86, 3, 1);
		if (stage < 6) {
			TextRenderer.drawString(double_g, "obtained !!!", 88, 104, 3, 1);
			return;
		}
		TextRenderer.drawString(double_g, "Completed!!!", 88, 104, 3, 1);
	}

	/**
	 * Shows the stage time and bonuses, and stores score plus bonuses in totalScore. The timer
	 * task saves that value when stageEndTimer reaches 80.
	 */
	private static void drawResults() {
		int seconds = elapsed % 60;
		int minutes = elapsed / 60 % 60;
		int hours = elapsed / 60 / 60;
		int lifeBonus = hero.health * 5;
		int timeBonus = 0;
		// Five bonus points for every 30 seconds left under five minutes
		for (int limit = 50; elapsed <= limit * 6; limit -= 5) {
			timeBonus += 5;
		}
		totalScore = score + lifeBonus + timeBonus;
		String secondsText;
		if (seconds < 10) {
			secondsText = "0" + seconds;
		} else {
			secondsText = "" + seconds;
		}
		String minutesText;
		if (minutes < 10) {
			minutesText = "0" + minutes;
		} else {
			minutesText = "" + minutes;
		}
		TextRenderer.drawString(double_g, "Time Completed:", 88, 60, 2, 1);
		TextRenderer.drawString(double_g, hours + ": " + minutesText + ": " + secondsText, 88, 80, 2, 1);
		TextRenderer.drawString(double_g, "Score: " + score, 88, 100, 2, 1);
		TextRenderer.drawString(double_g, "Life bonus: " + lifeBonus, 88, 120, 2, 1);
		TextRenderer.drawString(double_g, "Time bonus: " + timeBonus, 88, 140, 2, 1);
		TextRenderer.drawString(double_g, "Total Score: " + totalScore, 88, 160, 2, 1);
	}

	private void drawSplash() {
		double_g.setColor(255, 255, 255);
		double_g.fillRect(0, 0, 176, 208);
		// Until the second logo pair is loaded, the single company logo is shown centred.
		if (MainMidlet.companyLogo1 == null) {
			double_g.drawImage(MainMidlet.companyLogo, 88, 104, 3);
			return;
		}
		double_g.drawImage(MainMidlet.companyLogo1, 87, 62, 3);
		double_g.drawImage(MainMidlet.companyLogo2, 87, 146, 3);
	}

	private void drawLogo() {
		if (bg_img != null) {
			double_g.drawImage(bg_img, 88, 0, 17);
		}
		// The title blinks "Press Any Key" for 5 of every 10 ticks.
		if (screenId == 11) {
			if (tick % 10 < 5) {
				TextRenderer.drawString(double_g, "Press Any Key", 88, 158, 1, 1);
			}
		} else {
			// tick % 8 / 2 runs 0, 1, 2, 3, which gives a pulse of 0, 1, 2, 1 px. The frame widens
			// and narrows by twice that.
			if (tick % 8 / 2 == 0) {
				menuPulse = 0;
			} else if (tick % 8 / 2 == 2) {
				menuPulse = 2;
			} else if (tick % 8 / 2 == 1 || tick % 8 / 2 == 3) {
				menuPulse = 1;
			}
			labelWidth = TextRenderer.stringWidth(menuItems[selectedItem], 3);
			drawFrame(((176 + labelWidth) >> 1) + menuPulse, 144, labelWidth + menuPulse * 2,
					blur_img.getHeight() * 2, false);
			TextRenderer.drawString(double_g, menuItems[selectedItem], 88, 157, 3, 1);
		}
	}

	/** Draws a framed box whose right edge is at x; withSides adds the outer side panels. */
	private void drawFrame(int x, int y, int width, int height, boolean withSides) {
		// The body is drawn first, then blur_img corner pieces on top. The pieces are placed with
		// the top-left, top-right, bottom-left and bottom-right anchors (20, 24, 36, 40) and
		// flipped horizontally (8192), vertically (16384) or rotated 180 degrees.
		drawFrameBody(x - width, y, width, height - 1, withSides);
		if (withSides) {
			double_g.drawImage(blur_img, x - width - 22, y + height - 38, 20);
			directGraphics.drawImage(blur_img, x + 22, y + height - 38, 24, 8192);
			directGraphics.drawImage(blur_img, x - width - 22, y + 38, 36, 16384);
			directGraphics.drawImage(blur_img, x + 22, y + 38, 40, 180);
		}
		double_g.drawImage(blur_img, x, y, 20);
		directGraphics.drawImage(blur_img, x - width, y, 24, 8192);
		directGraphics.drawImage(blur_img, x, y + height, 36, 16384);
		directGraphics.drawImage(blur_img, x - width, y + height, 40, 180);
	}

	/**
	 * Fills the frame with black and draws matching stripes 1, 2, 4, 6 and 8 px in from both the
	 * top and the bottom edges.
	 */
	private static void drawFrameBody(int x, int y, int width, int height, boolean withSides) {
		// With side panels, the area is first widened by 22 px each side and shortened by 19 px
		// top and bottom to paint the outer edges. The values are then restored for the common
		// stripes.
		if (withSides) {
			x -= 22;
			width += 44;
			y += 19;
			height -= 38;
			double_g.setColor(161, 162, 169);
			double_g.fillRect(x, y + 18, width + 1, height - 36);
			double_g.setColor(255, 255, 255);
			double_g.fillRect(x + 3, y, 1, height);
			double_g.fillRect(x + width - 4, y, 1, height);
			double_g.setColor(0, 0, 0);
			double_g.fillRect(x + 4, y, width - 8, height);
			x += 22;
			width -= 44;
			y -= 19;
			height += 38;
		}
		double_g.setColor(0, 0, 0);
		double_g.fillRect(x, y, width, height + 1);
		double_g.setColor(161, 162, 169);
		double_g.fillRect(x, y + 1, width, 1);
		double_g.fillRect(x, y + height - 1, width, 1);
		double_g.setColor(0, 167, 214);
		double_g.fillRect(x, y + 2, width, 1);
		double_g.fillRect(x, y + height - 2, width, 1);
		double_g.setColor(98, 101, 113);
		double_g.fillRect(x, y + 4, width, 1);
		double_g.fillRect(x, y + height - 4, width, 1);
		double_g.fillRect(x, y + 8, width, 1);
		double_g.fillRect(x, y + height - 8, width, 1);
		double_g.setColor(201, 202, 205);
		double_g.fillRect(x, y + 6, width, 1);
		double_g.fillRect(x, y + height - 6, width, 1);
	}

	private void drawNewGameConfirm() {
		drawBackground();
		TextRenderer.drawString(double_g, "Do you really want to", 88, 99, 1, 1);
		TextRenderer.drawString(double_g, "start a new game?", 88, 109, 1, 1);
		TextRenderer.drawString(double_g, "Yes", 22, 189, 1, 0);
		TextRenderer.drawString(double_g, "No", 154, 189, 1, 2);
	}

	private void drawBackground() {
		double_g.setClip(0, 0, 176, 208);
		double_g.setColor(0, 0, 0);
		double_g.fillRect(0, 0, 176, 208);
		// Full-screen black backing with a side-panelled frame inset by the width of blur_img.
		// Every info screen draws it first.
		drawFrame(176 - blur_img.getWidth(), 0, 176 - blur_img.getWidth() * 2, 208, true);
	}

	private void drawInviteStatus() {
		drawBackground();
		if (connecting) {
			TextRenderer.drawString(double_g, "Connecting...", 87, 104, 2, 1);
			return;
		}
		drawMessage(message);
	}

	private void drawHighScores() {
		drawBackground();
		TextRenderer.drawString(double_g, "Hall Of Fame", 88, 35, 3, 1);
		// Screen 91 is the upload in progress; only the heading and "Connecting..." are shown.
		if (screenId == 91) {
			TextRenderer.drawString(double_g, "Connecting...", 87, 104, 2, 1);
			return;
		}
		if (showError) {
			TextRenderer.drawString(double_g, "Error Message", 88, 75, 2, 1);
			drawMessage(message);
			return;
		}
		// A missing or short table throws, and placeholder rows are drawn instead.
		try {
			TextRenderer.drawString(double_g, "Your Score: " + gameData.scores[1], 88, 150, 1, 1);
			TextRenderer.drawString(double_g, "Your Rank: " + records[1][1], 88, 150 + lineH, 1, 1);
		} catch (Exception e) {
			TextRenderer.drawString(double_g, "Your Score: 0", 88, 150, 1, 1);
			TextRenderer.drawString(double_g, "Your Rank: 0", 88, 150 + lineH, 1, 1);
		}
		TextRenderer.drawString(double_g, "Nick", 44, 60, 2, 1);
		TextRenderer.drawString(double_g, "Score", 132, 60, 2, 1);
		for (int i = 0; i < 5; i++) {
			try {
				TextRenderer.drawString(double_g, (i + 1) + ". " + records[i + 2][0], 20, 80 + i * lineH, 1, 0);
				TextRenderer.drawString(double_g, records[i + 2][1], 132, 80 + i * lineH, 1, 1);
			} catch (Exception e) {
				TextRenderer.drawString(double_g, (i + 1) + ". Player", 20, 80 + i * lineH, 1, 0);
				TextRenderer.drawString(double_g, "0", 132, 80 + i * lineH, 1, 1);
			}
		}
		TextRenderer.drawString(double_g, "Update", 22, 189, 1, 0);
		TextRenderer.drawString(double_g, "Back", 154, 189, 1, 2);
	}

	/** Word-wraps a message at 24 characters, followed by the contact e-mail from the JAD. */
	private void drawMessage(String text) {
		// Example: a 30-character message with a space at index 20 draws its first line from 0 to
		// 20, resumes at 21 and prints the last 9 characters. Each line is 11 px below the last,
		// with 16 px extra before the e-mail.
		int textLength = text.length();
		int lineY = 94;
		String email;
		int emailLength = (email = midlet.getAppProperty("email")).length();
		try {
			int pos = 0;
			int emailPos = 0;
			while (pos < textLength) {
				// Each line breaks at the last space within 24 characters of its start, and the
				// space itself is skipped. A line with no space breaks after 24 characters.
				if (pos + 24 < textLength) {
					int breakAt = text.lastIndexOf(' ', pos + 24);
					int next = breakAt + 1;
					if (breakAt < pos) {
						breakAt = next = pos + 24;
					}
					TextRenderer.drawString(double_g, text.substring(pos, breakAt), 88, lineY, 1, 1);
					pos = next;
				} else {
					TextRenderer.drawString(double_g, text.substring(pos), 88, lineY, 1, 1);
					lineY += 16;
					// An e-mail over 24 characters is split at its last space and then at the @,
					// over up to three lines; one with no space is split at the @ alone.
					if (emailLength > 24) {
						int breakAt = email.lastIndexOf(' ');
						if (breakAt < 0) {
							breakAt = email.lastIndexOf('@');
						}
						if (emailLength - breakAt > 24) {
							TextRenderer.drawString(double_g, email.substring(emailPos, breakAt), 88, lineY, 1, 1);
							emailPos = breakAt + 1;
							breakAt = email.lastIndexOf('@');
							lineY += 11;
						}
						TextRenderer.drawString(double_g, email.substring(emailPos, breakAt), 88, lineY, 1, 1);
						lineY += 11;
						TextRenderer.drawString(double_g, email.substring(breakAt + 1), 88, lineY, 1, 1);
					} else {
						TextRenderer.drawString(double_g, email, 88, lineY, 1, 1);
					}
					pos = textLength;
				}
				lineY += 11;
			}
			double_g.setClip(0, 0, 176, 208);
		} catch (Exception e) {
		}
	}

	private void drawStory() {
		drawBackground();
		TextRenderer.drawString(double_g, "Story", 88, 30, 3, 1);
		int lastLine;
		// The first visible line is -scrollY / lineH, and at most linesPerPage lines are drawn.
		// Page counts come from 8 new lines per page after the first nine: the 11 story lines give
		// 2 pages, and a scrollY of -96 shows page 2.
		if ((lastLine = -scrollY / lineH + linesPerPage) > textLines.length) {
			lastLine = textLines.length;
		}
		for (int line = -scrollY / lineH; line < lastLine; line++) {
			if (line != 0 && textLines[line - 1].equals("")) {
				TextRenderer.drawString(double_g, textLines[line], 88, 51 + lineH * line + scrollY - 1, 2, 1);
			} else {
				TextRenderer.drawString(double_g, textLines[line], 88, 53 + lineH * line + scrollY, 1, 1);
			}
		}
		int pageCount = (textLines.length - linesPerPage) / (linesPerPage - 1) + 1;
		if ((textLines.length - linesPerPage) % (linesPerPage - 1) > 0) {
			pageCount++;
		}
		int page = -scrollY / ((linesPerPage - 1) * lineH) + 1;
		TextRenderer.drawString(double_g, page + "/" + pageCount, 88, 189, 1, 1);
		TextRenderer.drawString(double_g, "Next", 22, 189, 1, 0);
	}

	private void drawEnding() {
		drawBackground();
		try {
			sound.play(2, 50, 1, 1);
		} catch (Exception e) {
		}
		double_g.setClip(0, 0, 176, 208);
		try {
			if (end_img != null) {
				double_g.drawImage(end_img, 20, 104, 6);
			}
		} catch (Exception e) {
		}
		TextRenderer.drawString(double_g, "With Xylus", 166, 40, 1, 2);
		TextRenderer.drawString(double_g, "dead, Hallie", 166, 50, 1, 2);
		TextRenderer.drawString(double_g, "leaves in", 166, 60, 1, 2);
		TextRenderer.drawString(double_g, "the hopes", 166, 70, 1, 2);
		TextRenderer.drawString(double_g, "of finding", 166, 80, 1, 2);
		TextRenderer.drawString(double_g, "a new place", 166, 90, 1, 2);
		TextRenderer.drawString(double_g, "to call", 166, 100, 1, 2);
		TextRenderer.drawString(double_g, "home.", 166, 110, 1, 2);
		TextRenderer.drawString(double_g, "Next", 22, 189, 1, 0);
	}

	private void drawInstructions() {
		drawBackground();
		TextRenderer.drawString(double_g, "Instructions", 88, 35, 3, 1);
		int lastLine;
		// Uses the same paging as drawStory, left-aligned at x = 25. The 15 help lines give 2
		// pages.
		if ((lastLine = -scrollY / lineH + linesPerPage) > textLines.length) {
			lastLine = textLines.length;
		}
		for (int line = -scrollY / lineH; line < lastLine; line++) {
			if (line != 0 && textLines[line - 1].equals("")) {
				TextRenderer.drawString(double_g, textLines[line], 25, 58 + lineH * line + scrollY - 1, 2, 0);
			} else {
				TextRenderer.drawString(double_g, textLines[line], 25, 60 + lineH * line + scrollY, 1, 0);
			}
		}
		int pageCount = (textLines.length - linesPerPage) / (linesPerPage - 1) + 1;
		if ((textLines.length - linesPerPage) % (linesPerPage - 1) > 0) {
			pageCount++;
		}
		int page = -scrollY / ((linesPerPage - 1) * lineH) + 1;
		TextRenderer.drawString(double_g, page + "/" + pageCount, 88, 189, 1, 1);
		TextRenderer.drawString(double_g, "Back", 154, 189, 1, 2);
	}

	private void drawContinue() {
		drawBackground();
		TextRenderer.drawString(double_g, "Do you want to", 88, 79, 2, 1);
		TextRenderer.drawString(double_g, "continue the", 88, 94, 2, 1);
		TextRenderer.drawString(double_g, "game?", 88, 109, 2, 1);
		TextRenderer.drawString(double_g, "Yes", 22, 189, 1, 0);
		TextRenderer.drawString(double_g, "No", 154, 189, 1, 2);
	}

	private void drawCredits() {
		drawBackground();
		TextRenderer.drawString(double_g, "Developed", 88, 84, 2, 1);
		TextRenderer.drawString(double_g, "by", 88, 96, 2, 1);
		TextRenderer.drawString(double_g, "Sample Studio", 88, 108, 2, 1);
		TextRenderer.drawString(double_g, "www.studio.example", 88, 124, 2, 1);
		TextRenderer.drawString(double_g, "Back", 154, 189, 1, 2);
	}

	private void drawMoreGames() {
		double_g.setColor(255, 255, 255);
		double_g.fillRect(0, 0, 176, 208);
		// Pages 0 and 1 show a poster and page 2 the company logo. The arrows appear only where
		// another page exists.
		if (moreGamesPage == 0) {
			double_g.drawImage(poster1_img, 88, 86, 3);
		} else if (moreGamesPage == 1) {
			double_g.drawImage(poster2_img, 88, 86, 3);
		} else {
			double_g.drawImage(MainMidlet.companyLogo, 88, 79, 17);
		}
		// Key 5 opens a page only when midp2 is set, so only then is that prompt shown.
		if (midp2) {
			if (tick % 10 < 5) {
				double_g.setColor(255, 0, 0);
				double_g.fillRect(33, 166, 110, 24);
				if (moreGamesPage < 2) {
					TextRenderer.drawString(double_g, "Press 5 to", 88, 168, 1, 1);
					TextRenderer.drawString(double_g, "get this game!", 88, 178, 1, 1);
				} else {
					TextRenderer.drawString(double_g, "Press 5 to", 88, 168, 1, 1);
					TextRenderer.drawString(double_g, "visit us!", 88, 178, 1, 1);
				}
			}
		} else if (tick % 15 < 10) {
			double_g.setColor(255, 0, 0);
			double_g.fillRect(33, 166, 110, 40);
			TextRenderer.drawString(double_g, "Visit us at", 88, 171, 1, 1);
			TextRenderer.drawString(double_g, "http://arcade.", 88, 181, 1, 1);
			TextRenderer.drawString(double_g, "example", 88, 191, 1, 1);
		}
		if (moreGamesPage > 0) {
			double_g.setClip(4, 96, 7, 7);
			double_g.drawImage(arrows_img, 4, 96, 20);
		}
		if (moreGamesPage < 2) {
			double_g.setClip(168, 96, 7, 7);
			// The arrow strip is drawn right-anchored at 189, so the clip window from 168 to 175
			// shows only its right part.
			double_g.drawImage(arrows_img, 189, 96, 24);
		}
		double_g.setClip(0, 0, 176, 208);
		TextRenderer.drawString(double_g, "Back", 173, 198, 1, 2);
	}

	private void drawLoading() {
		drawBackground();
		// The dots cycle through 1, 2 and 3 with tick.
		TextRenderer.drawString(double_g, "Loading" + (tick % 3 == 0 ? "." : tick % 3 == 1 ? ".." : "..."), 28, 99, 3,
				0);
	}

	private void drawExit() {
		// Both sound slots are stopped before the exit logos are shown.
		sound.stop(0, 0);
		sound.stop(1, 0);
		double_g.setColor(255, 255, 255);
		double_g.fillRect(0, 0, 176, 208);
		double_g.drawImage(MainMidlet.companyLogo, 88, 10, 17);
		double_g.drawImage(MainMidlet.companyLogo1, 88, 104, 3);
		double_g.drawImage(MainMidlet.companyLogo2, 88, 198, 33);
	}

	/**
	 * On the title any key opens the main menu. On the menu, left/up and right/down move through
	 * the items with wrap-around, and fire, 5 or the left soft key run the selected item.
	 */
	private void handleIntroKey(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (screenId == 11) {
			setMode(12);
			return;
		}
		if (gameAction != FIRE && keyCode != KEY_NUM5 && keyCode != -6) {
			if (gameAction != LEFT && keyCode != KEY_NUM4 && gameAction != UP && keyCode != KEY_NUM2) {
				if (gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == DOWN || keyCode == KEY_NUM8) {
					selectedItem++;
					if (selectedItem > menuItems.length - 1) {
						selectedItem = 0;
					}
				}
			} else {
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = menuItems.length - 1;
				}
			}
		} else if (selectedItem == 0) {
			// A new game overwrites the saved progress with score 0, health 8 and stage 1, keeping
			// scores[0], and then shows the story.
			gameData.save(0, gameData.scores[0], 8, 1, records);
			setMode(60);
		} else if (selectedItem == 1) {
			try {
				if (sound.enabled) {
					sound.stop(0, 0);
					sound.enabled = false;
					// In the main menu the sound item is at index 1; otherwise index 2 is
					// relabelled.
					if (inMainMenu) {
						menuItems[1] = "Sound On";
					} else {
						menuItems[2] = "Sound On";
					}
				} else {
					sound.enabled = true;
					if (inMainMenu) {
						menuItems[1] = "Sound Off";
					} else {
						menuItems[2] = "Sound Off";
					}
				}
			} catch (Exception e) {
			}
		} else if (selectedItem == 2) {
			setMode(40);
		} else if (selectedItem == 3) {
			setMode(50);
		} else if (selectedItem == 4) {
			setMode(73);
		} else if (selectedItem == 5) {
			setMode(55);
		} else if (selectedItem == 6) {
			// The invite form takes a numeric phone field of up to 10 characters and a
			// 40-character message. It replaces this canvas on the display, and the midlet handles
			// its Send and Cancel commands.
			midlet.phoneField = new TextField("Your Friend's Phone No:", midlet.friendPhone, 10, 2);
			midlet.messageField = new TextField("Message:", midlet.inviteMessage, 40, 0);
			midlet.inviteForm = new Form("Invite Friend");
			midlet.inviteForm.append(midlet.phoneField);
			midlet.inviteForm.append(midlet.messageField);
			midlet.inviteForm.append("Note: Invite your friends to download this game");
			midlet.inviteForm.addCommand(midlet.sendCommand);
			midlet.inviteForm.addCommand(midlet.cancelCommand);
			midlet.inviteForm.setCommandListener(midlet);
			midlet.display.setCurrent(midlet.inviteForm);
		} else {
			setMode(20);
		}
		repaint();
	}

	private void handleGameKeyPressed(int keyCode) {
		// The right soft key leaves help, credits, the confirm and continue prompts and more-games
		// for the main menu.
		if (keyCode == -7 && (screenId == 55 || screenId == 40 || screenId == 19 || screenId == 72 || screenId == 73)) {
			setMode(12);
			return;
		}
		if (keyCode == -6) {
			if (screenId == 60) {
				newGameMode = -1;
				setMode(32);
				return;
			}
			// Finishing the game saves a reset progress with this run's score and opens the score
			// screen.
			if (screenId == 71) {
				gameData.save(0, score, 8, 1, records);
				setMode(50);
				return;
			}
			if (screenId == 19) {
				gameData.save(0, gameData.scores[0], 8, 1, records);
				setMode(60);
				return;
			}
			// Continuing loads the saved stage in mode 0.
			if (screenId == 72) {
				newGameMode = 0;
				setMode(32);
			}
		} else {
			int gameAction = getGameAction(keyCode);
			if (screenId == 40 || screenId == 60) {
				// Down or right pages forward while lines remain below the page. With 11 lines,
				// scrollY 0 moves to -96, and then 9 + 8 = 17 is not below 11, so it stops. Up or
				// left pages back toward 0.
				if (gameAction != RIGHT && gameAction != DOWN && keyCode != KEY_NUM8) {
					if ((gameAction == LEFT || gameAction == UP || keyCode == KEY_NUM2) && scrollY < 0) {
						scrollY += (linesPerPage - 1) * lineH;
					}
				} else if (linesPerPage - scrollY / lineH < textLines.length) {
					scrollY -= (linesPerPage - 1) * lineH;
				}
				repaint();
				return;
			}
			if (screenId == 73) {
				if (gameAction != LEFT && keyCode != KEY_NUM4) {
					if (gameAction != RIGHT && keyCode != KEY_NUM6) {
						// Fire or 5 opens the selected page's link through platformRequest, and
						// only on MIDP 2.
						if ((gameAction == FIRE || keyCode == KEY_NUM5) && midp2) {
							try {
								if (moreGamesPage == 0) {
									midlet.platformRequest("http://www.arcade.example/game.php");
								} else if (moreGamesPage == 1) {
									midlet.platformRequest(
											"http://www.arcade.example/index-wap.php?m=game&c=shw_gamedetail&gameId=10641");
								} else {
									midlet.platformRequest("http://arcade.example");
								}
							} catch (Exception e) {
							}
						}
					} else if (moreGamesPage < 2) {
						moreGamesPage++;
					}
				} else if (moreGamesPage > 0) {
					moreGamesPage--;
				}
				repaint();
			}
		}
	}

	/**
	 * Handles the in-game menu first. Otherwise it starts movement, attacks, jumps, dashes and
	 * super moves when the hero is free to act.
	 */
	private void handleGamePlayKeyPressed(int keyCode) {
		if (keyCode == -6 && (menuState == 0 || menuState == -1) && paused) {
			paused = false;
			menuState = 1;
			repaint();
			return;
		}
		// Opening the menu during play is refused while stageEndTimer is 90 or lower, so the
		// stage-end sequence cannot be interrupted.
		if (keyCode == -6 && menuState == 0 && stageEndTimer > 90) {
			paused = true;
			menuState = 1;
			repaint();
			return;
		}
		if (paused && keyCode == -7 && menuState != 0) {
			menuState = 0;
			selectedItem = 0;
			paused = false;
			return;
		}
		if (menuState > 0) {
			int gameAction;
			if ((gameAction = getGameAction(keyCode)) == LEFT || keyCode == KEY_NUM4) {
				selectedItem--;
				if (selectedItem < 0) {
					selectedItem = menuItems.length - 1;
				}
				repaint();
				return;
			}
			if (gameAction == RIGHT || keyCode == KEY_NUM6) {
				selectedItem++;
				if (selectedItem > menuItems.length - 1) {
					selectedItem = 0;
				}
				repaint();
				return;
			}
			if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
				if (selectedItem == 0) {
					menuState = 0;
					selectedItem = 0;
					paused = false;
					return;
				}
				if (selectedItem == 1) {
					// "New Game" resets the saved progress and loads stage 1 in mode -1.
					gameData.save(0, gameData.scores[0], 8, 1, records);
					newGameMode = -1;
					menuState = 0;
					selectedItem = 0;
					setMode(32);
					return;
				}
				if (selectedItem == 2) {
					// "Main Menu" saves the current score, health and stage, so the continue
					// option can resume here.
					gameData.save(score, gameData.scores[0], hero.health, stage, records);
					newGameMode = 0;
					menuState = 0;
					selectedItem = 0;
					setMode(12);
					repaint();
					return;
				}
				if (selectedItem == 3) {
					try {
						if (sound.enabled) {
							sound.stop(0, 0);
							sound.enabled = false;
							menuItems[3] = "Sound On";
						} else if (!sound.enabled) {
							sound.enabled = true;
							menuItems[3] = "Sound Off";
						}
					} catch (Exception e) {
					}
					repaint();
					return;
				}
				setMode(20);
			}
		} else if (!frozen && menuState == 0 && dashState < 3 && stunTimer == 0 && hero.frame < 11
				&& (!heroShotRight && !heroShotLeft || hero.stateTimer >= 10)) {
			int gameAction = getGameAction(keyCode);
			// During the first 20 ticks of a super move, or while the stage-end counter runs
			// outside stages 4 and 5, every key just clears movement.
			if (specialCharge >= 20 && (stage == 4 || stage == 5 || stageEndTimer >= 100)) {
				if (gameAction != FIRE && keyCode != KEY_NUM5) {
					if (keyCode != KEY_NUM7 && keyCode != KEY_NUM9) {
						if (keyCode == KEY_NUM1) {
							if (!hero.jumping) {
								facingLeft = true;
								facingRight = false;
								hero.jumping = true;
								hero.frame = 6;
								hero.canTarget = true;
							}
						} else if (keyCode == KEY_NUM3) {
							if (!hero.jumping) {
								facingLeft = false;
								facingRight = true;
								hero.jumping = true;
								hero.frame = 6;
								hero.canTarget = true;
							}
						} else {
							if (gameAction == LEFT || keyCode == KEY_NUM4) {
								// A second press right after a release starts a dash
								if (leftReleased && !hero.jumping) {
									heroDx = -4;
									leftReleased = false;
									if (dashState == 1) {
										heroDx = -12;
										dashState = 3;
										dashTimer = 0;
										hero.frame = 3;
									} else {
										dashState = 1;
									}
								}
								facingLeft = true;
								facingRight = false;
								movingLeft = true;
								movingRight = false;
								return;
							}
							if (gameAction == RIGHT || keyCode == KEY_NUM6) {
								if (rightReleased && !hero.jumping) {
									heroDx = 4;
									rightReleased = false;
									if (dashState == 2) {
										heroDx = 12;
										dashState = 3;
										dashTimer = 0;
										hero.frame = 3;
									} else {
										dashState = 2;
									}
								}
								facingLeft = false;
								facingRight = true;
								movingRight = true;
								movingLeft = false;
								return;
							}
							if (gameAction == UP || keyCode == KEY_NUM2) {
								heroDy = -4;
								movingUp = true;
								return;
							}
							if (gameAction == DOWN || keyCode == KEY_NUM8) {
								heroDy = 4;
								movingDown = true;
							}
						}
					} else if (power >= 30 && !hero.jumping && !showStageBanner) {
						try {
							sound.play(6, 50, 1, 1);
						} catch (Exception e) {
						}
						hero.frame = 11;
						superActive = true;
						power = 0;
						powerMarker = 0;
						specialCharge = 0;
						specialFlash = true;
						Hero.superTarget = 0;
					}
				} else if (!hero.jumping) {
					// Fire or 5 asks for a punch, which is carried out outside this handler.
					attackRequested = true;
					hero.canTarget = true;
				}
			} else {
				heroDx = 0;
				heroDy = 0;
				movingUp = false;
				movingDown = false;
				movingLeft = false;
				movingRight = false;
			}
		}
	}

	/**
	 * Releasing a direction stops that axis and, for left and right, arms the next press for a
	 * dash. Releases are ignored during a dash, so it runs its full length.
	 */
	private void handleGamePlayKeyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (specialCharge >= 20) {
			if (dashState < 3) {
				if (gameAction == LEFT || keyCode == KEY_NUM4) {
					heroDx = 0;
					leftReleased = true;
					movingLeft = false;
					return;
				}
				if (gameAction == RIGHT || keyCode == KEY_NUM6) {
					heroDx = 0;
					rightReleased = true;
					movingRight = false;
					return;
				}
				if (gameAction == UP || keyCode == KEY_NUM2) {
					heroDy = 0;
					movingUp = false;
					return;
				}
				if (gameAction == DOWN || keyCode == KEY_NUM8) {
					heroDy = 0;
					movingDown = false;
				}
			}
		} else {
			// During the first 20 ticks of a super move any release clears all movement.
			heroDx = 0;
			heroDy = 0;
			movingUp = false;
			movingDown = false;
			movingLeft = false;
			movingRight = false;
		}
	}
}
