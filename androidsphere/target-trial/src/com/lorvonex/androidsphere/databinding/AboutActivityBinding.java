package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.about.AboutActivity;
import com.lorvonex.androidsphere.about.AboutViewModel;

/**
 * Abstract base that holds the views of R.layout.about_activity and the two bindable variables.
 * The subclass implements the setters, which mark state dirty and schedule a rebind.
 */
public abstract class AboutActivityBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView aboutAppLogo;

  @NonNull
  public final MaterialTextView aboutTextAppCopyright;

  @NonNull
  public final MaterialTextView aboutTextAppName;

  @NonNull
  public final MaterialTextView aboutTextAppVersion;

  @NonNull
  public final MaterialTextView aboutTextContactEmail;

  @NonNull
  public final MaterialTextView aboutTextContactHint;

  @NonNull
  public final MaterialTextView aboutTextMapVersion;

  @NonNull
  public final MaterialTextView aboutTextNotForCommercialUse;

  @NonNull
  public final MaterialTextView aboutTextOsmContributors;

  @NonNull
  public final MaterialTextView aboutTextThirdPartyLicenses;

  @NonNull
  public final MaterialTextView aboutToolbarTitle;

  @NonNull
  public final MaterialTextView cyveLioUrl;

  @NonNull
  public final ShapeableImageView poweredByImage;

  @NonNull
  public final MaterialToolbar toolbar;

  @Bindable
  protected AboutViewModel mViewModel;

  @Bindable
  protected AboutActivity mActivity;

  /**
   * Every view arrives already looked up and is stored once here. _localFieldCount is the number
   * of observable fields the binding tracks, and the subclass passes 0.
   */
  protected AboutActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView aboutAppLogo, MaterialTextView aboutTextAppCopyright,
      MaterialTextView aboutTextAppName, MaterialTextView aboutTextAppVersion,
      MaterialTextView aboutTextContactEmail, MaterialTextView aboutTextContactHint,
      MaterialTextView aboutTextMapVersion, MaterialTextView aboutTextNotForCommercialUse,
      MaterialTextView aboutTextOsmContributors, MaterialTextView aboutTextThirdPartyLicenses,
      MaterialTextView aboutToolbarTitle, MaterialTextView cyveLioUrl,
      ShapeableImageView poweredByImage, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutAppLogo = aboutAppLogo;
    this.aboutTextAppCopyright = aboutTextAppCopyright;
    this.aboutTextAppName = aboutTextAppName;
    this.aboutTextAppVersion = aboutTextAppVersion;
    this.aboutTextContactEmail = aboutTextContactEmail;
    this.aboutTextContactHint = aboutTextContactHint;
    this.aboutTextMapVersion = aboutTextMapVersion;
    this.aboutTextNotForCommercialUse = aboutTextNotForCommercialUse;
    this.aboutTextOsmContributors = aboutTextOsmContributors;
    this.aboutTextThirdPartyLicenses = aboutTextThirdPartyLicenses;
    this.aboutToolbarTitle = aboutToolbarTitle;
    this.cyveLioUrl = cyveLioUrl;
    this.poweredByImage = poweredByImage;
    this.toolbar = toolbar;
  }

  /**
   * Passing null is allowed. The next binding pass then sets every view-model text to null.
   */
  public abstract void setViewModel(@Nullable AboutViewModel viewModel);

  @Nullable
  public AboutViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setActivity(@Nullable AboutActivity activity);

  @Nullable
  public AboutActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static AboutActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, so binding adapters resolve the same way as
    // everywhere else.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static AboutActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates and binds in one call. When attachToRoot is true the new view is added to root;
    // otherwise root only supplies layout params.
    return ViewDataBinding.<AboutActivityBinding>inflateInternal(inflater, R.layout.about_activity, root, attachToRoot, component);
  }

  @NonNull
  public static AboutActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static AboutActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout_ attributes on the layout's root element are not applied, because
    // LayoutInflater has nothing to build params from.
    return ViewDataBinding.<AboutActivityBinding>inflateInternal(inflater, R.layout.about_activity, null, false, component);
  }

  @NonNull
  public static AboutActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static AboutActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an about_activity layout, since the cast depends on the layout
    // id.
    return (AboutActivityBinding)bind(component, view, R.layout.about_activity);
  }
}
