package com.lorvonex.androidsphere.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.R;

/**
 * Implements the callback Listener so the three click listeners route back into
 * _internalCallbackOnClick by source id.
 */
public class AboutActivityBindingImpl extends AboutActivityBinding implements com.lorvonex.androidsphere.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists only views that have an id but no binding expression. Their slots 11 to 14 follow
        // the bound slots 0 to 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.about_app_logo, 12);
        sViewsWithIds.put(R.id.about_text_app_name, 13);
        sViewsWithIds.put(R.id.powered_by_image, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // click listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public AboutActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the size of the bindings array: slot 0 is the root, slots 1 to 10 are bound text
        // views, and slots 11 to 14 are id-only views. It must cover the highest index used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private AboutActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the base constructor exactly. For example,
        // aboutTextAppCopyright is slot 4 and aboutTextAppName is slot 13. A wrong index binds the
        // wrong view or throws ClassCastException.
        super(bindingComponent, root, 0
            , (com.google.android.material.imageview.ShapeableImageView) bindings[12]
            , (com.google.android.material.textview.MaterialTextView) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[13]
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            , (com.google.android.material.textview.MaterialTextView) bindings[9]
            , (com.google.android.material.textview.MaterialTextView) bindings[8]
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[10]
            , (com.google.android.material.textview.MaterialTextView) bindings[6]
            , (com.google.android.material.textview.MaterialTextView) bindings[7]
            , (com.google.android.material.textview.MaterialTextView) bindings[1]
            , (com.google.android.material.textview.MaterialTextView) bindings[5]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[14]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[11]
            );
        // mapBindings found these views by their tags. Clearing the tags leaves them empty once
        // the views are bound.
        this.aboutTextAppCopyright.setTag(null);
        this.aboutTextAppVersion.setTag(null);
        this.aboutTextContactEmail.setTag(null);
        this.aboutTextContactHint.setTag(null);
        this.aboutTextMapVersion.setTag(null);
        this.aboutTextNotForCommercialUse.setTag(null);
        this.aboutTextOsmContributors.setTag(null);
        this.aboutTextThirdPartyLicenses.setTag(null);
        this.aboutToolbarTitle.setTag(null);
        this.cyveLioUrl.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding(root) can return it later.
        setRootTag(root);
        // listeners
        mCallback2 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.lorvonex.androidsphere.generated.callback.OnClickListener(this, 1);
        // Requests the first binding pass, which sets the texts and attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed. 0x4 is the initial-binding bit, and because 0x6 includes
                // 0x4, this pass also refreshes every text.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock the setters use, so a flag set on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only ids 1 (activity) and 6 (viewModel) are accepted. Any other id returns false and
        // changes nothing.
        if (1 == variableId) {
            setActivity((com.lorvonex.androidsphere.about.AboutActivity) variable);
        }
        else if (6 == variableId) {
            setViewModel((com.lorvonex.androidsphere.about.AboutViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.lorvonex.androidsphere.about.AboutActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 is never tested in executeBindings, so a new activity changes no view.
            // Clicks pick it up because they read mActivity when they fire.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.lorvonex.androidsphere.about.AboutViewModel ViewModel) {
        this.mViewModel = ViewModel;
        // Bit 0x2 falls inside the 0x6 mask, so a new view model reapplies all the texts.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A setter that runs during this pass
        // then marks the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvonex.androidsphere.about.AboutActivity activity = mActivity;
        com.lorvonex.androidsphere.about.AboutViewModel viewModel = mViewModel;
        java.lang.String textMapVersion = null;
        boolean StringUtilskotlinIsNullOrEmptyStringLength0Boolean0 = false;
        java.lang.String textContactEmail = null;
        java.lang.String textThirdPartyLicenses = null;
        java.lang.String textContactHint = null;
        java.lang.String title = null;
        java.lang.String textOSMContributors = null;
        java.lang.String textAppVersion = null;
        java.lang.String textWebsite = null;
        java.lang.String textAppCopyright = null;
        java.lang.String notForCommercialUse = null;

        // 0x6 is viewModel (0x2) ORed with initial binding (0x4).
        if ((dirtyFlags & 0x6L) != 0) {



                // A null view model leaves every string null, so each setText below clears its
                // view.
                if (viewModel != null) {
                    // read viewModel.textContactEmail
                    textContactEmail = viewModel.getTextContactEmail();
                    // read viewModel.textMapVersion
                    textMapVersion = viewModel.getTextMapVersion();
                    // read viewModel.textThirdPartyLicenses
                    textThirdPartyLicenses = viewModel.getTextThirdPartyLicenses();
                    // read viewModel.textAppVersion
                    textAppVersion = viewModel.getTextAppVersion();
                    // read viewModel.notForCommercialUse
                    notForCommercialUse = viewModel.getNotForCommercialUse();
                    // read viewModel.textWebsite
                    textWebsite = viewModel.getTextWebsite();
                    // read viewModel.textContactHint
                    textContactHint = viewModel.getTextContactHint();
                    // read viewModel.title
                    title = viewModel.getTitle();
                    // read viewModel.textOSMContributors
                    textOSMContributors = viewModel.getTextOSMContributors();
                    // read viewModel.textAppCopyright
                    textAppCopyright = viewModel.getTextAppCopyright();
                }


                // title is not empty
                StringUtilskotlinIsNullOrEmptyStringLength0Boolean0 = (title != null ? ((int) title.length()) : 0) > 0;
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextAppCopyright, textAppCopyright);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextAppVersion, textAppVersion);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextContactEmail, textContactEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextContactHint, textContactHint);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextMapVersion, textMapVersion);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextNotForCommercialUse, notForCommercialUse);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextOsmContributors, textOSMContributors);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutTextThirdPartyLicenses, textThirdPartyLicenses);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aboutToolbarTitle, title);
            // The title view is shown only when title has at least one character. A null or
            // zero-length title hides it.
            com.lorvonex.androidsphere.utils.BindingAdaptersKt.setIsVisible(this.aboutToolbarTitle, StringUtilskotlinIsNullOrEmptyStringLength0Boolean0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cyveLioUrl, textWebsite);
        }
        // Runs only on the initial pass. The callback objects never change, so later rebinds leave
        // the listeners in place.
        if ((dirtyFlags & 0x4L) != 0) {

            this.aboutTextContactEmail.setOnClickListener(mCallback3);
            this.aboutTextThirdPartyLicenses.setOnClickListener(mCallback2);
            this.cyveLioUrl.setOnClickListener(mCallback1);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case copies mActivity into a local before the null check. A concurrent
        // setActivity(null) cannot clear it between the check and the call. With no activity the
        // click does nothing.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // activity
                com.lorvonex.androidsphere.about.AboutActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.clickOnThirdPartyLicenses();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                com.lorvonex.androidsphere.about.AboutActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.clickOnContactEmail();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // activity
                com.lorvonex.androidsphere.about.AboutActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.clickOnMagicUrl();
                }
                break;
            }
        }
    }
    /**
     * Starts with all bits set. The constructor's invalidateAll replaces this with 0x4 before any
     * pass runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): initial binding
    flag mapping end*/
}
