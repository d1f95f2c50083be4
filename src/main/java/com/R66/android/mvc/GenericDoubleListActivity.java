/*
 * Shows two engine-driven lists stacked in one screen, each backed by its own UIGenericViewData
 * and CachedViewData pair that travels in the intent under TOP_VIEW_ID and BOTTOM_VIEW_ID. The
 * static startActivity moves to the UI thread and builds that intent. onCreate then caches both
 * data sets, picks a layout, builds a plain MergeAdapter or a drag-capable MoveAdapter per list,
 * and registers both view ids in m_instancesMap and with JNI_Callbacks, so later calls such as
 * reloadData, updateButton or scrollTopListTo reach this instance. reloadData rebuilds whichever
 * list matches the wrapper's view id; for the top list it also arms a layout listener whose
 * TopListLoadedTask clears m_topListIsReloading and applies the scroll and keyboard requests
 * deferred during the rebuild. onDestroy removes each registration only while it still points at
 * this instance.
 */
package com.R66.android.mvc;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Activity.THardwareButton;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.mvc.CachedViewData.Item;
import com.R66.android.mvc.UIGenericViewData.EButtonsPosition;
import com.R66.android.mvc.UIGenericViewData.ItemCellStyle;
import com.R66.android.mvc.UIGenericViewData.THeaderType;
import com.R66.android.mvc.UIGenericViewData.TItemActions;
import com.R66.android.mvc.UIGenericViewData.TViewOpenStyle;
import com.R66.android.mvc.UIGenericViewData.TViewStyle;
import com.R66.android.util.AppUtils;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.MergeAdapter;
import com.R66.android.widgets.R66FilterView;
import com.R66.android.widgets.WaypointEditText;
import com.R66.android.widgets.draglistview.DragController;
import com.R66.android.widgets.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Creates an activity using two vertical ListViews.
 * Each list contains each own data and layout.
 */
public class GenericDoubleListActivity extends R66GenericActivity
{
    /**
     * Intent extra key under which handleStartActivity stores the bottom list's UIGenericViewData
     * and from which onCreate reads it back as a serializable extra.
     */
    static final String BOTTOM_VIEW_ID = "r66.viewId.bottom";
    /**
     * Intent extra key for the top list's UIGenericViewData; onCreate falls back to an empty,
     * themable screen when either this or the bottom extra is missing.
     */
    static final String TOP_VIEW_ID = "r66.viewId.top";

    /**
     * Result of Native.makeKeyboardVisible captured in onResume; onConfigurationChanged reuses it
     * to choose between forcing the soft keyboard and re-applying the normal visibility state for
     * the new configuration.
     */
    private boolean m_forceKeyboard = false;
    /**
     * Read from the "bottomHasStatusIValue" extra, which is present only when the bottom list was
     * started as kLTSettings; passed to the bottom CachedViewData and to every CustomAdapter built
     * for that list.
     */
    private boolean m_hasStatusIValueBottom;
    /**
     * Same as the bottom flag but for the top list, read from "topHasStatusIValue" and passed to
     * the top CachedViewData and its CustomAdapters.
     */
    private boolean m_hasStatusIValueTop;
    /**
     * Created on the first top-list reload in reloadData and kept for later reloads; onDestroy
     * detaches it from the top list.
     */
    private TopViewListLayoutListener m_topListLayoutListener;
    /**
     * Returned by isThemable; set by setActivityThemable before super.onCreate, so it stays false
     * only on the early exit taken when there is no SD card or the engine is not initialized.
     */
    private boolean m_isThemable;
    /**
     * Night-colors state sampled when setGenericListView runs on the UI thread; reloadData hands
     * it to every CustomAdapter it builds.
     */
    private boolean m_themeColorNight = false;
    /**
     * Item tap handlers remove this runnable from the UI handler when it is non-null, so a queued
     * keyboard hide does not run after the tap.
     */
    private Runnable m_hideKeyboard;
    /**
     * Flat row position requested by scrollTopListTo while the top list is reloading or too short
     * to hold it; -1 means nothing is pending. TopListLoadedTask applies it and resets it to -1.
     */
    private int m_pendingTopListIndexScroll = -1;
    /**
     * Chapter of the item last long-pressed in either list; together with m_selectedItem and
     * m_selectedData it identifies the target of context menu actions.
     */
    private int m_selectedChapter;
    /**
     * Row index within m_selectedChapter of the last long-pressed item.
     */
    private int m_selectedItem;
    /**
     * View id of the bottom data, cached in onCreate as the key for its JNI_Callbacks
     * registrations.
     */
    private long m_viewIdBottom;
    /**
     * View id of the top data, cached in onCreate as the key for its JNI_Callbacks registrations
     * and compared against in onDestroy.
     */
    private long m_viewIdTop;
    /**
     * Bottom list; cast to DragListView when the bottom data supports the move action.
     */
    private ListView m_genericListBottom;
    /**
     * Top list; cast to DragListView when the top data supports the move action, and observed by
     * m_topListLayoutListener after reloads.
     */
    private ListView m_genericListTop;
    /**
     * Holds the generated bottom buttons; setBottomButtons empties and refills it.
     */
    private LinearLayout m_genericActivityBottomContainer;
    /**
     * Holds either the public-transport header bar from loadHeader or the inflated filtering bar
     * from setTopFilterBar.
     */
    private LinearLayout m_genericActivityTopContainer;
    /**
     * MoveAdapter when the bottom data supports moving, otherwise a plain MergeAdapter; reloadData
     * swaps its contents instead of replacing the object, so the adapter registered with
     * JNI_Callbacks stays the one shown.
     */
    private MergeAdapter m_adapterBottom;
    /**
     * Top counterpart of m_adapterBottom, built and reused the same way.
     */
    private MergeAdapter m_adapterTop;
    /**
     * Filter overlay created lazily by setFilterView and added to the root view; onPause hides it.
     */
    private R66FilterView m_filterView;
    /**
     * Root layout of either content layout; receives the grouped background color and hosts the
     * filter overlay.
     */
    private RelativeLayout m_genericActivityRootView;
    /**
     * Drag controller of the bottom list; null when the bottom data has no move action or the list
     * view is missing.
     */
    private SectionController m_sectionControllerBottom;
    /**
     * Drag controller of the top list; also receives the non-movable item count on each top
     * reload.
     */
    private SectionController m_sectionControllerTop;
    /**
     * Pending task scheduled by startTopListLoadedTask; paired with m_topListLoadedTimer and
     * cleared by cancelTopListLoadedTask.
     */
    private TopListLoadedTask m_topListLoadedTask;
    /**
     * Timer owning m_topListLoadedTask; a new one is created per schedule and cancelled before the
     * next, so at most one is alive.
     */
    private Timer m_topListLoadedTimer;
    /**
     * Bottom list data deserialized from the intent in onCreate.
     */
    private UIGenericViewData m_dataBottom;
    /**
     * Top list data deserialized from the intent; it also drives the header, the hardware buttons
     * and the filter.
     */
    private UIGenericViewData m_dataTop;
    /**
     * Cached wrapper around m_dataBottom that the bottom adapters read from and reloadData
     * updates.
     */
    private CachedViewData m_cachedViewDataBottom;
    /**
     * Cached wrapper around m_dataTop; most engine callbacks for the screen go through it,
     * including hardware buttons, filter changes and keyboard submit.
     */
    private CachedViewData m_cachedViewDataTop;
    /**
     * Data of the list that received the last long press on an Item; null until such a press
     * happens, which makes both menu handlers skip item actions.
     */
    private UIGenericViewData m_selectedData;
    /**
     * Bottom view style read once in onCreate; EVSGrouped changes padding, dividers, background
     * and drag handle width.
     */
    private UIGenericViewData.TViewStyle m_viewStyleBottom;
    /**
     * Top view style read once in onCreate; EVSGrouped with filtering also shifts the top list's
     * padding upward.
     */
    private UIGenericViewData.TViewStyle m_viewStyleTop;
    /**
     * Edit text whose soft keyboard TopListLoadedTask shows after a top reload; cleared once the
     * keyboard request is made.
     */
    private WaypointEditText m_focuseddEditText;
    /**
     * Map to hold every instance of this type of activity
     * using its view id as key
     */
    static Map<Long, GenericDoubleListActivity> m_instancesMap =
                                                        new HashMap<Long, GenericDoubleListActivity>();
    /**
     * Fixed in onCreate: chooses MoveAdapter and SectionController for the bottom list, and with
     * m_hasMoveActionTop the form layout.
     */
    private boolean m_hasMoveActionBottom;
    /**
     * Fixed in onCreate: chooses MoveAdapter and SectionController for the top list.
     */
    private boolean m_hasMoveActionTop;
    /**
     * Whether bottom drag wiring is currently attached; reloadData compares it with the fresh
     * canMoveItems value and attaches or detaches the listeners only on a change.
     */
    private boolean m_canMoveItemsBottom;
    /**
     * Whether top drag wiring is currently attached, kept in step with the data the same way as
     * the bottom flag.
     */
    private boolean m_canMoveItemsTop;
    /**
     * Computed in onResume: true for the grouped style and also when the top data dims while
     * filtering; decides header rows and cell style in reloadData.
     */
    private boolean m_groupedStyleTop;
    /**
     * Bottom counterpart of m_groupedStyleTop, computed the same way in onResume.
     */
    private boolean m_groupedStyleBottom;
    /**
     * Route fields of the top list grouped by row index; several fields may share a row. Cleared
     * on every top reload and re-keyed through their index on drops.
     */
    private Map<Integer, ArrayList<WaypointEditText>> m_directionsFields = new HashMap<Integer, ArrayList<WaypointEditText>>();
    /**
     * True from the start of a top reload until TopListLoadedTask runs; while set, scrollTopListTo
     * stores its request instead of scrolling.
     */
    private boolean m_topListIsReloading = false;

