/*
 * Keeps static registries that map view ids to cached view data and adapters, and turns each
 * update callback for a view id into a runnable posted on the application's UI handler. The
 * register and unregister methods maintain the maps. Each callback looks up the id only when its
 * runnable runs, not when it is posted, so a view unregistered in between is skipped without
 * error. Most callbacks act only when both a current adapter and a cached view are registered for
 * the id. Item and full reloads fall back to the filter registry and then to the slide menu
 * adapter.
 */
package com.cyvelio.magicearth.mvc;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.menu.slide.SlideMenuAdapter;
import com.cyvelio.magicearth.widgets.MergeAdapter;

import java.util.HashMap;

public class JNI_Callbacks {
	/**
	 * Main list views keyed by view id; most callbacks need an entry here plus one in
	 * mapcurrentAdapter before they act.
	 */
	static HashMap<Long, CachedViewData> mapCachedView = new HashMap<Long, CachedViewData>();
	/**
	 * Adapter whose notifyDataSetChanged redraws the list after item or progress reloads; its
	 * presence also gates most callbacks.
	 */
	static HashMap<Long, MergeAdapter> mapcurrentAdapter = new HashMap<Long, MergeAdapter>();
	static HashMap<Long, ExpandableListAdapter> mapExpandableAdapter = new HashMap<Long, ExpandableListAdapter>();
	static HashMap<Long, CustomGridAdapter> mapGridAdapter = new HashMap<Long, CustomGridAdapter>();
	/**
	 * Filter views kept apart from mapCachedView; only full reloads, item updates and release fall
	 * back to this map.
	 */
	static HashMap<Long, CachedViewData> filterCachedView = new HashMap<Long, CachedViewData>();

	/**
	 * Replaces any earlier entry for the same id, since HashMap.put keeps one value per key.
	 */
	public static void registerMapCachedViewData(long viewId,
			CachedViewData mapCachedView) {
		JNI_Callbacks.mapCachedView.put(viewId, mapCachedView);
	}

	public static void unregisterMapCachedViewData(long viewId) {
		mapCachedView.remove(viewId);
	}

	public static void registerFilterCachedViewData(long viewId,
			CachedViewData mapCachedView) {
		filterCachedView.put(viewId, mapCachedView);
	}

	public static void unregisterFilterCachedViewData(long viewId) {
		filterCachedView.remove(viewId);
	}

	public static void registerMapCurrentAdapter(long viewId,
			MergeAdapter currentAdapter) {
		mapcurrentAdapter.put(viewId, currentAdapter);
	}

	public static void unregisterMapCurrentAdapter(long viewId) {
		mapcurrentAdapter.remove(viewId);
	}

	public static void registerExpandableAdapter(long viewId,
			ExpandableListAdapter currentAdapter) {
		mapExpandableAdapter.put(viewId, currentAdapter);
	}

	public static void unregisterExpandableAdapter(long viewId) {
		mapExpandableAdapter.remove(viewId);
	}

	public static void registerGridAdapter(long viewId,
			CustomGridAdapter gridAdapter) {
		mapGridAdapter.put(viewId, gridAdapter);
	}

	public static void unregisterGridAdapter(long viewId) {
		mapGridAdapter.remove(viewId);
	}

	/**
	 * Returns null when the id is not registered; the filter map is not consulted.
	 */
	public static CachedViewData getCachedViewData(long viewId) {
		return mapCachedView.get(viewId);
	}

