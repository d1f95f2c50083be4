/*
 * Shows one form's groups and rows as a single draggable list, backed by a CachedFormData built
 * from the view id in the launching intent. onCreate sets up three parts: the list, a
 * SectionAdapter that also receives drops, and a SectionController that starts and limits drags.
 * It then asks the data to load, and the finished load reaches loadData through
 * onLoadFormDataFinished. loadData flattens the groups into header, row and footer items and hands
 * them to the adapter. It also tells the controller which list positions a drag may not cross. A
 * long press stores a group and row in fields that the context menu and the item handlers read
 * later, and edits are flushed through the value-changed listeners on pause and before any button
 * press is reported.
 */
package com.R66.android.mvc.genericformlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.R66.android.R;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.mvc.R66GenericFormActivity;
import com.R66.android.mvc.UIGenericViewData;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.draglistview.DragController;
import com.R66.android.widgets.draglistview.DragListView;

import java.util.ArrayList;

public class GenericFormListActivity extends R66GenericFormActivity implements  CachedFormData.LoadFormDataListener
{
	private CachedFormData              data; 
	private RelativeLayout              mGenericActivityRootView;
	private LinearLayout                mGenericActivityTopContainer;
	private LinearLayout                mGenericActivityBottomContainer;
	private DragListView                mGenericFormList;

	private boolean                     nightColors;
	SectionAdapter                      adapter;
	SectionController                   sectionController;
	private int                         selectedGroup;
	private int                         selectedRow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		// Without an SD card or an initialized engine, only the base onCreate runs and data stays
		// null, so every handler that checks data simply returns.
		if(!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()){
			super.onCreate(savedInstanceState);
			return;
		}
		
		Intent intent = getIntent(); 
		Bundle extras = null;
		if (intent != null)
			extras = intent.getExtras();
		
		if (extras == null) {
			super.onCreate(savedInstanceState);
			return;
		}
		
		// activityId falls back to -1 when the extra is absent, and viewId falls back to 0, the
		// default of Bundle.getLong.
		long activityId = extras.getLong("r66.activityId", -1);
		long viewId = extras.getLong("r66.viewId");
		
		//CachedFormData gets data belonging to focussed view, 
		// based on extras passed into method via intent 
		data = new CachedFormData(viewId, this);  
		if (data==null){
			super.onCreate(savedInstanceState);
			return;
		}

		Bundle b;
		// A saved bundle is reused so the style type is stored next to the restored values instead
		// of replacing them.
		if (savedInstanceState == null) {
			b = new Bundle();
		} else {
			b = savedInstanceState;
		}

		// record the form style type in the bundle
		int type = data.getFormStyleType().ordinal();
		// The style ordinal is stored before super.onCreate receives the bundle, so the base class
		// can read the style type during its own setup.
		b.putInt("r66.activity.type", type);

		super.onCreate(b); 
		addActivityToStack(activityId, this);

		setContentView(R.layout.generic_form_list_activity);
		data.setActivity(this);
		mGenericFormList = (DragListView) findViewById(R.id.generic_activity_custom_list);
		mGenericActivityRootView = (RelativeLayout) findViewById(R.id.generic_activity_root_view);
		mGenericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
		mGenericActivityBottomContainer = (LinearLayout) findViewById(R.id.generic_activity_bottom_container);

		nightColors = ThemeManager.areNightColorsSet();

		// The last argument is true only for the grouped style, and it selects the grouped drawing
		// in the adapter.
		adapter = new SectionAdapter(this, data, nightColors, data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped);
		sectionController = new SectionController(this, mGenericFormList, adapter);

