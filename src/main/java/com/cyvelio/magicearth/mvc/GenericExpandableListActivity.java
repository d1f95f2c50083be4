/*
 * Shows a list screen described by a serialized view description passed in the launching intent,
 * and forwards user input on it to a CachedViewData built from that description. Expandable views
 * show chapters as groups in an ExpandableListView. Other views are switched by reloadData to a
 * flat ListView, built from a merge of optional chapter headers and per-chapter adapters. Live
 * instances sit in a static map keyed by view id, and the cached data and adapter are registered
 * with JNI_Callbacks under the same id until onDestroy. Taps, long presses, hardware keys, filter
 * typing and keyboard submit all end in calls on the cached view data. When onCreate bails out
 * early, the fields stay null and the null checks elsewhere turn the other paths into no-ops.
 */
package com.cyvelio.magicearth.mvc;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.util.ThemeManager;
import com.cyvelio.magicearth.util.UIUtils;
import com.cyvelio.magicearth.widgets.MergeAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs in one of two list modes chosen by data.isExpandable(): adapter and mGenericList serve the
 * expandable mode, and mergeAdapter and m_GenericList serve the flat mode.
 */
public class GenericExpandableListActivity extends R66GenericActivity {

    /**
     * Keyed by view id, so a second screen for the same id replaces the first one's entry.
     * onDestroy removes the entry only while it still points at the dying instance.
     */
    static Map<Long, GenericExpandableListActivity> instancesMap = new HashMap<Long, GenericExpandableListActivity>();

    ExpandableListAdapter adapter;
    /**
     * Created on the first reloadData call and kept for the activity's life; each reload swaps its
     * contents rather than replacing the object.
     */
    MergeAdapter mergeAdapter;

    /**
     * Taken from the generic_expandable_activity layout; it is not used again after reloadData
     * replaces the content view.
     */
    ExpandableListView mGenericList;

    UIGenericViewData data;
    CachedViewData cachedViewData;

    /**
     * Key for every JNI_Callbacks registration; copied from data in onCreate so that onDestroy can
     * unregister with it.
     */
    private long mViewId;

    boolean hasStatusIValue; 	// only used in the initialization of CachedViewData and CustomAdapter.
    /**
     * Stays null until reloadData inflates the generic_activity layout; it then doubles as the
     * flag that the one-time flat-list setup is done.
     */
    ListView m_GenericList;

    private LinearLayout mGenericActivityTopContainer;

    /**
     * The chapter and index of the last long-pressed item; a long press on a header leaves both
     * unchanged.
     */
    int selectedChapter;
    int selectedItem;

    @Override
    public void onCreate(Bundle icicle) {
        // super.onCreate must still run, because Android requires it, but no layout or fields are
        // set up; onResume repeats this same check.
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
            super.onCreate(icicle);
            return;
        }

        // activityId falls back to -1 when the extra is absent.
        data = (UIGenericViewData) getIntent().getSerializableExtra("r66.viewId");
        hasStatusIValue = getIntent().getBooleanExtra("hasStatusIValue", false);
        long activityId = getIntent().getLongExtra("r66.activityId", -1);

        // Without a view description the screen is started bare, just as when the engine is not
        // ready.
        if (data == null) {
            super.onCreate(icicle);
            return;
        }

        // icicle is null on a first launch; a fresh Bundle lets the style ordinal be stored before
        // the bundle reaches super.onCreate.
        if (icicle == null) {
            icicle = new Bundle();
        }

        icicle.putInt("r66.activity.type", data.getStyleType().ordinal());

        super.onCreate(icicle);
        addActivityToStack(activityId, this);

        // Makes this instance the one getInstance returns for its view id.
        instancesMap.put(data.getViewId(), this);

        setContentView(R.layout.generic_expandable_activity);

        mGenericList = (ExpandableListView) findViewById(R.id.generic_activity_expandable_list);

        mViewId = data.getViewId();

        cachedViewData = new CachedViewData(data, hasStatusIValue, false);

        adapter = new ExpandableListAdapter(getBaseContext(), cachedViewData);

