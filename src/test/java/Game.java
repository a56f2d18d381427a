import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once, as its host does, then ends the canvas thread: the tests tick the game
 * themselves. Each test begins on the main menu with music off and vibration on.
 */
final class Game {
	/** Records the sounds the game asks for instead of playing them. */
	static final class Sounds extends SoundManager {
		final StringBuffer log = new StringBuffer();

		Sounds() {
			super(1);
		}

		public boolean Play(int sfxId, int repeat) {
			log.append(" play" + sfxId);
			return true;
		}

		public void Stop() {
			log.append(" stop");
		}
	}

	static MainCanvas canvas;
	static Sounds sounds;

	static MainCanvas menu() throws Exception {
		// Quitting destroys the MIDlet; a new one gets the same canvas again.
		if (X.singleton == null || MIDletBridge.getMIDletContext(X.singleton) == null) {
			Headless.main(new String[] { "-d", "device/480x800.xml", "--appclassloader", "system", "X" });
		}
		if (canvas == null) {
			canvas = X.game;
			Thread thread = canvas.mainThread;
			canvas.mainThread = null;
			thread.join();
		}
		settle();
		if (MainCanvas.levelData == null) {
			splashEnds();
		}
		X.soundManager = sounds = new Sounds();
		if (MainCanvas.music) {
			canvas.enterOptionItem(0);
		}
		if (!MainCanvas.vibration) {
			canvas.enterOptionItem(1);
		}
		canvas.mode = 2;
		canvas.menuSelected = canvas.optionSelected = canvas.gameMenuSelected = 0;
		canvas.hide_notify = false;
		canvas.show_notify = true;
		MainCanvas.level = MainCanvas.showLevel = 1;
		MainCanvas.rank = MainCanvas.loading = false;
		MainCanvas.keyStates = 0;
		MainCanvas.runLen = 0;
		MainCanvas.instructionReleased = true;
		MainCanvas.moveTableAcc = 0;
		sounds.log.setLength(0);
		return canvas;
	}

	/**
	 * Returns once MicroEmulator's event thread has run what is queued now and what that queues: the
	 * show and hide notifications that Display.setCurrent sends.
	 */
	static void settle() throws InterruptedException {
		final Display display = Display.getDisplay(X.singleton);
		final CountDownLatch done = new CountDownLatch(1);
		display.callSerially(new Runnable() {
			public void run() {
				display.callSerially(new Runnable() {
					public void run() {
						done.countDown();
					}
				});
			}
		});
		done.await(10, TimeUnit.SECONDS);
	}

	/** The splash's time is up at the next tick. */
	static void splashEnds() {
		canvas.mode = 10;
		MainCanvas.startTimeCounter = System.currentTimeMillis() - canvas.SPLASH_DELAY - 1;
		canvas.runSplash();
	}

	/** From the menu through START and PLAY onto the given level's grid. */
	static MainCanvas play(int level) throws Exception {
		menu().keyPressed_Game(Canvas.KEY_NUM5);
		if (level > 1) {
			// showLevel counts the intro texts shown so far.
			MainCanvas.showLevel = 1;
			for (int i = 0; i < level - 1; i++) {
				if (MainCanvas.levelData.levelText[i].length() > 0) {
					MainCanvas.showLevel++;
				}
			}
			MainCanvas.level = level;
			MainCanvas.rank = true;
			canvas.loadLevel(level);
		}
		if (canvas.mode == 12) {
			press(MainCanvas.iRightKey);
		}
		sounds.log.setLength(0);
		return canvas;
	}

	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	static int arrow(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	static void touch(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	/** Paints the screen, which also measures the soft key labels that touch hits. */
	static void paint() {
		canvas.paint(Image.createImage(Defines.WIDTH, Defines.HEIGHT).getGraphics());
	}

	static void touchSoftKey(boolean left) {
		paint();
		touch(left ? 1 : Defines.WIDTH - 1, Defines.HEIGHT - 1);
	}

	/** The y of a menu row, as paintMenuLayout1 draws it. */
	static int menuRow(int row) {
		return (MainCanvas.bmpFont.getHeight() + MainCanvas.menuSpacing) * row + MainCanvas.menuY + 1;
	}

	/** Whether the laid-out lines hold the text of the key, spacing aside. */
	static boolean shows(String key, java.util.Vector lines) {
		StringBuffer shown = new StringBuffer();
		for (int i = 0; i < lines.size() - 2; i++) {
			shown.append(lines.elementAt(i));
		}
		return shown.toString().replaceAll("\\s", "").equals(MainCanvas.texts.getHashedString(key).replaceAll("\\s", ""));
	}

	/** The cell that answers the level, -1 on a waiting level. */
	static int answer(int level) {
		for (int cell = 0; cell < 9; cell++) {
			if (MainCanvas.levelData.elementAnswer[level - 1][cell]) {
				return cell;
			}
		}
		return -1;
	}

	static void select(int cell) {
		MainCanvas.selectElementX = cell % 3;
		MainCanvas.selectElementY = cell / 3;
	}

	/** The game's ticks until the level's time is up. */
	static void timeRunsOut() {
		canvas.levelTime = 20000;
		canvas.runGame();
	}
}
