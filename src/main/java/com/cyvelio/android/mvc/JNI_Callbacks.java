/*
 * Keeps five static registries keyed by a long view id and routes update callbacks to the objects
 * registered under that id. Callers register a CachedViewData, MergeAdapter, ExpandableListAdapter
 * or CustomGridAdapter under an id. Each JNICallback_ method, directly or through another one,
 * posts a Runnable to GEMApplication's UI handler, and that Runnable looks the id up only when it
 * runs before forwarding to CachedViewData. Because of that deferral, an id unregistered before
 * the Runnable runs turns a lookup-based callback into a no-op. Callbacks gate on different maps:
 * most need both a merge adapter and cached data, header and filter callbacks accept either
 * adapter kind, and the double list callbacks need only cached data.
 */
package com.cyvelio.android.mvc;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.widgets.MergeAdapter;

import java.util.HashMap;

/**
 * All members are static, so every caller in the process shares these registries. They are plain
 * HashMaps without synchronization, and the register and unregister methods and the posted
 * Runnables all read and write the same maps.
 */
public class JNI_Callbacks
{
	/**
	 * Cached data for regular views. This is the primary lookup for nearly every callback, and it
	 * is checked first whenever an id could also be in filterCachedView.
	 */
	static HashMap<Long, CachedViewData> mapCachedView = new HashMap<Long, CachedViewData>();
	/**
	 * Merge adapter per view id. Its presence is the gate for most list callbacks, and item,
	 * progress and chapter reloads call notifyDataSetChanged on it afterwards.
	 */
	static HashMap<Long, MergeAdapter> mapcurrentAdapter = new HashMap<Long, MergeAdapter>();
	/**
	 * Expandable adapters, read only by the header and filter hint/icon callbacks, where either
	 * this map or a merge adapter satisfies the gate.
	 */
	static HashMap<Long, ExpandableListAdapter> mapExpandableAdapter = new HashMap<Long, ExpandableListAdapter>();
	/**
	 * Grid adapters keyed by the same ids as the other maps; it changes only through
	 * registerGridAdapter and unregisterGridAdapter.
	 */
	static HashMap<Long, CustomGridAdapter> mapGridAdapter = new HashMap<Long, CustomGridAdapter>();

	/**
	 * Cached data for filter views, kept apart from mapCachedView. didUpdateAllItems,
	 * didUpdateItem and releaseGenericView fall back to it only when the id has no usable regular
	 * entry.
	 */
	static HashMap<Long, CachedViewData> filterCachedView = new HashMap<Long, CachedViewData>();
	
	/**
	 * HashMap.put replaces any entry already under the id. Registering id 42 twice therefore
	 * leaves only the second CachedViewData reachable, and the same holds for every register
	 * method here.
	 */
	public static void registerMapCachedViewData(long hashCode, CachedViewData cachedView)
	{
		mapCachedView.put(hashCode, cachedView);
	}
	
	/**
	 * Removing an absent id does nothing. After removal, any Runnable already posted that reads
	 * mapCachedView for this id finds null and takes its early return or fallback branch.
	 */
	public static void unregisterMapCachedViewData(long hashCode)
	{
		mapCachedView.remove(hashCode);
	}
	
	/**
	 * Filter entries share the id space with mapCachedView. If both maps hold the same id,
	 * callbacks use the regular entry.
	 */
	public static void registerFilterCachedViewData(long hashCode, CachedViewData cachedViewAdapter)
	{
		filterCachedView.put(hashCode, cachedViewAdapter);
	}
	
	public static void unregisterFilterCachedViewData(long hashCode)
	{
		filterCachedView.remove(hashCode);
	}
	
	/**
	 * Most list callbacks need this entry. Without a merge adapter under the id, callbacks such as
	 * didUpdateItemProgress or scrollTo return early even when cached data exists.
	 */
	public static void registerMapCurrentAdapter(long hashCode, MergeAdapter mapMergeAdapter)
	{
		mapcurrentAdapter.put(hashCode, mapMergeAdapter);
	}
	
	public static void unregisterMapCurrentAdapter(long hashCode)
	{
		mapcurrentAdapter.remove(hashCode);
	}
	
