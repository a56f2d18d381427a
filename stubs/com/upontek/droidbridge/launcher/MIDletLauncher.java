/*
 * Stand-in for DroidBridge's launcher activity. DroidBridge, the J2ME runtime for Android, is not
 * served; this activity only runs the MIDlet suite when it is created.
 */
package com.upontek.droidbridge.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.upontek.droidbridge.app.DroidBridge;

public class MIDletLauncher extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		runMIDletSuite(getIntent());
	}

	protected void runMIDletSuite(Intent intent) {
		DroidBridge.runMIDletSuite(this, intent);
	}
}
