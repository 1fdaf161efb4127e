package com.alrerex.app;

import android.app.Activity;

/**
 * Interim build placeholder, not the app's screen: the real MainActivity
 * (src/main/java/com/alrerex/app/MainActivity.java) stays out of the build until the classes it
 * constructs compile. Notifications point at this class name meanwhile. Delete this file when the
 * real one joins the build.
 */
public class MainActivity extends Activity {
}
