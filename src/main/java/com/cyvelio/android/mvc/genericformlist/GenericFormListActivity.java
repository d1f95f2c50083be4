/*
 * Shows a form as a list whose rows can be dragged to new places. The form's groups, headers,
 * footers, rows, buttons and title come from a CachedFormData that is loaded by view id. onCreate
 * builds the views, the SectionAdapter and the SectionController, then asks the data to load.
 * loadData turns each group into a flat run of GenericFormListItem entries and records which list
 * positions act as section dividers. The controller uses those positions to refuse drags that
 * start on them and to keep the floating row inside its section, and the adapter's drop sends the
 * move back to the data. Registered value-change listeners are told to commit their edits on pause
 * and before a button press is forwarded.
 */
package com.cyvelio.android.mvc.genericformlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.mvc.GEMGenericFormActivity;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.draglistview.DragController;
import com.cyvelio.android.widgets.draglistview.DragListView;

import java.util.ArrayList;

//------------------------------------------------------------------------------
public class GenericFormListActivity extends GEMGenericFormActivity
		implements CachedFormData.LoadFormDataListener {
	/**
	 * Implementers push their pending edits into the form data when asked; updateEditValues calls
	 * every registered one on pause and before a bottom-bar or action-bar button press reaches the
	 * data.
	 */
	public interface NotifyValueChangedListener {
		void notifyValueChangedListener();
	}

	private LinearLayout mGenericActivityTopContainer;
	private LinearLayout mGenericActivityBottomContainer;
	private RelativeLayout mGenericActivityRootView;
	private DragListView mGenericFormList;

	/**
	 * Created in onCreate and refilled by loadData; it is also the list's drop listener, and
	 * loadData registers it as the only value-changed listener.
	 */
	SectionAdapter adapter;
	SectionController sectionController;

	/**
	 * Created before onCreate's early returns, so the add, remove and update helpers always find a
	 * list even when no views were built.
	 */
	ArrayList<NotifyValueChangedListener> valueChangedListeners;

	/**
	 * Group and row of the last long-pressed item; the context menu and both menu-selection
	 * handlers use them as both source and target of the chosen action.
	 */
	private int selectedGroup;
	private int selectedRow;

	private boolean nightColors;

	/**
	 * Stays null when onCreate returns early, which is why the handlers check it before use.
	 */
	private CachedFormData data;

	//------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		valueChangedListeners = new ArrayList<NotifyValueChangedListener>();

		// Without an SD card or an initialized engine the views can't be set up,
		// so only the base activity is created.
		if (!GEMApplication.isSdCardPresent()
				|| !GEMApplication.getInstance().isEngineInitialized()) {
			super.onCreate(savedInstanceState);
			return;
		}

		Bundle extras = null;
		
		Intent intent = getIntent();
		if(intent != null)
			extras = intent.getExtras();
		
		// Without extras there is no view id to load, so the activity is left with only its base
		// setup.
		if (extras == null) {
			super.onCreate(savedInstanceState);
			return;
		}

		// If the extra is absent, -1 is the activity id, and getLong without a default gives 0 for
		// the view id.
		long activityId = extras.getLong("gem.activityId", -1);
		long viewId = extras.getLong("gem.viewId");
		
		// The form data is built before super.onCreate so that its style ordinal can be put into
		// the bundle passed to the base class.
		data = new CachedFormData(viewId, this);
		// On a first launch there is no saved state, so a new bundle is made to carry the style
		// type.
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		savedInstanceState.putInt("gem.activity.type",
				data.getFormStyleType().ordinal());
		super.onCreate(savedInstanceState);
		// Paired with removeActivityFromStack in onDestroy.
		addActivityToStack(activityId, this);
		setContentView(R.layout.generic_form_list_activity);
		// Cleared again with setActivity(null) in onDestroy.
		data.setActivity(this);

		mGenericFormList = (DragListView)findViewById(R.id.generic_activity_custom_list);
		mGenericActivityRootView = (RelativeLayout)findViewById(R.id.generic_activity_root_view);
		mGenericActivityTopContainer = (LinearLayout)findViewById(R.id.generic_activity_top_bar_container);
		mGenericActivityBottomContainer = (LinearLayout)findViewById(R.id.generic_activity_bottom_container);

		nightColors = ThemeManager.areNightColorsSet();

		// The last argument is true only for the EVSGrouped style.
		adapter = new SectionAdapter(this, data, nightColors,
				data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped);
		// The controller shares the adapter so that it can inflate the floating copy of a dragged
		// row.
		sectionController = new SectionController(this, mGenericFormList, adapter);

		if (mGenericFormList != null) {
			// The adapter receives drops, while the controller decides where a drag may start and
			// limits where the floating view may go.
			mGenericFormList.setDropListener(adapter);
			mGenericFormList.setFloatViewManager(sectionController);
			mGenericFormList.setOnTouchListener(sectionController);

			// Night colors use a dark one-pixel divider.
			if(nightColors){
				mGenericFormList.setDivider(new ColorDrawable(this.getResources().getColor(R.color.divider_dark)));
				mGenericFormList.setDividerHeight(1);
			}

			// The grouped style removes all dividers, which overrides the night divider set just
			// above, and it adds side padding and a root background.
			if(data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped){
				mGenericFormList.setDrawSelectorOnTop(true);
				mGenericFormList.setDivider(null);
				mGenericFormList.setClipToPadding(true);
				mGenericFormList.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0,
						UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
				if(mGenericActivityRootView != null){
					mGenericActivityRootView.setBackgroundResource(nightColors ? R.color.generic_form_view_root_night : R.color.generic_form_view_root);
				}
			}
		}

		// The listeners are attached inside a posted runnable, so they are set after onCreate has
		// returned.
		setGenericListView(); // set listeners
		setTopAndBottomContainers();
		// onLoadFormDataFinished, this activity's LoadFormDataListener callback, rebuilds the list
		// through loadData.
		if (data != null)
			data.loadFormData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Lets the listeners commit typed values before the activity leaves the foreground.
		updateEditValues();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		
		// notifyCloseView from the base class decides whether the data is told that the view
		// closed; the data's activity reference is cleared in either case.
		if(data != null){
			if(notifyCloseView()){
				data.notifyCloseView();
			}
			data.setActivity(null);
		}
		
		if(adapter != null){
			// Adapter data is released even when onCreate returned early, because the adapter is
			// only non-null after a full setup.
			adapter.removeData();
		}	
		
		removeActivityFromStack(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back, Menu and Search are offered to the form data first; the key is consumed only when
		// the data handled it, otherwise the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal()))
				return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU){
			if(onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal()))
				return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			if(onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal()))
				return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	//------------------------------------------------------------------------------
	private boolean onHardwareButtonPressed(int button){
		// Returns false when there is no data, so callers fall back to their default behaviour.
		if(data == null)
			return false;
		
		return data.onHardwareButtonPressed(button);
	}

	//------------------------------------------------------------------------------
	@Override
	public void onLoadFormDataFinished() {
		loadData();
	}
	
	//------------------------------------------------------------------------------
	@Override
	public void refreshAdapterData() {
		// Only redraws from the adapter's current items; unlike loadData it does not rebuild them.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void didUpdateAllValues() {
		// Reloads the form, which rebuilds the list again through onLoadFormDataFinished.
		if (data != null)
			data.loadFormData();
	}
	
	//------------------------------------------------------------------------------
	public void loadData() {
		// Rebuilds the whole flat item list and the divider positions from the cached form data.
		if (data == null)
			return;
		
		// Pending updates are merged into the cache and then cleared, so each batch is applied
		// once.
		data.updateCachedFormData(data.getUpdatedData());
		data.clearUpdatedData();
		// The list is emptied here, and only the adapter is added back below.
		valueChangedListeners.clear();

		ArrayList<GenericFormListItem> generalItems = new ArrayList<GenericFormListItem>();

		// Divider positions are recomputed from scratch, in ascending list order, which
		// onDragFloatView's early break depends on.
		if(sectionController != null)
			sectionController.clearSections();

		// set section divider positions
		for (int groupNo = 0; groupNo < data.getGroupsCount(); groupNo++) {

			// if there is a header for the section add it to the data source
			if (data.getGroupHeader(groupNo) != null && !data.getGroupHeader(groupNo).isEmpty()) {
				// A header has row -1; its list index becomes a divider, so a drag can neither
				// start on it nor cross it.
				generalItems.add(new GenericFormListItem(
						GenericFormListItem.FormListItemType.EITHeader,
						GenericFormListItem.FormListItemPosition.EIPUnknown,
						groupNo, -1));
				if(sectionController != null)
					sectionController.addSectionPosition(generalItems.size() - 1);

			}

			// add current section rows to the data source
			int rowsInsection = data.getRowsCount(groupNo);
			// For 1 row the position is EIPTMB; for 2 rows it is Top then Bottom; for 3 rows it is
			// Top, Middle, Bottom.
			for (int currRowNumber = 0; currRowNumber < rowsInsection; currRowNumber++) {
				GenericFormListItem.FormListItemPosition position;
				if (rowsInsection == 1) {
					position = GenericFormListItem.FormListItemPosition.EIPTMB;
				} else {
					if (currRowNumber == 0) {
						position = GenericFormListItem.FormListItemPosition.EIPTop;
					} else if (currRowNumber == rowsInsection - 1) {
						position = GenericFormListItem.FormListItemPosition.EIPBottom;
					} else {
						position = GenericFormListItem.FormListItemPosition.EIPMiddle;
					}
				}

				// For example, group 0 with a header, two rows and a footer yields indices 0 to 3
				// with dividers at 0 and 3; a next group with no header and one immovable row adds
				// index 4 as EIPTMB and divider 4.
				generalItems.add(new GenericFormListItem(
						GenericFormListItem.FormListItemType.EITRow, position,
						groupNo, currRowNumber));
				// rows that can't be moved act as fixed dividers for dragging
				if (!data.canMoveRow(groupNo, currRowNumber)){
					sectionController.addSectionPosition(generalItems.size() - 1);
				}
			}

			// if there is a footer for the section add it to the data source
			if (data.getGroupFooter(groupNo) != null && !data.getGroupFooter(groupNo).isEmpty()) {
				generalItems.add(new GenericFormListItem(
						GenericFormListItem.FormListItemType.EITFooter,
						GenericFormListItem.FormListItemPosition.EIPUnknown,
						groupNo, -1));
				if(sectionController != null)
					sectionController.addSectionPosition(generalItems.size() - 1);
			}
		}
		
		// reuse the existing adapter, otherwise create one
		if(adapter != null){
			adapter.removeData(); 
			// Removing the adapter before adding it keeps it registered once.
			removeValueChangedListener(adapter);
		}else{
			adapter =  new SectionAdapter(this, data, nightColors, data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped);
		}
		addValueChangedListener(adapter);
		
		adapter.addNewData(generalItems);

		// Setting the adapter again makes the list pick up the new item list from the start.
		mGenericFormList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		generalItems.clear();
	}

	//------------------------------------------------------------------------------
	private void setGenericListView() {
		// The runnable reads the adapter field when it runs, not when it is posted.
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				mGenericFormList.setAdapter(adapter);
				// Registering the list makes a long press that is not consumed open the context
				// menu built in onCreateContextMenu.
				GenericFormListActivity.this.registerForContextMenu(mGenericFormList);
				mGenericFormList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if (adapter != null){
							if (adapter.getItem(position) != null) {
								int groupPositionToInsert = adapter.getItem(position).getGroup();
								int rowPositionToInsert = adapter.getItem(position).getRow();
								// Only rows with an insert action react to a tap; the item's own
								// group and row are sent as both source and target of IAInsert.
								if (data.rowHasInsertAction(groupPositionToInsert, rowPositionToInsert)) {
									data.didChooseAction(groupPositionToInsert, rowPositionToInsert, groupPositionToInsert, rowPositionToInsert, UIGenericViewData.TItemActions.IAInsert.ordinal());
								}
							}
						}
					}

				});

				mGenericFormList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
						// Returning false leaves the long press unconsumed so the context menu
						// appears; this happens only when the item has actions. The selection is
						// stored either way.
						if (adapter == null)
							return true;

						Object item = adapter.getItem(position);
						if (item != null && item instanceof GenericFormListItem) {
							GenericFormListItem genericItem = (GenericFormListItem) item;
							selectedGroup = ((GenericFormListItem) item).getGroup();
							selectedRow = ((GenericFormListItem) item).getRow();
							if (data != null) {
								if (data.getItemActionsCount(selectedGroup, selectedRow).intValue() > 0)
									return false;
							}
						}
						return true;
					}
				});
			}
		});
	}

	//------------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if(data == null)
			return;

		// Move and insert are skipped because drag and tap already trigger them; the item id is
		// the action ordinal, which the selection handlers pass back unchanged.
		for (int i = 0; i < data.getItemActionsCount(selectedGroup, selectedRow).intValue(); i++) {
			UIGenericViewData.TItemActions action = data.getItemAction(selectedGroup, selectedRow, i);
			if(action == UIGenericViewData.TItemActions.IAMove || action == UIGenericViewData.TItemActions.IAInsert)
				continue;
			
			menu.add(0, action.ordinal(), 0, UIUtils.getLargeResizedText(data.getItemActionLabel(selectedGroup, selectedRow, i)));
		}
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items whose title is a SpannableStringBuilder are treated as form actions, and their id
		// is sent as the action ordinal.
		if(data != null && (item.getTitle() instanceof SpannableStringBuilder)){
			data.didChooseAction(selectedGroup, selectedRow, selectedGroup, selectedRow, item.getItemId());
			return true;
		}
		
		// Home acts like Back: the data may handle it, and the activity finishes only when the
		// data does not.
		if (item.getItemId() == android.R.id.home) {
			if(!onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal())) // if we have handle event we should not do it here
				finish();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Same routing as onContextItemSelected, for options-menu items.
		if(data != null && (item.getTitle() instanceof SpannableStringBuilder)){
			data.didChooseAction(selectedGroup, selectedRow, selectedGroup, selectedRow, item.getItemId());
			return true;
		}
		
		if (item.getItemId() == android.R.id.home) {
			if(!onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal())) // if we have handle event we should not do it here
				finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	//------------------------------------------------------------------------------
	private void setTopAndBottomContainers() {
		// The list is placed at the top and above the bottom container; these params are applied
		// at the end.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
		
		// The top bar is hidden, and the bottom container is shown and pinned to the bottom.
		if (mGenericActivityTopContainer != null)
			mGenericActivityTopContainer.setVisibility(View.GONE);
		
		if (mGenericActivityBottomContainer != null){
			mGenericActivityBottomContainer.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams genericActivityBottomContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			genericActivityBottomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mGenericActivityBottomContainer.setLayoutParams(genericActivityBottomContainerParams);
		}
		
		// add if any buttons
		boolean addTitle = true;	        
        int buttonsCount = data.getButtonsCount();
        
        // One button goes to the action bar and takes the title's place, several buttons go in the
        // bottom bar, and with none only the title is shown.
        if(buttonsCount > 0){        
			if(buttonsCount == 1){
				addButtonsToActionBar(data, onButtonClickListener); // onButtonClickListener -> notifyButtonPressed
				addTitle = false;
			}else{
				for(int i = 0; i < buttonsCount; i++){
					addButton(i, data.getButtonLabel(i));
				}
			}	
        }
		
		if(addTitle){
			addTitleToActionBar(data.getTitle());
		}
	
        if(mGenericFormList != null){
        	mGenericFormList.setLayoutParams(params);
        }
	}		
	
	//------------------------------------------------------------------------------
	private void addButton(int buttonNumber, String buttonLabel) {
		Button buttonToAdd = new Button(this);

		buttonToAdd.setText(buttonLabel);
		// The button's id is its index, which the click listener passes to notifyButtonPressed.
		buttonToAdd.setId(buttonNumber);

		buttonToAdd.setOnClickListener(onButtonClickListener);
		
		// Zero width with weight 1 gives every button an equal share of the bottom bar.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttonToAdd.setLayoutParams(buttonLayoutParams);

		if (mGenericActivityBottomContainer != null) {
			mGenericActivityBottomContainer.addView(buttonToAdd);
		}
	}
	
	//------------------------------------------------------------------------------
	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(data == null)
				return;
			// Pending edits are committed first so the data sees current values when handling the
			// press.
			updateEditValues();
			data.notifyButtonPressed(v.getId());
		}
	};
	
	//------------------------------------------------------------------------------
	private void updateEditValues() {
		if(valueChangedListeners == null)
			return;
		// let the listeners commit their pending values
		for (NotifyValueChangedListener currListener : valueChangedListeners) {
			if(currListener != null)
				currListener.notifyValueChangedListener();
		}
	}
	
	//------------------------------------------------------------------------------
	public void addValueChangedListener(NotifyValueChangedListener listener) {
		if(valueChangedListeners == null)
			return;
		valueChangedListeners.add(listener);
	}
	
	//------------------------------------------------------------------------------
	public void removeValueChangedListener(NotifyValueChangedListener listener) {
		if(valueChangedListeners == null)
			return;
		// Removes the first match only, and does nothing if the listener is not registered.
		valueChangedListeners.remove(listener);
	}

	//------------------------------------------------------------------------------
	private class SectionController extends DragController {

		// section divider positions
		private ArrayList<Integer> mDivPos = new ArrayList<Integer>();
		/**
		 * List index of the row being dragged, set in onCreateFloatView and used by
		 * onDragFloatView to find its section.
		 */
		private int mPos;
		private SectionAdapter mAdapter;
		DragListView mDlv;
		private int origHeight = -1;
		Context context;

		//------------------------------------------------------------------------------
		public SectionController(Context context, DragListView dlv, SectionAdapter adapter) {
			// Removal is turned off, so drags can only reorder rows.
			super(dlv, 0, 0, 0);
			setRemoveEnabled(false);
			mDlv = dlv;
			mAdapter = adapter;
			this.context = context;
		}

		//------------------------------------------------------------------------------
		@Override
		public int startDragPosition(MotionEvent ev) {
			if(mDlv == null || ev == null)
				return -1;
			
			int secCount = 0;
			// Make sure that we don't start a drag if the touch event is not
			// located inside the drag handle or is located on a section divider
			int res = super.dragHandleHitPosition(ev);
			// Header, footer and immovable-row positions never start a drag.
			if (mDivPos.contains(res)) {
				return -1;
			}

			// get view width
			int w = mDlv.getWidth();

			// if grouped skip extra padding for grouped views
			if(data != null && data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped){
				// The grouped style's extra padding moves the handle zone further in from the
				// right edge.
				secCount = UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding);
			}

			// check we hit the drag handle
			if ((int)ev.getX() > w - UIUtils.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize) 
					-UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) - secCount) {
				return res;
			}
			return -1;
		}

		//------------------------------------------------------------------------------
		@Override
		public View onCreateFloatView(int position) {
			if(mAdapter == null || mDlv == null)
				return null;
			
			mPos = position;
			// Create the float view for the list item we're dragging
			View v = mAdapter.getView(position, null, mDlv);

			// Level 10000 is the highest Drawable level.
			v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_handle_section));
				v.getBackground().setLevel(10000);
			return v;
		}

		//------------------------------------------------------------------------------
		@Override
		public void onDestroyFloatView(View floatView) {
		}

		//------------------------------------------------------------------------------
		@Override
		public void onDragFloatView(View floatView, Point position, Point touch) {
			if (mDlv == null)
				return;
			
			// This callback allows us to enforce restrictions about where the
			// flow view can be dragged. We only allow dragging within the current
			// section.

			// Get the first visible list item.
			int firstPos = mDlv.getFirstVisiblePosition();
			
			// Get the list divider height (to account for it in our bounds
			// calculations)
			int divheight = mDlv.getDividerHeight();

			// Cache the height of the list row so we don't need to keep
			// looking it up every time
			if (origHeight == -1) {
				origHeight = floatView.getHeight();
			}

			// Initialize the range in which we're allowed to drag the floatView.
			// Initialize them to -1 and Integer.MAX_VALUE,
			// respectively, so we can test if they've been set later.
			int upperBound = -1;
			int lowerBound = Integer.MAX_VALUE;

			// The following loop goes through the dividers for the list and
			// checks to see if the floatView is not being dragged within the
			// current section bounds. The upper and lower bounds will end up getting
			// set to the nearest invalid positions, or remain initialized to -1
			// and Integer.MAX_VALUE if the floatView is being dragged in a valid
			// range, respectively.
			for (Integer divPos : mDivPos) {
				// With dividers 0, 3 and 4 and mPos 2, upperBound becomes 0 and lowerBound becomes
				// 3; the break is valid because the dividers are in ascending order.
				if (divPos < mPos && divPos > upperBound) {
					upperBound = divPos;
				} else if (divPos > mPos && divPos < lowerBound) {
					lowerBound = divPos;
					break;
				}
			}

			View divider = null;
			if (upperBound != -1) {
				// getChildAt takes an on-screen child index, so a divider that is scrolled away
				// gives null and that side is not clamped.
				divider = mDlv.getChildAt(upperBound - firstPos);
			}

			View divider2 = null;
			if (lowerBound != Integer.MAX_VALUE) {
				View v = mDlv.getChildAt(lowerBound - firstPos);
				divider2 = v;
			}

			if (divider != null) {
				// The float view may not rise above the bottom of the upper divider plus one list
				// divider.
				int lowerBound2 = divider.getBottom() + divheight;
				if (position.y < lowerBound2) {
					position.y = lowerBound2;
				}
			}

			if (divider2 != null) {
				// The float view's bottom edge may not pass the top of the lower divider minus one
				// list divider.
				int upperBound2 = divider2.getTop() - divheight - floatView.getHeight();
				if (position.y > upperBound2) {
					position.y = upperBound2;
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

	//------------------------------------------------------------------------------
	private class SectionAdapter extends GenericFormListAdapter implements DragListView.DropListener {	
		public SectionAdapter(Context context, CachedFormData data, boolean nightColors, boolean grouped) {
			super(context, data, nightColors, grouped);
		}

		//------------------------------------------------------------------------------
		@Override
		public void drop(int from, int to) {
			// relativeTo is the target row inside the group: from minus rowPosition is the index
			// of the group's first row. Dragging row 2 at index 3 to index 1 gives 1 - (3 - 2) =
			// 0.
			if (from != to) {
				GenericFormListItem itemToMove = mItems.get(from);
				int groupPosition = itemToMove.getGroup();
				int rowPosition = itemToMove.getRow();
				int relativeTo = to - (from - rowPosition);

				moveItem(from, to, rowPosition, relativeTo);
				notifyDataSetChanged();
				if(data != null)
					data.didChooseAction(groupPosition, rowPosition, groupPosition, relativeTo, UIGenericViewData.TItemActions.IAMove.ordinal());
			}
		}
	}

	@Override
	public void didUpdateValue(int section, int row) {
	}
}
