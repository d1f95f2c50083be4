package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.search.SearchView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for settings_activity. It has no variables or observers, only view lookups, and its root
 * is a ConstraintLayout.
 */
@SuppressWarnings("unused")
public final class SettingsActivityBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout linearContainer;
    @NonNull
    public final SearchView searchView;
    @NonNull
    public final RecyclerView searchViewSettingsList;
    @NonNull
    public final MaterialTextView settingsDialogTitle;
    @NonNull
    public final RecyclerView settingsList;
    @NonNull
    public final MaterialToolbar settingsToolbar;
    @NonNull
    public final MaterialTextView settingsToolbarTitle;

    private SettingsActivityBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout linearContainer,
                                    @NonNull SearchView searchView, @NonNull RecyclerView searchViewSettingsList,
                                    @NonNull MaterialTextView settingsDialogTitle, @NonNull RecyclerView settingsList,
                                    @NonNull MaterialToolbar settingsToolbar, @NonNull MaterialTextView settingsToolbarTitle) {
        this.rootView = rootView;
        this.linearContainer = linearContainer;
        this.searchView = searchView;
        this.searchViewSettingsList = searchViewSettingsList;
        this.settingsDialogTitle = settingsDialogTitle;
        this.settingsList = settingsList;
        this.settingsToolbar = settingsToolbar;
        this.settingsToolbarTitle = settingsToolbarTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Always inflated with attachToRoot false and attached by hand, so the returned root is
        // the inflated view, not the parent. If attachToParent is true, parent must be non-null,
        // or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.settings_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsActivityBinding bind(@NonNull View rootView) {
        // All seven views are required. The first one that is missing ends the lookup.
        int id;
        // Each lookup stores its id before searching. After a break, id therefore names the first
        // missing view, and the views after it are not searched.
        missingId:
        {
            id = R.id.linear_container;
            LinearLayout linearContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (linearContainer == null) {
                break missingId;
            }
            id = R.id.search_view;
            SearchView searchView = (SearchView) ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }
            id = R.id.search_view_settings_list;
            RecyclerView searchViewSettingsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (searchViewSettingsList == null) {
                break missingId;
            }
            id = R.id.settings_dialog_title;
            MaterialTextView settingsDialogTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
            if (settingsDialogTitle == null) {
                break missingId;
            }
            id = R.id.settings_list;
            RecyclerView settingsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (settingsList == null) {
                break missingId;
            }
            id = R.id.settings_toolbar;
            MaterialToolbar settingsToolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (settingsToolbar == null) {
                break missingId;
            }
            id = R.id.settings_toolbar_title;
            MaterialTextView settingsToolbarTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
            if (settingsToolbarTitle == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new SettingsActivityBinding((ConstraintLayout) rootView, linearContainer, searchView,
                    searchViewSettingsList, settingsDialogTitle, settingsList, settingsToolbar,
                    settingsToolbarTitle);
        }
        // getResourceName gives the full package:type/entry name, which makes the message point at
        // the exact view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
