package com.R66.android.actionbar;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.map.MainMapActivity;
import com.R66.android.mvc.GenericWebViewActivity;
import com.R66.android.mvc.UIGenericViewData;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;

/**
 * Activity base that shapes the support ActionBar from an R66ActionBarData state, and redraws it
 * through onUpdateActionBar when that shared state changes.
 */
public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener,  R66ActionBarData.OnUpdateActionBarListener {

    private boolean actionBarCreated;
    /**
     * Static, so the last seen rotation is shared by every instance and a new activity with the
     * same rotation does not notify Native again.
     */
    private static int mCurrentOrientation;
    private int themeResourceId; //saves the current theme id
    protected R66ActionBarData mActionBarState; //defines the ActionBar aspect and behavior
    private boolean defaultActionBar; //true if the application will use a default ActionBar
    private static Drawable dayDrawable; //this will be used as ActionBar background
    private static Drawable nightDrawable; //this will be used as ActionBar background


    private static float mCurrentFontScale;

    //backward compatibility variables
    private static boolean nativeActionBar =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

    private boolean hasActionBar; //if true, the activity has an ActionBar
    private boolean mNotifyCloseView; //reported by notifyCloseView(); cleared when the activity restarts itself

    private View.OnClickListener mOnSearchViewClicked;
    private MenuItem.OnMenuItemClickListener mOnSearchMenuItemClicked;


    /**
     * The result comes from a fixed dimension resource, so includeTitleBarIfExists does not change
     * it.
     */
    @SuppressLint("InlinedApi")
    public int getActionBarHeight(boolean includeTitleBarIfExists)
    {
        new TypedValue();
        return getResources().getDimensionPixelSize(R.dimen.r66_action_bar_height);
    }

    /**
     * Returns false only for a dialog, menu or popover style restored from saved state; those keep
     * their theme, and only a night dialog switches to ThemeDialogDark. All other cases go through
     * ThemeManager and return true.
     */
    private boolean setActivityTheme(Bundle savedInstanceBundle) {

        if (savedInstanceBundle != null) {
            //get the view style
            final int activityType = savedInstanceBundle!= null ? savedInstanceBundle.getInt("r66.activity.type", -1) : -1;

            //apply theme according to the dialog type or default theme if is not a dialog Activity type
            if (isDialogTypeActivity(activityType)) {
                //apply dialog style
                if (nightDialogThemeRequired(activityType)) {
                    setTheme(R.style.ThemeDialogDark);
                }
                return false;
            }
        }

        // requestWindowFeature must run before any content view is set, so this method has to be
        // called before setContentView.
        if (isThemable()) {
            themeResourceId = ThemeManager.applyTheme(this, themeResourceId);
            if (!nativeActionBar) {
                requestWindowFeature(Window.FEATURE_NO_TITLE); //turn off Action Bar Title
            }
        }
        return true;
    }

    /**
     * Compares against enum ordinals stored as ints in the bundle; reordering TViewStyle changes
     * what saved values mean.
     */
    private boolean isDialogTypeActivity(final int activityType) {
        return activityType == (UIGenericViewData.TViewStyle.EVSDialog.ordinal())||
                activityType == (UIGenericViewData.TViewStyle.EVSMenu.ordinal())||
                activityType == (UIGenericViewData.TViewStyle.EVSPopover.ordinal());
    }

    /**
     * Only the dialog style gets the dark theme, and only once the engine is initialized and night
     * colors are on; menu and popover never do.
     */
    private boolean nightDialogThemeRequired(final int activityType) {
        return activityType == (UIGenericViewData.TViewStyle.EVSDialog.ordinal()) &&
                R66Application.getInstance().isEngineInitialized()  &&
                ThemeManager.areNightColorsSet()      ;
    }


    public int getThemeResourceId() {
        return themeResourceId;
    }
    /**
     * Custom bars use the shared singleton state when it exists, otherwise the test state, and
     * register for update callbacks; the default bar gets its own default state and no listener.
     */
    private void setActionBarState() {

        if (hasActionBar) {
            //check if custom layout
            if (!R66ActionBarData.defaultActionBar) {
                if (R66ActionBarData.getInstance() != null ) {
                    mActionBarState = R66ActionBarData.getInstance();
                }
                else {
                    //set Action Bar frame
                    mActionBarState = getR66TestActionBarState();
                }
                //tell to R66onActionBar that it should use onUpdateActionBar for refresh
                R66ActionBarData.registerOnUpdateActionBarListener(this);
            }
            else if (R66ActionBarData.defaultActionBar) {
                mActionBarState =getR66DefaultActionBarState();
            }

            setWindowActionBarAttributes();

        }


        // Hiding at startup is applied only where the native ActionBar exists; the state object is
        // changed in place, so a shared instance is affected too.
        if (!isActionBarVisibleAtActivityStartup() && mActionBarState != null && nativeActionBar ) {
            mActionBarState.setActionBarEnabled(false);
        }
    }

    /**
     * Method used to set ActionBar visibility. This method call  invalidateOptionsMenu()
     * which will result in a call to onPrepareOptions where is decided if an ActionBar should be displayed or not by checking ActionBarState value
     * @param forceActionBar - if true, then the ActionBar will be shown for the current active Activity
     */
    protected void setActionBarVisibility(boolean forceActionBar) {

        // The static flag is seen by every activity, not just this one; mActionBarState must be
        // set before this call.
        R66ActionBarData.forceActionBar = forceActionBar;

        mActionBarState.setActionBarEnabled(forceActionBar);

        invalidateOptionsMenu();
    }

    /**
     * Up to API 22, a copy of this activity is started first and finish is posted to the UI
     * handler, so the new one is launched before this one closes, with no transition animation.
     * Later APIs use recreate(). Both paths clear mNotifyCloseView before the old instance goes
     * away. Web view activities never restart.
     */
    public void restart() {
        if (! (this instanceof GenericWebViewActivity)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                final Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
                Runnable finishTask = new Runnable() {
                    @Override
                    public void run() {
                        mNotifyCloseView = false;
                        overridePendingTransition(0, 0);
                        finish();
                    }
                };
                R66Application.getInstance().getUIHandler().post(finishTask);
            }
            else {
                mNotifyCloseView = false;
                recreate();
            }
        }


    }
    public boolean notifyCloseView() {return mNotifyCloseView;}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 124 is replayed as an Enter press and the original key is consumed.
        if (keyCode == 124 && event.getAction() == KeyEvent.ACTION_DOWN) {
            //there is no need to run this on UI thread
            new Thread(new Runnable() {

                @Override
                public void run() {
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                }
            }).start();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSupportActionBar() == null) {
            return super.onCreateOptionsMenu(menu);
        }

        if (mActionBarState != null) {
            // Any navigation type other than STANDARD gets list navigation.
            if (mActionBarState.getR66ActionBarNavigationType() == R66ActionBarData.R66ActionBarNavigationType.STANDARD) {
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
            else {
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!hasActionBar) return false;

        //check if some changes are needed for current activity
        if (mActionBarState != null && !mActionBarState.isActionBarEnabled()) {
            startHideTopBarTask();
            Native.setBottomBarHeight( 0);

            if (getSupportActionBar() != null) getSupportActionBar().hide();
            hideBottomActionBar(3);
            actionBarCreated = true;
            return false;
        }

        //use the R66 custom view if it's the case
        else if (defaultActionBar && getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {

            //get back the proper visibility for ActionBar title according to R66ActionBar state for current Activity
            getSupportActionBar().setDisplayShowTitleEnabled(mActionBarState.isActionBarTitleEnabled());

            //restore layout parameters set by R66ActionBar
            if (mActionBarState != null && !mActionBarState.isActionBarTitleEnabled()) {
                //restore action Bar custom view layout parameters
                refreshActionBarCustomViewLayoutParams();
            }

            actionBarCreated = true;

            return super.onPrepareOptionsMenu(menu);
        }
        else {
            menu.clear(); //we are creating native version so we need to clear it
            //check if action bar need to be hidden and the current top action bar container resized


            if (mActionBarState != null && !mActionBarState.isActionBarEnabled() && getSupportActionBar() != null && getSupportActionBar().isShowing()) {

                getSupportActionBar().hide();
                hideBottomActionBar(4);

                Runnable setBarsTask = new Runnable() {
                    @Override
                    public void run() {
                        if (!defaultActionBar) {
                            setBarsDimension();
                        }
                    }
                };
                R66Application.getInstance().getUIHandler().postDelayed(setBarsTask, 100);

                actionBarCreated = true;

                return super.onPrepareOptionsMenu(menu);
            }

            //apply settings accordingly to R66ActionBar object attached

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
            }
            //check if Action Bar Home visible
            if (mActionBarState != null && mActionBarState.isActionBarHomeEnabled() && getSupportActionBar() != null) {

                getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
                if (mActionBarState.isActionBarHomeAsUpEnabled()) {
                    getSupportActionBar().setHomeButtonEnabled(true); //needed to get feedback after click
                }
            }

            if (mActionBarState != null && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(mActionBarState.isActionBarTitleEnabled());
            }


            if (mActionBarState != null)  {

                // Standard bars show search as a collapsible menu action when collapsed, or as a
                // custom view otherwise; other bar types use a custom view when there is search or
                // at least one up item.
                if (mActionBarState.getR66ActionBarType() == R66ActionBarData.R66ActionBarType.STANDARD) {
                    if (mActionBarState.isActionBarSearchEnabled() && mActionBarState.isActionBarSearchCollapsed()) {
                        addActionBarSearchAction(menu);
                    }
                    else if (mActionBarState.isActionBarSearchEnabled()) {
                        addActionBarSearchCustomView();
                    }
                }
                else if (mActionBarState.isActionBarSearchEnabled() || mActionBarState.getActionBarActionUpItemsCount() > 0) {
                    addActionBarCustomView(menu);
                }
            }

            // Down items are added after the top items, and bar sizes are set after both, since
            // the sizes depend on what was added.
            addDownActionItems();

            actionBarCreated = true;
            if (!defaultActionBar) {
                setBarsDimension();

            }

            // Showing is posted and the state rechecked when it runs, so a bar disabled in between
            // stays hidden.
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && mActionBarState != null && mActionBarState.isActionBarEnabled() && !actionBar.isShowing()) {
                R66Application.getInstance().getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActionBarState != null && mActionBarState.isActionBarEnabled()) {
                            actionBar.show();
                        }
                    }
                });
            }
            return true;
        }
    }


    /**
     * With center actions, the custom view is right-aligned with width from getCenterActionsPadd;
     * without any it spans the full width from the left. Both paths need a non-null custom view.
     */
    private void refreshActionBarCustomViewLayoutParams() {

        if (mActionBarState != null && mActionBarState.getActionBarCenterActionsCount() > 0) {
            final int centerActionsPadd = getCenterActionsPadd(mActionBarState.getActionBarCenterActionsCount(), mActionBarState.actionBarHasCenterSwitchAction());

            final Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);

            //51 is the id of the center actions container
            RelativeLayout centerActionsContainer = (RelativeLayout) getSupportActionBar().getCustomView().findViewById(51);
            if (centerActionsContainer != null) {
                final RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        centerActionsPadd,
                        LayoutParams.MATCH_PARENT);

                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                centerActionsContainer.setLayoutParams(layoutParams1);

                //11 is the id of the center default icon
                if (centerActionsContainer.findViewById(11) != null) {
                    final LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParam2.setMargins(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginBig), 0, 0, 0);
                    centerActionsContainer.findViewById(11).setLayoutParams(layoutParam2);
                }
            }

             getSupportActionBar().getCustomView().setLayoutParams(layoutParams);

         }
        else {
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT);
             getSupportActionBar().getCustomView().setLayoutParams(layoutParams);
        }
    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem option) {
    	// A null item is not handled and returns false.
    	if (option == null) return false;

        // android.R.id.home is the Action bar home button
        if (option.getItemId() == android.R.id.home) {
            // On the main map Native gets the back press first, and onBackPressed runs only if
            // Native did not handle it; other activities just finish.
            if (this instanceof MainMapActivity)
            {
                if (!Native.onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
                    onBackPressed();
            }
            else
                finish();
            return true;
        }

        return super.onOptionsItemSelected(option);
    }

    public static float getCurrentFontScale() {
        return mCurrentFontScale;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Native is told about rotation changes only, not about every configuration change.
        if (getWindowManager().getDefaultDisplay().getRotation() != mCurrentOrientation) {

            mCurrentOrientation = getWindowManager().getDefaultDisplay().getRotation();
            Native.setOrientation(mCurrentOrientation);
        }
        if (!hasActionBar) return;

        if (!defaultActionBar) {
            if (!nativeActionBar &&  getSupportActionBar() != null && !mActionBarState.isActionBarEnabled()) {
            //hide the action bar otherwise text is not visible anymore because of transparency
            getSupportActionBar().setDisplayOptions(0);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.r66_transparent));
            getSupportActionBar().show();
            getSupportActionBar().hide();

                // The black transparent background is restored 200 ms after the bar is hidden.
                Runnable restoreBackgroundTask = new Runnable() {

                    @Override
                    public void run() {
                        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.r66_black_transparent));
                    }
                };
                R66Application.getInstance().getUIHandler().postDelayed(restoreBackgroundTask, 200);
            }

            //refresh ActionBar elements only if ActionBarState is enabled
            if (getSupportActionBar() != null && mActionBarState.isActionBarEnabled()) {
                // A null configuration is treated as portrait.
                if ((newConfig == null || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && mActionBarState.isToolBarPresent() && mActionBarState.isSearchBarPresent()) {

                    //wait 350 ms to get the dimensions

                    Runnable invalidateTask = new Runnable() {

                        @Override
                        public void run() {
                            invalidateOptionsMenu();
                        }
                    };
                    // The delayed invalidate lets the toolbar and search bar be laid out before
                    // the menu is rebuilt.
                    R66Application.getInstance().getUIHandler().postDelayed(invalidateTask, 350);
                }
                //we might switch from left-bar to center-bar during switch to/from landscape-mode
                else  {
                    invalidateOptionsMenu();
                }

            }
        }
        else {
            invalidateOptionsMenu();
        }
    }


    /**
     * The search item always shows and expands into the edit text layout; the click listeners may
     * still be null here and are then not attached.
     */
    private void addActionBarSearchAction(Menu menu) {

        MenuItem searchItem = menu.add("Search");
        if (searchItem == null) return;

        searchItem.setIcon(R.drawable.abc_ic_search_api_material);

        MenuItem searchActionItem = MenuItemCompat.setActionView(searchItem, R.layout.r66_action_bar_edit_text_search);
        if (searchActionItem == null) return;

        searchActionItem.setOnMenuItemClickListener(mOnSearchMenuItemClicked);
        MenuItemCompat.setShowAsAction(searchActionItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        View actionView = MenuItemCompat.getActionView(searchActionItem);
        if (actionView == null) return;

        actionView.setLayoutParams(layoutParams);

        EditText edittext = (EditText) actionView.findViewById(R.id.r66_edit_text_search);
        if (edittext == null) return;

        edittext.setOnClickListener(mOnSearchViewClicked);
        setFieldImeOptions(edittext);
    }


    /**
     * online 0 selects the offline icon, 1 the online icon, any other value the plain search icon.
     * A visible search icon means no clear icon is drawn.
     */
    protected void setEditTextIcons(EditText edit, int online, boolean searchIconVisible) {

        if (edit != null) {

            int searchIconID = R.drawable.r66_search;
            int clearIconID = searchIconVisible ? 0 : R.drawable.r66_clear;

            boolean isLightTheme = !ThemeManager.areNightColorsSet();


            if (online == 0) {
                searchIconID = R.drawable.r66_search_offline;
            } else if (online == 1) {
                searchIconID = R.drawable.r66_search_online;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), searchIconID);

            Drawable searchBitmapSenti = new BitmapDrawable(getResources(), bitmap);
            Drawable resizableImage = null;

            if (clearIconID != 0) {
                resizableImage = getResources().getDrawable(clearIconID);
                // The clear icon is tinted for both themes, while the search icon is tinted only
                // on the light theme.
                if (isLightTheme) {
                    // Set the Drawable's color to dark gray
                    resizableImage.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                } else {
                    resizableImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }

            if (isLightTheme) {
                searchBitmapSenti.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            }

            //check if RTL or LTR
            if (UIUtils.IS_LTR_SCRIPT) {
                edit.setCompoundDrawablesWithIntrinsicBounds(searchBitmapSenti, null, resizableImage, null);
            } else {
                edit.setCompoundDrawablesWithIntrinsicBounds(resizableImage, null, searchBitmapSenti, null);
            }

        }
    }

    /**
     * Replaces the bar title with a search field and returns it, or returns null when the layout
     * has no edit text; the title is turned off in the state even then.
     */
    public EditText addFilteringToActionBar(String initialText, boolean isHint, int isOnline, String filterDefaultHintText) {

        mActionBarState.setActionBarTitleEnabled(false);

        View view = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);


        EditText edit = (EditText) view.findViewById(R.id.r66_edit_text_search);

        if (edit == null) return null;

        boolean isLightTheme = !ThemeManager.areNightColorsSet();


        edit.setBackground(getResources().getDrawable(isLightTheme ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));

        if (UIUtils.IS_LTR_SCRIPT) {
            edit.setPadding(UIUtils.getSizeInPixels(5), 0,0, 0);
        }
        else {
            edit.setPadding(0, 0,UIUtils.getSizeInPixels(5), 0);
        }

        // Height is 75% of the bar height minus top and bottom toolbar padding, truncated: a 168
        // px bar with 12 px padding gives (168 - 24) * 0.75 = 108 px.
        edit.setHeight((int ) ((getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2 )* 0.75));

        setFieldImeOptions(edit);
        edit.requestFocus();
        setEditTextIcons(edit, isOnline, isHint);
        //check if it's only hint or real text
        if (isHint) {
            edit.setHint(initialText);
        } else {
            edit.setText(initialText);
            if (filterDefaultHintText!= null && filterDefaultHintText.length() > 0) edit.setHint(filterDefaultHintText);    //set a default hint
        }

        if (!ThemeManager.areNightColorsSet()) {
            edit.setTextColor(Color.DKGRAY);
        }


        //use a weighted width when the edit text has no layout parameters yet
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) edit.getLayoutParams();

        edit.setLayoutParams(layoutParams == null ? new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1) : layoutParams);

        Toolbar.LayoutParams layoutParams1 = new Toolbar.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT,
                                        Gravity.LEFT);

        setActionBarDisplayOption();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(view, layoutParams1);

            // The backgrounds are cached in static fields, so they are loaded once from the first
            // activity's resources and shared by all instances.
            if (dayDrawable == null) {
                dayDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_generic_view);
            }
            if (nightDrawable == null) {
                nightDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_night_generic_view);
            }

            getSupportActionBar().setBackgroundDrawable(  ThemeManager.areNightColorsSet() ? nightDrawable : dayDrawable);

            //remove the start inset next to the navigation icon
            try {
                ViewParent parent = getSupportActionBar().getCustomView().getParent();
                if (parent instanceof Toolbar) {
                    ((Toolbar) parent).setContentInsetStartWithNavigation(0);
                }
            }
            catch (Exception e) {}
        }

        return edit;
    }


    protected void adjustToolbarRightInset() {
        //try to remove the right inset to save space if the toolbar width is too small to shrink the menus

        if (getSupportActionBar() != null) {

            try {
                ViewParent parent = getSupportActionBar().getCustomView().getParent();
                if (parent instanceof Toolbar) {
                    Toolbar toolBar = (Toolbar) parent;
                    int leftInset = toolBar.getContentInsetLeft();

                    // The right inset becomes half the left one: a 48 px left inset gives a 24 px
                    // right inset.
                    toolBar.setContentInsetsAbsolute(toolBar.getContentInsetLeft(), leftInset / 2);
                }
            }
            catch (Exception e) {}
        }

    }

    public void addTitleToActionBar(String textHint) {

        // An empty title falls back to the app name; if that is empty too, the bar is left
        // unchanged.
        if (textHint == null || textHint.length() == 0 ) {
            textHint = getResources().getString(R.string.eStrAppName);
        }
        if (textHint == null || textHint.length() == 0 ) return;

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);

        if (view != null) {

            TextView textView = (TextView) view.findViewById(R.id.r66_title);
            if (textView != null) {

                textView.setText(textHint);

                //set the layout to the right
                if (!UIUtils.IS_LTR_SCRIPT) {
                    view.setGravity(Gravity.RIGHT);
                }


                Toolbar.LayoutParams layoutParams1 = new Toolbar.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                        Gravity.LEFT);

                setActionBarDisplayOption();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setCustomView(view, layoutParams1);
                }
            }
        }
    }
    /**
     * Each call appends another TextView to the top bar container; nothing earlier is removed.
     */
    public void addTitleToDialogView(String titleText) {
        if (titleText == null || titleText.length() == 0 ) return;

        LinearLayout topBarContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
        if (topBarContainer == null) return;

        TextView title = new TextView(this);
        int leftPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
        int topPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);

        title.setText(titleText);
        title.setTextAppearance(this, R.style.Text);

        // The integer resource is read as a size in sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.dialogTitleTextSize));

        title.setTypeface(null, Typeface.BOLD);

        //set the layout to the right
        if (!UIUtils.IS_LTR_SCRIPT) {
            title.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            title.setPadding(0, topPadding, leftPadding, 0);

            topBarContainer.setGravity(Gravity.END);
        }
        else {
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            title.setPadding(leftPadding, topPadding, 0, 0);
        }
        topBarContainer.addView(title);
    }
}