        setTitle(cachedViewData.getTitle());

        // Both registrations use mViewId; onDestroy undoes them only if the cached data registered
        // for that id is still this instance's.
        JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
        JNI_Callbacks.registerExpandableAdapter(mViewId, adapter);

        // The list setup is posted to the UI handler, so it runs after onCreate has returned.
        setGenericListView();

        mGenericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);

        // The filter bar is built only when the layout has the top container and the view data
        // supports filtering.
        if (mGenericActivityTopContainer != null && cachedViewData.supportsFiltering()) {
            setTopAndBottomContainers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already run, so this guard only skips the refresh.
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
            return;
        }

        if (cachedViewData != null) {
            // Re-attached on each resume, because onDestroy detaches it with setActivity(null).
            cachedViewData.setActivity(this);

            // Expandable views reload on every resume and fold the update into the cache. Flat
            // views reload only while no chapters are cached, otherwise keeping what they have.
            if (data != null && data.isExpandable()) {
                cachedViewData.reloadData();
                cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
                cachedViewData.clearUpdatedData();
            } else {
                if (cachedViewData.getChaptersCount() == 0) {
                    cachedViewData.reloadData();
                }
            }
        }

        // Only the adapter for the current mode is notified; in flat mode mergeAdapter is null
        // until reloadData has run once.
        if (data != null && data.isExpandable()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (mergeAdapter != null) {
            mergeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cachedViewData != null) {
            // A later instance with the same view id may have replaced the registration, so only
            // this instance's own cached data is unregistered.
            if (cachedViewData == JNI_Callbacks.getCachedViewData(mViewId)) {
                JNI_Callbacks.unregisterMapCachedViewData(mViewId);
                JNI_Callbacks.unregisterExpandableAdapter(mViewId);
            }
            // Close is reported to the view data only when the inherited notifyCloseView() returns
            // true. Release and detach happen either way.
            if (notifyCloseView()) {
                cachedViewData.notifyCloseView();
            }

            cachedViewData.releaseMVC();
            cachedViewData.setActivity(null);
        }

        if (data != null && instancesMap.get(data.getViewId()) == this) {
            instancesMap.remove(data.getViewId());
        }
        removeActivityFromStack(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                handled = onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal());
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                handled = onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal());
                break;
            }
            case KeyEvent.KEYCODE_SEARCH: {
                handled = onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal());
                break;
            }
        }

        if (handled) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean isThemable() {
        return true;
    }

    private boolean onHardwareButtonPressed(int button) {
        return cachedViewData != null ? cachedViewData.onHardwareButtonPressed(button) : false;
    }

    /**
     * Returns null when no instance is registered for the id, including after that instance is
     * destroyed.
     */
    public static GenericExpandableListActivity getInstance(long viewId) {
        return instancesMap.get(viewId);
    }

    private void setGenericListView() {
        // The runnable reads the fields when it runs, not when it is posted.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mGenericList != null) {
                    // Fast scroll is on only when the data both supports it and has it enabled; a
                    // null cache leaves it off.
                    if (cachedViewData == null
                            || !cachedViewData.supportFastScroll()
                            || !cachedViewData.isFastScrollEnabled()) {
                        mGenericList.setFastScrollEnabled(false);
                    } else {
                        mGenericList.setFastScrollEnabled(true);
                    }

                    mGenericList.setAdapter(adapter);
                    // Group and child positions are passed on as chapter and item. Returning true
                    // consumes the click.
                    mGenericList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                    int childPosition, long id) {
                            R66Log.debug(this,
                                    "GenericExpandableListActivity.setOnChildClickListener(): onTap, chapter = "
                                            + groupPosition + " | item = " + childPosition);
                            if (cachedViewData != null) {
                                cachedViewData.onTap(groupPosition, childPosition);
                            }
                            return true;
                        }
                    });
                    if (data != null) {
                        // The initial expansion state of each group is copied from the view
                        // description, one chapter at a time.
                        for (int i = 0; i < data.getChaptersCount(); ++i) {
                            if (data.isChapterExpanded(i)) {
                                mGenericList.expandGroup(i);
                            } else {
                                mGenericList.collapseGroup(i);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setTopFilterBar(final EditText searchBoxET) {
        // Given null, the search box comes from a freshly inflated filter bar that is later added
        // to the top container. Given the action-bar box, that box is wired instead and the
        // inflated bar is discarded.
        R66Application.getInstance().getUIHandler().post(new Runnable() {

            @Override
            public void run() {
                EditText searchBox = null;
                RelativeLayout filterBar = (RelativeLayout) getLayoutInflater().inflate(
                        R.layout.generic_activity_filtering_bar, null, false);
                if (searchBoxET == null) {
                    if (filterBar != null) {
                        searchBox = (EditText) filterBar.findViewById(R.id.filter_bar_search_box);
                    }
                } else {
                    searchBox = searchBoxET;
                }

                if (searchBox != null) {
                    searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            // A non-down Enter event is consumed without submitting. A null event
                            // submits whatever the action id is, and so do the search action and
                            // an Enter key-down.
                            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                                switch (event.getKeyCode()) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        handled = true;
                                }
                            } else {
                                // 3 - IME_ACTION_SEARCH
                                if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null
                                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                    genericKeyboardSubmitButtonClicked();

                                    // The soft keyboard is hidden after each submit.
                                    InputMethodManager imm = (InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE));
                                    if (imm != null && v != null) {
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                    handled = true;
                                }
                            }
                            return handled;
                        }
                    });

                    final EditText text = searchBox;
                    searchBox.addTextChangedListener(new TextWatcher() {
                        private TextChangeNotifier notifier = null;

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // The image loader is stopped before every edit, even when the filter
                            // call that follows is still pending.
                            cachedViewData.stopImageLoader();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Debounces the filter: the first change schedules a notifier for 100
                            // ms later, and changes made before it runs only replace its text.
                            // Typing "a", "ab", "abc" inside 100 ms gives one
                            // didChangeFilterValue("abc") call.
                            if (notifier != null) {
                                notifier.setCharSequence(charSequence);
                            } else {
                                notifier = new TextChangeNotifier(charSequence);
                                notifier.start();
                            }

                            // The clear icon sits in the right-hand drawable slot (index 2), which
                            // the touch listener below checks; it is shown only when there is
                            // text.
                            if (charSequence == null || charSequence.length() <= 0) {
                                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs__ic_search, 0, 0, 0);
                            } else {
                                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs__ic_search, 0,
                                        R.drawable.abs__ic_clear_normal, 0);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (mGenericList != null) {
                                // Re-syncs fast scroll after each edit, using supportFastScroll
                                // and isFastScrollEnabled.
                                if (!cachedViewData.supportFastScroll() || !cachedViewData.isFastScrollEnabled()) {
                                    mGenericList.setFastScrollEnabled(false);
                                } else {
                                    mGenericList.setFastScrollEnabled(true);
                                }
                            }
                        }

                        // Sends the filter value to the view data after a short delay.
                        class TextChangeNotifier implements Runnable {

                            private CharSequence charSequence;

                            TextChangeNotifier(CharSequence charSequence) {
                                this.charSequence = charSequence;
                            }

                            public void setCharSequence(CharSequence charSequence) {
                                this.charSequence = charSequence;
                            }

                            @Override
                            public void run() {
                                cachedViewData.didChangeFilterValue(this.charSequence.toString());
                                // Clearing the field lets the next change schedule a new notifier.
                                notifier = null;
                            }

                            public void start() {
                                R66Application.getInstance().getUIHandler().postDelayed(this, 100);
                            }
                        }
                    });

                    searchBox.setVisibility(View.VISIBLE);

                    // Right-side buttons are moved into the action bar's custom view beside the
                    // search box. The box gets a weight of 1 when it has no layout params, and its
                    // right margin is zeroed in either case.
                    if (cachedViewData.hasButtons(UIGenericViewData.EButtonsPosition.EBPRight.ordinal())) {
                        int rightButtonsCount = cachedViewData.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPRight.ordinal());
                        if (rightButtonsCount > 0 && getSupportActionBar() != null) {
                            LinearLayout ll = (LinearLayout) getSupportActionBar().getCustomView();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchBox.getLayoutParams();
                            if (lp == null) {
                                lp = new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                            }
                            lp.rightMargin = 0;
                            searchBox.setLayoutParams(lp);

                            addTopButtonsToView(ll, cachedViewData, UIGenericViewData.EButtonsPosition.EBPRight.ordinal(), rightButtonsCount);

                        }
                    }
                    // Only the inflated bar gets the search icon and hint, and only the inflated
                    // bar is added to the top container; the action-bar box was set up by
                    // addFitleringToActionBar.
                    if (searchBoxET == null) {
                        searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs__ic_search, 0, 0, 0);
                        searchBox.setHint(cachedViewData.getFilterHint());
                        mGenericActivityTopContainer.addView(filterBar);
                    }

                    // place the cursor at the end of the currently set value.
                    if (getResources() != null && getResources().getConfiguration() != null
                            && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (searchBox.getText() != null && !searchBox.getText().toString().isEmpty()) {
                            searchBox.setSelection(searchBox.getText().length());
                        }
                    } else {
                        // In landscape the keyboard is also hidden, but only when the box already
                        // holds text.
                        if (searchBox.getText() != null && !searchBox.getText().toString().isEmpty()) {
                            searchBox.setSelection(searchBox.getText().length());
                            hideKeyboard(getCurrentFocus());
                        }
                    }
                    searchBox.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // a touch on the right (clear) drawable empties the search box
                                Drawable drawablesSearch[] = text.getCompoundDrawables();
                                if (drawablesSearch != null && drawablesSearch.length > 2
                                        && drawablesSearch[2] != null && drawablesSearch[2].getBounds() != null) {
                                    // The clear icon's hit zone is 2.5 icon widths back from the
                                    // right edge. With a 24 px icon and getWidth() of 1000, any
                                    // touch at x ≥ 940 empties the box.
                                    if (event.getX() >= text.getWidth() - 2.5f
                                            * drawablesSearch[2].getBounds().width()) {
                                        // Emptying the box runs the text watcher, so the clear
                                        // icon goes away and an empty filter is sent through the
                                        // debounce.
                                        text.setText("");
                                    }
                                }
                            }
                            // Returning false lets the EditText handle the touch normally,
                            // including focus and cursor placement.
                            return false;
                        }
                    });
                }
            }
        });
    }

    private void genericKeyboardSubmitButtonClicked() {
        cachedViewData.onPushKeyboardSubmitButton();
    }

    private void setTopAndBottomContainers() {
        // The list is pinned to the top with wrap-content height; for every style except dialogs
        // it is also pinned to the bottom, so it fills the screen.
        RelativeLayout.LayoutParams genericListParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        genericListParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mGenericActivityTopContainer.setVisibility(View.GONE);

        EditText searchBox = null;

        // With no current filter the title is used as a hint. An empty filter with a title of
        // "Places" gives a search box showing "Places" as its hint.
        String filter = cachedViewData.getFilter();
        boolean asHint = false;
        if (filter == null || filter.isEmpty()) {
            filter = cachedViewData.getTitle();
            asHint = true;
        }

        searchBox = addFitleringToActionBar(filter, asHint);
        setTopFilterBar(searchBox);

        if (data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog) {
            genericListParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (mGenericList != null) {
            mGenericList.setLayoutParams(genericListParam);
        }
    }

    public void reloadData(final CachedViewData cachedViewData) {
        // Applies only to flat views. The parameter shadows the field: the update is read from the
        // parameter, while the field's cache is the one updated and cleared.
        if (data == null || data.isExpandable() || cachedViewData == null) {
            return;
        }

        UIGenericViewData.TViewStyle activityStyle = data.getStyleType();
        if (mergeAdapter == null) {
            mergeAdapter = new MergeAdapter();
        }

        // set custom elements
        if (m_GenericList == null) {
            setContentView(R.layout.generic_activity);
            m_GenericList = (ListView) findViewById(R.id.generic_activity_custom_list);

            if (m_GenericList == null) {
                return;
            }
            JNI_Callbacks.registerMapCurrentAdapter(mViewId, mergeAdapter);

            // Grouped styles and lists that dim while filtering drop the dividers and get
            // bigPadding on both sides.
            if (activityStyle == UIGenericViewData.TViewStyle.EVSGrouped || data.dimListWhenFiltering()) {
                m_GenericList.setDivider(null);
                m_GenericList.setClipToPadding(true);
                m_GenericList.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0,
                        UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
            }
            this.registerForContextMenu(m_GenericList);

            m_GenericList.setAdapter(mergeAdapter);
            m_GenericList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {
                    // Merged positions include header rows; those are not CachedViewData.Item and
                    // so are ignored.
                    Object objItem = mergeAdapter.getItem(position);
                    if (objItem != null && objItem instanceof CachedViewData.Item) {
                        CachedViewData.Item item = (CachedViewData.Item) objItem;
                        cachedViewData.onTap(item.chapter, item.index);
                    }
                }
            });

            m_GenericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Object objItem = mergeAdapter.getItem(i);
                    if (objItem != null && objItem instanceof CachedViewData.Item) {
                        CachedViewData.Item item = (CachedViewData.Item) objItem;
                        selectedChapter = item.chapter;
                        selectedItem = item.index;

                        // items with actions let the long click through
                        if (data != null && data.getItemActionsCount(selectedChapter, selectedItem) > 0) {
                            return false;
                        }
                    }

                    return true;
                }
            });

            setListScrollListener(m_GenericList, (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        }

        // Built fresh on each reload, then copied into the long-lived mergeAdapter below.
        MergeAdapter merge_adapter = new MergeAdapter();
        boolean groupedStyle = (activityStyle == UIGenericViewData.TViewStyle.EVSGrouped);
        boolean themeColorNight = ThemeManager.areNightColorsSet();

        if (cachedViewData.getUpdatedData() != null) {
            for (int i = 0; i < cachedViewData.getUpdatedData().getChaptersCount(); i++) {
                // Each chapter contributes an optional header followed by its items. Chapter
                // titles "Home" and "  " give header, list, list.
                CustomAdapter list_adapter = new CustomAdapter(this, cachedViewData, i, hasStatusIValue, groupedStyle,
                        themeColorNight);

                // only add the header if title is non-empty
                if (cachedViewData.getUpdatedData().getChapterTitle(i).trim().length() > 0) {
                    merge_adapter.addAdapter(new HeaderAdapter(GenericExpandableListActivity.this,
                            R.layout.generic_list_header, cachedViewData.getUpdatedData().getChapterTitle(i),
                            groupedStyle));
                }

                merge_adapter.addAdapter(list_adapter);
            }
        }

        if (cachedViewData.getUpdatedData() != null) {
            m_GenericList
                    .setFastScrollEnabled(cachedViewData.getUpdatedData().getSupportFastScroll()
                            && cachedViewData.getUpdatedData().getIsFastScrollEnabled() ? true : false);
        }

        // The old contents are cleared before the cache takes the update, and the new sub-adapters
        // are copied in afterwards. The temporary adapter is emptied once its contents are handed
        // over.
        mergeAdapter.removeData();
        this.cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
        this.cachedViewData.clearUpdatedData();
        mergeAdapter.addAllData(merge_adapter);
        m_GenericList.setAdapter(mergeAdapter);
        mergeAdapter.notifyDataSetChanged();
        merge_adapter.removeData();

        // Also hides the top container, which the flat layout does not use.
        refreshGenericListLayoutParams();
    }

    private void refreshGenericListLayoutParams() {
        // Uses the same top, and for non-dialog styles bottom, alignment as
        // setTopAndBottomContainers, here applied to the flat list.
        if (mGenericActivityTopContainer != null) {
            mGenericActivityTopContainer.setVisibility(View.GONE);
        }
        if (m_GenericList != null) {
            RelativeLayout.LayoutParams genericListParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            genericListParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog) {
                genericListParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            m_GenericList.setLayoutParams(genericListParam);
        }
    }
}
