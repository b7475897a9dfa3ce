package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chickenfree.R;

/**
 * The fork tutorial, opened from the first fork's dialog on the recipe screen.
 */
public class Tutorial_Slider extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_slider);
    }
}
