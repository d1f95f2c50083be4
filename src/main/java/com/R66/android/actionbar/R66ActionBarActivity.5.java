package com.R66.android.actionbar;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.actionbar.data.ActionBarItem;
import com.R66.android.actionbar.data.CustomSpinnerAdapter;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Application;
import com.R66.android.mvc.CachedViewData;
import java.util.ArrayList;
import java.util.Locale;

import static com.R66.android.mvc.UIGenericViewData.EButtonsPosition.EBPRight;
import static com.R66.android.mvc.UIGenericViewData.EButtonsPosition.EBPTop;
import static com.R66.android.util.ThemeManager.areNightColorsSet;
import static com.R66.android.util.UIUtils.IS_LTR_SCRIPT;
import static com.R66.android.util.UIUtils.getSizeInPixelsFromRes;

/**
 * Activity base class that builds the support action bar's custom view: a title, a row of top
 * buttons and a row of extra right buttons. It also reacts to navigation list selections and to
 * updates from R66ActionBarData.
 */
public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, R66ActionBarData.OnUpdateActionBarListener {

    // true when action bar was created
    private boolean actionBarCreated = false;

    /**
     * Needed by the application to communicate with the action bar
     */
    protected R66ActionBarData mActionBarState;

    /**
     * Used for custom action bars for maps
     */
    protected boolean m_bMapActivity = false;

    /**
     * Used for custom action bars which support filtering
     */
    protected boolean m_bSupportsFiltering = false;

    //needed for the aligning of the title text field in right-to-left layouts
    int rightButtonsViewWidth = 0;

    /**
     * Switches the action bar to list navigation with the navigation items
     * @param bFirstTime
     *        passed to the spinner adapter
     */
    private void setActionBarNavigationMode(boolean bFirstTime) {
        // Nothing is switched unless there is a support action bar, the item count is positive and
        // the item list is non-empty. Any of these failing leaves the current navigation mode
        // unchanged.
        if (getSupportActionBar() == null) {
            return;
        }
        if (mActionBarState.getActionBarNavigationItemsCount() <= 0) {
            return;
        }
        ArrayList<ActionBarItem> listOfItems = mActionBarState.getActionBarNavigationItems();

        if (listOfItems == null || listOfItems.size() == 0) {
            return;
        }
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getBaseContext(), R.layout.r66_action_bar_simple_spinner_item, listOfItems, bFirstTime);
        customSpinnerAdapter.setDropDownViewResource(R.layout.r66_action_bar_simple_spinner_item);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(customSpinnerAdapter, this);
        // The first navigation item is always selected after the adapter is set.
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Used when we have normal titles (just a text label as title)
     * @param actionsTitle - right buttons
     * @param title - title
     */
    public void addTopButtonsToActionBar(LinearLayout actionsTitle, String title) {
        // Any previous custom view is detached from its parent before a new container is built.
        if (getSupportActionBar() == null) return;
        View customView = getSupportActionBar().getCustomView();
        if (customView != null) {
            ViewGroup parent = (ViewGroup) customView.getParent();
            if (parent != null) parent.removeView(customView);
        }

        RelativeLayout rl = new RelativeLayout(getBaseContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // actionsTitle must not already have a parent. RelativeLayout.addView throws
        // IllegalStateException for a view that is still attached elsewhere.
        actionsTitle.setLayoutParams(layoutParams);
        rl.addView(actionsTitle);

        mActionBarState.setActionBarTitleEnabled(true);

        setActionBarDisplayOption();

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // A null or empty title adds no title view, but title display is still enabled above.
        if (title != null && title.length() > 0) {
            LinearLayout titleL = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);
            TextView tv = (TextView) titleL.findViewById(R.id.r66_title);
            if (tv != null) {
                tv.setText(title);
                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The title sits at the left edge in LTR scripts and at the right edge otherwise.
                if (IS_LTR_SCRIPT) lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                else lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                titleL.setLayoutParams(lp3);
                rl.addView(titleL);
            }
        }
        // The whole custom view wraps its content and is placed at the right of the toolbar.
        Toolbar.LayoutParams layout = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        getSupportActionBar().setCustomView(rl, layout);
    }

    /**
     * Add Top Buttons To Action Bar
     */
    public void addTopButtonsToActionBar(CachedViewData state, boolean aligned) {
        if (getSupportActionBar() == null || state == null) return;
        // The title is shown only when the buttons are not aligned and there are no top buttons.
        boolean bHasTitle = !aligned && state != null && state.getButtonsCount(EBPTop.ordinal()) == 0;
        mActionBarState.setActionBarTitleEnabled(bHasTitle);

        getSupportActionBar().setDisplayShowTitleEnabled(bHasTitle);
        RelativeLayout rl = new RelativeLayout(getBaseContext());

        addTopButtons(rl, state, aligned);

        if (bHasTitle) {
            String title = state.getTitle();
            if (title != null && title.length() > 0) {
                LinearLayout titleL = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);
                TextView tv = (TextView) titleL.findViewById(R.id.r66_title);
                if (tv != null) {
                    tv.setText(title);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (IS_LTR_SCRIPT) lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    else {
                        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // In RTL the title is right-aligned and would run under the right buttons.
                        // Their width, once measured, becomes the text's end margin. While it is
                        // still 0, the layout listener added in addTopButtons applies the margin
                        // later.
                        if (rightButtonsViewWidth > 0) {
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params1.setMargins(0, 0, rightButtonsViewWidth, 0);
                            tv.setLayoutParams(params1);
                        }
                    }
                    titleL.setLayoutParams(lp3);
                    rl.addView(titleL);
                }
            }
        }
        Toolbar.LayoutParams layout = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        getSupportActionBar().setCustomView(rl, layout);
        setActionBarDisplayOption();
    }

    /**
     * Update one action bar button
     */
    public void updateButton(CachedViewData state, int buttonType, View v) {
        if (state == null) return;
        if (v == null) return;
        // A button with an icon is updated as an image button, otherwise as a text label.
        // v.getId() is the button's position, because addTopButtonsToView sets each action's id to
        // its index.
        Bitmap b = state.getButtonIcon(buttonType, v.getId());
        if (b != null) {
            ImageView img = (ImageView) v.findViewById(R.id.r66_actionIcon);
            if (img != null) {
                img.setImageBitmap(b);
                v.setEnabled(state.isButtonEnabled(buttonType, v.getId()));
                if (buttonType == EBPTop.ordinal()) {
                    View iv = v.findViewById(R.id.r66_img_container);
                    if (iv != null) {
                        // Index of the last top button. Index 0 gets the left segment and the last
                        // index gets the right one. With a single button both match, and the left
                        // drawable wins because that check comes first.
                        int count = state.getButtonsCount(EBPTop.ordinal()) - 1;
                        int id = v.getId();
                        boolean selected = state.isButtonSelected(buttonType, id);
                        if (id == 0) {
                            if (selected) iv.setBackgroundResource(R.drawable.button_left_selected);
                            else iv.setBackgroundResource(R.drawable.button_left_not_selected);
                        } else if (id == count) {
                            if (selected) iv.setBackgroundResource(R.drawable.button_right_selected);
                            else iv.setBackgroundResource(R.drawable.button_right_not_selected);
                        } else {
                            if (selected) iv.setBackgroundResource(R.drawable.button_middle_selected);
                            else iv.setBackgroundResource(R.drawable.button_middle_not_selected);
                        }
                        // Selected icons are tinted dark grey at night or with the toolbar
                        // background colour by day. Unselected icons are tinted white.
                        if (selected) {
                            if (areNightColorsSet()) img.setColorFilter(Color.DKGRAY);
                            else img.setColorFilter(getResources().getColor(R.color.toolbar_bgnd_color));
                        } else {
                            img.setColorFilter(Color.WHITE);
                        }
                    }
                }
            }
        } else {
            TextView txt = (TextView) v.findViewById(R.id.r66_actionLabel);
            if (txt != null) {
                // getButtonLabel must not return null here. The label is upper-cased with the
                // default locale, as when the button was first built.
                txt.setText(state.getButtonLabel(buttonType, v.getId()).toUpperCase(Locale.getDefault()));
                setLabelColor(txt, buttonType, state.isButtonSelected(buttonType, v.getId()), state.isButtonEnabled(buttonType, v.getId()));
                v.setEnabled(state.isButtonEnabled(buttonType, v.getId()));
            }
        }
    }

    /**
     * Update one top button from the action bar
     */
    public void updateTopButton(CachedViewData mViewData, int location, int buttonIndex) {
        View v = getTopButtonsView(location);
        if (v == null) return;
        // buttonIndex is the position-based id given in addTopButtonsToView. It is looked up only
        // inside its own container, because ids repeat between the top and right rows.
        View toUpdateV = v.findViewById(buttonIndex);
        if (toUpdateV == null) return;
        updateButton(mViewData, location, toUpdateV);
    }

    /**
     *
     * @param location - the location
     * @param mViewData - the data
     * Update all top buttons
     */
    public void updateAllTopButtons(CachedViewData mViewData, int location) {
        View v = getTopButtonsView(location);
        if (v == null) return;
        int count = mViewData.getButtonsCount(location);
        for (int i = 0; i < count; i++) {
            // Positions without a view are skipped. For example, a text button with an empty label
            // is never added.
            if (v.findViewById(i) == null) continue;
            updateButton(mViewData, location, v.findViewById(i));
        }
    }

    /**
     * Maps a button location ordinal to its container: EBPTop to TOP_BUTTONS_CONTAINER2 and
     * EBPRight to TOP_BUTTONS_CONTAINER3. Any other value, a missing action bar or a missing
     * custom view gives null.
     */
    private View getTopButtonsView(int id) {
        View v = null;
        if (getSupportActionBar() == null) return v;
        View customView = getSupportActionBar().getCustomView();
        if (customView == null) return null;
        if (id == EBPTop.ordinal()) {
            v = customView.findViewById(R.id.TOP_BUTTONS_CONTAINER2);
        } else if (id == EBPRight.ordinal()) {
            v = customView.findViewById(R.id.TOP_BUTTONS_CONTAINER3);
        }
        return v;
    }

    /**
     * Update the switch button icon in the Action Bar
     */
    public void updateActionSwitch(CachedViewData mViewData) {
        if (getSupportActionBar() == null || mViewData == null) return;
        View v = getSupportActionBar().getCustomView();
        if (v == null) return;
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.icon_container);
        if (rl != null) {
            ImageView iv = (ImageView) rl.findViewById(R.id.r66_actionIcon);
            if (iv != null) {
                iv.setImageBitmap(mViewData.getSwitchButtonIconForState(mViewData.getSwitchButtonState()));
            }
        }
    }

    /**
     *
     * @param iCount
     *            - number of buttons
     * @param bTop1Right2
     *            - true to add one more half item and half of the big margin
     * @return centred padding (in pixels) if page contains icons inside action bar
     * */
    private int getCenterActionsPadd(int iCount, boolean bTop1Right2) {
        // Half the width of one action item. Example: a 48 px item gives 24. With 3 buttons and
        // bTop1Right2 false the result is 72; on a 1080 px screen the method returns 72 + 540 =
        // 612. With bTop1Right2 true and a 16 px big margin it is 24 * 4 + 8 = 104 before adding
        // 540.
        float centredPaddingInPixels = getResources().getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth)/2.0F;
        int result = 0;
        if (bTop1Right2) result = (int) (centredPaddingInPixels * (iCount + 1) + getSizeInPixelsFromRes(R.dimen.r66_marginBig)/2);
        else result = (int) (centredPaddingInPixels * iCount);
        int screenW = R66Application.isApplicationInSingleWindowMode() ? getScreenWidth() : getWindow().getAttributes().width;
        return result + screenW/2;
    }

    public void updateTopButtonsAlignment(CachedViewData mViewData, boolean aligned) {
        // Does nothing until actionBarCreated is true. mViewData must be non-null, since it is
        // read before the action bar checks.
        if (!actionBarCreated) return;
        int paddRight = getCenterActionsPadd(mViewData.getButtonsCount(EBPTop.ordinal()), false);
        if (getSupportActionBar() == null) return;
        View customView = getSupportActionBar().getCustomView();
        if (customView == null || !(customView instanceof RelativeLayout)) return;
        RelativeLayout rl = (RelativeLayout) customView;
        View centeredView = rl.findViewById(R.id.TOP_BUTTONS_CONTAINER1);
        if (centeredView == null) return;
        // TOP_BUTTONS_CONTAINER1 is pinned to the right and is half the screen plus half the
        // buttons wide. Its left edge is therefore half a button row left of centre. The
        // left-aligned top row inside it ends up centred when each button is one action item wide.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(paddRight, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        centeredView.setLayoutParams(lp);
    }

    /**
     *
     * @param rl
     *            - relative layout which will contain the buttons
     *
     * Compute number of activity specifics actions buttons, which view display and then add it to primary action bar
     * also compute padding
     *
     */
    public int addTopButtons(RelativeLayout rl, CachedViewData mViewData, boolean aligned) {
        if (mViewData == null) return 0;
        int count = mViewData.getButtonsCount(EBPTop.ordinal());
        // The stored centre count is updated and the switch flag cleared before the views are
        // built, even when count is 0.
        mActionBarState.setActionBarCenterActionsCount(count);

        mActionBarState.setActionBarHasCenterSwitchAction(false);
        LinearLayout centerActionList = null;
        int paddRight = getCenterActionsPadd(count, false);
        if (count > 0) {
            centerActionList = new LinearLayout(getBaseContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            centerActionList.setLayoutParams(lp);
            centerActionList.setId(R.id.TOP_BUTTONS_CONTAINER2);
            addTopButtonsToView(centerActionList, mViewData, EBPTop.ordinal(), count);
        }

        LinearLayout extraActionList = null;

        int extraButtonsCount = mViewData.getButtonsCount(EBPRight.ordinal());

        // Returned total width of the right buttons. Example: a 48 px item and 2 extra buttons
        // give 96.
        int imagePadding = getResources().getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth) * extraButtonsCount;

        if (extraButtonsCount > 0) {
            extraActionList = new LinearLayout(getBaseContext());
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            extraActionList.setLayoutParams(layoutParams3);
            extraActionList.setId(R.id.TOP_BUTTONS_CONTAINER3);

            // In RTL the right row is measured only once, while no width is known yet. Later calls
            // reuse rightButtonsViewWidth.
            if (rightButtonsViewWidth == 0 && !IS_LTR_SCRIPT) {
                final LinearLayout rightButtonsViewLL = extraActionList;
                ViewTreeObserver viewTreeObserver = rightButtonsViewLL.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so it runs only for the first
                            // layout pass.
                            rightButtonsViewLL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            rightButtonsViewWidth = rightButtonsViewLL.getMeasuredWidth();
                            // This searches the whole activity and takes the first r66_title
                            // found.
                            TextView tv = (TextView) findViewById(R.id.r66_title);
                            if (tv != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                params1.setMargins(0, 0, rightButtonsViewWidth, 0);
                                tv.setLayoutParams(params1);
                            }
                        }
                    });
                }
            }
            addTopButtonsToView(extraActionList, mViewData, EBPRight.ordinal(), extraButtonsCount);
        }

        RelativeLayout actionsListLayout = new RelativeLayout(getBaseContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(paddRight, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionsListLayout.setLayoutParams(layoutParams);
        actionsListLayout.setId(R.id.TOP_BUTTONS_CONTAINER1);

        // Both rows share TOP_BUTTONS_CONTAINER1. The top row is aligned to its left and the right
        // row to its right.
        if (centerActionList != null) actionsListLayout.addView(centerActionList);
        if (extraActionList != null) actionsListLayout.addView(extraActionList);

        rl.addView(actionsListLayout);

        return imagePadding;
    }

    /**
     *
     * @param rl - view that contains all the buttons
     * @param mViewData - the view data (passed by each screen)
     * @param buttonsType - type of buttons (center or extra right) (EBPTop or EBPRight)
     * @param count - actions count
     *
     * Add buttons(images or simple text buttons) to a specific LinearLayout of the action bar
     */
    public void addTopButtonsToView(LinearLayout rl, CachedViewData mViewData, int buttonsType, int count) {
        if (count <= 0) return;
        if (rl == null || mViewData == null) return;
        final CachedViewData data = mViewData;
        final int direction = buttonsType;
        boolean roundThemBaby = false;
        // Segmented left/middle/right backgrounds are used only for top buttons, when there is
        // more than one, outside map activities.
        if ((buttonsType == EBPTop.ordinal()) && (count > 1) && !m_bMapActivity) roundThemBaby = true;
        boolean night = areNightColorsSet();

        for (int i = 0; i < count; i++) {
            Bitmap bitmap = mViewData.getButtonIcon(buttonsType, i);
            if (bitmap != null) {
                RelativeLayout action = (RelativeLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_directions_action, null);
                if (action == null) continue;
                boolean selected = mViewData.isButtonSelected(buttonsType, i);
                ImageView iv = (ImageView) action.findViewById(R.id.r66_actionIcon);
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                    if (roundThemBaby) {
                        View iv2 = action.findViewById(R.id.r66_img_container);
                        if (iv2 != null) {
                            if (i == 0) {
                                if (selected) iv2.setBackgroundResource(R.drawable.button_left_selected);
                                else iv2.setBackgroundResource(R.drawable.button_left_not_selected);
                            } else if (i == (count - 1)) {
                                if (selected) iv2.setBackgroundResource(R.drawable.button_right_selected);
                                else iv2.setBackgroundResource(R.drawable.button_right_not_selected);
                            } else {
                                if (selected) iv2.setBackgroundResource(R.drawable.button_middle_selected);
                                else iv2.setBackgroundResource(R.drawable.button_middle_not_selected);
                            }
                            if (selected) {
                                if (night) iv.setColorFilter(Color.DKGRAY);
                                else iv.setColorFilter(getResources().getColor(R.color.toolbar_bgnd_color));
                            } else {
                                iv.setColorFilter(Color.WHITE);
                            }
                        }
                    } else if (!night) {

                        if (m_bMapActivity) {
                            iv.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
                        }
                        else if (m_bSupportsFiltering) {
                            iv.setColorFilter(Color.DKGRAY);
                        }
                        else {
                            iv.setColorFilter(Color.WHITE);
                        }
                    }
                }
                // The id is the button's index. The click handler passes it to onPushButton, and
                // update lookups use it too.
                action.setId(i);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.onPushButton(direction, v.getId());
                    }
                });
                setCustomButtonBackgroundColor(action);
                action.setEnabled(mViewData.isButtonEnabled(buttonsType, i));
                rl.addView(action);
            } else {
                // Used when the button has no icon. The label must not be null. An empty label
                // yields no view, so that index gets no button.
                String text = data.getButtonLabel(buttonsType, i).toUpperCase(Locale.getDefault());
                RelativeLayout tvLayout = getActionOfTypeText(text, i, buttonsType, data.isButtonEnabled(buttonsType, i), data.isButtonSelected(buttonsType, i));
                if (tvLayout == null) continue;
                tvLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.onPushButton(direction, v.getId());
                    }
                });
                setCustomButtonBackgroundColor(tvLayout);
                rl.addView(tvLayout);
            }
        }
    }
    /**
     *
     * @param text
     *            - button label text
     * @param id
     *            - position in array list
     * @return relative layout that contains button label text view
     *
     *         Compute and add simple text view button
     *
     *         */
    public RelativeLayout getActionBarButton(String text, int id) {
        // text must not be null. It is upper-cased here, before the helper's null check runs.
        text = text.toUpperCase(Locale.getDefault());
        // -1 selects the two-argument setLabelColor. Enabled and selected are both passed as true.
        RelativeLayout relativeLayoutForText = getActionOfTypeText(text, id, -1, true, true);
        return relativeLayoutForText;
    }

    private RelativeLayout getActionOfTypeText(String text, int id, int highLightType, boolean enabled, boolean selected) {
        if (text == null || text.length() == 0) return null;

        RelativeLayout simpleTextViewLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.r66_action_bar_simple_textview, null);
        if (simpleTextViewLayout == null)return null;
        simpleTextViewLayout.setId(id);
        simpleTextViewLayout.setEnabled(enabled);
        TextView tv = (TextView)simpleTextViewLayout.findViewById(R.id.r66_actionLabel);
        if (tv == null) return simpleTextViewLayout;
        int paddingActionText = getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding);
        tv.setText(text);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the integer resource is read as scaled pixels.
        tv.setTextSize(2, getResources().getInteger(R.integer.actionBarItemTextSize));
        tv.setPadding(paddingActionText, 0, paddingActionText, 0);
        // The day map colour is set before setLabelColor runs for this label.
        if(m_bMapActivity && !areNightColorsSet())
        {
            tv.setTextColor(getResources().getColor(R.color.day_map_buttons_color));
        }
        if (highLightType == -1) setLabelColor(tv, enabled);
        else setLabelColor(tv, highLightType, selected, enabled);
        return simpleTextViewLayout;
    }

    /**
     * Builds a text action with a progress bar below the label
     * @param ABItem - the action bar item
     * @return relative layout that contains the label and the progress bar
     */
    private RelativeLayout getActionOfTypeTextWithProgress(ActionBarItem ABItem) {
        // A null item or label yields no view. An empty label also returns null, after
        // upper-casing.
        if (ABItem == null || ABItem.getActionBarItemLabel() == null) return null;
        String text = ABItem.getActionBarItemLabel().toUpperCase(Locale.getDefault());
        int id = ABItem.getActionBarItemId();
        boolean enabled = ABItem.isActionBarItemEnabled();
        ABItem.isActionBarItemHighlighted();
        if (text == null || text.length() == 0) return null;

        RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.r66_action_bar_simple_textview_with_progress_bar, null);
        if (layout == null)return null;
        layout.setId(id);
        layout.setEnabled(enabled);

        TextView tv = (TextView)layout.findViewById(R.id.r66_actionLabel);
        if (tv == null) return layout;
        int paddingActionText = getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding);
        tv.setText(text);
        tv.setTextSize(2, getResources().getInteger(R.integer.actionBarItemTextSize));
        tv.setPadding(paddingActionText, 0, paddingActionText, 0);

        setLabelColor(tv, enabled);

        ProgressBar innerProgressBar = (ProgressBar) layout.findViewById(R.id.r66_actionProgressBar);
        if (innerProgressBar != null && ABItem.hasProgressBar()) {
            // The value is scaled by 100 and rounded. Example: 0.456 becomes 46.
            innerProgressBar.setProgress(Math.round(ABItem.getProgressBarValue()*100));
            innerProgressBar.setPadding(paddingActionText, 0, paddingActionText, 0);
            // Hidden with GONE so the bar takes no space. Items without a progress bar leave it as
            // inflated.
            if (!ABItem.progressBarIsVisible()) innerProgressBar.setVisibility(View.GONE);
        }
        return layout;
    }
}
