/*
 * Keeps the Java-side state of search bars, one SearchBarData per engine view id, and connects
 * each bar to native code through the jni methods. Static callbacks look up the matching instance
 * in searchBarDataInstancesMap, refresh it from the engine inside EngineCall blocks, and then tell
 * R66ActionBarData to redraw. The public did* methods send user actions the other way, from
 * Android to the engine. loadItems caches filter, route and button values and builds three
 * ActionBarItem objects (search, right, left). m_bDataLoaded tells each getter whether to serve
 * that cache or query the engine directly, and an instance stays registered until notifyCloseView
 * removes it.
 */
package com.R66.android.mvc;

import android.graphics.Bitmap;

import com.R66.android.actionbar.data.ActionBarItem;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Application;
import com.R66.android.engine.EngineCall;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.R66.android.util.UIUtils;

import java.util.HashMap;

/**
 * The constructor registers each new instance in the shared map and as the latest instance, so
 * creating one has effects beyond the object itself.
 */
public class SearchBarData {
    
    /**
     * Most recently constructed instance. notifyCloseView clears it only when it is the view being
     * closed, so it can be null while other bars are still in the map.
     */
    static SearchBarData instance;
    
    /**
     * Registry keyed by engine view id. The constructor adds entries, the static update callbacks
     * read them, and only notifyCloseView removes them; a second instance for the same id replaces
     * the first entry.
     */
    static HashMap<Long, SearchBarData> searchBarDataInstancesMap = new HashMap<Long, SearchBarData>();

    /**
     * False before loadItems has run and while it is refilling the cache; while false, every
     * getter skips the cached fields and asks the native side instead.
     */
    private boolean m_bDataLoaded = false;
    /**
     * Engine identifier passed to every jni call; set once in the constructor.
     */
    private long m_viewId;
    
    private String m_filterHint;
    private String m_filterValue;
    private Bitmap m_filterIcon;
    private Bitmap m_secondaryFilterIcon;
    /**
     * Engine icon ids cached by loadItems; updateSearchItemFilter and updateSearchItemIcon refresh
     * m_filterIconId, but only loadItems refreshes m_rightFilterIconId.
     */
    private int m_filterIconId;
    private int m_rightFilterIconId;
    
    private ActionBarItem m_searchItem;
    private ActionBarItem m_leftItem;
    private ActionBarItem m_rightItem;
    
    /**
     * Gates the route fields below: loadItems reads from, to and via only when this is true,
     * otherwise they keep what an earlier load left, which is null on a fresh instance.
     */
    private boolean m_hasRouteOverviewAppearance = false; 
    
    private String m_fromValueFirstPart;
    private String m_fromValueSecondPart;
    private String m_toValueFirstPart;
    private String m_toValueSecondPart;
    
    /**
     * Read from the engine only in route-overview mode; the via parts are loaded in that mode
     * whether or not this flag is true.
     */
    private boolean m_hasVia = false;
    private String m_viaValueFirstPart;
    private String m_viaValueSecondPart;
    
    /**
     * Pixel size requested for every icon in loadItems and the update methods. Both default to the
     * same action-bar icon size, so the icons are square; the fallback paths in the icon getters
     * read that size directly rather than these fields.
     */
    private int m_width = UIUtils.IconSizes.actionBarIcon.size;
    private int m_height = UIUtils.IconSizes.actionBarIcon.size;
    
    /**
     * Registers itself before any data is loaded, so callbacks can find the bar while
     * m_bDataLoaded is still false and the getters fall back to the engine.
     */
    public SearchBarData(long viewId) {
        m_viewId = viewId;
        searchBarDataInstancesMap.put(viewId, this);
        
        instance = this;
    }

    public long getViewId(){
        return m_viewId;
    }
    
    /**
     * Returns null for an id that was never created or has already been closed.
     */
    public static SearchBarData getInstance(long view_id) {
        return searchBarDataInstancesMap.get(view_id);
    }
    
