package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * `ViewBinding` class for the `navigation_lane_panel` layout.
 * <p>
 * Binding throws a {@link NullPointerException} if any required view is
 * missing from the layout.
 */
public final class NavigationLanePanelBinding implements ViewBinding {

    /**
     * The root layout of this binding.
     */
    private final ConstraintLayout rootView;

    /**
     * Non-null once constructed, since bind checks the lookup before calling the private
     * constructor.
     */
    public final ImageView laneInformationImage;

    /**
     * Stores the root layout and the bound child views.
     */
    private NavigationLanePanelBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ImageView laneInformationImage) {
        this.rootView = rootView;
        this.laneInformationImage = laneInformationImage;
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
     * @return The bound `NavigationLanePanelBinding`.
     */
    @NonNull
    public static NavigationLanePanelBinding inflate(@NonNull final LayoutInflater inflater) {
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
     * @return The bound `NavigationLanePanelBinding`.
     */
    @NonNull
    public static NavigationLanePanelBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater does not attach, so the returned view is the layout root and not the
        // parent.
        final View root = inflater.inflate(R.layout.navigation_lane_panel, parent, false);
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
     * @return The bound `NavigationLanePanelBinding`.
     */
    @NonNull
    public static NavigationLanePanelBinding bind(@NonNull final View rootView) {
        // Holds the ID of the last looked-up view, reported if it is missing
        int id;
        // If the lookup fails, control breaks to the throw below with id set to the missing view's
        // ID.
        missingId:
        {
            final ImageView laneInformationImage = ViewBindings
                    .findChildViewById(rootView, id = R.id.laneInformationImage);
            if (laneInformationImage == null) {
                break missingId;
            }

            // The layout root must be a ConstraintLayout, or this cast throws a
            // ClassCastException.
            return new NavigationLanePanelBinding((ConstraintLayout) rootView,
                    laneInformationImage);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
