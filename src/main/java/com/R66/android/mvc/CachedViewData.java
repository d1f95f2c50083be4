/*
 * Caches, for each chapter and item, the data that a native-engine-backed view displays, so that
 * Android list, grid, pager and double-list screens can read it without querying the engine on
 * every call. reloadData builds a fresh chapter snapshot on the engine thread inside a
 * CachedViewDataUpdate. It reuses existing Item objects and marks them unloaded, then posts to the
 * UI thread so the top activity can reload, and updateCachedData swaps that snapshot in. Item
 * fields are fetched lazily the first time getItem reaches them. Content images arrive later from
 * a background ImageLoader thread, which schedules one coalesced adapter refresh per burst. Status
 * values, bounds and user callbacks are not cached and go straight to the wrapped view data, and
 * the update methods forward engine-driven UI changes to whichever activity is registered for this
 * view id.
 */
package com.R66.android.mvc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.R66.android.app.R66Application;
import com.R66.android.engine.EngineCall;
import com.R66.android.engine.Native;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.R66FilterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Wraps another UIGenericViewData and serves its per-item getters from local Chapter and Item
 * objects. The wrapped instance is kept in viewData and is still used for engine ids, status
 * values and callbacks.
 */
public class CachedViewData extends UIGenericViewData
{
	/**
	 * Cached state of one cell, addressed by chapter and index. Its text, flags and status fields
	 * are filled in one engine pass by reload. contentImage is filled separately by the image
	 * loader for regular items, or directly by reload for the no-data placeholder.
	 */
	public class Item
	{
		public int chapter;
		public int index;
		/**
		 * Set by reload and cleared by reloadData when the item is carried into a new snapshot.
		 * getItem uses it to decide whether the next read must fetch from the engine.
		 */
		public boolean isLoaded;
		public String simpleText;
		public boolean hasReachedText;
		public boolean itemHasProgress;
		public boolean isChecked;
		public boolean isEnabled;
		public boolean isSelected;
		public boolean showSelectionWhenPressed;
		public boolean itemHasStatusImage;
		public boolean itemHasSimpleStatusText;
		public boolean itemHasDetailedStatusText;
		public boolean detailedTextHasCustomColor;
		public int detailedTextCustomColor;
		public ChapterType chapterType;
		public int itemCellStyle;
		public String detailedText;
		public String descriptionText;
		public String simpleStatusText;
		public String detailedStatusText;
		public Bitmap contentImage;
		public Bitmap statusImage;
		public BitmapDrawable statusImageDrawable;
		public StatusValueType statusValueType;
		public float progressValue;
		public boolean hasTappableDeleteAction;
		public boolean hasTappableInsertAction;
		
		/**
		 * Only the position is known at construction. Every other field keeps its Java default
		 * until reload runs, so reading it early yields false, 0 or null.
		 */
		public Item(int chapter, int index)
		{
			this.chapter = chapter;
			this.index = index;
			isLoaded = false;
		}
		
		/**
		 * Called from the ImageLoader thread. A null array clears the image rather than leaving a
		 * stale one. The refresh is posted to the UI handler because adapters must be notified
		 * there.
		 */
		public void setContentImage(byte[] image, int width, int height)
		{
			if (image == null) {
				contentImage = null;
			} else {
				contentImage = UIUtils.createBitmap(image, width, height);
			}
			
			// Removing any pending refresh before re-posting coalesces bursts. If ten images
			// arrive 2 ms apart, only one refreshAdapterData runs, 10 ms after the last one,
			// instead of ten separate refreshes.
			R66Application.getInstance().getUIHandler().removeCallbacks(refreshDataRunnable);
			R66Application.getInstance().getUIHandler().postDelayed(refreshDataRunnable, 10);
		}
		
