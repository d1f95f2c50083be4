package com.R66.android.actionbar;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.actionbar.data.ActionBarItem;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Application;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import java.util.Locale;

public class R66ActionBarActivity extends AppCompatActivity
        implements ActionBar.OnNavigationListener,
        R66ActionBarData.OnUpdateActionBarListener {

    protected boolean m_bMapActivity;
    protected R66ActionBarData mActionBarState;
    private boolean bottomActionBarIsHiding;

    /**
     * In SPLIT mode only DOWN items go into the system menu. In every other mode all action items
     * are added.
     */
    private void addActionItems(Menu menu) {
        ActionBarItem actionBarItem;
        for (int i = 0; i < mActionBarState.getActionBarActionItemsCount(); i++) {
            actionBarItem = mActionBarState.getActionBarActionItem(i);
            if (mActionBarState.getR66ActionBarType() == R66ActionBarData.R66ActionBarType.SPLIT) {
                if (actionBarItem.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.DOWN) {
                    addMenuItem(menu, actionBarItem);
                }
            } else {
                addMenuItem(menu, actionBarItem);
            }
        }
    }


    /**
     * Items with an icon show the icon. Items without one show their label. "Always" items stay on
     * the bar and the others go to overflow.
     */
    private void addMenuItem(Menu menu, final ActionBarItem itemAction) {
        MenuItem item = menu.add(itemAction.getActionBarItemLabel());
        if (itemAction.isActionBarItemAlwaysAsAction()) {
            if (itemAction.getActionBarItemIcon() != null) {
                item.setIcon(new BitmapDrawable(getResources(), itemAction.getActionBarItemIcon()));
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                item.setTitle(itemAction.getActionBarItemLabel());
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        } else {
            if (itemAction.getActionBarItemIcon() != null) {
                item.setIcon(new BitmapDrawable(getResources(), itemAction.getActionBarItemIcon()));
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                item.setTitle(itemAction.getActionBarItemLabel());
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mActionBarState.getR66ActionBarListener() != null) {
                    mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                }
                return true;
            }
        });
    }

    private void addUpActionItems(LinearLayout customView) {
        customView.setGravity(Gravity.RIGHT);
        ActionBarItem actionBarItem;

        // The activity title is shown as a label only when there are no up-left items, the title
        // is enabled and search is off. The label is indented when the home icon is not shown.
        if (mActionBarState.getActionBarActionUpLeftItemsCount() == 0 &&
                mActionBarState.isActionBarTitleEnabled() &&
                !mActionBarState.isActionBarSearchEnabled()) {
            RelativeLayout relativeLayout = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_simple_textview, null);
            TextView actionLabel = (TextView) relativeLayout.findViewById(R.id.r66_actionLabel);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(mActionBarState.isActionBarHomeEnabled() ? 0 : (int) getResources().getDimension(R.dimen.r66_marginMedium), 0, 0, 0);
            actionLabel.setLayoutParams(params);
            actionLabel.setText(getTitle());
            relativeLayout.setGravity(Gravity.LEFT);
            customView.addView(relativeLayout);
        }

        int actionUpItemsCount = mActionBarState.getActionBarActionUpItemsCount();
        // Justified items are spaced by weighted separators. Otherwise the side padding is
        // toolbar_padding + 4 * toolbar_deflate, for example 8 + 4*2 = 16px.
        boolean justifyItems = (mActionBarState.getR66ActionBarItemsAlignment(true) == R66ActionBarData.R66ActionBarItemsAlignment.EJustify);
        if (justifyItems) {
            customView.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding), 0,
                    UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding), 0);
        } else {
            int itemsPadding = getResources().getDimensionPixelSize(R.dimen.toolbar_padding)
                    + getResources().getDimensionPixelSize(R.dimen.toolbar_deflate) * 4;
            customView.setPadding(itemsPadding, 0, itemsPadding, 0);
        }
        for (int i = 0; i < actionUpItemsCount; i++) {
            actionBarItem = mActionBarState.getActionBarActionUpItem(i);
            addActionItemToCustomView(customView, actionBarItem);
            // Separators go only between items, never after the last one.
            if (i < (mActionBarState.getActionBarActionUpItemsCount() - 1) && justifyItems) {
                addActionItemsSeparator(customView);
            }
        }
    }

    private void addDownActionItems() {
        if (mActionBarState != null && mActionBarState.getActionBarActionDownItemsCount() > 0) {
            ActionBarItem actionBarItem;
            LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.footer);
            if (bottomContainer != null) {
                // Clearing the flag before clearAnimation means any slide-out end that still
                // arrives will not set the newly filled bar to GONE.
                if (bottomActionBarIsHiding) {
                    bottomActionBarIsHiding = false;
                }
                bottomContainer.clearAnimation();
                boolean justifyItems = (mActionBarState.getR66ActionBarItemsAlignment(false) == R66ActionBarData.R66ActionBarItemsAlignment.EJustify);

                // Read before removeAllViews so the slide-in runs only when the bar was not
                // already showing. A visible bar is refilled in place without animating.
                boolean isBarVisible = (bottomContainer.getVisibility() == View.VISIBLE);
                bottomContainer.removeAllViews();

                if (ThemeManager.areNightColorsSet()) {
                    bottomContainer.setBackground(getResources().getDrawable(R.drawable.top_shadow_background_night));
                } else {
                    bottomContainer.setBackground(getResources().getDrawable(R.drawable.top_shadow_background));
                }

                if (justifyItems) {
                    int sidePadding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding);
                    bottomContainer.setPadding(sidePadding, 0, sidePadding, 0);
                } else {
                    bottomContainer.setPadding(0, 0, 0, 0);
                }

                int downActionItemsCount = mActionBarState.getActionBarActionDownItemsCount();
                int lastItemIndex = downActionItemsCount - 1;
                int topBottomPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
                // The bar is the action bar height minus padding on top and bottom. For example,
                // 56px with 8px padding gives 56 - 2*8 = 40px.
                int lyHeight = getActionBarHeight(false) - (topBottomPadding * 2);
                if (bottomContainer.getLayoutParams() != null) {
                    // Any layout params that are not RelativeLayout params are treated as
                    // LinearLayout params.
                    if (bottomContainer.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) bottomContainer.getLayoutParams()).height = lyHeight;
                    } else {
                        ((LinearLayout.LayoutParams) bottomContainer.getLayoutParams()).height = lyHeight;
                    }
                }

                for (int i = 0; i < downActionItemsCount; i++) {
                    actionBarItem = mActionBarState.getActionBarActionDownItem(i);
                    if (actionBarItem != null) {
                        addDownActionItemToCustomView(bottomContainer, actionBarItem);
                        if (justifyItems && i < lastItemIndex) {
                            addActionItemsSeparator(bottomContainer);
                        }
                    }
                }
                if (!isBarVisible) {
                    animate(bottomContainer, true, 0);
                }
                // consume touches so they don't reach the views beneath the bottom bar
                bottomContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

            }
        } else {
            // A null state or zero down items hides the bar, unless a hide is already in progress.
            if (!bottomActionBarIsHiding) {
                hideBottomActionBar(0);
            }
        }
    }

    void hideBottomActionBar(int duration) {
        LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.footer);
        if (bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE) {
            // Set before the animation starts so onAnimationEnd sees it and sets the bar to GONE.
            bottomActionBarIsHiding = true;
            animate(bottomContainer, false, 500);
        }
    }

    /**
     * Shows or hides the bottom bar with a slide animation. A negative duration keeps the duration
     * from the animation resource, and 0 makes it finish at once.
     */
    public void animate(final LinearLayout layout, final boolean slideDown, int duration) {
        if (layout != null) {
            Animation a = null;
            if (slideDown) {
                // Made visible before the slide-in starts, so the animation is not applied to a
                // hidden view.
                layout.setVisibility(View.VISIBLE);
                a = AnimationUtils.loadAnimation(this, R.anim.r66_anim_bottom_bar_slide_in);
            } else {
                a = AnimationUtils.loadAnimation(this, R.anim.r66_anim_bottom_bar_slide_out);
            }

            if (a == null)
                return;

            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    layout.clearAnimation();
                    // The bar is set to GONE only if it is still hiding when the slide-out ends.
                    // If addDownActionItems refills the bar meanwhile, it clears the flag and the
                    // bar stays visible.
                    if (!slideDown && bottomActionBarIsHiding) {
                        layout.setVisibility(View.GONE);
                    }
                    bottomActionBarIsHiding = false;
                }
            });
            if (duration >= 0)
                a.setDuration(duration);
            layout.startAnimation(a);
        }
    }

    /**
     * Grows the view from 0 to its measured height. At the end the height becomes WRAP_CONTENT, so
     * later content changes still resize it. For example, a target of 200px is 100px at time 0.5.
     */
    public static void expand(final View view, int duration) {
        if (view != null && duration >= 0) {
            view.measure(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = view.getMeasuredHeight();

            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame uses WRAP_CONTENT instead of the fixed target height.
                    view.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(duration);
            view.startAnimation(animation);
        }


    }

    /**
     * Shrinks the view from its last measured height, then sets it to GONE. For example, 200px is
     * 150px at time 0.25. The view must have been measured first, or the start height is 0.
     */
    public static void collapse(final View view, int duration) {
        if (view != null && duration >= 0) {
            final int initialHeight = view.getMeasuredHeight();

            Animation animation = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        // On the last frame the height is not changed, so it keeps the value from
                        // the previous frame.
                        view.setVisibility(View.GONE);
                    } else {
                        view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(duration);
            view.startAnimation(animation);
        }

    }

    private void addActionItemsSeparator(LinearLayout customView) {
        LinearLayout separator = new LinearLayout(getBaseContext());
        // Zero width with weight 1 makes all separators share the free space equally, so the items
        // are spread evenly across the bar.
        separator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        customView.addView(separator);
    }

    /**
     * Gives pressed feedback only in full-screen apps.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setCustomButtonBackgroundColor(final View action) {
        if (action != null) {
            if (R66Application.getInstance().isFullScreenApp()) {
                action.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                action.setBackgroundColor(Color.argb(255, 0, 150, 136));
                                break;
                            case MotionEvent.ACTION_UP:
                                action.setBackgroundColor(Color.TRANSPARENT);
                                break;
                        }
                        // Returns false so the event still reaches the click listener.
                        return false;
                    }
                });
            }
        }
    }

    private void addActionItemToCustomView(LinearLayout customView, final ActionBarItem itemAction) {
        if (itemAction.getActionBarItemIcon() != null) {
            RelativeLayout imbago = null;
            imbago = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_up_action, null);
            if (imbago != null) {
                ImageView iconButton = (ImageView) imbago.findViewById(R.id.r66_actionBarIcon);
                imbago.setEnabled(itemAction.isActionBarItemEnabled());
                if (iconButton != null) {

                    iconButton.setImageBitmap(itemAction.getActionBarItemIcon());
                    // The image colour is compared by ordinal. Only system-coloured icons are
                    // tinted: gray when disabled, and the map button colour on a map screen in day
                    // colours.
                    if (itemAction.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                        if (!itemAction.isActionBarItemEnabled())
                            iconButton.setColorFilter(getResources().getColor(R.color.light_gray));
                        else {
                            if (!ThemeManager.areNightColorsSet() && m_bMapActivity) {
                                iconButton.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
                            }
                        }
                    }

                }
                imbago.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });
                setCustomButtonBackgroundColor(imbago);
                // The item id becomes the view id, so the item can be found later with
                // findViewById.
                imbago.setId(itemAction.getActionBarItemId());

                // Up-left items go to index 0, before the title label. Adding one turns off the
                // home icon, and setActionBarDisplayOption then hides it.
                if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
                    customView.addView(imbago, 0);
                    mActionBarState.setActionBarHomeEnabled(false);

                } else {
                    customView.addView(imbago);
                }
            }

        } else {

            RelativeLayout textViewLayout;
            final boolean hasProgressBar = itemAction.hasProgressBar();
            // A title style takes priority over a progress bar. Plain text items are upper-cased
            // with the default locale.
            if (itemAction.hasTitleStyle()) {
                textViewLayout = getActionOfTypeTitle(itemAction.getActionBarItemLabel(), itemAction.getActionBarItemId());
            } else if (hasProgressBar) {
                textViewLayout = getActionOfTypeTextWithProgress(itemAction);
            } else {
                textViewLayout = getActionOfTypeText(itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()),
                        itemAction.getActionBarItemId(),
                        -1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
            }

            if (textViewLayout != null) {
                textViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });
                final ProgressBar progressBar = (ProgressBar) textViewLayout.findViewById(R.id.r66_actionProgressBar);
                if (progressBar != null) {
                    // Visibility is changed only when it differs from the item's flag.
                    if (itemAction.progressBarIsVisible() && progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (!itemAction.progressBarIsVisible() && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The item value is scaled by 100, for example 0.42 gives progress 42.
                    progressBar.setProgress(Math.round(itemAction.getProgressBarValue() * 100));
                }
                setCustomButtonBackgroundColor(textViewLayout);

                if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
                    mActionBarState.setActionBarHomeEnabled(false);
                    customView.addView(textViewLayout, 0);
                } else {
                    customView.addView(textViewLayout);
                }
            } else {
                // When no text view is built for an UP item, the container gets right padding
                // instead.
                if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP) {
                    customView.setPadding(0, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0);
                }
            }
        }
    }

    private void addDownActionItemToCustomView(LinearLayout customView,
                                               final ActionBarItem itemAction) {
        if (itemAction == null) {
            return;
        }

        if (itemAction.getActionBarItemIcon() != null) {
            final RelativeLayout imbago;
            final int badgeNumber = itemAction.getBadgeNumber();
            final boolean hasBadgeNumber = itemAction.hasBadgeNumber();

            // The badge layout is chosen whenever the item has a badge, but the number is shown
            // only for 1 to 99.
            if (hasBadgeNumber) {
                imbago = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_up_badge_action, null);
            } else {
                imbago = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_up_action, null);
            }
            if (imbago != null) {
                ImageView iconButton = (ImageView) imbago.findViewById(R.id.r66_actionBarIcon);
                imbago.setId(itemAction.getActionBarItemId());
                imbago.setEnabled(itemAction.isActionBarItemEnabled());
                if (iconButton != null) {

                    iconButton.setImageBitmap(itemAction.getActionBarItemIcon());
                    if (itemAction.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                        if (!itemAction.isActionBarItemEnabled())
                            iconButton.setColorFilter(getResources().getColor(R.color.light_gray));
                        else {
                            if (!ThemeManager.areNightColorsSet() && m_bMapActivity) {
                                iconButton.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
                            }
                        }
                    }
                }
                imbago.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });

                if (hasBadgeNumber && badgeNumber > 0 && badgeNumber <= 99) {
                    TextView nav_badge = (TextView) imbago.findViewById(R.id.r66_badgeNumber);

                    if (nav_badge != null) {
                        nav_badge.setVisibility(View.VISIBLE);
                        // Two-digit badges shrink the text to 75 percent, for example 16px becomes
                        // 12px.
                        if (badgeNumber >= 10) {
                            nav_badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, nav_badge.getTextSize() * 0.75f);
                        }
                        nav_badge.setText(Integer.toString(badgeNumber));
                    }
                }

                setCustomButtonBackgroundColor(imbago);
                customView.addView(imbago);
            }

        } else {
            // Text items in the bottom bar keep their natural size and are not stretched.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.WRAP_CONTENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout textViewLayout = getActionOfTypeText(itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()),
                    itemAction.getActionBarItemId(),
                    -1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
            if (textViewLayout != null) {
                textViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });
                setCustomButtonBackgroundColor(textViewLayout);
                textViewLayout.setLayoutParams(params);
                customView.addView(textViewLayout);
            }
        }

    }

    /**
     * setTheme takes effect only on views inflated after it is called, so this must run before the
     * content view is set.
     */
    private void setWindowActionBarAttributes() {
        // The split action bar option needs API 14 or higher.
        if (Build.VERSION.SDK_INT >= 14) {
            if (mActionBarState.getR66ActionBarType() == R66ActionBarData.R66ActionBarType.SPLIT) {
                getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
            }
        }
        // The overlay theme is applied only when the state asks for overlay and the activity
        // allows theming and a transparent toolbar.
        if (mActionBarState.isActionBarInOverlayMode() && isThemable() && canUseTransparentToolbar()) {
            if (mActionBarState.isActionBarPartialTransparent()) {
                setTheme(R.style.ThemeActionBarOverlayPartialTransparent);
            } else {
                setTheme(R.style.ThemeActionBarOverlay);
            }

        }
        if (mActionBarState.getR66ActionBarNavigationType() == R66ActionBarData.R66ActionBarNavigationType.LIST) {
            setActionBarNavigationMode(true);
        }
    }

    protected void setActionBarDisplayOption() {
        if (getSupportActionBar() != null) {
            // The custom view is always enabled, and the home and up flags follow the current
            // state. An up-left item may have turned home off earlier.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
            getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
        }
    }

    private void resetActionBarDisplayOption() {
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        if (mActionBarState.isActionBarHomeEnabled()) {
            // setDisplayOptions replaces all options, so this also clears the custom view and
            // title flags. When home is disabled, only the custom view is turned off.
            int displayMode = mActionBarState.isActionBarHomeAsUpEnabled() ? (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME) : ActionBar.DISPLAY_SHOW_HOME;
            getSupportActionBar().setDisplayOptions(displayMode);
        }
    }

}
