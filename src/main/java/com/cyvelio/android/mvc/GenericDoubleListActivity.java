/*
 * Shows two engine-driven lists stacked in one Android activity, each backed by a
 * UIGenericViewData, a CachedViewData and a MergeAdapter. A static starter hops to the UI thread
 * and builds an intent that carries both view data objects. onCreate reads them back, registers
 * the cached data and adapters with JNI_Callbacks under each view id, and records the instance in
 * a static map under both ids so later calls can find it. The engine then drives the activity
 * through reloadData, which rebuilds a list chapter by chapter, and through the button, header,
 * filter and scroll methods. The top list can carry a filter bar and drag-to-reorder through
 * MoveAdapter and SectionController, and a layout listener with a short timer applies deferred
 * focus and scroll after each top reload.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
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

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.mvc.UIGenericViewData.EButtonsPosition;
import com.cyvelio.android.mvc.UIGenericViewData.ItemCellStyle;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.GEMFilterView;
import com.cyvelio.android.widgets.MergeAdapter;
import com.cyvelio.android.widgets.WaypointEditText;
import com.cyvelio.android.widgets.draglistview.DragController;
import com.cyvelio.android.widgets.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GenericDoubleListActivity extends GEMGenericActivity {
    /**
     * Maps a view id to the activity showing it. onCreate adds each instance under both its top
     * and bottom view ids. onDestroy removes an entry only while it still points at this instance,
     * so a newer instance registered for the same id keeps its entry. getInstance and
     * destroyActivity read this map.
     */
    static Map<Long, GenericDoubleListActivity> m_instancesMap = new HashMap<>();

    /**
     * View data for the two lists, read from the intent extras. They stay null when onCreate
     * returned early, which is why most methods test them before use.
     */
    private UIGenericViewData m_dataTop = null;
    private UIGenericViewData m_dataBottom = null;
    /**
     * Cached wrappers that feed the adapters. They are registered with JNI_Callbacks under the
     * view ids, have this activity attached in onResume, and are released and detached in
     * onDestroy.
     */
    private CachedViewData m_cachedViewDataTop = null;
    private CachedViewData m_cachedViewDataBottom = null;
    /**
     * A MoveAdapter when the list supports the move action, otherwise a plain MergeAdapter.
     * reloadData empties and refills these same instances, so the adapters registered with
     * JNI_Callbacks remain the ones the lists show.
     */
    private MergeAdapter m_adapterTop;
    private MergeAdapter m_adapterBottom;

    /**
     * When the view supports the move action these are cast to DragListView, so the inflated
     * layout must use that class for them.
     */
    private ListView m_genericListTop;
    private ListView m_genericListBottom;
    /**
     * The header container above the lists and the container for the bottom buttons. Either may be
     * missing from the layout, so each use checks for null.
     */
    private LinearLayout m_genericActivityTopContainer;
    private LinearLayout m_genericActivityBottomContainer;
    /**
     * Created only for lists with the move action; null otherwise, which updateSectionPositions
     * and reloadData skip over.
     */
    private SectionController m_sectionControllerTop;
    private SectionController m_sectionControllerBottom;

    // set in onResume when the engine asks for a visible keyboard
    private boolean m_forceKeyboard = false;
    /**
     * Grouped drawing per list, recomputed in every onResume and forced to true when the view dims
     * its list while filtering. reloadData passes these flags to every item and header adapter it
     * builds.
     */
    private boolean m_groupedStyleTop;
    private boolean m_groupedStyleBottom;

    // data, chapter and item of the long-pressed item used by the context menu
    private UIGenericViewData m_selectedData;
    private int m_selectedChapter;
    private int m_selectedItem;

    /**
     * Overlay filter view, added to the root layout on the first setFilterView call and reused
     * afterwards. onPause hides it.
     */
    private GEMFilterView m_filterView;
    /**
     * Read by TopListLoadedTask, which gives it focus again and shows the soft keyboard for it,
     * then sets it to null.
     */
    private WaypointEditText m_focusedEditText;
    /**
     * A fresh Timer and task are made for each scheduling; cancelTopListLoadedTask stops both
     * before a new pair is created.
     */
    private TopListLoadedTask m_topListLoadedTask;
    private Timer m_topListLoadedTimer;

    // starts the top list loaded task each time the top list is laid out
    private TopViewListLayoutListener m_topListLayoutListener;

    /**
     * Style types taken from the view data in onCreate; onResume, setGenericListView and
     * SectionController read them.
     */
    private UIGenericViewData.TViewStyle m_viewStyleTop;
    private UIGenericViewData.TViewStyle m_viewStyleBottom;
    /**
     * Root layout; it gets the grouped background in onCreate and hosts the filter view.
     */
    private RelativeLayout m_genericActivityRootView;
    /**
     * Returned by isThemable. setActivityThemable sets it before super.onCreate on both the normal
     * path and the no-data path, but not on the early return taken without an SD card or engine.
     */
    private boolean m_isThemable;
    /**
     * Captured when the lists are set up and handed to every CustomAdapter that reloadData builds.
     */
    private boolean m_themeColorNight = false;
    /**
     * Copies of the two view ids used as keys for the JNI_Callbacks maps in onResume and
     * onDestroy.
     */
    private long m_viewIdTop;
    private long m_viewIdBottom;
    /**
     * m_hasMoveAction* fixes the adapter type and the layout in onCreate. m_canMoveItems* records
     * whether drag listeners are currently installed, and reloadData compares it with a fresh
     * value to install or remove them.
     */
    private boolean m_hasMoveActionTop;
    private boolean m_canMoveItemsTop;
    private boolean m_hasMoveActionBottom;
    private boolean m_canMoveItemsBottom;
    /**
     * True when the list type was settings, read from the intent extras; it is passed to
     * CachedViewData and to each CustomAdapter.
     */
    private boolean m_hasStatusIValueTop;
    private boolean m_hasStatusIValueBottom;
    /**
     * When set, any pending post of this runnable is removed from the UI handler each time a list
     * item is tapped.
     */
    private Runnable m_hideKeyboard;

    /**
     * Intent extra keys for the serialized top and bottom view data.
     */
    static final String TOP_VIEW_ID = "gem.viewId.top";
    static final String BOTTOM_VIEW_ID = "gem.viewId.bottom";
    /**
     * Waypoint fields grouped by item index. setRouteField fills it without duplicates,
     * MoveAdapter.drop re-indexes the moved item's fields, and every top reload clears it.
     */
    private Map<Integer, ArrayList<WaypointEditText>> m_directionsFields = new HashMap<>();
    /**
     * Set by a top reload and cleared by TopListLoadedTask. While it is true, scrollTopListTo
     * stores its target instead of scrolling.
     */
    private boolean m_topListIsReloading = false;
    /**
     * A value of -1 means no scroll is pending. Any other value is applied and then reset after
     * the top list is next laid out.
     */
    private int m_pendingTopListIndexScroll = -1;

    /**
     * super is not called, so the views' own state never reaches the bundle either; onCreate
     * rebuilds everything from the intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally no state is saved
    }

    @Override
    public boolean isThemable() {
        return m_isThemable;
    }

    /*
     *
     * thread safe
     */
    private static void startActivity(
            final long activityId,
            final long topViewId,
            final long bottomViewId,
            final int topListType,
            final int bottomListType) {
        // Only the arguments cross threads here. Creating the view data and the intent happens
        // later on the UI thread in handleStartActivity.
        AppUtils.postOnUIThread(() -> handleStartActivity(
                activityId, topViewId, bottomViewId,
                topListType, bottomListType
        ));
    }

    /*
     *
     * run only on UI thread
     */
    private static void handleStartActivity(
            long activityId,
            long topViewId,
            long bottomViewId,
            final int topListType,
            final int bottomListType) {

        // Each view id is wrapped in a UIGenericViewData that travels serialized in the intent
        // extras and is read back in onCreate.
        UIGenericViewData topViewData = new UIGenericViewData(topViewId);
        UIGenericViewData bottomViewData = new UIGenericViewData(bottomViewId);
        // The activity currently on top, as reported by Native, is the context for the intent.
        Intent intent = new Intent(Native.getTopActivity(), GenericDoubleListActivity.class);
        // The list types are TListType ordinals. With kLTGeneric=0, kLTDirections=1 and
        // kLTSettings=2, a type of 2 adds the status flag. Any other type leaves the extra absent,
        // and onCreate reads an absent extra as false.
        if (topListType == TListType.kLTSettings.ordinal()) {
            intent.putExtra("topHasStatusIValue", true);
        }
        if (bottomListType == TListType.kLTSettings.ordinal()) {
            intent.putExtra("bottomHasStatusIValue", true);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gem.activityId", activityId);
        intent.putExtra(TOP_VIEW_ID, topViewData);
        intent.putExtra(BOTTOM_VIEW_ID, bottomViewData);
        GenericViewsManager.getInstance().display(intent); // onCreate
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // do not load any resource while the SD card is missing or the engine is not initialized yet
        if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized()) {
            // super.onCreate still runs on this path, but every field stays null. This is why
            // onResume repeats the same check and the other methods test for null.
            super.onCreate(savedInstanceState);
            return;
        }

        m_dataTop = (UIGenericViewData) getIntent().getSerializableExtra(TOP_VIEW_ID);
        m_dataBottom = (UIGenericViewData) getIntent().getSerializableExtra(BOTTOM_VIEW_ID);
        if (m_dataTop == null || m_dataBottom == null) // set dark background for no data views
        {
            // Set before super.onCreate so isThemable already answers true during it; the activity
            // then shows no lists.
            setActivityThemable();
            super.onCreate(savedInstanceState);
            return;
        }

        // Missing extras read as false.
        m_hasStatusIValueTop = getIntent().getBooleanExtra("topHasStatusIValue", false);
        m_hasStatusIValueBottom = getIntent().getBooleanExtra("bottomHasStatusIValue", false);

        // A missing id becomes -1 and is passed on unchanged to addActivityToStack.
        long activityId = getIntent().getLongExtra("gem.activityId", -1L);

        // The cached data is built before super.onCreate because the move and filtering flags
        // taken from it decide the layout and the adapter types below.
        m_cachedViewDataTop = new CachedViewData(m_dataTop, m_hasStatusIValueTop, false);
        m_cachedViewDataBottom = new CachedViewData(m_dataBottom, m_hasStatusIValueBottom, false);
        m_viewStyleTop = m_dataTop.getStyleType();
        m_viewStyleBottom = m_dataBottom.getStyleType();
        m_hasMoveActionTop = m_cachedViewDataTop.supportMoveAction();
        m_canMoveItemsTop = m_cachedViewDataTop.canMoveItems();
        m_hasMoveActionBottom = m_cachedViewDataBottom.supportMoveAction();
        m_canMoveItemsBottom = m_cachedViewDataBottom.canMoveItems();

        // Only the top list's filtering support counts; the filter bar and the filter callbacks
        // all work on the top cached data.
        m_bSupportsFiltering = m_cachedViewDataTop.supportsFiltering();


        setActivityThemable();
        // super always receives a non-null bundle here, an empty one on first creation.
        super.onCreate((savedInstanceState == null) ? new Bundle() : savedInstanceState);

        // Registration happens only on the full path, after the view data is known to be present.
        addActivityToStack(activityId, this);
        m_instancesMap.put(m_dataTop.getViewId(), this);
        m_instancesMap.put(m_dataBottom.getViewId(), this);

        // The form layout is used only when both lists support the move action. For example, top
        // true and bottom false selects generic_activity_double_list.
        int layoutRes = (m_hasMoveActionTop && m_hasMoveActionBottom) ?
                R.layout.generic_form_double_list_activity :
                R.layout.generic_activity_double_list;

        setContentView(layoutRes);

        m_genericListTop = findViewById(R.id.generic_activity_custom_list_top);
        m_genericListBottom = findViewById(R.id.generic_activity_custom_list_bottom);

        // The MoveAdapter is created even when the list view is missing. Drag listeners are
        // attached only when items can be moved right now, and reloadData revisits this whenever
        // canMoveItems changes.
        if (m_hasMoveActionTop) {
            m_adapterTop = new MoveAdapter(m_dataTop, m_cachedViewDataTop);
            if (m_genericListTop != null) {
                DragListView dlv = (DragListView) m_genericListTop;
                // The SectionController acts as both float view manager and touch listener, so a
                // drag starts only where startDragPosition accepts the touch.
                m_sectionControllerTop = new SectionController(dlv, (MoveAdapter) m_adapterTop, m_viewStyleTop);
                if (m_canMoveItemsTop) {
                    dlv.setDropListener((DragListView.DropListener) m_adapterTop);
                    dlv.setFloatViewManager(m_sectionControllerTop);
                    dlv.setOnTouchListener(m_sectionControllerTop);
                }
            }
        } else {
            // With a plain MergeAdapter no drag controller exists, and m_sectionControllerTop
            // stays null.
            m_adapterTop = new MergeAdapter();
        }

        if (m_hasMoveActionBottom) {
            m_adapterBottom = new MoveAdapter(m_dataBottom, m_cachedViewDataBottom);
            if (m_genericListBottom != null) {
                DragListView dlv = (DragListView) m_genericListBottom;
                m_sectionControllerBottom = new SectionController(dlv, (MoveAdapter) m_adapterBottom, m_viewStyleBottom);
                if (m_canMoveItemsBottom) {
                    dlv.setDropListener((DragListView.DropListener) m_adapterBottom);
                    dlv.setFloatViewManager(m_sectionControllerBottom);
                    dlv.setOnTouchListener(m_sectionControllerBottom);
                }
            }
        } else {
            m_adapterBottom = new MergeAdapter();
        }




        m_viewIdTop = m_dataTop.getViewId();
        m_viewIdBottom = m_dataBottom.getViewId();
        // Registering the cached data and adapters under the view ids lets engine callbacks reach
        // them. onResume registers them again, and onDestroy removes them only if the maps still
        // hold these objects.
        JNI_Callbacks.registerMapCachedViewData(m_viewIdTop, m_cachedViewDataTop);
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdTop, m_adapterTop);
        JNI_Callbacks.registerMapCachedViewData(m_viewIdBottom, m_cachedViewDataBottom);
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdBottom, m_adapterBottom);

        m_genericActivityRootView = findViewById(R.id.generic_activity_root_view);
        if (m_genericActivityRootView != null) {
            // Grouped style on either list gives the whole root the grouped background, with the
            // night variant when night colors are set.
            if (m_viewStyleTop == UIGenericViewData.TViewStyle.EVSGrouped
                    || m_viewStyleBottom == UIGenericViewData.TViewStyle.EVSGrouped) {
                int backgroundToSet = ThemeManager.areNightColorsSet() ?
                        R.color.generic_form_view_root_night :
                        R.color.generic_form_view_root;
                m_genericActivityRootView.setBackgroundResource(backgroundToSet);
            }
        }

        m_genericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
        m_genericActivityBottomContainer = (LinearLayout) findViewById(R.id.generic_activity_bottom_container);

        // setGenericListView only posts its work to the UI handler, so the adapters and item
        // listeners are attached after onCreate returns.
        setGenericListView();
        setTopAndBottomContainers();
        // check for custom open animation.
        if (m_cachedViewDataTop.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop) {
            overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
        } else if (m_cachedViewDataTop.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromLeftToRight) {
            overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Without a long-pressed item, the menu gets no entries from this class.
        if (m_selectedData == null) {
            return;
        }

        // Each action's id becomes the menu item id. onContextItemSelected hands that id back
        // unchanged to didChooseAction for the stored chapter and item.
        int actionsCount = m_selectedData.getItemActionsCount(m_selectedChapter, m_selectedItem);

        for (int ai = 0; ai < actionsCount; ++ai) {
            int actionId = m_selectedData.getItemActionId(m_selectedChapter, m_selectedItem, ai);
            // The move action is skipped because moving is done by dragging through
            // SectionController, not from the menu.
            if (UIGenericViewData.TItemActions.IAMove.ordinal() == actionId) // move action should be skipped
            {
                continue;
            }

            String actionLabel = m_selectedData.getItemActionLabel(m_selectedChapter, m_selectedItem, ai);
            if (actionLabel != null && actionLabel.length() > 0) {
                // Before KitKat the label is added as plain text, and onContextItemSelected
                // accepts any item on those versions. From KitKat on, onContextItemSelected
                // accepts an item only when its title is a SpannableStringBuilder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    menu.add(Menu.NONE, actionId, Menu.NONE, actionLabel);
                } else {
                    menu.add(Menu.NONE, actionId, Menu.NONE, UIUtils.getLargeResizedText(actionLabel));
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A selected item together with a SpannableStringBuilder title is treated as an item
        // action. Home is sent to the engine as the back hardware button, and the activity
        // finishes only when the engine does not consume it.
        if (m_selectedData != null && item.getTitle() instanceof SpannableStringBuilder) {
            m_selectedData.didChooseAction(m_selectedChapter, m_selectedItem, item.getItemId());
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal())) {
                return true;
            } else {
                finish();
                return true;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both menus share the stored chapter and item from the last long press; other items fall
        // through to super.
        if (m_selectedData != null
                && (item.getTitle() instanceof SpannableStringBuilder || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            m_selectedData.didChooseAction(m_selectedChapter, m_selectedItem, item.getItemId());
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same guard as onCreate; without the engine, none of the fields below were set up.
        if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized()) {
            return;
        }

        // Recomputed on every resume from the styles fixed in onCreate, then possibly overridden
        // below.
        m_groupedStyleTop = m_viewStyleTop == UIGenericViewData.TViewStyle.EVSGrouped;
        m_groupedStyleBottom = m_viewStyleBottom == UIGenericViewData.TViewStyle.EVSGrouped;

        boolean keyboardHidden = false;
        // A view that dims its list while filtering hides the keyboard, is drawn grouped, and
        // skips the keyboard handling at the end of this method.
        if (m_dataTop != null && m_dataTop.dimListWhenFiltering()) {
            hideKeyboard(getCurrentFocus());
            m_groupedStyleTop = true;
            keyboardHidden = true;
        }

        if (m_dataBottom != null && m_dataBottom.dimListWhenFiltering()) {
            hideKeyboard(getCurrentFocus());
            m_groupedStyleBottom = true;
            keyboardHidden = true;
        }

        // grouped lists draw the selector above the list items
        if (m_groupedStyleTop && m_genericListTop != null) {
            m_genericListTop.setDrawSelectorOnTop(true);
        }

        if (m_groupedStyleBottom && m_genericListBottom != null) {
            m_genericListBottom.setDrawSelectorOnTop(true);
        }

        // register the current adapters again for both view ids
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdTop, m_adapterTop);
        JNI_Callbacks.registerMapCurrentAdapter(m_viewIdBottom, m_adapterBottom);

        // Attaching the activity links the cached data back to this screen. Data is reloaded only
        // when no chapters are present yet, so a resume after content has loaded does not fetch it
        // again.
        if (m_cachedViewDataTop != null) {
            JNI_Callbacks.registerMapCachedViewData(m_viewIdTop, m_cachedViewDataTop);
            m_cachedViewDataTop.setActivity(this);
            if (m_cachedViewDataTop.getChaptersCount() == 0) {
                m_cachedViewDataTop.reloadData();
            }
        }
        if (m_cachedViewDataBottom != null) {
            JNI_Callbacks.registerMapCachedViewData(m_viewIdBottom, m_cachedViewDataBottom);
            m_cachedViewDataBottom.setActivity(this);
            if (m_cachedViewDataBottom.getChaptersCount() == 0) {
                m_cachedViewDataBottom.reloadData();
            }
        }

        if (keyboardHidden) {
            return;
        }

        // The assignment inside the condition stores the engine's answer in m_forceKeyboard, which
        // onConfigurationChanged reuses later.
        if (m_forceKeyboard = Native.makeKeyboardVisible()) {
            forceSoftKeyboard(getCurrentFocus());
        } else {
            setKeyboardVisibilityState(getCurrentFocus());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // hide the filter view if it is shown
        if (m_filterView != null && m_filterView.isShown()) {
            m_filterView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the listener and cancelling the timer keeps a deferred focus or scroll from
        // running after destruction.
        if (m_genericListTop != null && m_topListLayoutListener != null) {
            m_genericListTop.removeOnLayoutChangeListener(m_topListLayoutListener);
        }
        cancelTopListLoadedTask();

        // the destroy activity timer is started at most once for both views
        boolean notifiedCloseView = true;
        // Unregistering happens only while the registry still holds this object, since another
        // instance for the same view id may have replaced it.
        if (m_cachedViewDataTop != null) {
            CachedViewData cachedViewData = JNI_Callbacks.getCachedViewData(m_viewIdTop);
            if (m_cachedViewDataTop == cachedViewData) {
                JNI_Callbacks.unregisterMapCachedViewData(m_viewIdTop);
                JNI_Callbacks.unregisterMapCurrentAdapter(m_viewIdTop);
            }
            // notifiedCloseView starts true and is cleared once the timer starts here, so the
            // bottom block starts it only when this block did not.
            if (notifyCloseView()) {
                startDestroyActivityTimer();
                notifiedCloseView = false;
            }

            // The MVC is released before the activity is detached from the cached data.
            m_cachedViewDataTop.releaseMVC();
            m_cachedViewDataTop.setActivity(null);
        }

        if (m_dataTop != null && m_instancesMap.get(m_dataTop.getViewId()) == this) {
            m_instancesMap.remove(m_dataTop.getViewId());
        }

        if (m_cachedViewDataBottom != null) {
            CachedViewData cachedViewData = JNI_Callbacks.getCachedViewData(m_viewIdBottom);
            if (m_cachedViewDataBottom == cachedViewData) {
                JNI_Callbacks.unregisterMapCachedViewData(m_viewIdBottom);
                JNI_Callbacks.unregisterMapCurrentAdapter(m_viewIdBottom);
            }
            if (notifyCloseView() && notifiedCloseView) {
                startDestroyActivityTimer();
            }

            m_cachedViewDataBottom.releaseMVC();
            m_cachedViewDataBottom.setActivity(null);
        }

        if (m_dataBottom != null && m_instancesMap.get(m_dataBottom.getViewId()) == this) {
            m_instancesMap.remove(m_dataBottom.getViewId());
        }

        removeActivityFromStack(this);
    }


    @Override
    public void destroyActivity() {
        // Each view data is told to close only when its id no longer appears in m_instancesMap. An
        // id that another instance has taken over is left open.
        if (m_cachedViewDataTop != null && m_instancesMap.get(m_cachedViewDataTop.getViewId()) == null) {
            m_cachedViewDataTop.notifyCloseView();
        }
        if (m_cachedViewDataBottom != null && m_instancesMap.get(m_cachedViewDataBottom.getViewId()) == null) {
            m_cachedViewDataBottom.notifyCloseView();
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Back, menu and search are offered to the engine first. Unconsumed ones, and every other
        // key, go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal())) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal())) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal())) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only the top cached data receives hardware buttons. Without it the method returns false, so
     * callers fall back to default handling.
     */
    private boolean onHardwareButtonPressed(int hardwareButton) {
        if (m_cachedViewDataTop != null) {
            return m_cachedViewDataTop.onHardwareButtonPressed(hardwareButton);
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // do/while(false) serves as a block that break can leave early. Keyboard restoration is
        // skipped when either view data is missing or dims while filtering, or when the filter
        // view is showing.
        do {
            if (m_dataTop == null || m_dataTop.dimListWhenFiltering()) {
                break;
            }
            if (m_dataBottom == null || m_dataBottom.dimListWhenFiltering()) {
                break;
            }

            // no need of keyboard visibility change when we have filter editor
            // showing ...
            if (m_filterView != null && m_filterView.isShown()) {
                break;
            }

            // restore the keyboard visibility after the configuration change
            if (m_forceKeyboard) {
                forceSoftKeyboard(getCurrentFocus());
            } else {
                setKeyboardVisibilityState(getCurrentFocus(), newConfig);
            }
        } while (false);

        // A shown filter view is redrawn after every configuration change, whatever the keyboard
        // branch did.
        if (m_filterView != null && m_filterView.isShown()) {
            m_filterView.invalidate();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        // Only in landscape and outside full screen mode are top and right buttons re-aligned
        // after a window attribute change.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        if (getFullScreenMode()) {
            return;
        }

        if (m_cachedViewDataTop != null && (m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPTop.ordinal())
                || m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPRight.ordinal()))) {
            updateButtonsAlignment();
        }
    }

    private void setViewFocus(View v, int id) {
        // This does nothing when the view has no descendant with that id.
        if (v.findViewById(id) != null) {
            v.findViewById(id).requestFocus();
        }
    }

    private void setActivityThemable() {
        m_isThemable = true;
    }

    private void setGenericListView() {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // Night colors are captured before the null check below, so the flag is updated
                // even when the lists are missing.
                m_themeColorNight = ThemeManager.areNightColorsSet();

                // Both lists and both cached data objects must exist; otherwise nothing is
                // attached to either list.
                if (m_genericListTop == null
                        || m_genericListBottom == null
                        || m_cachedViewDataTop == null
                        || m_cachedViewDataBottom == null) {
                    return;
                }

                // Fast scroll needs both support and the enabled flag; either one false turns it
                // off.
                if (m_cachedViewDataTop.supportFastScroll() && m_cachedViewDataTop.isFastScrollEnabled()) {
                    m_genericListTop.setFastScrollEnabled(true);
                } else {
                    m_genericListTop.setFastScrollEnabled(false);
                }

                // Grouped or dimmed lists lose their dividers and get bigPadding on both sides.
                // The top padding is minus toolbar_padding only when the list is grouped and
                // filtering is supported; otherwise it is 0.
                if (m_viewStyleTop == UIGenericViewData.TViewStyle.EVSGrouped
                        || (m_dataTop != null && m_dataTop.dimListWhenFiltering())) {
                    m_genericListTop.setDivider(null);
                    m_genericListTop.setClipToPadding(true);
                    int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
                    final int paddingTop = (
                            m_viewStyleTop == UIGenericViewData.TViewStyle.EVSGrouped
                                    && m_bSupportsFiltering) ?
                            -UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) :
                            0;
                    m_genericListTop.setPadding(padding, paddingTop, padding, 0);
                }
                // Registering for the context menu means that a long press returning false opens
                // onCreateContextMenu.
                registerForContextMenu(m_genericListTop);
                m_genericListTop.setAdapter(m_adapterTop);
                m_genericListTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap cancels any pending hide-keyboard runnable before the engine is
                        // told about the item.
                        if (m_hideKeyboard != null) {
                            GEMApplication.getInstance().getUIHandler().removeCallbacks(m_hideKeyboard);
                        }
                        // Only positions whose item is a CachedViewData.Item reach the engine;
                        // anything else, including null, is ignored.
                        Object itemData = m_adapterTop.getItem(position);
                        if (itemData != null && itemData instanceof CachedViewData.Item) {
                            CachedViewData.Item item = (CachedViewData.Item) itemData;
                            // notify engine
                            m_cachedViewDataTop.onTap(item.chapter, item.index);
                        }
                    }
                });
                // The selection is stored before the actions check so onCreateContextMenu can read
                // it, and returning false lets the context menu open. Positions that are not items
                // are consumed without touching the selection.
                m_genericListTop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Object itemData = m_adapterTop.getItem(position);
                        if (itemData != null && itemData instanceof CachedViewData.Item) {
                            CachedViewData.Item item = (CachedViewData.Item) itemData;
                            m_selectedChapter = item.chapter;
                            m_selectedItem = item.index;
                            m_selectedData = m_dataTop;
                            // consume the long press when the item has no actions
                            if (m_dataTop == null || m_dataTop.getItemActionsCount(m_selectedChapter, m_selectedItem) <= 0) {
                                return true;
                            }

                            return false;
                        }
                        return true;
                    }
                });

                // Both lists get the same scroll listener, with the input method manager passed
                // in.
                setListScrollListener(m_genericListTop, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

                if (m_cachedViewDataBottom.supportFastScroll() && m_cachedViewDataBottom.isFastScrollEnabled()) {
                    m_genericListBottom.setFastScrollEnabled(true);
                } else {
                    m_genericListBottom.setFastScrollEnabled(false);
                }

                // Same styling as the top list, but with no negative top padding, because the
                // filter bar belongs only to the top list.
                if (m_viewStyleBottom == UIGenericViewData.TViewStyle.EVSGrouped
                        || (m_dataBottom != null && m_dataBottom.dimListWhenFiltering())) {
                    m_genericListBottom.setDivider(null);
                    m_genericListBottom.setClipToPadding(true);
                    m_genericListBottom.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
                }

                registerForContextMenu(m_genericListBottom);
                m_genericListBottom.setAdapter(m_adapterBottom);
                m_genericListBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (m_hideKeyboard != null) {
                            GEMApplication.getInstance().getUIHandler().removeCallbacks(m_hideKeyboard);
                        }
                        Object itemData = m_adapterBottom.getItem(position);

                        if (itemData != null && itemData instanceof CachedViewData.Item) {
                            CachedViewData.Item item = (CachedViewData.Item) itemData;
                            // notify engine
                            m_cachedViewDataBottom.onTap(item.chapter, item.index);
                        }
                    }
                });

                // The same selection logic as the top list, but it points m_selectedData at the
                // bottom view data, so menu actions go to the list that was long pressed.
                m_genericListBottom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Object itemData = m_adapterBottom.getItem(position);
                        if (itemData != null && itemData instanceof CachedViewData.Item) {
                            CachedViewData.Item item = (CachedViewData.Item) itemData;
                            m_selectedChapter = item.chapter;
                            m_selectedItem = item.index;
                            m_selectedData = m_dataBottom;
                            // consume the long press when the item has no actions
                            if (m_dataBottom == null || m_dataBottom.getItemActionsCount(m_selectedChapter, m_selectedItem) <= 0) {
                                return true;
                            }

                            return false;
                        }
                        return true;
                    }
                });

                setListScrollListener(m_genericListBottom, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            }
        });
    }

    @Override
    protected void listScrollChanged(final int listViewId) {
        // no list scroll changed for this activity
    }

    private void setTopAndBottomContainers() {
        if (m_genericListTop == null || m_genericListBottom == null) {
            return; // do nothing when no owner data available
        }

        // The action bar gets one of three things, in this order of priority: a filter field, top
        // buttons, or a title.
        if (m_bSupportsFiltering) {
            String filter = m_cachedViewDataTop.getFilter();
            String filterHint = m_cachedViewDataTop.getFilterHint();
            int filterIconId = m_cachedViewDataTop.getFilterIconId();
            boolean isHint = false;
            // With an empty filter the field shows the hint, or the title when there is no hint,
            // flagged as a hint. For example, filter "" and hint "" gives the title with isHint
            // true.
            if (filter == null || filter.isEmpty()) {
                isHint = true;
                if (filterHint != null && !filterHint.isEmpty()) {
                    filter = filterHint;
                } else {
                    filter = m_cachedViewDataTop.getTitle();
                }
            }
            // The EditText returned by addFilteringToActionBar may be null, in which case
            // setTopFilterBar falls back to the search box of its own inflated bar.
            setTopFilterBar(addFilteringToActionBar(filter, isHint, filterIconId, filterHint));
        } else if (m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPTop.ordinal())
                || m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPRight.ordinal())) {
            addTopButtonsToActionBar(m_cachedViewDataTop, true);
        } else {
            addTitleToActionBar(m_cachedViewDataTop.getTitle());
        }

        // Both the header and the bottom buttons are refreshed after the bar is built.
        refreshTopAndBottomContainers(true, true);
    }

    private void refreshTopAndBottomContainers(boolean refreshHeader, boolean refreshBottomButtons) {
        if (m_genericListTop == null || m_genericListBottom == null) {
            return; // do nothing when no owner data available
        }

        // loadHeader fills the container only for the public transport header type. For other
        // types the container is left as it is, and it is hidden only when the view has no header.
        if (refreshHeader) {
            if (m_cachedViewDataTop != null && m_cachedViewDataTop.hasHeader()) {
                loadHeader();
            } else if (m_genericActivityTopContainer != null) {
                m_genericActivityTopContainer.setVisibility(View.GONE);
            }
        }

        // Bottom buttons are rebuilt only when present and counted above zero, so a count of 0
        // leaves the current buttons in place.
        if (refreshBottomButtons && m_cachedViewDataBottom.hasButtons(EButtonsPosition.EBPBottom.ordinal())) {
            int buttonsCount = m_cachedViewDataBottom.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
            if (buttonsCount > 0) {
                setBottomButtons(buttonsCount);
            }
        }
    }

    private void setTopFilterBar(final EditText searchBoxET) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                final LayoutInflater inflater = getLayoutInflater();
                // The bar is inflated on every call but added to the top container only when no
                // search box was supplied.
                RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.generic_activity_filtering_bar, null, false);

                // A supplied EditText takes precedence; otherwise the inflated bar's search box is
                // used, and without either nothing is set up.
                EditText searchBox = searchBoxET == null ?
                        container != null ? container.findViewById(R.id.filter_bar_search_box) : null :
                        searchBoxET;

                if (searchBox == null) {
                    return;
                }

                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // A null event, which comes from a soft-keyboard action, or a key-down is
                        // handled when it is a search action, a null event or Enter. It submits,
                        // and the keyboard is hidden only if the engine returns true. A later
                        // Enter key-up is also consumed, so a hardware Enter submits once, on key
                        // down.
                        final boolean handled;
                        if ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                if (genericKeyboardSubmitButtonClicked()) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                                handled = true;
                            } else {
                                handled = false;
                            }
                        } else {
                            if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                handled = true;
                            } else {
                                handled = false;
                            }
                        }

                        return handled;
                    }
                });

                searchBox.addTextChangedListener(new TextWatcher() {
                    // Debounces filter changes. The first change posts a notifier 100 ms later,
                    // and changes inside that window only replace its text, so typing "ab" quickly
                    // sends a single didChangeFilterValue("ab"). run clears the notifier so the
                    // next change schedules a new one.
                    private TextChangeNotifier notifier = null;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //  donot load images when filter is in progress
                        m_cachedViewDataTop.stopImageLoader();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (notifier != null) {
                            notifier.setCharSequence(s);
                        } else {
                            notifier = new TextChangeNotifier(s);
                            notifier.start();
                        }
                        // Icons switch to the hint state whenever the text becomes empty.
                        int filterIconId = (m_cachedViewDataTop != null) ? m_cachedViewDataTop.getFilterIconId() : 0;
                        final boolean bShowHint = !(s != null && s.length() != 0);
                        setEditTextIcons(searchBox, filterIconId, bShowHint);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (m_genericListTop == null) {
                            return;
                        }
                        // Fast scroll follows the cached enabled flag after every edit.
                        if (!m_cachedViewDataTop.isFastScrollEnabled()) {
                            m_genericListTop.setFastScrollEnabled(false);
                        } else {
                            m_genericListTop.setFastScrollEnabled(true);
                        }
                    }

                    class TextChangeNotifier implements Runnable {
                        private CharSequence charSequence;

                        TextChangeNotifier(CharSequence s) {
                            charSequence = s;
                        }

                        public void setCharSequence(CharSequence s) {
                            charSequence = s;
                        }

                        @Override
                        public void run() {
                            m_cachedViewDataTop.didChangeFilterValue(charSequence.toString());
                            notifier = null;
                        }

                        public void start() {
                            GEMApplication.getInstance().getUIHandler().postDelayed(this, 100);
                        }
                    }
                });

                searchBox.setVisibility(View.VISIBLE);

                // set RIGHT BUTTONS
                if (m_cachedViewDataTop.hasButtons(EButtonsPosition.EBPRight.ordinal())) {
                    // Right buttons go into the action bar's custom view next to the search box.
                    // The box gets weighted LinearLayout params, with no right margin, when it has
                    // none.
                    int buttonsCount = m_cachedViewDataTop.getButtonsCount(EButtonsPosition.EBPRight.ordinal());
                    if (buttonsCount > 0 && getSupportActionBar() != null) {
                        LinearLayout filteringContainer = (LinearLayout) getSupportActionBar().getCustomView();
                        LinearLayout.LayoutParams editBtxP = (LinearLayout.LayoutParams) searchBox.getLayoutParams();
                        if (editBtxP == null) {
                            editBtxP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        }
                        editBtxP.rightMargin = 0;
                        searchBox.setLayoutParams(editBtxP);

                        addTopButtonsToView(filteringContainer, m_cachedViewDataTop, EButtonsPosition.EBPRight.ordinal(), buttonsCount);
                        adjustToolbarRightInset();
                    }
                }

                // Only for the inflated bar are the filter text, hint and icons set here and the
                // bar added to the top container; a supplied box is left as
                // addFilteringToActionBar returned it.
                if (searchBoxET == null) {
                    int filterIconId = 0;
                    String filter = null;
                    String hint = null;
                    if (m_cachedViewDataTop != null) {
                        filterIconId = m_cachedViewDataTop.getFilterIconId();
                        filter = m_cachedViewDataTop.getFilter();
                        hint = m_cachedViewDataTop.getFilterHint();
                    }
                    boolean hasFilter = !(filter == null || filter.length() == 0);
                    setEditTextIcons(searchBox, filterIconId, !hasFilter);

                    // With a filter, the text is set, and the hint too when it is non-empty.
                    // Without one, only the hint is set, and it may be null.
                    if (hasFilter) {
                        searchBox.setText(filter);
                        if (hint != null && hint.length() > 0) {
                            searchBox.setHint(hint);
                        }
                    } else {
                        searchBox.setHint(hint);
                    }
                    if (m_genericActivityTopContainer != null) {
                        m_genericActivityTopContainer.addView(container);
                    }
                }

                // Focus is requested only outside landscape.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    searchBox.requestFocus();
                }

                // The cursor moves to the end of any existing text.
                if (searchBox.getText() != null
                        && !searchBox.getText().toString().isEmpty()) {
                    searchBox.setSelection(searchBox.getText().length());
                }

                setSearchBoxOnTouchListener(searchBox);
            }
        });
    }

    private void setBottomButtons(final int buttonsCount) {
        // The check runs before posting, and the posted code uses the bottom cached data again
        // when it runs.
        if (m_cachedViewDataBottom == null) { // buttons are set only for the Bottom
            return;
        }


        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // Each button's id is its index 0 to count-1. The click handler passes that id as
                // the button number, and updateBottomButton and updateAllBottomButtons look
                // buttons up by the same id.
                int position = EButtonsPosition.EBPBottom.ordinal();
                LinearLayout buttonsContainer = m_genericActivityBottomContainer;
                // The container is emptied before buttons are added, so repeated calls do not
                // stack duplicates. With no buttons or no container the container is hidden
                // instead, and the else branch would then need the container to exist.
                if (buttonsCount > 0 && buttonsContainer != null) {
                    // the buttons container is always recreated
                    buttonsContainer.removeAllViews();
                    for (int i = 0; i < buttonsCount; i++) {
                        Button b = new Button(getBaseContext());
                        b.setId(i);
                        b.setText(m_cachedViewDataBottom.getButtonLabel(position, i));
                        b.setEnabled(m_cachedViewDataBottom.isButtonEnabled(position, i));
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomButtonClicked(position, v.getId());
                            }

                        });

                        buttonsContainer.addView(b);
                    }

                    m_genericActivityBottomContainer.setVisibility(View.VISIBLE);
                } else {
                    m_genericActivityBottomContainer.setVisibility(View.GONE);
                }

            }
        });

    }

    @Override
    public void setFieldImeOptions(final EditText editField) {
        super.setFieldImeOptions(editField);
    }

    private void bottomButtonClicked(int position, int buttonNumber) {
        if (m_cachedViewDataBottom != null) {
            m_cachedViewDataBottom.onPushButton(position, buttonNumber);
        }
    }

    private boolean genericKeyboardSubmitButtonClicked() {
        if (m_cachedViewDataTop != null) {
            // Without top data the method returns false, so the search box keeps the keyboard
            // open.
            return m_cachedViewDataTop.onPushKeyboardSubmitButton();
        } else {
            return false;
        }
    }


    /************************************ API ************************************/
    public static GenericDoubleListActivity getInstance(long viewId) {
        // Returns null for view ids no instance has registered, or that onDestroy has already
        // removed.
        return m_instancesMap.get(viewId);
    }

    public void reloadData(CachedViewData cachedData) {
        // A call without pending updated data does nothing. The view id then picks the top or
        // bottom branch, and ids matching neither list are ignored.
        if (cachedData == null || cachedData.getUpdatedData() == null) {
            return;
        }

        if (m_cachedViewDataTop != null && m_cachedViewDataTop.getViewId() == cachedData.getViewId()) {
            // With a header, the adapter is detached and reattached so the list rebuilds all of
            // its rows.
            if (m_dataTop != null && m_dataTop.hasHeader()) {
                if (m_genericListTop != null) {
                    // reattach the adapter to refresh the list
                    m_genericListTop.setAdapter(null);
                    m_adapterTop.notifyDataSetChanged();
                    m_genericListTop.setAdapter(m_adapterTop);
                }
            }

            // pending focus and scroll are applied once the top list has been laid out again
            m_topListIsReloading = true;
            // The layout listener is added once and stays until onDestroy, so every later top
            // layout restarts TopListLoadedTask.
            if (m_topListLayoutListener == null) {
                m_topListLayoutListener = new TopViewListLayoutListener();
                m_genericListTop.addOnLayoutChangeListener(m_topListLayoutListener);
            }
            // Fields from the old rows are dropped before the new rows are built.
            m_directionsFields.clear();
            if (m_genericListTop == null || m_adapterTop == null || m_dataTop == null) {
                return;
            }

            // The non-movable count becomes the drag list's fake footer count.
            if (m_sectionControllerTop != null) {
                m_sectionControllerTop.setNonMovableItemsCount(m_cachedViewDataTop.getNonMovableItemsCount());
            }

            if (m_genericListTop instanceof DragListView && m_adapterTop instanceof MoveAdapter) {
                boolean canMove = m_dataTop.canMoveItems();
                // The listener swap happens only when canMoveItems differs from the stored flag.
                if (canMove != m_canMoveItemsTop) {   // list was modified - need to reestablish listeners for the move action handling
                    m_canMoveItemsTop = canMove;
                    DragListView dlv = (DragListView) m_genericListTop;
                    if (m_canMoveItemsTop) {
                        dlv.setDropListener((DragListView.DropListener) m_adapterTop);
                        dlv.setFloatViewManager(m_sectionControllerTop);
                        dlv.setOnTouchListener(m_sectionControllerTop);
                    } else {
                        dlv.setDropListener(null);
                        dlv.setFloatViewManager(null);
                        dlv.setOnTouchListener(null);
                    }
                }
            }


            // For each chapter, a header adapter is added when the title is non-empty or the list
            // is grouped, followed by the chapter's item adapter. For example, with two chapters
            // titled "A" and "" in an ungrouped list, this gives header A, items 0, items 1; a
            // grouped list adds a second header, for four in all.
            MergeAdapter updateAdapter = new MergeAdapter();
            if (cachedData.getUpdatedData() != null) {
                for (int ci = 0; ci < cachedData.getUpdatedData().getChaptersCount(); ++ci) {
                    CustomAdapter adapter = new CustomAdapter(this, cachedData, ci, m_hasStatusIValueTop, m_groupedStyleTop, m_themeColorNight);

                    String chapterTitle = cachedData.getUpdatedData().getChapterTitle(ci);
                    if (chapterTitle.length() > 0 || m_groupedStyleTop) {
                        CustomHeaderAdapter header = new CustomHeaderAdapter(this, chapterTitle, m_groupedStyleTop, cachedData, ci);
                        updateAdapter.addAdapter(header);
                    }

                    updateAdapter.addAdapter(adapter);
                }
            }

            if (cachedData.getUpdatedData() != null) {
                m_genericListTop.setFastScrollEnabled(cachedData.getUpdatedData().getSupportFastScroll()
                        && cachedData.getUpdatedData().getIsFastScrollEnabled());
            }

            // The live adapter is emptied first. The updated data is then handed to the cached
            // data and cleared, and only after that are the new sub-adapters moved in and
            // listeners notified.
            m_adapterTop.removeData();
            m_cachedViewDataTop.updateCachedData(cachedData.getUpdatedData());
            m_cachedViewDataTop.clearUpdatedData();

            m_adapterTop.addAllData(updateAdapter);
            m_adapterTop.notifyDataSetChanged();
            // Header positions are recomputed after every content change so drags stay inside
            // their own section.
            updateSectionPositions(m_sectionControllerTop, m_adapterTop);
            // The temporary adapter is emptied once its contents have been added to the live one.
            updateAdapter.removeData();
            // with more than three items the top list gets the height of its first three items
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_genericListTop.getLayoutParams();
            if (m_adapterTop.getCount() > 3) {
                // Height is the paddings plus the measured heights of the first three rows, plus
                // two divider heights. With 0 padding, rows of 40 px each and a 1 px divider, this
                // gives 122. When nothing measures above zero, the params are left unchanged.
                int height = m_genericListTop.getPaddingTop()
                        + m_genericListTop.getPaddingBottom();
                for (int i = 0; i < 3; ++i) {
                    View v = m_adapterTop.getView(i, null, m_genericListTop);
                    if (v != null) {
                        if (v instanceof ViewGroup) {
                            // ViewGroup rows get wrap-content LinearLayout params so that
                            // measure(0, 0), meaning UNSPECIFIED in both directions, can size
                            // them.
                            v.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        v.measure(0, 0);
                        height += v.getMeasuredHeight();
                    }
                }
                if (height > 0) {
                    height += m_genericListTop.getDividerHeight() * 2;
                    layoutParams.height = height;
                    m_genericListTop.setLayoutParams(layoutParams);
                }
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Only the header is refreshed for the top list; the bottom buttons belong to the
            // bottom data.
            refreshTopAndBottomContainers(true, false);
        } else if (m_cachedViewDataBottom != null && m_cachedViewDataBottom.getViewId() == cachedData.getViewId()) {
            // The bottom branch repeats the rebuild without the header reattach, the reload flag,
            // the waypoint map or the height cap, and refreshes only the bottom buttons.
            if (m_genericListBottom == null || m_adapterBottom == null || m_dataBottom == null) {
                return;
            }

            if (m_genericListBottom instanceof DragListView && m_adapterBottom instanceof MoveAdapter) {
                boolean canMove = m_dataBottom.canMoveItems();
                if (canMove != m_canMoveItemsBottom) {   // list was modified - need to reestablish listeners for the move action handling
                    m_canMoveItemsBottom = canMove;
                    DragListView dlv = (DragListView) m_genericListBottom;
                    if (m_canMoveItemsBottom) {
                        dlv.setDropListener((DragListView.DropListener) m_adapterBottom);
                        dlv.setFloatViewManager(m_sectionControllerBottom);
                        dlv.setOnTouchListener(m_sectionControllerBottom);
                    } else {
                        dlv.setDropListener(null);
                        dlv.setFloatViewManager(null);
                        dlv.setOnTouchListener(null);
                    }
                }
            }

            MergeAdapter updateAdapter = new MergeAdapter();

            if (cachedData.getUpdatedData() != null) {
                for (int ci = 0; ci < cachedData.getUpdatedData().getChaptersCount(); ++ci) {
                    CustomAdapter adapter = new CustomAdapter(this, cachedData, ci, m_hasStatusIValueBottom, m_groupedStyleBottom, m_themeColorNight);

                    String chapterTitle = cachedData.getUpdatedData().getChapterTitle(ci);
                    if (chapterTitle.length() > 0 || m_groupedStyleBottom) {
                        CustomHeaderAdapter header = new CustomHeaderAdapter(this, chapterTitle, m_groupedStyleBottom, cachedData, ci);
                        updateAdapter.addAdapter(header);
                    }

                    updateAdapter.addAdapter(adapter);
                }
            }

            if (cachedData.getUpdatedData() != null) {
                m_genericListBottom.setFastScrollEnabled(cachedData.getUpdatedData().getSupportFastScroll()
                        && cachedData.getUpdatedData().getIsFastScrollEnabled());
            }

            m_adapterBottom.removeData();
            m_cachedViewDataBottom.updateCachedData(cachedData.getUpdatedData());
            m_cachedViewDataBottom.clearUpdatedData();

            m_adapterBottom.addAllData(updateAdapter);
            m_adapterBottom.notifyDataSetChanged();
            updateSectionPositions(m_sectionControllerBottom, m_adapterBottom);
            updateAdapter.removeData();
            refreshTopAndBottomContainers(false, true);
        }
    }

    public void updateButton(final int position, final int buttonIndex) {
        // Runs on the UI thread. A bottom position goes to updateBottomButton, and every other
        // position goes to the inherited updateTopButton with the top data.
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (position == EButtonsPosition.EBPBottom.ordinal()) {
                    updateBottomButton(buttonIndex);
                } else {
                    updateTopButton(m_cachedViewDataTop, position, buttonIndex);
                }
            }
        });
    }

    private void updateBottomButton(final int buttonNumber) {
        LinearLayout buttonsContainer = this.m_genericActivityBottomContainer;
        if (buttonsContainer != null && buttonsContainer.getChildCount() > 0) {
            int position = EButtonsPosition.EBPBottom.ordinal();
            // The button is found by an id equal to its index, and only its label is refreshed;
            // its enabled state stays as set when it was built.
            if (buttonsContainer.findViewById(buttonNumber) != null) {
                ((Button) buttonsContainer.findViewById(buttonNumber)).setText(m_cachedViewDataBottom.getButtonLabel(position, buttonNumber));
            }
        }
    }

    public void updateAllButtons(int position) {
        // Unlike updateButton, this method does not switch to the UI thread itself.
        if (position == EButtonsPosition.EBPBottom.ordinal()) {
            updateAllBottomButtons();
        } else {
            updateAllTopButtons(m_cachedViewDataTop, position);
        }
    }

    private void updateAllBottomButtons() {
        LinearLayout buttonsContainer = m_genericActivityBottomContainer;
        if (buttonsContainer != null) {
            int childCount = buttonsContainer.getChildCount();
            int position = EButtonsPosition.EBPBottom.ordinal();
            // Each child is cast to Button, which holds because setBottomButtons adds only
            // Buttons, and its id serves as the button index for the label.
            for (int i = 0; i < childCount; i++) {
                View v = buttonsContainer.getChildAt(i);
                if (v != null) {
                    ((Button) v).setText(m_cachedViewDataBottom.getButtonLabel(position, v.getId()));
                }
            }
        }
    }

    public void updateHeader() {
        // Only the public transport header type with two buttons yields content; other header
        // types leave the container unchanged.
        loadHeader();
    }

    public void updateTopView() {
        // This only asks the cached data to reload; the list view itself is changed by
        // reloadData(CachedViewData).
        if (m_cachedViewDataTop != null) {
            m_cachedViewDataTop.reloadData();
        }
    }

    public void updateTopViewItemsStates() {
        updateTopView();
    }

    public void updateBottomView() {
        if (m_cachedViewDataBottom != null) {
            m_cachedViewDataBottom.reloadData();
        }
    }

    public void updateTopViewItem(int chapter, int itemPosition) {
        if (m_cachedViewDataTop != null && m_adapterTop != null) {
            // Reloads one item, then notifies the whole adapter so visible rows redraw.
            m_cachedViewDataTop.reloadItemData(chapter, itemPosition);
            m_adapterTop.notifyDataSetChanged();
        }
    }

    public void requestTopViewItemFocus(int chapter, int index) {
        if (m_cachedViewDataTop != null) {
            // Focus is requested by sending a tap to the engine and then reloading the whole top
            // view.
            m_cachedViewDataTop.onTap(chapter, index);
            updateTopView();
        }
    }

    private void updateButtonsAlignment() {
        // Only the top view data has top buttons to align.
        updateTopButtonsAlignment(m_cachedViewDataTop, false);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public int getTListHeight() {
        if (m_genericListTop == null) {
            return 0;
        }
        int height = 0;
        // getChildAt indexes only attached rows, so positions beyond them give null and add 0. For
        // example, 10 items with 4 visible rows of 50 px each gives 200.
        for (int i = 0; i < m_genericListTop.getCount(); i++) {
            height += (m_genericListTop.getChildAt(i) != null) ? m_genericListTop.getChildAt(i).getHeight() : 0;
        }
        return height;
    }


    public void setFilterView(UIGenericViewData filterViewData) {
        if (m_genericActivityRootView != null) {
            if (m_filterView == null) {
                // The view is created once with the night flag and a width of min(screen width,
                // screen height). Later calls swap in the new data and show it again. Nothing
                // happens without the root layout.
                m_filterView = new GEMFilterView(this, filterViewData, ThemeManager.areNightColorsSet(), Math.min(getScreenWidth(), getScreenHeight()));
                m_genericActivityRootView.addView(m_filterView);
            } else {
                m_filterView.setViewData(filterViewData);
                m_filterView.setVisibility(View.VISIBLE);
                m_filterView.invalidate();
            }
        }
    }

    public void scrollTopListTo(
            int chapter,
            int itemPosition)   // the scroll is deferred while the top list is reloading
    {
        if (m_genericListTop == null) {
            return;
        }

        // chapter is not used, and itemPosition is an adapter position that counts header rows. A
        // target is deferred while reloading or when it lies past the current count. For example,
        // with a count of 5, position 7 is stored and applied after the next layout.
        if (m_adapterTop != null) {
            int maxPosition = m_adapterTop.getCount();
            if (m_topListIsReloading || itemPosition >= maxPosition) {
                m_pendingTopListIndexScroll = itemPosition;
            } else {
                m_genericListTop.setSelection(itemPosition);
            }
        }
    }

    public void scrollBottomListTo(
            int chapter,
            int itemPosition) {
        // chapter is not used, and the selection is applied at once, with no deferral.
        if (m_genericListBottom == null) {
            return;
        }
        m_genericListBottom.setSelection(itemPosition);
    }

    public void didUpdateFilterHint() {
        if (m_cachedViewDataTop == null) {
            return;
        }

        // The search box is looked up by id across the whole activity. Its text is cleared so the
        // new hint becomes visible.
        EditText searchBox = (EditText) findViewById(R.id.gem_edit_text_search);
        if (searchBox != null) {
            String hint = m_cachedViewDataTop.getFilterHint();
            searchBox.setText("");
            searchBox.setHint(hint);
        }
    }

    public void didUpdateFilterIcon() {
        if (m_cachedViewDataTop == null) {
            return;
        }

        EditText searchBox = (EditText) findViewById(R.id.gem_edit_text_search);
        if (searchBox != null) {
            String filter = m_cachedViewDataTop.getFilter();
            // Icons show the hint state when the filter is empty or null.
            setEditTextIcons(searchBox, m_cachedViewDataTop.getFilterIconId(), filter == null || filter.isEmpty());
        }
    }

    private void loadHeader() {
        if (m_genericActivityTopContainer == null || m_dataTop == null) {
            return;
        }

        int headerButtonsCount = m_dataTop.getHeaderButtonsCount();
        // A header is built only for the public transport type with exactly two header buttons;
        // otherwise the container keeps whatever it had.
        if (m_dataTop.getHeaderType() == UIGenericViewData.THeaderType.EHTPublicTransportBar.ordinal()
                && headerButtonsCount == 2) {
            RelativeLayout headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.public_transport_bar, null, false);
            if (headerView == null) {
                return;
            }

            ImageView leftIcon = (ImageView) headerView.findViewById(R.id.directions_pt_bar_left_icon);
            ImageView rightIcon = (ImageView) headerView.findViewById(R.id.directions_pt_bar_right_icon);
            TextView descriptionText = (TextView) headerView.findViewById(R.id.directions_pt_bar_description_text);

            if (leftIcon != null) {
                // Header button images 0 and 1 go to the left and right icons, which share one
                // fixed tint. A tap sends the same index to didTapHeaderButton.
                leftIcon.setImageBitmap(m_dataTop.getHeaderButtonImage(0));
                leftIcon.setColorFilter(Color.rgb(5, 87, 152));
                leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_dataTop != null) {
                            m_dataTop.didTapHeaderButton(0);
                        }
                    }
                });
            }

            if (rightIcon != null) {
                rightIcon.setImageBitmap(m_dataTop.getHeaderButtonImage(1));
                rightIcon.setColorFilter(Color.rgb(5, 87, 152));
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_dataTop != null) {
                            m_dataTop.didTapHeaderButton(1);
                        }
                    }
                });
            }

            // Only the first description line is shown.
            if (descriptionText != null && m_dataTop.getHeaderDescriptionLinesCount() > 0) {
                descriptionText.setText(m_dataTop.getHeaderDescriptionLine(0));
            }

            // Existing header content is replaced rather than appended to.
            m_genericActivityTopContainer.removeAllViews();
            m_genericActivityTopContainer.addView(headerView);
            m_genericActivityTopContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns list drops into engine move actions. A drop onto the same position, or one involving a
     * row that is not an item, such as a header, is ignored. List positions are mapped to item
     * indexes, and chapter 0 is used for both ends.
     */
    private class MoveAdapter extends MergeAdapter
            implements DragListView.DropListener {
        private UIGenericViewData m_data;
        private CachedViewData m_cachedViewData;

        public MoveAdapter(UIGenericViewData data, CachedViewData cachedViewData) {
            m_data = data;
            m_cachedViewData = cachedViewData;
        }

        @Override
        public void drop(int from, int to) {
            Object fromItem = getItem(from), toItem = getItem(to);
            if (from != to && m_data != null && m_cachedViewData != null
                    && fromItem instanceof CachedViewData.Item && toItem instanceof CachedViewData.Item) {
                // Example: dragging position 3, holding item index 2, onto position 1, holding
                // item index 0, calls didChooseMoveAction(0, 2, 0, 0), then moveItem(0, 2, 0).
                from = ((CachedViewData.Item) fromItem).index;
                to = ((CachedViewData.Item) toItem).index;
                m_data.didChooseMoveAction(0, from, 0, to);
                m_cachedViewData.moveItem(0, from, to);
                // Waypoint fields registered under the source index get the target index, while
                // the map key stays the old index until the next reload clears it.
                ArrayList<WaypointEditText> fields = m_directionsFields.get(from);
                if (fields != null) {
                    for (int i = 0; i < fields.size(); ++i) {
                        fields.get(i).setIndex(to);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Limits dragging to a handle strip, refuses header rows, and keeps a dragged row between its
     * surrounding headers. mDivPos holds the header positions set by updateSectionPositions, and
     * mPos is the position being dragged.
     */
    private class SectionController extends DragController {
        private DragListView mDlv;
        private MoveAdapter mAdapter;
        private ArrayList<Integer> mDivPos;
        private int mPos;
        private int origHeight = -1;
        private int mNonMovableItemsCount = 0;
        private UIGenericViewData.TViewStyle mViewStyle;

        public SectionController(DragListView dlv, MoveAdapter adapter, UIGenericViewData.TViewStyle viewStyle) {
            super(dlv, 0, 0, 0);
            mDivPos = new ArrayList<Integer>();
            setRemoveEnabled(false);
            mDlv = dlv;
            mAdapter = adapter;
            mViewStyle = viewStyle;
        }

        /**
         * Trailing non-movable items are passed to the drag list as fake footers.
         */
        public void setNonMovableItemsCount(int count) {
            mNonMovableItemsCount = count;
            if (mDlv != null) {
                mDlv.setFakeFooterViewsCount(mNonMovableItemsCount);
            }
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            if (mDlv == null || ev == null) {
                return -1;
            }
            // Returning -1 refuses the drag, and header positions are always refused.
            int res = super.dragHandleHitPosition(ev);
            if (mDivPos.contains(res)) {
                return -1;
            }

            // the drag handle is at the right side for LTR and at the left side for RTL
            int divsWidth = mDlv.getWidth();
            // Example for left-to-right text: width 1080, icon 48, left padding 16 and no grouped
            // padding give a 64 px handle, so only x above 1016 starts a drag. For right-to-left
            // text, x must be at most 64.
            int groupedPadding = (mViewStyle == UIGenericViewData.TViewStyle.EVSGrouped) ?
                    UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding) :
                    0;
            int handleWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize)
                    + UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) + groupedPadding;
            if (UIUtils.IS_LTR_SCRIPT) {
                if ((int) ev.getX() > (divsWidth - handleWidth)) {
                    return res;
                }
            } else {
                if ((int) ev.getX() > handleWidth) {
                    return -1;
                }
                return res;
            }

            return -1;
        }

        @Override
        public View onCreateFloatView(final int position) {
            if (mAdapter == null || mDlv == null) {
                return null;
            }

            if (position < (mDlv.getCount() - mNonMovableItemsCount)) { // no float view for the trailing non-movable items
                // The dragged position is recorded for onDragFloatView. The float view is a fresh
                // row with the section background drawn at level 10000, the highest drawable
                // level.
                mPos = position;

                View view = mAdapter.getView(position, null, mDlv);
                view.setBackgroundDrawable(GenericDoubleListActivity.this.getResources().getDrawable(R.drawable.bg_handle_section));
                view.getBackground().setLevel(10000);
                return view;
            }

            return null;
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // nothing to clean up
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            if (mDlv == null) {
                return;
            }
            // The first visible position turns adapter positions into child indexes for
            // getChildAt.
            final int first = mDlv.getFirstVisiblePosition();
            int lvDivHeight = mDlv.getDividerHeight();

            if (origHeight == -1) {
                origHeight = floatView.getHeight();
            }

            int midPadding;

            // guard against collapsing sections
            // (only when float view is hovering over another section)
            // don't let the float item move below the div
            // unless it's hovering over the div
            int lastDiv = -1;
            // mDivPos is filled in ascending order, so the loop can stop at the first header below
            // mPos. lastDiv ends as the nearest header above it.
            int nextDiv = Integer.MAX_VALUE;
            for (int div : mDivPos) {
                if ((div < mPos) && (div > lastDiv)) {
                    lastDiv = div;
                } else if ((div > mPos) && (div < nextDiv)) {
                    nextDiv = div;
                    break;
                }
            }

            View lastDivItem = null;
            if (lastDiv != -1) {
                // A header that is not on screen gives a null child, and then that side is not
                // clamped.
                lastDivItem = mDlv.getChildAt(lastDiv - first);
            }

            View nextDivItem = null;
            if (nextDiv != Integer.MAX_VALUE) {
                nextDivItem = mDlv.getChildAt(nextDiv - first);
            }
            if (lastDivItem != null) {
                midPadding = (int) ((float) lvDivHeight);

                // Example: a header above with bottom 200 and a 2 px divider keeps y at 202 or
                // more. A header below with top 600 and an 80 px float view keeps y at 518 or
                // less.
                int limit = lastDivItem.getBottom() + midPadding;
                if (floatPoint.y < limit) {
                    floatPoint.y = limit;
                }
            }

            if (nextDivItem != null) {
                midPadding = (int) ((float) lvDivHeight);

                int limit = nextDivItem.getTop() - midPadding
                        - floatView.getHeight();
                if (floatPoint.y > limit) {
                    floatPoint.y = limit;
                }
            }
        }

        public void addSectionPosition(int position) {
            mDivPos.add(position);
        }

        public void clearSections() {
            mDivPos.clear();
        }
    }

    public void setRouteField(final WaypointEditText editText,
                              final CachedViewData c_viewData,
                              final int chapter,
                              final int index,
                              final boolean isStartWPField) {
        // The field is added under its item index unless this same object is already there; the
        // comparison is by reference.
        if (m_directionsFields.get(index) == null) {
            m_directionsFields.put(index, new ArrayList<WaypointEditText>());
        }
        ArrayList<WaypointEditText> fields = m_directionsFields.get(index);
        if (fields != null) {
            boolean dirFieldSet = false;
            for (int i = 0; i < fields.size(); ++i) {
                if (fields.get(i) == editText) {
                    dirFieldSet = true;
                    break;
                }
            }
            if (!dirFieldSet) {
                fields.add(editText);
            }
        }

        editText.setIndex(index);
        // A start waypoint field gets GO, which submits; other fields get NEXT.
        editText.setImeOptions(isStartWPField ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_NEXT);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // SEARCH hides the keyboard unless desiredScreenOrientationAndSize returns true.
                // GO submits through the view data. NEXT is consumed when the following item is
                // disabled, so focus does not move there. In every other case the method returns
                // false, so the default action runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final boolean isLandscape = desiredScreenOrientationAndSize();
                    if (!isLandscape) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }

                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_GO) { // start waypoint editText
                    if (c_viewData != null) {
                        c_viewData.onPushKeyboardSubmitButton();
                    }
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (c_viewData != null && !c_viewData.isEnabled(chapter, index + 1)) {
                        return true;
                    }
                }

                return false;
            }
        });
        // A highlight-when-selected cell puts the field into its current-location state.
        int itemStyle = c_viewData.getItemCellStyle(chapter, index);
        if (itemStyle == ItemCellStyle.EICSHighlightWhenSelected.getNumVal()) {
            editText.setFieldInCurrentLocationState();
        }

        // The cached view data receives this field's text, focus and touch events.
        editText.addTextChangedListener(c_viewData);
        editText.setOnFocusChangedListener(c_viewData);
        editText.setOnTouchListener((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Any scheduled TopListLoadedTask is cancelled; the next top-list layout change schedules
        // a new one.
        cancelTopListLoadedTask();
    }

    private void updateSectionPositions(SectionController controller, MergeAdapter mergeAdapter) {
        if (controller == null) {
            return;
        }
        // Records, in ascending order, each position whose owning sub-adapter is a
        // CustomHeaderAdapter. onDragFloatView depends on that order.
        controller.clearSections();
        for (int i = 0; i < mergeAdapter.getCount(); i++) {
            if (mergeAdapter.getAdapter(i) instanceof CustomHeaderAdapter) {
                controller.addSectionPosition(i);
            }
        }
    }

    private void startTopListLoadedTask() {
        // Each call cancels the pending run and schedules a new one 50 ms out. Layouts at 0, 20
        // and 40 ms therefore produce one run at 90 ms.
        cancelTopListLoadedTask();

        m_topListLoadedTimer = new Timer("");
        m_topListLoadedTask = new TopListLoadedTask();
        m_topListLoadedTimer.schedule(m_topListLoadedTask, 50);
    }

    /**
     * This does nothing when nothing is scheduled. Cancelling the Timer also ends its thread.
     */
    public void cancelTopListLoadedTask() {
        if (m_topListLoadedTask != null) {
            m_topListLoadedTask.cancel();
            m_topListLoadedTask = null;
        }

        if (m_topListLoadedTimer != null) {
            m_topListLoadedTimer.cancel();
            m_topListLoadedTimer = null;
        }
    }


    class TopViewListLayoutListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Every layout change of the top list restarts the timer, not only those that follow a
            // reload.
            startTopListLoadedTask();
        }
    }

    class TopListLoadedTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's own thread, so all the work is posted to the UI thread.
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onTopListLoaded();
                }
            });
        }

        private void onTopListLoaded() {
            // A still-focused field gets focus back and an implicit keyboard 250 ms later. The
            // reference is then cleared so this happens only once.
            if (m_focusedEditText != null
                    && m_focusedEditText.isFocused()) {
                AppUtils.runDelayedOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (m_focusedEditText != null) {
                            m_focusedEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) GenericDoubleListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(m_focusedEditText, InputMethodManager.SHOW_IMPLICIT);
                            m_focusedEditText = null;
                        }
                    }
                }, 250);
            }

            // Reloading ends here, and a stored scroll from scrollTopListTo is applied once and
            // reset to -1.
            m_topListIsReloading = false;
            if (m_pendingTopListIndexScroll != -1) {
                m_genericListTop.setSelection(m_pendingTopListIndexScroll);
                m_pendingTopListIndexScroll = -1;
            }
        }
    }

    /**
     * handleStartActivity compares incoming list types against these ordinals, so kLTSettings must
     * stay at ordinal 2; reordering the constants changes which type sets the status flag.
     */
    private enum TListType {
        kLTGeneric,
        kLTDirections,
        kLTSettings
    }
}