		/**
		 * Pulls every displayable field for this item from the engine. The work runs inline when
		 * already on the engine thread and is otherwise handed to an EngineCall, so the JNI
		 * getters are always called from the engine thread. It also queues the content image with
		 * the current imageLoader instead of fetching it here.
		 */
		private void reload()
		{
			// The status icon is always requested as a square of the generic status-icon size, so
			// the bytes and the Bitmap built from them agree on dimensions.
			final int statusImageWidth = UIUtils.IconSizes.genericStatusIcon.size;
			final int statusImageHeight = UIUtils.IconSizes.genericStatusIcon.size;
			
			Runnable loadItem = new Runnable()
			{
				@Override
				public void run() 
				{
					long viewId = viewData.getViewId();
					
					// The engine returns the chapter type as a raw ordinal. Any value outside the
					// enum range, such as -1, falls back to DefaultChapter instead of throwing on
					// the array lookup.
					int chapterType = JNIGetChapterType(viewId, chapter);
					if (chapterType < 0 || chapterType > ChapterType.values().length - 1) {
						Item.this.chapterType = ChapterType.DefaultChapter;
					} else  {
						Item.this.chapterType = ChapterType.values()[chapterType];
					}
					
					// Regular chapters fetch the full item, while any other type is served by the
					// no-data getters further down. Both branches write to the same simpleText,
					// detailedText and contentImage fields, which is why the getNoData* getters
					// read those fields.
					if (Item.this.chapterType.ordinal() == ChapterType.DefaultChapter.ordinal()) {
						Item.this.simpleText = JNIGetSimpleText(viewId, chapter, index);
						Item.this.hasReachedText = JNIHasRichText(viewId, chapter, index);
						Item.this.detailedText = JNIGetDetailedText(viewId, chapter, index);
						Item.this.descriptionText = JNIGetDescriptionText(viewId, chapter, index);
						
						// The image is requested at the chapter's pixel size. Height is the item
						// size, and width is that size scaled by the aspect ratio fixed in
						// Chapter.setItemSize.
						int imageHeight = chapters.get(chapter).getItemSizeInPixels();
						int imageWidth = chapters.get(chapter).getItemContentImageWidth();						
						imageLoader.addRequest(Item.this, imageWidth, imageHeight);
						
						Item.this.progressValue = (float)(JNIGetProgressValue(viewId, chapter, index));
						Item.this.isChecked = JNIIsChecked(viewId, chapter, index);
						Item.this.isEnabled = JNIIsEnabled(viewId, chapter, index);
						Item.this.isSelected = JNIIsSelected(viewId, chapter, index);						
						Item.this.showSelectionWhenPressed = JNIShowSelectionWhenPressed(viewId, chapter, index);
						
						// Whether a status image exists is a per-chapter query. The image itself
						// is only fetched and wrapped in a drawable when the chapter says it has
						// one, so statusImage and statusImageDrawable stay null otherwise.
						Item.this.itemHasStatusImage = JNIHasStatusImage(viewId, chapter);
						if (Item.this.itemHasStatusImage) {
							byte[] rawStatusImage = JNIGetStatusImage(viewId, chapter, index, statusImageWidth, statusImageHeight);
							Item.this.statusImage = UIUtils.createBitmap(rawStatusImage, statusImageWidth, statusImageHeight);
							Item.this.statusImageDrawable = new BitmapDrawable(Item.this.statusImage);
						}
						
						Item.this.itemHasProgress = JNIItemHasProgress(viewId, chapter, index);
					
						Item.this.itemHasSimpleStatusText = JNIHasSimpleStatusText(viewId, chapter);
						Item.this.itemHasDetailedStatusText = JNIHasDetailedStatusText(viewId, chapter);
						// When the chapter has no status text of a kind, the field is set to an
						// empty string instead of null, so callers can use it without a null
						// check.
						Item.this.simpleStatusText = Item.this.itemHasSimpleStatusText ? JNIGetSimpleStatusText(viewId, chapter, index) : "";
						Item.this.detailedStatusText = Item.this.itemHasDetailedStatusText ? JNIGetDetailedStatusText(viewId, chapter, index) : "";
						
						Item.this.detailedTextHasCustomColor = JNIDetailedTextHasCustomColor(viewId, chapter, index);
						if (Item.this.detailedTextHasCustomColor) {
							int customColor = JNIGetDetailedTextCustomColor(viewId, chapter, index);
							// The engine packs the colour in its own format. The UIUtils helpers
							// pull out the alpha, red, green and blue parts, which are then
							// rebuilt into an Android ARGB int.
							Item.this.detailedTextCustomColor = Color.argb(UIUtils.R66A_COLOR(customColor), UIUtils.R66R_COLOR(customColor),UIUtils.R66G_COLOR(customColor), UIUtils.R66B_COLOR(customColor));
						} else {
							// Without a custom colour, the stored value is opaque mid-grey, with
							// red, green and blue each at 128. getDetailedTextCustomColor
							// therefore returns a usable colour even when the flag is false.
							Item.this.detailedTextCustomColor = Color.argb(255, 128, 128, 128);
						}
						
						Item.this.itemCellStyle = JNIGetItemStyle(viewId, chapter, index);
						
						// The value type is only queried for views built with hasStatusValue. The
						// engine's int is used directly as an ordinal, so 0 maps to ESVTInvalid
						// and 4 to ESVTString. For other views statusValueType stays null.
						if (hasStatusIValue) {
							final int statusTypeValue = JNIGetStatusValueType(viewId, chapter, index);
							Item.this.statusValueType = StatusValueType.values()[statusTypeValue];
						}
						
						// Each tappable action is asked for separately by passing the TItemActions
						// ordinal to the same engine query.
						Item.this.hasTappableDeleteAction = JNIHasTappableAction(viewId, chapter, index, TItemActions.IADelete.ordinal());
						Item.this.hasTappableInsertAction = JNIHasTappableAction(viewId, chapter, index, TItemActions.IAInsert.ordinal());
					} else { // no data view data
						// load data
						Item.this.simpleText = JNIGetNoDataSimpleText(viewId);
						Item.this.detailedText = JNIGetNoDataDetailedText(viewId);

						// get the image for no data chapter
						int imageSize = UIUtils.IconSizes.noDataLogo.size;
						byte[] contentImage = JNIGetNoDataSectionImage(viewId, imageSize, imageSize);
						Item.this.contentImage = UIUtils.createBitmap(contentImage, imageSize, imageSize);
					}
				}
			};
			
			// Comparing thread ids avoids posting work to the engine thread when the caller
			// already runs on it.
			if (Thread.currentThread().getId() == R66Application.getInstance().getEngineHandler().getThreadId()) {
				loadItem.run();
			} else {
				new EngineCall<Boolean>()
				{
					@Override
					protected Boolean callEngine() 
					{
						loadItem.run();
						return true;
					}
				}.execute();
			}
	    		
			// isLoaded is set once the load has been dispatched, so repeated getItem calls for
			// this item do not queue further engine loads.
			isLoaded = true;
		}
		
		/**
		 * Updates only the cached value. It makes no engine call and schedules no refresh, so the
		 * caller is responsible for redrawing.
		 */
		private void reloadProgress(float value)
		{
			progressValue = value;
		}
	}
	
	/**
	 * Per-chapter layout flags plus the ordered item list. A Chapter is built on the engine thread
	 * during reloadData and becomes visible to getters once updateCachedData installs it.
	 */
	class Chapter 
	{
		public int index;
		public String title;
		public boolean hasContentImage;
		public boolean allowSimpleTextWrapping;
		public boolean allowDetailedTextWrapping;
		public boolean allowDescriptionTextWrapping;
		public boolean hasDetailedText;
		public boolean hasDescriptionText;
		public boolean hasProgress;
		public boolean isChapterExpanded; 
		public boolean hasStatusIcon;
		public boolean isChapterClickable;
		public ItemSize itemSize;
		public int itemContentImageWidth;		
		public ItemSize contentImageSize;
		/**
		 * Position in this list must equal each Item's index field, because reload passes that
		 * index to the engine. moveItem renumbers items to keep this true.
		 */
		public List<Item> items = new ArrayList<Item>();
		
		/**
		 * Out-of-range size indices fall back to EISNormal. contentImageSize must be assigned
		 * before the width is computed, because getItemSizeInPixels reads it. For example, in list
		 * mode with a large content image size and an aspect ratio of 2.0, a 40 px generic icon
		 * gives a 60 px height and a 120 px width.
		 */
		public void setItemSize(int itemSizeIndex, int contentImageSizeIndex, float contentImageAspectRatio)
		{
			if (itemSizeIndex >= 0 && itemSizeIndex < ItemSize.values().length) {
				itemSize = ItemSize.values()[itemSizeIndex];
			} else {
				itemSize = ItemSize.EISNormal;
			}
			
			if (contentImageSizeIndex >= 0 && contentImageSizeIndex < ItemSize.values().length) {
				contentImageSize = ItemSize.values()[contentImageSizeIndex];
			} else {
				contentImageSize = ItemSize.EISNormal;
			}
			// The cast truncates. A 60 px height with a 1.33 ratio gives 79.8, which becomes 79.
			itemContentImageWidth = (int)(getItemSizeInPixels() * contentImageAspectRatio);
		}
		
		public int getItemContentImageWidth()
		{
			return itemContentImageWidth;
		}
		
		/**
		 * Grid views use a fixed icon size that depends only on the view position, while lists use
		 * the generic icon, enlarged by half for EISLarge. The float multiply is truncated, so a
		 * 45 px icon becomes 67.
		 */
		public int getItemSizeInPixels()
		{
			if (viewData != null && viewData.isGrid()) {
				if (viewData.getViewPosition() == TViewPosition.VPBottom ) {
					return UIUtils.IconSizes.horizontalScrollIcon.size;
				} else {
					return UIUtils.IconSizes.carModeGridIcon.size;
				}
			} else {
				if (contentImageSize == ItemSize.EISLarge) {
					return (int)((float)UIUtils.IconSizes.genericIcon.size * 1.5f);
				} else {
					return UIUtils.IconSizes.genericIcon.size;
				}
			}
		}
	}
	
