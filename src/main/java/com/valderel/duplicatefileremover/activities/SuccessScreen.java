/*
 * Inflates the success layout and copies the intent's fileSizeDeleted string extra into its text
 * view, so the screen shows whatever summary text the activity that started it passed in.
 */
package com.valderel.duplicatefileremover.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.valderel.duplicatefileremover.R;

/**
 * Shows the summary of the deleted files that ActivityStackManager.gotoSuccessScreen sends.
 */
public class SuccessScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_screen);
        ((TextView) findViewById(R.id.fileSizeDeleted)).setText(getIntent().getStringExtra("fileSizeDeleted"));
    }
}
