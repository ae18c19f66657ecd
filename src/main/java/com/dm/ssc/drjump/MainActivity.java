package com.dm.ssc.drjump;

import android.os.Bundle;

public class MainActivity extends Doodle2DActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base setup (_instance, store, Platform) must finish before the game starts.
		super.onCreate(savedInstanceState);
		// create the Android GDX View
		initialize(new MyGame(), false);
	}
}
