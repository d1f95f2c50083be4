/*
 * Shows a list screen described by a UIGenericViewData passed in the intent, either as an
 * ExpandableListView backed by ExpandableListAdapter or, once reloadData runs for a non-expandable
 * view, as a flat ListView whose per-chapter adapters are merged into one MergeAdapter. onCreate
 * reads the intent extras, wraps the data in a CachedViewData, registers it and the adapter with
 * JNI_Callbacks under the view id, then sets up list, header and filter bar. onResume re-links the
 * cached data to this activity and refreshes it, and onDestroy unregisters and releases it. A
 * static map keyed by view id lets other code reach the live instance through getInstance. List
 * and filter-bar setup is posted to the application's UI handler, so it runs after the calling
 * method has returned.
 */
package com.R66.android.mvc;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.logging.R66Log;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.MergeAdapter;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GenericExpandableListActivity extends R66GenericActivity
{
    /**
     * Live activities keyed by view id. onCreate puts this instance, and onDestroy removes the
     * entry only while it still points to this instance, so an older activity being destroyed
     * cannot drop a newer one for the same view id.
     */
    static Map<Long, GenericExpandableListActivity> instancesMap = new HashMap<Long, GenericExpandableListActivity>();

    private long mViewId;
    private LinearLayout mGenericActivityTopContainer;

    /**
     * View description from the intent; when it is null onCreate stops early and most later
     * methods do nothing.
     */
    UIGenericViewData data;
    CachedViewData cachedViewData;
    boolean hasStatusIValue;
    /**
     * List used by the expandable layout; m_GenericList below is the flat list that reloadData
     * creates for non-expandable views.
     */
    ExpandableListView mGenericList;
    ExpandableListAdapter adapter;
    
    ListView m_GenericList;
    MergeAdapter mergeAdapter;
    /**
     * Chapter and item index of the last long-pressed row, recorded by the flat list's long-click
     * listener.
     */
    int selectedChapter = 0;
    int selectedItem = 0;
    /**
     * Guards loadHeader so header buttons are built only once; updateHeader and the layout switch
     * in reloadData reset it to false.
     */
    boolean headerLoaded = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Without an SD card or an initialized engine only super.onCreate runs, which Android
    	// requires; no fields are set, so the null checks elsewhere in the class handle this empty
    	// state.
    	if(!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
            super.onCreate(savedInstanceState);
            return;
        }

        // The "r66.viewId" extra carries the whole serialized view description, not a number.
        data = (UIGenericViewData)getIntent().getSerializableExtra("r66.viewId");
        hasStatusIValue = getIntent().getBooleanExtra("hasStatusIValue", false);
    	
    	// Defaults to -1 when the starter passed no activity id.
    	long activityId = getIntent().getLongExtra("r66.activityId", -1);

        if(data == null) {
        	super.onCreate(savedInstanceState);
        	return;
        }

        // A bundle is created when there is no saved state so the style ordinal can always be
        // stored under "r66.activity.type" before it is handed to super.onCreate.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putInt("r66.activity.type", data.getStyleType().ordinal());
        
        cachedViewData = new CachedViewData(data, hasStatusIValue, false);
        
        // Both flags are assigned before super.onCreate, so they already hold this view's values
        // during the base class's creation.
        m_bSupportsFiltering = cachedViewData.supportsFiltering();
        
        m_bGroupedStyle = data.getStyleType() == UIGenericViewData.TViewStyle.EVSGrouped;

        super.onCreate(savedInstanceState);

        addActivityToStack(activityId, this);

        instancesMap.put(data.getViewId(), this);
        setContentView(R.layout.generic_expandable_activity);
        
        mGenericList = (ExpandableListView)findViewById(R.id.generic_activity_expandable_list);
        mViewId = data.getViewId();
        adapter = new ExpandableListAdapter(getBaseContext(), cachedViewData);
        addTitleToActionBar(cachedViewData.getTitle());
        // Native callbacks look these objects up by view id; onDestroy unregisters them only if
        // the registry still holds this instance's cached data.
        JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
        JNI_Callbacks.registerExpandableAdapter(mViewId, adapter);
        // Posted to the UI handler, so the adapter is attached after onCreate returns.
        setGenericListView();    
        
        mGenericActivityTopContainer = (LinearLayout)findViewById(R.id.generic_activity_top_bar_container);
        
        // The top container may be missing from the layout, in which case header and filter bar
        // are not set up at all.
        if(mGenericActivityTopContainer != null){
        	setTopAndBottomContainers();
        }        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Same guard as onCreate; super.onResume has already run because Android requires it.
        if(!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) return;
        
        if (cachedViewData!=null) {
			cachedViewData.setActivity(this);
		
			// Expandable views reload and fold any pending updated data into the cache at once;
			// flat views reload only when no chapters are cached yet, because their updates arrive
			// through reloadData(CachedViewData).
			if(data!=null && data.isExpandable()){
				cachedViewData.reloadData();
				cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
            	cachedViewData.clearUpdatedData();			
			}
			else if(cachedViewData.getChaptersCount()==0) {
				cachedViewData.reloadData();
			}
        }
        
        if(data!=null && data.isExpandable()){
        	if(adapter!=null){
        		adapter.notifyDataSetChanged();
        	}
        }
        else if (mergeAdapter!=null) {
    		mergeAdapter.notifyDataSetChanged();
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (cachedViewData!=null) {
    		// Another activity for the same view id may have registered its own cached data since;
    		// unregistering only on identity match keeps that newer registration intact.
    		if(cachedViewData==JNI_Callbacks.getCachedViewData(mViewId)){
    			JNI_Callbacks.unregisterMapCachedViewData(mViewId);
                JNI_Callbacks.unregisterExpandableAdapter(mViewId);
    		}
    		
			// notifyCloseView and startDestroyActivityTimer come from the base class; the timer
			// starts only when the close notification returns true.
			if(notifyCloseView()){
    			startDestroyActivityTimer();
    		}
    		
    		cachedViewData.releaseMVC();
            cachedViewData.setActivity(null);
		}   
    	
        if(data != null && instancesMap.get(data.getViewId()) == this) {
            instancesMap.remove(data.getViewId());
        }
    	
    	removeActivityFromStack(this);
    }
    
	@Override
    public void destroyActivity() {
        // The close notification goes out only when no live activity for this view id remains in
        // the map, so a replacement instance keeps the view open.
        if(cachedViewData!=null && instancesMap.get(cachedViewData.getViewId())==null) {
        	cachedViewData.notifyCloseView();
        }
    }
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Back, Menu and Search are passed to the cached data as THardwareButton ordinals; the key
    	// is consumed only when that call returns true, otherwise the default handling runs.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal())) return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_MENU){
    		if(onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal())) return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_SEARCH){
    		if(onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal())) return true;
    	}

        return super.onKeyUp(keyCode, event);
    }
	
	private boolean onHardwareButtonPressed(int buttonIndex){
        if(cachedViewData!=null){
        	return cachedViewData.onHardwareButtonPressed(buttonIndex);
        }
        return false;
    }
    
    public static GenericExpandableListActivity getInstance (long viewId) {
        return instancesMap.get(viewId);
    }	

	private void setGenericListView() {
		// Runs later on the UI thread; the null check inside covers an activity that stopped early
		// in onCreate.
		R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
            	if(mGenericList == null)
            		return;

            	// Fast scroll is turned on only when the view both supports it and has it enabled.
            	if(cachedViewData != null && cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled())
            		mGenericList.setFastScrollEnabled(true);
            	else
            		mGenericList.setFastScrollEnabled(false);
                
            	mGenericList.setAdapter(adapter);
		         
            	// Returning true consumes the child click; the tap is forwarded with the group and
            	// child positions as chapter and item indexes.
            	mGenericList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
					@Override
					public boolean onChildClick(
							ExpandableListView parent, View v,
							int chapterIndex, int itemIndex, long id) {        	
						R66Log.debug(this, "GenericExpandableListActivity.setOnChildClickListener(): onTap, chapter = " + chapterIndex + " | item = " + itemIndex);
						if(cachedViewData != null)
							cachedViewData.onTap(chapterIndex, itemIndex);
						return true;
					}
                });
				// Restores each chapter's expanded or collapsed state, with group position i equal
				// to chapter i.
				if(data != null){
					for(int i=0;i<data.getChaptersCount();i++){
						if(data.isChapterExpanded(i))
							mGenericList.expandGroup(i);
						else
							mGenericList.collapseGroup(i);
					}
				}
            }
		});
	}

	/**
	 * searchBoxET is the action-bar search box; when it is null a filter bar is inflated and its
	 * own box is used, and the bar is added to the top container further down.
	 */
	private void setTopFilterBar(final EditText searchBoxET) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
	        public void run() {
	        	LayoutInflater inflater = getLayoutInflater();
	
				RelativeLayout filterBar = (RelativeLayout)inflater.inflate(R.layout.generic_activity_filtering_bar, null, false);
				
				EditText searchBox = searchBoxET;
	
				if(searchBox==null && filterBar!=null)
					searchBox = (EditText) filterBar.findViewById(R.id.filter_bar_search_box);
				
				if(searchBox==null) return;

				final EditText filterBox = searchBox;

				searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// For a key event other than ACTION_DOWN, Enter is consumed without
						// submitting, so a single Enter press submits once, on the down event.
						if (event!=null) {
							if( event.getAction() != KeyEvent.ACTION_DOWN ){
								return (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
							}
						}
						// Submits for the IME search action, for a null event (a soft-keyboard
						// action), or for Enter down; the null check comes before getKeyCode so a
						// null event never reaches it. The keyboard is hidden only when the submit
						// callback returns true.
						if ( (actionId == EditorInfo.IME_ACTION_SEARCH)
								|| event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
							if(genericKeyboardSubmitButtonClicked()){
					            // hide virtual keyboard
								InputMethodManager inputManager = (InputMethodManager)GenericExpandableListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								if( inputManager != null && v!=null) 
				    	            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
							return true;
						}
						return false;
			        }
			    });
				
				// Debounces filtering. Typing "a" then "b" within 100 ms: "a" creates a notifier
				// and posts it with a 100 ms delay, "b" only swaps its text, and when it runs it
				// sends "ab" once and clears notifier, so the next change starts a new delay.
				class TextChangeListener implements TextWatcher{
					private TextChangeNotifier notifier = null;

					// forwards the filter value after a short delay
					class TextChangeNotifier implements Runnable {
						private CharSequence charSequence;
						
						TextChangeNotifier(CharSequence cs) {
							charSequence = cs;
						}

						public void setCharSequence(CharSequence cs) {
							this.charSequence = cs;
						}

						@Override
						public void run() {
							// The text is converted only now, so it reflects the sequence last
							// passed to setCharSequence.
							cachedViewData.didChangeFilterValue(charSequence.toString());
							notifier = null;
						}

						public void start(){
							R66Application.getInstance().getUIHandler().postDelayed(this, 100);
						}
					}
					
					/**
					 * The image loader is stopped before each edit.
					 */
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
						cachedViewData.stopImageLoader();
					}
	
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if(notifier != null) {
							notifier.setCharSequence(s);
						} else {
							notifier = new TextChangeNotifier(s);
							notifier.start();
						}
						// The refresh icon is shown only while the box is empty.
						int iconId = cachedViewData!=null ? cachedViewData.getFilterIconId() : 0;
						boolean showRefreshIcon = s==null || s.length()==0;
						setEditTextIcons(filterBox, iconId, showRefreshIcon);
					}
	
					/**
					 * Reapplies the same fast-scroll rule as setGenericListView after each edit.
					 */
					public void afterTextChanged(Editable s) {			
						if(mGenericList == null)
							return;

						if(!cachedViewData.supportFastScroll() || !cachedViewData.isFastScrollEnabled())
							mGenericList.setFastScrollEnabled(false);
						else
							mGenericList.setFastScrollEnabled(true);
					}		
				}
				searchBox.addTextChangedListener(new TextChangeListener());
				
				searchBox.setVisibility(View.VISIBLE);
				
				// Right-positioned buttons go into the action bar's custom view beside the search
				// box; a box without layout params gets width 0 and weight 1 so it fills the space
				// the buttons leave.
				if(cachedViewData.hasButtons(UIGenericViewData.EButtonsPosition.EBPRight.ordinal())){
					int buttonsCount = cachedViewData.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPRight.ordinal());
					if(buttonsCount>0 && getSupportActionBar() != null){
						LinearLayout toolbarContainer = (LinearLayout)getSupportActionBar().getCustomView();
						LinearLayout.LayoutParams searchBoxParams  = (LinearLayout.LayoutParams)searchBox.getLayoutParams();
						if(searchBoxParams==null){
							searchBoxParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
						}
						searchBoxParams.rightMargin = 0;
						searchBox.setLayoutParams(searchBoxParams);
						addTopButtonsToView(toolbarContainer, cachedViewData, UIGenericViewData.EButtonsPosition.EBPRight.ordinal(), buttonsCount);
						adjustToolbarRightInset();
					}
				}
				
				// Only the inflated filter bar needs its icon, text and hint set here; existing
				// filter text is shown, otherwise the hint.
				if(searchBoxET==null){				
					int iconRef = 0;
					String text = null;
					String hint = null;
					boolean showRefreshIcon = false;
					if(cachedViewData!=null) {
						iconRef = cachedViewData.getFilterIconId();
						text = cachedViewData.getFilter();
						hint = cachedViewData.getFilterHint();
					}

					showRefreshIcon = text==null || text.length()==0;

					setEditTextIcons(searchBox, iconRef, showRefreshIcon);
					
					if(!showRefreshIcon){
						searchBox.setText(text);
						if(hint!=null && hint.length()>0)
							searchBox.setHint(hint);
					}
					else
						searchBox.setHint(hint);
					
					// Making the container visible matters because setTopAndBottomContainers hides
					// it when the view has no header.
					mGenericActivityTopContainer.addView(filterBar);
					mGenericActivityTopContainer.setVisibility(View.VISIBLE);
				}
				// With existing text the caret is moved to the end in both orientations, but the
				// keyboard is hidden only in landscape or when no configuration is available.
				if(getResources()==null || getResources().getConfiguration()==null || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	            	if(searchBox!=null && searchBox.getText()!=null && !searchBox.getText().toString().isEmpty()){
	            		searchBox.setSelection(searchBox.getText().length());
	            		hideKeyboard(getCurrentFocus());
	            	}
	            }				
				else if(searchBox!=null && searchBox.getText()!=null && !searchBox.getText().toString().isEmpty())
					searchBox.setSelection(searchBox.getText().length());
				
				setSearchBoxOnTouchListener(searchBox);
	        }
	    });
	}
	
	private boolean genericKeyboardSubmitButtonClicked(){
		return cachedViewData.onPushKeyboardSubmitButton();
	}

	/**
	 * Places the list below the top container when the view has a header, otherwise at the top
	 * with the container hidden, then adds the filter bar when filtering is supported.
	 */
	private void setTopAndBottomContainers() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	if(cachedViewData!=null && cachedViewData.hasHeader()){
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    		loadHeader();
    	}
    	else {
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		mGenericActivityTopContainer.setVisibility(View.GONE);
    	}
    	
    	if(m_bSupportsFiltering) {
    		String text = cachedViewData.getFilter();
    		String hint = cachedViewData.getFilterHint();
    		int iconRef = cachedViewData.getFilterIconId();
    		boolean showRefreshIcon = false;
    		// Text shown in the action-bar search box falls back from filter to hint to title;
    		// with filter "" and hint "Search" the text is "Search" and showRefreshIcon is true.
    		if(text==null || text.isEmpty()){
    			if(hint==null || hint.isEmpty())
    				text = cachedViewData.getTitle();
    			else
    				text = hint;
    			showRefreshIcon = true;
    		}
        	EditText searchBoxET = addFilteringToActionBar(text, showRefreshIcon, iconRef, hint);
   			setTopFilterBar(searchBoxET);
    	}

    	// Every style except dialog stretches the list to the parent's bottom.
    	if(data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog)
    		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    	// setLayoutParams happens here, before the posted setGenericListView and setTopFilterBar
    	// runnables run.
    	if(mGenericList!=null) 
			mGenericList.setLayoutParams(params); 
	}
	
	/**
	 * The parameter shadows the field: it supplies the pending updated data, while the field's
	 * cache receives the update. Nothing happens for expandable views or when there is no pending
	 * data.
	 */
	public void reloadData(final CachedViewData cachedViewData) {
		if (data==null || data.isExpandable() || cachedViewData==null || cachedViewData.getUpdatedData()==null) {
			return;
		}
		
		UIGenericViewData.TViewStyle style = data.getStyleType();

		if(mergeAdapter == null)
			mergeAdapter = new MergeAdapter();
				
		// The first call swaps the expandable layout for the flat one, so the top container is
		// looked up again and headerLoaded is reset because the new container is empty.
		if (m_GenericList == null) {
			setContentView(R.layout.generic_activity);     
			m_GenericList = (ListView)findViewById(R.id.generic_activity_custom_list);
			if(m_GenericList == null)
				return;
			mGenericActivityTopContainer = (LinearLayout)findViewById(R.id.generic_activity_top_bar_container);
			headerLoaded = false;
			
			JNI_Callbacks.registerMapCurrentAdapter(mViewId, mergeAdapter);
			
			// Grouped or dimmed lists lose dividers and get side padding; grouped lists with
			// filtering also get a negative top padding equal to the toolbar padding.
			if(style == UIGenericViewData.TViewStyle.EVSGrouped || data.dimListWhenFiltering()){
				m_GenericList.setDivider(null);
				m_GenericList.setClipToPadding(true);
				int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
				int paddingTop = (style == UIGenericViewData.TViewStyle.EVSGrouped && m_bSupportsFiltering) ? -UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) : 0;
				m_GenericList.setPadding(padding, paddingTop, padding, 0);
			}
			
			registerForContextMenu(m_GenericList);
			m_GenericList.setAdapter(mergeAdapter);
			m_GenericList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index the merged adapter; header rows are not CachedViewData.Item
                    // and are ignored.
                    Object o = mergeAdapter.getItem(position);
                    if (o!=null && o instanceof CachedViewData.Item) {
                        final CachedViewData.Item item = (CachedViewData.Item)o;
                        cachedViewData.onTap(item.chapter, item.index);
                    }
                }
            });
			// Returning false only when the item has actions lets the long press fall through to
			// the context menu registered above; any other long press is consumed.
			m_GenericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
        		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Object o = mergeAdapter.getItem(position);
                    if (o!=null && o instanceof CachedViewData.Item) {
                        final CachedViewData.Item item = (CachedViewData.Item)o;
                        selectedChapter = item.chapter;
                        selectedItem = item.index;
                        if (data!=null && data.getItemActionsCount(selectedChapter, selectedItem)>0) {
                            return false;
                        }
                    }
                    return true;
                }
            });
			
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			setListScrollListener(m_GenericList, inputManager);
		}
		
		// Builds a fresh adapter set per chapter: a header only when the trimmed title is
		// non-empty, then the chapter's rows. For titles "A" and " " the order is header A,
		// chapter 0, chapter 1.
		MergeAdapter genericAdapter = new MergeAdapter();
		boolean isGrouped = style == UIGenericViewData.TViewStyle.EVSGrouped;
		boolean nighTMODE = ThemeManager.areNightColorsSet(); // to avoid so many invocations we store the nighTMODE variable.
		// The loop re-reads the updated data each pass and stops if it becomes null.
		for(int i=0; cachedViewData.getUpdatedData()!=null && i<cachedViewData.getUpdatedData().getChaptersCount();i++){
			CustomAdapter adapter = new CustomAdapter(this, cachedViewData, i, hasStatusIValue, isGrouped, nighTMODE);
			if (cachedViewData.getUpdatedData().getChapterTitle(i).trim().length()>0) {
				HeaderAdapter headerAdapter = new HeaderAdapter(this, R.layout.generic_list_header,
						cachedViewData.getUpdatedData().getChapterTitle(i), isGrouped);
				genericAdapter.addAdapter(headerAdapter);
			}
			genericAdapter.addAdapter(adapter);
		}
		
		if(cachedViewData.getUpdatedData()!=null)
			m_GenericList.setFastScrollEnabled(cachedViewData.getUpdatedData().getSupportFastScroll() && cachedViewData.getUpdatedData().getIsFastScrollEnabled());
		
		// The updated data is committed to the cache and cleared only after the loop has read it;
		// clearing first would leave the adapters built from an empty update.
		mergeAdapter.removeData();
		this.cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
		this.cachedViewData.clearUpdatedData();
		mergeAdapter.addAllData(genericAdapter);
		
		m_GenericList.setAdapter(mergeAdapter);
		mergeAdapter.notifyDataSetChanged();
		genericAdapter.removeData();
		
		refreshGenericListLayoutParams();
	}
	
	/**
	 * Same placement rule as setTopAndBottomContainers, applied to the flat list, and it also
	 * shows the top container when a header exists.
	 */
	private void refreshGenericListLayoutParams(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	if(cachedViewData!=null && cachedViewData.hasHeader()){
    		params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
    		loadHeader();
    		if(mGenericActivityTopContainer != null)
    			mGenericActivityTopContainer.setVisibility(View.VISIBLE);
    	}else{
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		if(mGenericActivityTopContainer != null)
    			mGenericActivityTopContainer.setVisibility(View.GONE);
    	}
    	if(m_GenericList != null){
    		if(data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog)
        		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		m_GenericList.setLayoutParams(params);
    	}
	}
	
	public void didUpdateFilterHint(){
        if(cachedViewData != null){
            // Looks up the action-bar search box and empties its text before showing the new hint,
            // so the hint is visible.
            EditText searchBoxET = (EditText) findViewById(R.id.r66_edit_text_search);
            if(searchBoxET != null){
                String hint = cachedViewData.getFilterHint();
                searchBoxET.setText("");
                searchBoxET.setHint(hint);
            }
        }
	}
	
	public void didUpdateFilterIcon(){
		if (cachedViewData != null) {
			EditText searchBoxET = (EditText) findViewById(R.id.r66_edit_text_search);
			if (searchBoxET != null) {
				String text = cachedViewData.getFilter();
				// The icon refresh keeps the refresh indicator in step with whether filter text is
				// present.
				setEditTextIcons(searchBoxET, cachedViewData.getFilterIconId(), text == null || text.isEmpty());
			}
		}
	}
	
	private void loadHeader(){
		// headerLoaded becomes true even when nothing was built (no container, no data, no
		// buttons), so later calls skip until it is reset.
		if(!headerLoaded){
			if(mGenericActivityTopContainer != null && data != null){
				int buttonsCount = data.getHeaderButtonsCount();
				if(buttonsCount > 0){
					// Left alignment uses a scrolling bar with fixed-size icons and side margins;
					// other alignments share the width equally through weight 1.
					boolean isScrollSpread = data.getHeaderButtonsAlignment() == UIGenericViewData.THeaderButtonsAlignment.EHBALeft.ordinal();
					
					RelativeLayout layoutTopBar = null;
					if(isScrollSpread)
						layoutTopBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.generic_list_header_scroll_view, null, false);
					else
						layoutTopBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.generic_list_header_view, null, false);
		            
					if(layoutTopBar != null){
						LinearLayout buttonsContainer = (LinearLayout) layoutTopBar.findViewById(R.id.header_horizontal_container);
						if(buttonsContainer != null){
							LinearLayout.LayoutParams imageLP;
							if(isScrollSpread){
								imageLP = new LinearLayout.LayoutParams(
										UIUtils.IconSizes.genericIcon.size,
										UIUtils.IconSizes.genericIcon.size);
								int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
								imageLP.setMargins(padding, 0, padding, 0);
							}else
							imageLP = new LinearLayout.LayoutParams(
									UIUtils.IconSizes.genericIcon.size,
									UIUtils.IconSizes.genericIcon.size, 1);
							imageLP.gravity = Gravity.CENTER_VERTICAL;
							
							for(int i=0;i<buttonsCount;i++){
								// A final copy of the loop index for the click listener, which
								// reports the tapped button by index.
								final int btnIndex = i;
								ImageView headerButton = new ImageView(this);
								headerButton.setImageBitmap(data.getHeaderButtonImage(i));
								headerButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								
								headerButton.setLayoutParams(imageLP);
								
								headerButton.setOnClickListener(new View.OnClickListener() {										
									@Override
									public void onClick(View v) {
										if(data != null)
											data.didTapHeaderButton(btnIndex);
									}
								});
								buttonsContainer.addView(headerButton);
							}
							
							buttonsContainer.setMinimumHeight(UIUtils.ListItemSizes.mediumHeight.size);
							// Whatever the container holds is replaced by the new header bar.
							mGenericActivityTopContainer.removeAllViews();
							mGenericActivityTopContainer.addView(layoutTopBar);
						}
					}
				}
			}
			headerLoaded = true;
		}
	}
	
	/**
	 * Only resets the flag, on the UI handler's thread: immediately when already on that thread,
	 * otherwise posted. The header is rebuilt on the next loadHeader call.
	 */
	public void updateHeader(){
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				headerLoaded = false;
			}
		};
		Handler h = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == h.getLooper().getThread().getId())
			r.run();
		else
			h.post(r);
	}
	
	@Override
	public boolean isThemable(){
		return true;
	}
}
