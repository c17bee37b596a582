/*
 * Shows the activity_main layout and nothing else; no state is kept and no other screen is started
 * from here.
 */
package com.pelnotra.musicmedia.fylmusicplayer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelnotra.musicmedia.fylmusicplayer.R;

/**
 * The app's main screen, opened from ThirdSplashActivity's start button. The player itself is not
 * part of this code.
 */
public class ActivityMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
