/*
 * Gathers the four views of login_activity under its LinearLayout root: an activation text, a key
 * input field, an activation button and a key-link text. Callers either use inflate, which builds
 * the tree, or call bind on an existing tree. bind returns only when every view is found and
 * otherwise throws with the first missing id.
 */
package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.LinearLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binds login_activity: the activation text, the key field, the activation button and the link to get a key.
 */
public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView activationKeyText;

  /**
   * Material input field; the binding only holds it and reads nothing from it.
   */
  @NonNull
  public final TextInputEditText activationKeyInput;

  @NonNull
  public final MaterialButton activationButton;

  @NonNull
  public final MaterialTextView activationKeyUrl;

  /**
   * Private constructor that bind fills only after all lookups succeed, so no field is null.
   */
  private LoginActivityBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView activationKeyText, @NonNull TextInputEditText activationKeyInput, @NonNull MaterialButton activationButton, @NonNull MaterialTextView activationKeyUrl) {
    this.rootView = rootView;
    this.activationKeyText = activationKeyText;
    this.activationKeyInput = activationKeyInput;
    this.activationButton = activationButton;
    this.activationKeyUrl = activationKeyUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root: no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The flag is honoured by the explicit addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    missingId: {
      // Lookups follow the field order, so the first missing view in this sequence is the one
      // reported.
      id = R.id.activation_key_text;
      MaterialTextView activationKeyText = ViewBindings.findChildViewById(rootView, id);
      if (activationKeyText == null) {
        break missingId;
      }

      id = R.id.activation_key_input;
      TextInputEditText activationKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (activationKeyInput == null) {
        break missingId;
      }

      id = R.id.activation_button;
      MaterialButton activationButton = ViewBindings.findChildViewById(rootView, id);
      if (activationButton == null) {
        break missingId;
      }

      id = R.id.activation_key_url;
      MaterialTextView activationKeyUrl = ViewBindings.findChildViewById(rootView, id);
      if (activationKeyUrl == null) {
        break missingId;
      }

      // The cast expects the layout's root element to be a LinearLayout, matching getRoot's return
      // type.
      return new LoginActivityBinding((LinearLayout) rootView, activationKeyText, activationKeyInput, activationButton, activationKeyUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
