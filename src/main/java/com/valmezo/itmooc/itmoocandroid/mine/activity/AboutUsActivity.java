/*
 * Shows a static page from its layout, and goback closes it.
 */
package com.valmezo.itmooc.itmoocandroid.mine.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valmezo.itmooc.itmoocandroid.R;

/**
 * The static "about us" page of the profile tab.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
    }

    /**
     * The public one-View form is the form an android:onClick attribute in a layout needs.
     */
    public void goback(View view) {
        finish();
    }
}