    public static SearchBarData getInstance() {
        return instance;
    }
    
    public static int getInstancesCount(){
        return  searchBarDataInstancesMap.size();
    }
    
    /**
     * Reads everything for this view from the engine inside one EngineCall and builds all three
     * ActionBarItem objects anew instead of updating them, so item references kept from an earlier
     * load no longer reflect this bar. Runs on creation and again on didUpdateAllButtons.
     */
    private void loadItems(){
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                
                // Cleared first so getters called during a reload go to the engine rather than to
                // half-updated fields; it is set back to true only after the left item is built.
                m_bDataLoaded = false;
                
                //Search item
                m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
                // Icons come back as raw bytes for the requested m_width by m_height, and
                // UIUtils.createBitmap is given the same dimensions.
                m_secondaryFilterIcon = UIUtils.createBitmap(jniGetSecondaryFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
                m_filterIconId = jniGetFilterIconId(m_viewId);
                m_rightFilterIconId = jniGetRightFilterIconId(m_viewId);
                m_filterHint = jniGetFilterHint(m_viewId);
                m_filterValue = jniGetFilterValue(m_viewId);
                m_hasRouteOverviewAppearance = jniHasRouteOverviewAppearance(m_viewId);
                
                // The from, to and via halves are only fetched when the bar uses the route
                // overview look; otherwise the earlier values stay as they are.
                if(m_hasRouteOverviewAppearance){

                    m_hasVia = jniHasVia(m_viewId);

                    m_fromValueFirstPart = jniGetFromValue(m_viewId, true);
                    m_fromValueSecondPart = jniGetFromValue(m_viewId, false);
                    m_toValueFirstPart = jniGetToValue(m_viewId, true);
                    m_toValueSecondPart = jniGetToValue(m_viewId, false);
                    m_viaValueFirstPart = jniGetViaValue(m_viewId, true);
                    m_viaValueSecondPart = jniGetViaValue(m_viewId, false);
                }

                // Show the hint when there is no filter value
                String labelStr = m_filterValue;
                boolean asHint = false; 
                // Example: a filter value of null or "" makes the hint the label with asHint true;
                // a value of "abc" is used as the label with asHint false.
                if(labelStr == null ||labelStr.length() <= 0){
                    labelStr = m_filterHint;
                    asHint = true;
                }
                // The search item takes index 0 in the UP position, is built enabled and with no
                // icon bitmap; the filter icon is attached later by updateSearchItemIcon.
                m_searchItem = new ActionBarItem(ActionBarItem.ActionBarItemType.SEARCH, 
                        R66ActionBarData.R66BarType.SEARCH, 
                        ActionBarItem.ActionBarItemPosition.UP,
                        0,
                        labelStr,
                        asHint,//labelAsHint,
                        null,
                        false,
                        false,
                        true,//enabled
                        false,
                        m_viewId);
                
                
                //Right button
                String rightButtonStr = jniGetRightButtonLabel(m_viewId);
                byte[] rightButtonIconData = jniGetRightButtonIcon(m_viewId, m_width, m_height);
                Bitmap rightButtonIcon = UIUtils.createBitmap(rightButtonIconData, m_width, m_height);
                // The engine's enabled state goes straight into the new item; later changes arrive
                // through loadItemsStates.
                boolean rightButtonBtnEnable = jniRightButtonIsEnabled(m_viewId);
                
                // Right button: index 1, UP position. Unlike the search item, it carries an icon
                // bitmap and the engine's enabled flag.
                m_rightItem = new ActionBarItem(
                        ActionBarItem.ActionBarItemType.ACTION, 
                        R66ActionBarData.R66BarType.SEARCH, 
                        ActionBarItem.ActionBarItemPosition.UP,
                        1,
                        rightButtonStr,
                        false,
                        rightButtonIcon,
                        true,
                        true,
                        rightButtonBtnEnable,
                        false,
                        m_viewId);
                
                // Progress settings are applied only when the engine reports a progress bar;
                // otherwise the new item keeps whatever defaults ActionBarItem gives it.
                boolean hasProgressBar = jniRightButtonHasProgressBar(m_viewId);
                if(hasProgressBar){
                    m_rightItem.setHasProgressBar(true);
                    m_rightItem.setProgressBarValue(jniGetRightButtonProgressValue(m_viewId));
                    boolean bProgressBarIsVisible = jniRightButtonProgressBarIsVisible(m_viewId);
                    m_rightItem.setProgressBarIsVisible(bProgressBarIsVisible);
                }
                
                //Left button
                String leftButtonStr = jniGetLeftButtonLabel(m_viewId);
                byte[] leftButtonIconData = jniGetLeftButtonIcon(m_viewId, m_width, m_height);
                Bitmap leftButtonIcon = UIUtils.createBitmap(leftButtonIconData, m_width, m_height);
                boolean leftButtonOk = jniLeftButtonIsEnabled(m_viewId);
                
                // Left button: index 2, UP_LEFT position, built like the right button but with no
                // progress bar step.
                m_leftItem = new ActionBarItem(
                        ActionBarItem.ActionBarItemType.ACTION, 
                        R66ActionBarData.R66BarType.SEARCH, 
                        ActionBarItem.ActionBarItemPosition.UP_LEFT,
                        2,
                        leftButtonStr,
                        false,
                        leftButtonIcon,
                        true,
                        true,
                        leftButtonOk,
                        false,
                        m_viewId);
                
                m_bDataLoaded = true;
                
                return null;
            }
        }.execute();
    }
    
    /**
     * Re-reads only the enabled flags from the engine. Items not yet built are skipped, and
     * labels, icons and progress stay unchanged.
     */
    private void loadItemsStates(){
        
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                if(m_leftItem != null){
                    boolean leftButtonIsEnabled = jniLeftButtonIsEnabled(m_viewId);
                    m_leftItem.setIsEnabled(leftButtonIsEnabled);
                }

                if(m_rightItem != null){
                    boolean rightButtonIsEnabled = jniRightButtonIsEnabled(m_viewId);
                    m_rightItem.setIsEnabled(rightButtonIsEnabled);
                }
                
                return null;
            }
        }.execute();
    }
    
    // buttonsStates: first char is the left button, second char the right button; '1' means enabled
    private void loadItemsStates(String buttonsStates){
        
        // Null or empty input changes nothing. Example: "10" enables the left button and disables
        // the right one, and "1" enables the left button and leaves the right one as it is. Any
        // character other than '1', such as '0', disables.
        if(buttonsStates != null && buttonsStates.length() > 0){
            if(m_leftItem != null){
                m_leftItem.setIsEnabled(buttonsStates.charAt(0)=='1');
            }
            if(m_rightItem != null && buttonsStates.length() > 1){
                m_rightItem.setIsEnabled(buttonsStates.charAt(1)=='1');
            }
        }
    }
    
    /**
     * These three return null until loadItems has built the items, and a later loadItems replaces
     * them with new objects.
     */
    public ActionBarItem getSearchItem(){
        return m_searchItem;
    }
    
    public ActionBarItem getLeftItem(){
        return m_leftItem;
    }
    
    public ActionBarItem getRightItem(){
        return m_rightItem;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////// callbacks
    //from engine
    
    private static void createView(final long viewId){
        
        // Construction, loading and handing the bar to R66ActionBarData all run inside the posted
        // runnable, in that order. createNewSearchBar therefore gets an instance that is already
        // in the map and whose loadItems has been started.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            
            @Override
            public void run() {
                
                SearchBarData searchBarData = new SearchBarData(viewId);
                searchBarData.loadItems();
                R66ActionBarData.createNewSearchBar(searchBarData);
            }
        });
    }
    
    private static void hideSearchBar(final long viewId){
        
        // Only hides the bar: the instance stays in the map, so later callbacks for this id still
        // reach it until notifyCloseView. Unknown ids are ignored.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            
            @Override
            public void run() {
                R66Log.debug(SearchBarData.class, "SearchBarData.hideSearchBar(): m_viewId = " + viewId);
                SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
                if(searchBarData != null){
                    R66ActionBarData.hideSearchBar(searchBarData);
                }
            }
        });
    }
    
    /**
     * Re-reads the filter value, hint and icons, then relabels the existing search item in place
     * using the same value-or-hint rule as loadItems. Only the label and its hint flag are pushed
     * into the item, and nothing happens before loadItems has built it.
     */
    private void updateSearchItemFilter(){
        if(m_searchItem != null){
            new EngineCall<Void>(){
                @Override
                protected Void callEngine() {
                    m_filterValue = jniGetFilterValue(m_viewId);
                    m_filterHint = jniGetFilterHint(m_viewId);

                    m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
                    m_filterIconId = jniGetFilterIconId(m_viewId);
                    
                    m_secondaryFilterIcon = UIUtils.createBitmap(jniGetSecondaryFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
                    
                    String labelStr = m_filterValue;
                    boolean asHint = false; 
                    if(labelStr == null || labelStr.length() <= 0){
                        labelStr = m_filterHint;
                        asHint = true;
                    }

                    m_searchItem.setActionBarItemLabel(labelStr);
                    m_searchItem.setActionBarItemLabelAsHint(asHint);
                    
                    return null;
                }
            }.execute();
        }
    }
    
    /**
     * Refreshes only the filter icon and its id, not the label or hint.
     */
    private void updateSearchItemIcon(){
        if(m_searchItem != null){
            new EngineCall<Void>(){
                @Override
                protected Void callEngine() {
                    
                    m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
                    m_filterIconId = jniGetFilterIconId(m_viewId);
                    return null;
                }
            }.execute();
            
            // Runs after execute returns and gives the item whatever m_filterIcon holds at that
            // point.
            m_searchItem.setActionBarItemIcon(m_filterIcon);
        }
    }
    
    /** SEARCH BAR FILTER CALLBACKS */
    
    private static void didChangeFilterValue(final long viewId){
        
        // Static engine-side overload. The public instance method of the same name that takes a
        // String goes the other way, from Android to the engine.
        AppUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
                if(searchBarData != null){

                    searchBarData.updateSearchItemFilter();
                    R66ActionBarData.getInstance().updateSearchBarActionSearch(searchBarData);
                }
            }
        });
    }
    
    /**
     * Follows the same steps as the filter-value callback, because updateSearchItemFilter re-reads
     * both the value and the hint.
     */
    public static void didChangeHintValue(final long viewId){
        
        AppUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
                if(searchBarData != null){

                    searchBarData.updateSearchItemFilter();
                    R66ActionBarData.getInstance().updateSearchBarActionSearch(searchBarData);
                }
            }
        });
    }
    
    private static void didUpdateFilterIcon(final long viewId){
        
        AppUtils.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                // Unknown ids are ignored, as in the other callbacks, so a callback arriving after
                // notifyCloseView has no effect.
                SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
                if(searchBarData != null){
                    
                    searchBarData.updateSearchItemIcon();
                    R66ActionBarData.getInstance().didUpdateFilterIcon(searchBarData);
                }
            }
        });
    }
    
    /** SEARCH BUTTONS CALLBACKS */
    
    private static void didUpdateAllButtons(final long viewId){
        
        // Logged before posting, so the line appears even when no bar with this id exists.
        R66Log.debug(SearchBarData.class, "SearchBarData.didUpdateAllButtons(): m_viewId = " + viewId);
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            
            @Override
            public void run() {
                SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
                if(searchBarData != null){
                    // A full reload replaces all three items before searchBarAllButtonsUpdated is
                    // told about the bar.
                    searchBarData.loadItems();
                    R66ActionBarData.getInstance().searchBarAllButtonsUpdated(searchBarData);
                }
            }
        });
    }
    
    private static void didUpdateAllButtonsStates(final long viewId, final String buttonsStates){
        
        R66Log.debug(SearchBarData.class, "SearchBarData.didUpdateAllButtonsStates(): m_viewId = " + viewId);
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            
            @Override
            public void run() {
                SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
                if(searchBarData != null){
                    // A non-empty state string is applied directly without asking the engine; null
                    // or empty falls back to querying each button's enabled flag.
                    if(buttonsStates != null && buttonsStates.length() > 0){
                        searchBarData.loadItemsStates(buttonsStates);
                    }
                    else{
                        searchBarData.loadItemsStates();
                    }
                    R66ActionBarData.getInstance().searchBarAllButtonsStatesUpdated(searchBarData);
                }
            }
        });
    }
    
    /**
     * Unregisters locally before telling the engine, so callbacks for this id that run afterwards
     * find no instance and do nothing. Unlike the callbacks, it posts nothing to the UI handler.
     */
    public static void notifyCloseView(final long view_id) {
        
        searchBarDataInstancesMap.remove(view_id);
        if(instance != null && instance.m_viewId == view_id){
            instance = null;
        }
        
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(view_id);
                return null;
            }
        }.execute();
    }
    
    ////////////////////////////////////////////////////////////////////////////////////.
    // from Android
    
    public void didPushLeftButton() {
        
        // Each Android-side did* method only forwards the event and this view id to the engine and
        // changes no local state.
        R66Log.debug(this, "SearchBarData.didPushLeftButton()");
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniDidPushLeftButton(m_viewId);
                return null;
            }
        }.execute();
    }

    public void didPushRightButton(){
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniDidPushRightButton(m_viewId);
                return null;
            }
        }.execute();
    }

    public void didTapFilter() {
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniDidTapFilter(m_viewId);
                return null;
            }
        }.execute();
    }
    
    public void didTapRightFilterButton(){
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniDidTapRightFilterButton(m_viewId);
                return null;
            }
        }.execute();
    }

    /*from Android to Engine*/
    public void didChangeFilterValue(final String newString){
        // Sends only the typed text; the cached m_filterValue and the search item label change
        // only when updateSearchItemFilter runs.
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniDidChangeFilterValue(m_viewId, newString);
                return null;
            }
        }.execute();
    }
    
    /**
     * Callback from Android to Engine.
     * @param actionIndex: the index is relative to the list of popup actions.
     */
    public void didPushPopupAction(final int actionIndex) {
        
        // The index is passed to the engine unchanged.
        R66Log.debug(this, "SearchBarData.didPushPopupAction(): index = " + actionIndex);
        new EngineCall<Void>(){
            @Override
            protected Void callEngine() {
                jniDidPushPopupAction(m_viewId, actionIndex);
                return null;
            }
        }.execute();
    }
    
    public Bitmap getLeftButtonIcon(){
        
        // The cached path needs both the loaded flag and a built item. Otherwise the icon is
        // fetched and decoded on every call and is never stored.
        if(m_bDataLoaded && m_leftItem != null){
            return m_leftItem.getActionBarItemIcon();
        }
        else{
            
            final int width = UIUtils.IconSizes.actionBarIcon.size;
            final int height = UIUtils.IconSizes.actionBarIcon.size;
            
            byte[] bitmapData = new EngineCall<byte[]>(){
                @Override
                protected byte[] callEngine() {
                    return jniGetLeftButtonIcon(m_viewId, width, height);
                }
            }.execute();
            
            return UIUtils.createBitmap(bitmapData, width, height);
        }
    }
    
    public Bitmap getRightButtonIcon() {
        
        // Same rule as the left icon: cache only when loaded and the item exists, otherwise a
        // fresh fetch at the default icon size.
        if(m_bDataLoaded && m_rightItem != null){
            return m_rightItem.getActionBarItemIcon();
        }
        else{
            
            final int width = UIUtils.IconSizes.actionBarIcon.size;
            final int height = UIUtils.IconSizes.actionBarIcon.size;
            
            byte[] bitmapData = new EngineCall<byte[]>(){
                @Override
                protected byte[] callEngine() {
                    return jniGetRightButtonIcon(m_viewId, width, height);
                }
            }.execute();
            
            return UIUtils.createBitmap(bitmapData, width, height);
        }
    }
    
    public Bitmap getFilterIcon() {
        
        // Reads the field rather than an item, so only the loaded flag decides between cache and
        // engine.
        if(m_bDataLoaded){
            return m_filterIcon;
        }
        else{
            
            final int width = UIUtils.IconSizes.actionBarIcon.size;
            final int height = UIUtils.IconSizes.actionBarIcon.size;
            
            byte[] bitmapData = new EngineCall<byte[]>(){
                @Override
                protected byte[] callEngine() {
                    return jniGetFilterIcon(m_viewId, width, height);
                }
            }.execute();
            
            return UIUtils.createBitmap(bitmapData, width, height);
        }
    }
    
    public Bitmap getSecondaryFilterIcon() {
        
        // The secondary icon is never attached to an item; this getter is its only consumer in the
        // class.
        if(m_bDataLoaded){
            return m_secondaryFilterIcon;
        }
        else{
            final int width = UIUtils.IconSizes.actionBarIcon.size;
            final int height = UIUtils.IconSizes.actionBarIcon.size;
            
            byte[] bitmapData = new EngineCall<byte[]>(){
                @Override
                protected byte[] callEngine() {
                    return jniGetSecondaryFilterIcon(m_viewId, width, height);
                }
            }.execute();
            
            return UIUtils.createBitmap(bitmapData, width, height);
        }
    }
    
    public int getRightFilterIconId(){
        
        // The engine's Integer result is unboxed into the int return value.
        if(m_bDataLoaded){
            return m_rightFilterIconId;
        }
        else{
            return new EngineCall<Integer>(){
                @Override
                protected Integer callEngine() {
                    return jniGetRightFilterIconId(m_viewId);
                }
            }.execute();
        }
    }
    
    public int getFilterIconId(){
        
        if(m_bDataLoaded){
            return m_filterIconId;
        }
        else{
            return new EngineCall<Integer>(){
                @Override
                protected Integer callEngine() {
                    return jniGetFilterIconId(m_viewId);
                }
            }.execute();
        }
    }
    
    public String getFilterHint() {
        
        // While loaded, this is the hint as last read by loadItems or updateSearchItemFilter.
        if(m_bDataLoaded){
            return m_filterHint;
        }
        else{
            return new EngineCall<String>(){
                @Override
                protected String callEngine() {
                    return jniGetFilterHint(m_viewId);
                }
            }.execute();
        }
    }

    public String getRightButtonLabel(){
        
        // Reads the label from the built item rather than from a separate field.
        if(m_bDataLoaded && m_rightItem != null){
            return m_rightItem.getActionBarItemLabel();
        }
        else{
            return new EngineCall<String>(){
                @Override
                protected String callEngine() {
                    return jniGetRightButtonLabel(m_viewId);
                }
            }.execute();
        }
    }
    
    public String getLeftButtonLabel(){
        
        if(m_bDataLoaded && m_leftItem != null){
            return m_leftItem.getActionBarItemLabel();
        }
        else{
            return new EngineCall<String>(){
                @Override
                protected String callEngine() {
                    return jniGetLeftButtonLabel(m_viewId);
                }
            }.execute();
        }
    }

    public String getFilterValue() {
        
        // While loaded, this may be null or empty, in which case the search item shows the hint
        // instead.
        if(m_bDataLoaded){
            return m_filterValue;
        }
        else{
            return new EngineCall<String>(){
                @Override
                protected String callEngine() {
                    return jniGetFilterValue(m_viewId);
                }
            }.execute();
        }
    }
    
    public boolean hasRouteOverviewAppearance(){
        
        // Decides whether the from, to and via caches were filled at the last load.
        if(m_bDataLoaded){
            return m_hasRouteOverviewAppearance;
        }
        else{
            return new EngineCall<Boolean>(){
                @Override
                protected Boolean callEngine() {
                    return jniHasRouteOverviewAppearance(m_viewId);
                }
            }.execute();
        }
    }
    
    public boolean hasVia(){
        
        if(m_bDataLoaded){
            return m_hasVia;
        }
        else{
            return new EngineCall<Boolean>(){
                @Override
                protected Boolean callEngine() {
                    return jniHasVia(m_viewId);
                }
            }.execute();
        }
    }
    
    /**
     * firstPart picks between the two cached halves. If the cache is loaded but route-overview
     * mode is off, this returns what the last route-mode load stored, or null.
     */
    public String getFromValue(final boolean firstPart){
        
        if(m_bDataLoaded){
            return firstPart ? m_fromValueFirstPart : m_fromValueSecondPart;
        }
        else{
            return new EngineCall<String>(){
                @Override
                protected String callEngine() {
                    return jniGetFromValue(m_viewId, firstPart);
                }
            }.execute();
        }
    }
    
    public String getToValue(final boolean firstPart){
        
        if(m_bDataLoaded){
            return firstPart ? m_toValueFirstPart : m_toValueSecondPart;
        }
        else{
            return new EngineCall<String>(){
                @Override
                protected String callEngine() {
                    return jniGetToValue(m_viewId, firstPart);
                }
            }.execute();
        }
    }
    
    public String getViaValue(final boolean firstPart){
        
        // Answers even when hasVia() is false, because loadItems reads the via parts whenever
        // route-overview mode is on.
        if(m_bDataLoaded){
            return firstPart ? m_viaValueFirstPart : m_viaValueSecondPart;
        }
        else{
            return new EngineCall<String>(){
                @Override
                protected String callEngine() {
                    return jniGetViaValue(m_viewId, firstPart);
                }
            }.execute();
        }
    }
    
    public boolean leftButtonIsEnabled(){
        
        // Once loaded, this reflects the latest state applied by loadItemsStates as well as the
        // value from loadItems.
        if(m_bDataLoaded && m_leftItem != null){
            return m_leftItem.isActionBarItemEnabled();
        }
        else{
            return new EngineCall<Boolean>(){
                @Override
                protected Boolean callEngine() {
                    return jniLeftButtonIsEnabled(m_viewId);
                }
            }.execute();
        }
    }
    
    public boolean rightButtonIsEnabled() {
        
        if(m_bDataLoaded && m_rightItem != null){
            return m_rightItem.isActionBarItemEnabled();
        }
        else{
            return new EngineCall<Boolean>(){
                @Override
                protected Boolean callEngine() {
                    return jniRightButtonIsEnabled(m_viewId);
                }
            }.execute();
        }
    }
    
    public boolean rightButtonHasProgressBar() {
        
        // The cached answer is the flag set during loadItems; a bar built without a progress bar
        // keeps the item's default.
        if(m_bDataLoaded && m_rightItem != null){
            return m_rightItem.hasProgressBar();
        }
        else{
            return new EngineCall<Boolean>(){
                @Override
                protected Boolean callEngine() {
                    return jniRightButtonHasProgressBar(m_viewId);
                }
            }.execute();
        }
    }

    public boolean rightButtonProgressBarIsVisible() {
        
        // Cached visibility is updated by both loadItems and didUpdateRightButtonProgressValue.
        if(m_bDataLoaded && m_rightItem != null){
            return m_rightItem.progressBarIsVisible();
        }
        else{
            return new EngineCall<Boolean>(){
                @Override
                protected Boolean callEngine() {
                    return jniRightButtonProgressBarIsVisible(m_viewId);
                }
            }.execute();
        }
    }
    
    public Float getRightButtonProgressValue() {
        
        // Returned as a Float on both paths; the engine's float is autoboxed by the
        // EngineCall<Float> return type.
        if(m_bDataLoaded && m_rightItem != null){
            return new Float(m_rightItem.getProgressBarValue());
        }
        else{
            return new EngineCall<Float>(){
                @Override
                protected Float callEngine() {
                    return jniGetRightButtonProgressValue(m_viewId);
                }
            }.execute();
        }
    }
    
    /**
     * Applies the pushed values directly without asking the engine and skips bars that have no
     * right item yet. Visibility is set before the value, then R66ActionBarData is told to redraw.
     */
    private static void didUpdateRightButtonProgressValue(final long viewId, final float progressValue, final boolean progressBarIsVisible){
        
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            
            @Override
            public void run() {
                SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
                if(searchBarData != null && searchBarData.m_rightItem != null) {
                    searchBarData.m_rightItem.setProgressBarIsVisible(progressBarIsVisible);
                    searchBarData.m_rightItem.setProgressBarValue(progressValue);
                    R66ActionBarData.getInstance().didUpdateSearchBarRightButtonProgressValue(searchBarData);
                }
            }
        });
    }
    
    

    ////////////////////////////////////////////////////////////////////////////////////.
    // Native functions
    
    public static native byte[] jniGetLeftButtonIcon(long viewId, int width, int height);
    /**
     * Icon natives take the pixel size to render at and return raw bytes, which callers pass to
     * UIUtils.createBitmap with the same width and height.
     */
    public static native byte[] jniGetRightButtonIcon(long viewId, int width, int height);
    public static native byte[] jniGetFilterIcon(long viewId, int width, int height);
    public static native byte[] jniGetSecondaryFilterIcon(long viewId, int width, int height);
    /**
     * Icon ids are plain ints with no rendering step.
     */
    public static native int jniGetRightFilterIconId(long viewId);
    public static native int jniGetFilterIconId(long viewId);
    
    public static native String jniGetFilterHint(long viewId);
    public static native String jniGetRightButtonLabel(long viewId);
    public static native String jniGetLeftButtonLabel(long viewId);
    public static native String jniGetFilterValue(long viewId);
    
    public static native boolean jniHasRouteOverviewAppearance(long viewId);
    public static native boolean jniHasVia(long viewId);
    /**
     * firstPart true asks for the first half of the split value, false for the second half.
     */
    public static native String jniGetFromValue(long viewId, boolean firstPart);
    public static native String jniGetToValue(long viewId, boolean firstPart);
    public static native String jniGetViaValue(long viewId, boolean firstPart);
    
    public static native boolean jniLeftButtonIsEnabled(long viewId);
    public static native boolean jniRightButtonIsEnabled(long viewId);
    
    public static native boolean jniRightButtonHasProgressBar(long viewId);
    public static native float jniGetRightButtonProgressValue(long viewId);
    public static native boolean jniRightButtonProgressBarIsVisible(long viewId);
    
    /**
     * These action natives return nothing; the did* and notify methods above call them inside
     * EngineCall blocks.
     */
    public static native void jniNotifyCloseView(long view_id);
    public static native void jniDidPushLeftButton(long viewId) ;
    public static native void jniDidPushRightButton(long viewId) ;
    public static native void jniDidTapFilter(long viewId);
    public static native void jniDidTapRightFilterButton(long viewId);
    public static native void jniDidPushPopupAction(long viewId, int action_index);
    public static native void jniDidChangeFilterValue(long viewId, String newString);
}
