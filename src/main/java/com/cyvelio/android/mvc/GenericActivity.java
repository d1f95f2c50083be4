/*
 * Shows a list screen described by a UIGenericViewData and keeps it in step with a CachedViewData
 * that supplies its rows, buttons, header, footer, filter text and directions fields. The static
 * start methods post to handleStartActivity, which either builds an Intent carrying the serialized
 * view data or routes the view to a filter overlay or a map slider instead. onCreate reads that
 * Intent, builds the cache, registers the cache and adapter with JNI_Callbacks under the view id
 * and builds the list and its top and bottom containers. reloadData later rebuilds the adapter
 * from the cache's updated data. The public update methods mostly post their view changes to the
 * UI thread.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.mvc.UIGenericViewData.EButtonsPosition;
import com.cyvelio.android.mvc.UIGenericViewData.TFooterType;
import com.cyvelio.android.mvc.UIGenericViewData.TViewStyle;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.DirectionsEditText;
import com.cyvelio.android.widgets.GEMFilterView;
import com.cyvelio.android.widgets.MergeAdapter;
import com.cyvelio.android.widgets.draglistview.DragController;
import com.cyvelio.android.widgets.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GenericActivity extends GEMGenericActivity {
	
 	/**
 	 * Its ordinals are compared with the int activityType passed to the start methods, so the
 	 * constant order matters: GATDirections adds the hasDirectionsField extra, and GATSettings
 	 * adds hasStatusIValue or opens the grouped settings slider.
 	 */
 	private enum GenericActivityType {
 		GATGeneric,
 		GATDirections,
 		GATSettings
 	}
	
	/**
	 * One activity per view id. onCreate adds this instance and onDestroy removes the entry only
	 * while it still points at this instance, so a newer activity for the same id is not dropped.
	 * getInstance reads it, and destroyActivity tests for absence.
	 */
	static Map<Long, GenericActivity> instancesMap = new HashMap<Long, GenericActivity>();
	
	/**
	 * Either a plain MergeAdapter or a MoveAdapter when rows can be moved. The object is kept for
	 * the activity's lifetime, and reloadData only swaps the adapters it holds.
	 */
	MergeAdapter  adapter;
	ListView      mGenericList;
	/**
	 * Built in onCreate from the Intent's view data. It stays null when onCreate returns early,
	 * which is why many methods check it first.
	 */
	CachedViewData  cachedViewData;	
	boolean 	hasStatusIValue;
	boolean     canMoveItems;
	boolean     hasMoveAction;
	/**
	 * Lets loadHeader build the header only once. reloadData and updateHeader clear it so that the
	 * next refreshGenericListLayoutParams rebuilds the header.
	 */
	boolean     headerLoaded = false;
	boolean     hasDirectionsField;
	UIGenericViewData data;
	private Runnable hideKeyboard;
	private SectionController sectionController;
	private UIGenericViewData.TViewStyle activityStyle;
	private boolean groupedStyle;
	/**
	 * The chapter and index of the last long-pressed row. The context menu and both item-selection
	 * handlers use them to address the row's actions.
	 */
	int selectedChapter;
	int selectedItem;
	private long mViewId;
	
	private LinearLayout mGenericActivityTopContainer;
	private LinearLayout mGenericActivityBottomContainer;
	private RelativeLayout mGenericActivityRootView;
	private GEMFilterView filterView;
	
	/**
	 * Entry point for a plain generic view. The work is posted to the UI thread with the
	 * GATGeneric type.
	 */
	private static void startGenericActivity(final long activityId, final long viewId) {
		AppUtils.postOnUIThread(() -> 
			    handleStartActivity(activityId,viewId, GenericActivityType.GATGeneric.ordinal()));
	}
	
	private static void startGenericBackgroundActivity(final long activityId) {
		
	}
	
	/**
	 * Chooses how to show the view. A grid opens GenericGridActivity. A filter style shows an
	 * overlay on the current top activity. Resizable lists and the navigation menu open a slider
	 * in the map activity. Normal, grouped, dialog and permission styles get an Intent. For any
	 * other style, or when the needed activity or slider is missing, nothing is shown. For
	 * example, EVSGroupedResized with the GATGeneric type matches no branch inside the slider
	 * check and opens nothing.
	 */
	private static void handleStartActivity(final long activityId, final long viewId, final int activityType) {
		
		Intent intent = null;
		
		// The whole object is later serialized into the Intent under the "gem.viewId" key, and
		// onCreate reads it back with getSerializableExtra.
		final UIGenericViewData viewData = new UIGenericViewData(viewId);
		if ( viewData.isGrid()) {
			intent = new Intent(Native.getTopActivity(), GenericGridActivity.class);
		}
		else {
			
			final TViewStyle viewStyle = viewData.getStyleType();
			if ( viewStyle == TViewStyle.EVSFilter ) {
				// Only a GenericActivity or a PublicTransportRoutesActivity on top gets the filter
				// view. Inside the runnable the top activity is read again and cast.
				if ( Native.getTopActivity() != null) {		
					if (Native.getTopActivity() instanceof GenericActivity) {
					AppUtils.runOnUIThread(new Runnable() {
	                    @Override public void run() {
	                    	((GenericActivity) Native.getTopActivity()).setFilterView(viewData);
	                    }
	                });
					}
					else if (Native.getTopActivity() instanceof PublicTransportRoutesActivity) {
						AppUtils.runOnUIThread(new Runnable() {
		                    @Override public void run() {
		                    	((PublicTransportRoutesActivity) Native.getTopActivity()).setFilterView(viewData);
		                    }
		                });
					}
				}				
			}
			else if (viewStyle == TViewStyle.EVSResizableList ||
					 viewStyle == TViewStyle.EVSGroupedResized) {
				
				if ( Native.getMapActivity() != null) {
				SlideViewController slider = Native.getMapActivity().getSlideView();				
					if ( slider != null) {
						if ( viewStyle == TViewStyle.EVSResizableList ) {
							if ( viewData.isExpandable()) {
								slider.openSlider(viewId, SlideViewController.TSliderViewType.ESVTExpandableListView);
							}
							else {
								slider.openSlider(viewId, SlideViewController.TSliderViewType.ESVTListView);							
							}
						}					
						else {
							// The grouped-resized slider opens only for the settings type.
							if ( activityType == GenericActivityType.GATSettings.ordinal()) {
								slider.openSlider(viewId, SlideViewController.TSliderViewType.ESVTListViewGroupedSettings);
							}
						}
					}
				}
			}
			else if ( viewStyle == TViewStyle.EVSNavigationMenu ) {
				if ( Native.getMapActivity() != null) {
				SlideViewController sliderView = Native.getMapActivity().getSlideView();
					if ( sliderView != null) {
						sliderView.openSlider(viewId, SlideViewController.TSliderViewType.ESVTListView);
					}
				}
				
			}
			else if ( viewStyle == TViewStyle.EVSNormal ||
					  viewStyle == TViewStyle.EVSGrouped ||
					  viewStyle == TViewStyle.EVSDialog ||
					  viewStyle == TViewStyle.EVSPermissionDescription) {
				
					// The expandable check comes first, so an expandable dialog-style view opens
					// GenericExpandableListActivity without the hasDialogStyle extra.
					if ( viewData.isExpandable()) {
						intent = new Intent(Native.getTopActivity(), GenericExpandableListActivity.class);				
					}
					else {
						if (viewStyle == TViewStyle.EVSDialog) {
							intent = new Intent(Native.getTopActivity(), GenericDialogActivity.class);
							intent.putExtra("hasDialogStyle", true);
						}
						else {
							intent = new Intent(Native.getTopActivity(), GenericActivity.class);
						}
					}
					// onCreate reads these two flags back with a default of false.
					if ( activityType == GenericActivityType.GATDirections.ordinal()) {
						intent.putExtra("hasDirectionsField", true);
					}
					else if ( activityType == GenericActivityType.GATSettings.ordinal()) {
						intent.putExtra("hasStatusIValue", true);
					}
			}			
		}
		// The Intent goes to GenericViewsManager together with the view data and the activity id
		// that onCreate reads back.
		if ( intent != null) {			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("gem.viewId", viewData); // pass view description
			intent.putExtra("gem.activityId", activityId);
			GenericViewsManager.getInstance().display(intent);
		}
	}	

	/**
	 * Same as the two-argument entry point, but the caller picks the GenericActivityType ordinal.
	 */
	private static void startGenericActivity(final long activityId, final long viewId, final int activityType) {
		AppUtils.postOnUIThread(() -> 
			    handleStartActivity(activityId, viewId, activityType));
	}

	/**
	 * super is not called, so the activity does not save its own or its views' state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// instance state is not saved
	}

	/**
	 * The early exits still call super.onCreate, because Android requires every onCreate to reach
	 * the base class. After them the activity has no cache, adapter or layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if ( !GEMApplication.isSdCardPresent()
				|| !GEMApplication.getInstance().isEngineInitialized() ) {
			// SDCARD is unavailable or engine intialization is failed!
			super.onCreate(savedInstanceState);
			return;
		}
		
		// The view description set by handleStartActivity. Without it only the theme flag is set,
		// and every later step is skipped.
		data = (UIGenericViewData)getIntent().getSerializableExtra("gem.viewId");
		if (data == null) {
			setActivityThemable();
			super.onCreate(savedInstanceState);
			return;
		}
		
		hasStatusIValue = getIntent().getBooleanExtra("hasStatusIValue", false);
		hasDirectionsField = getIntent().getBooleanExtra("hasDirectionsField", false);
		// -1 when the Intent has no activity id. The value is only handed to addActivityToStack.
		long activityId = getIntent().getLongExtra("gem.activityId", -1);
		
		cachedViewData = new CachedViewData(data, hasStatusIValue, false);
	
		// These inherited flags and the theme flag are set before super.onCreate, so their values
		// are already in place for anything the base onCreate reads.
		activityStyle = data.getStyleType();
		hasMoveAction = cachedViewData.supportMoveAction();
		canMoveItems  = cachedViewData.canMoveItems();
		m_bSupportsFiltering = cachedViewData.supportsFiltering();
		m_bGroupedStyle = (activityStyle == TViewStyle.EVSGrouped);
		setActivityThemable();

		// The style ordinal is passed to the base class through the bundle. A fresh bundle is
		// created when there was none, so the key is always present.
		if (savedInstanceState == null) savedInstanceState = new Bundle(); 
		savedInstanceState.putInt("gem.activity.type", activityStyle.ordinal());
		
		super.onCreate(savedInstanceState);
		
		// Registers this instance by activity id for the activity stack and by view id in
		// instancesMap, and getInstance then resolves to it.
		addActivityToStack(activityId, this);
		instancesMap.put(data.getViewId(), this);
		
		// The dialog style alone may start map rendering on resume. Its flag comes from the
		// hasMapActivityAsParent extra and defaults to false.
		if (activityStyle == TViewStyle.EVSDialog) {
			setContentView(R.layout.generic_activity_dialog_style);	
			// Start map rendering engine automatically if requested
			m_bStartMapRenderingOnResumeEvent = getIntent().getBooleanExtra("hasMapActivityAsParent", false);
		}
		else if ( activityStyle != TViewStyle.EVSResizableList )
		{
			if (hasMoveAction) {
				setContentView(R.layout.generic_form_list_activity);
			} else {
				setContentView(R.layout.generic_activity);
			}
		}
		
		if (activityStyle == TViewStyle.EVSDialog) {			
			String title = cachedViewData.getTitle();
			addTitleToDialogView(title);
		}
		
		// May be null, for example when no layout was set. Every use of the list checks for this.
		mGenericList = (ListView)findViewById(R.id.generic_activity_custom_list);
		// A moving view uses generic_form_list_activity. The cast expects a DragListView under
		// this id there. The drag listeners are attached only when items can currently move, and
		// reloadData switches them later.
		if (hasMoveAction) {
			adapter = new MoveAdapter();
			if (mGenericList != null) { 
				DragListView list = (DragListView) mGenericList;
				sectionController	= new SectionController(list, (MoveAdapter) adapter);
				if (canMoveItems) {
					list.setDropListener((MoveAdapter) adapter);
					list.setFloatViewManager(sectionController);
					list.setOnTouchListener(sectionController);
				}
			}
		} else {
			adapter = new MergeAdapter();
		}
		
		mViewId = data.getViewId();
		// The registry entries connect the view id to this cache and adapter. onResume registers
		// them again, and onDestroy removes them only while they still belong to this activity.
		JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
		JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);
                
        mGenericActivityRootView = (RelativeLayout) findViewById(R.id.generic_activity_root_view);        		
		if (mGenericActivityRootView != null) {
			if(activityStyle == TViewStyle.EVSGrouped ){ 
				mGenericActivityRootView.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night : R.color.generic_form_view_root);
			}
		}
		
		mGenericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
		mGenericActivityBottomContainer = (LinearLayout) findViewById(R.id.generic_activity_bottom_container);

		// setGenericListView posts its work, so the adapter and listeners are attached after
		// onCreate returns. The list layout params, by contrast, are set right away by
		// setTopAndBottomContainers.
		setGenericListView();
		
		// Reset before the containers are built. setTopAndBottomContainers sets it to true only
		// for directions mode, and that stops bottom buttons from being built.
		isButtonBarPlacedOnTop = false;
		setTopAndBottomContainers();
		
		if (cachedViewData.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop) {
			overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom ); 
        }
		else if ( cachedViewData.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromLeftToRight) {
            overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom ); 
		}
		
		// Called last, once the layout, adapter and containers are in place.
		cachedViewData.didCreateView();
	}
	
	@Override
	public boolean isThemable() {
		return isThemable;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Builds the menu from the actions of the long-pressed row, using each action id as the
		// menu item id. Move and status-image-tap actions are skipped, so they never appear. On
		// SDK 19 and above the label goes through getLargeResizedText. The selection handlers
		// recognise these entries by a SpannableStringBuilder title, or by the SDK being below 19.
		if ( data == null )
			return;
		
		int nItemActions = data.getItemActionsCount(selectedChapter, selectedItem);
		for (int nAction=0; nAction<nItemActions; nAction++) {
			int nActionId = data.getItemActionId(selectedChapter, selectedItem, nAction);
			
			if ( nActionId == UIGenericViewData.TItemActions.IAMove.ordinal() || nActionId == UIGenericViewData.TItemActions.IAStatusImageTap.ordinal() ) continue;
			
			if (android.os.Build.VERSION.SDK_INT < 19) {
				menu.add(0, nActionId, 0, data.getItemActionLabel(selectedChapter, selectedItem, nAction));
			}
			else {
				menu.add(0, nActionId, 0, UIUtils.getLargeResizedText(data.getItemActionLabel(selectedChapter, selectedItem, nAction)));
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		

		// A SpannableStringBuilder title marks one of this row's context actions, which is sent to
		// the data with the stored chapter and item. The home button is handled as a hardware back
		// press, and the activity finishes only when the cache does not consume that press.
		if (data != null && item.getTitle() instanceof SpannableStringBuilder ) {
			data.didChooseAction(selectedChapter, selectedItem, item.getItemId());
			return true;
		}
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack
					.ordinal())) {
				finish();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Below SDK 19 the labels are plain text, so on those versions every context item is
		// treated as a row action.
		if (data != null && ( item.getTitle() instanceof SpannableStringBuilder || android.os.Build.VERSION.SDK_INT < 19 ) ) {
			data.didChooseAction(selectedChapter, selectedItem, item.getItemId());
			return true;
		}			
		return super.onContextItemSelected(item);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	
		// Returns after super.onResume, so a screen without the engine or SD card does no more
		// work.
		if ( !GEMApplication.isSdCardPresent()
				|| !GEMApplication.getInstance().isEngineInitialized() ) {
			return;
		}
	
    	// Recomputed on each resume and read by reloadData when it builds row and header adapters.
    	// Dimming when filtering forces the grouped look and hides the keyboard. It also skips the
    	// keyboard restore and the map-rendering start below.
    	groupedStyle = (activityStyle == TViewStyle.EVSGrouped);
    	boolean keyboardDimming = false;
    	
    	if ( data != null && data.dimListWhenFiltering() ) {
    		keyboardDimming = true;
			groupedStyle = true;
    		hideKeyboard(getCurrentFocus());
    	}
    	// in case of grouped list style the divider (separator line) of selected list item is not visible
		// by default ListView draws the selected item below the divider and because of this it is not visible
    	if ( groupedStyle && mGenericList != null) {
    		mGenericList.setDrawSelectorOnTop(true);
    	}
    	
	  	// Registered again on every resume, so this activity's adapter and cache are the ones
	  	// mapped to mViewId whenever it comes back to the front.
	  	JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);    
    	
    	if (cachedViewData != null) {
    		JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
    		cachedViewData.setActivity(this);
    		// CachedData could be empty in case of lack of data
    		if ( cachedViewData.getChaptersCount() == 0 ) {
    			cachedViewData.reloadData();
    		}
    	}
    	
    	if ( keyboardDimming ) return;
    	
		// Restore keyboard visibility state only if it were made visible explicitely
    	if ( (forceKeyboard = Native.makeKeyboardVisible()) == true) {
    		forceSoftKeyboard(getCurrentFocus());
    	} else {
    		setKeyboardVisibilityState(getCurrentFocus());
    	}    	

		// Start map rendering engine automatically if requested
		if (shouldStartMapRenderingOnResumeEvent() && 
				GEMApplication.getInstance().isEngineInitialized() && !Native.isRendererActive()) {
			Native.startRendering();
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// The filter overlay is hidden while paused. setFilterView shows it again.
    	if (filterView != null && filterView.isShown()) {
			filterView.setVisibility(View.GONE);
		}
    }
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();

    	// The registry is cleared only when it still holds this cache, so another activity for the
    	// same view id keeps its own entries. After that, notifyCloseView decides whether a
    	// destroy timer starts, and then the cache releases its MVC side and drops its link to
    	// this activity.
    	if(cachedViewData != null){
			if (cachedViewData == JNI_Callbacks.getCachedViewData(mViewId)) {
				JNI_Callbacks.unregisterMapCachedViewData(mViewId); 
				JNI_Callbacks.unregisterMapCurrentAdapter(mViewId);
			}
    		
    		if ( notifyCloseView() ) {
    			startDestroyActivityTimer();
    		}
    		cachedViewData.releaseMVC();		
    		cachedViewData.setActivity(null);
    	}
    	
		// Removed only while the entry still points here. The same guard as the registry check
		// above.
		if ( data != null && instancesMap.get( data.getViewId() ) == this ) instancesMap.remove( data.getViewId() );
    	removeActivityFromStack(this); 
	}

    @Override public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    	  
    	// Back, menu and search are passed to the cache as THardwareButton ordinals. When the
    	// cache does not consume the key, the default key handling runs.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    	      if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal())) return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_MENU) {
    	      if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal())) return true;    		
    	}
    	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
   	      if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal())) return true;    		
   	    }
    	
    	return super.onKeyUp(keyCode, event);
    }
    
    
    /**
     * Returns false without a cache, so the caller falls back to the default behaviour.
     */
    private boolean onHardwareButtonPressed(final int nHardwareButton){
    	if (cachedViewData != null){
    		return cachedViewData.onHardwareButtonPressed(nHardwareButton);
    	}

    	return false;
    }
    
    @Override public void onConfigurationChanged(final Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// handle case when device orientation changed and old orientation-specific top bar is shown
    	if(hasDirectionsField && mGenericActivityTopContainer != null && mGenericActivityTopContainer.getChildCount() > 0){
    		refreshTopDirectionsBar();
    	} else {
    		if(data != null && !data.dimListWhenFiltering()){
    			if(filterView == null || !filterView.isShown()){
    				// otherwise, we have to check if the keyboard was visible before changing the orientation
    				// and, if so, make it visible again, after the orientation is complete
    				if (forceKeyboard) {
    					forceSoftKeyboard(getCurrentFocus());
    				} else {
    					setKeyboardVisibilityState(getCurrentFocus(), newConfig);
    				}
    			}
    		}
    	}
    	
    	if (filterView != null && filterView.isShown()) filterView.invalidate();
    }
    
    @Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    	super.onWindowAttributesChanged(params);
    	
    	// Only landscape is handled. In multi-window mode the directions bar is rebuilt when the
    	// window width crosses the threshold against the current layout mode. For example, a
    	// 2000-pixel screen with a 0.5 scale gives 1000: a width of 900 with a non-portrait layout
    	// triggers a rebuild, and a width of exactly 1000 triggers neither test.
    	if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
    		return; // avoid unnecessary processing on PORTRAIT orientation
    	}
    	
    	if(hasDirectionsField){
    		if(mGenericActivityTopContainer != null && mGenericActivityTopContainer.getChildCount() > 0){
    			if (!GEMApplication.isApplicationInSingleWindowMode()) {
	    			if ( (params.width < (int)(getScreenWidth() * multiWindowMinWidthScale)) && layoutTypePortrait == false){
	    				refreshTopDirectionsBar();
	    			}
	    			if ( (params.width > (int)(getScreenWidth() * multiWindowMinWidthScale)) && layoutTypePortrait == true){
	    				refreshTopDirectionsBar();
	    			}
    			} else if ( GEMApplication.isApplicationInSingleWindowMode() && (layoutTypePortrait == true) ) {
	    			refreshTopDirectionsBar();
    			}
    		}
    	}
    	
    	// Top or right buttons are realigned only outside full-screen mode.
    	if(!getFullScreenMode() && cachedViewData != null &&
        		(cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal()) || 
        			cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal()))){
    		updateButtonsAlignment();
    	}
    }
    
    /**
     * Takes child 0 of the top container as the bar added by setTopDirectionsBar and replaces its
     * routes view with a newly built one. Focus goes back to the view whose id equals the focused
     * field's ordinal, which matches the ids set by setRouteField.
     */
    private void refreshTopDirectionsBar(){        		
		// add routes view
		if(mGenericActivityTopContainer != null){
    		RelativeLayout directionsBarView = (RelativeLayout)mGenericActivityTopContainer.getChildAt(0);
    		if(directionsBarView != null){
    			LinearLayout routeViewContainer = (LinearLayout)directionsBarView.findViewById(R.id.directions_bar_route_view_container);
    			
    			RelativeLayout direcitonsRoutesView = getDirectionsRoutesView();
    			routeViewContainer.removeAllViews();
    			routeViewContainer.addView(direcitonsRoutesView);
    			setViewFocus(direcitonsRoutesView, cachedViewData.getFocusedField().ordinal());
    			
    			// otherwise, we have to check if the keyboard was visible before changing the orientation
    			// and, if so, make it visible again, after the orientation is complete
    			if (forceKeyboard) {
    				forceSoftKeyboard(getCurrentFocus());
    			} else {
    				setKeyboardVisibilityState(getCurrentFocus());
    			}
    		}
    	}
    }
    
    /**
     * fieldId is a field ordinal used as a view id. Nothing happens when no such view exists.
     */
    private void setViewFocus(View v, int fieldId){
    	if(v.findViewById(fieldId) != null){
    		v.findViewById(fieldId).requestFocus();
    	}
    }
    
    private void setActivityThemable(){
    	isThemable = true;
    }
    
    /**
     * The cache is told the view closed only when no activity is registered for its view id any
     * more.
     */
    @Override
	public void destroyActivity() {
		if (cachedViewData != null) {
    		long viewId = cachedViewData.getViewId();
    		if (instancesMap.get(viewId) == null) {
    			cachedViewData.notifyCloseView();
    		}
		}
	}
    
    /**
     * Runs on the UI handler after onCreate returns and does nothing when the layout has no list.
     * Grouped or dimmed lists lose their dividers and get side padding. A grouped list with
     * filtering also gets a negative top padding equal to toolbar_padding, which moves it up by
     * that amount.
     */
    private void setGenericListView() {
    	
    	GEMApplication.getInstance().getUIHandler().post(new Runnable() {

    		@Override
    		public void run() {
    			
    			if (mGenericList == null) return;
    			
    			// Enable fast scrolling only for lists that support it and have it enabled.
    			// Otherwise, the feature will be always disabled.
    			if (cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled()) {
    				mGenericList.setFastScrollEnabled(true);
    			}
    			else {
    				mGenericList.setFastScrollEnabled(false);
    			}

    			if (activityStyle == TViewStyle.EVSGrouped || (data != null && data.dimListWhenFiltering() ) ) {
    				// remove the list dividers
    				mGenericList.setDivider(null);
    				
    				mGenericList.setClipToPadding(true); 
    				int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
    				int paddingTop = 0;
    				if (activityStyle == TViewStyle.EVSGrouped && m_bSupportsFiltering) {
    					paddingTop = - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
    				}
    				mGenericList.setPadding(padding, paddingTop, padding, 0);
    			}
    			if (activityStyle == TViewStyle.EVSDialog) {
    				// Dialog lists get a 1-pixel divider.
    				mGenericList.setDividerHeight(1);
    			}
    			registerForContextMenu(mGenericList);
    			mGenericList.setAdapter(adapter);
    			mGenericList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    					// Taps arrive here. Any pending hideKeyboard runnable is cancelled first.
    					if (hideKeyboard != null)
    						GEMApplication.getInstance().getUIHandler().removeCallbacks(hideKeyboard);

    					Object object = adapter.getItem(position);
    					// Headers and other non-item entries in the merged adapter are ignored.
    					// Only CachedViewData.Item rows reach the cache's onTap.
    					if (object == null || !(object instanceof CachedViewData.Item)) {
    						return;
    					}
    					CachedViewData.Item lItem = (CachedViewData.Item) object;
    					cachedViewData.onTap(lItem.chapter, lItem.index);
    				}

    			});
    			mGenericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

    				@Override
    				public boolean onItemLongClick(AdapterView<?> parent, View view,
    						int position, long id) {

    					Object object = adapter.getItem(position);
    					if (object == null || !(object instanceof CachedViewData.Item)) {
    						return true;
    					}
    					CachedViewData.Item item = (CachedViewData.Item) object;
    					// Stores the pressed row for the context menu. Returning false lets the
    					// system show the context menu when the row has actions. Returning true
    					// consumes the press, so no menu appears.
    					selectedChapter = item.chapter;
    					selectedItem = item.index;

    					if (data != null) {
    						Integer ni = data.getItemActionsCount(selectedChapter, selectedItem);
    						if (ni.intValue() > 0)
    							return false; // not consumed, so the context menu will be shown
    					}

    					return true;
    				}

    			});		

    			// The inherited scroll listener reports state changes to listScrollChanged.
    			setListScrollListener(mGenericList, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
    		}
    		
    	});
    }
    
    /**
     * Sets the list's vertical rules. The list sits below the top container for directions, a
     * header or a dialog. Otherwise it is pinned to the parent's top and the top container is
     * hidden. The action bar then gets a filter field, top or right buttons, or a title, in that
     * order of preference. The bottom rule depends on whether bottom buttons exist.
     */
    private void setTopAndBottomContainers(){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	
    	if(hasDirectionsField){
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    		isButtonBarPlacedOnTop = true;
    		setTopDirectionsBar();
    	} else if(cachedViewData != null &&
    			cachedViewData.hasHeader()){
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    		loadHeader();
    	} else if(activityStyle != TViewStyle.EVSDialog){
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		if(mGenericActivityTopContainer != null){
    			mGenericActivityTopContainer.setVisibility(View.GONE);
    		}
    	} else {
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    	}
    	
    	if (m_bSupportsFiltering) {
    		String filter = cachedViewData.getFilter();
    		String filterHint = cachedViewData.getFilterHint();
    		int filterIconId = cachedViewData.getFilterIconId();
    		boolean isEmpty = (filter == null || filter.isEmpty()) ? true : false ;
    		// Picks the field text. A non-empty filter wins, then a non-empty hint, then the
    		// title. For example, filter "" with hint "" shows the title, and filter "abc" shows
    		// "abc".
    		String text = isEmpty ? ( (filterHint == null || filterHint.isEmpty()) ? cachedViewData.getTitle() : filterHint ) : filter;
    		EditText searchField = addFilteringToActionBar(text, isEmpty, filterIconId, filterHint);
    		setTopFilterBar(searchField);
    	}
    	else if( (cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal()) ||
    			  cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal())) ) {
    		// Both branches call the same method and differ only in the directions flag.
    		if (this.hasDirectionsField) {
    			addTopButtonsToActionBar(cachedViewData, true);
    		}
    		else {
    			addTopButtonsToActionBar(cachedViewData, false);
    		}
    	}
    	else if (!this.hasDirectionsField) {
    		addTitleToActionBar(cachedViewData.getTitle());
    	}
    	
    	
    	if(cachedViewData.hasButtons(UIGenericViewData.EButtonsPosition.EBPBottom.ordinal())){
    		int nButtonsCount = cachedViewData.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPBottom.ordinal());
    		// In directions mode isButtonBarPlacedOnTop is already true, so bottom buttons are not
    		// built. Dialog layouts get no ABOVE or ALIGN_PARENT_BOTTOM rule.
    		if(nButtonsCount > 0 && !isButtonBarPlacedOnTop){
    			if(this.data != null && this.data.getStyleType() != TViewStyle.EVSDialog){
    				params.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
    			}
    			
    			setBottomButtons(nButtonsCount);
    		}
    	} else{
    		if(this.data != null && this.data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog){
    			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		}
    	}
    	
    	if(mGenericList != null){
    		mGenericList.setLayoutParams(params);
    	}
    }
    
    /**
     * Repeats the layout choice of setTopAndBottomContainers after a data reload, without touching
     * the action bar. It also shows the top container again when a header appears, and builds a
     * text footer. loadHeader rebuilds the header only when headerLoaded was cleared, as
     * reloadData does.
     */
    private void refreshGenericListLayoutParams(){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	
    	if(hasDirectionsField){
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    		isButtonBarPlacedOnTop = true;
    	} else if(cachedViewData != null &&
    			cachedViewData.hasHeader()){
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    		loadHeader();
    		if(mGenericActivityTopContainer != null){
    			mGenericActivityTopContainer.setVisibility(View.VISIBLE);
    		}
    	} else if(activityStyle != TViewStyle.EVSDialog){
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		if(mGenericActivityTopContainer != null){
    			mGenericActivityTopContainer.setVisibility(View.GONE);
    		}
    	} else {
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    	}
    	
    	if(cachedViewData.hasButtons(UIGenericViewData.EButtonsPosition.EBPBottom.ordinal())){
    		int nButtonsCount = cachedViewData.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPBottom.ordinal());
    		if(nButtonsCount > 0 && !isButtonBarPlacedOnTop){
    			if(this.data != null && this.data.getStyleType() != TViewStyle.EVSDialog){
    				params.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
    			}
    			
    			setBottomButtons(nButtonsCount);
    		}
    	} else if(cachedViewData.hasFooter()) {
    		// The container is emptied for every footer type. Only the text-description type then
    		// adds a line and sets a bottom rule. Any other type leaves the container empty with
    		// its visibility unchanged.
    		if(mGenericActivityBottomContainer != null){
				mGenericActivityBottomContainer.removeAllViews();
				
    			if(cachedViewData.getFooterType() == TFooterType.EFTTextDescription.ordinal()){
    				String description = cachedViewData.getFooterDescriptionLine(0);
    				if(description != null && description.length() > 0){
    					int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
    					
    					TextView footerLine0 = new TextView(this);
    					footerLine0.setText(description);
    					footerLine0.setTextAppearance(this, R.style.TextLarge);
    					footerLine0.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    					footerLine0.setPadding(padding, padding, padding, padding);
    					mGenericActivityBottomContainer.addView(footerLine0);
    				
    					mGenericActivityBottomContainer.setVisibility(View.VISIBLE);
    					params.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
    				} else {
    					mGenericActivityBottomContainer.setVisibility(View.GONE);
    					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    				}
    			}
    		}
    	} else {
    		if(this.data != null && this.data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog){
    			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		}
    		// Hidden even for dialogs, which get no bottom rule.
    		mGenericActivityBottomContainer.setVisibility(View.GONE);
    	}
    	
    	if(mGenericList != null){
    		mGenericList.setLayoutParams(params);
    	}
    }
    
    /**
     * Posted to the UI handler. It uses the search field already placed in the action bar when one
     * is given, otherwise the field in a newly inflated filter bar. It wires submit handling, a
     * delayed filter update and right-side buttons. The inflated bar joins the top container only
     * in the second case.
     */
    private void setTopFilterBar(final EditText searchView) {
    	GEMApplication.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				RelativeLayout filterBar = (RelativeLayout) inflater.inflate(R.layout.generic_activity_filtering_bar, null, false);
				EditText searchBoxETX = searchView;
				if (searchView == null) {
					searchBoxETX = filterBar != null ?	
							(EditText) filterBar.findViewById(R.id.filter_bar_search_box) : null; 
				}
				if (searchBoxETX == null) { // no filter text box
					return;
				}
				searchBoxETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        	@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// A search action, an ENTER key-down or a null event counts as a submit.
						// The keyboard is hidden only when the cache accepts the submit. An ENTER
						// key-up is still consumed, so the key reaches no other listener.
						if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
							if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode()== KeyEvent.KEYCODE_ENTER) {
								if (genericKeyboardSubmitButtonClicked()){
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(v.getWindowToken(),0);
								}
								return true;
							}
						} 
						if (event != null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false; // pass on to other listeners. 
						
					}
				});
				final EditText searchBox = searchBoxETX;
				searchBoxETX.addTextChangedListener(new TextWatcher() {

					// The pending delayed update. It is null when nothing is queued, and run
					// resets it.
					private TextChangeNotifier notifier = null;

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
							// Sends the latest text as a string at the moment it runs, not at the
							// moment it was queued.
							cachedViewData.didChangeFilterValue(charSequence.toString());
							notifier = null;
						}

						public void start() {
							GEMApplication.getInstance().getUIHandler().postDelayed(this, 100);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

						if (mGenericList == null)
							return;

						if (!cachedViewData.supportFastScroll() || !cachedViewData.isFastScrollEnabled()) {
							mGenericList.setFastScrollEnabled(false);
						} else {
							mGenericList.setFastScrollEnabled(true);
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after ) {
						// The cache stops its image loader before each edit.
						cachedViewData.stopImageLoader();
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count ) {
						// the filter value is sent after a short delay, coalescing quick edits
						if (notifier != null)
							notifier.setCharSequence(s);
						else {
							notifier = new TextChangeNotifier(s);
							notifier.start();
						}
						int filterId = cachedViewData != null ?	cachedViewData.getFilterIconId() : 0;
						boolean empty = (s == null || s.length() == 0);
						setEditTextIcons(searchBox, filterId, empty);
					}
				});			
				searchBoxETX.setVisibility(View.VISIBLE);
		
				// Right buttons join the action bar's custom view next to the search box. The box
				// loses its right margin and, when it had no params, takes the remaining width
				// with weight 1.
				if(cachedViewData.hasButtons(UIGenericViewData.EButtonsPosition.EBPRight.ordinal())){
					int hasButtonsOnTheLeft = cachedViewData.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPRight.ordinal());
					if (hasButtonsOnTheLeft > 0 && getSupportActionBar() != null) {
						LinearLayout actionView = (LinearLayout) getSupportActionBar().getCustomView();
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchBoxETX.getLayoutParams();
						if (params == null) {
							params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
						}
						params.rightMargin = 0;
						searchBoxETX.setLayoutParams(params);
						// add top buttons to action bar
						addTopButtonsToView(actionView, cachedViewData, EButtonsPosition.EBPRight.ordinal(), hasButtonsOnTheLeft);
						adjustToolbarRightInset();
					}
				}
				
				// do nothing if we already have the searchbox. e.g. when we return orientation to portrait
				if (searchView == null) {
					
					String filterText = null;
					String filterHint = null;
					int filterIconId = 0;
					boolean isEmpty = false;
					if (cachedViewData != null) {
						filterIconId = cachedViewData.getFilterIconId();
						filterText = cachedViewData.getFilter();
						filterHint = cachedViewData.getFilterHint();
					}
					if (filterText == null || filterText.length() == 0) {
						isEmpty = true;
					}
					setEditTextIcons(searchBoxETX, filterIconId, isEmpty);
					if (!isEmpty) {
						searchBoxETX.setText(filterText);
						if (filterHint != null && filterHint.length() > 0) {
							searchBoxETX.setHint(filterHint);
						}
					} else {
						searchBoxETX.setHint(filterHint);
					}		
		
					if (mGenericActivityTopContainer != null) {
						mGenericActivityTopContainer.addView(filterBar);
					}
				}
				
				// Focus is requested outside landscape only. A non-empty text gets its cursor
				// placed at the end.
				if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
					searchBoxETX.requestFocus();
				}
				if (searchBoxETX.getText() != null && !searchBoxETX.getText().toString().isEmpty()) {
					// place the cursor at the end of the text
					searchBoxETX.setSelection(searchBoxETX.getText().length());
				}
				setSearchBoxOnTouchListener(searchBoxETX);
			}
    	});
    	
    }
    
    /**
     * Posted to the UI handler. The bar becomes child 0 of the top container, which is the child
     * refreshTopDirectionsBar and updateExtraButtonState expect.
     */
    private void setTopDirectionsBar(){
    	GEMApplication.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				
				// add directions bar
		    	RelativeLayout directionsBar = (RelativeLayout) inflater.inflate(R.layout.generic_activity_directions_bar, null);
		
				// add routes view
				LinearLayout routeViewContainer = (LinearLayout)directionsBar.findViewById(R.id.directions_bar_route_view_container);
				
				RelativeLayout direcitonsRoutesView = getDirectionsRoutesView();
				routeViewContainer.addView(direcitonsRoutesView);
				
				// Below SDK 11 the routes view gets extra top padding of defaultPadding.
				if(android.os.Build.VERSION.SDK_INT < 11){
					int extraPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
					routeViewContainer.setPadding(0, extraPadding, 0, 0);
				}
		    	
				if(mGenericActivityTopContainer != null){
					mGenericActivityTopContainer.addView(directionsBar);
				}
			}
    	});
    }

    
    /**
     * True only in landscape, below SDK 11, when desiredScreenSize is false. setFieldImeOptions
     * then gives every directions field the search action.
     */
    private boolean isSearchImeOption(){
    	return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
    			&& android.os.Build.VERSION.SDK_INT < 11 && !desiredScreenSize()); 
    }
    
    @Override
    protected void listScrollChanged(int listScrollState) {
    	// The shadow goes away only when the list is idle and at its top, meaning it has no
    	// children or its first child's top is 0. A first child at top -12 keeps the shadow.
    	if (listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mGenericList!=null && 
    			(mGenericList.getChildCount() == 0 || (mGenericList.getChildAt(0) != null && mGenericList.getChildAt(0).getTop() == 0))) {
    		// at top elements
    		removeTopContainerShadow();
    	}
    	else {
    		//scrolling or not on top
    		addTopContainerShadow();
    	}
    }
    
    /**
     * Builds a new routes view from the cache. Departure and destination are always filled, while
     * via fields, extra buttons and the public-transport bar appear only when the cache reports
     * them. layoutTypePortrait is reset first because setDirectionsSwitchButton reads it.
     */
    private RelativeLayout getDirectionsRoutesView(){
    	layoutTypePortrait = false;
    	RelativeLayout directionsRoutesView = (RelativeLayout)getLayoutInflater().inflate(R.layout.directions_bar_route_view, null);
    	
    	if(directionsRoutesView != null){
    	
			ImageButton switchFieldsButton = (ImageButton)directionsRoutesView.findViewById(R.id.directions_bar_route_switch_button);
    		
    		DirectionsEditText departureField = null;
    		departureField = (DirectionsEditText)directionsRoutesView.findViewById(R.id.directions_bar_route_departure);

    		DirectionsEditText destinationField = null;
    		destinationField = (DirectionsEditText)directionsRoutesView.findViewById(R.id.directions_bar_route_destination);
    		
    		// set switch between departure and destination button
    		setDirectionsSwitchButton(switchFieldsButton);
    		
    		setRouteField(departureField, UIGenericViewData.TField.EFDeparture);
    		setRouteField(destinationField, UIGenericViewData.TField.EFDestination);
    		
    		ImageView departureFieldHintImage = (ImageView)directionsRoutesView.findViewById(R.id.gem_departure_hint);
    		ImageView destinationFieldHintImage = (ImageView)directionsRoutesView.findViewById(R.id.gem_destination_hint);
    		
    		// add hint images
    		setHintImage(departureFieldHintImage, UIGenericViewData.TField.EFDeparture);
    		setHintImage(destinationFieldHintImage, UIGenericViewData.TField.EFDestination);
    		
    		boolean hasVia1 = false, hasVia2 = false, hasDestinationExtraButton = false, hasVia1ExtraButton = false, hasVia2ExtraButton = false,
    				destinationExtraButtonEnabled = false, via1ExtraButtonEnabled = false, via2ExtraButtonEnabled = false;
    		boolean hasPTBar = false;
    		
    		// Without a cache every flag stays false, so only the two main fields are filled.
    		if(cachedViewData != null){
    			hasVia1 = cachedViewData.hasItem(UIGenericViewData.TField.EFVia1.ordinal());
        		hasVia2 = cachedViewData.hasItem(UIGenericViewData.TField.EFVia2.ordinal());
        		
        		hasDestinationExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFDestination.ordinal());
        		hasVia1ExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFVia1.ordinal());
        		hasVia2ExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFVia2.ordinal());
        		
        		destinationExtraButtonEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFDestination.ordinal());
        		via1ExtraButtonEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFVia1.ordinal());
        		via2ExtraButtonEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFVia2.ordinal());
        		
        		hasPTBar = cachedViewData.hasPTBar();
        		
        		if(departureField != null && !cachedViewData.isDirectionsFieldEnabled(UIGenericViewData.TField.EFDeparture.ordinal())){
        			departureField.disableField();
        		}
        		if(destinationField != null && !cachedViewData.isDirectionsFieldEnabled(UIGenericViewData.TField.EFDestination.ordinal())){
        			destinationField.disableField();
        		}
    		}
    		
    		if(hasVia1){
    			// 	 add via 1 container
        		View via1Container = directionsRoutesView.findViewById(R.id.directions_bar_route_via1_container);
        		if(via1Container != null){
        		
        			via1Container.setVisibility(View.VISIBLE);
        			
        			DirectionsEditText via1EditText = (DirectionsEditText)directionsRoutesView.findViewById(R.id.directions_bar_route_via1);
        			
        			setRouteField(via1EditText, UIGenericViewData.TField.EFVia1);
        			
        			ImageView via1FieldHintImage = (ImageView)directionsRoutesView.findViewById(R.id.gem_via1_hint);
        			setHintImage(via1FieldHintImage, UIGenericViewData.TField.EFVia1);
        			
        			if(hasVia1ExtraButton){
        				ImageView via1ExtraButton = (ImageView)directionsRoutesView.findViewById(R.id.gem_via1_extra_button);
        				if(via1ExtraButton != null){
        					via1ExtraButton.setVisibility(View.VISIBLE);
            				setExtraButtonImage(via1ExtraButton, UIGenericViewData.TField.EFVia1, via1ExtraButtonEnabled);
        				}
        			}
        				
        			// hasVia1 can only be true when the cache was non-null above. A disabled via
        			// field is cut off with an ellipsis at the end in left-to-right scripts and is
        			// not ellipsized otherwise.
        			if(via1EditText != null && !cachedViewData.isDirectionsFieldEnabled(UIGenericViewData.TField.EFVia1.ordinal())){
        				via1EditText.disableField();
        				
        				if(UIUtils.IS_LTR_SCRIPT){
        					via1EditText.setEllipsize(TextUtils.TruncateAt.END);
        				} else {
        					via1EditText.setEllipsize(null);
        				}
        			}
        		}
    		}
    		
    		if(hasVia2){
    			View via2Container = directionsRoutesView.findViewById(R.id.directions_bar_route_via2_container);
    			if(via2Container != null){
    			
	    			via2Container.setVisibility(View.VISIBLE);
	    			
	    			DirectionsEditText via2EditText = (DirectionsEditText)directionsRoutesView.findViewById(R.id.directions_bar_route_via2);
	    			setRouteField(via2EditText, UIGenericViewData.TField.EFVia2);
	    			
	    			ImageView via2FieldHintImage = (ImageView)directionsRoutesView.findViewById(R.id.gem_via2_hint);
	    			setHintImage(via2FieldHintImage, UIGenericViewData.TField.EFVia2);
	    			
	    			if(hasVia2ExtraButton){
	    				ImageView via2ExtraButton = (ImageView)directionsRoutesView.findViewById(R.id.gem_via2_extra_button);
	    				if(via2ExtraButton != null){
	    					via2ExtraButton.setVisibility(View.VISIBLE);
		    				setExtraButtonImage(via2ExtraButton, UIGenericViewData.TField.EFVia2, via2ExtraButtonEnabled);
	    				}
	    			}
    			}
    		}

			if(cachedViewData != null){
				ImageView destinationExtraButton = (ImageView)directionsRoutesView.findViewById(R.id.gem_destination_extra_button);
				if(destinationExtraButton != null){
					// The destination button is hidden whenever the cache reports none for it.
					if(hasDestinationExtraButton){
						destinationExtraButton.setVisibility(View.VISIBLE);
						setExtraButtonImage(destinationExtraButton, UIGenericViewData.TField.EFDestination, destinationExtraButtonEnabled);
					} else{
						destinationExtraButton.setVisibility(View.GONE);
					}
				}
			}
			
			if(hasPTBar){
				View ptBarView = directionsRoutesView.findViewById(R.id.directions_pt_bar_container);
				if(ptBarView != null){
					ptBarView.setVisibility(View.VISIBLE);
					
					ImageView leftIcon = (ImageView)ptBarView.findViewById(R.id.directions_pt_bar_left_icon);
					ImageView rightIcon = (ImageView)ptBarView.findViewById(R.id.directions_pt_bar_right_icon);
					TextView descriptionText = (TextView)ptBarView.findViewById(R.id.directions_pt_bar_description_text);
					
					// An icon becomes clickable only when the cache supplies a bitmap for it.
					if(leftIcon != null){
						Bitmap leftBmp = cachedViewData.getPTBarLeftIcon();
						if(leftBmp != null){
							leftIcon.setImageBitmap(leftBmp);
							leftIcon.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									cachedViewData.onPushPTBarLeftButton();
								}
							});
						}
					}
					
					if(rightIcon != null){
						Bitmap rightBmp = cachedViewData.getPTBarRightIcon();
						if(rightBmp != null){
							rightIcon.setImageBitmap(rightBmp);
							rightIcon.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									cachedViewData.onPushPTBarRightButton();
								}
							});
						}
					}
					
					if(descriptionText != null){
						descriptionText.setText(cachedViewData.getPTBarDescriptionText());
					}
				}
			}
    	}
    	
    	return directionsRoutesView;
    }
    
    /**
     * Posted to the UI handler. Each button's id is its index, for example 0, 1 and 2 for three
     * buttons. The click handler passes that id to onPushButton, and updateBottomButton finds
     * buttons by it. Dialogs use the inner buttons container and give each button weight 1, so
     * they share the width equally.
     */
    private void setBottomButtons(final int nButtonsCount){
    	GEMApplication.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				final int position = EButtonsPosition.EBPBottom.ordinal();
				boolean insideAlertDialog = activityStyle == TViewStyle.EVSDialog ? true : false;
				LinearLayout container = mGenericActivityBottomContainer;
				if (insideAlertDialog) {
					container = (LinearLayout) mGenericActivityBottomContainer
							.findViewById(R.id.generic_activity_bottom_container_buttons);
				}

				// A count of 0 or a missing container hides the bottom container.
				if (nButtonsCount > 0 && container != null) {
					container.removeAllViews();

					for (int i = 0; i < nButtonsCount; i++) {
						Button button = null;
						if (insideAlertDialog) {
							LayoutInflater inflater = LayoutInflater.from(GenericActivity.this);
							button = (Button) inflater.inflate(R.layout.gem_alert_dialog_button, null);
						} else {
							button = new Button(getBaseContext());
						}
						if (button != null) {
							button.setId(i);
							button.setText(cachedViewData.getButtonLabel(position, i));
							button.setEnabled(cachedViewData.isButtonEnabled(position, i));
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									genericButtonClicked(position, v.getId());
								}
							});

							if (insideAlertDialog) {
								LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
										1);
								button.setLayoutParams(params);
							}
							container.addView(button);
						}
					}
					mGenericActivityBottomContainer.setVisibility(View.VISIBLE);
				} else {
					mGenericActivityBottomContainer.setVisibility(View.GONE);
				}
			}
		});
    }

    
    private void setDirectionsSwitchButton(ImageButton button) {
    	if(button == null)
    		return;
    	
    	// The icon scale depends on the layout mode. The icon is turned 90 degrees when the
    	// natural device orientation is 0 and the layout is not portrait.
    	int switchButtonFraction = layoutTypePortrait ? R.fraction.gem_direction_switch_portrait_button_icon : R.fraction.gem_direction_switch_button_icon;
    	float scale = getResources().getFraction(switchButtonFraction, 1, 1);
    	
    	boolean rotateIcon = false;
    	if ( getNaturalDeviceOrientation() == 0 && !layoutTypePortrait) {
    		rotateIcon = true;
    	}

    	Bitmap bitmap = cachedViewData.getSwitchFieldsButtonIcon(scale);
    	if (rotateIcon) {
    		// Crops a square of iconSize from the top-left and rotates it. For example, a size of
    		// 48 with scale 0.75 gives 36. When iconSize is 0 or wider than the bitmap, rotated
    		// stays null.
    		int iconSize = (int) (UIUtils.IconSizes.genericButtonIcon.size * scale);
    		Bitmap rotated = null;
    		if ( bitmap == null ) {
    			rotated = UIUtils.getTransparentBitmap(iconSize, iconSize);
    		}
    		else if ( iconSize > 0 && iconSize <= bitmap.getWidth() ) {
    			Matrix matrix = new Matrix();
    			matrix.postRotate(90);
    			rotated = Bitmap.createBitmap(bitmap, 0, 0, iconSize, iconSize, matrix, true);
    		}
    		button.setImageDrawable(new BitmapDrawable(rotated));
    	}
    	else {
    		if ( bitmap == null ) {
    			bitmap = UIUtils.getTransparentBitmap(UIUtils.IconSizes.genericButtonIcon.size, UIUtils.IconSizes.genericButtonIcon.size);
    		}
			button.setImageDrawable(new BitmapDrawable(bitmap));
    	}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				switchFieldsButtonClicked();
			}
		});
    }
    
    /**
     * The field's id becomes its TField ordinal. This id is what setFieldImeOptions reads and what
     * refreshFieldValue, requestFocus and enableField use to find it, so it is set before anything
     * else.
     */
    private void setRouteField(DirectionsEditText editText, UIGenericViewData.TField fieldId) {
		editText.setId(fieldId.ordinal());
	    setFieldImeOptions(editText);
	    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Search hides the keyboard unless desiredScreenOrientationAndSize holds. Go
	            // submits to the cache. For next, returning false lets the default focus move
	            // happen, and true blocks it when the cache says no next field exists.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	if(!desiredScreenOrientationAndSize()){
	            		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            		if(imm != null){
	            			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	            		}
	            	}
	            	return true;
	            } else if (actionId == EditorInfo.IME_ACTION_GO) {
	            	if(cachedViewData != null){
	            		cachedViewData.onPushKeyboardSubmitButton();
	            	}
	            	return true;
	            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
	            	if(cachedViewData != null){
	            		return !cachedViewData.canMoveToNextField();
	            	}
	            }
	            return false;
	        }
	    });
	    
	    String fieldText;
	    
	    // The field chosen for the current location shows the location text in its special state.
	    // Every other field gets its hint and stored text.
	    if(cachedViewData.getFieldForCurrentLocation() == fieldId){
	    	fieldText = cachedViewData.getCurrentLocationText();
	    	editText.setFieldInCurrentLocationState();
	    } else{
	    	editText.setHint(cachedViewData.getFieldHint(fieldId.ordinal()));
	    	fieldText = cachedViewData.getFieldText(fieldId.ordinal());
	    }
	    
		if(fieldText != null && fieldText.length() > 0){
			editText.setText(fieldText);
		}
		
		// The cache itself listens to text and focus changes of every route field.
		editText.addTextChangedListener(cachedViewData);
		editText.setOnFocusChangedListener(cachedViewData);
		
		editText.setOnTouchListener((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		
		// Only the cache's focused field takes focus and shows or keeps the keyboard.
		if(cachedViewData.getFocusedField() == fieldId){
			editText.requestFocus();
			if (forceKeyboard) {
				forceSoftKeyboard(editText);
			} else {
				setKeyboardVisibilityState(editText);				
			}
		}
	}

	public void setHintImage(ImageView fieldImageView, UIGenericViewData.TField fieldId){
    	if(cachedViewData == null || fieldImageView == null){
    		return;
    	}
    	
    	// Without a bitmap the view keeps whatever image it already had.
    	Bitmap bitmap = cachedViewData.getFieldHintIcon(fieldId.ordinal());
    	if ( bitmap != null ) {
    		fieldImageView.setImageBitmap(bitmap);
    		fieldImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	}
    }
    
    public void setExtraButtonImage(ImageView extraButtonImageView, final UIGenericViewData.TField fieldId, boolean enabled){
    	if(cachedViewData == null || extraButtonImageView == null){
    		return;
    	}
    	
    	Bitmap bitmap = cachedViewData.getExtraButtonIcon(fieldId.ordinal());
    	if ( bitmap != null ) {
    		extraButtonImageView.setImageBitmap(bitmap);
    		extraButtonImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    		
			// A disabled button is greyed and has its click listener removed. An enabled one has
			// the grey cleared and reports its field ordinal when tapped.
			if(!enabled){
				extraButtonImageView.setColorFilter(Color.DKGRAY);
				extraButtonImageView.setOnClickListener(null);
			} else{
				extraButtonImageView.setColorFilter(null);
				
				extraButtonImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cachedViewData.onPushExtraButton(fieldId.ordinal());
					}
				});
			}
    	}
    }
    
    @Override public void setFieldImeOptions(final EditText editText) {
    	
    	// Only directions fields get special actions: search on small old landscape screens, go on
    	// the destination field and next on the others. The base method always runs afterwards.
    	if(hasDirectionsField){
    		int imeOptions;
    		if (isSearchImeOption()) {
    			imeOptions = EditorInfo.IME_ACTION_SEARCH;
    		} else if (editText.getId() == UIGenericViewData.TField.EFDestination.ordinal()) {
    			imeOptions = EditorInfo.IME_ACTION_GO;
    		}
    		else {
    			imeOptions = EditorInfo.IME_ACTION_NEXT;
    		}
    		editText.setImeOptions(imeOptions);
    	} 
    	super.setFieldImeOptions(editText);
    }
    
    private void genericButtonClicked(final int nPosition, final int nTag) {
    	cachedViewData.onPushButton(nPosition, nTag);
    }
    
    private void genericFilterBarButtonClicked(final int nTag) {
    	cachedViewData.onPushFilterBarButton(nTag);
    }
    
    private boolean genericKeyboardSubmitButtonClicked() {
    	return cachedViewData.onPushKeyboardSubmitButton();
    }
    
    private void switchFieldsButtonClicked() {
    	cachedViewData.onPushSwitchFieldsButton();
    }
    
    /**
     * Null when no activity for the view id is registered.
     */
    public static GenericActivity getInstance(final long viewId) {
    	return instancesMap.get(viewId);
    }
    
    /*
     * 	********************* MVC ********************* 
     */
    
    public void reloadData(final CachedViewData cashedData) {
    	// Does nothing unless the list, adapter, data and updated data all exist. It builds a
    	// temporary adapter with one optional header and one row adapter per chapter, then moves
    	// those adapters into the live adapter. For example, two chapters titled "" and "B"
    	// without grouping give [rows0, header1, rows1].
    	if (cashedData == null || mGenericList == null || adapter == null || data == null
    			|| cashedData.getUpdatedData() == null)
    		return;
    	
    	headerLoaded = false;
    	
    	// enable or disable dragging when the move capability has changed
    	if ( (mGenericList instanceof DragListView) && (adapter instanceof MoveAdapter) ) {
    		// The drag listeners are switched only when the move capability changes.
    		boolean canMoveNewItems  = data.canMoveItems();
    		if ( canMoveNewItems != canMoveItems) {
    			canMoveItems = canMoveNewItems;
    			DragListView list = (DragListView) mGenericList;
    			if ( canMoveItems ) {
    				list.setDropListener((MoveAdapter) adapter);
    				list.setFloatViewManager(sectionController);
    				list.setOnTouchListener(sectionController);    			
    			}
    			else {
    				list.setDropListener(null);
    				list.setFloatViewManager(null);
    				list.setOnTouchListener(null);
    			}  			
    		}  		
    	}
    	
    	MergeAdapter tmpAdapter = new MergeAdapter();
    	
    	if (cashedData.getUpdatedData() != null) {
    		for (int i = 0; i < cashedData.getUpdatedData().getChaptersCount(); i++) {
    			CustomAdapter ca = new CustomAdapter(this, cashedData, i, hasStatusIValue, groupedStyle, ThemeManager
						.areNightColorsSet());
    			String tmpTitle = cashedData.getUpdatedData().getChapterTitle(i);
    			// Grouped lists get a header even for an empty title.
    			if (tmpTitle.length() > 0 || groupedStyle){
    				tmpAdapter.addAdapter(new CustomHeaderAdapter(this, tmpTitle, groupedStyle, cashedData, i));
    			}
    			tmpAdapter.addAdapter(ca);
    		}
    	}
    	
    	if (cashedData.getUpdatedData() != null) {
    		mGenericList.setFastScrollEnabled(cashedData.getUpdatedData().getSupportFastScroll()
    				&& cashedData.getUpdatedData().getIsFastScrollEnabled());
    	}
    	
    	adapter.removeData();
        
    	// The updated data is read from the parameter before the field's copy is cleared. When
    	// both are the same object, reversing these two steps would pass null.
    	cachedViewData.updateCachedData(cashedData.getUpdatedData());
        cachedViewData.clearUpdatedData();
        
        adapter.addAllData(tmpAdapter);
        adapter.notifyDataSetChanged();

        // Records the merged positions of the headers. SectionController uses them to refuse drags
        // that start on a header and to keep a dragged row between its headers.
        if (sectionController != null) {
        	sectionController.clearSections();
        	for (int p = 0; p < adapter.getCount(); p++) {
        		if (adapter.getAdapter(p) instanceof CustomHeaderAdapter) sectionController.addSectionPosition(p);
        	}
        }

        // Emptied after its adapters were handed to the live adapter. The layout refresh then
        // rebuilds the header, since headerLoaded was cleared.
        tmpAdapter.removeData();
        refreshGenericListLayoutParams();
    }
    
    /**
     * Posted to the UI thread. It finds the field by its ordinal id inside the routes container
     * and does nothing when the bar or field is missing.
     */
    public void refreshFieldValue(final int fieldId) {
		AppUtils.postOnUIThread(() -> {

			if (mGenericActivityTopContainer == null)
				return;
		
			LinearLayout layoutContainer = (LinearLayout) mGenericActivityTopContainer
					.findViewById(R.id.directions_bar_route_view_container);
			if (layoutContainer == null)
				return;

			EditText fieldEditText = (EditText) layoutContainer.findViewById(fieldId);
			if (fieldEditText == null)
				return;

			String fieldText;

			if (cachedViewData.getFieldForCurrentLocation().ordinal() == fieldId) {
				((DirectionsEditText) fieldEditText).inCurrentLocation(true);
				fieldText = cachedViewData.getCurrentLocationText();
			} else {
				((DirectionsEditText) fieldEditText).inCurrentLocation(false);
				fieldText = cachedViewData.getFieldText(fieldId);
			}

			// indicate that text was reset programmatically
			((DirectionsEditText) fieldEditText).setRefreshText(true);

			// An empty value clears the text and shows the field's hint.
			if (fieldText != null && fieldText.length() > 0) {
				fieldEditText.setText(fieldText);
			} else {
				fieldEditText.setText("");
				fieldEditText.setHint(cachedViewData.getFieldHint(fieldId));
			}
    });
    }
    
    /**
     * Same lookup as refreshFieldValue. It only moves focus.
     */
    public void requestFocus(final int fieldId) {
    	
    	AppUtils.postOnUIThread(() -> {
    	
        	if (mGenericActivityTopContainer == null)
        		return;
        
	        LinearLayout layoutContainer = (LinearLayout)mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
	        if (layoutContainer == null)
	        	return;
	        
	        EditText view = (EditText)layoutContainer.findViewById(fieldId);
	        if (view == null)
	        	return;
	    
	        view.requestFocus();
    	});
    }
    
    /**
     * Only DirectionsEditText fields react. Other views found under the id are left alone.
     */
    public void enableField(final int fieldId) {
		AppUtils.postOnUIThread(() -> {

			if (mGenericActivityTopContainer == null)
				return;

			LinearLayout layoutContainer = (LinearLayout) mGenericActivityTopContainer
					.findViewById(R.id.directions_bar_route_view_container);
			if (layoutContainer == null)
				return;

			View fieldEditView = layoutContainer.findViewById(fieldId);
			if (fieldEditView == null)
				return;

			if (fieldEditView instanceof DirectionsEditText) {
				((DirectionsEditText) fieldEditView).enableField();
			}
		});
    }
    
    public void disableField(final int fieldId) {
    	AppUtils.postOnUIThread(() -> {
    	
        	if (mGenericActivityTopContainer == null)
        		return;
        
	        LinearLayout layoutContainer = (LinearLayout)mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
	        if (layoutContainer == null)
	        	return;
	        
	        View fieldEditView = layoutContainer.findViewById(fieldId);
			if (fieldEditView == null)
				return;
	        
			if (fieldEditView instanceof DirectionsEditText) {
				((DirectionsEditText) fieldEditView).disableField();
			}
    	});
    }
   
    /**
     * Posted to the UI thread. Bottom buttons are changed here, and every other position goes to
     * updateTopButton.
     */
    public void updateButton(final int position, final int buttonId) {
    	AppUtils.postOnUIThread(() -> {
    		if ( position == EButtonsPosition.EBPBottom.ordinal() ) {
    			updateBottomButton(buttonId);
    		}
    		else {
    			updateTopButton(cachedViewData, position, buttonId);
    		}
    	});
    }    

    /**
     * Finds the button by id, which setBottomButtons set to its index. findViewById also searches
     * the nested dialog container. Only the label is updated.
     */
    private void updateBottomButton(final int buttonId) {
    	
        if ( (mGenericActivityBottomContainer == null) ||
        		(mGenericActivityBottomContainer.getChildCount() <= 0) ) {
        	return;
        }

        final int nPosition  =  EButtonsPosition.EBPBottom.ordinal();
		if ( mGenericActivityBottomContainer.findViewById(buttonId) != null ) {
			((Button)mGenericActivityBottomContainer.findViewById(buttonId)).setText(cachedViewData.getButtonLabel(nPosition, buttonId));      
		}
    }
    
    /**
     * Right buttons are added to the action bar again, while other non-bottom positions are
     * updated in place.
     */
    public void updateAllButtons(final int position) {
    	if ( position == EButtonsPosition.EBPBottom.ordinal() ) {
    		updateAllBottomButtons();
    	}
    	else if ( position == EButtonsPosition.EBPRight.ordinal() ) {
    		addTopButtonsToActionBar(cachedViewData, hasDirectionsField);
    	}
    	else {
    		updateAllTopButtons(cachedViewData, position);
    	}	
    }
    
    /**
     * Every child of the container is treated as a Button, and each label comes from the child's
     * id.
     */
    private void updateAllBottomButtons() {
        if ( (mGenericActivityBottomContainer == null) ) {
        	return;
        }

        LinearLayout container = mGenericActivityBottomContainer;
        if (activityStyle == TViewStyle.EVSDialog) {
        	container = (LinearLayout) mGenericActivityBottomContainer.findViewById(R.id.generic_activity_bottom_container_buttons);
        }
        if (container == null) return;
        final int nViews = container.getChildCount();
        final int nPosition  = EButtonsPosition.EBPBottom.ordinal();
        
        for (int i=0; i < nViews; i++) {
        	View child =  container.getChildAt(i);
        	if ( child != null ) {
        		((Button)child).setText(cachedViewData.getButtonLabel(nPosition, child.getId()));
        	}
        }
    }
    
    public void updateSwitchButton() {
    	updateActionSwitch(cachedViewData);
    }
    
    /**
     * Outside directions mode this only marks the header as stale. It is rebuilt at the next
     * refreshGenericListLayoutParams.
     */
    public void updateHeader() {
    	
    	AppUtils.postOnUIThread(() -> {

			if (hasDirectionsField) {
				refreshTopDirectionsBar();
			} else {
				headerLoaded = false;
			}
    	});
    }
    
    /**
     * Only the destination field's extra button is handled. Other field ids change nothing.
     */
    public void updateExtraButtonState(final int fieldId) {
    	AppUtils.postOnUIThread(() -> {
	        
	        if(mGenericActivityTopContainer == null || cachedViewData == null){
	        	return;
	        }
    		
    		RelativeLayout directionsBarView = (RelativeLayout)mGenericActivityTopContainer.getChildAt(0);
    		if(directionsBarView != null){
    			LinearLayout routeViewContainer = (LinearLayout)directionsBarView.findViewById(R.id.directions_bar_route_view_container);
    			if (routeViewContainer == null) return;
    			
    			if(fieldId == UIGenericViewData.TField.EFDestination.ordinal()){
    				boolean hasDestinationExtraButton = false, destinationExtraButtonEnabled = false;
    				hasDestinationExtraButton = cachedViewData.hasExtraButton(UIGenericViewData.TField.EFDestination.ordinal());
    				destinationExtraButtonEnabled = cachedViewData.isExtraButtonEnabled(UIGenericViewData.TField.EFDestination.ordinal());
    				
    				ImageView extraButton = (ImageView)routeViewContainer.findViewById(R.id.gem_destination_extra_button);
    				if(extraButton != null){
    					if(hasDestinationExtraButton){
    						extraButton.setVisibility(View.VISIBLE);
    						setExtraButtonImage(extraButton, UIGenericViewData.TField.EFDestination, destinationExtraButtonEnabled);
    					} else{
    						extraButton.setVisibility(View.GONE);
    					}
    					
    					extraButton.invalidate();
    				}
    			}
    		}
	    });
	}
    
    private void updateButtonsAlignment(){
    	if (hasDirectionsField) {
			updateTopButtonsAlignment(cachedViewData, true);
		}
		else {
			updateTopButtonsAlignment(cachedViewData, false);
		}
    }

	/**
	 * The public map is cleared once the activity finishes.
	 */
	@Override
	public void finish() {
		super.finish();
		
		if ( map != null ) {
			map.clear();
		}
	}

	public HashMap<Long, CachedViewData> map = new HashMap<Long, CachedViewData>();

	/**
	 * Set in onCreate for dialog styles only, and read in onResume.
	 */
	boolean m_bStartMapRenderingOnResumeEvent;

	/**
	 * Whether the keyboard was forced visible at the last resume. It decides between forcing and
	 * restoring the keyboard later.
	 */
	private boolean forceKeyboard = false;

	private boolean isButtonBarPlacedOnTop;

	private boolean isThemable;

	/**
	 * ListView.getChildAt only covers rows that are currently laid out, so rows off screen add 0.
	 * For example, 50 items with 8 visible rows of 60 px each give 480.
	 */
	public int getTListHeight() {
		if ( mGenericList == null)
			return 0;

		int listHeight = 0;
		for (int i = 0; i < mGenericList.getCount(); i++) {
			listHeight += mGenericList.getChildAt(i) != null ? mGenericList.getChildAt(i)
					.getHeight() : 0;
		}
		
		return listHeight;
		}

	/**
	 * Drag behaviour for movable lists. mDivPos holds the header positions filled by reloadData,
	 * and mPos the row being dragged. A drag may start only in the handle strip at the row's end,
	 * and the floating row cannot leave its section.
	 */
	private class SectionController extends DragController {
		private int mPos;
		private ArrayList<Integer> mDivPos = new ArrayList<Integer>();
		private int origHeight = -1;
		private DragListView mDlv;
		private MoveAdapter mAdapter;

		public SectionController(DragListView dlv, MoveAdapter moveAdapter) {
			super(dlv, 0, 0, 0);
			setRemoveEnabled(false);
			mDlv = dlv;
			mAdapter = moveAdapter;
		}

		/**
		 * Returns -1 to refuse a drag. Headers are refused outright. The handle strip is the
		 * status icon plus the item's left padding, plus extraPadding when grouped. For example, a
		 * width of 1080 and a handle of 150 accept x > 930 in left-to-right scripts and x <= 150
		 * in right-to-left scripts.
		 */
		@Override
		public int startDragPosition(MotionEvent event) {
			if (mDlv != null && event != null) {
				int position = super.dragHandleHitPosition(event);
				if (mDivPos.contains(position)) {
					return -1;
				}
				int width = mDlv.getWidth();
				int extraPadding = 0;
				if (activityStyle == TViewStyle.EVSGrouped) {
					extraPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding);
				}
				// the drag handle is the status icon area at the end of the row
				int handleWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize)
						+ UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) + extraPadding;
				if (!UIUtils.IS_LTR_SCRIPT) {
					if ((int) event.getX() > handleWidth) {
						return -1;
					}
					return position;
				}
				if ((int) event.getX() > width - handleWidth) {
					return position;
				}
			}
			return -1;
		}

		@Override
		public View onCreateFloatView(int position) {
			if (mAdapter != null && mDlv != null) {
				mPos = position;
				// A new row view for the position, given the section handle background. 10000 is
				// the highest drawable level.
				View view = mAdapter.getView(position, null, mDlv);
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section));
				view.getBackground().setLevel(10000);
				return view;
			}
			return null;
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
			if (mDlv == null) {
				return;
			}
			int firstVisiblePosition = mDlv.getFirstVisiblePosition();
			int dividerHeight = mDlv.getDividerHeight();
			// Recorded only on the first drag callback.
			if (origHeight == -1) {
				origHeight = floatView.getHeight();
			}

			// find the section dividers around the dragged item
			Iterator<Integer> iterator = mDivPos.iterator();
			int topDivider = -1;
			int bottomDivider = Integer.MAX_VALUE;
			while (iterator.hasNext()) {
				int divPos = iterator.next();
				if (divPos < mPos && divPos > topDivider) {
					topDivider = divPos;
				} else if (divPos > mPos && divPos < Integer.MAX_VALUE) {
					bottomDivider = divPos;
					break;
				}
			}

			View topDividerView = null;
			View bottomDividerView = null;
			if (topDivider != -1) {
				// Positions are turned into child indices. A header that is off screen gives a
				// null view, and that side is then not limited.
				topDividerView = mDlv.getChildAt(topDivider - firstVisiblePosition);
			}
			if (bottomDivider != Integer.MAX_VALUE) {
				bottomDividerView = mDlv.getChildAt(bottomDivider - firstVisiblePosition);
			}

			// keep the floating view inside its section
			if (topDividerView != null) {
				// The row stays below the upper header plus one divider and above the lower
				// header, less one divider and the row's own height.
				int limit = topDividerView.getBottom() + dividerHeight;
				if (floatPoint.y < limit) {
					floatPoint.y = limit;
				}
			}
			if (bottomDividerView != null) {
				int limit = bottomDividerView.getTop() - dividerHeight - floatView.getHeight();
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

		@Override
		public void onDestroyFloatView(View floatView) {
		}
	}

	private class MoveAdapter extends MergeAdapter implements DragListView.DropListener {

		public MoveAdapter() {
		}
		
		/**
		 * Merged positions are turned into item indices. A drop on or from a header is ignored.
		 * The move is reported to the data and applied to the cache in chapter 0, and then the
		 * list is redrawn.
		 */
		@Override
		public void drop(int from, int to) {
			
			if ( from == to || data == null || cachedViewData == null ) return;
			Object fromItem = getItem(from);
			Object toItem = getItem(to);
			if ( !(fromItem instanceof CachedViewData.Item) || !(toItem instanceof CachedViewData.Item) ) return;
			int fromIndex = ((CachedViewData.Item) fromItem).index;
			int toIndex = ((CachedViewData.Item) toItem).index;
			// moves happen within the first chapter
			data.didChooseMoveAction(0, fromIndex, 0, toIndex);
			cachedViewData.moveItem(0, fromIndex, toIndex);
			notifyDataSetChanged();
		}
	}
	
	public boolean isButtonBarPlacedOnTop() {
		
		return isButtonBarPlacedOnTop;
	}
	
	public boolean shouldStartMapRenderingOnResumeEvent() {
		return m_bStartMapRenderingOnResumeEvent;
	}
	
	/**
	 * Creates the overlay once, sized by the smaller screen side, and later reuses it with new
	 * data. Nothing happens without the root view.
	 */
	public void setFilterView(UIGenericViewData filterViewData){
		if (mGenericActivityRootView != null){
			if (filterView == null) {
				filterView = new GEMFilterView(this, filterViewData, ThemeManager
						.areNightColorsSet(), Math.min(getScreenWidth(),
						getScreenHeight()));
				mGenericActivityRootView.addView(filterView);
			}
			else {
				filterView.setViewData(filterViewData);
				filterView.setVisibility(View.VISIBLE);
				filterView.invalidate();
			}
		}
	}
	
	/**
	 * setSelection scrolls the list so the given position is shown.
	 */
	public void scrollTo(int position){
		if(mGenericList != null){
			mGenericList.setSelection(position);
		}
	}
	
	/**
	 * Clears the search text before showing the new hint.
	 */
	public void didUpdateFilterHint(){
		if (cachedViewData != null) {
			EditText searchBox = (EditText) findViewById(R.id.gem_edit_text_search);
			if (searchBox != null) {
				String filterHint = cachedViewData.getFilterHint();
				searchBox.setText("");
				searchBox.setHint(filterHint);
			}
		}
	}

	public void didUpdateFilterIcon(){
		if (cachedViewData != null) {
			EditText searchBox = (EditText) findViewById(R.id.gem_edit_text_search);
			if (searchBox != null) {
				String filter = cachedViewData.getFilter();
				boolean isEmpty = (filter == null || filter.isEmpty()) ? true : false ;
				setEditTextIcons(searchBox, cachedViewData.getFilterIconId(), isEmpty);
			}
		}
	}
	
	/**
	 * Every exit path sets headerLoaded, so the header is built once until it is cleared again. A
	 * location-details header shows nothing. An update-maps header gets its own layout. Otherwise
	 * a row of header image buttons is built, and nothing is shown when there are none.
	 */
	private void loadHeader(){
		
		if(headerLoaded){
			return;
		}
			
		if(mGenericActivityTopContainer == null || data == null || cachedViewData == null){
			headerLoaded = true;
			return;
		}
		
		int nHeaderType = cachedViewData.getHeaderType();
		if(nHeaderType == UIGenericViewData.THeaderType.EHTLocationDetails.ordinal()){
			headerLoaded = true;
			return;
		}
		
		if(nHeaderType == UIGenericViewData.THeaderType.EHTUpdateMaps.ordinal()){
			LinearLayout rlContainer;
			
			rlContainer = (LinearLayout)this.getLayoutInflater().inflate(
					R.layout.generic_pager_top_header_new_maps,
					null, false);
			
			if(rlContainer != null){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				
				Button newMapsButton = (Button)rlContainer.findViewById(R.id.new_maps_button);
				if(newMapsButton != null){
					// The update-maps button is shown only for a non-empty label. Its top margin
					// is twice toolbar_padding plus xxPadding, and only an enabled button gets a
					// click listener.
					if(cachedViewData.getHeaderButtonLabel(0) != null && cachedViewData.getHeaderButtonLabel(0).length() > 0){
						newMapsButton.setVisibility(View.VISIBLE);
						newMapsButton.setText(cachedViewData.getHeaderButtonLabel(0));
						
						LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						buttonParams.topMargin = (UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding)*2) 
								+ UIUtils.getSizeInPixelsFromRes(R.dimen.xxPadding);
						newMapsButton.setLayoutParams(buttonParams);
						
						if(cachedViewData.headerButtonIsEnabled(0)){
							newMapsButton.setBackground(getResources().getDrawable(R.drawable.new_maps_button_background));
							newMapsButton.setTextColor(getResources().getColor(R.color.blue_color_new_design));
							newMapsButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									cachedViewData.didTapHeaderButton(0);
								}
							});
						} else{
							newMapsButton.setBackground(getResources().getDrawable(R.drawable.new_maps_button_background_disabled));
							newMapsButton.setTextColor(getResources().getColor(R.color.light_gray));
						}
					} else{
						newMapsButton.setVisibility(View.GONE);
					}
				}
				
				TextView headerTextView = (TextView)rlContainer.findViewById(R.id.header_text_view);
				if(headerTextView != null){
					String headerLabel = cachedViewData.getHeaderTitle();
					if(headerLabel != null && headerLabel.length() > 0){
						headerTextView.setVisibility(View.VISIBLE);
						headerTextView.setText(headerLabel);
					} else{
						headerTextView.setVisibility(View.GONE);
					}
				}
				
				// The top container is emptied first, so a rebuilt header replaces the old one.
				mGenericActivityTopContainer.removeAllViews();
				rlContainer.setLayoutParams(params);
				mGenericActivityTopContainer.addView(rlContainer);
			}
			
			headerLoaded = true;
			return;
		}
		
		int nButtonsCount = cachedViewData.getHeaderButtonsCount();
		if(nButtonsCount <= 0){
			headerLoaded = true;
			return;
		}
		
		int buttonsAlignment = cachedViewData.getHeaderButtonsAlignment();
		
		boolean alignLeft = false;
		if(buttonsAlignment == UIGenericViewData.THeaderButtonsAlignment.EHBALeft.ordinal()){
			alignLeft = true;
		}

		RelativeLayout rlContainer;
		
		if(alignLeft){
			rlContainer = (RelativeLayout)this.getLayoutInflater().inflate(
					R.layout.generic_list_header_scroll_view,
					null, false);
		} else{
			rlContainer = (RelativeLayout)this.getLayoutInflater().inflate(
					R.layout.generic_list_header_view,
					null, false);
		}
		
		if(rlContainer == null){
			headerLoaded = true;
			return;
		}
		
		LinearLayout llContainer = (LinearLayout)rlContainer.findViewById(R.id.header_horizontal_container);
		if(llContainer == null){
			headerLoaded = true;
			return;
		}
		
		LinearLayout.LayoutParams llParams;
		
		// Left alignment uses the scrolling layout with fixed-size icons and side margins.
		// Otherwise each icon takes an equal share through weight 1. All icons share one params
		// object.
		if(alignLeft){
			llParams = new LinearLayout.LayoutParams(UIUtils.IconSizes.headerContentImage.size, UIUtils.IconSizes.headerContentImage.size);
			int inPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
			llParams.setMargins(inPadding, 0, inPadding, 0);
		} else{
			llParams = new LinearLayout.LayoutParams(UIUtils.IconSizes.headerContentImage.size, UIUtils.IconSizes.headerContentImage.size, 1);
		}
		llParams.gravity = Gravity.CENTER_VERTICAL;
			
		for(int i = 0; i < nButtonsCount; i++){
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(cachedViewData.getHeaderButtonImage(i));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(llParams);
			
			final int btnIndex = i;
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cachedViewData.didTapHeaderButton(btnIndex);
				}
			});
			
			llContainer.addView(imageView);
		}
		
		// The row's minimum height is the header icon size plus sliderCompatPadding.
		llContainer.setMinimumHeight(UIUtils.IconSizes.headerContentImage.size + UIUtils.SliderHeights.sliderCompatPadding.size);

		mGenericActivityTopContainer.removeAllViews();
		mGenericActivityTopContainer.addView(rlContainer);
		
		// With one button the whole header area acts as that button.
		if(nButtonsCount == 1){
			rlContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					cachedViewData.didTapHeaderButton(0);
				}
			});
		}
		
		headerLoaded = true;
	}
}
