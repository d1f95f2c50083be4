/*
 * Models a single shared action bar as a flat list of ActionBarItem entries built from either the
 * search bar data or the toolbar data. createNewActionBar fills the static instance from the
 * matching data singleton, the update methods copy fresh values into items that already exist, and
 * registered OnUpdateActionBarListener objects are told about the change. Clicks and filter edits
 * from the view come back through the R66ActionBarListener methods and are passed on to whichever
 * search or toolbar data is present. hideActionBar and destroy remove the items of one bar or of
 * every bar, send close notifications and notify listeners. The static instance and the static
 * listener list are shared by all callers, and the instance is reused rather than recreated.
 */
package com.cyvelio.magicearth.actionbar.data;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.data.ActionBarItem.ActionBarItemPosition;
import com.cyvelio.magicearth.actionbar.data.ActionBarItem.ActionBarItemType;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.mvc.SearchBarData;
import com.cyvelio.magicearth.mvc.ToolBarData;

import java.util.ArrayList;

/**
 * Implements R66ActionBarListener itself, so the view's item clicks, text changes and search taps
 * land on the same object that holds the items and the data references.
 */
public class R66ActionBarData implements R66ActionBarListener {

    public final static String TAG = "R66ActionBar";
    public final static String ACTION_BAR_STATE = "r66.actionbar.state";

    /**
     * When true, createNewActionBar re-enables the bar after filling it, even if an earlier hide
     * had turned it off. It starts out true.
     */
    public static boolean forceActionBar = true;
    /**
     * Created on the first registration and null before that, so every notify loop checks it
     * first. Entries that are null are skipped. add does no duplicate check, so a listener
     * registered twice is called twice.
     */
    private static ArrayList<OnUpdateActionBarListener> updateActionBarListener = null;
    /**
     * A single slot: registerDrawerMenuUpdateListener overwrites whatever was stored before.
     */
    public static DrawerMenuUpdateListener drawerMenuUpdateListener = null;
    /**
     * Created by the first createNewActionBar. The static hide and destroy methods return without
     * doing anything while it is still null.
     */
    public static R66ActionBarData instance = null;
    public static boolean defaultActionBar = false;

    /**
     * Reuses one shared model and fills it for the requested bar. SEARCH takes the current
     * SearchBarData singleton and rebuilds the items from it. Any other value takes the
     * ToolBarData singleton. In both cases the title is switched off.
     */
    public static void createNewActionBar(R66BarType nBarType) {
        if (instance == null)
            instance = new R66ActionBarData();
        // addSearchBarItems clears every item, toolbar items included. addToolBarItems clears only
        // for a top placement, so a bottom toolbar is appended next to an existing search bar.
        if (nBarType == R66BarType.SEARCH) {
            R66Log.debug(R66ActionBarData.class, "R66ActionBarData.createNewActionBar(): search bar type");
            instance.searchBarData = SearchBarData.getInstance();
            instance.setActionBarTitleEnabled(false);
            instance.addSearchBarItems();
        } else {
            R66Log.debug(R66ActionBarData.class, "R66ActionBarData.createNewActionBar(): toolbar type");
            instance.toolBarData = ToolBarData.getInstance();
            instance.setActionBarTitleEnabled(false);
            instance.addToolBarItems();
        }
        if (forceActionBar)
            instance.setActionBarEnabled(true);
        // Only the toolbar path notifies here. Creating a search bar sends no onActionBarUpdated
        // from this method.
        if (nBarType == R66BarType.TOOLBAR && updateActionBarListener != null) {
            for (int i = 0; i < updateActionBarListener.size(); i++)
                if (updateActionBarListener.get(i) != null)
                    updateActionBarListener.get(i).onActionBarUpdated();
        }
    }

    /**
     * Tears down the search bar. Nothing happens when there is no instance or no search data, so
     * listeners are never told about a bar that was never shown. The bar is disabled even if a
     * toolbar is still present.
     */
    public static void hideActionBar(R66BarType nBarType) {
        if (instance == null || instance.searchBarData == null) return;
        R66Log.debug(R66ActionBarData.class, "R66ActionBarData.hideActionBar(): search bar type");
        instance.setActionBarEnabled(false);
        // Runs before the listeners are called, so they already see the item list without the
        // SEARCH items and with searchBarData cleared.
        destroySearchBar();
        if (updateActionBarListener != null) {
            for (int i = 0; i < updateActionBarListener.size(); i++)
                if (updateActionBarListener.get(i) != null)
                    updateActionBarListener.get(i).onActionBarUpdated();
        }
    }

    /**
     * Closes the toolbar view with the given id. Only when viewId matches the current toolbar are
     * its items removed, the reference cleared and the listeners notified. For a different id
     * while a toolbar exists, only the close notification is passed on. With no toolbar, nothing
     * happens.
     */
    public static void hideActionBar(R66BarType nBarType, long viewId) {
        R66Log.debug(R66ActionBarData.class, "R66ActionBarData.hideActionBar(): toolbar type");
        if (instance == null) return;
        if (instance.toolBarData != null && instance.toolBarData.getViewId() == viewId) {
            // The bar stays enabled while a search bar still has items in it.
            if (instance.searchBarData == null)
                instance.setActionBarEnabled(false);
            // Removes every item whose bar type equals nBarType. With TOOLBAR the search items
            // stay in the list.
            instance.removeActionBarData(nBarType);
            // Sent while toolBarData is still set and before the listeners run.
            ToolBarData.notifyCloseView(viewId);
            instance.toolBarData = null;
            if (updateActionBarListener != null) {
                for (int i = 0; i < updateActionBarListener.size(); i++)
                    if (updateActionBarListener.get(i) != null)
                        updateActionBarListener.get(i).onActionBarUpdated();
            }
        } else {
            // A different view still gets its close notification, but the current toolbar's items
            // are left untouched.
            if (instance.toolBarData != null) {
                ToolBarData.notifyCloseView(viewId);
            }
        }
    }

