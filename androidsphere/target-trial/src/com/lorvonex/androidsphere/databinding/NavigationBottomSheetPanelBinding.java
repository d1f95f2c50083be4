package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.lorvonex.androidsphere.R;

/**
 * `ViewBinding` class for the `navigation_bottom_sheet_panel` layout.
 * <p>
 * Binding throws a {@link NullPointerException} if any required view is
 * missing from the layout.
 */
public final class NavigationBottomSheetPanelBinding implements ViewBinding {

    /**
     * The root layout of this binding.
     */
    private final ConstraintLayout rootView;

    /**
     * Both fields are non-null, because the private constructor is only called after bind has
     * checked each lookup.
     */
    public final BottomSheetDragHandleView dragLine;

    public final FragmentContainerView navigationBottomPanel;

    /**
     * Stores the root layout and the bound child views.
     */
    private NavigationBottomSheetPanelBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final BottomSheetDragHandleView dragLine,
            @NonNull final FragmentContainerView navigationBottomPanel) {
        this.rootView = rootView;
        this.dragLine = dragLine;
        this.navigationBottomPanel = navigationBottomPanel;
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
     * @return The bound `NavigationBottomSheetPanelBinding`.
     */
    @NonNull
    public static NavigationBottomSheetPanelBinding inflate(
            @NonNull final LayoutInflater inflater) {
        // With a null parent the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and optionally attaches it to a parent.
     *
     * @param inflater Layout inflater.
     * @param parent Optional parent container.
     * @param attachToParent Whether the inflated view is added to the parent.
     *
     * @return The bound `NavigationBottomSheetPanelBinding`.
     */
    @NonNull
    public static NavigationBottomSheetPanelBinding inflate(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Attaching is done below rather than by the inflater, so the returned view is always the
        // layout root.
        final View root = inflater
                .inflate(R.layout.navigation_bottom_sheet_panel, parent, false);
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
     * @return The bound `NavigationBottomSheetPanelBinding`.
     */
    @NonNull
    public static NavigationBottomSheetPanelBinding bind(@NonNull final View rootView) {
        // Holds the ID of the last looked-up view, reported if it is missing
        int id;
        // Lookups run drag_line first, then navigation_bottom_panel. The first one missing breaks
        // here to the throw, so id names that view.
        missingId:
        {
            final BottomSheetDragHandleView dragLine = ViewBindings
                    .findChildViewById(rootView, id = R.id.drag_line);
            if (dragLine == null) {
                break missingId;
            }

            final FragmentContainerView navigationBottomPanel = ViewBindings
                    .findChildViewById(rootView, id = R.id.navigation_bottom_panel);
            if (navigationBottomPanel == null) {
                break missingId;
            }

            // Throws a ClassCastException if the layout root is not a ConstraintLayout.
            return new NavigationBottomSheetPanelBinding((ConstraintLayout) rootView, dragLine, navigationBottomPanel);
        }
        // getResourceName gives the readable package:type/entry name used in the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