    /**
     * list types passed when starting the activity
     *
     */
    private enum TListType
    {
        /**
         * The integer list types passed to startActivity are compared with ordinal(), so these
         * constants must stay in this order; only kLTSettings changes the intent.
         */
        kLTGeneric,
        kLTDirections,
        kLTSettings
    };

    /**
     * Posts handleStartActivity to the UI thread, so this entry point can be called from any
     * thread; the arguments are captured as finals for the runnable.
     */
    private static void startActivity(final long activityId, final long topViewId,
                                      final long bottomViewId, final int topListType,
                                                                        final int bottomListType)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                handleStartActivity(activityId, topViewId, bottomViewId, topListType, bottomListType);
            }
        });
    }

    /**
     * Each view id is wrapped in a new UIGenericViewData carried as a serializable extra, settings
     * lists add their status flag, and the intent is handed to GenericViewsManager for display
     * rather than started here.
     */
    private static  void handleStartActivity(long activityId, long topViewId,
                                             long bottomViewId, int topListType, int bottomListType)
    {
        UIGenericViewData topUIGenericViewData = new UIGenericViewData(topViewId);
        UIGenericViewData bottomUIGenericViewData = new UIGenericViewData(bottomViewId);
        Intent intent = new Intent(Native.getTopActivity(), GenericDoubleListActivity.class);
        // For example topListType equal to kLTSettings.ordinal() adds "topHasStatusIValue"; the
        // other two types leave the extra absent, which onCreate reads as false.
        if (topListType == TListType.kLTSettings.ordinal())
            intent.putExtra("topHasStatusIValue",true);
        if (bottomListType == TListType.kLTSettings.ordinal())
            intent.putExtra("bottomHasStatusIValue",true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("r66.activityId", activityId);
        intent.putExtra(TOP_VIEW_ID, topUIGenericViewData);
        intent.putExtra(BOTTOM_VIEW_ID, bottomUIGenericViewData);
        GenericViewsManager.getInstance().display(intent);
    }

    @Override
    public boolean isThemable()
    {
        return m_isThemable;
    }

    /**
     * Fills the menu from the actions of the item recorded by the last long press; each menu item
     * id is the action id, so the selection handlers pass it straight to didChooseAction.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (m_selectedData == null)
            return;
        int count = m_selectedData.getItemActionsCount(m_selectedChapter, m_selectedItem);
        for (int i = 0; i < count; i++)
        {
            // do not add the move action option to the context menu
            int actionId = m_selectedData.getItemActionId(m_selectedChapter, m_selectedItem, i);
            // Moving is done by dragging through MoveAdapter.drop, so the move action gets no menu
            // entry.
            if (actionId == TItemActions.IAMove.ordinal())
                continue;
            String actionLabel = m_selectedData.getItemActionLabel(m_selectedChapter, m_selectedItem, i);
            // Actions with a null or empty label are left out of the menu, though they still count
            // toward the loop bound.
            if (actionLabel != null && actionLabel.length() > 0)
            {
                // From KitKat on the label is passed through getLargeResizedText; the selection
                // handlers recognise item actions on those versions by a SpannableStringBuilder
                // title.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    menu.add(Menu.NONE, actionId, Menu.NONE, actionLabel);
                else
                    menu.add(Menu.NONE, actionId, Menu.NONE, UIUtils.getLargeResizedText(actionLabel));
            }
        }
    }

    /**
     * A SpannableStringBuilder title marks an item action and is sent to the selected data. The
     * home button acts as back: the engine gets it first through onHardwareButtonPressed, and the
     * activity finishes only when the engine does not handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (m_selectedData != null && item.getTitle() instanceof SpannableStringBuilder)
        {
            m_selectedData.didChooseAction(m_selectedChapter, m_selectedItem, item.getItemId());
            return true;
        }
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        if (!onHardwareButtonPressed(THardwareButton.EHBBack.ordinal()))
            finish();
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Below KitKat labels are plain strings, so every context item is treated as an item
        // action when a selection exists.
        if (m_selectedData != null && (item.getTitle() instanceof SpannableStringBuilder
                                            || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT))
        {
            m_selectedData.didChooseAction(m_selectedChapter, m_selectedItem, item.getItemId());
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads both data sets from the intent, builds cached data, adapters and drag wiring,
     * registers the view ids, then configures lists and containers. The data is read before
     * super.onCreate, and the view registration and layout come after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // no SD card or engine not initialized: skip the list setup
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized())
        {
            super.onCreate(savedInstanceState);
            return;
        }
        m_dataTop = (UIGenericViewData)getIntent().getSerializableExtra(TOP_VIEW_ID);
        m_dataBottom = (UIGenericViewData)getIntent().getSerializableExtra(BOTTOM_VIEW_ID);
        // Missing extras leave the screen without lists but still themable; every later method
        // checks the fields for null.
        if (m_dataTop == null || m_dataBottom == null)
        {
            setActivityThemable();
            super.onCreate(savedInstanceState);
            return;
        }
        m_hasStatusIValueTop = getIntent().getBooleanExtra("topHasStatusIValue", false);
        m_hasStatusIValueBottom = getIntent().getBooleanExtra("bottomHasStatusIValue", false);
        // Defaults to -1 when the extra is missing; used as the key for the activity stack.
        long activityId = getIntent().getLongExtra("r66.activityId",-1);
        m_cachedViewDataTop = new CachedViewData(m_dataTop, m_hasStatusIValueTop, false);
        m_cachedViewDataBottom = new CachedViewData(m_dataBottom, m_hasStatusIValueBottom, false);
        m_viewStyleTop = m_dataTop.getStyleType();
        m_viewStyleBottom = m_dataBottom.getStyleType();
        m_hasMoveActionTop = m_cachedViewDataTop.supportMoveAction();
        m_canMoveItemsTop = m_cachedViewDataTop.canMoveItems();
        m_hasMoveActionBottom = m_cachedViewDataBottom.supportMoveAction();
        m_canMoveItemsBottom = m_cachedViewDataBottom.canMoveItems();
        // Filtering is decided by the top data alone, since the filter box drives only the top
        // list.
        m_bSupportsFiltering = m_cachedViewDataTop.supportsFiltering();
        setActivityThemable();
        // An empty Bundle is passed instead of null when there is no saved state.
        super.onCreate((savedInstanceState == null) ? new Bundle() : savedInstanceState);

        addActivityToStack(activityId, this);
        // add this instance to the map
        m_instancesMap.put(m_dataTop.getViewId(), this);
        // Both view ids map to this instance, so getInstance finds it from either list's id.
        m_instancesMap.put(m_dataBottom.getViewId(), this);
        // The form layout is used only when both lists support moving; otherwise the plain
        // double-list layout is loaded.
        if (m_hasMoveActionTop  && m_hasMoveActionBottom)
            setContentView(R.layout.generic_form_double_list_activity);
        else
            setContentView(R.layout.generic_activity_double_list);
        m_genericListTop = (ListView)findViewById(R.id.generic_activity_custom_list_top);
        m_genericListBottom = (ListView)findViewById(R.id.generic_activity_custom_list_bottom);
        // MoveAdapter receives drops while SectionController decides which touches start a drag
        // and bounds the dragged row; when items cannot move yet, the listeners are attached later
        // by reloadData once canMoveItems turns true.
        if (m_hasMoveActionTop)
        {
            m_adapterTop = new MoveAdapter(m_dataTop, m_cachedViewDataTop);
            if (m_genericListTop != null)
            {
                DragListView dllTop = (DragListView)m_genericListTop;
                m_sectionControllerTop = new SectionController(dllTop,
                        (MoveAdapter)m_adapterTop,
                        m_viewStyleTop);
                if (m_canMoveItemsTop)
                {
                    dllTop.setDropListener((MoveAdapter)m_adapterTop);
                    dllTop.setFloatViewManager(m_sectionControllerTop);
                    dllTop.setOnTouchListener(m_sectionControllerTop);
                }
            }
        }
        else
        {
            m_adapterTop = new MergeAdapter();
        }
        if (m_hasMoveActionBottom)
        {
            m_adapterBottom = new MoveAdapter(m_dataBottom, m_cachedViewDataBottom);
            if (m_genericListBottom != null)
            {
                DragListView dlvBottom = (DragListView)m_genericListBottom;
                m_sectionControllerBottom = new SectionController(dlvBottom,
                        (MoveAdapter)m_adapterBottom,
                        m_viewStyleBottom);
                if (m_canMoveItemsBottom)
                {
                    dlvBottom.setDropListener((MoveAdapter)m_adapterBottom);
                    dlvBottom.setFloatViewManager(m_sectionControllerBottom);
                    dlvBottom.setOnTouchListener(m_sectionControllerBottom);
                }
            }
        }
        else
        {
            m_adapterBottom = new MergeAdapter();
        }
        m_viewIdTop = m_dataTop.getViewId();
        m_viewIdBottom = m_dataBottom.getViewId();
        // Registering each list's cached data and adapter under its view id lets engine callbacks
        // find them; onResume registers the adapters again and onDestroy removes these entries.
        JNI_Callbacks.registerMapCachedViewData(m_viewIdTop, m_cachedViewDataTop);
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdTop, m_adapterTop);
        JNI_Callbacks.registerMapCachedViewData(m_viewIdBottom, m_cachedViewDataBottom);
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdBottom, m_adapterBottom);
        m_genericActivityRootView = (RelativeLayout)findViewById(R.id.generic_activity_root_view);
        // The grouped background is applied when either list is grouped, choosing the night or day
        // color from the theme state.
        if (m_genericActivityRootView != null &&
                (m_viewStyleTop == TViewStyle.EVSGrouped || m_viewStyleBottom == TViewStyle.EVSGrouped))
        {
            //  grouped style (e.g. forms) lists are given a specific background color
            m_genericActivityRootView.setBackgroundResource(ThemeManager.areNightColorsSet() ?
                                                            R.color.generic_form_view_root_night : R.color.generic_form_view_root);
        }
        m_genericActivityTopContainer = (LinearLayout)findViewById(R.id.generic_activity_top_bar_container);
        m_genericActivityBottomContainer = (LinearLayout)findViewById(R.id.generic_activity_bottom_container);
        // setGenericListView posts its work to the UI handler, so adapters and listeners are
        // attached after onCreate returns.
        setGenericListView();
        setTopAndBottomContainers();
        // Only the top data's open style picks the entry animation; other styles keep the default
        // transition.
        if (m_cachedViewDataTop.getViewOpenStyle() == TViewOpenStyle.KVOSFromBottomToTop)
            overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
        else if (m_cachedViewDataTop.getViewOpenStyle() == TViewOpenStyle.KVOSFromLeftToRight)
            overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom);
    }

    /**
     * Recomputes the grouped flags, counting a list that dims while filtering as grouped,
     * re-registers both adapters, attaches both cached data sets to this activity and loads any
     * list that has no chapters yet, then restores the keyboard state.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // no SD card or engine not initialized: nothing to refresh
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized())
        {
            return;
        }
        m_groupedStyleTop = m_viewStyleTop == TViewStyle.EVSGrouped;
        m_groupedStyleBottom = m_viewStyleBottom == TViewStyle.EVSGrouped;
        boolean dim = false;
        if (m_dataTop != null && m_dataTop.dimListWhenFiltering())
        {
            // A list that dims while filtering hides the keyboard here and skips the keyboard
            // restoration at the end of this method.
            hideKeyboard(getCurrentFocus());
            m_groupedStyleTop = true;
            dim = true;
        }
        if (m_dataBottom != null && m_dataBottom.dimListWhenFiltering())
        {
            hideKeyboard(getCurrentFocus());
            m_groupedStyleBottom = true;
            dim = true;
        }
        if (m_groupedStyleTop && m_genericListTop != null)
        {
            // Grouped lists draw the selector above their rows.
            m_genericListTop.setDrawSelectorOnTop(true);
        }
        if (m_groupedStyleBottom && m_genericListBottom != null)
        {
            m_genericListBottom.setDrawSelectorOnTop(true);
        }
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdTop, m_adapterTop);
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdBottom, m_adapterBottom);
        if (m_cachedViewDataTop !=  null)
        {
            m_cachedViewDataTop.setActivity(this);
            // Zero chapters means the cache holds nothing yet, so a load is requested; lists that
            // already have chapters keep their content.
            if (m_cachedViewDataTop.getChaptersCount() == 0)
                m_cachedViewDataTop.reloadData();
        }
        if (m_cachedViewDataBottom !=  null)
        {
            m_cachedViewDataBottom.setActivity(this);
            if (m_cachedViewDataBottom.getChaptersCount() == 0)
                m_cachedViewDataBottom.reloadData();
        }
        // Returning here keeps the keyboard hidden for dimming lists.
        if (dim)
            return;
        // restore the keyboard visibility requested by the engine
        m_forceKeyboard = Native.makeKeyboardVisible();
        // The engine's answer is stored so onConfigurationChanged can repeat the same choice.
        if (m_forceKeyboard)
            forceSoftKeyboard(getCurrentFocus());
        else
            setKeyboardVisibilityState(getCurrentFocus());
    }

    /**
     * Hides the filter overlay when leaving the screen; setFilterView shows it again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (m_filterView != null && m_filterView.isShown())
        {
            m_filterView.setVisibility(View.GONE);
        }

    }

    /**
     * Undoes onCreate for each list: removes the layout listener and pending task, drops
     * JNI_Callbacks entries only when they still hold this instance's cached data, releases the
     * cached data and detaches it, and removes the view id from m_instancesMap when it still
     * points here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        boolean notified = true;
        if (m_genericListTop != null && m_topListLayoutListener != null)
            m_genericListTop.removeOnLayoutChangeListener(m_topListLayoutListener);
        cancelTopListLoadedTask();
        if (m_cachedViewDataTop != null)
        {
            if (m_cachedViewDataTop == JNI_Callbacks.getCachedViewData(m_viewIdTop))
            {
                JNI_Callbacks.unregisterMapCachedViewData(m_viewIdTop);
                JNI_Callbacks.unregisterMapCurrentAdapter(m_viewIdTop);
            }
            // When notifyCloseView reports the view as already notified, the destroy timer starts,
            // and notified becomes false so the bottom branch does not start a second timer.
            boolean alreadyNotified = notifyCloseView();
            if (alreadyNotified)
            {
                notified = false;
                startDestroyActivityTimer();
            }
            // Releasing and detaching the cached data stops it from calling back into this
            // finished activity.
            m_cachedViewDataTop.releaseMVC();
            m_cachedViewDataTop.setActivity(null);
        }
        // Both view ids are removed from the map while they still map to this instance, so
        // destroyActivity treats them as no longer shown.
        if (m_dataTop != null && m_instancesMap.get(m_dataTop.getViewId()) == this)
            m_instancesMap.remove(m_dataTop.getViewId());
        // Same cleanup for the bottom list; its timer starts only if the top branch did not start
        // one.
        if (m_cachedViewDataBottom != null)
        {
            if (m_cachedViewDataBottom == JNI_Callbacks.getCachedViewData(m_viewIdBottom))
            {
                JNI_Callbacks.unregisterMapCachedViewData(m_viewIdBottom);
                JNI_Callbacks.unregisterMapCurrentAdapter(m_viewIdBottom);
            }
            boolean alreadyNotified = notifyCloseView();
            if (alreadyNotified && notified)
            {
                startDestroyActivityTimer();
            }
            m_cachedViewDataBottom.releaseMVC();
            m_cachedViewDataBottom.setActivity(null);
        }
        if (m_dataBottom != null && m_instancesMap.get(m_dataBottom.getViewId()) == this)
            m_instancesMap.remove(m_dataBottom.getViewId());
        // Removed from the activity stack last, after both lists are released.
        removeActivityFromStack(this);
    }

    @Override
    public void destroyActivity()
    {
        // only notify when no instance is registered for the view anymore
        if (m_cachedViewDataTop != null && m_instancesMap.get(m_cachedViewDataTop.getViewId()) == null)
        {
            // A view id still mapped to an instance, this one or a newer one, is left open.
            m_cachedViewDataTop.notifyCloseView();
        }
        if (m_cachedViewDataBottom != null && m_instancesMap.get(m_cachedViewDataBottom.getViewId()) == null)
        {
            m_cachedViewDataBottom.notifyCloseView();
        }
    }

    /**
     * Back, menu and search are offered to the engine through the top data first; an unhandled key
     * falls through to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (onHardwareButtonPressed(THardwareButton.EHBBack.ordinal()))
            {
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (onHardwareButtonPressed(THardwareButton.EHBMenu.ordinal()))
            {
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            if (onHardwareButtonPressed(THardwareButton.EHBSearch.ordinal()))
            {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only the top list's data receives hardware buttons; without it the button counts as
     * unhandled.
     */
    private boolean onHardwareButtonPressed(int button)
    {
        if (m_cachedViewDataTop != null)
            return m_cachedViewDataTop.onHardwareButtonPressed(button);
        return false;
    }

    /**
     * Keyboard state is reapplied only when neither list dims while filtering and the filter
     * overlay is hidden; a visible overlay is redrawn for the new configuration instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (m_dataTop != null && !m_dataTop.dimListWhenFiltering() &&
                m_dataBottom != null && !m_dataBottom.dimListWhenFiltering() &&
                (m_filterView == null || !m_filterView.isShown()))
        {
            // re-apply the keyboard state after the configuration change
            if (m_forceKeyboard)
                forceSoftKeyboard(getCurrentFocus());
            else
                setKeyboardVisibilityState(getCurrentFocus(), newConfig);
        }

        if (m_filterView != null && m_filterView.isShown())
        {
            m_filterView.invalidate();
        }
    }


    /**
     * Realigns the top buttons only in landscape, outside full-screen mode and when the top data
     * has top or right buttons.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params)
    {
        super.onWindowAttributesChanged(params);
        int screenOrientation = getResources().getConfiguration().orientation;
        if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE)
            return;
        if (!getFullScreenMode())
        {
            // update the top buttons alignment if there are any
            if (m_cachedViewDataTop != null &&
                    (m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPTop.ordinal()) ||
                            m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPRight.ordinal())))
            {
                updateButtonsAlignment();
            }
        }
    }

    /**
     * Saves nothing and does not call super, so the Bundle stays empty; onCreate rebuilds
     * everything from the intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }


    /**
     * Requests focus on the child with containerId when the root contains one; otherwise nothing
     * happens.
     */
    private void setViewFocus(View rootView, int containerId)
    {
        if (rootView.findViewById(containerId) != null)
            rootView.findViewById(containerId).requestFocus();
    }

    private void setActivityThemable()
    {
        m_isThemable = true;
    }

    /**
     * Posted to the UI handler; configures both lists in the same way: fast scroll from the cached
     * data, padding and dividers for grouped or dimming lists, context menu registration, adapter,
     * tap and long-press listeners, and the shared scroll listener. Nothing is done if either list
     * or cached data is missing.
     */
    private void setGenericListView()
    {
        R66Application.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                m_themeColorNight = ThemeManager.areNightColorsSet();
                if (m_genericListTop == null || m_genericListBottom == null ||
                        m_cachedViewDataTop == null || m_cachedViewDataBottom == null)
                    return;
                if (m_cachedViewDataTop.supportFastScroll() && m_cachedViewDataTop.isFastScrollEnabled())
                    m_genericListTop.setFastScrollEnabled(true);
                else
                    m_genericListTop.setFastScrollEnabled(false);
                // Grouped or dimming lists lose their divider and get bigPadding on both sides; a
                // grouped list with filtering also gets a negative top padding of toolbar_padding,
                // shifting its content upward.
                if (m_viewStyleTop == TViewStyle.EVSGrouped ||
                        m_dataTop != null && m_dataTop.dimListWhenFiltering())
                {
                    m_genericListTop.setDivider(null);
                    m_genericListTop.setClipToPadding(true);
                    int sidePadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
                    int topPadding = m_viewStyleTop == TViewStyle.EVSGrouped && m_bSupportsFiltering ?
                            -UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) : 0;
                    m_genericListTop.setPadding(sidePadding, topPadding, sidePadding, 0);
                }
                registerForContextMenu(m_genericListTop);
                m_genericListTop.setAdapter(m_adapterTop);
                m_genericListTop.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
                    {
                        if (m_hideKeyboard != null)
                        {
                            R66Application.getInstance().getUIHandler().removeCallbacks(m_hideKeyboard);
                        }
                        // Header rows are not Item instances, so tapping them does nothing; item
                        // taps reach the engine as chapter and row.
                        Object itemOb = m_adapterTop.getItem(position);
                        if (itemOb == null || !(itemOb instanceof Item))
                            return;
                        Item item = (Item)itemOb;
                        m_cachedViewDataTop.onTap(item.chapter, item.index);
                    }
                });
                m_genericListTop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id)
                    {
                        Object itemOb  = m_adapterTop.getItem(position);
                        if (itemOb == null || !(itemOb instanceof Item))
                            return true;
                        Item item = (Item)itemOb;
                        // The selection is recorded before deciding, so the context menu built
                        // next reads this item.
                        m_selectedChapter = item.chapter;
                        m_selectedItem = item.index;
                        m_selectedData = m_dataTop;
                        if (m_dataTop != null &&
                                m_dataTop.getItemActionsCount(m_selectedChapter, m_selectedItem) > 0)
                        {
                            // Returning false leaves the long press unconsumed so the registered
                            // context menu opens; items without actions consume it and show no
                            // menu.
                            return false;
                        }
                        return true;
                    }
                });
                // The inherited scroll listener receives the input method manager for keyboard
                // handling while scrolling.
                setListScrollListener(m_genericListTop, (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
                if (m_cachedViewDataBottom.supportFastScroll() && m_cachedViewDataBottom.isFastScrollEnabled())
                    m_genericListBottom.setFastScrollEnabled(true);
                else
                    m_genericListBottom.setFastScrollEnabled(false);
                if (m_viewStyleBottom == TViewStyle.EVSGrouped ||
                        m_dataBottom != null && m_dataBottom.dimListWhenFiltering())
                {
                    m_genericListBottom.setDivider(null);
                    m_genericListBottom.setClipToPadding(true);
                    // The bottom list gets the same side padding as the top one but never the
                    // negative top offset.
                    m_genericListBottom.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0,
                            UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
                }
                registerForContextMenu(m_genericListBottom);
                m_genericListBottom.setAdapter(m_adapterBottom);
                m_genericListBottom.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
                    {
                        if (m_hideKeyboard != null)
                        {
                            R66Application.getInstance().getUIHandler().removeCallbacks(m_hideKeyboard);
                        }
                        Object itemOb  = m_adapterBottom.getItem(position);
                        if (itemOb == null || !(itemOb instanceof Item))
                            return;
                        Item item = (Item)itemOb;
                        m_cachedViewDataBottom.onTap(item.chapter, item.index);
                    }
                });
                m_genericListBottom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id)
                    {
                        Object itemOb  = m_adapterBottom.getItem(position);
                        if (itemOb == null || !(itemOb instanceof Item))
                            return true;
                        Item item = (Item)itemOb;
                        m_selectedChapter = item.chapter;
                        m_selectedItem = item.index;
                        m_selectedData = m_dataBottom;
                        if (m_dataBottom != null &&
                                m_dataBottom.getItemActionsCount(m_selectedChapter, m_selectedItem) > 0)
                        {
                            return false;
                        }
                        return true;
                    }
                });
                setListScrollListener(m_genericListBottom, (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
            }
        });
    }

    /**
     * Chooses the action bar content from the top data: a filter box when filtering is supported,
     * a plain title when there are no top or right buttons, otherwise the top buttons; then fills
     * both containers.
     */
    private void setTopAndBottomContainers()
    {
        if (m_genericListTop == null || m_genericListBottom == null)
            return;
        if (m_bSupportsFiltering)
        {
            String filter = m_cachedViewDataTop.getFilter();
            String filterHint = m_cachedViewDataTop.getFilterHint();
            int filterIconId = m_cachedViewDataTop.getFilterIconId();
            boolean isHint = false;
            // An empty filter is replaced by the hint, or by the title when there is no hint, and
            // isHint marks it as placeholder text; for example an empty filter with a non-empty
            // hint shows that hint with isHint true.
            if (filter == null || filter.isEmpty())
            {
                if (filterHint != null && !filterHint.isEmpty())
                    filter = filterHint;
                else
                    filter = m_cachedViewDataTop.getTitle();
                isHint = true;
            }
            EditText searchBox = addFilteringToActionBar(filter, isHint, filterIconId, filterHint);
            setTopFilterBar(searchBox);
        }
        else if (!m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPTop.ordinal()) &&
                !m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPRight.ordinal()))
        {
            addTitleToActionBar(m_cachedViewDataTop.getTitle());
        }
        else
        {
            addTopButtonsToActionBar(m_cachedViewDataTop, true);
        }
        refreshTopAndBottomContainers(true, true);
    }

    /**
     * Top: loads the header when the top data has one, otherwise hides the top container. Bottom:
     * rebuilds the buttons only when the bottom data reports bottom buttons with a positive count.
     */
    private void refreshTopAndBottomContainers(boolean updateTop, boolean updateBottom)
    {
        if (m_genericListTop == null || m_genericListBottom == null)
            return;
        if (updateTop)
        {
            if (m_cachedViewDataTop != null && m_cachedViewDataTop.hasHeader())
            {
                loadHeader();
            }
            else if (m_genericActivityTopContainer != null)
            {
                m_genericActivityTopContainer.setVisibility(View.GONE);
            }
        }

        if (updateBottom && m_cachedViewDataBottom.hasButtons(EButtonsPosition.EBPBottom.ordinal()))
        {
            int numButtons = m_cachedViewDataBottom.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
            if (numButtons > 0)
            {
                setBottomButtons(numButtons);
            }
        }
    }

    /**
     * Posted to the UI handler. Uses the search box passed in, or inflates the filtering bar and
     * takes its own box, which is then initialised and added to the top container. Wires submit
     * handling, a debounced text watcher and optional right buttons, then sets focus and caret.
     */
    private void setTopFilterBar(final EditText searchBoxET)
    {
        R66Application.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                EditText searchBox = searchBoxET;
                LayoutInflater layoutInflater = getLayoutInflater();
                RelativeLayout filteringBar = (RelativeLayout)layoutInflater.
                        inflate(R.layout.generic_activity_filtering_bar, null, false);
                if (searchBox == null)
                    searchBox = (EditText) (filteringBar != null
                            ? filteringBar.findViewById(R.id.filter_bar_search_box) : null);
                if (searchBox == null)
                    return;
                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // For key events other than a press, only Enter is reported as handled, so
                        // its release is consumed without a second submit.
                        if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN))
                            return (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
                        // A null event comes from an IME action; it, the search action and an
                        // Enter press all submit.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        {
                            // The keyboard is hidden only when the engine accepts the submit; the
                            // event counts as handled either way.
                            if (genericKeyboardSubmitButtonClicked())
                            {
                                InputMethodManager imm = (InputMethodManager)GenericDoubleListActivity.this.
                                        getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                final EditText searchBoxInnerET = searchBox;
                searchBox.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        //  stop image loader's loading until text change is notified
                        m_cachedViewDataTop.stopImageLoader();
                    }

                    @Override
                    public void afterTextChanged(final Editable editable)
                    {
                        //  keep fast scrolling in sync with the cached data
                        if (m_genericListTop == null)
                            return;
                        if (!m_cachedViewDataTop.isFastScrollEnabled())
                            m_genericListTop.setFastScrollEnabled(false);
                        else
                            m_genericListTop.setFastScrollEnabled(true);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // The first change posts a notifier that runs 100 ms later; changes before
                        // it runs only replace its text. For example typing a, b and c within 100
                        // ms of the first key sends "abc" once, and a later key starts a new
                        // notifier.
                        if (m_TextChangeNotifier != null)
                            m_TextChangeNotifier.setCharSequence(s);
                        else
                        {
                            m_TextChangeNotifier = new TextChangeNotifier(s);
                            m_TextChangeNotifier.start();
                        }
                        // The icon is refreshed on each change, with an empty text shown in the
                        // hint state.
                        int iconResId = m_cachedViewDataTop != null ?
                        		m_cachedViewDataTop.getFilterIconId() : 0;
                        boolean hint =  (s == null || s.length() == 0);
                        setEditTextIcons(searchBoxInnerET, iconResId, hint);
                    }

                    // Null while no notification is pending; run resets it so the next change
                    // schedules a new notifier.
                    private TextChangeNotifier m_TextChangeNotifier = null;
                    class TextChangeNotifier implements Runnable
                    {
                        private CharSequence charSequence;

                        TextChangeNotifier(CharSequence charSequence)
                        {
                            this.charSequence = charSequence;
                        }

                        public void setCharSequence(CharSequence charSequence)
                        {
                            this.charSequence = charSequence;
                        }

                        @Override
                        public void run()
                        {
                            // Sends the latest text to the engine, then clears the pending
                            // notifier so the next change starts a fresh delay.
                            m_cachedViewDataTop.didChangeFilterValue(charSequence.toString());
                            m_TextChangeNotifier = null;
                        }

                        public void start()
                        {
                            R66Application.getInstance().getUIHandler().postDelayed(this,100 /*millis*/);
                        }
                    }
                });
                searchBox.setVisibility(View.VISIBLE);
                // With right buttons the box gets a zero right margin and, if it had no layout
                // params, a zero-width weight-1 layout, so it fills the space left beside the
                // buttons appended to the action bar's custom view.
                if (m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPRight.ordinal()))
                {
                    int numButtons = m_cachedViewDataTop.getButtonsCount(EButtonsPosition.EBPRight.ordinal());
                    if ((numButtons > 0) && (getSupportActionBar() != null))
                    {
                        LinearLayout customLayout =
                                (LinearLayout)getSupportActionBar().getCustomView();
                        LinearLayout.LayoutParams searchBoxLayoutParams = (LinearLayout.LayoutParams)
                                                                                searchBox.getLayoutParams();
                        if (searchBoxLayoutParams == null)
                            searchBoxLayoutParams =
                                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        searchBoxLayoutParams.rightMargin = 0;
                        searchBox.setLayoutParams(searchBoxLayoutParams);
                        addTopButtonsToView(customLayout, m_cachedViewDataTop,
                                EButtonsPosition.EBPRight.ordinal(), numButtons);
                        adjustToolbarRightInset();
                    }
                }
                // Initial text, hint and icon are set, and the bar added to the top container,
                // only for the box inflated here.
                if (searchBoxET == null)
                {
                    String filter = null;
                    String filterHint = null;
                    int iconResId = 0;
                    if (m_cachedViewDataTop != null)
                    {
                        filter = m_cachedViewDataTop.getFilter();
                        filterHint = m_cachedViewDataTop.getFilterHint();
                        iconResId = m_cachedViewDataTop.getFilterIconId();
                    }
                    boolean hint =  (filter == null || filter.length() == 0);
                    setEditTextIcons(searchBox, iconResId, hint);
                    // A non-empty filter is shown as text, with the hint kept behind it only when
                    // non-empty; an empty filter shows the hint alone.
                    if (!hint)
                    {
                        searchBox.setText(filter);
                        if (filterHint != null && filterHint.length() > 0)
                        {
                            searchBox.setHint(filterHint);
                        }
                    }
                    else
                    {
                        searchBox.setHint(filterHint);
                    }
                    if (m_genericActivityTopContainer != null)
                        m_genericActivityTopContainer.addView(filteringBar);
                }
                // The search box takes focus only outside landscape.
                if (getResources().getConfiguration().orientation !=
                        Configuration.ORIENTATION_LANDSCAPE)
                {
                    searchBox.requestFocus();
                }
                // A prefilled filter gets its caret placed at the end of the text.
                if (searchBox.getText() != null &&
                        searchBox.getText().toString().isEmpty() == false)
                {
                    searchBox.setSelection(searchBox.getText().length());
                }
                // The search box touch listener is installed last, after text and focus are set.
                setSearchBoxOnTouchListener(searchBox);
            }
        });
    }

    /**
     * Posted to the UI handler; replaces the container's buttons with one Button per bottom
     * button, using the index as view id so clicks and updateBottomButton map a view back to its
     * index. For example three buttons get ids 0, 1 and 2.
     */
    private void setBottomButtons(final int numButtons)
    {
        if (m_cachedViewDataBottom == null)
            return;
        R66Application.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                int position = EButtonsPosition.EBPBottom.ordinal();
                LinearLayout buttonsContainer = m_genericActivityBottomContainer;
                if (numButtons > 0 && buttonsContainer != null)
                {
                    buttonsContainer.removeAllViews();
                    for (int i = 0; i < numButtons; i++)
                    {
                        Button button = new Button(getBaseContext());
                        if (button != null)
                        {
                            button.setId(i);
                            button.setText(m_cachedViewDataBottom.getButtonLabel(position, i));
                            button.setEnabled(m_cachedViewDataBottom.isButtonEnabled(position, i));
                            button.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    bottomButtonClicked(position, view.getId());
                                }
                            });
                            buttonsContainer.addView(button);
                        }
                    }
                    // The container is shown only after all buttons are added; a zero count or
                    // missing container hides it instead.
                    m_genericActivityBottomContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_genericActivityBottomContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setFieldImeOptions(EditText editText)
    {
        super.setFieldImeOptions(editText);
    }

    /**
     * Forwards a bottom button press to the bottom data with the button's index.
     */
    private void bottomButtonClicked(int position, int id)
    {
        if (m_cachedViewDataBottom != null)
            m_cachedViewDataBottom.onPushButton(position, id);
    }

    /**
     * Submit from the keyboard goes to the top data; without it the submit counts as not accepted
     * and the keyboard stays.
     */
    private boolean genericKeyboardSubmitButtonClicked()
    {
        if (m_cachedViewDataTop != null)
            return m_cachedViewDataTop.onPushKeyboardSubmitButton();
        return false;
    }

    /**
     * Retrieves the activity matching view id.
     *
     * @param viewId
     *            the view id corresponding to a registered data view.
     * @return the activity instance if any or null otherwise.
     */
    public static GenericDoubleListActivity getInstance(long viewId)
    {
        return m_instancesMap.get(viewId);
    }

    /**
     * Applies the updated data held by the wrapper to the list whose view id matches, checking the
     * top list first; a wrapper without updated data, or matching neither list, is ignored.
     */
    public void reloadData(CachedViewData pMVCWrapper)
    {
        CustomAdapter adapter;

        if (pMVCWrapper == null || pMVCWrapper.getUpdatedData() == null)
            return;
        if (m_cachedViewDataTop != null &&
                m_cachedViewDataTop.getViewId() == pMVCWrapper.getViewId())
        {
            // With a header, the adapter is detached and reattached around the change notice so
            // the list rebuilds its views.
            if (m_dataTop != null && m_dataTop.hasHeader() && m_genericListTop != null)
            {
                m_genericListTop.setAdapter(null);
                m_adapterTop.notifyDataSetChanged();
                m_genericListTop.setAdapter(m_adapterTop);
            }
            /*
             * Mark the top list as reloading so that the pending edit text focus
             * and scroll requests are applied once its layout has finished.
             */
            m_topListIsReloading = true;
            // The listener is added once; later reloads reuse it and each layout change
            // reschedules TopListLoadedTask.
            if (m_topListLayoutListener == null)
            {
                m_topListLayoutListener = new TopViewListLayoutListener();
                m_genericListTop.addOnLayoutChangeListener(m_topListLayoutListener);
            }
            // Tracked route fields are dropped because their rows are rebuilt below.
            m_directionsFields.clear();
            if (m_genericListTop == null || m_adapterTop == null || m_dataTop == null)
                return;
            if (m_sectionControllerTop != null)
            {
                // The trailing non-movable rows are handed to the drag controller so they cannot
                // be dragged.
                m_sectionControllerTop.setNonMovableItemsCount(
                        m_cachedViewDataTop.getNonMovableItemsCount());
            }
            if ((m_genericListTop instanceof DragListView) &&
                    (m_adapterTop instanceof MoveAdapter))
            {
                // Enable/disable the moving capabilities
                boolean canMove = m_dataTop.canMoveItems();
                // Drag listeners are attached or removed only when the move permission differs
                // from the recorded one.
                if (canMove != m_canMoveItemsTop)
                {
                    DragListView dll = (DragListView)m_genericListTop;
                    m_canMoveItemsTop = canMove;
                    if (m_canMoveItemsTop)
                    {
                        dll.setDropListener((MoveAdapter)m_adapterTop);
                        dll.setFloatViewManager(m_sectionControllerTop);
                        dll.setOnTouchListener(m_sectionControllerTop);
                    }
                    else
                    {
                        dll.setDropListener(null);
                        dll.setFloatViewManager(null);
                        dll.setOnTouchListener(null);
                    }
                }
            }
            // A temporary MergeAdapter collects, per chapter, an optional header adapter followed
            // by the chapter's CustomAdapter. For example chapters titled "" and "Stops" in
            // non-grouped style give chapter 0 rows, a "Stops" header, then chapter 1 rows;
            // grouped style adds a header even for the empty title.
            MergeAdapter mergeAdapter = new MergeAdapter();
            if (pMVCWrapper.getUpdatedData() != null)
                for (int i = 0; i < pMVCWrapper.getUpdatedData().getChaptersCount(); i++)
                {
                    adapter = new CustomAdapter(this, pMVCWrapper, i,
                            m_hasStatusIValueTop, m_groupedStyleTop, m_themeColorNight);
                    String chapterTitle = pMVCWrapper.getUpdatedData().getChapterTitle(i);
                    if (chapterTitle.length() > 0 || m_groupedStyleTop)
                    {
                        mergeAdapter.addAdapter(new CustomHeaderAdapter(this,
                                chapterTitle, m_groupedStyleTop, pMVCWrapper, i));
                    }
                    mergeAdapter.addAdapter(adapter);
                }
            if (pMVCWrapper.getUpdatedData() != null)
                m_genericListTop.setFastScrollEnabled(pMVCWrapper.getUpdatedData().getSupportFastScroll() &&
                        pMVCWrapper.getUpdatedData().getIsFastScrollEnabled());
            // The long-lived adapter is emptied, the cache takes the updated data and the wrapper
            // drops it, then the new sub-adapters move in and observers are notified.
            m_adapterTop.removeData();
            m_cachedViewDataTop.updateCachedData(pMVCWrapper.getUpdatedData());
            m_cachedViewDataTop.clearUpdatedData();
            m_adapterTop.addAllData(mergeAdapter);
            m_adapterTop.notifyDataSetChanged();
            // Header positions are recomputed from the new contents so drag bounds follow the new
            // sections.
            updateSectionPositions(m_sectionControllerTop, m_adapterTop);
            // The temporary adapter is emptied after its sub-adapters were transferred.
            mergeAdapter.removeData();
            // With more than three rows, the list height becomes paddings plus the measured
            // heights of rows 0 to 2 plus two divider heights; for example paddings 8 and 8, rows
            // 48, 48 and 60 and divider 1 give 16 + 156 + 2 = 174 pixels.
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)m_genericListTop.getLayoutParams();
            //  make sure only visible items are totaled (3 items)
            if (m_adapterTop.getCount() > 3)
            {
                int height = 0;
                height = m_genericListTop.getPaddingTop() + m_genericListTop.getPaddingBottom();
                for (int i = 0; i < 3; i++)
                {
                    View item = m_adapterTop.getView(i, null, m_genericListTop);
                    if (item != null)
                    {
                        // ViewGroup rows get wrap-content LinearLayout params before the
                        // unspecified measure(0, 0), so each reports its natural height.
                        if (item instanceof ViewGroup)
                        {
                            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        item.measure(0, 0);
                        height += item.getMeasuredHeight();
                    }
                }
                // A zero total leaves the current layout params unchanged.
                if (height > 0)
                {
                    listParams.height = (height + (m_genericListTop.getDividerHeight() * 2));
                    m_genericListTop.setLayoutParams(listParams);
                }
            }
            else
            {
                // set it to wrap its content if 3 items or fewer
                listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Only the top container is refreshed, since only the top list changed.
            refreshTopAndBottomContainers(true, false);
            return;
        }
        // Bottom reload mirrors the top one without header handling, height limit, route fields or
        // layout listener.
        if (m_cachedViewDataBottom != null &&
                m_cachedViewDataBottom.getViewId() == pMVCWrapper.getViewId())
        {
            if (m_genericListBottom == null || m_adapterBottom == null || m_dataBottom == null)
                return;
            if ((m_genericListBottom instanceof DragListView) &&
                    (m_adapterBottom instanceof MoveAdapter))
            {
                // Enable/disable the moving capabilities
                boolean canMove = m_dataBottom.canMoveItems();
                if (canMove != m_canMoveItemsBottom)
                {
                    DragListView dll = (DragListView)m_genericListBottom;
                    m_canMoveItemsBottom = canMove;
                    if (m_canMoveItemsBottom)
                    {
                        dll.setDropListener((MoveAdapter)m_adapterBottom);
                        dll.setFloatViewManager(m_sectionControllerBottom);
                        dll.setOnTouchListener(m_sectionControllerBottom);
                    }
                    else
                    {
                        dll.setDropListener(null);
                        dll.setFloatViewManager(null);
                        dll.setOnTouchListener(null);
                    }
                }
            }
            MergeAdapter mergeAdapter = new MergeAdapter();
            if (pMVCWrapper.getUpdatedData() != null)
                for (int i = 0; i < pMVCWrapper.getUpdatedData().getChaptersCount(); i++)
                {
                    adapter = new CustomAdapter(this, pMVCWrapper, i,
                            m_hasStatusIValueBottom, m_groupedStyleBottom, m_themeColorNight);
                    String chapterTitle = pMVCWrapper.getUpdatedData().getChapterTitle(i);
                    if (chapterTitle.length() > 0 || m_groupedStyleBottom)
                    {
                        mergeAdapter.addAdapter(new CustomHeaderAdapter(this,
                                chapterTitle, m_groupedStyleBottom, pMVCWrapper, i));
                    }
                    mergeAdapter.addAdapter(adapter);
                }
            if (pMVCWrapper.getUpdatedData() != null)
                m_genericListBottom.setFastScrollEnabled(pMVCWrapper.getUpdatedData().getSupportFastScroll() &&
                        pMVCWrapper.getUpdatedData().getIsFastScrollEnabled());
            m_adapterBottom.removeData();
            m_cachedViewDataBottom.updateCachedData(pMVCWrapper.getUpdatedData());
            m_cachedViewDataBottom.clearUpdatedData();
            m_adapterBottom.addAllData(mergeAdapter);
            m_adapterBottom.notifyDataSetChanged();
            updateSectionPositions(m_sectionControllerBottom, m_adapterBottom);
            mergeAdapter.removeData();
            refreshTopAndBottomContainers(false, true);
        }
    }

    /**
     * Updates the UI button at givent position and index.
     * @param position  Top or bottom position of the button
     * @param index  The button index inside its position
     */
    public void updateButton(int position, int index)
    {
        // Runs on the UI thread; bottom buttons are updated here, top and right positions go to
        // the inherited top button update.
        final int f_position = position;
        final int f_index = index;
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (f_position == EButtonsPosition.EBPBottom.ordinal())
                    updateBottomButton(f_index);
                else
                    updateTopButton(m_cachedViewDataTop, f_position, f_index);
            }
        });
    }

    /**
     * Finds the button whose id equals its index, as assigned in setBottomButtons, and refreshes
     * only its label; enabled state is left as is.
     */
    private void updateBottomButton(int buttonId)
    {
        if (m_genericActivityBottomContainer == null || m_genericActivityBottomContainer.getChildCount() <= 0)
            return;
        int position = EButtonsPosition.EBPBottom.ordinal();
        if (m_genericActivityBottomContainer.findViewById(buttonId) != null)
        {
            Button button = (Button)m_genericActivityBottomContainer.findViewById(buttonId);
            button.setText(m_cachedViewDataBottom.getButtonLabel(position, buttonId));
        }

    }

    /**
     * Updates all button titles for the corresponding position.
     * @param position  The position of the buttons to be updated
     */
    public void updateAllButtons(int position)
    {
        // Runs on the UI thread; the bottom position refreshes every bottom label, any other
        // position goes to the inherited top update.
        final int f_position = position;
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (f_position  == EButtonsPosition.EBPBottom.ordinal())
                    updateAllBottomButtons();
                else
                    updateAllTopButtons(m_cachedViewDataTop, f_position);
            }
        });
    }

    /**
     * Each child's id is its button index, so labels are looked up by id; the cast relies on the
     * container holding only the Buttons made by setBottomButtons.
     */
    private void updateAllBottomButtons()
    {
        if (m_genericActivityBottomContainer == null)
            return;
        int count = m_genericActivityBottomContainer.getChildCount();
        int position = EButtonsPosition.EBPBottom.ordinal();
        for (int i = 0; i < count; i++)
        {
            View v = m_genericActivityBottomContainer.getChildAt(i);
            if (v != null)
                ((Button)v).setText(m_cachedViewDataBottom.getButtonLabel(position, v.getId()));
        }
    }

    public void updateHeader()
    {
        // Rebuilds the header bar from the current top data.
        loadHeader();
    }

    public void updateTopView()
    {
        // Asks the top cached data to reload; nothing happens before onCreate created it.
        if (m_cachedViewDataTop != null)
            m_cachedViewDataTop.reloadData();
    }

    public void updateTopViewItemsStates()
    {
        // Item state changes are handled by reloading the whole top list.
        updateTopView();
    }

    public void updateBottomView()
    {
        // Asks the bottom cached data to reload.
        if (m_cachedViewDataBottom != null)
            m_cachedViewDataBottom.reloadData();
    }

    public void updateTopViewItem(int chapterIndex, int rowIndex)
    {
        if (m_cachedViewDataTop != null && m_adapterTop != null)
        {
            // Only the given item is reloaded in the cache, then the top adapter redraws.
            m_cachedViewDataTop.reloadItemData(chapterIndex, rowIndex);
            m_adapterTop.notifyDataSetChanged();
        }
    }

    public void requestTopViewItemFocus(final int chapterIndex, final int rowIndex)
    {
        if (m_cachedViewDataTop != null)
        {
            // Focus is requested by sending a tap on that row to the engine and then reloading the
            // top list.
            m_cachedViewDataTop.onTap(chapterIndex, rowIndex);
            updateTopView();
        }
    }

    private void updateButtonsAlignment()
    {
        updateTopButtonsAlignment(m_cachedViewDataTop, false);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    public int getTListHeight()
    {
        // Sums the heights of the top list's attached child views; rows scrolled out of view have
        // no child and add nothing, so the result is 0 for a missing list.
        int height = 0;
        if (m_genericListTop == null)
            return height;
        for (int i = 0; i < m_genericListTop.getCount(); i++)
        {
            if (m_genericListTop.getChildAt(i) != null)
                height += m_genericListTop.getChildAt(i).getHeight();
        }
        return height;
    }

    public void setFilterView(UIGenericViewData viewData)
    {
        // The first call creates the overlay, sized by the shorter screen side, and adds it to the
        // root; later calls reuse it with new data and show it again. Nothing happens while the
        // root view is missing.
        if (m_genericActivityRootView != null)
        {
            if (m_filterView == null)
            {
                m_filterView = new R66FilterView(this,
                        viewData, ThemeManager.areNightColorsSet(), Math.min(getScreenWidth(), getScreenHeight()));
                m_genericActivityRootView.addView(m_filterView);
            }
            else
            {
                m_filterView.setViewData(viewData);
                m_filterView.setVisibility(View.VISIBLE);
                m_filterView.invalidate();
            }
        }
    }

    public void scrollTopListTo(int chapterIndex, int rowIndex)
    {
        // rowIndex is used as a flat list position, headers included. While reloading, or when it
        // is beyond the current count, it is stored; for example rowIndex 5 with 4 rows is applied
        // by TopListLoadedTask after the next layout.
        if (m_genericListTop != null && m_adapterTop != null)
        {
            int count = m_adapterTop.getCount();
            if (m_topListIsReloading || rowIndex >= count)
            {
                m_pendingTopListIndexScroll = rowIndex;
            }
            else
            {
                m_genericListTop.setSelection(rowIndex);
            }
        }
    }

    public void scrollBottomListTo(int chapterIndex, int rowIndex)
    {
        // The bottom list scrolls at once, with no deferral during reloads.
        if (m_genericListBottom != null)
            m_genericListBottom.setSelection(rowIndex);
    }

    @SuppressWarnings("deprecation")
    public void didUpdateFilterHint()
    {
        if (m_cachedViewDataTop != null)
        {
            // The search box is looked up by id; when the screen has none, the new hint is not
            // applied.
            EditText filterEditText = (EditText)findViewById(R.id.r66_edit_text_search);
            if (filterEditText != null)
            {
                String hint = m_cachedViewDataTop.getFilterHint();
                // Existing text is cleared so the new hint becomes visible.
                filterEditText.setText("");
                filterEditText.setHint(hint);
            }
        }
    }

    public void didUpdateFilterIcon()
    {
        if (m_cachedViewDataTop != null)
        {
            EditText filterEditText = (EditText)findViewById(R.id.r66_edit_text_search);
            if (filterEditText != null)
            {
                // The icon is shown in its hint state when the filter text is empty or null.
                String filter = m_cachedViewDataTop.getFilter();
                setEditTextIcons(filterEditText,
                		m_cachedViewDataTop.getFilterIconId(), (filter == null || filter.isEmpty()));
            }
        }
    }

    private void loadHeader()
    {
        // Only a public-transport header with exactly two buttons is built; other header types
        // leave the top container unchanged.
        if (m_genericActivityTopContainer == null || m_dataTop == null)
            return;
        int numButtons = m_dataTop.getHeaderButtonsCount();
        if (m_dataTop.getHeaderType() == THeaderType.EHTPublicTransportBar.ordinal() && numButtons == 2)
        {
            LayoutInflater layoutInflater = getLayoutInflater();
            RelativeLayout headerBar = (RelativeLayout)layoutInflater.
                    inflate(R.layout.public_transport_bar, null, false);
            if (headerBar != null)
            {
                ImageView redIcon = (ImageView)headerBar.findViewById(R.id.directions_pt_bar_left_icon);
                ImageView switchRoutesIcon = (ImageView)headerBar.findViewById(R.id.directions_pt_bar_right_icon);
                TextView redText = (TextView)headerBar.findViewById(R.id.directions_pt_bar_description_text);
                if (redIcon != null)
                {
                    // The two header buttons use the engine's images 0 and 1, tinted with a fixed
                    // color, and report taps with the same index.
                    redIcon.setImageBitmap(m_dataTop.getHeaderButtonImage(0));
                    redIcon.setColorFilter(Color.rgb(5, 87, 152));
                    redIcon.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            if (m_dataTop !=  null)
                                m_dataTop.didTapHeaderButton(0);
                        }
                    });
                }
                if (switchRoutesIcon != null)
                {
                    switchRoutesIcon.setImageBitmap(m_dataTop.getHeaderButtonImage(1));
                    switchRoutesIcon.setColorFilter(Color.rgb(5, 87, 152));
                    switchRoutesIcon.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            if ( m_dataTop != null)
                                m_dataTop.didTapHeaderButton(1);
                        }
                    });
                }
                // Only the first description line is shown.
                if (redText != null && m_dataTop.getHeaderDescriptionLinesCount() > 0)
                {
                    redText.setText(m_dataTop.getHeaderDescriptionLine(0));
                }
                // The previous header is removed so repeated updates do not stack bars.
                m_genericActivityTopContainer.removeAllViews();
                m_genericActivityTopContainer.addView(headerBar);
                m_genericActivityTopContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tracks each field given its index; several fields can share the same index.
     * The m_directionsFields uses the position as key so field indexes are
     * updated when items are moved.
     * The list of fields is helpful to make sure we don't add the same field twice.
     *
     * @param field  The new field to be tracked
     * @param cachedData  The corresponding adapter's data
     * @param chapterIndex  The field chapter index
     * @param rowIndex  The field index
     * @param isLastField  Whether the field is considered the last in the list
     */
    public void setRouteField(final WaypointEditText field,
                              final CachedViewData cachedData, final int chapterIndex,
                              final int rowIndex, boolean isLastField)
    {
        // A missing row gets an empty list before lookup, so fields is non-null afterward.
        if (m_directionsFields.get(rowIndex) == null)
            m_directionsFields.put(rowIndex, new ArrayList<WaypointEditText>());
        ArrayList<WaypointEditText> fields = m_directionsFields.get(rowIndex);
        if (fields != null)
        {
            boolean duplicate = false;
            // Duplicates are detected by identity, so rebinding the same field to its row adds it
            // only once.
            for (int i = 0; i < fields.size(); i++)
            {
                if (fields.get(i) == field)
                {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate)
                fields.add(field);
        }

        field.setIndex(rowIndex);
        // The last field offers Go, which submits; others offer Next.
        field.setImeOptions((isLastField) ?
                EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_NEXT);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {

                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // simply dismiss keyboard
                    if (!desiredScreenOrientationAndSize())
                    {
                        // The keyboard is dismissed only when desiredScreenOrientationAndSize
                        // returns false.
                        InputMethodManager imm = (InputMethodManager)GenericDoubleListActivity.this.
                                getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                else if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    // notify the keyboard submit button
                    if (cachedData != null)
                        cachedData.onPushKeyboardSubmitButton();
                    // Go is consumed after the submit notification.
                    return true;
                }
                else if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    // consume the action when the next field is disabled
                    if (cachedData != null)
                    {
                        // Next is consumed when the following row is disabled, so focus stays put;
                        // for example rowIndex 2 checks row 3. Otherwise returning false leaves
                        // default focus movement.
                        if (!cachedData.isEnabled(chapterIndex, rowIndex + 1))
                        {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Rows styled EICSHighlightWhenSelected put the field in its current-location state.
        if (cachedData.getItemCellStyle(chapterIndex,
                rowIndex) == ItemCellStyle.EICSHighlightWhenSelected.getNumVal())
        {
            field.setFieldInCurrentLocationState();
        }
        // The cached data receives every text and focus change of the field.
        field.addTextChangedListener(cachedData);
        field.setOnFocusChangedListener(cachedData);
        field.setOnTouchListener((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
        // Binding a field means the list is laying out rows, so the pending task is cancelled; a
        // later layout change schedules a new one.
        cancelTopListLoadedTask();
    }

    private void updateSectionPositions(SectionController controller, MergeAdapter mergeAdapter)
    {
        if (controller == null || mergeAdapter == null)
            return;
        // Clearing first drops header positions from the previous content.
        controller.clearSections();
        // Header rows are not Item instances. Positions are added in list order.
        for (int i = 0; i < mergeAdapter.getCount(); i++)
        {
            // Positions are added in ascending order, which onDragFloatView relies on when it
            // stops at the first header past the dragged row.
            if (!(mergeAdapter.getItem(i) instanceof Item))
                controller.addSectionPosition(i);
        }
    }

    /**
     * Schedules TopListLoadedTask 50 ms ahead on a fresh Timer after cancelling any earlier one;
     * the task runs on the Timer's thread, not the UI thread.
     */
    private void startTopListLoadedTask()
    {
        // cancels task if any is already scheduled
        cancelTopListLoadedTask();
        m_topListLoadedTimer = new Timer("");
        m_topListLoadedTask = new TopListLoadedTask();
        m_topListLoadedTimer.schedule(m_topListLoadedTask, 50);
    }

    /**
     * Does nothing when no task is pending; cancelling the Timer also ends its thread.
     */
    public void cancelTopListLoadedTask()
    {
        if (m_topListLoadedTask != null)
        {
            m_topListLoadedTask.cancel();
            m_topListLoadedTask = null;
        }
        if (m_topListLoadedTimer != null)
        {
            m_topListLoadedTimer.cancel();
            m_topListLoadedTimer = null;
        }
    }

    /**
     * Scroll state changes need no handling in this screen.
     */
    @Override
    protected void listScrollChanged(int state)
    {
    }

    /**
     * MergeAdapter that also receives drops from DragListView. Drops are sent to the engine and to
     * the cache as chapter 0 moves, treating from and to as flat positions.
     */
    private class MoveAdapter extends MergeAdapter implements DragListView.DropListener
    {
        private UIGenericViewData m_data;
        private CachedViewData m_cachedViewData;

        public MoveAdapter(UIGenericViewData data, CachedViewData cachedViewData)
        {
            m_data = data;
            m_cachedViewData = cachedViewData;
        }

        @Override
        public void drop(int from, int to)
        {
            if (from != to && m_data !=  null && m_cachedViewData != null)
            {
                // The engine is told first, then the cache applies the same move so the adapter
                // sees the new order.
                m_data.didChooseMoveAction(0, from, 0, to);
                m_cachedViewData.moveItem(0, from, to);
                if (m_directionsFields != null)
                {
                    // update tracked fields that were moved
                    // to keep everything in sync
                    ArrayList<WaypointEditText> fieldsFrom = m_directionsFields.get(from);
                    // Fields tracked under the old row get the new index, while the map keys stay
                    // as they were; for example a drop from 1 to 3 sets index 3 on fields stored
                    // under row 1.
                    if (fieldsFrom != null)
                    {
                        for (int i = 0; i < fieldsFrom.size(); i++)
                        {
                            fieldsFrom.get(i).setIndex(to);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * generic item dragging controller
     */
    private class SectionController extends DragController
    {
        /**
         * Position of the row whose float view was last created; onDragFloatView bounds that row's
         * drag by its neighbouring headers.
         */
        private int mPos;
        /**
         * Header row positions in ascending order, filled by updateSectionPositions.
         */
        private ArrayList<Integer> mDivPos = new ArrayList<Integer>();
        /**
         * Height of the first float view, recorded once.
         */
        private int origHeight = -1;
        /**
         * Count of trailing rows that cannot be dragged; also passed to the list as fake footers.
         */
        private int mNonMovableItemsCount = 0;
        private MoveAdapter mAdapter;
        private DragListView mDlv;
        private TViewStyle mViewStyle;

        public SectionController(DragListView dlv, MoveAdapter adapter,
                                 TViewStyle viewStyle)
        {
            super(dlv, 0, 0, 0);
            // Rows can only be reordered, not removed, by dragging.
            setRemoveEnabled(false); // disable item removal via drag
            mDlv = dlv;
            mAdapter = adapter;
            mViewStyle = viewStyle;
        }

        public void setNonMovableItemsCount(int count)
        {
            // Stored for onCreateFloatView and passed to the list, which treats these rows as
            // footers.
            mNonMovableItemsCount = count;
            if (mDlv != null)
                mDlv.setFakeFooterViewsCount(mNonMovableItemsCount);
        }

        @Override
        public int startDragPosition(MotionEvent event)
        {
            // Returns -1 for no drag: header rows never start one, and a row only does when the
            // touch is inside the handle strip.
            if (mDlv == null || event == null)
                return -1;
            int res = super.dragHandleHitPosition(event);
            // section headers can't be dragged
            if (mDivPos.contains(res))
            {
                return -1;
            }
            // The strip width is status icon size plus left padding, plus extraPadding for grouped
            // lists; for example width 1080, icon 48, padding 16 and extra 8 give 72, so with
            // IS_LTR_SCRIPT true only touches with x above 1008 start a drag.
            int width = mDlv.getWidth();
            int halfDirectionsPadding = 0;
            if (mViewStyle == TViewStyle.EVSGrouped)
            {
                halfDirectionsPadding = (int)UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding);
            }
            if (!UIUtils.IS_LTR_SCRIPT)
            {
                // When IS_LTR_SCRIPT is false the strip is on the left, so touches beyond the
                // strip width are rejected.
                if ((int)event.getX() > (UIUtils.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize) +
                        UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) +
                        halfDirectionsPadding))
                    res = -1;
            }
            else
            {
                if ((int)event.getX() <= (width -
                        (UIUtils.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize) +
                                UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) +
                                halfDirectionsPadding)))
                    res = -1;
            }
            return res;
        }

        @Override
        public View onCreateFloatView(int position)
        {
            // Rows in the trailing non-movable block yield no float view; for example with 10 rows
            // and 2 non-movable, positions 8 and 9 cannot be dragged.
            if (mAdapter == null || mDlv == null ||
                    position >= (mDlv.getCount() - mNonMovableItemsCount))
                return null;
            mPos = position;
            View v =  mAdapter.getView(position, null, mDlv);
            // The dragged copy gets the section handle background at level 10000.
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section));
            v.getBackground().setLevel(10000);
            return v;
        }

        @Override
        public void onDestroyFloatView(View floatView)
        {
            // do nothing
        }

        @Override
        public void onDragFloatView(View floatView, Point position, Point touch)
        {
            if (mDlv == null)
                return;
            // Finds the nearest header above mPos and the first one below it, then clamps the
            // float view's y between them; for example headers at 0, 4 and 9 with mPos 6 give
            // lower 4 and upper 9.
            int first = mDlv.getFirstVisiblePosition();
            int divHeight = mDlv.getDividerHeight();
            if (origHeight == -1)
            {
                origHeight = floatView.getHeight();
            }
            int lower = -1;
            int upper = Integer.MAX_VALUE;
            for (int i : mDivPos)
            {
                if (i < mPos && i > lower)
                {
                    lower = i;
                }
                else if (i > mPos && i < upper)
                {
                    upper = i;
                    break;
                }
            }

            // keep the float view between the surrounding section headers
            View v = null;
            // Children are indexed from the first visible position, so a header scrolled out of
            // view gives null and leaves that side unclamped.
            View u = null;
            if (lower != -1)
                v = mDlv.getChildAt(lower - first);
            if (upper != Integer.MAX_VALUE)
                u = mDlv.getChildAt(upper - first);
            if (v != null)
            {
                // The float view cannot rise above the lower header's bottom plus one divider.
                int bottom = v.getBottom() + divHeight;
                if (position.y < bottom)
                    position.y = bottom;
            }
            if (u != null)
            {
                // The float view cannot sink so far that its bottom passes the upper header's top
                // minus one divider.
                int top = u.getTop() - divHeight - floatView.getHeight();
                if (position.y > top)
                    position.y = top;
            }

        }

        public void addSectionPosition(int position)
        {
            // Positions must be added in ascending order.
            mDivPos.add(position);
        }

        public void clearSections()
        {
            // Called before every re-scan of the adapter.
            mDivPos.clear();
        }
    }

    /**
     * Makes sure all UI calls performed involving the top list are executed
     * once this latter has finished layouting after a reloadData call for instance.
     */
    class TopViewListLayoutListener implements View.OnLayoutChangeListener
    {

        /**
         * Each layout change restarts the 50 ms task, so it runs once layouts have paused for 50
         * ms.
         */
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                                                                  int oldTop, int oldRight, int oldBottom)
        {
            // schedule the task restoring the pending edit text focus and list scroll
            startTopListLoadedTask();
        }

    };

    /**
     * Allows text field keyboard to be shown as soon as the top list is fully reloaded.
     */
    class TopListLoadedTask extends TimerTask
    {

        /**
         * Runs on the Timer thread and posts its view work to the UI thread. Clears the reloading
         * flag here, so scrollTopListTo calls made after this point scroll at once.
         */
        @Override
        public void run()
        {
            if (m_focuseddEditText != null && m_focuseddEditText.isFocused())
            {
                // show keyboard after 250ms if we really need to!
                final Runnable showKeyboard = new Runnable()
                {

                    // Focus is taken again before showing the keyboard, and the field is cleared
                    // so the request is made once.
                    @Override
                    public void run()
                    {
                        if (m_focuseddEditText != null)
                        {
                            m_focuseddEditText.requestFocus();
                            ((InputMethodManager)getSystemService(
                                                    INPUT_METHOD_SERVICE)).showSoftInput(
                                                                              m_focuseddEditText, InputMethodManager.SHOW_IMPLICIT);
                            m_focuseddEditText = null;
                        }
                    }
                };
                // The keyboard request is delayed 250 ms on the UI thread.
                AppUtils.runDelayedOnUIThread(showKeyboard, 250);
            }
            m_topListIsReloading = false;
            if (m_pendingTopListIndexScroll != -1)
            {
                AppUtils.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The pending index is read when the UI runnable executes and reset to -1
                        // after scrolling.
                        m_genericListTop.setSelection(m_pendingTopListIndexScroll);
                        m_pendingTopListIndexScroll = -1;
                    }
                });
            }
        }

    };

}
