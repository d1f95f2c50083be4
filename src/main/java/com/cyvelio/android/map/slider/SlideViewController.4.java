package com.cyvelio.android.map.slider;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyvelio.android.R;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.ThemeManager;

import java.util.ArrayList;

/**
 * Builds the slider header's button rows. It picks one of six row containers and fills either a
 * constraint chain or a horizontal scroll list.
 */
public class SlideViewController
{
    // ------------------------------------------------------------------------
    // ---------------------- BASE HEADER VIEW MANAGEMENT
    // ---------------------------------
    private int m_sliderCompatPadding;
    private MainMapActivity m_parentActivity;

    private LinearLayout m_headerView;
    private LinearLayout m_navMenuReportButtonContainer;
    private ImageView withHeaderTopImageView;

    int m_startIndex = 0;
    int m_stopIndex = 0;
    int m_buttonsRow = 0;

    /**
     * Offsets for the ids assigned to each button's container, image and text view.
     */
    public static int HEADER_BUTTONS_CONTAINER_IDX_BASE = 100;
    public static int HEADER_BUTTONS_IMAGE_IDX_BASE = 200;
    public static int HEADER_BUTTONS_TEXT_IDX_BASE = 300;

    private ArrayList<TextView> m_headerButtonsTextViews = new ArrayList<>();

    // -------------------------------------------------------------------------
    // ----------------------------- HEADER BUTTONS VIEW MANAGEMENT
    // --------------------
    // -------------------------------------------------------------------------

