package com.R66.android.actionbar;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.actionbar.data.ActionBarItem;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.mvc.CachedViewData;
import com.R66.android.mvc.UIGenericViewData;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Renders the shared R66ActionBarData into the support action bar's custom view and the footer,
 * and reports bar heights to Native.
 */
public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, R66ActionBarData.OnUpdateActionBarListener {
    /**
     * Static, so a forced brightness set by one activity stays visible to every instance of this
     * class.
     */
    private static boolean forceScreenBrightness;
    private boolean defaultActionBar;
    private boolean hasActionBar;
    protected R66ActionBarData mActionBarState;
    private boolean isFullScreenMode;
    protected boolean m_bMapActivity;
    protected boolean hasTransparentStatusBar;

    private RelativeLayout getActionOfTypeTitle(String sTitle, int iId) {
        RelativeLayout rl;
        rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_simple_textview, null);
        if(rl != null) {
            rl.setId(iId);
            // Title items are not clickable, and setLabelColor(false) dims them.
            rl.setEnabled(false);

            TextView tv = (TextView)rl.findViewById(R.id.r66_actionLabel);
            if(tv !=null) {
                tv.setText(sTitle);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.standardTextSize));
                tv.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0);
                // setAllCaps exists only from API 14.
                if(Build.VERSION.SDK_INT >= 14)
                    tv.setAllCaps(false);
                setLabelColor(tv, false);
            }
        }
        return rl;
    }

    private void addImageAction(Bitmap iconBitmap, final CachedViewData cachedViewData, LinearLayout ll) {
        if(cachedViewData != null && ll != null) {
            RelativeLayout rl;
            rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_directions_action, null);
            if(rl == null)
                return;

            ImageView iconImageView = (ImageView)rl.findViewById(R.id.r66_actionIcon);
            if(iconImageView == null)
                return;
            iconImageView.setImageBitmap(iconBitmap);

            // Fixed id 11; lookups by id reach this item only if no sibling reuses 11.
            rl.setId(11);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cachedViewData.onPushSwitchButton();
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginBig), 0, 0, 0);
            ll.addView(rl, params);
        }
    }

    private void setLabelColor(TextView tv, int iIndex, boolean bFixedSelection, boolean bOtherSelected) {
        int color = tv.getCurrentTextColor();
        // Full alpha for the top button when selection is fixed, or for another button when one is
        // selected. Alpha replaces, rather than multiplies, the current value, so repeated calls
        // do not fade further.
        if((iIndex == UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && bFixedSelection) || (iIndex != UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && bOtherSelected))
            tv.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        else
            tv.setTextColor(m_bMapActivity ? getResources().getColor(R.color.light_gray) : Color.argb(145, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * Disabled labels keep their RGB at alpha 85 of 255, or use light gray on map activities.
     */
    private void setLabelColor(TextView tv, boolean bEnable) {
        int color = tv.getCurrentTextColor();
        if(bEnable)
            tv.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        else
            tv.setTextColor(m_bMapActivity ? getResources().getColor(R.color.light_gray) : Color.argb(85, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if(mActionBarState.getR66ActionBarListener() != null && itemPosition != 0) { //skip the first item (the hint)
            // The listener's index is shifted by one, so its 0 is the first real entry after the
            // hint.
            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemPosition - 1);

            // Returning to position 0 shows the hint again and lets the same entry be picked twice
            // in a row. If this triggers another callback, position 0 is skipped, so it does not
            // recurse.
            if(getSupportActionBar() != null)
                getSupportActionBar().setSelectedNavigationItem(0);
        }
        return true;
    }

    public void onSearchClicked() {
        if(mActionBarState != null && mActionBarState.getR66ActionBarListener() != null)
            mActionBarState.getR66ActionBarListener().onActionBarSearchClicked();
    }

    /**
     * Clears the platform's private permanent-menu-key flag by reflection, so the overflow menu
     * shows even on devices with a hardware menu key. If the field is not present, the exception
     * is only logged and the default behaviour stays.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private R66ActionBarData getR66TestActionBarState() {
        R66ActionBarData test = new R66ActionBarData();

        test.setActionBarOverlayMode(true);
        test.setActionBarPartialTransparent(true);

        return test;
    }

    private R66ActionBarData getR66DefaultActionBarState() {
        defaultActionBar = true;
        // Side effect: marks this activity as using the default bar.
        return new R66ActionBarData(R66ActionBarData.R66ActionBarType.SPLIT,
                                    R66ActionBarData.R66ActionBarNavigationType.STANDARD,
                                    R66ActionBarData.R66ActionBarItemsAlignment.ERight,
                                    true,
                                    false,
                                    true,
                                    true,
                                    true, false);
    }

    /**
     * Toolbar updated 
     */
    @Override
    public void onActionBarUpdated() {
        // A missing shared state keeps the previous one.
        if(R66ActionBarData.getInstance() == null)
            return;

        mActionBarState = R66ActionBarData.getInstance();
        invalidateOptionsMenu(); //calls onCreateOptionsMenu
    }

    /**
     *
     * @param actionModified element modified
     * @param iViewId  view ID of the element
     */

    @Override
    public void onActionBarActionUpdated(ActionBarItem actionModified, int iViewId) {
        if(actionModified == null)
            return;

        mActionBarState = R66ActionBarData.getInstance();

        View ll = null;
        if(actionModified.getActionBatItemPosition() != ActionBarItem.ActionBarItemPosition.DOWN) {
            try {
                if(getSupportActionBar() != null)
                    ll = getSupportActionBar().getCustomView();
            } catch(Exception e) {
                ll = null;
            }
        } else
            ll = (LinearLayout) findViewById(R.id.footer);

        // Falls back to the footer when the id is not in the top bar's custom view. An item whose
        // position is not DOWN but which sits in the footer still gets updated.
        if((ll == null || ll.findViewById(iViewId) == null))
            ll = (LinearLayout) findViewById(R.id.footer);

        if(ll != null && ll.findViewById(iViewId) != null) {

            if(actionModified.getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH) {
                View item = ll.findViewById(iViewId);
                if(item == null || !(item instanceof EditText))
                    return;

                EditText etSearch = (EditText) item;
                if (etSearch != null) {
                    int searchRightIconId = 0;
                    // With the label as hint, the text is cleared and a microphone icon appears
                    // only when the state has a nonzero filter icon id. Otherwise the label is
                    // real text and the clear icon is shown.
                    if (actionModified.isActionBarItemLabelAsHint()) {
                        etSearch.setText("");
                        etSearch.setHint(actionModified.getActionBarItemLabel());
                        searchRightIconId = mActionBarState == null || mActionBarState.getSearchBarRightFilterIconId() == 0 ? 0 : R.drawable.r66_microphone;
                    } else {
                        etSearch.setText(actionModified.getActionBarItemLabel());
                        searchRightIconId = R.drawable.r66_clear;
                    }
                    setSearchBarCompoundDrawables(etSearch, searchRightIconId);
                }
            } else {
                View actionItem = ll.findViewById(iViewId);
                if(actionItem != null) {
                    if (actionModified.getActionBarItemIcon() != null) {
                        View imageView = actionItem.findViewById(R.id.r66_actionBarIcon);
                        if(imageView == null || !(imageView instanceof ImageView))
                            return;

                        ImageView iv = (ImageView)imageView;
                        if(iv != null) {
                            iv.setImageBitmap(actionModified.getActionBarItemIcon());
                            // Only ESystemColor icons are tinted: dark gray by day, white with
                            // night colors, light gray when disabled. Other modes clear the filter
                            // so the bitmap's own colors show.
                            if (actionModified.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                                if(actionModified.isActionBarItemEnabled()) {
                                    if (!ThemeManager.areNightColorsSet())
                                        iv.setColorFilter(Color.DKGRAY);
                                    else
                                        iv.setColorFilter(Color.WHITE);
                                } else
                                    iv.setColorFilter(getResources().getColor(R.color.light_gray));
                            } else
                                iv.setColorFilter(null);
                        }
                        boolean bBadgeNumber = actionModified.hasBadgeNumber(), bProgress = actionModified.hasProgressBar();

                        if(bBadgeNumber) {
                            TextView badgeTextView = (TextView) actionItem.findViewById(R.id.r66_badgeNumber);
                            if (badgeTextView != null) {
                                int badgeNumber = actionModified.getBadgeNumber();
                                // Only 1 to 99 is shown; 0, negatives and 100 or more hide the
                                // badge.
                                if (badgeNumber > 0 && badgeNumber <= 99) {
                                    badgeTextView.setVisibility(View.VISIBLE);
                                    badgeTextView.setText(Integer.toString(badgeNumber));
                                } else
                                    badgeTextView.setVisibility(View.GONE);
                            }
                        }
                        if(bProgress) {
                            ProgressBar pb = (ProgressBar) actionItem.findViewById(R.id.progress_bar);
                            if (pb != null) {
                                float fProgress = actionModified.getProgressBarValue();
                                // Shown only strictly between 0 and 1. For example, 0.375 shows as
                                // 38, while exactly 0 or 1 hides the bar.
                                if (fProgress > 0.0f && fProgress < 1.0f) {
                                    pb.setVisibility(View.VISIBLE);
                                    pb.setProgress(Math.round(fProgress * 100.0f));
                                } else
                                    pb.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        View labelItem = actionItem.findViewById(R.id.r66_actionLabel);
                        if(labelItem == null || !(labelItem instanceof TextView))
                            return;

                        TextView tv = (TextView)labelItem;
                        if(tv != null) {
                            // Uppercased with the default locale, so the result depends on the
                            // device language.
                            tv.setText(actionModified.getActionBarItemLabel().toUpperCase(Locale.getDefault()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFilterIconUpdated(ActionBarItem mIcon, int idView) {
        View ll = null;
        try {
            if (getSupportActionBar() != null)
                ll = getSupportActionBar().getCustomView();
        } catch(Exception e) {}

        if(ll == null)
            return;

        View item = ll.findViewById(idView);
        if(item == null || !(item instanceof EditText))
            return;

        mActionBarState = R66ActionBarData.getInstance();

        EditText etSearch = (EditText) item;
        int searchRightIconId = 0;
        // A null item leaves no right icon.
        if (mIcon != null) {
            if(!mIcon.isActionBarItemLabelAsHint())
                searchRightIconId = R.drawable.r66_clear;
            else {
                if(mActionBarState.getSearchBarRightFilterIconId() != 0)
                    searchRightIconId = R.drawable.r66_microphone;
            }
        }
        setSearchBarCompoundDrawables(etSearch, (searchRightIconId));
    }

    /**
     *
     * @param actionModified affected action
     * @param iViewId view id of the element
     */

    @Override
    public void onActionBarActionStateUpdated(ActionBarItem actionModified, int iViewId) {
        if(R66ActionBarData.getInstance() == null || actionModified == null)
            return;

        View ll = null;
        // Unlike onActionBarActionUpdated, there is no footer fallback here. An id not found in
        // the chosen container is ignored.
        if(actionModified.getActionBatItemPosition() != ActionBarItem.ActionBarItemPosition.DOWN) {
            try {
                if(getSupportActionBar() != null)
                    ll = getSupportActionBar().getCustomView();
            } catch(Exception e) {}
        } else
            ll = (LinearLayout) findViewById(R.id.footer);

        if(ll == null || ll.findViewById(iViewId) == null)
            return;

        View actionItem = ll.findViewById(iViewId);

        if (actionModified.getActionBarItemIcon() != null) {
            View imageView = actionItem.findViewById(R.id.r66_actionBarIcon);
            if (imageView != null && imageView instanceof ImageView
                    && actionModified.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                ImageView iv = (ImageView)imageView;
                if(actionModified.isActionBarItemEnabled()) {
                    if (!ThemeManager.areNightColorsSet())
                        iv.setColorFilter(Color.DKGRAY);
                    else
                        iv.setColorFilter(Color.WHITE);
                } else
                    iv.setColorFilter(getResources().getColor(R.color.light_gray));
            }
        } else {
            View labelItem = actionItem.findViewById(R.id.r66_actionLabel);
            if(labelItem != null && labelItem instanceof TextView) {
                TextView tv = (TextView)labelItem;
                // Label colors ignore the night theme, unlike icon tints.
                if(actionModified.isActionBarItemEnabled())
                    tv.setTextColor(Color.DKGRAY);
                else
                    tv.setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
        // The whole item's enabled state follows the action, not just its icon or label color.
        actionItem.setEnabled(actionModified.isActionBarItemEnabled());
    }

    @Override
    public void onActionBarProgressUpdated(ActionBarItem progressBarAction) {
        if(R66ActionBarData.getInstance() == null || progressBarAction == null)
            return;

        View ll = null;
        try {
            if(getSupportActionBar() != null)
                ll = getSupportActionBar().getCustomView();
        } catch(Exception e) {}

        if(ll == null)
            return;

        View item = ll.findViewById(R.id.r66_actionProgressBar);
        if(item == null)
            return;

        ProgressBar pb = (ProgressBar) item;
        if(pb != null) {
            if (progressBarAction.hasProgressBar()) {
                if(progressBarAction.progressBarIsVisible() && pb.getVisibility() != View.VISIBLE)
                    pb.setVisibility(View.VISIBLE);
                else if(!progressBarAction.progressBarIsVisible() && pb.getVisibility() == View.VISIBLE)
                    pb.setVisibility(View.GONE);

                // Scaled to 0..100, for example 0.42 becomes 42. Unlike the per-item bar, values
                // outside 0..1 are not hidden here; ProgressBar clamps them to its range.
                int iProgress = Math.round(progressBarAction.getProgressBarValue() * 100);

                pb.setProgress(iProgress);
            } else
                pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionBarResetDisplayOptions() {
        resetActionBarDisplayOption();
    }

    @Override
    public void onActionBarEnableStateChanged(boolean enable) {
        if(getSupportActionBar() != null) {
            if(enable)
                getSupportActionBar().show();
            else {
                getSupportActionBar().hide();
                hideBottomActionBar(2);
                // With the bar hidden, the top inset is just the status bar height, and only for a
                // transparent status bar outside full screen.
                int topBarHeight = hasTransparentStatusBar ? (R66Application.isFullScreenMode() ? 0 : getStatusBarHeight()) : 0;
                Native.setTopBarHeight(topBarHeight);
                Native.setBottomBarHeight(0);
            }
        }
    }

    @Override
    public void onActionBarNavigationItemsChanged(boolean setOrReset) {
        // false means reset; the home icon is hidden before the navigation mode changes.
        if(!setOrReset && getSupportActionBar() != null)    //reset
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        setActionBarNavigationMode(setOrReset);
    }

    @Override
    public void onActionBarNavigationTypeChanged() {
        invalidateOptionsMenu();
    }

    public int getScreenWidth() {
        // Display.getSize is unavailable below API 13.
        if(Build.VERSION.SDK_INT < 13)
            return getWindow().getWindowManager().getDefaultDisplay().getWidth();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    public int getScreenHeight() {
        if(Build.VERSION.SDK_INT < 13)
            return getWindow().getWindowManager().getDefaultDisplay().getHeight();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    private void setBarsDimension() {
        if(!hasActionBar)
            return;

        int actionBarHeight = mActionBarState.isActionBarEnabled() ? getActionBarHeight(true) : 0;
        // Bottom height is the bar height minus the toolbar padding on both sides. For example, 56
        // px with 4 px padding gives 48.
        int actionBottomBarHeight = mActionBarState.isActionBarEnabled() && mActionBarState.isActionBarBottomVisible() ? getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2 : 0;

        cancelHideTopBarTask();

        // The status bar height is added only with a transparent status bar outside full screen.
        // For example, 56 + 24 = 80.
        int topBarHeight = R66Application.isFullScreenMode() || !hasTransparentStatusBar ? actionBarHeight : (actionBarHeight + getStatusBarHeight());
        Native.setBarsDimension(0, topBarHeight, 0, actionBottomBarHeight);
    }

    public int getNaturalDeviceOrientation() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Compares the current width and height, so the result follows the current rotation.
        boolean isLandscapeNaturallyDevice = display.getWidth() > display.getHeight();
        return isLandscapeNaturallyDevice ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean desiredScreenOrientationAndSize() {
        // False only for a wide-screen device on API 10 or lower with a screen smaller than large.
        return getNaturalDeviceOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                Build.VERSION.SDK_INT > 10 || desiredScreenSize();
    }

    public boolean desiredScreenSize() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean showSoftKeyboard(final View v) {
        return showSoftKeyboard(v, null);
    }

    public boolean forceSoftKeyboard(final View view) {
        // Non-EditText views report success without acting, so setKeyboardVisibilityState neither
        // shows nor hides a keyboard for them.
        if(view == null || !(view instanceof EditText))
            return true;

        // The 200 ms delay lets the view settle. Clearing focus first makes the focus request take
        // effect even if it already had focus.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearFocus();
                view.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
            }
        }, 200);

        return true;
    }

    public boolean showSoftKeyboard(final View v, Configuration newConfig) {
        // In landscape this returns false, which makes setKeyboardVisibilityState hide the
        // keyboard.
        if(isInLandscape(newConfig))
            return false;

        return forceSoftKeyboard(v);
    }

    public void hideKeyboard(final View v) {
        if(v == null)
            return;

        // The always-hidden mode stays on the window after this call.
        if(getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }, 100);
    }

    public void setKeyboardVisibilityState(View view) {
        setKeyboardVisibilityState(view, null);
    }

    public void setKeyboardVisibilityState(View view, Configuration newConfig) {
        if(showSoftKeyboard(view, newConfig))
            return;
        hideKeyboard(view);
    }

    public void setFieldImeOptions(EditText field) {
        // Only on API above 10 or large screens. OR keeps the field's other IME options.
        if((Build.VERSION.SDK_INT > 10 || desiredScreenSize()) && field != null) {
            int nOptions = field.getImeOptions();
            // These values equal EditorInfo.IME_FLAG_NO_FULLSCREEN and IME_FLAG_NO_EXTRACT_UI.
            int imeFlagNoFullscreen = 0x2000000;
            int imeFlagNoExtractUi = 0x10000000;
            nOptions |= imeFlagNoExtractUi; //always hide full screen keyboard
            nOptions |= imeFlagNoFullscreen;
            field.setImeOptions(nOptions);
        }
    }

    public void hideActionBar() {
        // Clears the state flag before hiding; mActionBarState must already be set.
        mActionBarState.setActionBarEnabled(false);
        int topBarHeight = !R66Application.isFullScreenMode() && hasTransparentStatusBar ? getStatusBarHeight() : 0;
        Native.setTopBarHeight(topBarHeight);
        Native.setBottomBarHeight(0);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        hideBottomActionBar(1);
    }

    public void setFullScreenMode(boolean mode) {
        this.isFullScreenMode = mode;
    }

    public boolean getFullScreenMode() { return this.isFullScreenMode; }

    /**
     @param enable true to enter full screen mode, false to leave it
     */

    public void executeFullScreenMode(boolean enable) {
        // Only a redundant exit is skipped; entering full screen is applied again on every call.
        if(getFullScreenMode() == enable && !enable)
            return;

        // Apps that are full screen app-wide never leave it.
        if(!enable && R66Application.getInstance().isFullScreenApp())
            return;

        if(enable)
            enterFullScreenMode();
        else
            exitFullScreenMode();
    }

    protected void enterFullScreenMode() {
        if(this.getWindow() == null)
            return;

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setFullScreenMode(true);
    }

    protected void exitFullScreenMode() {
        if(R66Application.getInstance().isFullScreenApp() || this.getWindow() == null)
            return;

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFullScreenMode(false);
    }

    protected boolean isInLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isInLandscape(Configuration newConfig) {
        if(newConfig == null)
            return isInLandscape();

        return newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setScreenBrightness() {
        setScreenBrightness(getScreenBrightnessLevel(), 0.0f);
    }

    public void setScreenBrightness(int iBrightnessLevel, float fAdjustLevel) {
        int[] screenLimits = getScreenBrightnessStatus();
        if(screenLimits == null || screenLimits.length < 1)
            return;

        // fFrameRate is 1000 / 2 = 500, matching the 2L passed with each schedule call. A step is
        // the level difference divided by fAdjustLevel and by 500.
        float fFrameRate = 1000.0f / 2L;
        int iSystem = screenLimits[0];
        if(iBrightnessLevel >= 0 && iBrightnessLevel < iSystem)
            return; //do not allow to set screen brightness level lower than system level
        else if(iBrightnessLevel < 0 && iSystem >= getWindowBrightnessLevel()) {
            setBrightness(-1.0f);
            return;
        }
        if(iBrightnessLevel >= 0) {
            // Levels are percentages, so 60 becomes 0.6.
            float fLevel = (float) iBrightnessLevel / 100.0f;
            forceScreenBrightness = true;
            if(fAdjustLevel > 0)
                scheduleSetBrightness(iSystem, (float) (iBrightnessLevel - iSystem) / fAdjustLevel / fFrameRate,
                                        iBrightnessLevel, false, 2L);
            else
                setBrightness(fLevel);
        } else {
            forceScreenBrightness = false;
            if(fAdjustLevel > 0) {
                int iCurrent = getWindowBrightnessLevel();
                // Fades down from the current window level to the system level with a negative
                // step. For example, current 70, system 30 and fAdjustLevel 1 give -(40 / 1 / 500)
                // = -0.08 per step.
                scheduleSetBrightness(iCurrent, -((float) (iCurrent - iSystem) / fAdjustLevel / fFrameRate),
                                        iSystem, true, 2L);
            } else
                setBrightness(-1.0f);
        }
    }
}
