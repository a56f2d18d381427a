/*
 * Plays the game through its screens with Game's helpers. Each test starts from Game.menu or from
 * Game.play on a level's intro. The modes seen are: 1 the sound question, 2 the main menu, 3 play,
 * 4 game over, 5 a rank, 6 the game menu, 7 options, 8 help, 9 about, 10 the splash and 12 a
 * level's intro. Sounds are read from Game.sounds' log, and menu touches use the rows that
 * Game.paint lays out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each part of the game, through its screens as a player reaches them. */
public class GameScreensTest {
	private static final int LEFT_SOFT = MainCanvas.iLeftKey;
	private static final int RIGHT_SOFT = MainCanvas.iRightKey;
	private static final int FIRE = Canvas.KEY_NUM5;

	@Test
	public void lifecyclePausesIntoTheGameMenuResumesTheMenuTuneAndStopsOnDestroy() throws Exception {
		MainCanvas c = Game.play(1);
		c.gameMenuSelected = 2;
		// Pausing opens the game menu and resets its selection to the first item.
		X.singleton.pauseApp();
		assertEquals(6, c.mode);
		assertEquals(0, c.gameMenuSelected);

		c.mode = 2;
		X.singleton.startApp();
		// startApp's show and hide notifications run on the event thread, so the log is read only
		// after settle. The log shows a stop and then tune 0, the menu tune.
		Game.settle();
		assertTrue(Game.sounds.log.toString().startsWith(" stop play0"));

		Game.sounds.log.setLength(0);
		X.singleton.destroyApp(true);
		assertEquals(" stop", Game.sounds.log.toString());
	}

	@Test
	public void splashLeadsToTheSoundQuestionWhoseAnswerSetsTheMusic() throws Exception {
		MainCanvas c = Game.menu();
		c.mode = 10;
		MainCanvas.startTimeCounter = System.currentTimeMillis();
		// With a fresh start time the splash is not over yet.
		c.runSplash();
		assertEquals(10, c.mode);
		Game.splashEnds();
		assertEquals(1, c.mode);

		// The left soft key answers yes: music goes on and both menus relabel their item.
		Game.touchSoftKey(true);
		assertEquals(2, c.mode);
		assertTrue(MainCanvas.music);
		assertEquals("MUSIC ON", c.optionItem[0]);
		assertEquals("MUSIC ON", c.gameMenuItem[1]);

		// Music is switched off again so that the right soft key's no can be seen to leave it off.
		c.enterOptionItem(0);
		Game.splashEnds();
		Game.press(RIGHT_SOFT);
		assertEquals(2, c.mode);
		assertFalse(MainCanvas.music);
	}

	@Test
	public void mainMenuMovesByKeysAndTouchAndStartOpensTheFirstQuestion() throws Exception {
		MainCanvas c = Game.menu();
		// Moving up from the first item wraps to the last.
		Game.press(Game.arrow(Canvas.UP));
		assertEquals(c.menuItem.length - 1, c.menuSelected);
		Game.press(Game.arrow(Canvas.DOWN));
		assertEquals(0, c.menuSelected);

		// The first touch on a row only selects it; a touch on the row already selected enters it.
		Game.touch(Defines.WIDTH / 2, Game.menuRow(1));
		assertEquals(1, c.menuSelected);
		assertEquals(2, c.mode);
		Game.touch(Defines.WIDTH / 2, Game.menuRow(1));
		assertEquals(7, c.mode);

		c.mode = 2;
		c.menuSelected = 0;
		// The left soft key enters START, which opens level 1's intro.
		Game.touchSoftKey(true);
		assertEquals(12, c.mode);
		assertEquals(1, MainCanvas.level);
		assertTrue(Game.shows("LEVEL_1", c.levelText));
	}

	@Test
	public void optionsToggleMusicAndVibrationInBothMenusAndGoBack() throws Exception {
		MainCanvas c = Game.menu();
		c.menuSelected = 1;
		Game.press(FIRE);
		assertEquals(7, c.mode);

		Game.press(FIRE);
		assertTrue(MainCanvas.music);
		assertEquals(" play0", Game.sounds.log.toString());
		Game.press(FIRE);
		assertFalse(MainCanvas.music);
		assertEquals("MUSIC OFF", c.optionItem[0]);
		assertEquals("MUSIC OFF", c.gameMenuItem[1]);

		Game.press(Game.arrow(Canvas.DOWN));
		Game.press(FIRE);
		assertFalse(MainCanvas.vibration);
		assertEquals("VIBRATION OFF", c.optionItem[1]);
		assertEquals("VIBRATION OFF", c.gameMenuItem[2]);

		Game.press(Game.arrow(Canvas.UP), 2);
		assertEquals(2, c.optionSelected);
		Game.press(FIRE);
		assertEquals(2, c.mode);
	}