    /**
     * Removes the SEARCH items, then sends the close notification and drops the reference, which
     * makes isSearchBarPresent return false.
     */
    private static void destroySearchBar() {
        R66Log.debug(R66ActionBarData.class, "R66ActionBarData.destroySearchBar(): destroy search bar");
        if (instance == null) return;
        instance.removeActionBarData(R66BarType.SEARCH);
        if (instance.searchBarData != null) {
            instance.searchBarData.notifyCloseView();
            instance.searchBarData = null;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Callbacks fanned out to every registered listener, in registration order.
     */
    public interface OnUpdateActionBarListener {
        void onActionBarEnableStateChanged(boolean nEnabled);

        void onActionBarNavigationTypeChanged();

        void onActionBarNavigationItemsChanged(boolean bContinuing);

        /**
         * Sent after an item's label, icon, highlight or enabled state was copied in. The id is
         * the item's own id: the button index for toolbar items.
         */
        void onActionBarActionUpdated(ActionBarItem nUpdatedActionBarItem, int nUpdatedActionBarItemId);

        /**
         * Sent after only the enabled flag changed.
         */
        void onActionBarActionStateUpdated(ActionBarItem nUpdatedActionBarItem, int nUpdatedActionBarItemId);

        void onActionBarResetDisplayOptions();

        /**
         * Sent after items were added or removed, or after search buttons were refreshed as a
         * whole.
         */
        void onActionBarUpdated();
    }

    public interface DrawerMenuUpdateListener {
        void onDrawerMenuLoaded();
    }

    public enum R66ActionBarType {
        SPLIT,
        STANDARD
    }

    ;

    public enum R66ActionBarNavigationType {
        LIST,
        STANDARD
    }

    ;

    /**
     * addToolBarItems compares these ordinals with the toolbar's numeric alignment (ELeft 0,
     * ERight 1, EJustify 2), so the order of the constants must not change.
     */
    public enum R66ActionBarItemsAlignment {
        ELeft,
        ERight,
        EJustify
    }

    ;

    /**
     * Tags each item with the bar that owns it. Removal, close notifications and click routing all
     * depend on this tag.
     */
    public enum R66BarType {
        SEARCH,
        TOOLBAR
    }

    ;

    private Activity activity;

    private R66ActionBarType mActionBarType;
    private R66ActionBarNavigationType mActionBarNavigationType;
    private R66ActionBarItemsAlignment mTopActionBarItemsAlignment;
    private R66ActionBarItemsAlignment mBottomActionBarItemsAlignment;
    private boolean mActionBarEnabled;
    private boolean mActionBarOverlayMode;
    private boolean mActionBarHomeEnabled;
    private boolean mActionBarHomeAsUpEnabled;
    private boolean mActionBarTitleEnabled;
    private boolean mActionBarPartialTransparent;

    private boolean mActionBarHasCenterSwitchAction;
    private int mActionBarCenterActionsCount;
    private int listNavigationSelectedItem;

    /**
     * Holds the items of both bars, each carrying its own type, row position, owner and id. The
     * list stays null until the first addActionBarItem. Reads go through getActionBarItemsCount,
     * which treats null as empty, so each loop runs zero times before that.
     */
    private ArrayList<ActionBarItem> mActionBarItems;

    /**
     * Set while a search bar is shown. isSearchBarPresent, the search getters and the search
     * callbacks all test it before use.
     */
    private SearchBarData searchBarData;

    /**
     * Set while a toolbar is shown. hideActionBar compares its view id with the one being closed,
     * and the toolbar update methods return early while it is null.
     */
    private ToolBarData toolBarData;

    /**
     * The center-action fields are not set here and keep the Java defaults, false and 0. The item
     * list stays null.
     */
    public R66ActionBarData() {
        mActionBarType = R66ActionBarType.SPLIT;
        mActionBarNavigationType = R66ActionBarNavigationType.STANDARD;
        mTopActionBarItemsAlignment = R66ActionBarItemsAlignment.ERight;
        mBottomActionBarItemsAlignment = R66ActionBarItemsAlignment.ERight;

        mActionBarEnabled = true;
        mActionBarOverlayMode = true;
        mActionBarHomeEnabled = true;
        mActionBarHomeAsUpEnabled = false;
        mActionBarTitleEnabled = true;
        mActionBarPartialTransparent = true;
        this.listNavigationSelectedItem = 0;
    }

    /**
     * Takes one alignment only: the bottom row copies the top row's value.
     */
    public R66ActionBarData(R66ActionBarType nActionBarType,
                            R66ActionBarNavigationType nActionBarNavigationType,
                            R66ActionBarItemsAlignment nTopActionBarItemsAlignment,
                            boolean bActionBarEnabled,
                            boolean bActionBarOverlayMode,
                            boolean bActionBarHomeEnabled,
                            boolean bActionBarHomeAsUpEnabled,
                            boolean bActionBarTitleEnabled,
                            boolean bActionBarPartialTransparent
    ) {
        mActionBarType = nActionBarType;
        mActionBarNavigationType = nActionBarNavigationType;
        mTopActionBarItemsAlignment = nTopActionBarItemsAlignment;
        mBottomActionBarItemsAlignment = mTopActionBarItemsAlignment;

        mActionBarEnabled = bActionBarEnabled;
        mActionBarOverlayMode = bActionBarOverlayMode;
        mActionBarHomeEnabled = bActionBarHomeEnabled;
        mActionBarHomeAsUpEnabled = bActionBarHomeAsUpEnabled;
        mActionBarTitleEnabled = bActionBarTitleEnabled;
        mActionBarPartialTransparent = bActionBarPartialTransparent;
        this.listNavigationSelectedItem = 0;
    }

    public R66ActionBarType getR66ActionBarType() {
        return mActionBarType;
    }

    public void setR66ActionBarType(R66ActionBarType nActionBarType) {
        mActionBarType = nActionBarType;

    }

    public R66ActionBarNavigationType getR66ActionBarNavigationType() {
        return mActionBarNavigationType;
    }

    public void setR66ActionBarNavigationType(R66ActionBarNavigationType nActionBarNavigationType) {
        mActionBarNavigationType = nActionBarNavigationType;

    }

    public R66ActionBarItemsAlignment getR66ActionBarItemsAlignment(boolean bTopBar) {
        return bTopBar ? mTopActionBarItemsAlignment : mBottomActionBarItemsAlignment;
    }

    /**
     * addToolBarItems passes placement == 0 as bTopBar, so a top toolbar sets the top row's
     * alignment and a bottom toolbar sets the bottom row's.
     */
    public void setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment nActionBarItemsAlignment, boolean bTopBar) {
        if (bTopBar)
            mTopActionBarItemsAlignment = nActionBarItemsAlignment;
        else
            mBottomActionBarItemsAlignment = nActionBarItemsAlignment;
    }

    public boolean isActionBarEnabled() {
        return mActionBarEnabled;
    }

    public void setActionBarEnabled(boolean bActionBarEnabled) {
        mActionBarEnabled = bActionBarEnabled;

    }

    public boolean isActionBarTitleEnabled() {
        return mActionBarTitleEnabled;
    }

    public void setActionBarTitleEnabled(boolean bActionBarTitleEnabled) {
        mActionBarTitleEnabled = bActionBarTitleEnabled;

    }

    public boolean isActionBarHomeEnabled() {
        return mActionBarHomeEnabled;
    }

    public void setActionBarHomeEnabled(boolean bActionBarHomeEnabled) {
        mActionBarHomeEnabled = bActionBarHomeEnabled;
    }

    public boolean isActionBarHomeAsUpEnabled() {
        return mActionBarHomeAsUpEnabled;
    }

    public void setActionBarHomeAsUpEnabled(boolean bActionBarHomeAsUpEnabled) {
        mActionBarHomeAsUpEnabled = bActionBarHomeAsUpEnabled;
    }

    public boolean isActionBarInOverlayMode() {
        return mActionBarOverlayMode;
    }

    public void setActionBarOverlayMode(boolean bActionBarOverlayMode) {
        mActionBarOverlayMode = bActionBarOverlayMode;
    }

    public boolean isActionBarPartialTransparent() {
        return mActionBarPartialTransparent;
    }

    public void setActionBarPartialTransparent(boolean bActionBarPartialTransparent) {
        mActionBarPartialTransparent = bActionBarPartialTransparent;
    }

    public boolean actionBarHasCenterSwitchAction() {
        return mActionBarHasCenterSwitchAction;
    }

    public void setActionBarHasCenterSwitchAction(boolean nActionBarHasCenterSwitchAction) {
        mActionBarHasCenterSwitchAction = nActionBarHasCenterSwitchAction;
    }

    public int getActionBarCenterActionsCount() {
        return mActionBarCenterActionsCount;
    }

    public void setActionBarCenterActionsCount(int nActionBarCenterActionsCount) {
        mActionBarCenterActionsCount = nActionBarCenterActionsCount;
    }

    /**
     * Returns this object, because the class implements the listener interface itself.
     */
    public R66ActionBarListener getR66ActionBarListener() {
        return this;
    }

    /**
     * Items are appended, so each new item's list index equals the count just before it was added.
     * addSearchBarItems and addDefaultPopupActionItem use that count as the item id.
     */
    public void addActionBarItem(ActionBarItem nActionBarItem) {
        if (mActionBarItems == null)
            mActionBarItems = new ArrayList<ActionBarItem>();

        mActionBarItems.add(nActionBarItem);
    }

    public int getListNavigationSelectedItem() {
        return listNavigationSelectedItem;
    }

    public void setListNavigationSelectedItem(int listNavigationSelectedItem) {
        this.listNavigationSelectedItem = listNavigationSelectedItem;
    }

    /**
     * Before clearing, sends close notifications, remembering only the last view id notified for
     * each bar type. A notification fires whenever an item's view id differs from that remembered
     * id. Example: SEARCH items with view ids 5, 5, 6, 5 notify 5, 6 and then 5 again. Null items
     * are skipped.
     */
    public void removeAllActionBarItems() {
        if (mActionBarItems != null) {
            // -1 stands for "nothing notified yet". An item whose view id is itself -1 therefore
            // triggers no notification.
            long firstSearchItemViewId = -1;
            long firstToolbarItemViewId = -1;
            for (int i = 0; i < mActionBarItems.size(); i++) {
                ActionBarItem item = mActionBarItems.get(i);
                if (item != null) {
                    if (item.getActionBarItemBarType() == R66BarType.SEARCH && item.getViewId() != firstSearchItemViewId) {
                        firstSearchItemViewId = item.getViewId();
                        SearchBarData.notifyCloseView(firstSearchItemViewId);
                    } else if (item.getActionBarItemBarType() == R66BarType.TOOLBAR && item.getViewId() != firstToolbarItemViewId) {
                        firstToolbarItemViewId = item.getViewId();
                        ToolBarData.notifyCloseView(firstToolbarItemViewId);
                    }
                }
            }

            // Empties the list but keeps the list object, so later adds reuse it.
            mActionBarItems.clear();
        }
    }

    /**
     * An index outside 0..count-1 is ignored without any error.
     */
    public void removeActionBarItem(int nActionBarItem) {
        if (mActionBarItems != null && nActionBarItem >= 0 && nActionBarItem < getActionBarItemsCount())
            mActionBarItems.remove(nActionBarItem);
    }

    /**
     * Matches on item type SEARCH, which is the filter field only. The search bar's buttons are
     * ACTION items and stay in the list.
     */
    public void removeSearchActionBarItem() {
        if (mActionBarItems != null) {
            for (int i = 0; i < getActionBarItemsCount(); i++) {
                if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.SEARCH) {
                    removeActionBarItem(i);
                    // Steps back because remove shifts the later items down. Without this, the
                    // item right after a removed one would be skipped.
                    i--;
                }
            }
        }
    }

