package com.apportable.activity;

import android.app.Activity;

/**
 * Stand-in for Apportable's engine host activity, which runs the native game. Here it is a plain
 * Activity, so that MainActivity starts on Robolectric without the engine.
 */
public class VerdeActivity extends Activity {
}
