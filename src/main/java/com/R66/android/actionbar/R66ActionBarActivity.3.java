package com.R66.android.actionbar;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.actionbar.data.ActionBarItem;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;

/**
 * Builds the support action bar's custom view from mActionBarState. That view is either a search
 * field (single line, or the two-line route overview) or an empty horizontal layout, with up items
 * added to it.
 */
public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener,
                                                                       R66ActionBarData.OnUpdateActionBarListener {

    protected R66ActionBarData        mActionBarState;

    /**
     * Set for the map activity, this widens the touch zone for the end icon. A tap there on an
     * empty field then calls the filter button, and on filled text clears it through the listener.
     */
    protected boolean                 m_bMapActivity;

    private View.OnClickListener      mOnSearchViewClicked;

    /**
     * When set, the custom view gets an explicit screen-based width aligned right, instead of
     * matching the parent on the left.
     */
    protected boolean                 hasAndroidToolbar;

    private boolean                   largeDevice;

    private void addActionBarCustomView(Menu menu) {
        final View actionBarLayout;
        if (mActionBarState.isActionBarSearchEnabled()) {
            final boolean dayTheme = !ThemeManager.areNightColorsSet();
            View textSearchContainer = null;
            final View searchField;
            if (mActionBarState.searchBarHasRouteOverviewAppearance()) {
                textSearchContainer = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search_multiple_lines, null);
                setActionBarSearchCustomViewRouteOverview(textSearchContainer);
                searchField = textSearchContainer;
            } else {
                textSearchContainer = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);
                final EditText editText = (EditText) textSearchContainer.findViewById(R.id.r66_edit_text_search);
                searchField = editText;
                setActionBarSearchCustomView(editText);
                editText.setBackground(getResources().getDrawable(dayTheme ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));
                if (UIUtils.IS_LTR_SCRIPT) {
                    editText.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
                } else {
                    editText.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);
                }
                // The field is three quarters of the bar height minus top and bottom toolbar
                // padding. For example, (56 - 2 * 8) * 0.75 = 30 px.
                editText.setHeight((int) ((getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2) * 0.75));
            }
            if (textSearchContainer != null) {
                textSearchContainer.setOnClickListener(mOnSearchViewClicked);
            }
            actionBarLayout = textSearchContainer;
            if (searchField != null) {
                final int actionBarUpItemsCount = mActionBarState.getActionBarActionUpItemsCount();
                // With no up items, the field takes all remaining width through weight 1 and width
                // 0. Counts other than 0 and 2 keep the layout's own params.
                if (actionBarUpItemsCount <= 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.r66_marginSmall), 0, (int) getResources().getDimension(R.dimen.r66_marginMedium),
                            0);
                    searchField.setLayoutParams(layoutParams);
                } else if (actionBarUpItemsCount == 2) {
                    // Adjust the margins of the search field next to the up action items
                    // that have neither a text label nor an own icon
                    int leftMargin = 0;
                    int rightMargin = 0;
                    for (int id = 0; id < actionBarUpItemsCount; id++) {
                        final ActionBarItem actionBarItem = mActionBarState.getActionBarActionUpItem(id);
                        if (actionBarItem != null) {
                            final String actionBarItemLabel = actionBarItem.getActionBarItemLabel();
                            final Bitmap actionBarItemIcon = actionBarItem.getActionBarItemIcon();
                            final boolean hasTextLabel = (actionBarItemLabel != null && actionBarItemLabel.length() > 0) ? true : false;
                            final boolean hasIcon = (actionBarItemIcon != null) ? true : false;
                            if (!hasTextLabel && !hasIcon) {
                                // An up item with neither label nor icon pads the field on its
                                // right side when its position is UP, and on its left side
                                // otherwise.
                                if (actionBarItem.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP) {
                                    final Resources resources = this.getResources();
                                    rightMargin = resources.getDimensionPixelSize(R.dimen.r66_editText_padding);
                                } else {
                                    final Resources resources = this.getResources();
                                    leftMargin = resources.getDimensionPixelSize(R.dimen.r66_editText_padding);
                                }
                            }
                        }
                    }
                    if (leftMargin != 0 || rightMargin != 0) {
                        // The cast needs LinearLayout params. If the params are null, as for a
                        // view inflated without a root, the margins are skipped.
                        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchField.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
                            searchField.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        } else {
            final LinearLayout horizontalLayout = new LinearLayout(getBaseContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionBarLayout = horizontalLayout;
        }

        final Toolbar.LayoutParams lp;
        if (hasAndroidToolbar) {
            // On large devices the width loses four toolbar paddings, so a 1080 px screen with 16
            // px padding gives 1016 px.
            final int paddingPixels = largeDevice ? 4 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) : 0;
            lp = new android.support.v7.widget.Toolbar.LayoutParams(getScreenWidth() - paddingPixels, LinearLayout.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT);
        } else {
            lp = new Toolbar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        }

        // Both branches must produce a LinearLayout, so the root of each inflated search layout
        // has to be one or this cast fails.
        addUpActionItems((LinearLayout) actionBarLayout);

        setActionBarDisplayOption();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(actionBarLayout, lp);
        }
    }

    /**
     * Places a full-width, centered search field without up items. Unlike addActionBarCustomView,
     * it also sets the IME options.
     */
    private void addActionBarSearchCustomView() {
        final View container = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);

        final EditText editText = (EditText) container.findViewById(R.id.r66_edit_text_search);
        setFieldImeOptions(editText);
        setActionBarSearchCustomView(editText);

        final Toolbar.LayoutParams lp = new Toolbar.LayoutParams(getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        setActionBarDisplayOption();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(container, lp);
        }
    }

    /**
     * Draws bitmap1 and bitmap2 side by side, each vertically centered. If only one is non-null,
     * it is returned as is and its paint is not applied. If both are null, the result is null.
     */
    public Bitmap combineImages(final Bitmap bitmap1, Paint paint1, final Bitmap bitmap2, Paint paint2) {
        Bitmap bitmap;
        if (bitmap1 != null && bitmap2 != null) {
            final int width1 = bitmap1.getScaledWidth(getResources().getDisplayMetrics());
            final int height1 = bitmap1.getScaledHeight(getResources().getDisplayMetrics());

            final int width2 = bitmap2.getScaledWidth(getResources().getDisplayMetrics());
            final int height2 = bitmap2.getScaledHeight(getResources().getDisplayMetrics());

            final int margin1 = UIUtils.getSizeInPixels(2);
            final int margin2 = UIUtils.getSizeInPixels(3);
            int dy1 = 0;
            int dy2 = 0;
            // The shorter bitmap is offset by half the height difference. For example, heights 20
            // and 30 give dy1 = 5.
            if (height1 < height2) {
                dy1 = (height2 - height1) / 2;
            } else if (height1 > height2) {
                dy2 = (height1 - height2) / 2;
            }
            // The width is both images plus the 2 dp gap between them and a 3 dp margin. For
            // example, 24 + 2 + 24 + 3 = 53 at one pixel per dp. LTR puts the 3 dp margin at the
            // right end; RTL puts it at the left.
            final int totalWidth = width1 + margin1 + width2 + margin2;
            final int maxHeight = Math.max(height1, height2);
            bitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (UIUtils.IS_LTR_SCRIPT) {
                canvas.drawBitmap(bitmap1, 0, dy1, paint1);
                canvas.drawBitmap(bitmap2, width1 + margin1, dy2, paint2);
            } else {
                canvas.drawBitmap(bitmap1, margin2, dy1, paint1);
                canvas.drawBitmap(bitmap2, margin2 + width1 + margin1, dy2, paint2);
            }
        } else if (bitmap1 != null) {
            bitmap = bitmap1;
        } else {
            bitmap = bitmap2;
        }
        return bitmap;
    }

    private void setActionBarSearchCustomView(EditText editText) {
        if (editText != null) {
            // Focus is taken with the cursor hidden and input off, so the field acts only as a
            // tappable target.
            editText.requestFocus();
            editText.setCursorVisible(false);
            editText.setOnClickListener(mOnSearchViewClicked);

            // disables editing of the text in the search field
            editText.setInputType(0);
            // Zero means no end icon.
            int drawableId = 0;
            if (mActionBarState.getActionSearchItem() != null) {
                // The field takes the item's id, so later lookups by R.id.r66_edit_text_search no
                // longer find it.
                editText.setId(mActionBarState.getActionSearchItem().getActionBarItemId());
                if (mActionBarState.getActionSearchItem().isActionBarItemLabelAsHint()) {
                    editText.setHint(mActionBarState.getActionSearchItem().getActionBarItemLabel());
                    // The microphone is shown only when the label is a hint and a right filter
                    // icon id is set. A real text value gets the clear icon instead.
                    drawableId = mActionBarState.getSearchBarRightFilterIconId() != 0 ? R.drawable.r66_microphone : 0;
                } else {
                    editText.setText(mActionBarState.getActionSearchItem().getActionBarItemLabel());
                    drawableId = R.drawable.r66_clear;
                }
            }

            setSearchBoxOnTouchListener(editText);
            setSearchBarCompoundDrawables(editText, drawableId);
        }
    }

    // The search field shows a filter icon (search, offline or online) at its start
    // and, if given, another icon (e.g. microphone or clear) at its end
    public void setSearchBarCompoundDrawables(EditText editText, int drawableId) {
        Bitmap filterIcon = null;
        Drawable start = null;
        Drawable end = null;
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This uses the larger physical dpi reading, not metrics.densityDpi.
        final int densityDpi = (int) Math.max(metrics.xdpi, metrics.ydpi);
        final boolean nightColorsSet = ThemeManager.areNightColorsSet();
        final boolean dayTheme = !nightColorsSet;
        final int filterIconControlId = mActionBarState.getSearchBarFilterIconId();
        // Control id 0 selects the offline icon and 1 the online icon. Any other id of 0 or more
        // keeps the plain search icon, and a negative id uses the bitmap from the state.
        int iconResourceId = R.drawable.r66_search;
        if (filterIconControlId == 0) {
            iconResourceId = R.drawable.r66_search_offline;
        } else if (filterIconControlId == 1) {
            iconResourceId = R.drawable.r66_search_online;
        }

        if (filterIconControlId < 0) {
            filterIcon = mActionBarState.getSearchBarFilterIcon();
        } else {
            filterIcon = BitmapFactory.decodeResource(getResources(), iconResourceId);
        }

        // Built-in icons are tinted to the theme, but a custom bitmap (negative id) is left
        // untouched.
        boolean tintStart = filterIconControlId >= 0;

        Bitmap secondaryFilterIcon = mActionBarState.getSearchBarSecondaryFilterIcon();
        if (secondaryFilterIcon != null) {
            // Densities below DENSITY_HIGH are raised by a quarter, so 160 dpi becomes 200. A
            // higher bitmap density makes the icon draw smaller.
            int actualDensityDpi = densityDpi < DisplayMetrics.DENSITY_HIGH ? (int) (densityDpi * 1.25f) : densityDpi;
            secondaryFilterIcon.setDensity(actualDensityDpi);
            int paintColor = dayTheme ? Color.DKGRAY : Color.WHITE;
            Paint paint1 = new Paint();
            paint1.setColorFilter(new PorterDuffColorFilter(paintColor, PorterDuff.Mode.SRC_ATOP));
            // Argument order is swapped in RTL so the filter icon stays at the start side. Only
            // the filter part gets the theme tint through paint1.
            if (UIUtils.IS_LTR_SCRIPT) {
                filterIcon = combineImages(filterIcon, paint1, secondaryFilterIcon, null);
            } else {
                filterIcon = combineImages(secondaryFilterIcon, null, filterIcon, paint1);
            }
            // The combined bitmap is already tinted where needed, so a second tint would also
            // recolor the secondary icon.
            tintStart = false;
        } else if (filterIcon != null) {
            if (filterIconControlId < 0) {
                int actualDensityDpi = densityDpi < DisplayMetrics.DENSITY_HIGH ? (int) (densityDpi * 1.25f) : densityDpi;
                filterIcon.setDensity(actualDensityDpi);
                editText.setCompoundDrawablePadding(UIUtils.getSizeInPixels(4));
            }
        }

        start = new BitmapDrawable(getResources(), filterIcon);
        if (tintStart) {
            if (dayTheme) {
                start.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            } else {
                start.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }

        if (drawableId != 0) {
            end = getResources().getDrawable(drawableId);
            if (dayTheme) {
                end.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            } else {
                end.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // setCompoundDrawablesWithIntrinsicBounds takes absolute left and right, so start and end
        // swap for RTL.
        if (UIUtils.IS_LTR_SCRIPT) {
            editText.setCompoundDrawablesWithIntrinsicBounds(start, null, end, null);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(end, null, start, null);
        }

        // In the night theme the text color comes from the layout.
        if (dayTheme) {
            editText.setTextColor(Color.DKGRAY);
        }
    }

    public void setSearchBoxOnTouchListener(final EditText searchBox) {
        searchBox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    final Drawable rightDrawable[] = searchBox.getCompoundDrawables();
                    final float iconAreaMultiplierMapActivity = 3.5f;
                    final float iconAreaMultiplier = m_bMapActivity ? iconAreaMultiplierMapActivity : 2.5f;
                    if (UIUtils.IS_LTR_SCRIPT) {
                        if (rightDrawable != null && rightDrawable.length > 2 && rightDrawable[2] != null && rightDrawable[2].getBounds() != null) {
                            // The touch zone is the end icon's width times the multiplier,
                            // measured back from getRight(). For example, a 24 px icon gives a 60
                            // px zone, or 84 px when m_bMapActivity is set.
                            if (event.getX() >= searchBox.getRight() - iconAreaMultiplier * rightDrawable[2].getBounds().width()) {
                                boolean emptyTextField = false;
                                if (m_bMapActivity) {
                                    // whether the field was empty is checked at the moment of the touch
                                    Editable editable = searchBox.getText();
                                    if (editable != null) {
                                        String stringContent = editable.toString();
                                        if (stringContent != null) {
                                            emptyTextField = stringContent.length() == 0 ? true : false;
                                        }
                                    }
                                }
                                // The text is cleared on every touch in the zone, even outside the
                                // map activity. Returning true consumes the touch, so
                                // mOnSearchViewClicked does not run for it.
                                searchBox.setText("");
                                if (m_bMapActivity && mActionBarState.getR66ActionBarListener() != null) {
                                    // an empty field triggers the filter button, otherwise the text is cleared
                                    if (emptyTextField) {
                                        mActionBarState.getR66ActionBarListener().onActionBarFilterButtonClicked();
                                    } else {
                                        mActionBarState.getR66ActionBarListener().onActionItemValueChanged("");
                                        // After clearing, only the start icon is kept, which
                                        // removes the end icon from the field.
                                        searchBox.setCompoundDrawablesWithIntrinsicBounds(rightDrawable[0], null, null, null);
                                    }
                                }
                                return true;
                            }
                        }
                    } else {
                        if (rightDrawable != null && rightDrawable.length > 2 && rightDrawable[0] != null && rightDrawable[0].getBounds() != null) {
                            if (event.getX() < iconAreaMultiplier * rightDrawable[0].getBounds().width()) {
                                boolean emptyTextField = false;
                                if (m_bMapActivity) {
                                    // whether the field was empty is checked at the moment of the touch
                                    Editable editable = searchBox.getText();
                                    if (editable != null) {
                                        String stringContent = editable.toString();
                                        if (stringContent != null) {
                                            emptyTextField = stringContent.length() == 0 ? true : false;
                                        }
                                    }
                                }
                                searchBox.setText("");
                                if (m_bMapActivity && mActionBarState.getR66ActionBarListener() != null) {
                                    // an empty field triggers the filter button, otherwise the text is cleared
                                    if (emptyTextField) {
                                        mActionBarState.getR66ActionBarListener().onActionBarFilterButtonClicked();
                                    } else {
                                        mActionBarState.getR66ActionBarListener().onActionItemValueChanged("");
                                        searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable[2], null);
                                    }
                                }
                                return true;
                            }
                        }
                    }
                default:
                    break;
                }
                return false;
            }
        });
    }

    private void setActionBarSearchCustomViewRouteOverview(View container) {
        if (container != null) {
            final boolean leftToRightScript = UIUtils.IS_LTR_SCRIPT;
            final boolean dayTheme = !ThemeManager.areNightColorsSet();
            final LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.r66_actionBarIcon_multiple_lines_containter);
            final TextView textView1 = (TextView) container.findViewById(R.id.r66_text_search_multiple_lines_1);
            final TextView textView2 = (TextView) container.findViewById(R.id.r66_text_search_multiple_lines_2);
            final ImageView imageView = (ImageView) container.findViewById(R.id.r66_actionBarIcon_multiple_lines);
            if (linearLayout != null && textView1 != null && textView2 != null && imageView != null) {
                String line1Icon = mActionBarState.getSearchBarFromValue(true);
                String line1Label = mActionBarState.getSearchBarFromValue(false);
                String line2Icon = mActionBarState.getSearchBarToValue(true);
                String line2Label = mActionBarState.getSearchBarToValue(false);
                // Without both from and to values, the container keeps its layout defaults.
                if (line1Icon == null || line2Icon == null) {
                    return;
                }

                linearLayout.setBackground(getResources().getDrawable(dayTheme ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));
                textView1.setTextColor(dayTheme ? Color.BLACK : Color.WHITE);
                textView2.setTextColor(dayTheme ? Color.BLACK : Color.WHITE);

                // The via part is shown only when both via values are present. Otherwise it is
                // switched off for the rest of this method.
                boolean alternateDestinationEnabled = mActionBarState.searchBarHasVia();
                String alternateDestinationLabel = null;
                String alternateDestinationIcon = null;
                if (alternateDestinationEnabled) {
                    alternateDestinationLabel = mActionBarState.getSearchBarViaValue(true);
                    alternateDestinationIcon = mActionBarState.getSearchBarViaValue(false);
                    if (alternateDestinationLabel != null && alternateDestinationIcon != null) {
                        alternateDestinationLabel = alternateDestinationLabel.trim();
                        alternateDestinationIcon = alternateDestinationIcon.trim();
                        int postCodeIdx = alternateDestinationLabel.indexOf('\u0025');
                        if (postCodeIdx > 0) {
                            alternateDestinationLabel = alternateDestinationLabel.substring(0, postCodeIdx);
                            alternateDestinationLabel = alternateDestinationLabel.trim();
                        }
                    } else {
                        alternateDestinationEnabled = false;
                    }
                }

                line1Icon = line1Icon.trim();
                line2Icon = line2Icon.trim();
                int postCodeIdx1 = line1Icon.indexOf('\u0025');
                int postCodeIdx2 = line2Icon.indexOf('\u0025');
                if (postCodeIdx1 > 0) {
                    line1Icon = line1Icon.substring(0, postCodeIdx1).trim();
                }
                String line1Text;
                if (leftToRightScript) {
                    line1Text = line1Icon + " " + line1Label;
                } else {
                    line1Text = line1Label + " " + line1Icon;
                }

                if (postCodeIdx2 > 0) {
                    line2Icon = line2Icon.substring(0, postCodeIdx2).trim();
                }
                String line2Text;
                if (leftToRightScript) {
                    line2Text = line2Icon + " " + line2Label;
                    if (alternateDestinationEnabled) {
                        line2Text = line2Text + " " + alternateDestinationLabel + " " + alternateDestinationIcon;
                    }
                } else {
                    line2Text = line2Label + " " + line2Icon;
                    if (alternateDestinationEnabled) {
                        line2Text = alternateDestinationIcon + " " + alternateDestinationLabel + " " + line2Text;
                    }
                }

                SpannableString spannableString1 = new SpannableString(line1Text);
                SpannableString spannableString2 = new SpannableString(line2Text);

                if (leftToRightScript) {
                    // The gray span covers the icon part and the bold span starts one past it,
                    // skipping the joining space. For example, "A1 Main" gives gray 0..2 and bold
                    // 3..7.
                    spannableString1.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), 0, line1Icon.length(), 0);
                    spannableString1.setSpan(new StyleSpan(Typeface.BOLD), line1Icon.length() + 1, line1Text.length(), 0);
                } else {
                    // In RTL the label comes first, so the bold and gray ranges swap sides around
                    // the single space.
                    spannableString1.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), line1Label.length() + 1, line1Text.length(), 0);
                    spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, line1Label.length(), 0);
                }

                if (leftToRightScript) {
                    if (alternateDestinationEnabled) {
                        // line2Icon, line2Label, alternateDestinationLabel, alternateDestinationIcon
                        final int line2LabelStart = line2Icon.length() + 1;
                        final int line2LabelEnd = line2LabelStart + line2Label.length();
                        final int alternateDestinationLabelStart = line2LabelEnd + 1;
                        final int alternateDestinationLabelEnd = alternateDestinationLabelStart + alternateDestinationLabel.length();
                        final int alternateDestinationIconStart = alternateDestinationLabelEnd + 1;
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), 0, line2Icon.length(), 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), line2LabelStart, line2LabelEnd, 0);
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), alternateDestinationLabelStart,
                                alternateDestinationLabelEnd, 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), alternateDestinationIconStart, line2Text.length(), 0);
                    } else {
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), 0, line2Icon.length(), 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), line2Icon.length() + 1, line2Text.length(), 0);
                    }
                } else {
                    if (alternateDestinationEnabled) {
                        // alternateDestinationIcon, alternateDestinationLabel, line2Label, line2Icon
                        final int alternateDestinationLabelStart = alternateDestinationIcon.length() + 1;
                        final int alternateDestinationLabelEnd = alternateDestinationLabelStart + alternateDestinationLabel.length();
                        final int line2LabelStart = alternateDestinationLabelEnd + 1;
                        final int line2LabelEnd = line2LabelStart + line2Label.length();
                        final int lastLineStart = line2LabelEnd + 1;
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, alternateDestinationIcon.length(), 0);
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), alternateDestinationLabelStart,
                                alternateDestinationLabelEnd, 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), line2LabelStart, line2LabelEnd, 0);
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), lastLineStart, line2Text.length(), 0);
                    } else {
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), line2Label.length() + 1, line2Text.length(), 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, line2Label.length(), 0);
                    }
                }

                textView1.setText(spannableString1);
                textView1.setMaxLines(1);
                // RTL lines are cut at one line without an ellipsis.
                textView1.setEllipsize(leftToRightScript ? TextUtils.TruncateAt.END : null);

                textView2.setText(spannableString2);
                textView2.setMaxLines(1);
                textView2.setEllipsize(leftToRightScript ? TextUtils.TruncateAt.END : null);

                // The same filter bitmap is shown beside both lines, tinted to the theme.
                Bitmap bitmap = mActionBarState.getSearchBarFilterIcon();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (dayTheme) {
                        imageView.setColorFilter(Color.DKGRAY);
                    } else {
                        imageView.setColorFilter(Color.WHITE);
                    }
                }

            }
        }
    }
}