	public static final int smallTextSize = 15;
	/**
	 * A single worker thread that fetches content images one at a time. Item.reload adds requests,
	 * run polls them, calls the engine, and hands the bytes back through Item.setContentImage. A
	 * new loader replaces the old one on each reloadData.
	 */
	static class ImageLoader implements Runnable
	{
		class LoadRequest
		{
			public Item item;
			public int imageWidth;
			public int imageHeight;
			
			LoadRequest(Item item, int imageWidth, int imageHeight)
			{
				this.item = item;
				this.imageWidth = imageWidth;
				this.imageHeight = imageHeight;
			}
		};
		
		/**
		 * The queue is guarded by this object's monitor. addRequest and run use wait and notify on
		 * the same monitor, so the blocking methods of the queue are not used.
		 */
		private Queue<LoadRequest> requests = new LinkedBlockingQueue<LoadRequest>();
		/**
		 * Volatile so that stop, called from another thread, is seen by the worker loop and by the
		 * EngineCall body without holding the monitor.
		 */
		private volatile boolean isRunning = false;
		/**
		 * Set only when run leaves its main loop. A loader that was never started stays
		 * unfinished.
		 */
		public boolean isFinished = false;
		private long viewId;
		
		public void setViewId(long viewId)
		{
			this.viewId = viewId;
		}
		public boolean isFinished()
		{
			return isFinished;
		}
		
		/**
		 * Holding the monitor while offering and notifying ensures a worker blocked in wait wakes
		 * up to take the new request.
		 */
		public synchronized void addRequest(Item item, int imageWidth, int imageHeight)
		{
			requests.offer(new LoadRequest(item, imageWidth, imageHeight));
			notify();
		}
		
		/**
		 * Guards against starting a second worker thread for the same loader.
		 */
		public void start()
		{
			if (isRunning) {
				return;
			}
			
			isRunning = true;
			new Thread(this).start();
		}
		
		/**
		 * Clearing the flag alone would not wake a worker parked in wait, so stop also notifies
		 * under the monitor.
		 */
		public void stop()
		{
			isRunning = false;
			synchronized (this) {
				notify();
			}
		}
		
		@Override
		public void run() 
		{
			// Each pass blocks until there is a request or the loader is stopped, then performs at
			// most one engine fetch.
			while (isRunning) {
				LoadRequest req = null;
				synchronized (this) {
					// Loops because wait can return with an empty queue, for example after a stop
					// notification. poll returns null when the queue is empty.
					while (true) {
						req = requests.poll();
						if (req != null || !isRunning) {
							break;
						}
						try {
							wait();
						} catch (InterruptedException ex) {
							// An interrupt is treated as a stop, so both loops exit.
							isRunning = false;
							ex.printStackTrace();
						}
					}	
				}
				
				if (req != null && isRunning) {
					final LoadRequest rr = req;
					// The fetch runs through EngineCall, and the value returned by execute becomes
					// the image bytes. A stop noticed inside the engine call skips the fetch and
					// yields null.
					byte[] contentImage = new EngineCall<byte[]>()
					{
						@Override
						protected byte[] callEngine()
						{
							if (!isRunning) {
								return null;
							}
							return JNIGetContentImage(viewId, rr.item.chapter, rr.item.index, rr.imageWidth, rr.imageHeight);
						}
					}.execute();
					
					// Rechecked after the fetch so a stopped loader does not write images into
					// items that a newer snapshot may now own.
					if (!isRunning) {
						return;
					}
					req.item.setContentImage(contentImage, req.imageWidth, req.imageHeight);
					
					try {
						Thread.sleep(1);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
			
			isFinished = true;
		}
	};
	
	/**
	 * Ordinals follow the engine's numbering. Item.reload indexes values() with the raw engine
	 * int, so the order of the constants must not change.
	 */
	public enum StatusValueType
	{
		ESVTInvalid,
		ESVTBoolean,
		ESVTInt,
		ESVTReal,
		ESVTString
	};
	
	
	/**
	 * View-wide flags, all false until loadFlags runs at construction. updateCachedData later
	 * replaces them with the values gathered by reloadData.
	 */
	private Boolean supportsFiltering = false;
	private Boolean supportFastScroll = false;
	private Boolean supportMoveAction = false;
	private Boolean isFastScrollEnabled = false;
	private Boolean dimListWhenFiltering = false;
	private Boolean canMoveItems = false;
	private Boolean hasHeader = false;
	private Integer headerType = 0;	
	
	
	/**
	 * Set for data that is loaded without a visible screen. reloadData then skips flags and
	 * chapter texts, and refreshAdapterData reports to refreshCachedViewDataListener instead of to
	 * adapters.
	 */
	private boolean isBackgroundViewData = false;
	private Handler uiHandler = R66Application.getInstance().getUIHandler();
	protected boolean hasStatusIValue;
	/**
	 * Replaced on every reloadData. Item.reload always queues with whichever loader is current at
	 * the time.
	 */
	private ImageLoader imageLoader;
	
	/**
	 * Kept as one shared instance so that Item.setContentImage can cancel a pending refresh before
	 * posting a new one.
	 */
	private Runnable refreshDataRunnable = new Runnable() {
	      public void run() {
	    	  refreshAdapterData();
	
	       }
	};
	

	
	/**
	 * The snapshot that every getter reads. It is only changed in place, by clear and addAll in
	 * updateCachedData and by moveItem, so the list reference itself never changes.
	 */
	private List<Chapter> chapters = new ArrayList<Chapter>();
	/**
	 * Staging snapshot built by reloadData on the engine thread. It stays here until a consumer
	 * reads it through getUpdatedData, applies it with updateCachedData and drops it with
	 * clearUpdatedData.
	 */
	private CachedViewDataUpdate updatedData;
		
	
	public CachedViewDataUpdate getUpdatedData()
	{
		return updatedData;
	}
	
	public void clearUpdatedData()
	{
		updatedData = null;
	}
	
	/**
	 * A null update is ignored and leaves the current state unchanged. Otherwise all flags and the
	 * whole chapter list are replaced together, so getters never mix chapters from two snapshots.
	 */
	public void updateCachedData(CachedViewDataUpdate data)
	{
		if (data != null) {
			supportsFiltering = data.getSupportsFiltering();
			supportFastScroll = data.getSupportFastScroll();
			supportMoveAction = data.getSupportMoveAction();
			isFastScrollEnabled = data.getIsFastScrollEnabled();
			dimListWhenFiltering = data.getdimListWhenFiltering();
			canMoveItems = data.getCanMoveItems();		
			hasHeader = data.getHasHeader();
			headerType = data.getHeaderType();
			
			chapters.clear();
			chapters.addAll(data.getChapters());
		}
	}
	
	// getter for items
	public Item getItem(int chapter, int index)
	{
		if (chapters == null || chapter < 0 || chapter >= chapters.size() || chapters.get(chapter).items == null || index < 0 || index >= chapters.get(chapter).items.size()) {
			return null;
		}
		
		Item item = chapters.get(chapter).items.get(index);
		
		if (item != null && !item.isLoaded) {
			item.reload();
		}
		
		return item;
	}
	
	/**
	 * Ignores out-of-range positions. After the move, every item's index is rewritten to its new
	 * position so later engine queries hit the right entry. For example, items A, B, C with a move
	 * from 0 to 2 become B, C, A with indices 0, 1, 2.
	 */
	public void moveItem(int chapter, int startingIndex, int endingIndex) {
		if (chapters == null || chapter < 0 || chapter >= chapters.size()) {
			return;
		}
		
		int itemsCount = chapters.get(chapter).items.size();
		if (startingIndex < 0 || startingIndex >= itemsCount || endingIndex < 0 || endingIndex >= itemsCount) {
			return;
		}
		
		Item item = chapters.get(chapter).items.remove(startingIndex);
		// After the removal the list holds itemsCount - 1 entries, so an ending index of
		// itemsCount - 1 appends at the end.
		chapters.get(chapter).items.add(endingIndex, item);
		item = null;
		
		for (int i = 0; i < itemsCount; i++) {
			item = chapters.get(chapter).items.get(i);
			if (item != null) {
				item.index = i;
			}
			
		}
	}
	
	/**
	 * Reads the current snapshot while reloadData builds the next one. This lets existing Item
	 * objects, including any image they hold, carry over by position.
	 */
	private  Item getOldItem(int chapter, int index)
	{
		if (chapter < 0 || chapter >= chapters.size() || chapters.get(chapter) == null || index < 0 || index >= chapters.get(chapter).items.size()) {
			return null;
		}
		
		return chapters.get(chapter).items.get(index);
	}
	
	/**
	 * Unlike getItem, this never triggers a load. Getters below use it to fall back to the
	 * superclass for items not yet fetched.
	 */
	public boolean itemIsLoaded(int chapter, int index)
	{
		if (chapter >= 0 && chapter < chapters.size()) {
			Chapter tmpChapter = chapters.get(chapter);
				
			if (tmpChapter == null || tmpChapter.items == null || index < 0 || index >= tmpChapter.items.size()) {
				return false;
			}
			
			Item item = tmpChapter.items.get(index);
			if (item != null) {
				return item.isLoaded;
			}
		}
		
		return false;
	}
	
	private Activity activity;
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Finishes the activity registered with setActivity, if any.
	 */
	public void releaseGenericView()
	{
		if (activity != null) {
			activity.finish();
		}
	}
	
	private R66FilterView filterView;	
	public void setFilterView(R66FilterView filterView)
	{
		this.filterView = filterView;
	}
	
	/**
	 * Only hides the filter view. The reference stays set, so refreshFilterViewData still reaches
	 * it.
	 */
	public void releaseFilterView()
	{
		if (filterView != null) {
			filterView.setVisibility(View.GONE);
		}
	}
	
	public void refreshFilterViewData()
	{
		if (filterView != null) {
			filterView.refreshAdapterData();
		}
	}
	
    /**
     * primitives wrappers
     */
    @Override public String getTitle()
    {
    	return super.getTitle();
    }
    
    @Override public Integer getChaptersCount()
    {
    	return chapters.size();
    }
    
    /**
     * Out-of-range chapters give an empty title instead of null.
     */
    @Override public String getChapterTitle(int chapter)
    {
    	return (chapter >= 0 && chapter < chapters.size())?  chapters.get(chapter).title: "";
    }
    
    @Override public ItemSize getChapterItemSize(int chapter)
    {
    	// Falls back to the superclass when the chapter is past the end of the snapshot.
    	return chapters.size() > chapter ? chapters.get(chapter).itemSize : super.getChapterItemSize(chapter);
    }
    
    @Override public UIGenericViewData.ItemSize getChapterContentImageSize(int chapter)
    {
    	return chapters.size() > chapter && chapter >= 0 ? chapters.get(chapter).contentImageSize : super.getChapterContentImageSize(chapter);
    } 
    
    /**
     * Per-chapter flags come from the cached Chapter. Out-of-range chapters fall back to the
     * superclass, queried for item 0 where the superclass takes an index.
     */
    public boolean hasContentImage(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).hasContentImage : super.hasContentImage(chapter, 0);
    }
    
    public boolean allowSimpleTextWrapping(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).allowSimpleTextWrapping : super.allowSimpleTextWrapping(chapter, 0);
    }
    
