/*
 * Shows the legal_notices layout; goback, which takes the clicked View like a layout click
 * handler, finishes the activity and returns to the previous screen.
 */
package com.valmezo.itmooc.itmoocandroid.mine.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valmezo.itmooc.itmoocandroid.R;

public class LegalNoticesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_notices);
    }

    public void goback(View view){
        finish();
    }
}