	/**
	 * An expandable adapter alone lets the header and filter hint/icon callbacks pass their gate,
	 * but they still act only if mapCachedView holds the id too.
	 */
	public static void registerExpandableAdapter(long hashCode, ExpandableListAdapter expandableAdapter)
	{
		mapExpandableAdapter.put(hashCode, expandableAdapter);
	}

	public static void unregisterExpandableAdapter(long hashCode)
	{
		mapExpandableAdapter.remove(hashCode);
	}

	

	public static void registerGridAdapter(long hashCode, CustomGridAdapter gridAdapter)
	{
		mapGridAdapter.put(hashCode, gridAdapter);
	}
	
	public static void unregisterGridAdapter(long hashCode)
	{
		mapGridAdapter.remove(hashCode);
	}
	
	
	/**
	 * Returns null for an id that was never registered or is already unregistered;
	 * filterCachedView is not searched.
	 */
	public static CachedViewData getCachedViewData(long hashCode)
	{
		return mapCachedView.get(hashCode);
	}

	
	/**
	 * Reloads all data for the id and prefers mapCachedView. The filter entry is reloaded only
	 * when no regular entry exists, so an id present in both maps is reloaded once. No adapter is
	 * notified here.
	 */
	private static void JNICallback_didUpdateAllItems(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				if (mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).reloadData();
				} else if (filterCachedView.get(viewId) != null) {
					filterCachedView.get(viewId).reloadData();
				}
			}
		});
	}

	/**
	 * Reloads the full data only when both a merge adapter and cached data are registered. Unlike
	 * didUpdateItem, it does not call notifyDataSetChanged itself.
	 */
	private static void JNICallback_didChangeViewLayout(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Most callbacks below use the merge adapter and the cached view as a gate; an id
				// missing from either map is skipped.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.reloadData();
			}
		});
	}

	/**
	 * Refreshes one item addressed by chapter and position. With a merge adapter and cached data
	 * present, the item data is reloaded first and the adapter notified afterwards, so the redraw
	 * reads the new data; the reverse order would redraw stale values. Otherwise a filter entry,
	 * if one exists, reloads the item and then refreshes its filter view.
	 */
	private static void JNICallback_didUpdateItem(final long viewId, final int chapterIDX, final int position)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// For id 7 registered only in filterCachedView, this test fails because no merge
				// adapter or regular data exists, and the else branch handles the update.
				if ((mapcurrentAdapter.get(viewId) != null) && (mapCachedView.get(viewId) != null)) {
					CachedViewData viewData = mapCachedView.get(viewId);
					viewData.reloadItemData(chapterIDX, position);
						
					MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
					l_mergeAdapter.notifyDataSetChanged();
				} else if (filterCachedView.get(viewId) != null) {
					filterCachedView.get(viewId).reloadItemData(chapterIDX, position);
					filterCachedView.get(viewId).refreshFilterViewData();
				}
			}
		});
	}

	private static void JNICallback_didUpdateItemValue(final long viewId, final int chapterIDX, final int itemIDX)
	{
		// Follows the same path as didUpdateItem, with itemIDX passed as the position argument.
		JNICallback_didUpdateItem(viewId, chapterIDX, itemIDX);
	}

	/**
	 * Passes the new progress value straight to reloadItemProgress and then notifies the merge
	 * adapter; the float is neither checked nor clamped here.
	 */
	private static void JNICallback_didUpdateItemProgress(final long viewId, final int chapterIDX, final int itemIDX,
			final float fNewProgress)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.reloadItemProgress(chapterIDX, itemIDX, fNewProgress);
				
				l_mergeAdapter.notifyDataSetChanged();
			}
		});
	}

	// --------------------------------------------------//
	// ------------- Generic View Callbacks --------------//
	// --------------------------------------------------//

	private static void JNICallback_releaseGenericView(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// A regular entry gets releaseGenericView and the filter map is never checked.
				// Only when the id is missing from mapCachedView does a filter entry get
				// releaseFilterView. This method removes nothing from either map.
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData == null) {
					l_cachedViewData = filterCachedView.get(viewId);
					if (l_cachedViewData == null) {
						return;
					}
					
					l_cachedViewData.releaseFilterView();	
				} else {
					l_cachedViewData.releaseGenericView();
				}
			}
		});
	}

	private static void JNICallback_resizeGenericView(final long viewId, final int newSize)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// No map lookup happens here. The id and size go straight to CachedViewData's
				// static resizeView, so the call is made even for ids not registered in this
				// class.
				CachedViewData.resizeView(viewId, newSize);
			}
		});
	}

	private static void JNICallback_popToView(final long viewId, final int position)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Like resize, this skips the registries and hands the id and position to
				// CachedViewData's static popToView.
				CachedViewData.popToView(viewId, position);
			}
		});
	}
	
	private static void JNICallback_didChangeFieldValue(final long viewId, final int fieldIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Passes the field index to refreshFieldValue under the
				// merge-adapter-and-cached-data gate; the index is not range-checked here.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.refreshFieldValue(fieldIDX);
			}
		});
	}

	
	private static void JNICallback_didUpdateButton(final long viewId, final int position, final int buttonIndex)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				
				// The debug line is written only after the gate passes, so a dropped callback
				// leaves no log entry.
				GEMLog.debug(JNI_Callbacks.class,
						"JNI_Callbacks.JNICallback_didUpdateButton(): position = " + position + ", buttonIndex = " + buttonIndex);
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.updateButton(position, buttonIndex);
			}
		});
	}

	private static void JNICallback_didUpdateAllButtons(final long viewId, final int position)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				
				// Logs only the position, since all buttons at that position are refreshed
				// together.
				GEMLog.debug(JNI_Callbacks.class, "JNI_Callbacks.JNICallback_didUpdateAllButtons(): position = " + position);
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.updateAllButtons(position);
			}
		});
	}
	
	private static void JNICallback_didUpdateSwitchButton(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.updateSwitchButton();
			}
		});
	}
	
	private static void JNICallback_didUpdateHeader(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Header updates use a looser gate: either adapter kind is enough, and cached data
				// is checked separately. An id with only an expandable adapter and cached data
				// still gets updateHeader, while didUpdateAllButtons for that id returns early.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);
				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.updateHeader();
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateHeaderButtonIcon(final long viewId, final int buttonIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Same gate as didUpdateHeader; buttonIDX is passed through unchecked.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);
				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;

				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.didUpdateHeaderButtonIcon(buttonIDX);
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateHeaderButtonState(final long viewId, final int buttonIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);
				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;

				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.didUpdateHeaderButtonState(buttonIDX);
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateHeaderButtonLabel(final long viewId, final int buttonIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);
				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;

				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.didUpdateHeaderButtonLabel(buttonIDX);
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateHeaderButtonLabel(final long viewId, final int buttonIDX, final String sLabel)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// This overload also carries the label text. Both label overloads share one gate
				// and differ only in which didUpdateHeaderButtonLabel variant they call.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);
				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;

				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.didUpdateHeaderButtonLabel(buttonIDX, sLabel);
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateHeaderButtonLabelForegroundColor(final long viewId, final int buttonIDX, final int colorValue)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// colorValue is an int passed through unchanged; nothing here interprets it.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);
				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;

				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.didUpdateHeaderButtonLabelForegroundColor(buttonIDX, colorValue);
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateExtraButtonState(final long viewId, final int buttonIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.updateExtraButtonState(buttonIDX);
			}
		});
	}
	
	private static void JNICallback_requestFocus(final long viewId, final int buttonIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// The index goes to requestFocus unchanged. The focus change happens only if both
				// a merge adapter and cached data exist when the Runnable runs.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.requestFocus(buttonIDX);
			}
		});
	}
	
	private static void JNICallback_enableField(final long viewId, final int fieldIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// enableField and disableField share this gate, so a field toggled while the
				// adapter is unregistered keeps its previous state.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.enableField(fieldIDX);
			}
		});
	}
	
	private static void JNICallback_disableField(final long viewId, final int fieldIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.disableField(fieldIDX);
			}
		});
	}
	
	private static void JNICallback_scrollTo(final long viewId, final int chapter, final int item)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// The chapter and item pair uses the same addressing as the chapterIDX and
				// position arguments of didUpdateItem.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null || mapCachedView.get(viewId) == null)
					return;
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				l_cachedViewData.scrollTo(chapter, item);
			}
		});
	}
	
	private static void JNICallback_didUpdateFilterHint(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Same either-adapter gate as the header callbacks, followed by a separate
				// cached-data check.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);

				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.didUpdateFilterHint();
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateFilterIcon(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				ExpandableListAdapter l_ExpandableAdapter = mapExpandableAdapter.get(viewId);

				if ((l_mergeAdapter == null) && (l_ExpandableAdapter == null))
					return;
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.didUpdateFilterIcon();
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateChapter(final long viewId, final int chapterIDX)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// The two early returns together match the combined gate used elsewhere. The
				// chapter is reloaded before the adapter is notified, for the same ordering reason
				// as in didUpdateItem.
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				if (l_mergeAdapter == null)
					return;
				
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData == null) {
					return;
				}
				
				l_cachedViewData.reloadChapterData(chapterIDX);
				l_mergeAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private static void JNICallback_didReceiveHeaderOverviewInfo(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				
				if (l_mergeAdapter == null || l_cachedViewData == null)
					return;
				
				// reloadHeaderOverviewInfo runs before didReceiveHeaderOverviewInfo, so the
				// receive step sees the reloaded values.
				l_cachedViewData.reloadHeaderOverviewInfo();
				l_cachedViewData.didReceiveHeaderOverviewInfo();
			}
		});
	}
	
	private static void JNICallback_didReceiveHeaderOverviewImage(final long viewId, final int imageIndex)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				
				if (l_mergeAdapter == null || l_cachedViewData == null)
					return;
				
				// imageIndex is passed through unchecked. The end of the image sequence is
				// signalled by the separate last-image callback below.
				l_cachedViewData.didReceiveHeaderOverviewImage(imageIndex);
			}
		});
	}
	
	private static void JNICallback_didReceiveLastHeaderOverviewImage(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				MergeAdapter l_mergeAdapter = mapcurrentAdapter.get(viewId);
				
				if (l_mergeAdapter == null || l_cachedViewData == null)
					return;
				
				l_cachedViewData.didReceiveLastHeaderOverviewImage();
			}
		});
	}
	
	// --------------------------------------------------//
	// ------------ DoubleListView Callbacks -------------//
	// --------------------------------------------------//
	
	private static void JNICallback_releaseDoubleListView(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// The double list callbacks gate on cached data only: no adapter needs to be
				// registered and the filter map is not consulted. Release here always goes through
				// releaseGenericView.
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.releaseGenericView();
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateDoubleListViewHeader(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.updateDoubleListViewHeader();
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateDoubleListTopView(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.updateDoubleListTopView();
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateDoubleListTopViewItemsStates(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.updateDoubleListTopViewItemsStates();
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateDoubleListBottomView(final long viewId)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.updateDoubleListBottomView();
				}
			}
		});
	}
	
	private static void JNICallback_didScrollDoubleListTopViewTo(final long viewId, final int chapter, final int item)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// The top and bottom views scroll through separate methods that take the same
				// chapter and item pair.
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.scrollDoubleListTopViewTo(chapter, item);
				}
			}
		});
	}
	
	private static void JNICallback_didScrollDoubleListBottomViewTo(final long viewId, final int chapter, final int item)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.scrollDoubleListBottomViewTo(chapter, item);
				}
			}
		});
	}
	
	private static void JNICallback_didUpdateDoubleListTopViewItem(final long viewId, final int chapter, final int item)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.updateDoubleListTopViewItem(chapter, item);
				}
			}
		});
	}
	
	private static void JNICallback_requestDoubleListTopViewItemFocus(final long viewId, final int chapter, final int item)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Unlike requestFocus above, this focus request skips the merge adapter gate and
				// needs only cached data.
				CachedViewData l_cachedViewData = mapCachedView.get(viewId);
				if (l_cachedViewData != null) {
					l_cachedViewData.requestDoubleListTopViewItemFocus(chapter, item);
				}
			}
		});
	}
}
