package com.cyvelio.android.map.slider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.cardview.widget.CardView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlidingUpPanelLayout.PanelState;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.CustomAdapter;
import com.cyvelio.android.mvc.CustomHeaderAdapter;
import com.cyvelio.android.mvc.ExpandableListAdapter;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.MergeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlideViewController {

    /**
     * This handler runs the delayed filter-change notifications.
     */
    private Handler m_uiHandler = GEMApplication.getInstance().getUIHandler();
    private int m_nInitialViewListSize;

    // for handling the android live cycle logic
    private boolean m_bCanExpandViewOnRefresh = true;
    private boolean isReloadingOnActivityInvisible;
    private List<Object> m_viewDataList = new ArrayList<Object>();
    private CachedViewData m_tempCachedViewData;
    private CachedViewData m_cachedViewData;
    private final static int BLUE_COLOR = Color.parseColor("#0678f4");

    private ImageView m_pagerTopImageView;
    private ImageView withHeaderTopImageView;
    private ImageView elevationProfileTopImageView;

    private CardView m_slideView;
    private SlidingUpPanelLayout m_slidingUpPaneLayout;
    private MergeAdapter m_adapter = null;
    private MainMapActivity m_parentActivity;


    /**
     * This method is used to update any text in the upper part of the ListView
     * fragment. By default it sets the logo picture and adds the back button to the
     * list view fragment.
     */
    public void updateTopViewListViewFragment(RelativeLayout transparentContainer, ListView listView,
                                              final CachedViewData data) {
        // A null data leaves the header untouched.
        if (data == null) {
            return;
        }

        int headerType = data.getHeaderType();
        // default header view
        if (headerType == UIGenericViewData.THeaderType.EHTButtonsArray.ordinal()
                || headerType == UIGenericViewData.THeaderType.EHTUnknown.ordinal()) {
            // setting the go back button
            setExitBackButton(transparentContainer);

            withHeaderTopImageView = (ImageView) transparentContainer
                    .findViewById(R.id.logo_picture_location);

            // other header view
        } else if (headerType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()) {

            locationTitleTextView = (TextView) transparentContainer
                    .findViewById(R.id.location_name_textview);
            withHeaderTopImageView = (ImageView) transparentContainer
                    .findViewById(R.id.logo_picture_location);

            setExitBackButton(transparentContainer);

            directionsButtonHeader = (ImageView) transparentContainer
                    .findViewById(R.id.button_slide_right);

            if (directionsButtonHeader != null) {
                // Header button 0 supplies both the image and the tap action of the directions
                // button.
                directionsButtonHeader.setImageBitmap(data.getHeaderButtonImage(0));
                directionsButtonHeader.setColorFilter(BLUE_COLOR);
                RelativeLayout directionsContainer = (RelativeLayout) transparentContainer
                        .findViewById(R.id.directions_button_container);
                if (directionsContainer != null) {
                    directionsContainer.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            data.didTapHeaderButton(0);
                        }
                    });
                    // The background drawable follows the day or night theme active at this call.
                    directionsContainer.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.drawable.slider_rounded_button_background_night
                            : R.drawable.slider_rounded_button_background_day);
                }
            }

            updateHeaderTitleListViewFragment(data, isInLandscape());
            updateTopIconListViewFragment(data);

        }
        // in case the navigation menu is on
        else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()
                || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                .ordinal()
                || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                .ordinal()) {

            boolean bIsDefault = headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault
                    .ordinal();
            boolean bIsSearchOptions = headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                    .ordinal();
            boolean bIsSearchResults = headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                    .ordinal();
            boolean bIsLTRScript = UIUtils.IS_LTR_SCRIPT;

            withHeaderTopImageView = (ImageView) transparentContainer
                    .findViewById(R.id.logo_picture_location);

            m_navMenuReportButtonContainer = (LinearLayout) transparentContainer
                    .findViewById(R.id.report_button_container);
            // In right-to-left scripts the text and unit view ids are swapped, so each "Text"
            // field holds the view laid out as the unit and the reverse. The rest of this method
            // relies on that pairing.
            m_navMenuETAText = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.eta_text) : transparentContainer
                        .findViewById(R.id.eta_unit));
            m_navMenuETAUnit = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.eta_unit) : transparentContainer
                        .findViewById(R.id.eta_text));
            m_navMenuTripDurationText = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.trip_duration_text) : transparentContainer
                        .findViewById(R.id.trip_duration_unit));
            m_navMenuTripDurationUnit = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.trip_duration_unit) : transparentContainer
                        .findViewById(R.id.trip_duration_text));
            m_navMenuDistanceText = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.distance_text) : transparentContainer
                        .findViewById(R.id.distance_unit));
            m_navMenuDistanceUnit = (TextView) (bIsLTRScript ? transparentContainer
                    .findViewById(R.id.distance_unit) : transparentContainer
                        .findViewById(R.id.distance_text));

            // take the initial text sizes from the XML
            if (!bIsLTRScript) {
                // For right-to-left scripts the ETA text field is the eta_unit view, so its XML
                // size is the small one. The sizes are read crosswise and then set again so every
                // number gets the big size and every unit the small one. COMPLEX_UNIT_PX is used
                // because getTextSize returns pixels.
                m_navSmallTextSize = m_navMenuETAText.getTextSize();
                m_navBigTextSize = m_navMenuETAUnit.getTextSize();

                m_navMenuETAText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
                m_navMenuETAUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
                m_navMenuTripDurationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
                m_navMenuTripDurationUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
                m_navMenuDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navBigTextSize);
                m_navMenuDistanceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_navSmallTextSize);
            } else {
                m_navSmallTextSize = m_navMenuETAUnit.getTextSize();
                m_navBigTextSize = m_navMenuETAText.getTextSize();
            }

            m_navMenuSearchBarContainer = (LinearLayout) transparentContainer
                    .findViewById(R.id.search_bar_container);
            m_navMenuCancel = (Button) transparentContainer.findViewById(R.id.cancel);
            m_navMenuSearch = (EditText) transparentContainer.findViewById(R.id.search);

            // Only one of the three stages is rendered, matching the header type.
            if (bIsDefault) {
                adjustNavInfoTextsSizes();
                updateNavigationMenuHeader();
            } else if (bIsSearchOptions) {
                updateSearchOptionsHeader(data, listView);
            } else if (bIsSearchResults) {
                updateSearchResultsHeader(data, listView);
            }

            if (m_navMenuCancel != null) {
                // The label and the tap action both come from header button 6 as resolved by
                // getHeaderButtonsIndex.
                m_navMenuCancel.setText(data.getHeaderButtonLabel(getHeaderButtonsIndex(data, 6)));
                m_navMenuCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        didTapNavigationMenuCancelButton(data);
                    }
                });
            }

            if (m_navMenuSearch != null) {

                if (listView != null) {
                    listView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ((InputMethodManager) m_parentActivity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(m_navMenuSearch.getWindowToken(), 0);
                            // Returning false keeps the list's own scrolling and clicks working
                            // after the keyboard is hidden.
                            return false;
                        }
                    });
                }

                m_parentActivity.setFieldImeOptions(m_navMenuSearch);
                m_parentActivity.setEditTextIcons(m_navMenuSearch, data.getFilterIconId(), true);
                m_navMenuSearch.setText(data.getFilter());
                m_navMenuSearch.setHint(data.getFilterHint());
                // The 5-unit padding goes on the leading side for the script direction.
                if (UIUtils.IS_LTR_SCRIPT) {
                    m_navMenuSearch.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
                } else {
                    m_navMenuSearch.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);
                }
                // In night mode the text color is left as is and only the background changes.
                if (!ThemeManager.areNightColorsSet()) {
                    m_navMenuSearch.setTextColor(Color.DKGRAY);
                } else {
                    m_navMenuSearch.setBackground(m_parentActivity.getResources().getDrawable(
                            R.drawable.rounded_edge_background_night));
                }

                // The listeners are attached through runOnUIThread so they are added on the UI
                // thread.
                AppUtils.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        m_navMenuSearch.setOnEditorActionListener(new OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // A hardware Enter sends a down and an up event. Only the down
                                // event submits; the up event for Enter is consumed so the submit
                                // runs once.
                                if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                                    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                                }

                                // A null event means the action came from the soft keyboard's
                                // action button, so it is treated as a submit just like
                                // IME_ACTION_SEARCH.
                                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null)
                                        || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                    // The keyboard is hidden only when the data reports true. The
                                    // action is consumed in both cases.
                                    boolean bDoNotLockHub = data.onPushKeyboardSubmitButton();
                                    if (bDoNotLockHub) {
                                        ((InputMethodManager) m_parentActivity
                                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }

                                    return true;
                                }
                                return false;
                            }
                        });

                        m_navMenuSearch.addTextChangedListener(new TextWatcher() {

                            // The first beforeTextChanged after this watcher is attached does not
                            // stop the image loader. Only later changes do.
                            boolean m_bFirstTime = true;

                            class TextChangeNotifier implements Runnable {

                                TextChangeNotifier(CharSequence s) {
                                    charSequence = s;
                                }

                                @Override
                                public void run() {
                                    String szNewFilterText = charSequence.toString();
                                    data.didChangeFilterValue(szNewFilterText);
                                    // Clearing the pending notifier lets the next text change
                                    // schedule a new one.
                                    m_notifier = null;

                                    // If the filter text is reset while the panel is
                                    // collapsed, tap the cancel header button
                                    if (szNewFilterText != null && szNewFilterText.equals("")
                                            && m_slidingUpPaneLayout.getPanelState() == PanelState.COLLAPSED
                                            && m_cachedViewData != null) {
                                        m_cachedViewData
                                        .didTapHeaderButton(getHeaderButtonsIndex(m_cachedViewData, 6));
                                    }
                                }

                                public void setCharSequence(CharSequence s) {
                                    charSequence = s;
                                }

                                public void start() {
                                    // delay makes sure only one request being sent,
                                    // while a common continuous editing is in action
                                    m_uiHandler.postDelayed(this, 100);
                                }

                                private CharSequence charSequence;
                            }

                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                                // Skip the first change; on later changes stop the running image loading tasks.
                                if (!m_bFirstTime) {
                                    data.stopImageLoader();
                                } else {
                                    m_bFirstTime = false;
                                }
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Debounce: while a notifier is pending only its text is replaced,
                                // so one didChangeFilterValue goes out 100 ms after the first
                                // keystroke of a burst, with the latest text. For example, typing
                                // "a" then "b" within 100 ms sends a single "ab".
                                if (m_notifier != null)
                                    m_notifier.setCharSequence(s);
                                else
                                    (m_notifier = new TextChangeNotifier(s)).start();
                                int iconResID = data != null ? data.getFilterIconId() : 0;
                                boolean bIsEmpty = s == null || s.length() == 0;

                                m_parentActivity.setEditTextIcons(m_navMenuSearch, iconResID, bIsEmpty);
                            }

                            private TextChangeNotifier m_notifier = null;
                        });

                        setSearchBoxOnTouchListener(m_navMenuSearch, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The header type is read at tap time, not when the listener is
                                // set, so a stage change made after setup is respected.
                                int headerType = data.getHeaderType();
                                // If the nav menu is in "default" stage and the search box clicked
                                if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {

                                    // Nav menu goes to "Search Options" stage
                                    updateSearchOptionsHeader(data, listView);

                                    // filter search categories will be shown
                                    data.didTapFilter();
                                } else if (headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchOptions
                                        .ordinal()
                                        || headerType == UIGenericViewData.THeaderType.EHTNavigationMenuSearchResults
                                        .ordinal()) {
                                    // If the nav menu is already at "Search Options" stage expand the view
                                    if (m_slidingUpPaneLayout.getPanelState() != PanelState.EXPANDED)
                                        m_slidingUpPaneLayout.setPanelState(PanelState.EXPANDED);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * This method should be called on the onResume method of the main
     * {@link MainMapActivity}. It is used to refresh all the fragments if a new fragment is on
     * the stack.
     */
    public void reloadDataOnResume() {

        // A reload runs only when one was flagged while the activity was invisible. The flag is
        // cleared even when there is no cached data or no list view, so a pending reload is
        // dropped rather than retried.
        if (isReloadingOnActivityInvisible) {
            if (m_tempCachedViewData != null) {
                boolean bIsLandscape = isInLandscape();
                ListView listView = (ListView) m_parentActivity.findViewById(R.id.list_view);
                if (listView != null) {
                    updateSlider(listView, m_tempCachedViewData, bIsLandscape);
                }
            }
            isReloadingOnActivityInvisible = false;
        }
        // Each resume allows expansion on refresh again.
        m_bCanExpandViewOnRefresh = true;
    }

    /**
     * Sets the number of views which are going to be present in the
     * {@link CachedViewData} list before calling onResume method.
     */
    public void initializeCachedViewDataListForOnResumeCall() {
        // This records the list size as it is at this call, for comparison after onResume.
        m_nInitialViewListSize = m_viewDataList.size();
    }

    /**
     * This method returns the rectangle where the logo picture is to be
     * displayed in the global coordinate system (takes into account the
     * scroll).
     */
    public Rect getTopLogoRect() {
        Rect logoRect = new Rect();
        ImageView logo;
        String currentFragmentID = m_parentActivity.getCurrentFragment();

        // With no current fragment an empty Rect is returned, not null.
        if (currentFragmentID == null || currentFragmentID.length() <= 0)
            return logoRect;

        Rect visibleRect = new Rect();
        logo = null;
        // Fragment ids are matched as exact strings. Any other id leaves logo null, and the empty
        // Rect is returned.
        if (currentFragmentID.equals("ListViewFragment")) {
            logo = withHeaderTopImageView;
        } else if (currentFragmentID.equals("ElevationProfileFragment")) {
            logo = elevationProfileTopImageView;
        } else if (currentFragmentID.equals("PagerFragment")) {
            logo = m_pagerTopImageView;
        }

        if (logo != null) {
            logo.getGlobalVisibleRect(visibleRect);

            if (isInLandscape()) {
                // Example: slider width 600 gives a middle of 300. An image spanning 100..200 has
                // a middle of 150, so the rect is shifted by +150 to 250..350.
                final int middleOfTheSlider = m_slideView.getWidth() / 2;
                final int middleOfImageViewX = (visibleRect.left + visibleRect.right) / 2;
                // In landscape the image view is centered horizontally on the slider
                if (middleOfTheSlider != middleOfImageViewX)
                    visibleRect.offset(middleOfTheSlider - middleOfImageViewX, 0);
            }
            int locationLogoFrameThickness = UIUtils.getSizeInPixelsFromMM(2); // 2mm

            int locationLogoSize = UIUtils.SliderHeights.locationLogoSize.size;
            // The rect is built from the visible top-left corner plus the full logo size, not from
            // the visible size, and grown by the frame thickness. Example with a frame of 12 px, a
            // size of 80 and a corner of (100,50): left 88, right 192, top 38.
            logoRect.left = visibleRect.left - locationLogoFrameThickness;
            logoRect.right = visibleRect.left + locationLogoSize + locationLogoFrameThickness;
            logoRect.top = visibleRect.top - locationLogoFrameThickness;
            // The bottom gets the frame margin only when the visible rect is square. If the logo
            // is clipped, so width differs from height, the margin is left off. With the numbers
            // above the bottom is 142 when square and 130 when clipped.
            logoRect.bottom = visibleRect.top + locationLogoSize
                    + (visibleRect.width() != visibleRect.height() ? 0 : locationLogoFrameThickness);

            // On API 17 and below, outside full screen mode, the rect is moved up by the status
            // bar height.
            if (Build.VERSION.SDK_INT <= 17 && !GEMApplication.getInstance().isFullScreenMode())
                logoRect.offset(0, -m_parentActivity.getStatusBarHeight());
        }

        return logoRect;
    }

    /**
     * This method sets the ListView's adapter.
     */
    public MergeAdapter setAdapterForListView(ListView listView, CachedViewData data, long nativePtr,
                                              Activity activity) {
        // - check preconditions
        if ((data == null) || (listView == null))
            return null;

        // A new adapter replaces any earlier one, and this instance is the one registered with the
        // native pointer. updateListView later refills it rather than swapping it out.
        m_adapter = new MergeAdapter();

        JNI_Callbacks.registerMapCachedViewData(nativePtr, data);

        JNI_Callbacks.registerMapCurrentAdapter(nativePtr, m_adapter);

        activity.registerForContextMenu(listView);

        // to make the item from the list clickable
        setListViewItemClickListener(listView);

        // The data is reloaded before the list is built, so updateListView reads fresh updated
        // data.
        data.reloadData();

        updateListView(data, listView);

        return m_adapter;
    }

    private void updateListView(CachedViewData data, ListView listView) {
        // - check preconditions
        if ((listView == null) || (data == null))
            return;

        // Expandable data is shown through ExpandableListAdapter and returns before m_adapter is
        // touched.
        final boolean isExpandable = data.isExpandable();

        MergeAdapter adapter = null;

        CachedViewData.CachedViewDataUpdate updatedData = data.getUpdatedData();
        if (updatedData != null) {

            // Flat lists get one CustomAdapter per chapter, optionally preceded by a header
            // adapter. They are collected into a temporary MergeAdapter and then copied into
            // m_adapter.
            if (!isExpandable) {
                boolean bAreColorsNightMode = ThemeManager.areNightColorsSet();

                boolean bFixedSize = (data.getStyleType() == UIGenericViewData.TViewStyle.EVSGroupedResized);
                boolean bChainedAdapter = (data.getStyleType() == UIGenericViewData.TViewStyle.EVSGroupedResized);
                adapter = new MergeAdapter();

                for (int iChapter = 0; iChapter < updatedData.getChaptersCount(); iChapter++) {
                    CustomAdapter customAdapter = new CustomAdapter(m_parentActivity, data,
                            iChapter, bFixedSize, bChainedAdapter, bAreColorsNightMode);

                    String chapterTitle = updatedData.getChapterTitle(iChapter);
                    // Chapters with an empty title get no header, unless the style is
                    // EVSGroupedResized. With that style every chapter gets a header.
                    if ((chapterTitle.length() > 0) || bChainedAdapter) {
                        adapter.addAdapter(new CustomHeaderAdapter(m_parentActivity, chapterTitle, bChainedAdapter,
                                data, iChapter));
                    }
                    adapter.addAdapter(customAdapter);
                }
            } else if (listView instanceof ExpandableListView) {
                // The updated data is folded into the cached data before the adapter is built,
                // because the adapter reads from data. The expand and collapse loop restores each
                // chapter's saved state.
                data.updateCachedData(updatedData);
                data.clearUpdatedData();

                ExpandableListAdapter customExpendibleListAdapter = new ExpandableListAdapter(
                        m_parentActivity, data);
                ExpandableListView expandableListView = (ExpandableListView) listView;
                expandableListView.setAdapter(customExpendibleListAdapter);
                for (int i = 0; i < data.getChaptersCount(); i++) {
                    if (data.isChapterExpanded(i))
                        expandableListView.expandGroup(i);
                    else
                        expandableListView.collapseGroup(i);
                }
            }

            boolean isFastScrollEnabled;
            // Fast scroll is turned on only when it is both supported and enabled.
            isFastScrollEnabled = updatedData.getSupportFastScroll()
                    && updatedData.getIsFastScrollEnabled();
            listView.setFastScrollEnabled(isFastScrollEnabled);
        }

        if (isExpandable)
            return;

        // When the controller holds its own cached data, the update goes into it instead of into
        // the data passed in.
        if (m_cachedViewData != null) {
            m_cachedViewData.updateCachedData(updatedData);
            m_cachedViewData.clearUpdatedData();
        } else {
            data.updateCachedData(updatedData);
            data.clearUpdatedData();
        }

        // The registered m_adapter instance is kept and only its contents are replaced, then it is
        // reattached and notified.
        m_adapter.removeData();
        m_adapter.addAllData(adapter);

        listView.setAdapter(m_adapter);

        m_adapter.notifyDataSetChanged();
        // The temporary adapter is emptied once its contents have been copied into m_adapter.
        adapter.removeData();
    }

    // TOP PART OF SLIDER *************************************************************************

    private TextView locationTitleTextView;
    private ImageView directionsButtonHeader;

    // NAVIGATION MENU HEADER *********************************************************************

    private LinearLayout m_navMenuReportButtonContainer;
    private TextView m_navMenuETAText;
    private TextView m_navMenuETAUnit;
    private TextView m_navMenuTripDurationText;
    private TextView m_navMenuTripDurationUnit;
    private TextView m_navMenuDistanceText;
    private TextView m_navMenuDistanceUnit;

    private LinearLayout m_navMenuSearchBarContainer;
    private Button m_navMenuCancel;
    private EditText m_navMenuSearch;

    // the first set of text sizes is taken from the XML
    float m_navSmallTextSize;
    float m_navBigTextSize;
}