    /**
     * True only if some item has type SEARCH. The search bar's ACTION buttons do not count.
     */
    public boolean isActionBarSearchEnabled() {
        for (int i = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.SEARCH) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any SEARCH item reports itself collapsed. False when there are no items.
     */
    public boolean isActionBarSearchCollapsed() {
        for (int i = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.SEARCH
                    && getActionBarItem(i).isActionBarItemCollapsed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The bottom row counts as visible only when at least one ACTION item sits at DOWN.
     */
    public boolean isActionBarBottomVisible() {
        return getActionBarActionDownItemsCount() > 0;
    }

    /**
     * Returns null for any index outside 0..count-1, including when the list was never created.
     */
    public ActionBarItem getActionBarItem(int nActionBarItem) {
        if (mActionBarItems == null || nActionBarItem < 0 || nActionBarItem >= getActionBarItemsCount())
            return null;

        return mActionBarItems.get(nActionBarItem);
    }

    /**
     * The index counts ACTION items only, in list order. Example: for [SEARCH, ACTION a,
     * NAVIGATION, ACTION b], index 1 returns b. An index at or above the ACTION count returns null
     * before the scan.
     */
    public ActionBarItem getActionBarActionItem(int nActionBarItem) {
        if (mActionBarItems == null || nActionBarItem < 0 || nActionBarItem >= getActionBarActionItemsCount())
            return null;

        for (int i = 0, n = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION) {
                if (n == nActionBarItem)
                    return getActionBarItem(i);
                n++;
            }
        }

        return null;
    }

    /**
     * UP and UP_LEFT items share one index range in list order. With a search bar built by
     * addSearchBarItems, index 0 is the right button and index 1 is the left one.
     */
    public ActionBarItem getActionBarActionUpItem(int nActionBarItem) {
        if (mActionBarItems == null || nActionBarItem < 0 || nActionBarItem >= getActionBarActionUpItemsCount())
            return null;

        for (int i = 0, n = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
                    && (getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP
                    || getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT)) {
                if (n == nActionBarItem)
                    return getActionBarItem(i);
                n++;
            }
        }
        return null;
    }

    /**
     * Only DOWN items are indexed, so index 0 is the first bottom-row action in list order.
     */
    public ActionBarItem getActionBarActionDownItem(int nActionBarItem) {
        if (mActionBarItems == null || nActionBarItem < 0 || nActionBarItem >= getActionBarActionDownItemsCount())
            return null;

        for (int i = 0, n = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
                    && getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.DOWN) {
                if (n == nActionBarItem)
                    return getActionBarItem(i);
                n++;
            }
        }
        return null;
    }

