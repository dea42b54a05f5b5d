/*
 * Starts MainActivity and finishes at once, so the splash never shows a layout and is not left on
 * the back stack.
 */
package com.dallavan.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry: opens MainActivity and closes itself.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