		// The adapter takes drops, while the controller builds the floating view and decides from
		// touches whether a drag may begin.
		if (mGenericFormList != null){
			mGenericFormList.setDropListener(adapter);
			mGenericFormList.setFloatViewManager(sectionController);
			mGenericFormList.setOnTouchListener(sectionController);
			
			if (nightColors){
				mGenericFormList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_dark)));
				mGenericFormList.setDividerHeight(1);
			}
			
			// Grouped style drops the dividers, including the night divider set just above. It
			// draws the selector on top and pads both sides by bigPadding, and the root background
			// follows the night setting.
			if (data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped){	
				mGenericFormList.setDrawSelectorOnTop(true);
				mGenericFormList.setDivider(null);
				mGenericFormList.setClipToPadding(true);
				mGenericFormList.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
				
				if(mGenericActivityRootView!=null)
					mGenericActivityRootView.setBackgroundResource(nightColors? 
							R.color.generic_form_view_root_night:R.color.generic_form_view_root);
				
			}
		}

		// setGenericListView posts its work to the UI handler, so the adapter and click listeners
		// are attached after onCreate has returned.
		setGenericListView();  
		setTopAndBottomContainers();
		
		// loadFormData reports back through onLoadFormDataFinished, which rebuilds the list in
		// loadData.
		if(data != null)
			data.loadFormData();	

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending edits are written to the data before the activity leaves the foreground.
		updateEditValues();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (data != null){
			// The base class decides whether the data hears about the close. The data's activity
			// reference is cleared either way.
			if(notifyCloseView())
				data.notifyCloseView();
			data.setActivity(null);
		}
		
		if(adapter != null)
			adapter.removeData();
		
		removeActivityFromStack(this);
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back, menu and search are consumed only when the data handles them; otherwise the
		// default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
				return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal()))
				return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal()))
				return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	private boolean onHardwareButtonPressed(int buttonType){
		if(data == null)
			return false;
		
		return data.onHardwareButtonPressed(buttonType);
	}
	
	@Override
	public void onLoadFormDataFinished() {
		loadData();
	}

	@Override
	public void refreshAdapterData() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * A single value change causes no list rebuild here, while didUpdateAllValues reloads the
	 * whole form and rebuilds it.
	 */
	@Override
	public void didUpdateValue(int group, int row) {}

	@Override
	public void didUpdateAllValues() {
		if(data != null)
			data.loadFormData();
	}

	/*
	 * loadData builds a flat list from the groups and rows of the view,
	 * adding a header and footer item where those strings are not empty.
	 * Headers, footers and rows that cannot be moved are recorded as section
	 * positions, so dragging stays between them.
	 */
	public void loadData(){

		if(data == null)
			return;

		// Pending updates are merged into the cache and then cleared, so the list below is built
		// from current values.
		data.updateCachedFormData(data.getUpdatedData());
		data.clearUpdatedData();

		// Listeners and section positions are reset so that repeated loads do not pile up old
		// entries.
		valueChangedListeners.clear();
		String groupHeader;
		String groupFooter;
		ArrayList<GenericFormListItem> list = new ArrayList<GenericFormListItem>();
		if (sectionController != null) sectionController.clearSections();
		
		for (int i = 0; i < data.getGroupsCount(); i++){
			
			groupHeader = data.getGroupHeader(i);
			if(groupHeader != null && !groupHeader.isEmpty()){
				list.add(new GenericFormListItem(GenericFormListItem.FormListItemType.EITHeader, GenericFormListItem.FormListItemPosition.EIPUnknown, i, -1));
				if (sectionController != null)
					sectionController.addSectionPosition(list.size() - 1);					
			}
			
			int rows = data.getRowsCount(i); 
			for (int j = 0; j < rows; j++){
				GenericFormListItem.FormListItemPosition position;
				// Example: a group with 3 rows gives Top, Middle and Bottom, and a group with one
				// row gives EIPTMB. Headers and footers get EIPUnknown and row -1.
				if(rows == 1){
					position = GenericFormListItem.FormListItemPosition.EIPTMB;
				} else {
					if(j == 0){
						position = GenericFormListItem.FormListItemPosition.EIPTop;
					} else if(j == rows - 1) {
						position = GenericFormListItem.FormListItemPosition.EIPBottom;
					} else {
						position = GenericFormListItem.FormListItemPosition.EIPMiddle;
					}
				}
				list.add(new GenericFormListItem(GenericFormListItem.FormListItemType.EITRow, position, i, j));
				// Example: group 0 has header "A", two rows with row 1 fixed, and no footer. The
				// list becomes header at 0, row 0 at 1 and row 1 at 2, and the section positions
				// are 0 and 2.
				if(!data.canMoveRow(i, j))
					sectionController.addSectionPosition(list.size() - 1);
			}
			
			groupFooter = data.getGroupFooter(i);
			if(groupFooter != null && !groupFooter.isEmpty()){
				list.add(new GenericFormListItem(GenericFormListItem.FormListItemType.EITFooter, GenericFormListItem.FormListItemPosition.EIPUnknown, i, -1));
				if (sectionController != null)
					sectionController.addSectionPosition(list.size() - 1);					
			}
		}

		// An existing adapter is emptied and unregistered, so the addValueChangedListener below
		// leaves it in the list exactly once.
		if (adapter != null){
			adapter.removeData();
			removeValueChangedListener(adapter);
		} else {
			adapter = new SectionAdapter(this, data, nightColors, data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped);
		}
		
		addValueChangedListener(adapter);
		adapter.addNewData(list);
		mGenericFormList.setAdapter(adapter);	
		adapter.notifyDataSetChanged();
        list.clear();
		
	}


	private void setGenericListView(){
	    // Runs on the UI handler's thread after the current message finishes.
	    R66Application.getInstance().getUIHandler().post(new Runnable(){
	        public void run() {  
	        	mGenericFormList.setAdapter(adapter);
	    		registerForContextMenu(mGenericFormList);
	            mGenericFormList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        			// The tapped position maps back to a group and row through the adapter's
	        			// list item.
	        			if(adapter == null || adapter.getItem(position) == null)
	        					return;
	        			
	        			int group = adapter.getItem(position).getGroup();
	        			int row   = adapter.getItem(position).getRow();

	        			/*
	        			 * A tap on a row with an insert action chooses that action
	        			 */
	        			if(data.rowHasInsertAction(group, row)) 
	        				data.didChooseAction(group, row, group, row, UIGenericViewData.TItemActions.IAInsert.ordinal());
	        		}
	            	});
	            
	            mGenericFormList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	      		  public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long id) 
	      		  {     
	      			// Returning true consumes the long press, so no context menu opens. False is
	      			// returned only when the item has actions, and that lets the registered
	      			// context menu appear. The group and row saved here are what
	      			// onCreateContextMenu and the item handlers use.
	      			if(adapter == null)
      					return true;
	      			Object obj = adapter.getItem(index);
	      			if(obj == null || !(obj instanceof GenericFormListItem))
      					return true;
	      			GenericFormListItem item = (GenericFormListItem)obj;
	      			selectedGroup = item.getGroup();
	      			selectedRow = item.getRow();
	      			if(data != null && data.getItemActionsCount(selectedGroup, selectedRow) > 0)
                		return false;
	      		    return true;
	      		  }
	      		});
	        }
	    });
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		if(data == null)
			return;
		
		UIGenericViewData.TItemActions itemAction;
		String actionLabel;
		// Move and insert are left out because drag and tap already trigger them. Each menu item
		// id is the action ordinal, which is passed back to didChooseAction when the item is
		// chosen.
		for(int i = 0; i < data.getItemActionsCount(selectedGroup, selectedRow); i++){
			itemAction = data.getItemAction(selectedGroup, selectedRow, i);
			if(itemAction == UIGenericViewData.TItemActions.IAMove || itemAction == UIGenericViewData.TItemActions.IAInsert)
				continue;
			actionLabel = data.getItemActionLabel(selectedGroup, selectedRow, i);
			menu.add(Menu.NONE, itemAction.ordinal(), Menu.NONE, UIUtils.getLargeResizedText(actionLabel));
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// An item whose title is a SpannableStringBuilder is taken as a form action on the
		// long-pressed group and row. The home id acts like back and finishes the activity when
		// the data does not handle it.
		if(data != null && item.getTitle() instanceof SpannableStringBuilder) {
			data.didChooseAction(selectedGroup, selectedRow, selectedGroup, selectedRow, item.getItemId());
			return true;
		} else if(item.getItemId() == android.R.id.home){
			if(!onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
				finish();
			return true;
		}

		return super.onContextItemSelected(item);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Follows the same rules as onContextItemSelected, using the group and row saved by the
		// last long press.
		if(data != null && item.getTitle() instanceof SpannableStringBuilder) {
			data.didChooseAction(selectedGroup, selectedRow, selectedGroup, selectedRow, item.getItemId());
			return true;
		} else if(item.getItemId() == android.R.id.home){
			if(!onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
				finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Hides the top container, pins the bottom container to the bottom, and places the list at the
	 * top above the bottom container.
	 */
	private void setTopAndBottomContainers() { 
		RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		lvParams.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
		
		if(mGenericActivityTopContainer!=null)
			mGenericActivityTopContainer.setVisibility(View.GONE);

		if(mGenericActivityBottomContainer!=null){
			mGenericActivityBottomContainer.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams bottomContainerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mGenericActivityBottomContainer.setLayoutParams(bottomContainerParams);
		}

		boolean addTitle = false;
		int buttonsCount = data.getButtonsCount();
		// Exactly one button goes to the action bar with no title. Several buttons go to the
		// bottom container along with a title; for example, 3 buttons become ids 0, 1 and 2. With
		// no buttons only the title is shown.
		if (buttonsCount > 0){
			if(buttonsCount == 1) {
				addTitle = false;
				addButtonsToActionBar(data, onButtonClickListener);
			} else {
				addTitle = true;
				for (int i = 0; i < buttonsCount; ++i)
					addButton(i, data.getButtonLabel(i));
			} 
		} else {
			addTitle = true;
		}
		
		if(addTitle)
			addTitleToActionBar(data.getTitle());
			
		if (mGenericFormList != null)
			mGenericFormList.setLayoutParams(lvParams);
	}


	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if(data == null)
				return;
			// Edits are flushed first so the data has current values when it handles the press.
			// The view id is the button index.
			updateEditValues();
			data.notifyButtonPressed(view.getId());  
		}
	};   

	private void addButton(int id, String text){
		Button genericActivityBottomButton = new Button(this);
		genericActivityBottomButton.setText(text);  
		// The id is the button's index, which onButtonClickListener passes to notifyButtonPressed.
		genericActivityBottomButton.setId(id);
		genericActivityBottomButton.setOnClickListener(onButtonClickListener);
		// A width of 0 with weight 1 splits the bottom container equally among the buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		genericActivityBottomButton.setLayoutParams(params);

		if (mGenericActivityBottomContainer != null)
			mGenericActivityBottomContainer.addView(genericActivityBottomButton);   
	}
	
	/**
	 * Limits where a drag may start and how far the floating view may travel, using the section
	 * positions collected in loadData.
	 */
	private class SectionController extends DragController {
		private int mPos;
		private ArrayList<Integer> mDivPos;
		DragListView mDlv;
		private SectionAdapter mAdapter;
		private int origHeight = -1;
		Context context;
	
		public SectionController(Context context, DragListView dlv, SectionAdapter adapter) {
			super(dlv, 0, 0, 0);
			mDivPos = new ArrayList<Integer>();
			// Removal is off, so a drag can only reorder items.
			setRemoveEnabled(false);
			this.mDlv = dlv;
			this.mAdapter = adapter;
			this.context = context;
		}
	
		@Override
		public int startDragPosition(MotionEvent ev) {
			if (mDlv==null || ev==null)
				return -1;
			
			int res = super.dragHandleHitPosition(ev);
			if (mDivPos.contains(res))
				return -1;
			
			int width = mDlv.getWidth();
			
			int extraInset = 0;
			// grouped style needs an extra inset, otherwise none
			if(data != null && data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped)
				extraInset = UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding);

			int xpos = (int) ev.getX(); 
			if (xpos > (width - (UIUtils.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize) + 
					             UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) +
						         extraInset)))
				return res;
			return -1; 
		}
	
		@Override
		public View onCreateFloatView(int position) {
	
			if (mAdapter==null || mDlv == null)
				return null;
	
			View v = mAdapter.getView(position, null, mDlv);
			// mPos records the dragged position, which onDragFloatView uses to find the
			// neighbouring sections.
			mPos = position;
			v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_handle_section));
			// 10000 is the highest drawable level.
			v.getBackground().setLevel(10000);
			return v;
		}
	
		@Override
		public void onDragFloatView(View floatView, Point position,
				Point touch) {

			if (mDlv==null)
				return;

			int f = mDlv.getFirstVisiblePosition();
			int dh = mDlv.getDividerHeight(); //the height of divider between list items

			// limits dragging within the adjacent sections (using real list item positions)
			if (origHeight==-1)
				origHeight = floatView.getHeight();

			// find section divider above the one we're dragging
			// and section divider below
			int hpos = -1;
			int lpos = Integer.MAX_VALUE;
			
			// Finds the closest section positions above and below mPos. The loop breaks at the
			// first larger one, which is correct because loadData adds positions in increasing
			// order. Example: [0, 4, 9] with mPos 6 gives hpos 4 and lpos 9.
			for (int pos : mDivPos) {
				if (pos < mPos && pos > hpos)
					hpos = pos;
				else if (pos > mPos && pos < lpos) {
					lpos = pos;
					break;
				}
			}

			View s1 = null;
			View s2 = null;

			// getChildAt takes an index among visible children, so the first visible position is
			// subtracted. A section that is off screen yields null, and that side is not clamped.
			if (hpos!=-1)
				s1 = mDlv.getChildAt(hpos - f);
			if (lpos!=Integer.MAX_VALUE)
				s2 = mDlv.getChildAt(lpos - f);

			if (s1!=null) {
				// The float's top may go no higher than one divider below the upper section.
				int dpos = s1.getBottom()+dh; 
				if (position.y < dpos)
					position.y = dpos; 
			}
			if (s2!=null) {
				// keep the floatview from going out of bounds
				int dpos = s2.getTop() - dh - floatView.getHeight();
				if (position.y > dpos)
					position.y = dpos;
			}
		}
	
		@Override
		public void onDestroyFloatView(View floatView) {}
	
		public void addSectionPosition(int pos){
			mDivPos.add(pos);
		}
	
		public void clearSections() {
			mDivPos.clear();
		}
	
	}

	private class SectionAdapter extends GenericFormListAdapter implements DragListView.DropListener {
		
		public SectionAdapter(Context context, CachedFormData data, boolean nightColors, boolean grouped) {
			super(context, data, nightColors, grouped);
		}
	
		public void drop(int from, int to) {
			if (from == to)
				return;
	
			GenericFormListItem dropItem = mItems.get(from);

			// copy listItem fields from source
			int sourceGroup = dropItem.getGroup();
			int sourceRow   = dropItem.getRow();

			// from - sourceRow is the list index of the group's first row, and toRow is the
			// target's offset from it. Example: rows at 1..3, dragging index 3 (row 2) to index 1
			// gives toRow 1 - (3 - 2) = 0.
			int toRow = to - (from - sourceRow);
			
			// always move the item within the list view
			moveItem(from, to, sourceRow, toRow);
			notifyDataSetChanged();
	
			if (data != null)
				data.didChooseAction(sourceGroup, sourceRow, sourceGroup, toRow, UIGenericViewData.TItemActions.IAMove.ordinal());
		}
	
	}
	
	private void updateEditValues(){
		if (valueChangedListeners == null || valueChangedListeners == null)
			return;
		// Each listener is asked to write its pending edits back to the data.
		for (NotifyValueChangedListener nvcl : valueChangedListeners)
			if (nvcl != null)
				nvcl.notifyValueChangedListener();
	}


	//listeners notified when edited values need to be stored
	ArrayList<NotifyValueChangedListener> valueChangedListeners = new ArrayList<NotifyValueChangedListener>();

	public void addValueChangedListener(NotifyValueChangedListener l){
		if(valueChangedListeners==null)
			return;
		valueChangedListeners.add(l);
	}

	public void removeValueChangedListener(NotifyValueChangedListener l){
		if(valueChangedListeners==null)
			return;
		valueChangedListeners.remove(l);
	}

	/**
	 * Implemented by objects that hold unsaved edits. The adapter registered in loadData receives
	 * these calls.
	 */
	public interface NotifyValueChangedListener{
		public void notifyValueChangedListener();
	}
	
}
