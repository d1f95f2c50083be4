package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of crash_report_activity. The exit button, send button and text are all
 * required.
 */
public final class CrashReportActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton errorReportExit;

  @NonNull
  public final MaterialButton errorReportSend;

  @NonNull
  public final MaterialTextView errorReportText;

  private CrashReportActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton errorReportExit, @NonNull MaterialButton errorReportSend,
      @NonNull MaterialTextView errorReportText) {
    this.rootView = rootView;
    this.errorReportExit = errorReportExit;
    this.errorReportSend = errorReportSend;
    this.errorReportText = errorReportText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrashReportActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrashReportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the returned view is always the layout root. A null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.crash_report_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrashReportActivityBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Views are checked in the order exit, send, text. Only the first missing one is reported, and
    // later ones are not looked up.
    missingId: {
      id = R.id.error_report_exit;
      MaterialButton errorReportExit = ViewBindings.findChildViewById(rootView, id);
      if (errorReportExit == null) {
        break missingId;
      }

      id = R.id.error_report_send;
      MaterialButton errorReportSend = ViewBindings.findChildViewById(rootView, id);
      if (errorReportSend == null) {
        break missingId;
      }

      id = R.id.error_report_text;
      MaterialTextView errorReportText = ViewBindings.findChildViewById(rootView, id);
      if (errorReportText == null) {
        break missingId;
      }

      // A layout root other than a ConstraintLayout fails here with ClassCastException.
      return new CrashReportActivityBinding((ConstraintLayout) rootView, errorReportExit,
          errorReportSend, errorReportText);
    }
    // id still holds the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