    @Override public Boolean hasDetailedText(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).hasDetailedText : super.hasDetailedText(chapter);
    }
    
    @Override public Boolean hasDescriptionText(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).hasDescriptionText: super.hasDescriptionText(chapter);
    }
    
    public boolean allowDetailedTextWrapping(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).allowDetailedTextWrapping : super.allowDetailedTextWrapping(chapter, 0);
    }
    
    public boolean allowDescriptionTextWrapping(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).allowDescriptionTextWrapping : super.allowDescriptionTextWrapping(chapter, 0);
    }
    
    @Override public Boolean hasProgress(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).hasProgress : super.hasProgress(chapter);
    }
    
    @Override public Boolean isChapterExpanded(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).isChapterExpanded : super.isChapterExpanded(chapter);
    }
    
    @Override public Boolean isChapterClickable(int chapter)
    {
    	return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).isChapterClickable : super.isChapterClickable(chapter);
    }
    
    public Integer getChapterItemContentImageWidth(int chapter)
    {
    	// The width is the value computed in Chapter.setItemSize. Out-of-range chapters fall back
    	// to the generic icon size, as does the height below.
    	return (chapter >= 0 && chapter < chapters.size())? chapters.get(chapter).itemContentImageWidth : UIUtils.IconSizes.genericIcon.size;
    }
    
    public Integer getChapterItemContentImageHeight(int chapter)
    {
    	return (chapter >= 0 && chapter < chapters.size())? chapters.get(chapter).getItemSizeInPixels() : UIUtils.IconSizes.genericIcon.size;
    }  
    
    @Override public Integer getItemsCount(int chapter)
    {
    	return (chapter >= 0 && chapter < chapters.size())? chapters.get(chapter).items.size(): 0;
    }
   
    /**
     * Counts every item in every chapter, including a no-data placeholder item.
     */
    public int getAllItemsCount()
    {
    	int allItems = 0;
    	if (chapters == null || chapters.size() == 0) {
    		return allItems;
    	} else {
    		for (Chapter c: chapters) {
    			if (c != null && c.items != null) {
    				allItems += c.items.size();
    			}
    		}
    	}
    	return allItems;
    }
    
    /**
     * This and the item getters below share one pattern: go through getItem, which may load the
     * item, and return a fixed default when the position is invalid.
     */
    @Override public String getSimpleText(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
    	
    	if (item != null) {
    		return item.simpleText;
    	}
    	return null;
    } 
    
    @Override public Boolean hasRichText(int chapter, int index)
    {
    	// Reads the field directly without going through getItem, so an item that has not been
    	// loaded yet reports false.
    	return (chapter >= 0 && chapter < chapters.size() && index >= 0 && index < chapters.get(chapter).items.size())? chapters.get(chapter).items.get(index).hasReachedText : false;
    }    
    
    // no data view data
    @Override public String getNoDataSimpleText(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
    	
    	if (item != null) {
    		return item.simpleText;
    	}
    	return null;
    }
    
    @Override public String getSimpleStatusText(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
    	
    	if (item != null) {
    		return item.simpleStatusText;
    	}
    	return null;
    }
    
    @Override public String getDetailedStatusText(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
    	
    	if (item != null) {
    		return item.detailedStatusText;
    	}
    	return null;
    }    
    
    @Override public Boolean detailedTextHasCustomColor(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
    	
    	if (item != null) {
    		return item.detailedTextHasCustomColor;
    	}
    	return false;
    }
    
    @Override public Integer getDetailedTextCustomColor(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
    	
    	if (item != null) {
    		return item.detailedTextCustomColor;
    	}
    	return 0;
    }
    
   @Override public String getDetailedText(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
    	
    	if (item != null) {
    		return item.detailedText;
    	}
    	return null;
    }
   
   @Override public String getDescriptionText(int chapter, int index)
   {
	   Item item = getItem(chapter, index);
	   
	   if (item != null) {
		   return item.descriptionText;
	   }
	   
	   return null;
   }
    
   // no data view data
   @Override public String getNoDataDetailedText(int chapter, int index)
   {
	   Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.detailedText;
		}
		
		return null;
    }    
    
    // progress enabled view datas 
    @Override public Float getProgressValue(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.progressValue;
		}
		
		return 0.0f;
    }
	    
	// selection enabled view datas
    @Override public Boolean isChecked(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.isChecked;
		}
		
		return false;
    }
	    
    @Override public Boolean isEnabled(int chapter, int index)
    {
    	// A missing item is reported as enabled, unlike isChecked, which defaults to false.
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.isEnabled;
		}
		
		return true;
    }
	    
    @Override public Boolean showSelectionWhenPressed(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.showSelectionWhenPressed;
		}
		
		// A missing item yields null here, not false.
		return null;
    }
	   
	// content image view datas
    @Override public Bitmap getContentImage(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.contentImage;
		}
		
		return null;
    }
    
    /**
     * The no-data image is stored in contentImage by Item.reload, so this matches getContentImage.
     */
    @Override public Bitmap getNoDataSectionImage(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.contentImage;
		}
		
		return null;
    }
	    
	// status image view datas
    @Override public Bitmap getStatusImage(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.statusImage;
		}
		
		return null;
    }
	    	    
    public Boolean hasTappableDeleteAction(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.hasTappableDeleteAction;
		}
		
		return false;
    }
	    
    public Boolean hasTappableInsertAction(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.hasTappableInsertAction;
		}
		
		return false;    
    }
	    
    public BitmapDrawable getStatusImageDrawable(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		if (item != null) {
			return item.statusImageDrawable;
		}
		
		return null;
    }
    
    // status value view datas
    @Override public Integer getViewStatusValueAsInt(int chapter, int index)
    {
    	return viewData.getViewStatusValueAsInt(chapter, index);
    }
	    
    @Override public Boolean getViewStatusValueAsBoolean(int chapter, int index)
    {
    	return viewData.getViewStatusValueAsBoolean(chapter, index);
    }
    
    @Override public String getViewStatusValueAsString(int chapter, int index) 
    {
    	return viewData.getViewStatusValueAsString(chapter, index);
    }
	    
    public StatusValueType getItemStatusValueType(int chapter, int index)
    {
    	Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.statusValueType;
		}
		
		// Also returned for a loaded item whose view was built without status values, since
		// statusValueType then remains null. This default applies only when no item exists.
		return StatusValueType.ESVTInvalid;
    }
	    
    @Override public TKeyboardType getKeyboardType()
    {
    	return super.getKeyboardType();
    }
	    
    // bounded status value view datas
    @Override public Boolean isBounded(int chapter, int index)
    {
    	return viewData.isBounded(chapter, index);
    }
	    
    @Override public Integer getLowerBoundValueAsInt(int chapter, int index)
    {
    	return viewData.getLowerBoundValueAsInt(chapter, index);
    }
	    
    @Override public Integer getUpperBoundValueAsInt(int chapter, int index)
    {
    	return viewData.getUpperBoundValueAsInt(chapter, index);
    }
	     
    // callbacks
	// content view datas callbacks
    @Override public void onTap(int chapter, int index)
    {
    	viewData.onTap(chapter, index);
    }
    
    @Override public void onPushButton(int chapter, int index)
    {
    	viewData.onPushButton(chapter, index);
    }
	    
    @Override public void onPushFilterBarButton(int filterBarButtonid)
    {
    	viewData.onPushFilterBarButton(filterBarButtonid);
    }
	    
    @Override public boolean onPushKeyboardSubmitButton()
    {
    	return viewData.onPushKeyboardSubmitButton();
    }
    
    @Override public boolean canMoveToNextField() 
	{
    	return viewData.canMoveToNextField();
	}
	    
    @Override public void onPushSwitchFieldsButton()
    {
    	viewData.onPushSwitchFieldsButton();
    }
    
    @Override public void onPushSwitchButton()
    {
    	viewData.onPushSwitchButton();
    }
    
    @Override public void onPushExtraButton(int buttonId)
    {
    	// The only callback here that checks viewData for null first.
    	if (viewData != null) {
    		viewData.onPushExtraButton(buttonId);
    	}
    }
    
    @Override public void onDelete(int chapter, int index)
    {
    	viewData.onDelete(chapter, index);
    }
	    
	// status value view datas callbacks
    public void onViewStatusValueChanged(int chapter, int index, boolean value)
    {
    	viewData.onViewStatusBooleanValueChanged(chapter, index, value);
    }
	    
    public void onViewStatusValueChanged(int chapter, int index, int value)
    {
    	viewData.onViewStatusIntegerValueChanged(chapter, index, value);
    }
    
    public void onViewStatusValueChanged(int chapter, int index, String value)
    {
    	viewData.onViewStatusStringValueChanged(chapter, index, value);
    }
	    
	// flags
    private void loadFlags() 
    {  
    	executeTaskOnEngineThread(new Runnable()
    	{
			@Override
			public void run()
			{
		    	long viewId = viewData.getViewId();
				supportFastScroll = JNISupportFastScroll(viewId);
				supportMoveAction = JNISupportMoveAction(viewId);
				isFastScrollEnabled = JNIIsFastScrollEnabled(viewId);
				supportsFiltering = JNISupportsFiltering(viewId);
				dimListWhenFiltering = JNIDimListWhenFiltering(viewId);
				canMoveItems = JNICanMoveItems(viewId);
				hasHeader = JNIHasHeader(viewId);
				headerType = JNIGetHeaderType(viewId);
			}
    	});
    }
    
    /**
     * The cache takes the wrapped view's id. loadFlags runs last because it reads viewData, which
     * must be assigned first.
     */
    public CachedViewData(UIGenericViewData uiGenericViewData, boolean hasStatusValue, boolean targetDataBackgroundLoader)
    {
    	super(uiGenericViewData.getViewId());    		
    	
		viewData = uiGenericViewData;
		hasStatusIValue = hasStatusValue;
		isBackgroundViewData = targetDataBackgroundLoader;
		loadFlags();
    }
    
    /**
     * Holds one complete snapshot, both flags and chapters, while it is being built. It is not
     * visible to getters until passed to updateCachedData.
     */
    public class CachedViewDataUpdate
    {
    	private Boolean supportsFiltering = false;
    	private Boolean supportFastScroll = false;
    	private Boolean supportMoveAction = false;
    	private Boolean isFastScrollEnabled = false;
    	private Boolean dimListWhenFiltering = false;
    	private Boolean canMoveItems = false;
    	private Boolean hasHeader = false;
    	private Integer headerType = 0;
    	
    	private ArrayList<Chapter> chapters = new ArrayList<Chapter>();
    	
    	public Boolean getSupportsFiltering() {
    		return supportsFiltering;
    	}
    	
    	public void setSupportsFiltering(Boolean supportsFiltering) {
    		this.supportsFiltering = supportsFiltering;
    	}
    	
    	public Boolean getSupportFastScroll() {
    		return supportFastScroll;
    	}
    	
    	public void setSupportFastScroll(Boolean supportFastScroll) {
    		this.supportFastScroll = supportFastScroll;
    	}
    	
    	public Boolean getSupportMoveAction() {
    		return supportMoveAction;
    	}
    	
    	public void setSupportMoveAction(Boolean supportMoveAction) {
    		this.supportMoveAction = supportMoveAction;
    	}
    	
    	public Boolean getCanMoveItems() {
    		return canMoveItems;
    	}
    	
    	public void setCanMoveItems(Boolean canMoveItems) {
    		this.canMoveItems = canMoveItems;
    	}
    	
    	public Boolean getHasHeader() {
    		return hasHeader;
    	}
    	
    	public void setHasHeader(Boolean hasHeader) {
    		this.hasHeader = hasHeader;
    	}
    	
    	public Integer getHeaderType() {
    		return headerType;
    	}
    	
    	public void setHeaderType(Integer headerType) {
    		this.headerType = headerType;
    	}
    	
    	public Boolean getIsFastScrollEnabled() {
    		return isFastScrollEnabled;
    	}
    	
    	public void setIsFastScrollEnabled(Boolean isFastScrollEnabled) {
    		this.isFastScrollEnabled = isFastScrollEnabled;
    	}
    	
    	public Boolean getdimListWhenFiltering() {
    		return dimListWhenFiltering;
    	}
    	
    	public void setDimListWhenFiltering(Boolean dimListWhenFiltering) {
    		this.dimListWhenFiltering = dimListWhenFiltering;
    	}
    	
    	public void addChapter(Chapter chapter) {
    		chapters.add(chapter);
    	}
    	
    	public ArrayList<Chapter> getChapters() {
    		return chapters;
    	}
    	
    	public int getChaptersCount()
    	{
    		if (chapters == null) {
    			return 0;
    		} else {
    			return chapters.size();
    		}
    	}
    	
    	public String getChapterTitle(int chapter)
    	{
    		return (chapter >= 0 && chapter < chapters.size())? chapters.get(chapter).title: "";
    	}
    	public int getItemsCount(int chapter)
    	{
    		// Unlike the neighbouring getters, this one does not check the chapter index range.
    		return (chapters != null && chapters.get(chapter).items != null)?  chapters.get(chapter).items.size(): 0;
    	}  
    	
    	public Boolean chapterHasStatusIcon(int chapter)
    	{
    		return (chapters != null && chapter >= 0 && chapter < chapters.size())? chapters.get(chapter).hasStatusIcon : false;
    	} 
    }
    
    /**
     * Order matters here. The previous loader is stopped before a new one is started for this view
     * id, so stale requests stop delivering images. A fresh staging object is also created before
     * the engine task fills it.
     */
    public void reloadData()
    {      
        if (imageLoader != null && !imageLoader.isFinished()) {
        	imageLoader.stop();
        }
        imageLoader = new ImageLoader();
        imageLoader.setViewId(getViewId());
        imageLoader.start();
        
        updatedData = new CachedViewDataUpdate();
        
    	executeTaskOnEngineThread(
    	new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			// Background data skips the view-wide flags. updateCachedData will then copy the
    			// staging defaults, all false and header type 0.
    			if (!isBackgroundViewData) {
                    long viewId = viewData.getViewId();

    			updatedData.setSupportFastScroll(JNISupportFastScroll(viewId));
    			updatedData.setSupportMoveAction(JNISupportMoveAction(viewId));
    			updatedData.setIsFastScrollEnabled(JNIIsFastScrollEnabled(viewId));
    			updatedData.setSupportsFiltering(JNISupportsFiltering(viewId));
    			updatedData.setDimListWhenFiltering(JNIDimListWhenFiltering(viewId));
    			updatedData.setCanMoveItems(JNICanMoveItems(viewId));
    			updatedData.setHasHeader(JNIHasHeader(viewId));
    			updatedData.setHeaderType(JNIGetHeaderType(viewId));    			
    			}
    			
                int chaptersCount = JNIGetChaptersCount(viewData.getViewId());
                long viewId = viewData.getViewId();
                
                // Builds each chapter from scratch. Background data gets only sizes and items, so
                // the chapter titles and flags stay at their defaults.
                for(int cpt = 0; cpt < chaptersCount; cpt++) {
          
                    Chapter chapter = new Chapter();
                    
                    chapter.index = cpt;
                    
            		// title
        			if (!isBackgroundViewData) { 
                        chapter.title =  JNIGetChapterTitle(viewId, cpt);
                        
            			// content image and text character allowances
                        chapter.hasContentImage = JNIHasContentImage(viewId, cpt);
                        chapter.allowSimpleTextWrapping = JNIAllowSimpleTextWrapping(viewId, cpt, 0);
                        chapter.allowDetailedTextWrapping = JNIAllowDetailedTextWrapping(viewId, cpt, 0);
                        chapter.allowDescriptionTextWrapping = JNIAllowDescriptionTextWrapping(viewId, cpt, 0);
                        chapter.hasDetailedText = JNIHasDetailedText(viewId, cpt);
                        chapter.hasDescriptionText = JNIHasDescriptionText(viewId, cpt);
                        chapter.hasProgress = JNIHasProgress(viewId, cpt);
                        chapter.isChapterExpanded = JNIIsChapterExpanded(viewId, cpt);    
                        chapter.hasStatusIcon = JNIChapterHasStatusIcon(viewId, cpt);
                        chapter.isChapterClickable = JNIIsChapterClickable(viewId, cpt);
        			}
        			
        			// sizes 
    	    		chapter.setItemSize(JNIGetChapterItemSize(viewId, cpt), JNIGetChapterContentImageSize(viewId, cpt), JNIGetContentImageAspectRatio(viewId, cpt));
                    
        			int itemsCount = JNIGetItemsCount(viewId, cpt);
        			
        			// An empty chapter of NoDataChapter type gets one placeholder item at index 0,
        			// which reload fills with the no-data text and image. Other empty chapters
        			// stay empty.
        			if (itemsCount == 0) {
                        int chapterType = JNIGetChapterType(viewId, cpt);
                        
                        if (chapterType == ChapterType.NoDataChapter.ordinal()) {
                        	Item item = new Item(cpt, 0);
                        	chapter.items.add(item);
                        }
        			} else {   
    	    	        for (int index = 0; index < itemsCount; index++)
    	    		    {
    		        		// An existing item at the same position is reused but marked unloaded,
    		        		// so its next getItem refetches it from the engine.
    		        		Item oldItem = getOldItem(cpt, index);
    		        		if (oldItem != null) {
    		        			oldItem.index = index;
    		        			oldItem.isLoaded = false;
    		        		} else {
    		        			oldItem = new Item(cpt, index);
    		        		}
    		        		
    		        		chapter.items.add(oldItem);    		        		
    		            }  	          	    		           
        			}
                    updatedData.addChapter(chapter);
    		    }
                
                // Any pending UI reload is dropped before the new one is posted, so several quick
                // reloads produce one UI pass.
                if (reloadDataOnUiThread != null && uiHandler != null) {
                	uiHandler.removeCallbacks(reloadDataOnUiThread);
                	uiHandler.post(reloadDataOnUiThread);
                }
                
    		}
    	});
    }
    
    /**
     * Runs the task inline when the caller is already the engine thread, and otherwise wraps it in
     * an EngineCall.
     */
    public void executeTaskOnEngineThread(final Runnable task)
    {
        if (Thread.currentThread().getId() == R66Application.getInstance().getEngineHandler().getThreadId()) {
        	task.run();
	 	} else {
	 		new EngineCall<Boolean>()
	 		{
	 			@Override
	 			protected Boolean callEngine()
	 			{
	 				task.run();	
	 				return true;
	 			}
	 		}.execute();
	 	}
    }
    
    /**
     * Notifies exactly one target. Background data notifies the cached-data listener. Otherwise a
     * filter listener takes precedence, then the first adapter registered for this view id in the
     * list, expandable and grid maps, in that order.
     */
    public void refreshAdapterData() {
    	if (isBackgroundViewData) {
    		if (refreshCachedViewDataListener != null) {
    			refreshCachedViewDataListener.onRefreshCachedViewDataFinished();
    		}
    	} else {
    		if (refreshFilterDataListener != null) {
    			refreshFilterDataListener.onRefreshFilterDataFinished();
    		} else if (JNI_Callbacks.mapcurrentAdapter.get(viewData.getViewId()) != null) {
				JNI_Callbacks.mapcurrentAdapter.get(viewData.getViewId()).notifyDataSetChanged();
			} else if (JNI_Callbacks.mapExpandableAdapter.get(viewData.getViewId()) != null) {
				JNI_Callbacks.mapExpandableAdapter.get(viewData.getViewId()).notifyDataSetChanged();
			} else if (JNI_Callbacks.mapGridAdapter.get(viewData.getViewId()) != null) {
				JNI_Callbacks.mapGridAdapter.get(viewData.getViewId()).notifyDataSetChanged();
			}
    	}
    }
    
    /**
     * Forces a fresh engine fetch even when the item is already loaded. Invalid positions are
     * ignored.
     */
    public void reloadItemData(int chapterIndex, int itemIndex)
    {
    	if (chapterIndex >= 0 && chapterIndex < chapters.size()) {
    		Chapter c = chapters.get(chapterIndex);
    		if (itemIndex >= 0 && itemIndex < c.items.size()) {
    			Item item = c.items.get(itemIndex);
    			item.reload();
    		}
    	}
    }    
    
    public void reloadItemProgress(int chapter, int index, float progress)
    {
    	if (chapter >= 0 && chapter < chapters.size()) {
    		Chapter c = chapters.get(chapter);
    		if (index >= 0 && index < c.items.size()) {
    			Item item = c.items.get(index);
    			item.reloadProgress(progress);
    		}
    	}
    }    
    
    /**
     * Runs on the UI thread: inline when the caller is already on the UI handler's looper thread,
     * and posted otherwise. Most of the update methods below follow the same pattern.
     */
    public void refreshFieldValue(final int id) {
    	
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).refreshFieldValue(id);
                }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}

    }
    
    /**
     * Tries the generic activity for this view id first and the double-list activity second.
     */
    public void updateButton(final int position, final int buttonIndex) {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	if (GenericActivity.getInstance(getViewId()) != null) {
            		GenericActivity.getInstance(getViewId()).updateButton(position, buttonIndex);
            	} else if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
					GenericDoubleListActivity.getInstance(getViewId()).updateButton(position, buttonIndex);
				}
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();

		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
    }
    
    public void updateAllButtons(final int position) {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).updateAllButtons(position);
                } else if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
					GenericDoubleListActivity.getInstance(getViewId()).updateAllButtons(position);
				}
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
    }
    
    public void updateSwitchButton()
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).updateSwitchButton();
                }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
    }
    
    public void updateHeader()
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	if (GenericActivity.getInstance(getViewId()) != null) {
            		GenericActivity.getInstance(getViewId()).updateHeader();
				} else if (GenericExpandableListActivity
				.getInstance(getViewId()) != null) {
					GenericExpandableListActivity.getInstance(getViewId())
					.updateHeader();
				}
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
    }

    /**
     * Unlike the posted updates above, this and the double-list methods below call the activity on
     * the caller's thread.
     */
    public void updateDoubleListViewHeader()
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).updateHeader();
        }    
    }

    public void updateDoubleListTopView()
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).updateTopView();
        }    
    }

    public void updateDoubleListTopViewItemsStates()
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).updateTopViewItemsStates();
        }    
    }

    public void updateDoubleListBottomView()
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).updateBottomView();
        }    
    }

    public void scrollDoubleListTopViewTo(int position, int isSmooth)
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).scrollTopListTo(position, isSmooth);
        }    
    }

    public void scrollDoubleListBottomViewTo(int position, int isSmooth)
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).scrollBottomListTo(position, isSmooth);
        }    
    }

    public void updateDoubleListTopViewItem(int chapter, int index)
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).updateTopViewItem(chapter, index);
        }    
    }

    public void requestDoubleListTopViewItemFocus(int chapter, int index)
    {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
        	GenericDoubleListActivity.getInstance(getViewId()).requestTopViewItemFocus(chapter, index);
        }    
    }
        
    public void updateExtraButtonState(final int id) 
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).updateExtraButtonState(id);
                }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
    }
    
    public void requestFocus(final int id) 
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).requestFocus(id);
                }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
    
    public void enableField(final int id)
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).enableField(id);
                }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
    public void disableField(final int id)
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).disableField(id);
                }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
    
    /**
     * Only the index reaches the activity's scrollTo. The chapter argument is not passed on.
     */
    public void scrollTo(final int chapter, final int index)
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                	GenericActivity.getInstance(getViewId()).scrollTo(index);
                }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
    
    /**
     * Tries the generic activity for this view id first, then the expandable-list activity.
     */
    public void didUpdateFilterHint() 
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
              if (GenericActivity.getInstance(getViewId()) != null) {
            	  GenericActivity.getInstance(getViewId()).didUpdateFilterHint();
				} else if (GenericExpandableListActivity
						.getInstance(getViewId()) != null) {
					GenericExpandableListActivity.getInstance(getViewId())
							.didUpdateFilterHint();
            }
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
    }
    
    public void didUpdateFilterIcon() 
    {
    	Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	if (GenericActivity.getInstance(getViewId()) != null) {
            		GenericActivity.getInstance(getViewId()).didUpdateFilterIcon();
				} else if (GenericExpandableListActivity
						.getInstance(getViewId()) != null) {
					GenericExpandableListActivity.getInstance(getViewId())
							.didUpdateFilterIcon();
				}
            }
        };
        
        Handler handler = R66Application.getInstance().getUIHandler();
		
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
    }
    
    /**
     * Posted by reloadData once the staging snapshot is complete. For foreground data, it hands
     * this object to the activity type matching the top activity, looked up by view id. The
     * adapter refresh at the end runs in every case, including background data.
     */
    private Runnable reloadDataOnUiThread = new Runnable()
    {
	@Override
	public void run()
	{
		if (!isBackgroundViewData) {
			Activity activity = Native.getTopActivity();
			
			if (activity != null) {
				if (activity instanceof GenericExpandableListActivity) {
					if (GenericExpandableListActivity.getInstance(getViewId()) != null) {
						GenericExpandableListActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
					}
				} else if (activity instanceof GenericGridActivity) {
					if (GenericGridActivity.getInstance(getViewId()) != null) {
						GenericGridActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
					}
				} else if (activity instanceof GenericPagerActivity) {
					if (GenericPagerActivity.getInstance(getViewId()) != null) {
						GenericPagerActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
					}
				} else if (activity instanceof GenericDoubleListActivity) {
					if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
						GenericDoubleListActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
					}
				} else {
					if (GenericActivity.getInstance(getViewId()) != null) {
						GenericActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
					}
				}
			}
		}
		
		//we need to update the adapter on ui thread when it finishes reloading
		refreshAdapterData();
	}      
    };
    
    /**
     * Refreshes only the status-icon and clickable flags of one chapter, in place. The range check
     * runs on the caller before the task is handed to the engine thread.
     */
    public void reloadChapterData(final int chapter)
    {
    	if (chapter < 0 || chapter >= chapters.size()) {
    		return;
    	}
    	
		executeTaskOnEngineThread(new Runnable()
    	{
			@Override
			public void run()
			{
				Chapter c = chapters.get(chapter);
				if (c != null) {
					c.hasStatusIcon = JNIChapterHasStatusIcon(viewData.getViewId(), chapter);
					c.isChapterClickable = JNIIsChapterClickable(viewData.getViewId(), chapter);
				}
			}
    	});
    }
    
	/**
	 * Stops image fetching before the superclass handles the close, so no images are written after
	 * the view is closed.
	 */
	@Override public void notifyCloseView()
    {
        if (imageLoader != null && !imageLoader.isFinished())
        {
          imageLoader.stop();
        }
        
    	super.notifyCloseView();
    }

    public void stopImageLoader()
    {
        if (imageLoader != null && !imageLoader.isFinished())
        {
          imageLoader.stop();
        }
    }
        
    private RefreshCachedViewDataListener refreshCachedViewDataListener; 	
    private RefreshFilterDataListener refreshFilterDataListener;
    /**
     * The wrapped engine-backed view data. It supplies the view id for engine queries and receives
     * all callbacks.
     */
    UIGenericViewData viewData;
    
	public interface RefreshCachedViewDataListener 
	{
		void onRefreshCachedViewDataFinished();
	}
	
	public void setRefreshCachedViewDataListener(RefreshCachedViewDataListener listener) {
		this.refreshCachedViewDataListener = listener;
	}
	
	public interface RefreshFilterDataListener 
	{
		void onRefreshFilterDataFinished();
	}
	
	public void setRefreshFilterDataListener(RefreshFilterDataListener listener) {
		this.refreshFilterDataListener = listener;
	}
	
	/**
	 * The flag getters return the cached values set by loadFlags or updateCachedData, with no
	 * engine call.
	 */
	@Override public Boolean supportsFiltering()
	{
		return supportsFiltering;
	}

	@Override public Boolean supportFastScroll()
	{
		return supportFastScroll;
	}
	
	@Override public Boolean supportMoveAction()
	{
		return supportMoveAction;
	}

	@Override public Boolean canMoveItems()
	{
		return canMoveItems;
	}

	@Override public boolean hasHeader() {
		return hasHeader;
	}

	@Override public int getHeaderType() {
		return headerType;
	}

	/**
	 * This and the button and aspect-ratio overrides below are answered by the superclass and are
	 * not cached.
	 */
	@Override public Boolean hasButtons(int chapter) {
		return super.hasButtons(chapter);
	}
	
	@Override public Boolean isButtonEnabled(final int chapterIndex, final int buttonIndex) {
		return super.isButtonEnabled(chapterIndex, buttonIndex);
	}

	@Override public Boolean isButtonSelected(final int chapterIndex, final int buttonIndex) {
		return super.isButtonSelected(chapterIndex, buttonIndex);
	}

	@Override public Boolean isFastScrollEnabled() {
		return isFastScrollEnabled;
	}

	@Override public Boolean dimListWhenFiltering() {
		return dimListWhenFiltering;
	}

	/**
	 * Goes through getItem, so it may trigger a load.
	 */
	@Override public Boolean hasStatusImage(int chapter, int index)
	{
		Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.itemHasStatusImage;
		} 
		
		return false;
	}

	/**
	 * An item that is not loaded yet is answered by the superclass instead of triggering a load.
	 * hasDetailedStatusText below, by contrast, goes through getItem and loads the item.
	 */
	@Override public Boolean hasSimpleStatusText(int chapter, int index)
	{
		if (itemIsLoaded(chapter, index)) {
			Item item = getItem(chapter, index);
			
			if (item != null) {
				return item.itemHasSimpleStatusText;
			} 
			
			return false;
		} else {
			return super.hasSimpleStatusText(chapter, index);
		}
	}

	@Override public Boolean hasDetailedStatusText(int chapter, int index) 
	{
		Item item = getItem(chapter, index);
		
		if (item != null) {
			return item.itemHasDetailedStatusText;
		} 
		
		return false;
	}

	/**
	 * Same rule as hasSimpleStatusText: an unloaded item is answered by the superclass, and a
	 * loaded one by its cached cell style.
	 */
	@Override public Integer getItemCellStyle(int chapter, int index)
	{
		if (itemIsLoaded(chapter, index)) {
			Item item = getItem(chapter, index);
			
			if (item != null) {
				return item.itemCellStyle;
			} 
			
			return 0;
		} else {
			return super.getItemCellStyle(chapter, index);
		}
	}

	@Override public Float getContentImageAspectRatio(int chapter) {
		return super.getContentImageAspectRatio(chapter);
	}	
}
