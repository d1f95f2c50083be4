/*
 * Shows an engine-described view as an expandable list of chapters and items, with an optional row
 * of header buttons and an optional filter box. onCreate reads the view description from the
 * intent and wraps it in a CachedViewData. It registers that model and the adapter with
 * JNI_Callbacks and with the static instancesMap, all keyed by the view id. It then posts the list
 * binding and the filter-bar setup to the application UI handler. onDestroy undoes each
 * registration only while it still points at this instance, because another activity may have
 * taken over the same view id. Filter text reaches the model through a 100 ms batching runnable.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class  GenericExpandableListActivity extends GEMGenericActivity
{
    // static maps. The viewId will be used as key
    static Map<Long, GenericExpandableListActivity> instancesMap = new HashMap<Long, GenericExpandableListActivity>();


    /**
     * The list that setGenericListView binds; it is null only when the layout has no view with
     * that id.
     */
    ExpandableListView mGenericList;
    /**
     * Plain list whose layout params refreshGenericListLayoutParams replaces, but only when this
     * field is non-null.
     */
    ListView m_GenericList;

    /**
     * Holds the header-button row, or the inflated filter bar when no action-bar search box was
     * supplied; it is hidden when the view has no header.
     */
    private LinearLayout mGenericActivityTopContainer;

    /**
     * Also registered with JNI_Callbacks under mViewId so that native callbacks can reach it.
     */
    ExpandableListAdapter   adapter;
    /**
     * Null when onCreate exited at the SD-card or engine check, or when the intent lacked
     * "gem.viewId".
     */
    UIGenericViewData       data;
    /**
     * Built in onCreate from data; it stays null on every early exit of onCreate, which onDestroy
     * and several callbacks check for.
     */
    CachedViewData          cachedViewData;

    /**
     * Read from the "hasStatusIValue" intent extra (default false) and passed to the
     * CachedViewData constructor.
     */
    boolean hasStatusIValue = false;
    /**
     * Keeps loadHeader from building the header more than once; updateHeader clears it to force a
     * rebuild.
     */
    boolean headerLoaded = false;

    /**
     * Key for the JNI_Callbacks registrations, kept so onDestroy can compare and unregister them.
     */
    private long mViewId;

    /**
     * Each early exit calls super.onCreate and returns without setting a content view, so data and
     * cachedViewData can both be null afterwards. On the full path, the activity type goes into
     * the Bundle and the filtering and grouped flags are set before super.onCreate runs, so the
     * base class's onCreate can already see them.
     */
    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (!GEMApplication.isSdCardPresent()) {
            super.onCreate(savedInstanceState);
            return;
        } else {
            if (!GEMApplication.getInstance().isEngineInitialized()){
                super.onCreate(savedInstanceState);
                return;
            }
        }

        // The whole view description arrives as a Serializable extra; when it is missing, the
        // check below ends creation.
        data = (UIGenericViewData) getIntent().getSerializableExtra("gem.viewId");
        hasStatusIValue = getIntent().getBooleanExtra("hasStatusIValue", false);
        // Defaults to -1 when the caller gave no activity id; addActivityToStack receives it
        // unchanged.
        long activityId = getIntent().getLongExtra("gem.activityId", -1);

        if (data == null) {
            super.onCreate(savedInstanceState);
            return;
        }

        // A fresh Bundle is created when there is no saved state, so the style ordinal can still
        // be handed to super.onCreate.
        if (savedInstanceState == null)
            savedInstanceState = new Bundle();
        savedInstanceState.putInt("gem.activity.type", data.getStyleType().ordinal());

        this.cachedViewData = new CachedViewData(data, hasStatusIValue, false);
        m_bSupportsFiltering = this.cachedViewData.supportsFiltering();
        // True only for EVSGrouped; every other style counts as not grouped.
        m_bGroupedStyle = (data.getStyleType() ==  UIGenericViewData.TViewStyle.EVSGrouped);

        super.onCreate(savedInstanceState);

        addActivityToStack(activityId, this);

        // A later activity with the same view id overwrites this entry, which is why onDestroy
        // removes the entry only while it still maps to this instance.
        instancesMap.put(data.getViewId(), this);

        setContentView(R.layout.generic_expandable_activity);

        mGenericList = (ExpandableListView) findViewById(R.id.generic_activity_expandable_list);

        mViewId = data.getViewId();
        adapter = new ExpandableListAdapter (getBaseContext(), cachedViewData);

        addTitleToActionBar(cachedViewData.getTitle());

        // keep the references for the callbacks
        JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
        // Native callbacks find this model and adapter by mViewId until onDestroy unregisters
        // them.
        JNI_Callbacks.registerExpandableAdapter(mViewId, adapter);

        // The list work is posted to the UI handler, so it runs on that handler's thread after
        // this onCreate call has returned.
        setGenericListView();

        // set the layout of the list view and the top container
        mGenericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
        // Without the top container, no header, filter bar or list layout params are applied.
        if (null != mGenericActivityTopContainer)
            setTopAndBottomContainers();
    }


    @Override
    protected void onResume() {
        // Past super.onResume, each branch only returns, so resuming does no work of its own here.
        super.onResume();

        if (!GEMApplication.isSdCardPresent())
            return;
        else {
            if (!GEMApplication.getInstance().isEngineInitialized())
                return;
        }
    }


    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cachedViewData is null if onCreate() returned earlier.
        if (null != cachedViewData) {

            // Identity check: when another activity has registered its own model under the same
            // mViewId since, those newer registrations are left untouched.
            if (cachedViewData ==
                    JNI_Callbacks.getCachedViewData(mViewId)) {
                // only remove if these were not overwritten by another activity
                JNI_Callbacks.unregisterMapCachedViewData(mViewId);
                JNI_Callbacks.unregisterExpandableAdapter(mViewId);
            }

            if (notifyCloseView()) {
                startDestroyActivityTimer();
            }

            // Releases the model, then detaches this activity so the model no longer refers to the
            // destroyed instance.
            cachedViewData.releaseMVC();

            // remove the activity from cachedViewData
            cachedViewData.setActivity(null);
        }

        // Same ownership rule as for JNI_Callbacks: remove the entry only while it still maps to
        // this instance.
        if (null != data && instancesMap.get(Long.valueOf(data.getViewId())) == this) {
            instancesMap.remove(Long.valueOf(data.getViewId()));
        }

        // Runs even when onCreate exited early and nothing else was registered.
        removeActivityFromStack(this);
    }


    /**
     * Destroys the activity
     */
    @Override
    public void destroyActivity()
    {
        // The close notice goes out only when instancesMap no longer holds this view id, meaning
        // onDestroy has already removed the entry.
        if (cachedViewData != null){

            if (instancesMap.get(cachedViewData.getViewId())==null){
                // the activity was removed: call from deactivate
                cachedViewData.notifyCloseView();
            }

        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back, Menu and Search are sent to the model as THardwareButton ordinals. When the model
        // returns true the key is consumed; otherwise, and for every other key, default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal()))
                return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal()))
                return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal()))
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    /**
     * Informs the engine (through the model).
     *
     * @param whichButtonID
     *              A value from {@link GEMActivity.THardwareButton}.
     *
     * @return true if the hardware button was pushed, false otherwise.
     */
    private boolean onHardwareButtonPressed(int whichButtonID)
    {
        // Returns false when onCreate exited early, so the key falls through to super.onKeyUp.
        return (this.cachedViewData != null) ?
                    this.cachedViewData.onHardwareButtonPressed(whichButtonID) : false;
    }


    /**
     * Finds an activity by id, and returns its instance.
     *
     * @param id
     *              The activity to find.
     *
     * @return the activity's instance.
     */
    public static GenericExpandableListActivity getInstance(long id)
    {
        // Returns null for an unknown id, or once onDestroy has removed the instance.
        return instancesMap.get(Long.valueOf(id));
    }


   /**
     * Binds the cached data and the adapter to the expandable list
     * and restores the expanded state of the chapters.
     */
    private void setGenericListView()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {

            @Override
            public void run() {

                // Returns without work if the layout had no expandable list.
                if (mGenericList == null)
                    return;

                // Fast scroll is turned on only when the model both supports it and has it
                // enabled; otherwise it is turned off.
                if ((cachedViewData != null) &&
                    (cachedViewData.supportFastScroll()) &&
                    (cachedViewData.isFastScrollEnabled())){
                    mGenericList.setFastScrollEnabled(true);
                }
                else
                    mGenericList.setFastScrollEnabled(false);

                // The activity is attached before the reload, so the model can call back into it
                // while refreshing.
                cachedViewData.setActivity(GenericExpandableListActivity.this);

                cachedViewData.reloadData();

                // Pending updates are applied after the reload and then cleared, so the same
                // updates are not applied again.
                cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
                cachedViewData.clearUpdatedData();

                // The adapter is set only after the data is refreshed, so the first binding
                // already sees the reloaded data.
                mGenericList.setAdapter(adapter);

                // Each child tap is sent to the model as (chapter, item); returning true marks the
                // click as handled.
                mGenericList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                            int childPosition, long id) {
                        GEMLog.debug( this, "GenericExpandableListActivity.setOnChildClickListener(): "
                                + "onTap, chapter = " + groupPosition + " | item = " + childPosition);
                        if (null != cachedViewData) {
                            cachedViewData.onTap(groupPosition, childPosition);
                        }
                        return true;
                    }});

                // Restores each chapter's expanded state by index. For example, with three
                // chapters where only chapter 1 is expanded, groups 0 and 2 are collapsed and
                // group 1 is expanded.
                if (data!=null){
                    for (int index =0 ; index < data.getChaptersCount() ; index++){
                        if (data.isChapterExpanded(index))
                            mGenericList.expandGroup(index);
                        else
                            mGenericList.collapseGroup(index);
                    }
                }

            }
        });
    }


    /**
     * Shows the top filter bar.
     */
    private void setTopFilterBar(final EditText searchBoxET) {
        // Works in two modes. When searchBoxET is non-null (the action-bar box), that box is wired
        // up as is. When it is null, the box comes from the inflated filter bar; its icon, text
        // and hint are restored, and the bar is added to the top container.
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The bar is inflated in both modes, but it is added to the layout only when no
                // box was passed in.
                LayoutInflater inflater = getLayoutInflater();
                RelativeLayout filterBar =
                        (RelativeLayout) inflater.inflate(
                                R.layout.generic_activity_filtering_bar,
                                null, false);

                EditText searchBox = searchBoxET;
                if (searchBox == null)
                    searchBox =
                        (filterBar != null) ?
                                (EditText) filterBar.findViewById(R.id.filter_bar_search_box) : null;

                // No search box means no listeners or buttons are set up.
                if (searchBox == null)
                    return;

                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // Enter sends a DOWN and then an UP event. DOWN may submit; UP returns
                        // true when it is Enter, without submitting again, so each press submits
                        // at most once.
                        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                        }

                        // Goes on when the action is IME_ACTION_SEARCH, when there is no key
                        // event, or when the key is Enter. For example, IME_ACTION_DONE with a
                        // null event still submits.
                        if ((actionId != EditorInfo.IME_ACTION_SEARCH)
                                && (event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
                        {
                            return false;
                        }

                        // The keyboard is hidden only when the model accepts the submit, yet the
                        // action is reported as consumed either way.
                        if (genericKeyboardSubmitButtonClicked())
                        {
                            InputMethodManager imm =
                                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null && v != null)
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        return true;
                    }
                });

                // Final copy, so the text watcher below can refer to the chosen box.
                final EditText mSearchBox = searchBox;
                searchBox.addTextChangedListener(new TextWatcher()
                {
                    // keeps the letters typed within 100ms of each other together
                    private TextChangeNotifier notifier = null;

                    // The first edit creates a notifier that runs 100 ms later; further edits in
                    // that window only replace its text. For example, "a", "ab" and "abc" typed at
                    // 0, 40 and 80 ms give a single didChangeFilterValue("abc"). Icons are updated
                    // on every edit.
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int befor, int count)
                    {
                        if (notifier != null)
                        {
                            notifier.setCharSequence(charSequence);
                        }
                        else
                        {
                            notifier = new TextChangeNotifier(charSequence);
                            notifier.start();
                        }

                        // Icon id 0 is used when there is no model.
                        int iconResID = cachedViewData != null ? cachedViewData.getFilterIconId() : 0;

                        // Empty or null text counts as the hint state, which drives the icons.
                        boolean hintPresent =
                               (charSequence == null || charSequence.length() == 0);

                        setEditTextIcons(mSearchBox, iconResID, hintPresent);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int befor, int count)
                    {
                        // Image loading in the model is stopped before each edit takes effect.
                        cachedViewData.stopImageLoader();
                    }

                    /**
                     * Updates the fast scroll state of the list.
                     */
                    @Override
                    public void afterTextChanged(Editable arg0)
                    {
                        if (null == mGenericList)
                            return;

                        // Re-checks fast scroll after each edit, using the same rule as
                        // setGenericListView.
                        if (!cachedViewData.supportFastScroll() || !cachedViewData.isFastScrollEnabled())
                            mGenericList.setFastScrollEnabled(false);
                        else
                            mGenericList.setFastScrollEnabled(true);
                    }


                    /**
                     * TextChangeNotifier forwards the filter text to the cached model
                     * 100ms after the first change, with the latest text.
                     */
                    class TextChangeNotifier implements Runnable
                    {
                        /**
                         * The latest text; setCharSequence replaces it until run() sends it.
                         */
                        private CharSequence charSequence;


                        TextChangeNotifier(CharSequence charSequence)
                        {
                            this.charSequence = charSequence;
                        }

                        public void setCharSequence(CharSequence newCharSequence)
                        {
                            charSequence = newCharSequence;
                        }

                        @Override
                        public void run()
                        {
                            // Sends the newest text, then clears notifier so the next edit starts
                            // a fresh 100 ms window.
                            cachedViewData.didChangeFilterValue(charSequence.toString());
                            notifier = null;
                        }


                        /**
                         * Starts the runnable after some delay.
                         */
                        public void start()
                        {
                            // The delay counts from the first edit in a window, not the last, so
                            // steady typing still sends text about every 100 ms.
                            GEMApplication.getInstance().getUIHandler().postDelayed(this, 100);
                        }
                    }
                });

                searchBox.setVisibility(View.VISIBLE);

                // add the right buttons next to the search box
                if (cachedViewData.hasButtons(UIGenericViewData.EButtonsPosition.EBPRight.ordinal())) {
                    // Right-side buttons go into the action bar's custom view. The search box
                    // loses its right margin so the buttons sit against it.
                    int buttonsCount = cachedViewData.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPRight.ordinal());
                    if (buttonsCount > 0 && getSupportActionBar() != null) {
                        LinearLayout actionBarlayout = (LinearLayout) getSupportActionBar().getCustomView();

                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) mSearchBox.getLayoutParams();
                        // Zero width with weight 1.0 lets the box fill whatever horizontal space
                        // the buttons leave.
                        if (params == null)
                            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                        params.rightMargin = 0;
                        mSearchBox.setLayoutParams(params);

                        addTopButtonsToView(actionBarlayout, cachedViewData, UIGenericViewData.EButtonsPosition.EBPRight.ordinal(), buttonsCount);
                        adjustToolbarRightInset();
                    }
                }

                // Inflated-bar mode only. The model's current filter, hint and icon are restored
                // before the bar is added to the top container.
                if (searchBoxET == null) {

                    int iconResID = 0;
                    String filterText = null;
                    String hintText = null;
                    if (cachedViewData != null){
                        iconResID = cachedViewData.getFilterIconId();
                        filterText = cachedViewData.getFilter();
                        hintText = cachedViewData.getFilterHint();
                    }

                    boolean hintPresent =
                            (filterText == null || filterText.length() == 0);
                    setEditTextIcons(searchBox, iconResID, hintPresent);

                    // With saved text, both text and hint are set (the hint only if non-empty);
                    // without text, only the hint is set, possibly to null.
                    if (!hintPresent){
                        searchBox.setText(filterText);
                        if (hintText != null && hintText.length() > 0)
                            searchBox.setHint(hintText);
                    } else {
                        searchBox.setHint(hintText);
                    }

                    // In the action-bar mode the box already sits in the action bar, so nothing is
                    // added here.
                    mGenericActivityTopContainer.addView(filterBar);
                }

                // In both branches the caret moves to the end of non-empty text. When the
                // orientation is landscape, or resources or configuration are missing, the
                // keyboard is also hidden for the focused view.
                if ((getResources() != null)
                        && getResources().getConfiguration() != null
                        && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    if (searchBox.getText() != null
                            && !searchBox.getText().toString().isEmpty()) {
                        searchBox.setSelection(searchBox.getText().length());
                    }
                } else {
                    if (searchBox.getText() != null
                            && !searchBox.getText().toString().isEmpty()) {
                        searchBox.setSelection(searchBox.getText().length());
                        hideKeyboard(getCurrentFocus());
                    }
                }

                // The touch listener is attached in both modes.
                setSearchBoxOnTouchListener(searchBox);
            }
        });
    }


    /**
     * Handles enter of text.
     *
     * @return true if the system must eat the event
     */
    private boolean genericKeyboardSubmitButtonClicked()
    {
        // Returns the model's answer; true makes the editor listener hide the keyboard.
        return cachedViewData.onPushKeyboardSubmitButton();
    }


    /**
     * Sets layout parameters to the list, loads the header
     * and adds the filter bar if filtering is supported.
     */
    private void setTopAndBottomContainers()
    {
        // With a header, the list sits below the top container and the header is built. Without
        // one, the list aligns to the top and the container is hidden.
        RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // add header to the layout if needed
        if ( (cachedViewData != null) &&
             (cachedViewData.hasHeader()) ) {

            params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);

            loadHeader();

        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            mGenericActivityTopContainer.setVisibility(View.GONE);
        }


        if (m_bSupportsFiltering) {

            // An empty or null filter is replaced by the hint, or by the title when the hint is
            // empty, and shown dimmed. For example, filter "" with hint "H" shows "H" dimmed.
            String filterValue = cachedViewData.getFilter();
            String filterHint = cachedViewData.getFilterHint();
            boolean bEditTextDimmed = false;

            int iFilterIconId = cachedViewData.getFilterIconId();

            if ((filterValue == null) ||
                (filterValue.isEmpty())) {
                // filter is empty, add dimmed state
                if ((filterHint != null) &&
                    (!filterHint.isEmpty()))
                    filterValue = filterHint;
                else
                    filterValue = cachedViewData.getTitle();
                bEditTextDimmed = true;
            }

            // The returned view is cast to EditText; when it is null, setTopFilterBar falls back
            // to inflating its own filter bar.
            View filterBar = addFilteringToActionBar(filterValue, bEditTextDimmed, iFilterIconId, filterHint);

            // Add to the top bar layout
            setTopFilterBar((EditText)filterBar);
        }


        // Non-dialog styles stretch the list down to the parent's bottom; the dialog style keeps
        // wrap-content height.
        if ((data != null) &&
            (data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog))
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (mGenericList!=null){
            mGenericList.setLayoutParams(params);
        }
    }

    /*
     * Refreshes the layout's position depending
     * on header's existence.
     */
    private void refreshGenericListLayoutParams() {

        // Same layout rule as setTopAndBottomContainers, but the top container is shown again when
        // a header exists and the filter bar is left untouched. updateHeader calls this after
        // clearing headerLoaded, so loadHeader rebuilds the header.
        RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // add header to the layout if needed
        if ( (cachedViewData != null) &&
             (cachedViewData.hasHeader()) ) {

            params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);

            loadHeader();

            if (mGenericActivityTopContainer != null)
                mGenericActivityTopContainer.setVisibility(View.VISIBLE);

        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            if (mGenericActivityTopContainer != null)
                mGenericActivityTopContainer.setVisibility(View.GONE);
        }


        // The params are applied only to m_GenericList, and only when it is non-null.
        if (m_GenericList != null) {

            if ((data != null) &&
                (data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog))
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            m_GenericList.setLayoutParams(params);
        }
    }


    /**
     * Callback to notify the changed hint.
     */
    public void didUpdateFilterHint()
    {
        if (cachedViewData != null)
        {
            // Does nothing when no view with R.id.gem_edit_text_search exists.
            EditText searchBox = (EditText) findViewById(R.id.gem_edit_text_search);
            if (searchBox != null)
            {
                String hintText = cachedViewData.getFilterHint();
                searchBox.setText(""); // hint has changed, do not keep old text
                searchBox.setHint(hintText);
            }
        }
    }


    /**
     * Callback to notify the changed icon.
     */
    public void didUpdateFilterIcon()
    {
        if (cachedViewData != null)
        {
            EditText searchBox = (EditText) findViewById(R.id.gem_edit_text_search);
            if (searchBox != null) {
                String filterText = cachedViewData.getFilter();
                // The hint-state icon is used when the model's filter is null or empty.
                setEditTextIcons(searchBox,
                                cachedViewData.getFilterIconId(),
                                    (filterText == null || filterText.isEmpty()));
            }
        }
    }


    /**
     * Loads the chapter header
     */
    private void loadHeader() {

        // headerLoaded is set even when nothing was built (no container, no data, or zero
        // buttons), so later calls do nothing until updateHeader clears it.
        if (headerLoaded != true) {


            if (null != mGenericActivityTopContainer &&
                data != null) {

                RelativeLayout view = null;

                int count = data.getHeaderButtonsCount();
                if (count > 0) {
                    // Left alignment picks the scrolling layout, with fixed-size images and
                    // bigPadding side margins. Any other alignment picks the plain layout, where
                    // weight 1.0 makes the images share the width evenly.
                    boolean bDoScroll =
                            data.getHeaderButtonsAlignment() == UIGenericViewData.THeaderButtonsAlignment.EHBALeft.ordinal();

                    if (bDoScroll)
                        view = (RelativeLayout) getLayoutInflater().inflate(R.layout.generic_list_header_scroll_view, null, false);
                    else
                        view = (RelativeLayout) getLayoutInflater().inflate(R.layout.generic_list_header_view, null, false);


                    if (view != null) {
                        final LinearLayout mHeaderContainer = (LinearLayout) view.findViewById(R.id.header_horizontal_container);

                        if (mHeaderContainer != null) {

                            // One params object is shared by all header images.
                            final LinearLayout.LayoutParams imageParams = bDoScroll ?
                                                                new LinearLayout.LayoutParams(
                                                                        UIUtils.IconSizes.headerContentImage.size,
                                                                        UIUtils.IconSizes.headerContentImage.size)
                                                                :
                                                                new LinearLayout.LayoutParams(
                                                                        UIUtils.IconSizes.headerContentImage.size,
                                                                        UIUtils.IconSizes.headerContentImage.size,
                                                                        1.0f);

                            if (bDoScroll) {
                                // add margins
                                int margin = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
                                imageParams.setMargins(margin,0,margin,0);
                            }

                            imageParams.gravity = Gravity.CENTER_VERTICAL;

                            for (int index = 0; index < count; index ++) {

                                ImageView image = new ImageView(this);
                                image.setImageBitmap(data.getHeaderButtonImage(index));

                                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                image.setLayoutParams(imageParams);

                                // Captures the loop index, so each image reports its own button
                                // index when tapped.
                                final int btnIndex = index;
                                image.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (data != null) {
                                            data.didTapHeaderButton(btnIndex);
                                        }
                                    }});

                                mHeaderContainer.addView(image);

                            }

                            // Minimum height is the header image size plus the slider compat
                            // padding.
                            mHeaderContainer.setMinimumHeight(UIUtils.IconSizes.headerContentImage.size
                                                                 + UIUtils.SliderHeights.sliderCompatPadding.size);

                            // The container is cleared first, so a rebuild replaces the old header
                            // instead of stacking a second one.
                            mGenericActivityTopContainer.removeAllViews();

                            mGenericActivityTopContainer.addView(view);
                        }
                    }
                }
            }

            headerLoaded = true;
        }
    }


    /**
     * update header.
     */
    public void updateHeader() {
        // This clears the flag and then rebuilds the header through
        // refreshGenericListLayoutParams().
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                headerLoaded = false;
                refreshGenericListLayoutParams();
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();

        // Runs at once when called on the UI handler's looper thread; otherwise it is posted to
        // that thread, because the rebuild touches views.
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            // current thread is ui
            runnable.run();
        } else {
            handler.post(runnable);
        }
     }

    @Override
    public boolean isThemable() {
        // Always reports this activity as themable.
        return true;
    }

    public void reloadData(CachedViewData cachedViewData)
    {}


}
