package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorvonex.androidsphere.R;

/**
 * `ViewBinding` class for the `navigation_speed_panel` layout.
 * <p>
 * Binding throws a {@link NullPointerException} if any required view is
 * missing from the layout.
 */
public final class NavigationSpeedPanelBinding implements ViewBinding {

    /**
     * The root layout of this binding.
     */
    private final MaterialCardView rootView;

    /**
     * All fields are non-null, because the private constructor is only reached after every lookup
     * and the nested bind have succeeded.
     */
    public final ImageView batteryIndicatorBackground;

    public final ImageView batteryIndicatorFillBackground;

    public final ImageView batteryIndicatorForeground;

    public final ImageView chargingIndicator;

    public final TextView navCurrentSpeed;

    public final TextView navCurrentSpeedUnit;

    /**
     * Binding of the included speed limit sign layout.
     */
    public final NavSpeedLimitSignBinding navSpeedLimitSign;

    /**
     * Stores the root layout and the bound child views.
     */
    private NavigationSpeedPanelBinding(@NonNull final MaterialCardView rootView,
            @NonNull final ImageView batteryIndicatorBackground,
            @NonNull final ImageView batteryIndicatorFillBackground,
            @NonNull final ImageView batteryIndicatorForeground,
            @NonNull final ImageView chargingIndicator,
            @NonNull final TextView navCurrentSpeed,
            @NonNull final TextView navCurrentSpeedUnit,
            @NonNull final NavSpeedLimitSignBinding navSpeedLimitSign) {
        this.rootView = rootView;
        this.batteryIndicatorBackground = batteryIndicatorBackground;
        this.batteryIndicatorFillBackground = batteryIndicatorFillBackground;
        this.batteryIndicatorForeground = batteryIndicatorForeground;
        this.chargingIndicator = chargingIndicator;
        this.navCurrentSpeed = navCurrentSpeed;
        this.navCurrentSpeedUnit = navCurrentSpeedUnit;
        this.navSpeedLimitSign = navSpeedLimitSign;
    }

    /**
     * Provides direct access to the root view.
     *
     * @return The root layout container.
     */
    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout without attaching it to a parent.
     *
     * @param inflater Layout inflater.
     *
     * @return The bound `NavigationSpeedPanelBinding`.
     */
    @NonNull
    public static NavigationSpeedPanelBinding inflate(@NonNull final LayoutInflater inflater) {
        // A null parent leaves the root without layout params from a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and optionally attaches it to a parent.
     *
     * @param inflater Layout inflater.
     * @param parent Optional parent container.
     * @param attachToParent Whether the inflated view is added to the parent.
     *
     * @return The bound `NavigationSpeedPanelBinding`.
     */
    @NonNull
    public static NavigationSpeedPanelBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Attaching is done below rather than by the inflater, so the returned view is always the
        // layout root.
        final View root = inflater.inflate(R.layout.navigation_speed_panel, parent, false);
        if (attachToParent) {
            // Throws a NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the child views of an already inflated layout.
     *
     * @param rootView The root view of the layout.
     *
     * @return The bound `NavigationSpeedPanelBinding`.
     */
    @NonNull
    public static NavigationSpeedPanelBinding bind(@NonNull final View rootView) {
        // Holds the ID of the last looked-up view, reported if it is missing
        int id;
        // Lookups run in field order. The first missing view breaks to the throw below, with id
        // holding its ID.
        missingId:
        {
            final ImageView batteryIndicatorBackground = ViewBindings
                    .findChildViewById(rootView, id = R.id.battery_indicator_background);
            if (batteryIndicatorBackground == null) {
                break missingId;
            }

            final ImageView batteryIndicatorFillBackground = ViewBindings
                    .findChildViewById(rootView, id = R.id.battery_indicator_fill_background);
            if (batteryIndicatorFillBackground == null) {
                break missingId;
            }

            final ImageView batteryIndicatorForeground = ViewBindings
                    .findChildViewById(rootView, id = R.id.battery_indicator_foreground);
            if (batteryIndicatorForeground == null) {
                break missingId;
            }

            final ImageView chargingIndicator = ViewBindings
                    .findChildViewById(rootView, id = R.id.charging_indicator);
            if (chargingIndicator == null) {
                break missingId;
            }

            final TextView navCurrentSpeed = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_current_speed);
            if (navCurrentSpeed == null) {
                break missingId;
            }

            final TextView navCurrentSpeedUnit = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_current_speed_unit);
            if (navCurrentSpeedUnit == null) {
                break missingId;
            }

            // The included layout is looked up as a plain View by the include's ID. Its concrete
            // type is checked by NavSpeedLimitSignBinding.bind.
            final View navSpeedLimitSign = ViewBindings
                    .findChildViewById(rootView, id = R.id.nav_speed_limit_sign);
            if (navSpeedLimitSign == null) {
                break missingId;
            }
            // If the included layout lacks its own view, this nested bind throws its own
            // NullPointerException naming that view. It does not go through missingId here.
            final NavSpeedLimitSignBinding binding_navSpeedLimitSign = NavSpeedLimitSignBinding
                    .bind(navSpeedLimitSign);

            // The layout root must be a MaterialCardView, or this cast throws a
            // ClassCastException.
            return new NavigationSpeedPanelBinding((MaterialCardView) rootView,
                    batteryIndicatorBackground, batteryIndicatorFillBackground,
                    batteryIndicatorForeground, chargingIndicator, navCurrentSpeed, navCurrentSpeedUnit,
                    binding_navSpeedLimitSign);
        }
        // getResourceName gives the readable package:type/entry name used in the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
