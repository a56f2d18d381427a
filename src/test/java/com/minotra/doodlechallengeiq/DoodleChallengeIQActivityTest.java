/*
 * Launches the Android package's launcher activity under Robolectric, which starts the MIDlet, and
 * then inspects the running canvas. Because the canvas's classes come from the suite's own class
 * loader, fields are read and methods called by reflection. After each test the default locale is
 * restored, and the canvas thread is stopped by clearing mainThread and joining it.
 */
package com.minotra.doodlechallengeiq;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DoodleChallengeIQActivityTest {
	private final Locale locale = Locale.getDefault();
	private Object canvas;

	/** The launcher intent of the package opens the activity, which starts the MIDlet suite. */
	private void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.minotra.doodlechallengeiq");
		// The launcher intent names the activity class, which setup creates and starts.
		Class<?> activity = Class.forName(intent.getComponent().getClassName());
		Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
		canvas = runningCanvas();
	}

	/** The MIDlet lives in the suite's own class loader, which its canvas thread carries. */
	private static Object runningCanvas() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// A thread running MainCanvas.run belongs to the suite, so its context class
				// loader can load X and read X's static game field.
				if (frame.getClassName().equals("MainCanvas") && frame.getMethodName().equals("run")) {
					return field(thread.getContextClassLoader().loadClass("X"), null, "game");
				}
			}
		}
		throw new AssertionError("the MIDlet's canvas is not running");
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private Object canvasField(String name) throws Exception {
		return field(canvas.getClass(), canvas, name);
	}

	private Object call(String method) throws Exception {
		// Only public methods with no arguments are called.
		return canvas.getClass().getMethod(method).invoke(canvas);
	}

	@After
	public void endGameThread() throws Exception {
		Locale.setDefault(locale);
		if (canvas != null) {
			Field field = canvas.getClass().getDeclaredField("mainThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(canvas);
			// Clearing mainThread ends the canvas loop, and the join waits up to 5 s for it.
			field.set(canvas, null);
			thread.join(5000);
		}
	}

	@Test
	public void launcherIntentStartsTheMidletOnItsSplash() throws Exception {
		launch();
		assertEquals(true, call("isShown"));
		// The canvas thread runs only while the canvas is current: the splash ends in the sound question.
		long end = System.currentTimeMillis() + 10000;
		// The splash runs in real time on the canvas thread, so mode is polled for up to 10 s
		// until the sound question appears.
		while (!canvasField("mode").equals(1) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(1, canvasField("mode"));
	}

	@Test
	@Config(qualifiers = "w540dp-h960dp-mdpi")
	public void otherScreenSizeRunsTheCanvasAt480x800() throws Exception {
		// A 540×960 dp screen still gives a 480×800 canvas.
		launch();
		assertEquals(480, call("getWidth"));
		assertEquals(800, call("getHeight"));
	}

	@Test
	public void languageFolderWinsOnlyForSupportedLanguages() throws Exception {
		Locale.setDefault(Locale.GERMAN);
		launch();
		// German has its own texts, so START reads LOS.
		assertEquals("LOS", ((String[]) canvasField("menuItem"))[0]);
		// The first launch's thread is stopped before the second launch.
		endGameThread();

		Locale.setDefault(Locale.JAPANESE);
		launch();
		// Japanese has no texts of its own, so the English START is shown.
		assertEquals("START", ((String[]) canvasField("menuItem"))[0]);
	}
}
