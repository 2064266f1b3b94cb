/*
 * Shows the launch layout, asks for write access to external storage when it is not yet granted,
 * and wires two buttons. One button starts the recent-statuses grid and the other the
 * saved-statuses grid.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quaronex.photo.video.status.story.storysaver.statussaver.R;

/**
 * Launcher: asks for the storage permission the grids need, then opens the recent or the saved
 * statuses.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The request is asynchronous and nothing here waits for the answer: the buttons below are
        // wired either way, so a grid can be opened before the user has replied. Request code 1
        // identifies this request in any result callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // Each click starts a new activity on top of this one; this screen stays in the back
        // stack.
        findViewById(R.id.btnRecent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RecentGrideViewActivity.class));
            }
        });
        findViewById(R.id.btnSaved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SavedGrideViewActivity.class));
            }
        });
    }
}
