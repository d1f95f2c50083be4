package com.cyvelio.android.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.cyvelio.android.R;

import java.util.ArrayList;
import java.util.List;

class ShortcutsManager {
    private List<ShortcutInfo> shortcuts = new ArrayList<>();


    @android.annotation.TargetApi(Build.VERSION_CODES.N_MR1)
    private void setupShortcutWithUri(
            Context context, String label, Integer icon, Uri uri) {
        // The shortcut id is the localized label with its spaces removed; for example, "Send my
        // location" becomes "Sendmylocation".
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, label.replace(" ", ""))
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(Icon.createWithResource(context, icon))
                .setIntent(new Intent(Intent.ACTION_VIEW, uri))
                .build();
        shortcuts.add(shortcut);
    }

    @android.annotation.TargetApi(Build.VERSION_CODES.N_MR1)
    void setupDynamicShortcuts(Context context, ShortcutManager shortcutManager) {
        setupShortcutWithUri(context, context.getString(R.string.eStrHome),
                R.drawable.shortcut_home, Uri.parse("magicearth://?navigate_home&route_overview_policy=1"));

        setupShortcutWithUri(context, context.getString(R.string.eStrWork),
                R.drawable.shortcut_work, Uri.parse("magicearth://?navigate_work&route_overview_policy=1"));

        setupShortcutWithUri(context, context.getString(R.string.eStrSendMyLocation),
                R.drawable.shortcut_share, Uri.parse("magicearth://?share_my_position"));

        setupShortcutWithUri(context, context.getString(R.string.eStrSearch),
                R.drawable.shortcut_search, Uri.parse("magicearth://?open_search"));

        // setDynamicShortcuts replaces any dynamic shortcuts the app published before with this
        // list.
        shortcutManager.setDynamicShortcuts(shortcuts);
    }
}
