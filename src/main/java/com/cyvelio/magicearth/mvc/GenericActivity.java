/*
 * Shows one engine-described view, identified by a long view id, as an Android list screen, with
 * an optional filter bar, a directions bar of route fields, and top, right or bottom buttons. The
 * static starters switch onto the UI handler's thread and build an Intent that carries the
 * UIGenericViewData itself. onCreate wraps that data in a CachedViewData and registers it and one
 * MergeAdapter with JNI_Callbacks under the view id. onResume registers them again, and onDestroy
 * removes the registration only while this instance still owns it. The public update methods
 * (refreshFieldValue, updateButton, updateHeader and others) run their work at once on the UI
 * thread, or post it there from any other thread. reloadData refills the same adapter from the
 * cache's updated data, and the static instancesMap maps each view id to the live activity that
 * shows it.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.menu.slide.SlideMenuAdapter;
import com.cyvelio.magicearth.mvc.UIGenericViewData.EButtonsPosition;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.ThemeManager;
import com.cyvelio.magicearth.util.UIUtils;
import com.cyvelio.magicearth.widgets.DirectionsEditText;
import com.cyvelio.magicearth.widgets.MergeAdapter;
import com.cyvelio.magicearth.widgets.R66FilterView;

import java.util.HashMap;
import java.util.Map;

public class GenericActivity extends R66GenericActivity {

	/**
	 * Only the ordinal reaches handleStartActivity, as an int. GATDirections adds the
	 * "hasDirectionsField" extra and GATSettings adds the "hasStatusIValue" extra; GATGeneric adds
	 * neither.
	 */
	private enum GenericActivityType {GATGeneric, GATDirections, GATSettings}
	/**
	 * onCreate fills this map and getInstance reads it. onDestroy removes an entry only when it
	 * still points at the instance being destroyed, so a newer activity for the same view id keeps
	 * its entry.
	 */
	static Map<Long, GenericActivity> instancesMap = new HashMap<Long, GenericActivity>();
	
	private RelativeLayout mGenericActivityRootView;
    private LinearLayout mGenericActivityTopContainer, mGenericActivityBottomContainer;
    /**
     * Taken from the layout in onCreate and null on the early-return paths, which is why most
     * methods check it before use.
     */
    ListView mGenericList;
    /**
     * Set to true when a directions field is shown. That stops bottom buttons from being built in
     * setTopAndBottomContainers and refreshGenericListLayoutParams.
     */
    private boolean isButtonBarPlacedOnTop;
    /**
     * Holds the result of Native.makeKeyboardVisible from the last onResume. Every later keyboard
     * step chooses between forceSoftKeyboard and setKeyboardVisibilityState by this flag.
     */
    private boolean forceKeyboard = false;
    /**
     * Read from ThemeManager when the list is set up, then passed to every CustomAdapter built in
     * reloadData.
     */
    private boolean themeColorNight = false;
    private Runnable hideKeyboard;
    /**
     * Returned by isThemable. setActivityThemable makes it false only for dialog-style views.
     */
    private boolean isThemable;
    /**
     * Created lazily by setFilterView and reused afterwards. onPause hides it.
     */
    private R66FilterView filterView;
    
    /**
     * Read from the "r66.viewId" extra. When the extra is missing, onCreate stops after
     * super.onCreate and the activity gets no content view.
     */
    UIGenericViewData data;
    /**
     * This one instance stays on the list and in the JNI_Callbacks registry for the activity's
     * whole life. reloadData replaces its contents but never the object.
     */
    MergeAdapter adapter;
    /**
     * Key for the JNI_Callbacks registrations and for the check in onDestroy.
     */
    private long mViewId;   
    /**
     * Comes from the "hasStatusIValue" extra and is passed to CachedViewData and to every
     * CustomAdapter.
     */
    boolean hasStatusIValue;
    /**
     * Comes from the "hasDirectionsField" extra. It switches the top area from the filter bar or
     * action-bar buttons to the route fields.
     */
    boolean hasDirectionsField;
    /**
     * Recomputed in onResume: true for EVSGrouped views and also whenever the data dims the list
     * while filtering.
     */
    private boolean groupedStyle;
    private UIGenericViewData.TViewStyle activityStyle;
    CachedViewData cachedViewData;
    
    /**
     * Set by a long press on a row, then read by onCreateContextMenu and onMenuItemSelected to
     * name the item an action applies to.
     */
    int selectedChapter, selectedItem;

    public HashMap<Long, CachedViewData>map = new HashMap<Long, CachedViewData>(); 
	
	/**
	 * Shows a view with the GATGeneric type. On the UI handler's own thread it runs at once so the
	 * order of calls is kept; from any other thread it is posted.
	 */
	private static void startGenericActivity(final long activityId, final long viewId)
	{
		Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	handleStartActivity(activityId, viewId, GenericActivityType.GATGeneric.ordinal());  
            }
        };
           
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        // The thread ids are compared so that a call already on the looper thread does not queue
        // behind other pending messages.
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
            r.run();
        else
        	uiHandler.post(r);
	}

	/**
	 * Starts no activity. It builds the view data and hands it, wrapped in a CachedViewData, to
	 * SlideMenuAdapter.getInstance with the top activity's base context, on the UI thread.
	 */
	private static void startGenericBackgroundActivity(final long viewId)
	{
		Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	UIGenericViewData viewData = new UIGenericViewData(viewId);
            	SlideMenuAdapter.getInstance(Native.getTopActivity().getBaseContext(),
        				new CachedViewData(viewData, false, true));
            }
        };
           
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
            r.run();
        else
        	uiHandler.post(r);
	}

	/**
	 * Chooses how a view is shown. Grid data gets GenericGridActivity. Menu style gets no intent.
	 * Filter style attaches a filter view to the current top GenericActivity. Normal, grouped and
	 * dialog styles open the expandable or plain list activity. Any other style leaves the intent
	 * null, so nothing opens.
	 */
	private static void handleStartActivity(final long activityId, final long viewId, final int genericActivityType)
	{
	   	UIGenericViewData viewData = new UIGenericViewData(viewId);
	   
       Intent intent = null;
       
       if (viewData.isGrid())
       	intent = new Intent(Native.getTopActivity(), GenericGridActivity.class);
       else
       {
           if (viewData.getStyleType() == UIGenericViewData.TViewStyle.EVSMenu)
           {
           }
           else if (viewData.getStyleType() == UIGenericViewData.TViewStyle.EVSFilter)
           {
               // The filter view goes onto whatever GenericActivity is on top. If the top activity
               // is of another kind, the call does nothing.
               if (Native.getTopActivity() != null && Native.getTopActivity() instanceof GenericActivity)
               {
           	      // The runnable calls Native.getTopActivity again when it runs, so it acts on the
           	      // activity that is on top at that moment.
           	      AppUtils.runOnUIThread(new Runnable()
           	      {
           	     	@Override
           	     	public void run()
           	     	{
           	     		((GenericActivity)Native.getTopActivity()).setFilterView(viewData);
           	     	}
           	      });
               }
           }
           else if (viewData.getStyleType() == UIGenericViewData.TViewStyle.EVSNormal || 
                    viewData.getStyleType() == UIGenericViewData.TViewStyle.EVSGrouped ||
                    viewData.getStyleType() == UIGenericViewData.TViewStyle.EVSDialog)
           {
           	if (viewData.isExpandable())
            	intent = new Intent(Native.getTopActivity(), GenericExpandableListActivity.class);
           	else
            	intent = new Intent(Native.getTopActivity(), GenericActivity.class);
            
           	// These extras are added only on the list branch. A grid view ignores
           	// genericActivityType completely.
           	if (genericActivityType == GenericActivityType.GATDirections.ordinal())
            	intent.putExtra("hasDirectionsField", true);
           	else if (genericActivityType == GenericActivityType.GATSettings.ordinal())
            	intent.putExtra("hasStatusIValue", true);
           }
       }
       
       if (intent != null)
       {
       	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           // The whole UIGenericViewData is stored under "r66.viewId", and onCreate reads it back
           // with getSerializableExtra, so it travels serialized rather than as an id.
           intent.putExtra("r66.viewId", viewData);
           intent.putExtra("r66.activityId", activityId);
           GenericViewsManager.getInstance().display(intent);
       }
	}
	
	/**
	 * Same dispatch as the two-argument starter, but the caller picks the GenericActivityType
	 * ordinal.
	 */
	private static void startGenericActivity(final long activityId, final long viewId, final int genericActivityType)
	{
		Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	handleStartActivity(activityId, viewId, genericActivityType);
            }
        };
           
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
            r.run();
        else
        	uiHandler.post(r);
    }
	
    @Override
	public void onCreate(Bundle icicle) 
    {
    	// Unless the SD card is present and the engine is initialized, only the else branch runs:
    	// super.onCreate with no layout, data or registrations. Later lifecycle methods rely on
    	// their null checks for this case.
    	if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized() == true)
        {
            data = (UIGenericViewData)getIntent().getSerializableExtra("r66.viewId");
        
            if (data == null)
            {
            	// isThemable is set before super.onCreate, so the override already returns the
            	// final value while the superclass is being created.
            	setActivityThemable();
            	
            	super.onCreate(icicle);
            	
            	return;            	
            }
            
            hasStatusIValue = getIntent().getBooleanExtra("hasStatusIValue", false);
            hasDirectionsField = getIntent().getBooleanExtra("hasDirectionsField", false);
            long activityId = getIntent().getLongExtra("r66.activityId", -1);
            
            cachedViewData = new CachedViewData(data, hasStatusIValue, false);
            activityStyle = data.getStyleType();
            
            setActivityThemable();
            
            // icicle is null on first creation. A fresh Bundle is made so the style ordinal can
            // reach super.onCreate under "r66.activity.type".
            if (icicle == null)
           	 icicle = new Bundle();

            icicle.putInt("r66.activity.type", activityStyle.ordinal());

            super.onCreate(icicle);

            // The activity id falls back to -1 when the extra is missing.
            addActivityToStack(activityId, this);

            // A second activity for the same view id replaces the earlier entry here.
            instancesMap.put(data.getViewId(), this);

            // Setup the window
            setContentView(activityStyle == UIGenericViewData.TViewStyle.EVSDialog ? 
            		R.layout.generic_activity_dialog_style : R.layout.generic_activity);
            
            // Dialog titles are resized with the dialog text-size scale, and other styles use the
            // plain title.
            setTitle(activityStyle == UIGenericViewData.TViewStyle.EVSDialog ?
            		UIUtils.getResizedText(cachedViewData.getTitle(), R.dimen.r66_dialog_text_size_scale) :
            			cachedViewData.getTitle());
            
            mGenericList = (ListView)findViewById(R.id.generic_activity_custom_list);

            adapter = new MergeAdapter();
            
            mViewId = data.getViewId();
            // Engine callbacks find this screen's cache and adapter through these entries, keyed
            // by view id.
            JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
            JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);

            mGenericActivityRootView = (RelativeLayout) findViewById(R.id.generic_activity_root_view);
            
            if (mGenericActivityRootView != null && activityStyle == UIGenericViewData.TViewStyle.EVSGrouped)
                mGenericActivityRootView.setBackgroundResource(ThemeManager.areNightColorsSet() ?
                		R.color.generic_form_view_root_night : R.color.generic_form_view_root);
            
            mGenericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
            
            mGenericActivityBottomContainer = (LinearLayout) findViewById(R.id.generic_activity_bottom_container);
            
            // setGenericListView only posts its work, so the adapter and listeners are attached
            // after onCreate has returned.
            setGenericListView();
            // The flag is reset first because setTopAndBottomContainers may set it to true when a
            // directions field is present.
            isButtonBarPlacedOnTop = false;
            setTopAndBottomContainers();

            // Only the bottom-to-top open style replaces the default transition.
            if (cachedViewData.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop)
           	 overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
        }
        else
           super.onCreate(icicle);		
	}
	
	@Override
	public boolean isThemable()
	{
		return isThemable;
	}
	
	/**
	 * Adds one entry per action of the item chosen by the last long press. The action id becomes
	 * the menu item id, and the title goes through getLargeResizedText; onMenuItemSelected
	 * recognises these entries by their SpannableStringBuilder title.
	 */
	@Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       
       if (data != null)
       {
	       for (int i = 0; i < data.getItemActionsCount(selectedChapter, selectedItem); ++i)
	       {
	       	menu.add(Menu.NONE, data.getItemActionId(selectedChapter, selectedItem, i), Menu.NONE, 		
					UIUtils.getLargeResizedText(data.getItemActionLabel(selectedChapter, selectedItem, i)));
	       }
       }
    }
   
    /**
     * Nothing is written and super is not called, so no state is saved for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) 
    {
    }
    
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
		// Context-menu entries are told apart from other menu items only by their title type. The
		// item id then goes to didChooseAction as the action id.
		if (data != null && item.getTitle() instanceof SpannableStringBuilder)
         data.didChooseAction(selectedChapter, selectedItem, item.getItemId());
		else
		{		
	        switch (item.getItemId())
	        {
	        case android.R.id.home:
	            // The engine gets the back press first. onBackPressed runs only when
	            // onHardwareButtonPressed returns false.
	            if (!onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
	            	onBackPressed();
	            
	        	return true;
	            
	        default:
	            return super.onMenuItemSelected(featureId, item);
	        }
		}
		
		return true;
    }
    
    @Override
	protected void onResume()
	{
		super.onResume();
		
		if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized() == true)
        {
			// Recomputed on each resume because activityStyle and the dim flag are fixed only
			// after onCreate.
			groupedStyle = activityStyle == UIGenericViewData.TViewStyle.EVSGrouped; 
			
			boolean ignoreKeyboard = false;
			
	        // Lists that dim while filtering hide the keyboard, are drawn in grouped style, and
	        // skip the engine's keyboard request below.
	        if (data != null && data.dimListWhenFiltering())
	        {
		        //hide the keyboard for grouped activities
	           hideKeyboard(getCurrentFocus());
	           groupedStyle = true;
	           ignoreKeyboard = true;
	        }
	       
	        if (groupedStyle && mGenericList != null)
	        	mGenericList.setDrawSelectorOnTop(true);
	        
	        // Points the registry for this view id back at this activity's adapter and cache on
	        // every resume.
	        JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);

	        if (cachedViewData != null)
	        {
	           // Registers again on each resume. onDestroy leaves the registry untouched when
	           // another instance owns it, so a resumed activity has to claim its entry again.
	           JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
	           cachedViewData.setActivity(this);

	           // An empty cache, with zero chapters, triggers a reload when the screen comes back.
	           if (cachedViewData.getChaptersCount() == 0)
	        	   cachedViewData.reloadData();
	        }
	        
			if (!ignoreKeyboard)
	        {
			  // The engine is asked again on each resume whether the keyboard must be forced
			  // visible.
			  forceKeyboard = Native.makeKeyboardVisible();
			
			  //the engine may ask for the keyboard to be shown
			  if (forceKeyboard)
				forceSoftKeyboard(getCurrentFocus());
			  else
			    setKeyboardVisibilityState(getCurrentFocus());
	        }        
        }
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// A visible filter view is hidden when the activity leaves the foreground, and
		// setFilterView shows it again.
		if (filterView != null && filterView.isShown())
			filterView.setVisibility(View.GONE);
	}
	
    @Override
	protected void onDestroy()
	{		
    	super.onDestroy();

       if (cachedViewData != null)
       {
           // Unregisters only when the registry still holds this instance's cache. Destroying an
           // older activity for the same view id must not remove a newer one's entries.
           if (cachedViewData == JNI_Callbacks.getCachedViewData(mViewId))
           {
        	   JNI_Callbacks.unregisterMapCachedViewData(mViewId);
        	   JNI_Callbacks.unregisterMapCurrentAdapter(mViewId);
           }
           
           // notifyCloseView decides whether the engine is told that the view closed. The cache is
           // released and unlinked from this activity in every case.
           if (notifyCloseView())
              cachedViewData.notifyCloseView();
           
           cachedViewData.releaseMVC();
           cachedViewData.setActivity(null);
       }
       
       if (data != null && instancesMap.get(data.getViewId()) == this)
        instancesMap.remove(data.getViewId());

       removeActivityFromStack(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
   	 // Menu, back and search are each offered to the engine as a THardwareButton ordinal. A key
   	 // falls through to super.onKeyUp only when the engine does not consume it.
   	 switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal()))
                   return true;
                
                break;

            case KeyEvent.KEYCODE_BACK:
           	 if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
           		 return true;
                
                break;

            case KeyEvent.KEYCODE_SEARCH:
           	 if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal()))
            		return true;

           	 break;

          default: 
          break;
        }

        return super.onKeyUp(keyCode, event);
    }
   
    /**
     * Returns false when there is no cache, for example after onCreate returned early, so the
     * framework's default key handling applies.
     */
    private boolean onHardwareButtonPressed(int id) 
    {
   	 if (cachedViewData != null)
   		 return cachedViewData.onHardwareButtonPressed(id);
   	 
   	 return false;
    }
    
    
    @Override
   public void onConfigurationChanged(Configuration newConfig) 
   {
   	super.onConfigurationChanged(newConfig);
   	
   	//refresh the layout in directions mode when orientation changes
       if (hasDirectionsField && mGenericActivityTopContainer != null && mGenericActivityTopContainer.getChildCount() > 0)
       {
       	refreshTopDirectionsBar();
       }
       else if (data != null && !data.dimListWhenFiltering()) //hide the keyboard for grouped activities
       {
       	// Keyboard state is applied again only while the filter view is hidden; a forced keyboard
       	// stays forced.
       	if (filterView == null || !filterView.isShown())
      	 {
      	 if (forceKeyboard)
      		 forceSoftKeyboard(getCurrentFocus());
      	 else
      	   setKeyboardVisibilityState(getCurrentFocus(), newConfig);
      	 }
       }
       
       if (filterView != null && filterView.isShown())
    	   filterView.invalidate();
   }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) 
    {
   	super.onWindowAttributesChanged(params);
   	 
   	 // Only landscape can switch the route fields between their two layouts, so portrait changes
   	 // are ignored here.
   	 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
       	//refresh the layout while in split-screen and fit screen modes
       	 if (hasDirectionsField && mGenericActivityTopContainer != null && mGenericActivityTopContainer.getChildCount() > 0)
       	 {
       		if (!R66Application.isApplicationInSingleWindowMode())
       		{
       	        // The threshold is the screen width times multiWindowMinWidthScale. With a 2000 px
       	        // screen and a scale of 0.6 it is 1200, so a 1000 px window rebuilds into the
       	        // portrait route layout and a 1500 px window rebuilds back. At exactly 1200
       	        // neither strict comparison holds and nothing is rebuilt. A rebuild happens only
       	        // when the layout in use would change.
       	        if (params.width < (int)(getScreenWidth() * multiWindowMinWidthScale) && !layoutTypePortrait)
       	        	refreshTopDirectionsBar(); 
       	        
       	        if (params.width > (int)(getScreenWidth() * multiWindowMinWidthScale) && layoutTypePortrait)
       	        	refreshTopDirectionsBar();
       		}
       		else if (R66Application.isApplicationInSingleWindowMode() && layoutTypePortrait)
       			refreshTopDirectionsBar();
       	}  
       	
       	// Top and right buttons are realigned after a landscape window change unless the activity
       	// is in full-screen mode.
       	if (!getFullScreenMode() && cachedViewData != null && 
       			(cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal()) || 
       					cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal())))
       		updateButtonsAlignment();
       }
   }
    
    /**
     * Assumes child 0 of the top container is the directions bar. It replaces the route view with
     * a freshly inflated one, which reads every field value from the cache again. It then gives
     * focus back to the field the cache marks as focused, found by its TField ordinal id, and
     * applies the keyboard state.
     */
    private void refreshTopDirectionsBar()
	{        	
		RelativeLayout directionsBar = (RelativeLayout)mGenericActivityTopContainer.getChildAt(0);
		
		if (directionsBar != null)
		{
			LinearLayout directionsRouteView = (LinearLayout)directionsBar.findViewById(R.id.directions_bar_route_view_container);
		
			RelativeLayout directionsRoutes = getDirectionsRoutesView();
			directionsRouteView.removeAllViews();
			directionsRouteView.addView(directionsRoutes);
			
			setViewFocus(directionsRoutes, cachedViewData.getFocusedField().ordinal());				
			
			if (forceKeyboard)
				forceSoftKeyboard(getCurrentFocus());
			else
			    setKeyboardVisibilityState(getCurrentFocus());
		}
	}
	
	/**
	 * Works because setRouteField gives each route field its TField ordinal as its view id.
	 */
	private void setViewFocus(View parent, int viewId)
	{
		if (parent.findViewById(viewId) != null)
			parent.findViewById(viewId).requestFocus();
	}
	
	private void setActivityThemable()
	{
		// Every style except dialog is themable, and with no data the default stays themable.
		isThemable = true;
		
		if (data != null && data.getStyleType() == UIGenericViewData.TViewStyle.EVSDialog)
			isThemable = false;
	}
	
	private void setGenericListView()
	{
		// Posted, so it runs on the UI thread after the content view exists. It returns without
		// doing anything when the layout has no list.
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
            public void run()
            {
            	if (mGenericList == null)
            		return;
            	
            	themeColorNight = ThemeManager.areNightColorsSet();
            	
			    // Fast scroll is turned on only when the cache both supports it and has it
			    // enabled.
			    if (cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled())
			      mGenericList.setFastScrollEnabled(true);
			    else
				 mGenericList.setFastScrollEnabled(false);

                 // Grouped and dimming lists drop dividers and use bigPadding on the left and
                 // right only.
                 if (activityStyle == UIGenericViewData.TViewStyle.EVSGrouped || (data != null && data.dimListWhenFiltering()))
                 {
                     mGenericList.setDivider(null);
                     mGenericList.setClipToPadding(true);
                     mGenericList.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0, 
                     		UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
                 }
                
                 registerForContextMenu(mGenericList);
                 mGenericList.setAdapter(adapter);
                 
                 mGenericList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
                 {
                     public void onItemClick(AdapterView<?> parent, View view, int position, long duration) 
                     {
                     	// A pending hideKeyboard task is removed from the UI handler before the
                     	// tap is handled.
                     	if (hideKeyboard != null)
                     		R66Application.getInstance().getUIHandler().removeCallbacks(hideKeyboard);

                     	// The position is resolved through the merged adapter. Header rows return
                     	// objects other than CachedViewData.Item, and their taps are ignored.
                     	Object objItem = adapter.getItem(position);
                         
                         if (objItem != null && objItem instanceof CachedViewData.Item)
                         {
                           	CachedViewData.Item item = (CachedViewData.Item)objItem;
                           	 
                           	cachedViewData.onTap(item.chapter, item.index);
                         }
                     }
                 });
                 
                 mGenericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
                 {
                 	@Override
                 	//don't open context menu if no actions present
                 	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                 		Object objItem = adapter.getItem(i);
                       
                 		if (objItem != null && objItem instanceof CachedViewData.Item)
                 		{
                 			CachedViewData.Item item = (CachedViewData.Item)objItem;
                 			// The tapped item is remembered even when it has no actions, and the
                 			// context menu reads these two fields.
                 			selectedChapter = item.chapter; selectedItem = item.index;
	                    	 
	                    	// Returning false lets the long press open the context menu, so it
	                    	// opens only for items with at least one action. Rows without actions,
	                    	// and header rows, consume the press.
	                    	if (data != null && data.getItemActionsCount(selectedChapter, selectedItem) > 0)
	                    		return false; 
                 		} 
                 		
                 		return true;
                 	}
                });
                 
                // Hands the list and the input method manager to setListScrollListener.
                setListScrollListener(mGenericList, (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            }
        });

	}
	
	/**
	 * Builds the list's RelativeLayout rules together with the containers. In directions mode the
	 * list sits below the top container, and any bottom-button branch adds no bottom rule, so the
	 * list has no bottom anchor. Without directions the list is aligned to the parent's top and
	 * the top container is hidden.
	 */
	private void setTopAndBottomContainers()
	{	
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if (hasDirectionsField)
		{
			params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container); 
		   
		   isButtonBarPlacedOnTop = true;
		   setTopDirectionsBar();
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mGenericActivityTopContainer.setVisibility(View.GONE);
		}
		
		// The filter bar starts with the current filter as text. When the filter is empty it uses
		// the filter hint, or the title when the hint is also empty, and shows that value as a
		// hint instead.
		if (cachedViewData.supportsFiltering())
		{
			String filter = cachedViewData.getFilter();
			boolean asHint = false;
			
			if (filter == null || filter.isEmpty())
			{
				filter = cachedViewData.getFilterHint();
			
				if (filter == null || filter.isEmpty())
					filter = cachedViewData.getTitle();
				
				asHint = true;
			}
			
			// Whatever addFitleringToActionBar returns is handed to setTopFilterBar. A null result
			// makes setTopFilterBar inflate its own filter bar instead.
			setTopFilterBar(addFitleringToActionBar(filter, asHint));	
		}
		else if (cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal()) || 
				cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal()))
		{
			// Top and right buttons are used only when there is no filter; the flag passes the
			// directions mode on to addTopButtonsToActionBar.
			if (hasDirectionsField)
				addTopButtonsToActionBar(cachedViewData, true);
			else
				addTopButtonsToActionBar(cachedViewData, false);
		}
		
		if (cachedViewData.hasButtons(EButtonsPosition.EBPBottom.ordinal()))
		{
			int bottomButtonsCount = cachedViewData.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
			
			// Bottom buttons are built only when at least one exists and the directions bar has
			// not claimed the layout. Dialog style skips the RelativeLayout anchor rule.
			if (bottomButtonsCount > 0 && !isButtonBarPlacedOnTop)
			{
				if (data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog)
				  params.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
				
				setBottomButtons(bottomButtonsCount);
			}
		}
		else
		{	
			// With no bottom buttons, non-dialog lists stretch to the parent's bottom.
			if (data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog)
			  params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		
		if (mGenericList != null)
		  mGenericList.setLayoutParams(params);
	}

	/**
	 * Repeats the list layout rules after a reload but does not rebuild the directions bar, the
	 * filter or the top buttons. Unlike setTopAndBottomContainers, it also hides the bottom
	 * container when there are no bottom buttons. setBottomButtons clears its container before
	 * adding buttons, so calling this after each reload does not duplicate them.
	 */
	private void refreshGenericListLayoutParams()
	{
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if (hasDirectionsField)
		{
			params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container); 
		   isButtonBarPlacedOnTop = true;
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mGenericActivityTopContainer.setVisibility(View.GONE);
		}
		
		if (cachedViewData.hasButtons(EButtonsPosition.EBPBottom.ordinal()))
		{
			int bottomButtonsCount = cachedViewData.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
			
			if (bottomButtonsCount > 0 && !isButtonBarPlacedOnTop)
			{
				if (data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog)
				  params.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
				
				setBottomButtons(bottomButtonsCount);
			}
		}
		else
		{	
			if (data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog)
			  params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			//to remove empty space in dialogs
			mGenericActivityBottomContainer.setVisibility(View.GONE);
		}
		
		if (mGenericList != null)
		  mGenericList.setLayoutParams(params);
	}
	
	/**
	 * Posted to the UI thread. It uses the action-bar EditText when one is given and otherwise
	 * inflates a separate filter bar. It then wires submit, filtering, clear-icon and right-button
	 * behaviour onto the search box.
	 */
	private void setTopFilterBar(EditText searchBoxET)
	{
        R66Application.getInstance().getUIHandler().post(new Runnable()
        {
            public void run()
            {                    	
                RelativeLayout filterBar = (RelativeLayout)getLayoutInflater().inflate(R.layout.generic_activity_filtering_bar, null, false);
                EditText searchBox = searchBoxET == null ? 
                		(EditText)(filterBar != null ? filterBar.findViewById(R.id.filter_bar_search_box) : null) : searchBoxET;

                if (searchBox != null)
                {                     	
                    searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() 
                    {
                   	 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                        {
                            boolean processed = false;

                            // A hardware Enter arrives as a key-down and then a key-up. The down
                            // event submits, and the up event is only reported as handled, so each
                            // press submits once.
                            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                            	processed = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                            else if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            {
                           	 genericKeyboardSubmitButtonClicked();

                           	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                           	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                           	 processed = true;
                            }

                            return processed;
                        }
                     });                                             
                    
                    final EditText text = searchBox;
                    
                    searchBox.addTextChangedListener(new TextWatcher() 
                    {
                   	 private TextChangeNotifier notifier = null;
                   
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
                        {
                       	 //cancel the image loader
                       	 cachedViewData.stopImageLoader();
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) 
                        {
                       	 // Filtering is delayed, not reset on every key. The first change posts
                       	 // the notifier 100 ms later, and later changes only replace its text.
                       	 // With changes at 0, 50 and 150 ms, the engine gets the 50 ms text at 100
                       	 // ms and the 150 ms text at 250 ms.
                       	 if (notifier != null)
                       		 notifier.setCharSequence(s);
                       	 else
                       	 {
                       		 notifier = new TextChangeNotifier(s);
                       		 notifier.start();
                       	 }
                       	 
                       	// The clear icon in the right drawable slot appears only while there is
                       	// text, and the touch listener below relies on that slot.
                       	if (s != null && s.length() > 0)                                      
                              text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs__ic_search, 0, R.drawable.abs__ic_clear_normal, 0);                                      
                          else                  
                              text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs__ic_search, 0, 0, 0);
                        }

                        @Override
                        public void afterTextChanged(Editable s) 
                        {
                       	 if (mGenericList != null)
                       	 {
                       		 // Fast scroll is set again from the cache after each edit, because
                       		 // filtering may change whether it is enabled.
                       		 if (!cachedViewData.isFastScrollEnabled())
                                 mGenericList.setFastScrollEnabled(false);  
                       		 else
                       			mGenericList.setFastScrollEnabled(true);
                       	 } 
                        }
                        
                        //passes the latest filter text on after a short delay
                        class TextChangeNotifier implements Runnable 
                        {  
                       	 private CharSequence charSequence;
                       	  
                       	 TextChangeNotifier(CharSequence sequence) 
                       	 {  
                     	   charSequence = sequence;  
                     	 }  
                         
                       	 public void setCharSequence(CharSequence sequence)
                       	 {
                       		 charSequence = sequence;
                       	 }
                         
                          @Override  
                         public void run() 
                          {  
                                 cachedViewData.didChangeFilterValue(charSequence.toString());

                         	// Clearing the field lets the next change start a new 100 ms window.
                         	notifier = null;
                           }  
                         
                           public void start() 
                           {  
                        	R66Application.getInstance().getUIHandler().postDelayed(this, 100);  
                           }  
                       }  

                    });
                    
                    searchBox.setVisibility(View.VISIBLE);
                    
                    if (cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal()))
                    {
                   	 int rightButtonsCount = cachedViewData.getButtonsCount(EButtonsPosition.EBPRight.ordinal());

                 		// Right buttons are appended to the action bar's custom view after the
                 		// search box. The box gets weight 1 and no right margin so it fills the
                 		// space left of them.
                 		if (rightButtonsCount > 0 && getSupportActionBar() != null)
                 		{
                 			LinearLayout ll = (LinearLayout) getSupportActionBar().getCustomView();
	                    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)searchBox.getLayoutParams();
	                    	if (lp == null)
						      lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						    
	                    	lp.rightMargin = 0;
	                    	searchBox.setLayoutParams(lp);
	                    	addTopButtonsToView(ll, cachedViewData, 
	                    			EButtonsPosition.EBPRight.ordinal(), rightButtonsCount);
                 		}
                    }
                    
                    //for top bar we need just filter control
                    if (searchBoxET == null)
                    {
                   	String filterHint = cachedViewData.getFilterHint();                  	

                   	if (filterHint != null && filterHint.length() > 0)
                   		searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs__ic_search, 0, R.drawable.abs__ic_clear_normal, 0);                                      
                    	else                  
                   		 searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abs__ic_search, 0, 0, 0);

                    	searchBox.setHint(filterHint);                         

                        mGenericActivityTopContainer.addView(filterBar);
                    }
                    
                    // Focus is requested outside landscape only.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                  	 searchBox.requestFocus();
                    
                    // Puts the caret after any text that is already there.
                    if (searchBox.getText() != null && !searchBox.getText().toString().isEmpty())
                  	 searchBox.setSelection(searchBox.getText().length());

                     searchBox.setOnTouchListener(new View.OnTouchListener() 
                     {
                         @Override
                         public boolean onTouch(View v, MotionEvent event) 
                         {
                             // Only the initial touch-down is checked for the clear-icon area.
                             if (event.getAction() == MotionEvent.ACTION_DOWN) 
                             {
                                 Drawable[] compoundDrawables = text.getCompoundDrawables();
                                 if (compoundDrawables != null && compoundDrawables.length > 2)
                                     if (compoundDrawables[2] != null && compoundDrawables[2].getBounds() != null) 
                                     {
                                         // The clear icon's hit area spans 2.5 times its width,
                                         // measured from the view's right edge. With a 48 px icon
                                         // and a view width of 1080, any touch at x >= 960 clears
                                         // the text. Returning false still lets the EditText
                                         // handle the touch.
                                         if (event.getX() >= (text.getWidth() - 2.5f * compoundDrawables[2].getBounds().width())) 
                                             text.setText("");
                                     }
                             }

                             return false;
                         }
                     });
                }
            }
        });		
	}
	
	/**
	 * Posted to the UI thread. setTopAndBottomContainers posts this before setTopFilterBar, so the
	 * directions bar becomes child 0 of the top container, the child that refreshTopDirectionsBar
	 * and updateExtraButtonState read.
	 */
	private void setTopDirectionsBar()
	{
		 R66Application.getInstance().getUIHandler().post(new Runnable()
	     {
	         public void run()
	         {                    	
	             RelativeLayout directionsBar = (RelativeLayout)getLayoutInflater().inflate(R.layout.generic_activity_directions_bar, null);

	             LinearLayout directionsRouteView = (LinearLayout)directionsBar.findViewById(R.id.directions_bar_route_view_container);
	             RelativeLayout directionsRoutes = getDirectionsRoutesView();
	             directionsRouteView.addView(directionsRoutes);
	             // Before Honeycomb the route view gets extra top padding.
	             if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
	            	 directionsRouteView.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0, 0);
	             mGenericActivityTopContainer.addView(directionsBar);
	         }
	     });
	}

	/**
	 * The top container's shadow is removed only when scrolling is idle and the list is empty or
	 * its first visible row starts at y = 0. Any other state adds the shadow.
	 */
	@Override
	protected void listScrollChanged(int scrollState) {
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
				mGenericList != null && (mGenericList.getChildCount() == 0 || mGenericList.getChildAt(0) != null && 
						mGenericList.getChildAt(0).getTop() == 0)) {
			removeTopContainerShadow();
		} else {
			addTopContainerShadow();
		}
	}

	/**
	 * Inflates the route fields. The portrait variant is used only in multi-window landscape when
	 * the window is narrower than the screen width times multiWindowMinWidthScale.
	 * layoutTypePortrait records that choice, and setDirectionsSwitchButton and
	 * onWindowAttributesChanged read it, so it is set before any field is wired.
	 */
	private RelativeLayout getDirectionsRoutesView()
	{
		int layoutId;
		
		//more than 1 windows in multi-window mode
		if (!R66Application.isApplicationInSingleWindowMode() && 
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && 
				    getWindow().getAttributes().width < (int)(getScreenWidth() * multiWindowMinWidthScale))
		{
		  layoutId = R.layout.directions_bar_route_portrait_view;
		  layoutTypePortrait = true;
		}
		else
		{
		  layoutId = R.layout.directions_bar_route_view;
		  layoutTypePortrait = false;
		}
		
		RelativeLayout directionsRoutes = (RelativeLayout)getLayoutInflater().inflate(layoutId, null);
		
		if (directionsRoutes != null)
		{ 
			ImageButton directionsSwitchButton = (ImageButton)directionsRoutes.findViewById(R.id.directions_bar_route_switch_button);
			
			DirectionsEditText routeDeparture = (DirectionsEditText)directionsRoutes.findViewById(R.id.directions_bar_route_departure);
			DirectionsEditText routeDestination = (DirectionsEditText)directionsRoutes.findViewById(R.id.directions_bar_route_destination);
		
			setDirectionsSwitchButton(directionsSwitchButton);
			setRouteField(routeDeparture, UIGenericViewData.TField.EFDeparture);
			setRouteField(routeDestination, UIGenericViewData.TField.EFDestination);
		
			ImageView departureHint = (ImageView)directionsRoutes.findViewById(R.id.r66_departure_hint);
			ImageView destinationHint = (ImageView)directionsRoutes.findViewById(R.id.r66_destination_hint);
			
			setHintImage(departureHint, UIGenericViewData.TField.EFDeparture);
			setHintImage(destinationHint, UIGenericViewData.TField.EFDestination);
	      
	      if (cachedViewData != null)
	      {
	      	// All flags are read from the cache before any view changes, and each is keyed by a
	      	// TField ordinal.
	      	boolean bHasVia1 = cachedViewData.hasItem(UIGenericViewData.TField.EFVia1.ordinal()),
	      			bHasVia2 = cachedViewData.hasItem(UIGenericViewData.TField.EFVia2.ordinal()),
	      			bDestinationHasExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFDestination.ordinal()),
	      			bVia1HasExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFVia1.ordinal()),
	      			bVia2HasExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFVia2.ordinal()),
	      			bDestinationExtraButtonIsEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFDestination.ordinal()),
	      	        bVia1ExtraButtonIsEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFVia1.ordinal()),
	      	        bVia2ExtraButtonIsEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFVia2.ordinal());
	      	
	      	// Via fields stay in their layout's default visibility unless the cache has that stop.
	      	// When it does, the field is shown and wired like departure and destination.
	      	if (bHasVia1)
	      	{
	      		View via1Container = directionsRoutes.findViewById(R.id.directions_bar_route_via1_container);
	      		if (via1Container != null)
	      		{
	      			via1Container.setVisibility(View.VISIBLE);
	      			DirectionsEditText routeVia1 = (DirectionsEditText)directionsRoutes.findViewById(R.id.directions_bar_route_via1);
	   	      	
	      			setRouteField(routeVia1, UIGenericViewData.TField.EFVia1);
	      			
	      			ImageView routeVia1Hint = (ImageView)directionsRoutes.findViewById(R.id.r66_via1_hint);
	      			setHintImage(routeVia1Hint, UIGenericViewData.TField.EFVia1);
	      			
	      			//show extra button for via1
	      			if (bVia1HasExtraButton)
	      			{
	      				ImageView via1ExtraButton = (ImageView)directionsRoutes.findViewById(R.id.r66_via1_extra_button);
	      				if (via1ExtraButton != null)
	      				{
	      					via1ExtraButton.setVisibility(View.VISIBLE);
	      					setExtraButtonImage(via1ExtraButton, UIGenericViewData.TField.EFVia1, bVia1ExtraButtonIsEnabled);
	      				}
	      			}
	      		}
	         }
	      		
	         if (bHasVia2)
	         {
	         	View via2Container = directionsRoutes.findViewById(R.id.directions_bar_route_via2_container);
	         	if (via2Container != null)
	         	{
	         		via2Container.setVisibility(View.VISIBLE);
	         		DirectionsEditText routeVia2 = (DirectionsEditText)directionsRoutes.findViewById(R.id.directions_bar_route_via2);

	         		setRouteField(routeVia2, UIGenericViewData.TField.EFVia2);

	         		ImageView routeVia2Hint = (ImageView)directionsRoutes.findViewById(R.id.r66_via2_hint);
                    setHintImage(routeVia2Hint, UIGenericViewData.TField.EFVia2);
                
                    //show extra button for via2
                    if (bVia2HasExtraButton)
	      			{
	      				ImageView via2ExtraButton = (ImageView)directionsRoutes.findViewById(R.id.r66_via2_extra_button);
	      				if (via2ExtraButton != null)
	      				{
	      					via2ExtraButton.setVisibility(View.VISIBLE);
	      					setExtraButtonImage(via2ExtraButton, UIGenericViewData.TField.EFVia2, bVia2ExtraButtonIsEnabled);
	      				}
	      			}         		
	         	}
	         }
	         
	         //destination field also have extra button
	         ImageView destinationExtraButton = (ImageView)directionsRoutes.findViewById(R.id.r66_destination_extra_button);
	         if (destinationExtraButton != null)
	         {
		        // Unlike the via buttons, the destination extra button is hidden explicitly when
		        // the cache has none.
		        if (bDestinationHasExtraButton)
		        {
		        	destinationExtraButton.setVisibility(View.VISIBLE);
		         	setExtraButtonImage(destinationExtraButton, UIGenericViewData.TField.EFDestination, bDestinationExtraButtonIsEnabled);
		        }
		        else
		        	destinationExtraButton.setVisibility(View.GONE);
	         }	 
		    }
		}
		
		return directionsRoutes;
	} 

	/**
	 * Posted to the UI thread. Dialog style fills an inner container with inflated dialog buttons
	 * of equal weight, and other styles add plain Buttons straight into the bottom container. The
	 * container is shown when buttons were added and hidden when the count is zero or the
	 * container is missing.
	 */
	private void setBottomButtons(final int buttonsCount)
	{
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
            public void run()
            {  
            	final int position = EButtonsPosition.EBPBottom.ordinal();
            	
            	boolean dialogHoloStyle = activityStyle == UIGenericViewData.TViewStyle.EVSDialog;
            	
            	LinearLayout bContainer = dialogHoloStyle ? (LinearLayout)mGenericActivityBottomContainer.
            			findViewById(R.id.generic_activity_bottom_container_buttons) : mGenericActivityBottomContainer;
            	
            	if (buttonsCount > 0 && bContainer != null)
                  {    	
            		// Existing buttons are removed first, so rebuilding after each reload does not
            		// duplicate them.
            		bContainer.removeAllViews();	
                    	
                    for (int i = 0; i < buttonsCount; ++i)     
                    {                     
                  	  	Button button = dialogHoloStyle ? (Button)LayoutInflater.from(GenericActivity.this).
            			 inflate(R.layout.r66_alert_dialog_button, null) : new Button(getBaseContext());
                  	  	
                    	  if (button != null)
                    	  {
	                         // The view id is the button index. Clicks report it as the index, and
	                         // updateBottomButton finds a button by it.
	                         button.setId(i);                               
	                         button.setText(cachedViewData.getButtonLabel(position, i));
	                         button.setEnabled(cachedViewData.isButtonEnabled(position, i));
	                         
	                         button.setOnClickListener(new View.OnClickListener()
	                         {
	                             public void onClick(View v) 
	                             { 
	                                 genericButtonClicked(position, v.getId());
	                             }
	                         });
	                         
	                         if (dialogHoloStyle)
	                        	 button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	                         
	                         bContainer.addView(button);
                          }
                       }

                  	  mGenericActivityBottomContainer.setVisibility(View.VISIBLE);               	  
                    }
                   else
                	   mGenericActivityBottomContainer.setVisibility(View.GONE); //it's empty container                  
            }
        });
	}

	/**
	 * Picks a scale fraction for the current route layout. The icon is rotated 90 degrees when the
	 * natural orientation value is 0 and the normal layout is in use. With a base icon size of 48
	 * and a fraction of 0.75, size is 36.
	 */
	private void setDirectionsSwitchButton(ImageButton swButton)
	{
		if (swButton != null)
		{
			Bitmap swBitmap;
			
			int scaleId = layoutTypePortrait ? R.dimen.r66_direction_switch_portrait_button_icon : R.dimen.r66_direction_switch_button_icon;
		    float scale = getResources().getFraction(scaleId, 1, 1);
		    
		    boolean rotate = getNaturalDeviceOrientation() == 0 && !layoutTypePortrait;
			
			if (rotate)
			{
				int size = (int)(UIUtils.IconSizes.genericButtonIcon.size * scale);
				
				swBitmap = cachedViewData.getSwitchFieldsButtonIcon(scale); 
	
				Bitmap b = null;
				
				// With no icon, the button gets a transparent square of the scaled size.
				if (swBitmap == null)
					b = UIUtils.getTransparentBitmap(size, size);
				else if (size <= swBitmap.getWidth() && size > 0)
				{
				  android.graphics.Matrix matrix = new android.graphics.Matrix();
				  matrix.postRotate(90);
	    
				  b = Bitmap.createBitmap(swBitmap, 0, 0, size, size, matrix, true);
				}
				
				swButton.setImageDrawable(new BitmapDrawable(b));
			}
			else
			{	
			    swBitmap = cachedViewData.getSwitchFieldsButtonIcon(scale);
			    
			    // The fallback here uses the unscaled base size, and the engine's icon is used at
			    // its own size.
			    if (swBitmap == null)
					swBitmap = UIUtils.getTransparentBitmap(UIUtils.IconSizes.genericButtonIcon.size, UIUtils.IconSizes.genericButtonIcon.size);
				
                swButton.setImageDrawable(new BitmapDrawable(swBitmap));	
			}
		    
			swButton.setOnClickListener(new View.OnClickListener() 
	    	{
				 @Override
				 public void onClick(View v) {
					 switchFieldsButtonClicked();
				 }
	    	});
		}       
	}
	
	//Departure and Destination fields listeners
	private void setRouteField(final DirectionsEditText routeField, UIGenericViewData.TField fieldId)
	{
		routeField.setId(fieldId.ordinal());
		setFieldImeOptions(routeField);
		
		routeField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		    {
				boolean consumed = false;
		        // The search action hides the keyboard unless desiredScreenOrientationAndSize
		        // holds. The go action submits to the engine. Any other action, such as next, is
		        // not consumed and keeps its default behaviour.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH)
		        {
			         if (!desiredScreenOrientationAndSize())
			         {
			        	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			        	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			         }
			         
			         consumed = true;
		        }
		         else if (actionId == EditorInfo.IME_ACTION_GO)
		         {
			         consumed = true;
			         cachedViewData.onPushKeyboardSubmitButton();
		         }
		         
		         return consumed;
		    }
		});
		
		String fieldValue;

		//in case that active field is "Current Location" EditText needs to show different text (takes space from Hint)
		if (cachedViewData.getFieldForCurrentLocation() == fieldId)
		{
			fieldValue = cachedViewData.getCurrentLocationText();
			routeField.setFieldInCurrentLocationState();
		}
		else
		{
			 routeField.setHint(cachedViewData.getFieldHint(fieldId.ordinal()));
			 fieldValue = cachedViewData.getFieldText(fieldId.ordinal());
		}
	    
		if (fieldValue != null && fieldValue.length() > 0)		
	        routeField.setText(fieldValue);
				
		// The cache listens for text and focus changes on every route field.
		routeField.addTextChangedListener(cachedViewData);
		routeField.setOnFocusChangedListener(cachedViewData);
		routeField.setOnTouchListener((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
		
		// Only the field the cache marks as focused takes focus and applies the keyboard state.
		if (cachedViewData.getFocusedField() == fieldId)
		{
			routeField.requestFocus();
			if (forceKeyboard)
				forceSoftKeyboard(routeField);
			else
			  setKeyboardVisibilityState(routeField);
		}
	}
	
	/**
	 * Does nothing when the cache has no hint icon, so any image already in the view stays.
	 */
	public void setHintImage(ImageView imageView, UIGenericViewData.TField fieldId)
	{
		if (cachedViewData != null && imageView != null)
		{
			Bitmap bmp = cachedViewData.getFieldHintIcon(fieldId.ordinal());
			if (bmp != null)
			{
				imageView.setImageBitmap(bmp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			}		
		}	
	}
	
	/**
	 * A disabled button is tinted dark gray and its click listener is removed. An enabled one has
	 * its tint cleared and forwards clicks to onPushExtraButton. Without an icon the view is left
	 * unchanged, including its listener.
	 */
	public void setExtraButtonImage(final ImageView imageView, final UIGenericViewData.TField fieldId, boolean bEnabled)
	{
		if (cachedViewData != null && imageView != null)
		{
			Bitmap bmp = cachedViewData.getExtraButtonIcon(fieldId.ordinal());
			if (bmp != null)
			{
				imageView.setImageBitmap(bmp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			   if (!bEnabled)
			   {
				  imageView.setColorFilter(Color.DKGRAY);
				  imageView.setOnClickListener(null);
			   }
			   else
			   {
				  imageView.setColorFilter(null);
			 
			      imageView.setOnClickListener(new View.OnClickListener() 
			      {
			          public void onClick(View v) 
			          {
			        	  cachedViewData.onPushExtraButton(fieldId.ordinal());
			          }
			      });
			   }
			}		
		} 
	}
	
	@Override
	public void setFieldImeOptions(EditText field)
	{
		// Only route fields in directions mode are changed here. They get the search action when
		// isSearchImeOption holds. Otherwise the destination field gets go and the others get
		// next.
		if (hasDirectionsField)
			//destination field gets the go button, the others the next button
			field.setImeOptions(isSearchImeOption() ? EditorInfo.IME_ACTION_SEARCH : 
				field.getId() == UIGenericViewData.TField.EFDestination.ordinal() ? EditorInfo.IME_ACTION_GO :  EditorInfo.IME_ACTION_NEXT);
		
		super.setFieldImeOptions(field);
	}
	
	private boolean isSearchImeOption()
	{
		// True only in landscape before Honeycomb when desiredScreenSize is false.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
				android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB && !desiredScreenSize();
	}
	
	private void genericButtonClicked(int position, int buttonId)
	{
		// buttonId is the index that setBottomButtons stored as the view id.
		cachedViewData.onPushButton(position, buttonId);
	}
	
	@SuppressWarnings("unused")
	private void genericFilterBarButtonClicked(int buttonId)
	{
		cachedViewData.onPushFilterBarButton(buttonId);
	}
	
	private void genericKeyboardSubmitButtonClicked()
	{
		cachedViewData.onPushKeyboardSubmitButton();
	}
	
	private void switchFieldsButtonClicked()
	{
		cachedViewData.onPushSwitchFieldsButton();
	}
	
	/**
	 * Returns null when no live activity shows that view id.
	 */
	public static GenericActivity getInstance(long viewId)
	{		
		return instancesMap.get(viewId);
	}
	
	/**
	 * Builds a temporary merged adapter from the cache's updated data: a header adapter for each
	 * chapter whose trimmed title is non-empty, then that chapter's CustomAdapter. Chapters titled
	 * "" and "Recent" give [list 0, header "Recent", list 1]. With no updated data, the shared
	 * adapter ends with no sub-adapters.
	 */
	public void reloadData(CachedViewData cachedViewData)
	{
		if (cachedViewData == null || mGenericList == null)
			return;
		
		MergeAdapter _adapter = new MergeAdapter();

		if (cachedViewData.getUpdatedData() != null)
		{
			for (int i = 0; i < cachedViewData.getUpdatedData().getChaptersCount(); i++)
		     {	  
		        final CustomAdapter listadapter = new CustomAdapter(this, cachedViewData, 
		        		i, hasStatusIValue, groupedStyle, themeColorNight);
		        
		        if (cachedViewData.getUpdatedData().getChapterTitle(i).trim().length() > 0)
		        	_adapter.addAdapter(new HeaderAdapter(this, R.layout.generic_list_header, 
		        		cachedViewData.getUpdatedData().getChapterTitle(i), groupedStyle));
		          
		       _adapter.addAdapter(listadapter);  
	         }
		}
		
		if (cachedViewData.getUpdatedData() != null)
		    mGenericList.setFastScrollEnabled(cachedViewData.getUpdatedData().getSupportFastScroll() && 
		    		cachedViewData.getUpdatedData().getIsFastScrollEnabled());
		
		adapter.removeData();
		// The parameter hides the field of the same name, so "this." aims these calls at the
		// activity's own cache, which takes the updated data and then drops it.
		this.cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
		this.cachedViewData.clearUpdatedData();
		// Filling the existing adapter, rather than setting a new one, keeps the object registered
		// with JNI_Callbacks valid.
		adapter.addAllData(_adapter);
		
		mGenericList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// The temporary adapter is emptied once its sub-adapters have been added to the shared
		// one.
		_adapter.removeData();
		
		// The number of bottom buttons may have changed, so the list's layout rules are rebuilt.
		refreshGenericListLayoutParams();
	}
	
	/**
	 * Looks up the route field whose view id is fieldId, a TField ordinal, and shows either the
	 * current-location text or the stored value. An empty value clears the text and puts back the
	 * hint. It runs at once on the UI thread and is posted from any other thread.
	 */
	public void refreshFieldValue(final int fieldId)
	{
        Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	LinearLayout directionsRouteView = (LinearLayout)mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
            	if (directionsRouteView != null)
            	{
            		EditText edit = (EditText)directionsRouteView.findViewById(fieldId);
            		if (edit != null)
            		{
            			String fieldValue;
            			
            			// The field is switched into or out of the current-location state before
            			// its text is set.
            			if (cachedViewData.getFieldForCurrentLocation().ordinal() == fieldId)
                		{
                			((DirectionsEditText)edit).inCurrentLocation(true);
                			
                			fieldValue = cachedViewData.getCurrentLocationText();
                		}
                		else
                		{
                			((DirectionsEditText)edit).inCurrentLocation(false);
                			fieldValue = cachedViewData.getFieldText(fieldId);
                		}
            		
            			((DirectionsEditText)edit).setRefreshText(true);
            			
            			if (fieldValue != null && fieldValue.length() > 0) 
            				edit.setText(fieldValue);
            			else 
            			{
            				edit.setText("");
            				edit.setHint(cachedViewData.getFieldHint(fieldId));
            			}
            		}
            	}
            }
        };
           
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
            r.run();
        else
        	uiHandler.post(r);
	}
	
	/**
	 * Moves focus to the route field with view id fieldId, on the UI thread.
	 */
	public void requestFocus(final int fieldId)
	{
		Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	LinearLayout directionsRouteView = (LinearLayout)mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
            	EditText edit = (EditText)directionsRouteView.findViewById(fieldId);
            	
            	edit.requestFocus();
            }
        };
           
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
            r.run();
        else
        	uiHandler.post(r);
	}
	
	public void updateButton(final int position, final int buttonIndex)
	{
        Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	// Bottom buttons are relabelled here. Any other position goes to updateTopButton
            	// together with the cache.
            	if (position == EButtonsPosition.EBPBottom.ordinal())
            		updateBottomButton(buttonIndex);
            	else
            		updateTopButton(cachedViewData, position, buttonIndex);
            }        
        };         
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
           r.run();
        else
        	uiHandler.post(r);
	}
	
	private void updateBottomButton(int buttonIndex)
	{
		if (mGenericActivityBottomContainer != null)
		{
			if (mGenericActivityBottomContainer.getChildCount() > 0)
			   {
				  final int position = EButtonsPosition.EBPBottom.ordinal();
				  
				  // findViewById also searches nested views, so the button is found inside a
				  // dialog's inner container. Only the label is refreshed, not the enabled state.
				  if (mGenericActivityBottomContainer.findViewById(buttonIndex) != null)
					((Button)mGenericActivityBottomContainer.findViewById(buttonIndex)).setText(cachedViewData.getButtonLabel(position, buttonIndex));
			    }			
		}
	}
	
	public void updateAllButtons(final int position)
	{
        Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	if (position == EButtonsPosition.EBPBottom.ordinal())
        	        updateAllBottomButtons();
            	else
            		updateAllTopButtons(cachedViewData, position);
            }        
        };         
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
           r.run();
        else
        	uiHandler.post(r);
	}
	
	/**
	 * Relabels every bottom button, using each child's view id as its index in the cache.
	 */
	private void updateAllBottomButtons()
	{
		if (mGenericActivityBottomContainer != null)
		{
			LinearLayout bContainer = activityStyle == UIGenericViewData.TViewStyle.EVSDialog ? (LinearLayout)mGenericActivityBottomContainer.
					findViewById(R.id.generic_activity_bottom_container_buttons) : mGenericActivityBottomContainer;
			int btnsCount = bContainer != null ? bContainer.getChildCount() : 0;
			final int position = EButtonsPosition.EBPBottom.ordinal();

			for (int i = 0; i < btnsCount; ++i)
			{
				View v = bContainer.getChildAt(i);
				if (v != null)
					((Button)v).setText(cachedViewData.getButtonLabel(position, v.getId()));
			}
		}
	}
	
	/**
	 * Refreshes the action switch from the cache on the UI thread.
	 */
	public void updateSwitchButton()
	{
       Runnable r = new Runnable()
       {
           @Override
           public void run() 
           {
           	updateActionSwitch(cachedViewData);
           }
       };
          
       Handler uiHandler = R66Application.getInstance().getUIHandler();
       
       if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
           r.run();
       else
       	uiHandler.post(r);
	}


	/**
	 * Rebuilds the route fields from the cache through refreshTopDirectionsBar, on the UI thread.
	 */
	public void updateHeader()
	{
        Runnable r = new Runnable()
        {
            @Override
            public void run() 
            {
            	refreshTopDirectionsBar();
            }
        };
           
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
            r.run();
        else
        	uiHandler.post(r);
	}

	/**
	 * Only the destination field's extra button is refreshed, and any other fieldId changes
	 * nothing. The button is shown or hidden, given its enabled look, and redrawn.
	 */
	public void updateExtraButtonState(final int fieldId)
	{
	   Runnable r = new Runnable()
	   {
	       @Override
	       public void run() 
	       {
	       	if (mGenericActivityTopContainer != null && cachedViewData != null)
	       	{
	       		RelativeLayout directionsBar = (RelativeLayout)mGenericActivityTopContainer.getChildAt(0);
	       		if (directionsBar != null)
	       		{
	       			LinearLayout directionsRoutes = (LinearLayout)directionsBar.findViewById(R.id.directions_bar_route_view_container);
	       			if (directionsRoutes != null)
	       			{
	       				if (fieldId == UIGenericViewData.TField.EFDestination.ordinal())
	        	  			{
	       					ImageView destinationExtraButton = (ImageView)directionsRoutes.findViewById(R.id.r66_destination_extra_button);
	       					if (destinationExtraButton != null)
	       					{
	       						boolean bDestinationHasExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFDestination.ordinal()),
	       							bDestinationExtraButtonIsEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFDestination.ordinal());
	       						
	       						  if (bDestinationHasExtraButton)
		       				        {
	       							  destinationExtraButton.setVisibility(View.VISIBLE);
	       		                      setExtraButtonImage(destinationExtraButton, UIGenericViewData.TField.EFDestination, bDestinationExtraButtonIsEnabled);
		       				        }
		       				        else
		       				        	destinationExtraButton.setVisibility(View.GONE);
		       				   
	       						  destinationExtraButton.invalidate();
	       					}
	        	  			}
	       			}
	       		}
	       	}
	       }
	   };
	      
	   Handler uiHandler = R66Application.getInstance().getUIHandler();
	   
	   if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
	       r.run();
	   else
	   	uiHandler.post(r);	
	}
	
	/**
	 * Passes the directions mode on so top buttons are realigned for the right bar.
	 */
	private void updateButtonsAlignment()
	{
		if (hasDirectionsField)
			updateTopButtonsAlignment(cachedViewData, true);
		else
			updateTopButtonsAlignment(cachedViewData, false);
	}
	
	@Override
	public void finish()
	{
		super.finish();

		if (map != null)
		   map.clear();
	}
	
	/**
	 * Sums the heights of the child views at indices below the adapter count. A ListView has child
	 * views only for rows on screen, so rows scrolled off add 0: with 50 items and 8 visible rows
	 * of 120 px, the result is 960.
	 */
	public int getTListHeight()
	{
		int tHeight=0;
		
		if (mGenericList != null)
		{
		  for (int i = 0; i < mGenericList.getCount(); i++)
		     tHeight += mGenericList.getChildAt(i) != null ? mGenericList.getChildAt(i).getHeight() : 0;
		}
		
		return tHeight;
	}
	
	public boolean isButtonBarPlacedOnTop()
	{
		return isButtonBarPlacedOnTop;
	}
	
	/**
	 * The filter view is created once, sized by the smaller screen dimension, and added to the
	 * root layout. Later calls give it new data, show it and redraw it. Without the root layout
	 * nothing happens.
	 */
	public void setFilterView(UIGenericViewData viewData)
	{
	   if (mGenericActivityRootView != null)
	   {
		   if (filterView == null)
		   {
			   filterView = new R66FilterView(this, viewData, 
					   ThemeManager.areNightColorsSet(), Math.min(getScreenWidth(), getScreenHeight()));
			   mGenericActivityRootView.addView(filterView);
		   }
		   else
		   {
			   filterView.setViewData(viewData);
			   filterView.setVisibility(View.VISIBLE);
			   filterView.invalidate();
		   }
	   }
	}
	
	public void scrollTo(int index)
	{
		// The index is a position in the merged adapter, so header rows count toward it.
		if (mGenericList != null)
			mGenericList.setSelection(index);
	}
	
	/**
	 * Clears the search field and shows the cache's current filter hint. It does nothing when
	 * there is no cache or the layout has no r66_edit_text_search view.
	 */
	public void didUpdateFilterHint() 
	{
		if (cachedViewData != null)
		{
			EditText viewSearch = (EditText)findViewById(R.id.r66_edit_text_search);
		
			if (viewSearch != null)
			{
				String filter = cachedViewData.getFilterHint();
				
				viewSearch.setText("");
				viewSearch.setHint(filter);
			}
		}
	}
}
