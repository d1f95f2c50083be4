package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.utils.NoPaddingTextView;

/**
 * `ViewBinding` class for the `nav_menu_texts_pager_list_item` layout.
 * <p>
 * Binding throws a {@link NullPointerException} if any required view is
 * missing from the layout.
 */
public final class NavMenuTextsPagerListItemBinding implements ViewBinding {

    /**
     * The root layout of this binding.
     */
    private final ConstraintLayout rootView;

    /**
     * Every public view field is non-null, because the private constructor is only reached from
     * bind after each lookup has succeeded.
     */
    public final NoPaddingTextView dotSeparator;

    public final NoPaddingTextView navMenuDistanceText;

    public final NoPaddingTextView navMenuDistanceUnit;

    public final NoPaddingTextView navMenuETAText;

    public final NoPaddingTextView navMenuETAUnit;

    public final NoPaddingTextView navMenuTripDurationText;

    public final NoPaddingTextView navMenuTripDurationUnit;

    public final ShapeableImageView waypointTypeIcon;

    /**
     * Stores the root layout and the bound child views.
     */
    private NavMenuTextsPagerListItemBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final NoPaddingTextView dotSeparator,
            @NonNull final NoPaddingTextView navMenuDistanceText,
            @NonNull final NoPaddingTextView navMenuDistanceUnit,
            @NonNull final NoPaddingTextView navMenuETAText,
            @NonNull final NoPaddingTextView navMenuETAUnit,
            @NonNull final NoPaddingTextView navMenuTripDurationText,
            @NonNull final NoPaddingTextView navMenuTripDurationUnit,
            @NonNull final ShapeableImageView waypointTypeIcon) {
        this.rootView = rootView;
        this.dotSeparator = dotSeparator;
        this.navMenuDistanceText = navMenuDistanceText;
        this.navMenuDistanceUnit = navMenuDistanceUnit;
        this.navMenuETAText = navMenuETAText;
        this.navMenuETAUnit = navMenuETAUnit;
        this.navMenuTripDurationText = navMenuTripDurationText;
        this.navMenuTripDurationUnit = navMenuTripDurationUnit;
        this.waypointTypeIcon = waypointTypeIcon;
    }

    /**
     * Provides direct access to the root view.
     *
     * @return The root layout container.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout without attaching it to a parent.
     *
     * @param inflater Layout inflater.
     *
     * @return The bound `NavMenuTextsPagerListItemBinding`.
     */
    @NonNull
    public static NavMenuTextsPagerListItemBinding inflate(
            @NonNull final LayoutInflater inflater) {
        // With a null parent the inflater creates no layout params for the root, so its layout_
        // attributes are dropped until it is added to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and optionally attaches it to a parent.
     *
     * @param inflater Layout inflater.
     * @param parent Optional parent container.
     * @param attachToParent Whether the inflated view is added to the parent.
     *
     * @return The bound `NavMenuTextsPagerListItemBinding`.
     */
    @NonNull
    public static NavMenuTextsPagerListItemBinding inflate(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // The parent is still passed so the root gets matching layout params. Attaching is left to
        // the code below so the returned view is always the layout root and never the parent.
        final View root = inflater.inflate(R.layout.nav_menu_texts_pager_list_item,
                parent, false);
        // If attachToParent is true and parent is null, addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the child views of an already inflated layout.
     *
     * @param rootView The root view of the layout.
     *
     * @return The bound `NavMenuTextsPagerListItemBinding`.
     */
    @NonNull
    public static NavMenuTextsPagerListItemBinding bind(@NonNull final View rootView) {
        // Holds the ID of the last looked-up view, reported if it is missing
        int id;
        // Each failed lookup breaks out of this block. That skips the return and falls through to
        // the throw, with id still holding the ID that failed. Lookups run in field order, so only
        // the first missing view is reported.
        missingId:
        {
            final NoPaddingTextView dotSeparator = ViewBindings
                    .findChildViewById(rootView, id = R.id.dot_separator);
            if (dotSeparator == null) {
                break missingId;
            }

            final NoPaddingTextView navMenuDistanceText = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_menu_distance_text);
            if (navMenuDistanceText == null) {
                break missingId;
            }

            final NoPaddingTextView navMenuDistanceUnit = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_menu_distance_unit);
            if (navMenuDistanceUnit == null) {
                break missingId;
            }

            final NoPaddingTextView navMenuETAText = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_menu_ETA_text);
            if (navMenuETAText == null) {
                break missingId;
            }

            final NoPaddingTextView navMenuETAUnit = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_menu_ETA_unit);
            if (navMenuETAUnit == null) {
                break missingId;
            }

            final NoPaddingTextView navMenuTripDurationText = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_menu_trip_duration_text);
            if (navMenuTripDurationText == null) {
                break missingId;
            }

            final NoPaddingTextView navMenuTripDurationUnit = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_menu_trip_duration_unit);
            if (navMenuTripDurationUnit == null) {
                break missingId;
            }

            final ShapeableImageView waypointTypeIcon = ViewBindings
                    .findChildViewById(rootView, id = R.id.waypoint_type_icon);
            if (waypointTypeIcon == null) {
                break missingId;
            }

            // bind accepts any View, but this cast throws a ClassCastException if the layout root
            // is not a ConstraintLayout.
            return new NavMenuTextsPagerListItemBinding((ConstraintLayout) rootView,
                    dotSeparator, navMenuDistanceText, navMenuDistanceUnit, navMenuETAText,
                    navMenuETAUnit, navMenuTripDurationText, navMenuTripDurationUnit,
                    waypointTypeIcon);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
