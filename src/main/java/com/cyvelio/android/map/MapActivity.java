/*
 * Routes app startup. If the private preferences already hold an EGL attribute, it finishes itself
 * and opens the main map screen. Otherwise it marks the GPU type as unset and opens the GPU
 * configuration screen. On API 25 and later it also registers the launcher shortcuts.
 */
package com.cyvelio.android.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.GpuConfigActivity;

public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs =
                this.getSharedPreferences("gem.preferences", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("gem.egl.attribute")) {
                finish();
                startActivity(new Intent(this, MainMapActivity.class));
            } else {
                GEMApplication.gpuTypeNotSet = true;
                finish();
                startActivity(new Intent(this, GpuConfigActivity.class));
            }
        }

        // The shortcut API exists only from API 25 (N_MR1), so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutsManager shortcutsManager = new ShortcutsManager();
            ShortcutManager shortcutManager =
                    getSystemService(ShortcutManager.class);
            shortcutsManager.setupDynamicShortcuts(this, shortcutManager);
        }

        super.onCreate(savedInstanceState);
    }
}
