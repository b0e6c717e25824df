package com.zenmerex.usemap;

import android.app.Activity;

/**
 * The launcher, and the screen that notifications open. In the app the game engine draws the
 * game in it; that engine is not part of this code and is not rebuilt here, so this screen is a
 * plain stand-in that starts and shows nothing.
 */
public class AppActivity extends Activity {
}
