package com.pelrono.phoneclone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells a new user what the app does.
 */
public class LearnMoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout alone carries the text, so this screen has no logic.
        setContentView(R.layout.activity_learn_more);
    }
}