	@Test
	public void helpScrollsByKeysAndDragWithInertiaBetweenItsEnds() throws Exception {
		MainCanvas c = Game.menu();
		c.menuSelected = 2;
		Game.press(FIRE);
		assertEquals(8, c.mode);
		for (int i = 0; i < c.instructions.size() - 2; i++) {
			assertTrue(MainCanvas.bmpFont.GetTextWidth((String) c.instructions.elementAt(i)) <= Defines.WIDTH - (c.ITEM_OFFSET << 1));
		}
		assertTrue(c.cFontH > c.instructionH);
		Game.paint();

		c.keyPressed(Game.arrow(Canvas.DOWN));
		c.updateKeysForRun();
		c.runInstruction();
		c.keyReleased(Game.arrow(Canvas.DOWN));
		c.updateKeysForRun();
		c.runInstruction();
		c.runInstruction();
		assertEquals(-6, MainCanvas.tableMove);

		c.pointerPressed(240, 400);
		c.pointerDragged(240, 390);
		c.runInstruction();
		assertEquals(-16, MainCanvas.tableMove);
		c.pointerReleased(240, 390);
		for (int i = 0; i < 10; i++) {
			c.runInstruction();
		}
		assertEquals(-46, MainCanvas.tableMove);

		c.pointerPressed(240, 600);
		c.pointerDragged(240, 60);
		c.pointerReleased(240, 60);
		c.runInstruction();
		assertEquals(c.instructionH - c.cFontH, MainCanvas.tableMove);
		c.pointerPressed(240, 60);
		c.pointerDragged(240, 600);
		c.pointerReleased(240, 600);
		c.runInstruction();
		assertEquals(0, MainCanvas.tableMove);
		assertEquals(0, MainCanvas.moveTableAcc);
	}

	@Test
	public void playMovesTheHandAnswersAndRunsTheTimer() throws Exception {
		MainCanvas c = Game.menu();
		// A number key does nothing on the main menu.
		Game.press(Canvas.KEY_NUM1);
		assertEquals(2, c.mode);
		assertEquals(1, MainCanvas.level);
		Game.press(FIRE);
		c.levelTime = 5000;
		// Leaving the intro starts play and resets levelTime from 5000 to 0.
		Game.press(RIGHT_SOFT);
		assertEquals(3, c.mode);
		assertEquals(0, c.levelTime);

		// Moves wrap at the grid's edges: two steps right end at column 0, and selectX and selectY
		// follow the chosen cell.
		Game.press(Game.arrow(Canvas.RIGHT), 2);
		assertEquals(0, MainCanvas.selectElementX);
		Game.press(Game.arrow(Canvas.LEFT));
		Game.press(Game.arrow(Canvas.UP), 2);
		assertEquals(2, MainCanvas.selectElementX);
		assertEquals(2, MainCanvas.selectElementY);
		Game.press(Game.arrow(Canvas.DOWN));
		assertEquals(1, MainCanvas.selectElementX);
		assertEquals(0, MainCanvas.selectElementY);
		assertEquals(c.elementPositionX[1], MainCanvas.selectX);
		assertEquals(c.elementPositionY[0], MainCanvas.selectY);

		MainCanvas.runLen = 1000;
		c.runGame();
		// The timer bar's width is spread over 10000 ms, using integer division.
		assertEquals(1000 / (10000 / c.timer.getWidth()), MainCanvas.timerPos);
		Game.paint();

		Game.select(Game.answer(1));
		Game.press(FIRE);
		assertEquals(2, MainCanvas.level);
		Game.press(RIGHT_SOFT);
		int cell = Game.answer(2);
		// Touching a cell's position answers with that cell.
		Game.touch(c.elementPositionX[cell % 3], c.elementPositionY[cell / 3]);
		assertEquals(3, MainCanvas.level);
		// Key 1 picks cell 0, which is level 3's answer.
		Game.press(Canvas.KEY_NUM1);
		assertEquals(4, MainCanvas.level);

		Game.play(1);
		// A wrong doodle, an empty cell and a timeout each end in game over.
		Game.select((Game.answer(1) + 2) % 9);
		Game.press(FIRE);
		assertEquals(4, c.mode);
		Game.play(1);
		Game.select(0);
		Game.press(FIRE);
		assertEquals(4, c.mode);
		Game.play(1);
		Game.timeRunsOut();
		assertEquals(4, c.mode);
		// Level 11 has no right cell, so the time running out moves on to level 12's intro.
		Game.play(11);
		Game.timeRunsOut();
		assertEquals(12, MainCanvas.level);
		assertEquals(12, c.mode);
	}

