/*
 * Android launcher for the MIDlet suite. Before handing the intent to DroidBridge, it sets scaling
 * preferences for the nearest supported screen size and adds the asset path for the device
 * language. Both steps must run before runMIDletSuite, which reads these settings.
 */
package com.minotra.doodlechallengeiq;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import com.upontek.droidbridge.app.DroidBridge;
import com.upontek.droidbridge.launcher.MIDletLauncher;

import java.util.Locale;
import java.util.Properties;

public class DoodleChallengeIQActivity extends MIDletLauncher {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void runMIDletSuite(Intent intent) {
		checkResolutionPreferences();
		initLanguageResources();
		
		DroidBridge.runMIDletSuite(this, intent);
	}
	
	
	private void checkResolutionPreferences()
	{
		Display disp = getWindowManager().getDefaultDisplay();

		int w = disp.getWidth();
		int h = disp.getHeight();

		// Holds width,height pairs in a flat array, which is why the loop steps by two.
		final int[] supportedResolutions = {
			480,800 
		};

		int delta = -1;
		int wcomp = -1;
		int hcomp = -1;
		for( int i=0; i < supportedResolutions.length; i+=2 ) {
			int candW = supportedResolutions[i];
			int candH = supportedResolutions[i+1];
			// The distance is the sum of the width and height differences. For example, 720x1280
			// gives 240 + 480 = 720. With only one pair listed, that pair is always chosen.
			int candDelta = Math.abs( w - candW ) + Math.abs( h - candH );
			if( delta < 0 || delta > candDelta ) {
				wcomp = candW;
				hcomp = candH;
				delta = candDelta;
			}
		}

		// Scaling preferences are set only when the screen differs from the chosen size.
		if( wcomp != w || hcomp != h ) {
			Properties prefs = new Properties();
			prefs.setProperty( "midlet_org_width" , ""+wcomp );
			prefs.setProperty( "midlet_org_height", ""+hcomp );
			prefs.setProperty( "scale_to_fit"        , "true"  );
			prefs.setProperty( "scale_to_fit_filter" , "true"  );
			DroidBridge.setMIDletPreferences( prefs );
		}
	}


	private void initLanguageResources()
	{
		String[] languages = {
			"de", "en", "es", "fr", "it", "pt"
		};

		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage().toLowerCase();

		boolean supported = false;
		for( int i=0; i < languages.length; i++ ) {
			if( lang.equals( languages[i] ) ) {
				supported = true;
				break;
			}
		}

		// Languages not in the list add no path, so the default resources are used.
		if( supported ) {
			String path = "language/"+lang;
			DroidBridge.addResourcesAssetsPathBefore( path );
		}
	}


}
