/*
 * Stand-in for DroidBridge, the J2ME runtime for Android, which is not served. It hands the MIDlet
 * suite on to MicroEmulator's headless emulator, loaded with the MIDlet in a class loader of its
 * own, on a device of the preferred size. The scale_to_fit preferences are not applied.
 */
package com.upontek.droidbridge.app;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Manifest;

public class DroidBridge {
	// A launch uses these up, so the next launch starts from none, as a new process would.
	private static Properties preferences = new Properties();
	private static Vector assetPaths = new Vector();

	public static void setMIDletPreferences(Properties prefs) {
		preferences = prefs;
	}

	/** The folder's resources are found before the defaults at the root of the class path. */
	public static void addResourcesAssetsPathBefore(String path) {
		assetPaths.insertElementAt(path, 0);
	}

	public static void runMIDletSuite(Activity activity, Intent intent) {
		Properties prefs = preferences;
		Vector paths = assetPaths;
		preferences = new Properties();
		assetPaths = new Vector();

		Display display = activity.getWindowManager().getDefaultDisplay();
		String width = prefs.getProperty("midlet_org_width", "" + display.getWidth());
		String height = prefs.getProperty("midlet_org_height", "" + display.getHeight());
		try {
			ClassLoader loader = suiteClassLoader(paths);
			String[] args = { "-d", "device/" + width + "x" + height + ".xml", "--appclassloader", "system", midletClassName(loader) };
			// The MIDlet's threads inherit the suite's class loader.
			Thread thread = Thread.currentThread();
			ClassLoader previous = thread.getContextClassLoader();
			thread.setContextClassLoader(loader);
			try {
				loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) args);
			} finally {
				thread.setContextClassLoader(previous);
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to run the MIDlet suite", e);
		}
	}

	/**
	 * The emulator and the MIDlet use javax.* classes, which an Android host does not load itself, so
	 * they get a loader over the class path with only the platform classes above it. The asset
	 * folders come first, so their resources win.
	 */
	private static ClassLoader suiteClassLoader(Vector paths) throws Exception {
		Vector urls = new Vector();
		for (int i = 0; i < paths.size(); i++) {
			Enumeration folders = DroidBridge.class.getClassLoader().getResources((String) paths.elementAt(i));
			while (folders.hasMoreElements()) {
				String folder = folders.nextElement().toString();
				urls.addElement(new URL(folder.endsWith("/") ? folder : folder + "/"));
			}
		}
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			urls.addElement(new File(entries[i]).toURI().toURL());
		}
		URL[] array = new URL[urls.size()];
		urls.copyInto(array);
		return new URLClassLoader(array, ClassLoader.getPlatformClassLoader());
	}

	/** MIDlet-1 is "name, icon, class" in the suite's manifest. */
	private static String midletClassName(ClassLoader loader) throws Exception {
		Enumeration manifests = loader.getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			InputStream in = ((URL) manifests.nextElement()).openStream();
			try {
				String midlet = new Manifest(in).getMainAttributes().getValue("MIDlet-1");
				if (midlet != null) {
					return midlet.substring(midlet.lastIndexOf(',') + 1).trim();
				}
			} finally {
				in.close();
			}
		}
		throw new ClassNotFoundException("MIDlet-1");
	}
}