	@Test
	public void ranksComeBetweenPuzzlesAndTheLastLeadsToTheMenu() throws Exception {
		MainCanvas c = Game.play(7);
		// Level 7's answer is followed by the first rank screen, and leaving it goes on to level
		// 8.
		Game.select(Game.answer(7));
		Game.press(FIRE);
		assertEquals(5, c.mode);
		assertTrue(Game.shows("RANK1", c.levelText));
		Game.press(RIGHT_SOFT);
		assertEquals(12, c.mode);
		assertEquals(8, MainCanvas.level);

		// Level 36 is the last and a waiting level; its timeout shows RANK5, and its right soft
		// key returns to the menu with sound 1 and then the menu tune logged.
		Game.play(36);
		Game.timeRunsOut();
		assertEquals(5, c.mode);
		assertTrue(Game.shows("RANK5", c.levelText));
		Game.touchSoftKey(false);
		assertEquals(2, c.mode);
		assertEquals(" play1 play0", Game.sounds.log.toString());
	}

	@Test
	public void gameOverTellsTheLevelReachedAndOffersReplayAndMenu() throws Exception {
		MainCanvas c = Game.menu();
		// The game-over text depends on the level reached: 7 gives text 1, 17 gives text 3 and 32
		// gives text 5.
		MainCanvas.level = 7;
		c.modeGameOver();
		assertEquals(4, c.mode);
		assertTrue(Game.shows("GAME_OVER_1", c.levelText));
		MainCanvas.level = 17;
		c.modeGameOver();
		assertTrue(Game.shows("GAME_OVER_3", c.levelText));
		MainCanvas.level = 32;
		c.modeGameOver();
		assertTrue(Game.shows("GAME_OVER_5", c.levelText));
		Game.paint();

		// The left soft key replays from level 1, and the right soft key leaves to the menu.
		Game.press(LEFT_SOFT);
		assertEquals(12, c.mode);
		assertEquals(1, MainCanvas.level);
		c.modeGameOver();
		Game.press(RIGHT_SOFT);
		assertEquals(2, c.mode);
	}

	@Test
	public void gameMenuContinuesWithoutCountingThePauseAndLeavesToTheMenu() throws Exception {
		MainCanvas c = Game.play(2);
		Game.press(RIGHT_SOFT);
		assertEquals(6, c.mode);
		// Moving the pause's start 5000 ms back makes the pause last at least that long.
		// Continuing then moves startTimeCounter forward by it, so the pause is not counted
		// against the level.
		MainCanvas.pauseTimeCounter -= 5000;
		long start = MainCanvas.startTimeCounter;
		Game.press(FIRE);
		assertEquals(3, c.mode);
		assertTrue(MainCanvas.startTimeCounter - start >= 5000);

		// The game menu's rows are continue, music, vibration and main menu, in that order.
		Game.press(RIGHT_SOFT);
		Game.press(Game.arrow(Canvas.DOWN));
		Game.press(FIRE);
		assertTrue(MainCanvas.music);
		Game.press(Game.arrow(Canvas.DOWN));
		Game.press(FIRE);
		assertFalse(MainCanvas.vibration);
		assertEquals(6, c.mode);
		Game.paint();
		Game.press(Game.arrow(Canvas.DOWN));
		Game.press(FIRE);
		assertEquals(2, c.mode);
		assertEquals(1, MainCanvas.level);
		assertEquals(" play0", Game.sounds.log.toString());
	}

	@Test
	public void aboutOpensFromTheMenuAndQuitFollowsIt() throws Exception {
		MainCanvas c = Game.menu();
		// Two steps up from START reach ABOUT. One step down from there reaches the last item,
		// which quits and destroys the MIDlet, so Game.menu starts a new one.
		Game.press(Game.arrow(Canvas.UP), 2);
		Game.press(FIRE);
		assertEquals(9, c.mode);
		assertTrue(Game.shows("ABOUT_TXT", c.about));
		Game.paint();
		Game.press(LEFT_SOFT);
		assertEquals(2, c.mode);

		Game.press(Game.arrow(Canvas.DOWN));
		Game.press(FIRE);
		assertNull(MIDletBridge.getMIDletContext(X.singleton));
	}
}
