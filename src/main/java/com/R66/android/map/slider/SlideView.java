/*
 * Builds and runs a slide-up detail panel over the activity. The constructor finds the
 * SlidingUpPanelLayout and hides it. initSlidingLayoutPortrait(viewId) must come next: it creates
 * the header and list containers, posts their population to the application's UI handler, and
 * stores an estimated header height. UIGenericViewData supplies the header content, and
 * CachedViewData, built on that data, feeds the list. Every click handler except the long-click
 * one ends in exitSlide, which hides the panel, tells the cached data the view closed and empties
 * the top view.
 */
package com.R66.android.map.slider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Application;
import com.R66.android.mvc.CachedViewData;
import com.R66.android.mvc.CustomAdapter;
import com.R66.android.mvc.JNI_Callbacks;
import com.R66.android.mvc.UIGenericViewData;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.MergeAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SlideView {

	/**
	 * Found inside the panel under R.id.top_view. It holds the header layout above the list
	 * layout, and exitSlide empties it.
	 */
	private LinearLayout slideView;
	/**
	 * Tint for the icon and label of header button 0.
	 */
	private int blueColor = Color.parseColor("#0678f4");
	private Activity mParentActivity;
	private LinearLayout navDetailsLayout;
	private SlidingUpPanelLayout slidingUpPaneLayout;
	private ListView listNavOptions;
	/**
	 * The adapter that is attached to the list and registered with JNI_Callbacks under the view
	 * id. Item click handlers resolve positions through this field.
	 */
	private MergeAdapter adapter = null;
	private CachedViewData cachedViewData;
	private UIGenericViewData data;
	public static final long ANIMATION_TIME = 500;
	/**
	 * Estimated header height in pixels. It stays 0 until initSlidingLayoutPortrait has found the
	 * top view.
	 */
	private int panelHeightAtBegining;
	private LinearLayout genericListLayout;
	/**
	 * Static, so every SlideView shares it. Each header build overwrites it with that header's
	 * status image view.
	 */
	public static ImageView logoPictureLocation;
	
	public SlidingUpPanelLayout getSlidingUpPaneLayout(){
		return slidingUpPaneLayout;
	}
	
	/**
	 * Returns the value computed from dimension resources, not a measured height, and 0 before
	 * initialisation.
	 */
	public int getPanelHeightAtBeginning(){
		return panelHeightAtBegining;
	}
	
	private void setPanelHeightAtBegining(int heightAtBegining){
		panelHeightAtBegining = heightAtBegining;
	}
	
	/**
	 * Only stores the activity and configures the panel. If the activity layout lacks
	 * R.id.sliding_up_layout the field stays null, but initSlidingLayoutPortrait dereferences it
	 * without a check.
	 */
	public SlideView(Activity parentActivity) {
		mParentActivity = parentActivity;
		slidingUpPaneLayout = (SlidingUpPanelLayout) mParentActivity.findViewById(R.id.sliding_up_layout);
		if(slidingUpPaneLayout != null){
			// Starts hidden with no shadow and a zero collapsed height, anchored at half the
			// panel.
			slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			slidingUpPaneLayout.setAnchorPoint(0.5f);
			slidingUpPaneLayout.setOverlayed(true);
			slidingUpPaneLayout.setShadowHeight(0);
			slidingUpPaneLayout.setPanelHeight(0);
		}
	}

	/**
	 * getIdentifier returns 0 when the platform dimen "status_bar_height" is not found. In that
	 * case the result stays 0 and no top margin is applied.
	 */
	private int getStatusBarHeight() { 
		  int result = 0;
		  int resourceId = mParentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		  if (resourceId > 0) {
		      result = mParentActivity.getResources().getDimensionPixelSize(resourceId);
		  } 
		  return result;
		}
	
	/**
	 * Runs in this order: create the data objects for viewId, create the two containers, post
	 * their population, then attach the containers and compute the height. The posted runnables
	 * run later on the UI handler, so both containers are added to slideView while still empty and
	 * fill in afterwards.
	 */
	public void initSlidingLayoutPortrait(long viewId){
		slideView = (LinearLayout) slidingUpPaneLayout.findViewById(R.id.top_view);
		if(slideView != null){
			data = new UIGenericViewData(viewId);
			cachedViewData = new CachedViewData(data, false, false);
			navDetailsLayout = new LinearLayout(mParentActivity.getApplicationContext());
			genericListLayout = new LinearLayout(mParentActivity.getApplicationContext());
			LinearLayout.LayoutParams navDetailsParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams genericListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if(navDetailsLayout != null && genericListLayout != null && data != null && cachedViewData != null){
				navDetailsLayout.setClipChildren(false);
				navDetailsLayout.setLayoutParams(navDetailsParams);
				genericListLayout.setLayoutParams(genericListLayoutParams);
				setNavDetailsSlideLayout();
				addSlidingList();
				slideView.addView(navDetailsLayout);
				slideView.addView(genericListLayout);
				SlidingUpPanelLayout.LayoutParams topSlideViewParams = new SlidingUpPanelLayout.LayoutParams
						(SlidingUpPanelLayout.LayoutParams.WRAP_CONTENT , SlidingUpPanelLayout.LayoutParams.WRAP_CONTENT);
				// Top margin equal to the status bar height keeps the top view below the status
				// bar.
				topSlideViewParams.setMargins(0,getStatusBarHeight(),0, 0);
				slideView.setLayoutParams(topSlideViewParams);
				// Computed now because computeOverHangSize only reads resources and data counts,
				// not the posted, not-yet-inflated header views.
				setPanelHeightAtBegining(computeOverHangSize());
			}
		}
	}
	
	/**
	 * Adds the heights of the header parts: margins, close button, title, one row per description
	 * line, the logo if any, and the start/directions buttons. Each getDimension value is
	 * truncated to int separately. Example: 16 + 40 + 48 + 2 lines × 20 + no logo 0 + 56 gives
	 * 200.
	 */
	private int computeOverHangSize(){
				int topLogoStatusImageLayout = (int) mParentActivity.getResources().getDimension(R.dimen.location_logo_total_margin);
				int exitButtonLayout = (int) mParentActivity.getResources().getDimension(R.dimen.closeSlideButton);
				int titleLayout = (int) mParentActivity.getResources().getDimension(R.dimen.headerTitleLayoutHeight);
				int totalDescriptionLayout;
				int locationAdressSingleActualHeight = (int) mParentActivity.getResources()
						.getDimension(R.dimen.header_adress_single_line_height);
				// Uses the same per-row height that addLocationAdress gives each address row, so
				// this term matches the rows actually added.
				if(data.getHeaderDescriptionLinesCount() > 0)
				    totalDescriptionLayout = data.getHeaderDescriptionLinesCount() * locationAdressSingleActualHeight;
				else totalDescriptionLayout = 0;
				int totalYellowPages = 0;
				// Counted only for a non-empty logo path, the same condition addYellowPagesLogo
				// uses to add the logo.
				if((int)data.getHeaderLogoPath().length() > 0)
					totalYellowPages = (int) mParentActivity.getResources().getDimension(R.dimen.yellow_pages_image_height);
				int start_directions_buttons_height = (int) mParentActivity.getResources()
						.getDimension(R.dimen.start_directions_buttons_height);
				Log.d("COMPUTE_HEIGHTS", "topLogoStatusImageLayout" + topLogoStatusImageLayout);
				Log.d("COMPUTE_HEIGHTS", "exitButtonLayout" + exitButtonLayout);
				Log.d("COMPUTE_HEIGHTS", "titleLayout" + titleLayout);
				Log.d("COMPUTE_HEIGHTS", "totalDescriptionLayout" + totalDescriptionLayout);
				Log.d("COMPUTE_HEIGHTS", "totalYellowPages" + totalYellowPages);
				Log.d("COMPUTE_HEIGHTS", "start_directions_buttons_height" + start_directions_buttons_height);
		int heightCalculatedAppro = topLogoStatusImageLayout + exitButtonLayout + titleLayout + totalDescriptionLayout +
				totalYellowPages + start_directions_buttons_height;
		Log.d("COMPUTE_HEIGHTS", ""+heightCalculatedAppro);
				return heightCalculatedAppro;
	}
	
	/**
	 * Inflates the header on the UI handler, fills it piece by piece, and only then adds it to
	 * navDetailsLayout. The button steps return early when the header has no buttons.
	 */
	private void setNavDetailsSlideLayout() {
	    R66Application.getInstance().getUIHandler().post(new Runnable() {
	        @Override
	        public void run() {
				RelativeLayout relativeTopSlideLayout = 
						(RelativeLayout) mParentActivity.getLayoutInflater().inflate(R.layout.top_slide_layout, null);
				if(relativeTopSlideLayout != null){
					relativeTopSlideLayout.setBackgroundColor(Color.WHITE);
					addDataToTheTopOfNavigationLayout(relativeTopSlideLayout);
					addLocationAdress(relativeTopSlideLayout);
					addYellowPagesLogo(relativeTopSlideLayout);
					addTheTwoDirectionsButtons(relativeTopSlideLayout);
					addButtonsInsideHorizontalView(relativeTopSlideLayout);
					navDetailsLayout.addView(relativeTopSlideLayout);
				}
	        }
	    });
	}
	
	/**
	 * Adds one inflated row per header description line, each given the fixed
	 * header_adress_single_line_height. With zero lines nothing is added.
	 */
	private void addLocationAdress(@NotNull RelativeLayout theTopRelativeLayout) {
		LinearLayout theLinearLayout = 
				(LinearLayout) theTopRelativeLayout.findViewById(R.id.location_adress_layout);
		int headerDescriptionLinesCount = data.getHeaderDescriptionLinesCount();
		if(theLinearLayout != null){
			for(int i = 0 ; i < headerDescriptionLinesCount ; i++) {
				LinearLayout linearLayoutDinamic = 
						(LinearLayout) mParentActivity.getLayoutInflater().inflate(R.layout.location_adress_single_row, null);
				if(linearLayoutDinamic != null){
					linearLayoutDinamic.setLayoutParams(new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.WRAP_CONTENT, (int) mParentActivity.getResources()
									.getDimension(R.dimen.header_adress_single_line_height)));
					AutoResizeTextView theLocationTextView = (AutoResizeTextView) linearLayoutDinamic.findViewById(R.id.text_view_adress);
					if(theLocationTextView != null)
						theLocationTextView.setText(data.getHeaderDescriptionLine(i));
					theLinearLayout.addView(linearLayoutDinamic);
				}
			}
		}
	}
	
	private void addButtonsInsideHorizontalView(@NotNull RelativeLayout theTopRelativeLayout){
		if(!data.headerHasButtons()) return;
		LinearLayout linearLayoutInsideHorizontalScrollView = 
				(LinearLayout) theTopRelativeLayout.findViewById(R.id.horizontal_linear_buttons);
		// Example: 5 buttons leave 3 extra cells, so on a screen width of 1080 each cell is 360
		// wide. With 2 or fewer buttons cellWidth stays 0 and the loop below doesn't run.
		int headerButtonsCount = data.getHeaderButtonsCount();
		int cellWidth = 0;
		// The first two buttons are the start/directions buttons; the rest share the screen width
		if(headerButtonsCount > 2) 
			cellWidth = UIUtils.getScreenSize()[0]/(headerButtonsCount - 2);
		if(linearLayoutInsideHorizontalScrollView != null)
			for(int i = 2 ; i < headerButtonsCount ; i++){
				LinearLayout cellButtonsHorizontalLinearLayout = 
						(LinearLayout) mParentActivity.getLayoutInflater().
						inflate(R.layout.sliding_up_button_cell_horizontal_scroll, null);
				if(cellButtonsHorizontalLinearLayout != null){
					cellButtonsHorizontalLinearLayout.setLayoutParams
					(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
					ImageView cellImage = (ImageView) cellButtonsHorizontalLinearLayout.findViewById(R.id.image_view_cell);
					TextView cellTextView = (TextView) cellButtonsHorizontalLinearLayout.findViewById(R.id.text_view_cell);
					if(cellImage != null)
						cellImage.setImageBitmap(data.getHeaderButtonImage(i));
					if(cellTextView != null)
						cellTextView.setText(data.getHeaderButtonLabel(i));
					// The listener needs a final copy, because i keeps changing after the listener
					// is created.
					final int finalValue = i;
					cellButtonsHorizontalLinearLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Reports the button index first, then plays the alpha animation with
							// a bounce interpolator, then closes the panel.
							data.didTapHeaderButton(finalValue);
	    					MyBounceInterpolator bounceInterp = new MyBounceInterpolator(0.4,13);
		    				Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_alpha);
		    				anim.setInterpolator(bounceInterp);
		    				v.startAnimation(anim);
		    				exitSlide();
						}
					});
					linearLayoutInsideHorizontalScrollView.addView(cellButtonsHorizontalLinearLayout);
				}
			}
	}
	
	/**
	 * Sets the title only when data reports a header. The status image is only set when one
	 * exists, otherwise the inflated default remains.
	 */
	private void addDataToTheTopOfNavigationLayout(@NotNull RelativeLayout theTopRelativeLayout){
		AutoResizeTextView locationNameTextView = (AutoResizeTextView) theTopRelativeLayout.findViewById(R.id.location_name_textview);
		if(data.hasHeader()){
			if(locationNameTextView != null) {
				locationNameTextView.setText(data.getHeaderTitle());
				locationNameTextView.setGravity(Gravity.CENTER_VERTICAL);
			}
		}

		logoPictureLocation = (ImageView) theTopRelativeLayout.findViewById(R.id.logo_picture_location);
		if(logoPictureLocation != null && data.headerHasStatusImage())
			logoPictureLocation.setImageBitmap(data.getHeaderStatusImg());
		Button closeSlideButton = (Button) theTopRelativeLayout.findViewById(R.id.button_slide_exit);
		if(closeSlideButton != null){
			// Makes the close button a square whose side comes from the same closeSlideButton
			// dimen that computeOverHangSize counts. It is right-aligned with the logo margin.
			int closeSlideButtonHeight = (int) mParentActivity.getResources().getDimension(R.dimen.closeSlideButton);
			closeSlideButton.setBackgroundResource(R.drawable.exit_button_slide);
			RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams
					(closeSlideButtonHeight, closeSlideButtonHeight);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			closeButtonParams.setMargins(0,0, (int) mParentActivity.getResources()
					.getDimension(R.dimen.location_logo_total_margin),0);
			closeSlideButton.setLayoutParams(closeButtonParams);
			closeSlideButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exitSlide();
				}
			});
		}
	}
	
	/**
	 * Does nothing until initSlidingLayoutPortrait has set slideView and cachedViewData.
	 * Afterwards both stay set, so repeated calls hide and clear again. Emptying the top view lets
	 * a later init add fresh layouts without keeping the old ones.
	 */
	private void exitSlide(){
		if(slideView != null && cachedViewData != null){
			slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			cachedViewData.notifyCloseView();
			slideView.removeAllViews();
			slideView.removeAllViewsInLayout();
			slideView.invalidate();
		}
	}
	
	/**
	 * Adds the logo block only when the container exists and a logo path is set.
	 */
	private void addYellowPagesLogo(@NotNull RelativeLayout theTopRelativeLayout){
				LinearLayout theYellowPagesLayout = (LinearLayout) theTopRelativeLayout.findViewById(R.id.yellow_pages);
				if(theYellowPagesLayout != null && (int)data.getHeaderLogoPath().length() > 0){
					LinearLayout yellowPagesMainLayout = (LinearLayout) mParentActivity.getLayoutInflater()
							.inflate(R.layout.yellow_pages_layout,null);
					if(yellowPagesMainLayout != null){
						yellowPagesMainLayout.setLayoutParams(new LinearLayout.LayoutParams
								(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ImageView imageViewYellowPages = (ImageView) yellowPagesMainLayout
								.findViewById(R.id.image_view_yellow_pages);
						if(imageViewYellowPages != null)
							createLogo(imageViewYellowPages);
						theYellowPagesLayout.addView(yellowPagesMainLayout);
					}
				}
	}
	
	/**
	 * Decodes the file at the header logo path. decodeStream returns null for an undecodable file,
	 * and then the image view is left untouched. A missing file only prints the stack trace, and
	 * the stream is closed in finally whenever it was opened.
	 */
	private void createLogo(ImageView logoImageView){
		FileInputStream fromFileInputStream = null;
		try {
			File fromFile = new File(data.getHeaderLogoPath());
			fromFileInputStream = new FileInputStream(fromFile);
			Bitmap bmp = BitmapFactory.decodeStream(fromFileInputStream);
			if(logoImageView != null && bmp != null){
				DisplayMetrics metrics = mParentActivity.getResources().getDisplayMetrics();
	    		// Uses the larger of the two physical dpi values. Below DENSITY_HIGH (240) it is
	    		// raised by a quarter and truncated, e.g. 200 becomes 250 and 190 becomes 237. The
	    		// bitmap's density controls how it is scaled when drawn.
	    		int density = (int) Math.max(metrics.xdpi, metrics.ydpi);
	    		// Scale the logo up on low-density screens
	    		if (density < DisplayMetrics.DENSITY_HIGH) {
	    		    density *= 1.25f;
	    		}
	    		bmp.setDensity(density);
	    		logoImageView.setImageBitmap(bmp);
	    		logoImageView.setAdjustViewBounds(true);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if(fromFileInputStream != null){
				try {
					fromFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Wires header buttons 0 and 1. Each reports its index to data, animates, and closes the
	 * panel. Both listeners share one interpolator instance.
	 */
	private void addTheTwoDirectionsButtons(@NotNull RelativeLayout theTopRelativeLayout){
		if(!data.headerHasButtons()) 
			return;
    	MyBounceInterpolator bounceInterp = new MyBounceInterpolator(0.2,11);
    	LinearLayout start_button = (LinearLayout) theTopRelativeLayout.findViewById(R.id.start_layout_sliding);
    	if(start_button != null)
			start_button.setOnClickListener(new View.OnClickListener() {
		    	@Override
				public void onClick(View v) {
					data.didTapHeaderButton(0);
		    		Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_alpha);
		    		anim.setInterpolator(bounceInterp);
		    		v.startAnimation(anim);
					exitSlide();
		    	}
			});
    	LinearLayout direction_button = (LinearLayout) theTopRelativeLayout.findViewById(R.id.directions_layout_sliding);
    	if(direction_button != null){
    		direction_button.setOnClickListener(new View.OnClickListener() {
		    	@Override
				public void onClick(View v) {
					data.didTapHeaderButton(1);
		    		Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_alpha);
		    		anim.setInterpolator(bounceInterp);
		    		v.startAnimation(anim);
					exitSlide();
		    	}
			});
    	}
		// The view with id directions_icon receives button 0's image tinted blue, and
		// driving_mode_icon receives button 1's image tinted white. The labels follow the same
		// colours.
		ImageView directions_img = (ImageView) theTopRelativeLayout.findViewById(R.id.directions_icon);
		if(directions_img != null){
			directions_img.setImageBitmap(data.getHeaderButtonImage(0));
			directions_img.setColorFilter(blueColor);
		}
		TextView start_tv = (TextView) theTopRelativeLayout.findViewById(R.id.start_button_tv);
		if(start_tv != null){
			start_tv.setText(data.getHeaderButtonLabel(0));
			start_tv.setTextColor(blueColor);
		}
		ImageView direction_img = (ImageView) theTopRelativeLayout.findViewById(R.id.driving_mode_icon);
		if(direction_img != null){
			direction_img.setImageBitmap(data.getHeaderButtonImage(1));
			direction_img.setColorFilter(Color.WHITE);
		}
		TextView directions_tv = (TextView) theTopRelativeLayout.findViewById(R.id.directions_tv);
		if(directions_tv != null){
			directions_tv.setText(data.getHeaderButtonLabel(1));
			directions_tv.setTextColor(Color.WHITE);
		}
    }
	
	/**
	 * Builds the list section on the UI handler. If the inflated layout has no ListView, it
	 * returns before anything is added to genericListLayout.
	 */
	private void addSlidingList(){
		R66Application.getInstance().getUIHandler().post(new Runnable() {
	        @Override
	        public void run() {
				RelativeLayout slidingListRelativeLayout = (RelativeLayout) mParentActivity
						.getLayoutInflater().inflate(R.layout.generic_list_layout, null);
				if(slidingListRelativeLayout != null){
					slidingListRelativeLayout.setBackgroundColor(Color.WHITE);
					slidingListRelativeLayout.setClickable(true);
					listNavOptions = (ListView) slidingListRelativeLayout.findViewById(R.id.generic_activity_custom_list);
					if(listNavOptions == null)
						return;
					listNavOptions.setOnTouchListener(new View.OnTouchListener() {
					    @Override
					    public boolean onTouch(View v, MotionEvent event) {
					        // Asks the ancestors not to intercept this gesture, so vertical drags
					        // scroll the list rather than being taken by the enclosing panel.
					        // Returning false still lets the list handle the event.
					        v.getParent().requestDisallowInterceptTouchEvent(true);
					        return false;
					    }
					});
					setGenericList(listNavOptions);
					genericListLayout.addView(slidingListRelativeLayout);
				}
	        }
	    });
	}
	
	/**
	 * Registers the cached data and the shared adapter with JNI_Callbacks under the view id, hooks
	 * up the click listeners, then reloads. It builds one CustomAdapter per chapter of the updated
	 * data in a temporary MergeAdapter and copies them into the registered adapter. That way the
	 * instance JNI_Callbacks holds is the one shown.
	 */
	private void setGenericList(ListView listView){
		if(cachedViewData == null || listView == null || data == null)
			return;
		adapter = new MergeAdapter();
		boolean fastScrollEnabled = false;
		long viewId = data.getViewId();
		JNI_Callbacks.registerMapCachedViewData(viewId, cachedViewData);
		JNI_Callbacks.registerMapCurrentAdapter(viewId, adapter);
		
		mParentActivity.registerForContextMenu(listView);
		performClickEventsOnList();
		
		cachedViewData.reloadData();
		MergeAdapter tmpAdapter = new MergeAdapter();
		// With no updated data there are no chapters, and fast scroll keeps whatever setting the
		// list already had.
		if(cachedViewData.getUpdatedData() != null){
			for(int i = 0; i < cachedViewData.getUpdatedData().getChaptersCount(); ++i) {
				tmpAdapter.addAdapter(new CustomAdapter(mParentActivity, cachedViewData, i, false, false, false));
			}
			// Fast scroll turns on only when the data both supports it and has it enabled.
			fastScrollEnabled = cachedViewData.getUpdatedData().getSupportFastScroll() 
					&& cachedViewData.getUpdatedData().getIsFastScrollEnabled();
			listView.setFastScrollEnabled(fastScrollEnabled);
		}
        adapter.removeData();
        // The updated data is committed to the cache before the updated copy is cleared.
        cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
        cachedViewData.clearUpdatedData();
        adapter.addAllData(tmpAdapter);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tmpAdapter.removeData();
	}
	
	/**
	 * Positions are resolved through the merged adapter. Only CachedViewData.Item entries are
	 * forwarded as chapter and index to onTap. The panel closes on any click, including rows that
	 * are not items.
	 */
	private void performClickEventsOnList(){
		listNavOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
				Object o = adapter.getItem(position);
    			if((o != null) && (o instanceof CachedViewData.Item)) {
    				CachedViewData.Item item = (CachedViewData.Item)o;
					cachedViewData.onTap(item.chapter, item.index);
				}
    			exitSlide();
			}
		});
		
		// Returning true consumes the long press. It returns false only for an item whose action
		// count is above zero, which leaves the press unhandled so the context menu registered for
		// this list can appear.
		listNavOptions.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean retVal = true;
				Object o = adapter.getItem(position);
    			if((o != null) && (o instanceof CachedViewData.Item)) {
    				CachedViewData.Item item = (CachedViewData.Item)o;
					int chapterIndex = item.chapter;
					int indexInsideChapter = item.index;
					if(data != null){
						if(data.getItemActionsCount(chapterIndex, indexInsideChapter).intValue() > 0)
							retVal = false;
					}
				}
				return retVal;
			}
		});
	}

}