	/**
	 * Tries targets in a fixed order and reloads only the first that matches: main cached view,
	 * then filter view, then the slide menu adapter with the raw id. An id in both main and filter
	 * maps reloads only the main view.
	 */
	private static void JNICallback_didUpdateAllItems(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).reloadData();
				} else if (filterCachedView.get(viewId) != null) {
					filterCachedView.get(viewId).reloadData();
				} else if (SlideMenuAdapter.getInstance() != null) {
					SlideMenuAdapter.getInstance().reloadCachedViewData(viewId);
				}
			}
		});
	}

	/**
	 * Runs a full reload of the main view only; unlike didUpdateAllItems, it has no filter or
	 * slide menu fallback.
	 */
	private static void JNICallback_didChangeViewLayout(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).reloadData();
				}
			}
		});
	}

	private static void JNICallback_didUpdateStatusImage(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).updateStatusImage();
				}
			}
		});
	}

	/**
	 * The main path reloads the single item and then notifies the adapter, so the list redraws
	 * with the new data. The filter path reloads the item and then refreshes the filter view.
	 * Otherwise, the slide menu reloads by id and is notified 25 ms later in a second posted
	 * runnable, not in the same pass.
	 */
	private static void JNICallback_didUpdateItem(final long viewId,
			final int chapter, final int index) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).reloadItemData(chapter, index);
					mapcurrentAdapter.get(viewId).notifyDataSetChanged();
				} else if (filterCachedView.get(viewId) != null) {
					filterCachedView.get(viewId).reloadItemData(chapter, index);
					filterCachedView.get(viewId).refreshFilterViewData();
				} else if (SlideMenuAdapter.getInstance() != null) {
					SlideMenuAdapter.getInstance().reloadCachedViewData(viewId);
					R66Application.getInstance().getUIHandler()
							.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The slide menu instance is fetched again when the delayed
									// runnable runs, not captured when it is posted.
									SlideMenuAdapter.getInstance()
											.notifyDataSetChanged();
								}
							}, 25);
				}
			}
		});
	}

	/**
	 * Value changes take exactly the same route as a whole-item update.
	 */
	private static void JNICallback_didUpdateItemValue(final long viewId,
			final int chapter, final int index) {
		JNICallback_didUpdateItem(viewId, chapter, index);
	}

	/**
	 * Progress is applied only to main views with an adapter; filter and slide menu views ignore
	 * it.
	 */
	private static void JNICallback_didUpdateItemProgress(final long viewId,
			final int chapter, final int index, final float progressValue) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).reloadItemProgress(chapter,
							index, progressValue);
					mapcurrentAdapter.get(viewId).notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * A main view takes precedence: if one is registered, the filter view for the same id is left
	 * alone. Neither map entry is removed here; that is left to the unregister methods.
	 */
	private static void JNICallback_releaseGenericView(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				CachedViewData viewData = mapCachedView.get(viewId);
				if (viewData == null) {
					viewData = filterCachedView.get(viewId);
					if (viewData != null) {
						viewData.releaseFilterView();
					}
				} else {
					viewData.releaseGenericView();
				}
			}
		});
	}

	/**
	 * Every callback from here down uses the same guard, adapter and cached view both registered,
	 * and forwards its arguments unchanged to the matching CachedViewData method.
	 */
	private static void JNICallback_didChangeFieldValue(final long viewId,
			final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null)
					mapCachedView.get(viewId).refreshFieldValue(fieldId);
			}
		});
	}

	private static void JNICallback_didUpdateButton(final long viewId,
			final int position, final int buttonIndex) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null) {
					// Logged only when the view has a registered adapter and cached view. Calls for other ids are
					// dropped silently.
					R66Log.debug(JNI_Callbacks.class,
							"JNI_Callbacks.JNICallback_didUpdateButton(): position = "
									+ position + ", buttonIndex = "
									+ buttonIndex);
					mapCachedView.get(viewId).updateButton(position,
							buttonIndex);
				}
			}
		});
	}

	private static void JNICallback_didUpdateAllButtons(final long viewId,
			final int position) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null) {
					R66Log.debug(JNI_Callbacks.class,
							"JNI_Callbacks.JNICallback_didUpdateAllButtons(): position = "
									+ position);
					mapCachedView.get(viewId).updateAllButtons(position);
				}
			}
		});
	}

	private static void JNICallback_didUpdateSwitchButton(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null)
					mapCachedView.get(viewId).updateSwitchButton();
			}
		});
	}

	private static void JNICallback_didUpdateHeader(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null)
					mapCachedView.get(viewId).updateHeader();
			}
		});
	}

	private static void JNICallback_didUpdateExtraButtonState(
			final long viewId, final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null)
					mapCachedView.get(viewId).updateExtraButtonState(fieldId);
			}
		});
	}

	private static void JNICallback_requestFocus(final long viewId,
			final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null)
					mapCachedView.get(viewId).requestFocus(fieldId);
			}
		});
	}

	private static void JNICallback_scrollTo(final long viewId,
			final int chapter, final int index) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null)
					mapCachedView.get(viewId).scrollTo(chapter, index);
			}
		});
	}

	private static void JNICallback_didUpdateFilterHint(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapcurrentAdapter.get(viewId) != null
						&& mapCachedView.get(viewId) != null)
					mapCachedView.get(viewId).didUpdateFilterHint();
			}
		});
	}

}
