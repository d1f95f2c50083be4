/*
 * Launch step that chooses the next screen from the "r66.preferences" store. If the
 * "r66.egl.attribute" key is saved, it starts MainMapActivity. Otherwise it sets
 * R66Application.gpuTypeNotSet and starts GpuConfigActivity. It finishes itself in both cases, so
 * it does not stay behind the started screen.
 */
package com.R66.android.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.R66.android.app.GpuConfigActivity;
import com.R66.android.app.R66Application;

/**
 * Redirects to the Main Map Activity, or to the GPU configuration if it was not set yet
 *
 */
public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final SharedPreferences prefs = getSharedPreferences("r66.preferences", Context.MODE_PRIVATE);
        if (prefs != null) {
            Intent startActivityIntent;
            // Only the key's presence is checked; its stored value is not read here.
            if (prefs.contains("r66.egl.attribute")) {
                finish();
                startActivityIntent = new Intent(this, MainMapActivity.class);
            } else {
                R66Application.gpuTypeNotSet = true;
                finish();
                startActivityIntent = new Intent(this, GpuConfigActivity.class);
            }

            startActivity(startActivityIntent);
        }
        super.onCreate(savedInstanceState);
    }

}