    // all header buttons are wrapped inside LinearLayouts
    private void renderHeaderButtons(CachedViewData i_viewData, LinearLayout i_view, int i_buttonsRow, int i_startIndex, int i_endIndex, boolean i_isChainedButton,
            boolean i_isRoundedButton, boolean i_hasImageAndTwoTextViews, boolean i_noBottomMargin, boolean i_shouldHideTextViews, boolean i_isLargeButton)
    {
        // Rows 0 to 5 map to the six container pairs. An empty or reversed range returns before
        // any visibility change, so that row keeps its previous content.
        if (i_buttonsRow < 0 || i_buttonsRow > 5 || i_startIndex >= i_endIndex || i_viewData == null || i_view == null)
            return;

        ConstraintLayout buttonsContainerConstraintLayout = null;
        LinearLayout buttonsContainerLinearLayout = null;

        // Row index i selects the container pair numbered i + 1.
        switch (i_buttonsRow)
        {
        case 0:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_1);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_1);
            break;
        case 1:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_2);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_2);
            break;
        case 2:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_3);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_3);
            break;
        case 3:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_4);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_4);
            break;
        case 4:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_5);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_5);
            break;
        case 5:
            buttonsContainerConstraintLayout = i_view.findViewById(R.id.constraint_layout_buttons_container_6);
            buttonsContainerLinearLayout = i_view.findViewById(R.id.linear_layout_buttons_container_6);
            break;
        default:
            break;
        }

        if (buttonsContainerConstraintLayout == null || buttonsContainerLinearLayout == null)
            return;

        LayoutInflater layoutInflater = m_parentActivity.getLayoutInflater();

        // Read once per render. A theme switch shows only after the header is rendered again.
        boolean isNightMode = ThemeManager.areNightColorsSet();

        if (i_isChainedButton) // different layout handling based on if it is the
            // chained version (which is a
            // ConstraintLayout inside the base LinearLayout)
        {
            buttonsContainerConstraintLayout.setVisibility(View.VISIBLE);
            buttonsContainerLinearLayout.setVisibility(View.GONE);

            // Cleared before re-adding, so repeated calls do not stack duplicate ids in the same
            // container.
            buttonsContainerConstraintLayout.removeAllViews();

            int buttonsToAdd = i_endIndex - i_startIndex;

            int elementViewIds[] = new int[buttonsToAdd];

            // Applied as the label text colour so it contrasts with the day or night background.
            int iconCol = Color.BLACK;

            if (isNightMode)
                iconCol = Color.WHITE;

            // add header buttons to constraint layout
            for (int i = i_startIndex; i < i_endIndex; i++)
            {
                LinearLayout headerButtonLayout = null;

                if (!i_hasImageAndTwoTextViews)
                {
                    if (i_isLargeButton)
                        headerButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.large_image_button, buttonsContainerConstraintLayout, false);
                    else
                        headerButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.image_and_text_button, buttonsContainerConstraintLayout, false);
                }
                else
                    headerButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.image_and_two_texts_button, buttonsContainerConstraintLayout, false);

                if (headerButtonLayout != null)
                {
                    // Ids are base plus the absolute button index: container 100+i, image 200+i,
                    // text 300+i. They stay distinct only while i is below 100. At i = 100 the
                    // container id equals the image id of button 0.
                    int elementViewId = HEADER_BUTTONS_CONTAINER_IDX_BASE + i;
                    headerButtonLayout.setId(elementViewId);
                    // Stored by position relative to the start index, so the connect loop walks 0
                    // to buttonsToAdd - 1.
                    elementViewIds[i - i_startIndex] = elementViewId;

                    final int currentIndex = i;

                    boolean haveIcon = false;

                    ImageView imageView = headerButtonLayout.findViewById(R.id.image);

                    // The click listener is attached only when the layout has an image view. A
                    // button without one takes no taps.
                    if (imageView != null)
                    {
                        Bitmap iconBitmap = i_viewData.getHeaderButtonImage(i);
                        imageView.setImageBitmap(iconBitmap);
                        imageView.setId(HEADER_BUTTONS_IMAGE_IDX_BASE + i);

                        if (iconBitmap != null)
                            haveIcon = true;

                        if (i_isRoundedButton)
                        {
                            // A result of 0 leaves the image unfiltered, so a fully transparent
                            // filter cannot be applied.
                            int color = getButtonFilterColor(i_viewData, i);
                            if (color != 0)
                                imageView.setColorFilter(color);
                        }

                        // set on click listener
                        headerButtonLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Chained buttons forward taps only while headerButtonIsEnabled
                                // reports true.
                                if (i_viewData.headerButtonIsEnabled(currentIndex) == true)
                                    i_viewData.didTapHeaderButton(currentIndex);
                            }
                        });
                    }

                    if (!i_shouldHideTextViews)
                    {
                        TextView textView = headerButtonLayout.findViewById(R.id.text);

                        if (textView != null)
                        {
                            textView.setId(HEADER_BUTTONS_TEXT_IDX_BASE + i);
                            textView.setTextColor(iconCol);

                            String label = i_viewData.getHeaderButtonLabel(i);

                            // A null or empty label hides the text view instead of leaving blank
                            // space.
                            if (label != null && label.length() > 0)
                            {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(label);
                            }
                            else
                            {
                                textView.setVisibility(View.GONE);
                            }

                            // Only chained rows with visible text append here. Scroll rows never
                            // add to this list.
                            m_headerButtonsTextViews.add(textView);
                        }
                    }
                    // The rounded background needs an icon, the rounded style, and a normal-sized
                    // button.
                    if (haveIcon && i_isRoundedButton && !i_isLargeButton)
                        headerButtonLayout.setBackgroundResource(isNightMode ? R.drawable.slider_rounded_button_background_night : R.drawable.slider_rounded_button_background_day);

                    buttonsContainerConstraintLayout.addView(headerButtonLayout);
                }
            }

            // now connect buttons to ConstraintSet

            ConstraintSet constraintSet = new ConstraintSet();
            // Cloned only after every addView, so the set already knows the new ids. The connects
            // below only rewire horizontal sides.
            constraintSet.clone(buttonsContainerConstraintLayout);

            if (buttonsToAdd > 1)
            {
                int lastButtonsIndex = buttonsToAdd - 1;

                for (int i = 0; i < buttonsToAdd; i++)
                {
                    if (i == 0) // connect first element to parent on the left and
                        // to second on the right
                    {
                        int currentViewId = elementViewIds[i];
                        int rightView = elementViewIds[i + 1];

                        constraintSet.connect(currentViewId, ConstraintSet.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.START);
                        constraintSet.connect(currentViewId, ConstraintSet.END, rightView, ConstraintSet.START);
                    }
                    else if (i == lastButtonsIndex) // connect last element to previous
                        // on the left and to parent
                        // on the right
                    {
                        int currentViewId = elementViewIds[i];
                        int leftView = elementViewIds[i - 1];

                        constraintSet.connect(currentViewId, ConstraintSet.START, leftView, ConstraintSet.END);
                        constraintSet.connect(currentViewId, ConstraintSet.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.END);
                    }
                    else // connect views in between
                    {
                        int currentViewId = elementViewIds[i];
                        int leftView = elementViewIds[i - 1];
                        int rightView = elementViewIds[i + 1];

                        constraintSet.connect(currentViewId, ConstraintSet.START, leftView, ConstraintSet.END);
                        constraintSet.connect(currentViewId, ConstraintSet.END, rightView, ConstraintSet.START);
                    }
                }
            }

            // now apply to container
            constraintSet.setHorizontalChainStyle(elementViewIds[0], ConstraintSet.CHAIN_SPREAD_INSIDE);
            // The guard at the top ensures at least one button, so elementViewIds[0] exists. A
            // single button gets no connections, only the chain style.
            constraintSet.applyTo(buttonsContainerConstraintLayout);
        }
        else // Basic horizontal ScrollView implementation
        {
            // Scroll mode shows only the linear container. Buttons keep their natural widths
            // instead of being spread.
            buttonsContainerConstraintLayout.setVisibility(View.GONE);
            buttonsContainerLinearLayout.setVisibility(View.VISIBLE);

            buttonsContainerLinearLayout.removeAllViews();

            // add margins to buttons LinearLayout
            FrameLayout.LayoutParams buttonLinearLayoutFrameLayoutLayoutParams = (FrameLayout.LayoutParams) buttonsContainerLinearLayout.getLayoutParams();

            // The cast requires the scroll container's parent to be a FrameLayout. Any other
            // parent type throws ClassCastException.
            if (buttonLinearLayoutFrameLayoutLayoutParams != null)
            {
                if (i_noBottomMargin)
                    buttonLinearLayoutFrameLayoutLayoutParams.bottomMargin = 0;
                else
                    buttonLinearLayoutFrameLayoutLayoutParams.bottomMargin = m_sliderCompatPadding;
            }

            // add header buttons to linear layout
            for (int i = i_startIndex; i < i_endIndex; i++)
            {
                LinearLayout headerButtonScrollLayout = null;

                if (i_isLargeButton)
                    headerButtonScrollLayout = (LinearLayout) layoutInflater.inflate(R.layout.large_image_button_scroll, buttonsContainerLinearLayout, false);
                else
                    headerButtonScrollLayout = (LinearLayout) layoutInflater.inflate(R.layout.image_button_scroll, buttonsContainerLinearLayout, false);

                if (headerButtonScrollLayout != null)
                {
                    // set icon
                    ImageView imageView = headerButtonScrollLayout.findViewById(R.id.image);

                    // The image id is assigned only when a bitmap exists. Without one, the view
                    // keeps its layout id.
                    if (imageView != null && i_viewData.getHeaderButtonImage(i) != null)
                    {
                        imageView.setImageBitmap(i_viewData.getHeaderButtonImage(i));
                        imageView.setId(HEADER_BUTTONS_IMAGE_IDX_BASE + i);

                        if (i_isRoundedButton)
                        {
                            int color = getButtonFilterColor(i_viewData, i);
                            if (color != 0)
                                imageView.setColorFilter(color);
                        }
                    }

                    final int currentIndex = i;

                    // set on click listener
                    headerButtonScrollLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Scroll buttons forward every tap without checking
                            // headerButtonIsEnabled.
                            i_viewData.didTapHeaderButton(currentIndex);
                        }
                    });

                    if (i_isRoundedButton)
                    {
                        headerButtonScrollLayout.setBackgroundResource(isNightMode ? R.drawable.slider_rounded_button_background_night : R.drawable.slider_rounded_button_background_day);
                        // In scroll mode, only rounded buttons receive a container id.
                        headerButtonScrollLayout.setId(HEADER_BUTTONS_CONTAINER_IDX_BASE + i);
                    }
                    buttonsContainerLinearLayout.addView(headerButtonScrollLayout);
                }
            }
        }
    }

    // hides all header butons
    private void hideAllHeaderButtons(LinearLayout i_view)
    {
        // Hides all six row pairs plus the end view. Missing ids are skipped by the null checks
        // below.
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_1), i_view.findViewById(R.id.linear_layout_buttons_container_1));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_2), i_view.findViewById(R.id.linear_layout_buttons_container_2));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_3), i_view.findViewById(R.id.linear_layout_buttons_container_3));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_4), i_view.findViewById(R.id.linear_layout_buttons_container_4));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_5), i_view.findViewById(R.id.linear_layout_buttons_container_5));
        hideHeaderButtons(i_view.findViewById(R.id.constraint_layout_buttons_container_6), i_view.findViewById(R.id.linear_layout_buttons_container_6));
        hideView(i_view, R.id.end);
    }

    // hides both chained and linear scroll layouts
    private void hideHeaderButtons(ConstraintLayout i_constraintLayout, LinearLayout i_linearScrollLayout)
    {
        if (i_constraintLayout != null)
            i_constraintLayout.setVisibility(View.GONE);

        if (i_linearScrollLayout != null)
            i_linearScrollLayout.setVisibility(View.GONE);
    }

    // hides any UI element by id
    private void hideView(LinearLayout i_view, int i_id)
    {
        View v = i_view.findViewById(i_id);
        if (v != null)
            v.setVisibility(View.GONE);
    }

    /**
     * When button 0 is the social reports button, it is drawn on its own, so row indices shift by
     * one. A base of 7 becomes 8.
     */
    private int getHeaderButtonsIndex(CachedViewData i_viewData, int i_originalIndex)
    {
        if (i_viewData != null && i_viewData.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal())
            return i_originalIndex + 1;

        return i_originalIndex;
    }

    public void setHeaderButtons(CachedViewData i_viewData, LinearLayout i_headerView, boolean i_secondTime)
    {
        if (i_viewData == null || i_headerView == null)
            return;

        // Only a first-time call stores the header view. Repeat calls render into the given view
        // without replacing it.
        if (!i_secondTime)
            m_headerView = i_headerView;

        int numberOfHeaderButtons = i_viewData.getHeaderButtonsCount();
        // A header without buttons hides all six rows and the end view, then stops.
        if (!i_viewData.headerHasButtons() || numberOfHeaderButtons <= 0)
        {
            hideAllHeaderButtons(i_headerView);
            return;
        }

        int headerType = i_viewData.getHeaderType();

        boolean isRoundedButton = false;
        boolean isChainedButton = false;
        boolean hasImageAndTwoTextViews = false;
        boolean noBottomMargin = false;

        // Reset on every call so no row range from a previous header carries over.
        m_startIndex = 0;
        m_stopIndex = 0;
        m_buttonsRow = 0;

        boolean isLargeButton = false;
        boolean shouldHideTextViews = false;

        // Rebuilt from scratch each call, so entries always refer to the current header's buttons.
        m_headerButtonsTextViews.clear();

        // set first row
        if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) // special case for Location Details view
        {
            // Keeps list positions equal to button indices. Index 0 holds null, and this row then
            // appends the text views of buttons 1 to 4 in order.
            m_headerButtonsTextViews.add(null); // first button doesn't have a textview so
            // place null

            // start at index one, the first button is handled apart
            m_startIndex = 1;
            // Covers buttons 1 to 4. Button 0 is drawn outside these rows.
            m_stopIndex = m_startIndex + 4;

            isChainedButton = true; // hardcode some parameters for this case
            isRoundedButton = true;

            shouldHideTextViews = false;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
        {
            // This only ever shows the report container. It is left as it was when button 0 is of
            // another type.
            if (i_viewData.getHeaderButtonType(0) == UIGenericViewData.TGenericButtonType.EGBTSocialReports.ordinal() && m_navMenuReportButtonContainer != null)
            {
                m_navMenuReportButtonContainer.setVisibility(View.VISIBLE);

                if (i_viewData.headerButtonIsEnabled(0))
                    m_navMenuReportButtonContainer.setBackgroundResource(R.drawable.rounded_button_orange_background);
                else
                    m_navMenuReportButtonContainer.setBackgroundResource(R.drawable.rounded_button_gray_background);

                ImageView camImage = m_navMenuReportButtonContainer.findViewById(R.id.report_button);

                if (camImage != null)
                    camImage.setImageBitmap(i_viewData.getHeaderButtonImage(0));

                m_navMenuReportButtonContainer.setOnClickListener(view -> {
                    if (i_viewData != null && i_viewData.headerButtonIsEnabled(0))
                        i_viewData.didTapHeaderButton(0);
                });
            }

            // Row covers four indices: 7 to 10, or 8 to 11 when the reports button takes index 0.
            m_startIndex = getHeaderButtonsIndex(i_viewData, 7); // 7 is the base index

            m_stopIndex = m_startIndex + 4;

            isChainedButton = true;
            isLargeButton = true;
            shouldHideTextViews = true;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions.ordinal()) // search options view
        {
            // set up variables for chained button mode
            isChainedButton = true;
            shouldHideTextViews = true;
            noBottomMargin = true;
            isLargeButton = true;

            m_startIndex = getHeaderButtonsIndex(i_viewData, 7);

            if (numberOfHeaderButtons > 7)
                m_stopIndex = Math.max(m_startIndex + 5, numberOfHeaderButtons); // at least 5 buttons from the start index
            else
                m_stopIndex = numberOfHeaderButtons; // 7 or fewer buttons, render all of them
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults.ordinal()) // search results
        {
            m_startIndex = getHeaderButtonsIndex(i_viewData, 7);
            // Search results list every remaining button in the horizontal scroll row.
            m_stopIndex = numberOfHeaderButtons;

            isLargeButton = true;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal())
        {
            m_startIndex = 0;
            // A buttons array header shows all buttons, from index 0, in the scroll row.
            m_stopIndex = numberOfHeaderButtons;

            isLargeButton = true;
        }
        else
        {
            // Start and stop both stay 0 here. Neither the first nor the second row renders
            // anything, and their containers keep whatever visibility they had.
            isChainedButton = true;
            isRoundedButton = true;
        }

        // render first row
        renderHeaderButtons(i_viewData, i_headerView, m_buttonsRow, m_startIndex, m_stopIndex, isChainedButton, isRoundedButton, hasImageAndTwoTextViews,
                noBottomMargin, shouldHideTextViews, isLargeButton);

        // if no more buttons are left, hide rest of layout
        if (m_stopIndex >= numberOfHeaderButtons)
        {
            // This is reached when the first row was empty, for example search options with 7 or
            // fewer buttons.
            if (m_startIndex >= m_stopIndex)
                hideAllHeaderButtons(i_headerView); // special case where we can't construct any header buttons
            else
            {
                hideView(i_headerView, R.id.end);

                // hide both containers of the remaining rows
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_2), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_2));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_3), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_3));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_4), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_4));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_5), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_5));
                hideHeaderButtons((ConstraintLayout) i_headerView.findViewById(R.id.constraint_layout_buttons_container_6), (LinearLayout) i_headerView.findViewById(R.id.linear_layout_buttons_container_6));
            }
            return;
        }

        // set second row based on header type that is currently being displayed
        m_buttonsRow++;
        // The second row's range continues from the first row's stop index.
        if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal())
        {
            m_startIndex = m_stopIndex;
            m_stopIndex = numberOfHeaderButtons;
            // With 7 buttons and a start of 5, stop becomes 9. The row still spans four indices
            // although only two are below the count.
            if (numberOfHeaderButtons - m_startIndex < 4) // fewer than 4 buttons left, fill the row up to 4 buttons
            {
                m_stopIndex = m_startIndex + 4;
            }

            // Labels are hidden in this row, so it adds nothing to the text view list.
            shouldHideTextViews = true;
        }
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal())
        {
            m_startIndex = m_stopIndex;
            // Second row is three image-and-two-text buttons following the first row, for example
            // 11 to 13.
            m_stopIndex = m_startIndex + 3;

            hasImageAndTwoTextViews = true;
            isRoundedButton = true;
            shouldHideTextViews = false;
        }
        else
        {
            // Other header types keep the first row's style for the second row and hide the end
            // view.
            hideView(i_headerView, R.id.end);
        }

        // render second row
        renderHeaderButtons(i_viewData, i_headerView, m_buttonsRow, m_startIndex, m_stopIndex, isChainedButton, isRoundedButton, hasImageAndTwoTextViews,
                noBottomMargin, shouldHideTextViews, isLargeButton);

        // render further rows, at most four times, until renderNavigationMenuHeaderButtons returns false
        for (int i = 0; i < 4; i++)
        {
            if (!renderNavigationMenuHeaderButtons(i_viewData, i_headerView, headerType, numberOfHeaderButtons, isChainedButton, isRoundedButton,
                    hasImageAndTwoTextViews, noBottomMargin, shouldHideTextViews, isLargeButton))
                break;
        }
    }

    private void updateTopIconListViewFragment(CachedViewData i_viewData)
    {
        // The status image is replaced only for Location Details headers that have one. Otherwise
        // the previous image stays.
        if (withHeaderTopImageView != null && i_viewData.getHeaderType() == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()
                && (i_viewData.headerHasStatusImage()))
            withHeaderTopImageView.setImageBitmap(i_viewData.getHeaderStatusImg());
    }
}
