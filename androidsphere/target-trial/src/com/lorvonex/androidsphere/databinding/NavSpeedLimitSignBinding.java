package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * `ViewBinding` class for the `nav_speed_limit_sign` layout.
 * <p>
 * Binding throws a {@link NullPointerException} if any required view is
 * missing from the layout.
 */
public final class NavSpeedLimitSignBinding implements ViewBinding {

    /**
     * The root layout of this binding.
     */
    private final ConstraintLayout rootView;

    /**
     * Non-null once constructed, because bind checks the lookup before calling the private
     * constructor.
     */
    public final TextView navCurrentSpeedLimit;

    /**
     * Stores the root layout and the bound child views.
     */
    private NavSpeedLimitSignBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final TextView navCurrentSpeedLimit) {
        this.rootView = rootView;
        this.navCurrentSpeedLimit = navCurrentSpeedLimit;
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
     * @return The bound `NavSpeedLimitSignBinding`.
     */
    @NonNull
    public static NavSpeedLimitSignBinding inflate(@NonNull final LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and optionally attaches it to a parent.
     *
     * @param inflater Layout inflater.
     * @param parent Optional parent container.
     * @param attachToParent Whether the inflated view is added to the parent.
     *
     * @return The bound `NavSpeedLimitSignBinding`.
     */
    @NonNull
    public static NavSpeedLimitSignBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater never attaches here, so the returned view stays the layout root rather than
        // the parent.
        final View root = inflater.inflate(R.layout.nav_speed_limit_sign, parent, false);
        if (attachToParent) {
            // Throws a NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the child views of an already inflated layout.
     *
     * @param view The root view of the layout.
     *
     * @return The bound `NavSpeedLimitSignBinding`.
     */
    @NonNull
    public static NavSpeedLimitSignBinding bind(@NonNull final View view) {
        // Holds the ID of the last looked-up view, reported if it is missing
        int id;
        // A failed lookup breaks out of this block to the throw below, with id naming the missing
        // view.
        missingId:
        {
            final TextView navCurrentSpeedLimit = ViewBindings
                    .findChildViewById(view, id = R.id.nav_current_speed_limit);
            if (navCurrentSpeedLimit == null) {
                break missingId;
            }

            // NavigationSpeedPanelBinding also calls bind on its included sign view. The view
            // carrying that include ID must therefore be a ConstraintLayout, or this cast throws.
            return new NavSpeedLimitSignBinding((ConstraintLayout) view, navCurrentSpeedLimit);
        }
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
