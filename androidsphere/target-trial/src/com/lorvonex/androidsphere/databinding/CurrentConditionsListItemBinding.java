package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Typed handles to the views of current_conditions_list_item. The constructor is private and only
 * bind creates instances, so both text views are always non-null once an instance exists.
 */
public final class CurrentConditionsListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView currentConditionName;

  @NonNull
  public final AppCompatTextView currentConditionValue;

  private CurrentConditionsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView currentConditionName,
      @NonNull AppCompatTextView currentConditionValue) {
    this.rootView = rootView;
    this.currentConditionName = currentConditionName;
    this.currentConditionValue = currentConditionValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrentConditionsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrentConditionsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets its layout parameters. Attaching is done by
    // addView below, so passing true with a null parent throws there.
    View root = inflater.inflate(R.layout.current_conditions_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrentConditionsListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.current_condition_name;
      AppCompatTextView currentConditionName = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionName == null) {
        break missingId;
      }

      id = R.id.current_condition_value;
      AppCompatTextView currentConditionValue = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionValue == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the bound view is not a ConstraintLayout.
      return new CurrentConditionsListItemBinding((ConstraintLayout) rootView, currentConditionName,
          currentConditionValue);
    }
    // Only a break reaches this point, so id still holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