    /**
     * Returns the first SEARCH item. The isActionBarSearchEnabled check runs the same loop
     * beforehand, which makes the final null unreachable once it has passed.
     */
    public ActionBarItem getActionSearchItem() {
        if (mActionBarItems == null || !isActionBarSearchEnabled())
            return null;

        for (int i = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.SEARCH) {
                return getActionBarItem(i);
            }
        }
        return null;
    }

    /**
     * Matches on the item's own id, not its list position. Toolbar items get ids 0..buttonsCount-1
     * in addToolBarItems. The row searched follows the current placement: 0 searches UP, anything
     * else searches DOWN. actionId must also be below the total item count. toolBarData must be
     * set, and the public callers check for that first.
     */
    private ActionBarItem getToolBarActionById(int actionId) {
        if (mActionBarItems == null || actionId < 0 || actionId >= getActionBarItemsCount())
            return null;

        ActionBarItemPosition position = ActionBarItemPosition.DOWN;
        if (toolBarData.getPlacement() == 0)
            position = ActionBarItemPosition.UP;
        for (int i = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
                    && getActionBarItem(i).getActionBatItemPosition() == position
                    && getActionBarItem(i).getActionBarItemBarType() == R66BarType.TOOLBAR
                    && getActionBarItem(i).getActionBarItemId() == actionId) {
                return getActionBarItem(i);
            }
        }
        return null;
    }

    /**
     * Looks among the top-row ACTION items for the search bar's UP_LEFT button. Toolbar items at
     * UP are excluded by their TOOLBAR bar type.
     */
    ActionBarItem getSearchBarLeftItem() {
        final int nTopItemsCount = getActionBarActionUpItemsCount();
        for (int i = 0; i < nTopItemsCount; i++) {
            final ActionBarItem itemAction = getActionBarActionUpItem(i);
            if (itemAction != null && itemAction.getActionBarItemBarType() == R66BarType.SEARCH
                    && itemAction.getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT) {
                return itemAction;
            }
        }
        return null;
    }

    /**
     * The search bar's right button is its ACTION item at plain UP, added second by
     * addSearchBarItems.
     */
    ActionBarItem getSearchBarRightItem() {
        final int nTopItemsCount = getActionBarActionUpItemsCount();
        for (int i = 0; i < nTopItemsCount; i++) {
            final ActionBarItem itemAction = getActionBarActionUpItem(i);
            if (itemAction != null && itemAction.getActionBarItemBarType() == R66BarType.SEARCH
                    && itemAction.getActionBatItemPosition() == ActionBarItemPosition.UP) {
                return itemAction;
            }
        }
        return null;
    }

    /**
     * Every loop in the class bounds itself with this count, so a null list behaves like an empty
     * one.
     */
    public int getActionBarItemsCount() {
        return mActionBarItems == null ? 0 : mActionBarItems.size();
    }

    public int getActionBarActionItemsCount() {
        int nActionBarActionItemsCount = 0;

        for (int i = 0; i < getActionBarItemsCount(); i++)
            if (getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION)
                nActionBarActionItemsCount++;

        return nActionBarActionItemsCount;
    }

    /**
     * UP and UP_LEFT both count as the top row. getActionBarActionUpLeftItemsCount counts UP_LEFT
     * alone.
     */
    public int getActionBarActionUpItemsCount() {
        int nActionBarActionItemsCount = 0;

        for (int i = 0; i < getActionBarItemsCount(); i++)
            if (getActionBarItem(i) != null
                    && getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
                    && (getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP || getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT))
                nActionBarActionItemsCount++;

        return nActionBarActionItemsCount;
    }

    public int getActionBarActionUpLeftItemsCount() {
        int nActionBarActionItemsCount = 0;

        for (int i = 0; i < getActionBarItemsCount(); i++)
            if (getActionBarItem(i) != null
                    && getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
                    && getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT)
                nActionBarActionItemsCount++;

        return nActionBarActionItemsCount;
    }

    public int getActionBarActionDownItemsCount() {
        int nActionBarActionItemsCount = 0;

        for (int i = 0; i < getActionBarItemsCount(); i++)
            if (getActionBarItem(i) != null
                    && getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
                    && getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.DOWN)
                nActionBarActionItemsCount++;

        return nActionBarActionItemsCount;
    }


    public int getActionBarNavigationItemsCount() {
        int nActionBarNavigationItemsCount = 0;

        for (int i = 0; i < getActionBarItemsCount(); i++)
            if (getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItemType.NAVIGATION)
                nActionBarNavigationItemsCount++;

        return nActionBarNavigationItemsCount;
    }

    /**
     * Returns null, not an empty list, when there are no NAVIGATION items. Otherwise it returns a
     * new list holding the same item objects, so adding or removing from it leaves the model's
     * list unchanged.
     */
    public ArrayList<ActionBarItem> getActionBarNavigationItems() {
        if (mActionBarItems == null || getActionBarNavigationItemsCount() == 0)
            return null;

        ArrayList<ActionBarItem> nActionBarNavigationItems = new ArrayList<ActionBarItem>();

        for (int i = 0; i < getActionBarItemsCount(); i++)
            if (mActionBarItems.get(i).getActionBarItemType() == ActionBarItemType.NAVIGATION)
                nActionBarNavigationItems.add(mActionBarItems.get(i));

        return nActionBarNavigationItems;
    }

    /**
     * Looks only at NAVIGATION items with the given id. When none match, including when the list
     * is empty, the answer is SEARCH.
     */
    public R66BarType getActionBarItemBarType(int itemId) {
        for (int i = 0; i < getActionBarItemsCount(); i++) {
            if (mActionBarItems.get(i).getActionBarItemType() == ActionBarItemType.NAVIGATION
                    && mActionBarItems.get(i).getActionBarItemId() == itemId) {
                return mActionBarItems.get(i).getActionBarItemBarType();
            }
        }
        return R66BarType.SEARCH;
    }

    /**
     * The index steps back after each removal so that the item shifted into slot i is still
     * checked. getActionBarItem is called without a null check, so the list is expected to hold no
     * null entries here.
     */
    private void removeActionBarData(R66BarType nBarType) {
        for (int i = 0; i < getActionBarItemsCount(); i++) {
            if (getActionBarItem(i).getActionBarItemBarType() == nBarType) {
                mActionBarItems.remove(i);
                i--;
            }
        }
    }

    /**
     * Rebuilds the list for the search bar in a fixed order: the filter field, then the right
     * button, then the left button. Because the list is cleared first, their ids come out as 0, 1
     * and 2. onActionBarItemClicked maps ids 1 and 2 back to the buttons.
     */
    public void addSearchBarItems() {
        R66Log.debug(this, "R66ActionBarData.addSearchBarItems()");
        if (searchBarData == null)
            return;

        // Home-as-up is switched off for the search bar. addToolBarItems switches it on again for
        // non-justified toolbars.
        setActionBarHomeAsUpEnabled(false);
        removeAllActionBarItems();
        setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment.ERight, true);

        ActionBarItemType itemType = ActionBarItemType.SEARCH;
        ActionBarItemPosition itemPos = ActionBarItemPosition.UP;
        int itemId = getActionBarItemsCount();
        String itemLabel = searchBarData.getFilterValue();
        // A non-empty filter value is shown as the label. A null or empty value is replaced by the
        // filter hint, and the item is flagged as showing a hint.
        boolean itemLabelAsHint = true;
        if (itemLabel != null && itemLabel.length() > 0)
            itemLabelAsHint = false;
        else
            itemLabel = searchBarData.getFilterHint();
        ActionBarItem itemSearch = new ActionBarItem(itemType, R66BarType.SEARCH, itemPos, itemId, itemLabel, itemLabelAsHint, null, false, false, true, false, searchBarData.getViewId());
        addActionBarItem(itemSearch);

        itemType = ActionBarItemType.ACTION;
        itemPos = ActionBarItemPosition.UP;
        // Evaluates to 1 here, because only the filter field has been added so far.
        itemId = getActionBarItemsCount();
        itemLabel = searchBarData.getRightButtonLabel();
        Bitmap itemIcon = searchBarData.getRightButtonIcon();
        final boolean itemEnabled = searchBarData.rightButtonIsEnabled();
        ActionBarItem itemAction = new ActionBarItem(itemType, R66BarType.SEARCH, itemPos, itemId, itemLabel, false, itemIcon, true, true, itemEnabled, false, searchBarData.getViewId());
        addActionBarItem(itemAction);

        itemType = ActionBarItemType.ACTION;
        itemPos = ActionBarItemPosition.UP_LEFT;
        // Evaluates to 2, following the filter field and the right button.
        itemId = getActionBarItemsCount();
        itemLabel = searchBarData.getLeftButtonLabel();
        itemIcon = searchBarData.getLeftButtonIcon();
        final boolean leftItemEnabled = searchBarData.leftButtonIsEnabled();
        itemAction = new ActionBarItem(itemType, R66BarType.SEARCH, itemPos, itemId, itemLabel, false, itemIcon, true, true, leftItemEnabled, false, searchBarData.getViewId());
        addActionBarItem(itemAction);
    }

    /**
     * Refreshes only the filter field's label and hint flag, using the same value-or-hint rule as
     * addSearchBarItems. It then sends onActionBarActionUpdated with that item's id. Without a
     * SEARCH item, nothing is sent.
     */
    public void updateSearchBarActionSearch() {
        final ActionBarItem searchItem = getActionSearchItem();
        if (searchItem != null) {
            String itemLabel = searchBarData.getFilterValue();
            boolean itemLabelAsHint = true;
            if (itemLabel != null && itemLabel.length() > 0)
                itemLabelAsHint = false;
            else
                itemLabel = searchBarData.getFilterHint();
            searchItem.setActionBarItemLabel(itemLabel);
            searchItem.setActionBarItemLabelAsHint(itemLabelAsHint);
            if (updateActionBarListener != null)
                for (int i = 0; i < updateActionBarListener.size(); i++)
                    if (updateActionBarListener.get(i) != null)
                        updateActionBarListener.get(i).onActionBarActionUpdated(searchItem, searchItem.getActionBarItemId());
        }
    }

    public static void registerDrawerMenuUpdateListener(DrawerMenuUpdateListener drawerMenuUpdateListener) {
        R66ActionBarData.drawerMenuUpdateListener = drawerMenuUpdateListener;
    }

    /**
     * Adds a NAVIGATION item labelled with the app-name string resource. It is tagged with bar
     * type SEARCH and view id 0, and its id is the count before adding.
     */
    private void addDefaultPopupActionItem() {
        final ActionBarItemType itemType = ActionBarItemType.NAVIGATION;
        final ActionBarItemPosition itemPos = ActionBarItemPosition.UP;
        final int itemId = getActionBarItemsCount();
        final String itemLabel = R66Application.getInstance().getResources().getString(R.string.eStrAppName);
        final Bitmap itemIcon = null;
        final ActionBarItem item = new ActionBarItem(itemType, R66BarType.SEARCH, itemPos, itemId, itemLabel, false, itemIcon, false, true, true, false, 0);
        addActionBarItem(item);
    }

    /**
     * Adds one ACTION item per toolbar button, with ids equal to the button index. A justified
     * layout turns the home icon off. Any other alignment turns on both home and home-as-up.
     */
    private void addToolBarItems() {
        if (toolBarData == null)
            return;

        ActionBarItemPosition itemPos = ActionBarItemPosition.DOWN;
        ActionBarItemType itemType = ActionBarItemType.ACTION;
        // The toolbar reports its alignment as a number, which is compared with the enum ordinal,
        // so 2 selects EJustify.
        if (toolBarData.getButtonsAlignment().intValue() == R66ActionBarItemsAlignment.EJustify.ordinal()) {
            setR66ActionBarItemsAlignment(R66ActionBarData.R66ActionBarItemsAlignment.EJustify, toolBarData.getPlacement() == 0);
            setActionBarHomeEnabled(false);
        } else {
            setR66ActionBarItemsAlignment(R66ActionBarData.R66ActionBarItemsAlignment.ERight, toolBarData.getPlacement() == 0);
            setActionBarHomeEnabled(true);
            setActionBarHomeAsUpEnabled(true);
        }
        // Placement 0 puts the toolbar at the top
        if (toolBarData.getPlacement() == 0) {
            // A top toolbar takes over: every item is cleared, which sends close notifications for
            // their views, and the search bar reference is dropped. A bottom toolbar leaves
            // existing items in place and appends its buttons at DOWN.
            removeAllActionBarItems();
            itemPos = ActionBarItemPosition.UP;
            setR66ActionBarNavigationType(R66ActionBarNavigationType.STANDARD);
            searchBarData = null;
        }

        for (int i = 0; i < toolBarData.getButtonsCount(); i++) {
            // The button index doubles as the item id. getToolBarActionById and the click path use
            // it to map back to the button.
            final int itemId = i;
            final String itemLabel = toolBarData.getButtonLabel(i);
            final Bitmap itemIcon = toolBarData.getButtonIcon(i);
            final boolean itemEnabled = toolBarData.buttonIsEnabled(i);
            final boolean itemHasTitleStyle = toolBarData.buttonHasTitleStyle(i);
            final ActionBarItem item = new ActionBarItem(itemType, R66BarType.TOOLBAR, itemPos, itemId, itemLabel, false, itemIcon, true, true, itemEnabled, itemHasTitleStyle, toolBarData.getViewId());
            item.setActionBarItemHighlighted(toolBarData.buttonIsHighlighted(i));
            addActionBarItem(item);
        }
    }

    /**
     * Refreshes every button by index. An index with no matching item is skipped inside
     * toolBarButtonUpdated.
     */
    public void toolBarAllButtonsUpdated() {
        if (toolBarData == null)
            return;
        for (int i = 0; i < toolBarData.getButtonsCount(); i++)
            toolBarButtonUpdated(i);
    }

    public void toolBarAllButtonsStatesUpdated() {
        if (toolBarData == null)
            return;
        for (int i = 0; i < toolBarData.getButtonsCount(); i++)
            toolBarButtonStateUpdated(i);
    }

    /**
     * Copies label, icon, highlight and enabled state into the item for this button index.
     * Listeners then get onActionBarActionUpdated with the index as id. Nothing is sent when no
     * item matches in the row chosen by the current placement.
     */
    public void toolBarButtonUpdated(int actionId) {
        if (toolBarData == null)
            return;

        final ActionBarItem itemUpdate = getToolBarActionById(actionId);
        if (itemUpdate != null) {
            itemUpdate.setActionBarItemLabel(toolBarData.getButtonLabel(actionId));
            itemUpdate.setActionBarItemIcon(toolBarData.getButtonIcon(actionId));
            itemUpdate.setActionBarItemHighlighted(toolBarData.buttonIsHighlighted(actionId));
            itemUpdate.setIsEnabled(toolBarData.buttonIsEnabled(actionId));
            if (updateActionBarListener != null)
                for (int i = 0; i < updateActionBarListener.size(); i++)
                    if (updateActionBarListener.get(i) != null)
                        updateActionBarListener.get(i).onActionBarActionUpdated(itemUpdate, actionId);
        }
    }

    /**
     * Only the enabled flag is copied, and listeners get onActionBarActionStateUpdated instead of
     * a full update.
     */
    public void toolBarButtonStateUpdated(int actionId) {
        if (toolBarData == null)
            return;

        final ActionBarItem itemUpdate = getToolBarActionById(actionId);
        if (itemUpdate != null) {
            itemUpdate.setIsEnabled(toolBarData.buttonIsEnabled(actionId));
            if (updateActionBarListener != null)
                for (int i = 0; i < updateActionBarListener.size(); i++)
                    if (updateActionBarListener.get(i) != null)
                        updateActionBarListener.get(i).onActionBarActionStateUpdated(itemUpdate, itemUpdate.getActionBarItemId());
        }
    }


    /**
     * Does nothing unless at least one listener is registered, so the items keep their old values
     * until a later refresh. Both the left and the right button must be found, otherwise neither
     * is changed.
     */
    public void searchBarAllButtonsUpdated() {
        if (searchBarData == null)
            return;
        if (updateActionBarListener != null && updateActionBarListener.size() > 0) {
            final ActionBarItem leftItem = getSearchBarLeftItem();
            final ActionBarItem rightItem = getSearchBarRightItem();
            if (leftItem != null && rightItem != null) {
                leftItem.setActionBarItemLabel(searchBarData.getLeftButtonLabel());
                leftItem.setActionBarItemIcon(searchBarData.getLeftButtonIcon());
                leftItem.setIsEnabled(searchBarData.leftButtonIsEnabled());
                rightItem.setActionBarItemLabel(searchBarData.getRightButtonLabel());
                rightItem.setActionBarItemIcon(searchBarData.getRightButtonIcon());
                rightItem.setIsEnabled(searchBarData.rightButtonIsEnabled());
                for (int i = 0; i < updateActionBarListener.size(); i++) {
                    if (updateActionBarListener.get(i) != null)
                        updateActionBarListener.get(i).onActionBarUpdated();
                }
            }
        }
    }

    /**
     * Each listener receives two state callbacks, first for the left button and then for the right
     * one.
     */
    public void searchBarAllButtonsStatesUpdated() {
        if (searchBarData == null)
            return;
        if (updateActionBarListener != null && updateActionBarListener.size() > 0) {
            final ActionBarItem leftItem = getSearchBarLeftItem();
            final ActionBarItem rightItem = getSearchBarRightItem();
            if (leftItem != null && rightItem != null) {
                leftItem.setIsEnabled(searchBarData.leftButtonIsEnabled());
                rightItem.setIsEnabled(searchBarData.rightButtonIsEnabled());
                for (int i = 0; i < updateActionBarListener.size(); i++) {
                    if (updateActionBarListener.get(i) != null) {
                        updateActionBarListener.get(i).onActionBarActionStateUpdated(leftItem, leftItem.getActionBarItemId());
                        updateActionBarListener.get(i).onActionBarActionStateUpdated(rightItem, rightItem.getActionBarItemId());
                    }
                }
            }
        }
    }

    public boolean isSearchBarPresent() {
        return searchBarData != null;
    }

    public boolean isToolBarPresent() {
        return toolBarData != null;
    }

    /**
     * Creates the list on first use. The same listener may be added more than once.
     */
    public static void registerOnUpdateActionBarListener(OnUpdateActionBarListener onUpdateActionBarListener) {
        if (updateActionBarListener == null)
            updateActionBarListener = new ArrayList<>();
        updateActionBarListener.add(onUpdateActionBarListener);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice is still
     * registered once after one call.
     */
    public static void unregisterOnUpdateActionBarListener(OnUpdateActionBarListener onUpdateActionBarListener) {
        if (updateActionBarListener != null)
            updateActionBarListener.remove(onUpdateActionBarListener);
    }

    @Override
    public void onActionBarItemClicked(final long itemId, R66BarType barType, long viewId) {
        if (barType == R66BarType.SEARCH) {
            if (searchBarData != null) {
                // Ids follow the order in addSearchBarItems: 1 is the right button, 2 the left one
                switch ((int) itemId) {
                    case 1:
                        searchBarData.didPushRightButton();
                        break;
                    case 2:
                        searchBarData.didPushLeftButton();
                        break;
                }
            }
        } else {
            if (toolBarData != null) {
                R66Log.debug(this, "R66ActionBarData.onActionBarItemClicked(): itemId = " + itemId + ", viewId = " + viewId);
                // The id is narrowed to int. Toolbar item ids are button indexes, so they fit.
                toolBarData.didPushButton((int) itemId, viewId);
            }
        }
    }

    @Override
    public void onActionBarItemClicked(int nItemID) {
        if (searchBarData != null)
            searchBarData.didPushPopupAction(nItemID);
    }

    @Override
    public void onActionItemValueChanged(String actionItemValue) {
        if (searchBarData != null)
            searchBarData.didChangeFilterValue(actionItemValue);
    }

    @Override
    public void onActionBarSearchClicked() {
        if (searchBarData != null)
            searchBarData.didTapFilter();
    }

    /**
     * Like the search getters below it, this returns false or null when no search bar is shown, so
     * views need not check isSearchBarPresent first.
     */
    public boolean searchBarHasRouteOverviewAppearance() {
        return searchBarData != null ? searchBarData.hasRouteOverviewAppearance() : false;
    }

    public boolean searchBarHasVia() {
        return searchBarData != null ? searchBarData.hasVia() : false;
    }

    public Bitmap getSearchBarFilterIcon() {
        return searchBarData != null ? searchBarData.getFilterIcon() : null;
    }

    public String getSearchBarFromValue(boolean bFirstPart) {
        return searchBarData != null ? searchBarData.getFromValue(bFirstPart) : null;
    }

    public String getSearchBarToValue(boolean bFirstPart) {
        return searchBarData != null ? searchBarData.getToValue(bFirstPart) : null;
    }

    public String getSearchBarViaValue(boolean bFirstPart) {
        return searchBarData != null ? searchBarData.getViaValue(bFirstPart) : null;
    }

    /**
     * Resets the shared instance without discarding it. All items are cleared, which sends close
     * notifications for their views. The bar is disabled, both data references are dropped, and
     * then the listeners are told. The listener list and the instance survive, so a later
     * createNewActionBar reuses the same object.
     */
    public static void destroy() {
        if (instance == null) return;
        instance.removeAllActionBarItems();
        instance.setActionBarEnabled(false);
        instance.searchBarData = null;
        instance.toolBarData = null;
        if (updateActionBarListener != null) {
            for (int i = 0; i < updateActionBarListener.size(); i++)
                if (updateActionBarListener.get(i) != null)
                    updateActionBarListener.get(i).onActionBarUpdated();
        }
    }
}
