/*
 * Mirrors the state of a natively driven search bar in Java, with one instance per long view id
 * held in a static registry. Static entry points post work to the UI thread, look the instance up
 * by id, refresh its cached fields through EngineCall-wrapped jni* calls, and then notify
 * GEMActionBarData. Getters serve cached values once loadItems has completed and otherwise ask the
 * native side directly on every call. User actions travel the other way, forwarded to native
 * methods with the same view id. notifyCloseView is what removes an instance from the registry and
 * tells the native side the view is gone.
 */
package com.cyvelio.android.mvc;

import android.graphics.Bitmap;

import com.cyvelio.android.actionbar.data.ActionBarItem;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

public class SearchBarData {

	/**
	 * Registry of every constructed instance by view id. The constructor adds entries and only
	 * notifyCloseView removes them. Constructing a second instance with an existing id replaces
	 * the earlier entry, so lookups then reach only the newest one.
	 */
	static HashMap<Long, SearchBarData> searchBarDataInstancesMap = new HashMap<Long, SearchBarData>();

	/**
	 * Most recently constructed instance. notifyCloseView clears it only when its view id matches
	 * the closed one, so closing a different view leaves it in place.
	 */
	static SearchBarData instance = null;

	/**
	 * Both the registry key and the first argument of every native call this class makes, so it
	 * must stay fixed for the object's lifetime.
	 */
	private long m_viewId;
	private ActionBarItem m_searchItem;
	private ActionBarItem m_leftItem;
	private ActionBarItem m_rightItem;

	/**
	 * Icon bitmaps are built from native byte data at m_width by m_height. The *IconId fields hold
	 * the integer ids the native side reports alongside them.
	 */
	private Bitmap m_filterIcon;
	private Bitmap m_secondaryFilterIcon;
	private String m_filterValue;
	private String m_filterHint;
	private int m_rightFilterIconId;
	private int m_filterIconId;

	/**
	 * The from, to and via parts below are read only when this flag comes back true. Otherwise
	 * they keep whatever an earlier load stored, or null on the first load.
	 */
	private boolean m_hasRouteOverviewAppearance;
	private String m_fromValueFirstPart;
	private String m_fromValueSecondPart;
	private String m_toValueFirstPart;
	private String m_toValueSecondPart;
	private String m_viaValueFirstPart;
	private String m_viaValueSecondPart;
	private boolean m_hasVia;

	/**
	 * loadItems sets this false at its start and true at its end. Every getter trusts the cached
	 * fields only while it is true.
	 */
	private boolean m_bDataLoaded = false;
	/**
	 * Width and height both come from the action bar icon size, so every bitmap this class
	 * requests is square.
	 */
	private int m_width = UIUtils.IconSizes.actionBarIcon.size;
	private int m_height = UIUtils.IconSizes.actionBarIcon.size;

	public long getViewId() {
		return m_viewId;
	}

	public static SearchBarData getInstance(long viewId) {
		return searchBarDataInstancesMap.get(viewId);
	}

	public static SearchBarData getInstance() {
		return instance;
	}

	public static int getInstancesCount() {
		return searchBarDataInstancesMap.size();
	}

	/**
	 * Registers the new object and makes it the current instance but loads nothing. createView
	 * therefore calls loadItems before handing the object on.
	 */
	public SearchBarData(long viewId) {
		m_viewId = viewId;
		searchBarDataInstancesMap.put(viewId, this);
		instance = this;
	}

	/**
	 * Rebuilds all cached state from the native side in one EngineCall. It fetches the filter
	 * icons, ids, hint and value, then the route overview parts if enabled, and then builds new
	 * search, right and left ActionBarItem objects with indices 0, 1 and 2. Each call replaces the
	 * three item objects, so holders of the old items see none of the new values.
	 */
	private void loadItems() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				m_bDataLoaded = false;
				m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
				m_secondaryFilterIcon = UIUtils.createBitmap(jniGetSecondaryFilterIcon(m_viewId, m_width, m_height), m_width,
						m_height);
				m_filterIconId = jniGetFilterIconId(m_viewId);
				m_rightFilterIconId = jniGetRightFilterIconId(m_viewId);
				m_filterHint = jniGetFilterHint(m_viewId);
				m_filterValue = jniGetFilterValue(m_viewId);

				m_hasRouteOverviewAppearance = jniHasRouteOverviewAppearance(m_viewId);
				if (m_hasRouteOverviewAppearance) {
					m_hasVia = jniHasVia(m_viewId);
					m_fromValueFirstPart = jniGetFromValue(m_viewId, true);
					m_fromValueSecondPart = jniGetFromValue(m_viewId, false);
					m_toValueFirstPart = jniGetToValue(m_viewId, true);
					m_toValueSecondPart = jniGetToValue(m_viewId, false);
					m_viaValueFirstPart = jniGetViaValue(m_viewId, true);
					m_viaValueSecondPart = jniGetViaValue(m_viewId, false);
				}

				String searchValue;
				boolean isHintValue;

				// A null or empty filter value falls back to the hint and marks the label as a
				// hint. For example, a value of "" with a hint of "Search" yields label "Search"
				// and isHintValue true, while a value of "cafe" yields "cafe" and false.
				if (m_filterValue != null && m_filterValue.length() > 0) {
					searchValue = m_filterValue;
					isHintValue = false;
				} else {
					searchValue = m_filterHint;
					isHintValue = true;
				}

				m_searchItem = new ActionBarItem(ActionBarItem.ActionBarItemType.SEARCH, GEMActionBarData.GEMBarType.SEARCH,
						ActionBarItem.ActionBarItemPosition.UP, 0, searchValue, isHintValue, null, false, false, true, false,
						m_viewId);
				String rightButtonLabel = jniGetRightButtonLabel(m_viewId);
				Bitmap rightButtonIcon = UIUtils.createBitmap(jniGetRightButtonIcon(m_viewId, m_width, m_height), m_width, m_height);
				boolean rightButtonIsEnabled = jniRightButtonIsEnabled(m_viewId);
				m_rightItem = new ActionBarItem(ActionBarItem.ActionBarItemType.ACTION, GEMActionBarData.GEMBarType.SEARCH,
						ActionBarItem.ActionBarItemPosition.UP, 1, rightButtonLabel, false, rightButtonIcon, true, true,
						rightButtonIsEnabled, false, m_viewId);

				// Progress fields are set only when the native side reports a progress bar.
				// Otherwise the freshly built right item keeps its constructor defaults.
				if (jniRightButtonHasProgressBar(m_viewId)) {
					m_rightItem.setHasProgressBar(true);
					m_rightItem.setProgressBarValue(jniGetRightButtonProgressValue(m_viewId));
					m_rightItem.setProgressBarIsVisible(jniRightButtonProgressBarIsVisible(m_viewId));
				}

				String leftButtonLabel = jniGetLeftButtonLabel(m_viewId);
				Bitmap leftButtonIcon = UIUtils.createBitmap(jniGetLeftButtonIcon(m_viewId, m_width, m_height), m_width, m_height);
				boolean leftButtonIsEnabled = jniLeftButtonIsEnabled(m_viewId);
				m_leftItem = new ActionBarItem(ActionBarItem.ActionBarItemType.ACTION, GEMActionBarData.GEMBarType.SEARCH,
						ActionBarItem.ActionBarItemPosition.UP_LEFT, 2, leftButtonLabel, false, leftButtonIcon, true, true,
						leftButtonIsEnabled, false, m_viewId);
				m_bDataLoaded = true;
				return null;
			}
		}.execute();
	}

	/**
	 * Refreshes only the enabled flags of items that already exist by asking the native side for
	 * each one. Items loadItems has not built yet are skipped, not created.
	 */
	private void loadItemsStates() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				if (m_leftItem != null)
					m_leftItem.setIsEnabled(jniLeftButtonIsEnabled(m_viewId));

				if (m_rightItem != null)
					m_rightItem.setIsEnabled(jniRightButtonIsEnabled(m_viewId));

				return null;
			}
		}.execute();

	}

	// stateString holds one character per button ('1' = enabled): left first, then right
	private void loadItemsStates(String stateString) {
		// Any character other than '1' means disabled. For example, "10" enables left and disables
		// right, and "1" updates only the left button because the length check guards index 1.
		if (stateString != null && stateString.length() > 0) {

			if (m_leftItem != null)
				m_leftItem.setIsEnabled(stateString.charAt(0) == '1');

			if (m_rightItem != null && stateString.length() > 1)
				m_rightItem.setIsEnabled(stateString.charAt(1) == '1');
		}
	}

	public ActionBarItem getSearchItem() {
		return m_searchItem;
	}

	public ActionBarItem getLeftItem() {
		return m_leftItem;
	}

	public ActionBarItem getRightItem() {
		return m_rightItem;
	}

	/**
	 * Runs on the UI handler. The constructor registers the object, loadItems fills it, and only
	 * then does createNewSearchBar receive it, so the bar is built from loaded items.
	 */
	private static void createView(final long viewId) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				SearchBarData seachBarData = new SearchBarData(viewId);
				seachBarData.loadItems();
				GEMActionBarData.createNewSearchBar(seachBarData);
			}
		});
	}

	/**
	 * A view id with no registered instance is logged and otherwise ignored.
	 */
	private static void hideSearchBar(final long viewId) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				GEMLog.debug(SearchBarData.class, "SearchBarData.hideSearchBar(): m_viewId = " + viewId);
				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
				if (searchBarData != null) {
					GEMActionBarData.hideSearchBar(searchBarData);
				}
			}
		});
	}

	/**
	 * Refreshes the filter text, hint, icons and icon id, then relabels the existing search item
	 * with the same value-or-hint rule as loadItems. It does nothing until loadItems has created
	 * the search item, and it leaves buttons and route parts untouched.
	 */
	private void updateSearchItemFilter() {
		if (m_searchItem != null) {
			new EngineCall<Void>() {
				@Override
				protected Void callEngine() {
					m_filterValue = jniGetFilterValue(m_viewId);
					m_filterHint = jniGetFilterHint(m_viewId);
					m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
					m_filterIconId = jniGetFilterIconId(m_viewId);
					m_secondaryFilterIcon = UIUtils.createBitmap(jniGetSecondaryFilterIcon(m_viewId, m_width, m_height), m_width,
							m_height);
					String searchValue;
					boolean isHintValue;
					if (m_filterValue != null && m_filterValue.length() > 0) {
						searchValue = m_filterValue;
						isHintValue = false;
					} else {
						searchValue = m_filterHint;
						isHintValue = true;
					}
					m_searchItem.setActionBarItemLabel(searchValue);
					m_searchItem.setActionBarItemLabelAsHint(isHintValue);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Re-reads only the primary filter icon and its id.
	 */
	private void updateSearchItemIcon() {
		if (m_searchItem != null) {
			new EngineCall<Void>() {
				@Override
				protected Void callEngine() {
					m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height), m_width, m_height);
					m_filterIconId = jniGetFilterIconId(m_viewId);
					return null;
				}
			}.execute();

			// Applied after execute() returns, using whatever m_filterIcon holds at that point.
			m_searchItem.setActionBarItemIcon(m_filterIcon);
		}
	}

	/**
	 * Looks up the instance on the UI thread, refreshes its filter fields, then tells the action
	 * bar to redraw the search field. Unknown ids are ignored.
	 */
	private static void didChangeFilterValue(final long viewId) {
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
				if (searchBarData != null) {
					searchBarData.updateSearchItemFilter();
					GEMActionBarData.getInstance().updateSearchBarActionSearch(searchBarData);
				}
			}
		});
	}

	/**
	 * Behaves the same as didChangeFilterValue: both the value and the hint are re-read, because
	 * either can decide the label.
	 */
	public static void didChangeHintValue(final long viewId) {
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
				if (searchBarData != null) {
					searchBarData.updateSearchItemFilter();
					GEMActionBarData.getInstance().updateSearchBarActionSearch(searchBarData);
				}
			}
		});
	}

	/**
	 * Refreshes only the filter icon before notifying the action bar. Unknown ids are ignored.
	 */
	private static void didUpdateFilterIcon(final long viewId) {
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
				if (searchBarData != null) {
					searchBarData.updateSearchItemIcon();
					GEMActionBarData.getInstance().didUpdateFilterIcon(searchBarData);
				}
			}
		});
	}

	/**
	 * Reloads every field and rebuilds all three items before the action bar is told that all
	 * buttons were updated.
	 */
	private static void didUpdateAllButtons(final long viewId) {
		GEMLog.debug(SearchBarData.class, "SearchBarData.didUpdateAllButtons(): m_viewId = " + viewId);
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
				if (searchBarData != null) {
					searchBarData.loadItems();
					GEMActionBarData.getInstance().searchBarAllButtonsUpdated(searchBarData);
				}
			}
		});

	}

	/**
	 * A non-empty stateString is parsed locally with no native call. A null or empty one falls
	 * back to querying each button's enabled state from the native side.
	 */
	private static void didUpdateAllButtonsStates(final long viewId, final String stateString) {
		GEMLog.debug(SearchBarData.class, "SearchBarData.didUpdateAllButtonsStates(): m_viewId = " + viewId);
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
				if (searchBarData != null) {
					if (stateString != null && stateString.length() > 0)
						searchBarData.loadItemsStates(stateString);
					else
						searchBarData.loadItemsStates();
					GEMActionBarData.getInstance().searchBarAllButtonsStatesUpdated(searchBarData);
				}
			}
		});

	}

	/**
	 * The registry entry is removed on the calling thread before the native side is notified.
	 * Runnables posted later for this id then find no instance and return without effect.
	 */
	public static void notifyCloseView(final long view_id) {
		searchBarDataInstancesMap.remove(view_id);
		if (instance != null && instance.m_viewId == view_id) {
			instance = null;
		}
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyCloseView(view_id);
				return null;
			}
		}.execute();
	}

	/**
	 * Each of the user action methods below forwards one event to the native side with this
	 * instance's view id and changes no cached state. Any resulting updates return through the
	 * static did* entry points.
	 */
	public void didPushLeftButton() {
		GEMLog.debug(this, "SearchBarData.didPushLeftButton()");
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidPushLeftButton(m_viewId);
				return null;
			}
		}.execute();
	}

	public void didPushRightButton() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidPushRightButton(m_viewId);
				return null;
			}
		}.execute();
	}

	public void didTapFilter() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidTapFilter(m_viewId);
				return null;
			}
		}.execute();
	}

	public void didTapRightFilterButton() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidTapRightFilterButton(m_viewId);
				return null;
			}
		}.execute();
	}

	/**
	 * newString is passed to the native side as given. The cached filter value changes only when
	 * didChangeFilterValue(long) later re-reads it.
	 */
	public void didChangeFilterValue(final String newString) {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidChangeFilterValue(m_viewId, newString);
				return null;
			}
		}.execute();
	}

	/**
	 * actionIndex is logged and passed through unchecked.
	 */
	public void didPushPopupAction(final int actionIndex) {
		GEMLog.debug(this, "SearchBarData.didPushPopupAction(): index = " + actionIndex);
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidPushPopupAction(m_viewId, actionIndex);
				return null;
			}
		}.execute();
	}

	/**
	 * Uses the loaded left item's icon when available. Otherwise it fetches fresh bytes at the
	 * action bar icon size on every call without caching them.
	 */
	public Bitmap getLeftButtonIcon() {
		if (m_bDataLoaded && m_leftItem != null)
			return m_leftItem.getActionBarItemIcon();
		else {
			final int w = UIUtils.IconSizes.actionBarIcon.size;
			final int h = UIUtils.IconSizes.actionBarIcon.size;
			return UIUtils.createBitmap(new EngineCall<byte[]>() {
				@Override
				protected byte[] callEngine() {
					return jniGetLeftButtonIcon(m_viewId, w, h);
				}
			}.execute(), w, h);
		}
	}

	/**
	 * Same pattern as the left icon, using the right item.
	 */
	public Bitmap getRightButtonIcon() {
		if (m_bDataLoaded && m_rightItem != null)
			return m_rightItem.getActionBarItemIcon();
		else {
			final int w = UIUtils.IconSizes.actionBarIcon.size;
			final int h = UIUtils.IconSizes.actionBarIcon.size;
			return UIUtils.createBitmap(new EngineCall<byte[]>() {
				@Override
				protected byte[] callEngine() {
					return jniGetRightButtonIcon(m_viewId, w, h);
				}
			}.execute(), w, h);
		}
	}

	/**
	 * Before loading completes, each call builds a new bitmap from native data. Afterwards it
	 * returns the one bitmap stored by loadItems or the filter refresh.
	 */
	public Bitmap getFilterIcon() {
		if (m_bDataLoaded)
			return m_filterIcon;
		else {
			final int w = UIUtils.IconSizes.actionBarIcon.size;
			final int h = UIUtils.IconSizes.actionBarIcon.size;
			return UIUtils.createBitmap(new EngineCall<byte[]>() {
				@Override
				protected byte[] callEngine() {
					return jniGetFilterIcon(m_viewId, w, h);
				}
			}.execute(), w, h);
		}
	}

	public Bitmap getSecondaryFilterIcon() {
		if (m_bDataLoaded)
			return m_secondaryFilterIcon;
		else {
			final int w = UIUtils.IconSizes.actionBarIcon.size;
			final int h = UIUtils.IconSizes.actionBarIcon.size;
			return UIUtils.createBitmap(new EngineCall<byte[]>() {
				@Override
				protected byte[] callEngine() {
					return jniGetSecondaryFilterIcon(m_viewId, w, h);
				}
			}.execute(), w, h);
		}
	}

	/**
	 * Cached value once loaded, otherwise a direct native query. Integer results from execute()
	 * are unboxed into the int return.
	 */
	public int getRightFilterIconId() {
		if (m_bDataLoaded)
			return m_rightFilterIconId;
		else {
			return new EngineCall<Integer>() {
				@Override
				protected Integer callEngine() {
					return jniGetRightFilterIconId(m_viewId);
				}
			}.execute();
		}
	}

	public int getFilterIconId() {
		if (m_bDataLoaded)
			return m_filterIconId;
		else {
			return new EngineCall<Integer>() {
				@Override
				protected Integer callEngine() {
					return jniGetFilterIconId(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * The hint stays cached even while a non-empty filter value is shown as the label.
	 */
	public String getFilterHint() {
		if (m_bDataLoaded)
			return m_filterHint;
		else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetFilterHint(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * Reads the label from the right item rather than from a separate field, so it reflects the
	 * last loadItems.
	 */
	public String getRightButtonLabel() {
		if (m_bDataLoaded && m_rightItem != null)
			return m_rightItem.getActionBarItemLabel();
		else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetRightButtonLabel(m_viewId);
				}
			}.execute();
		}
	}

	public String getLeftButtonLabel() {
		if (m_bDataLoaded && m_leftItem != null)
			return m_leftItem.getActionBarItemLabel();
		else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetLeftButtonLabel(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * Returns the raw filter value, which can be empty. Only the search item label applies the
	 * hint fallback.
	 */
	public String getFilterValue() {
		if (m_bDataLoaded)
			return m_filterValue;
		else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetFilterValue(m_viewId);
				}
			}.execute();
		}
	}

	// Route Overview methods:
	public boolean hasRouteOverviewAppearance() {
		// Decides whether the from, to and via getters below hold meaningful cached data after a
		// load.
		if (m_bDataLoaded)
			return m_hasRouteOverviewAppearance;
		else {
			return new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					return jniHasRouteOverviewAppearance(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * After a load this reflects the last route overview load. When the appearance flag was false,
	 * the value from an earlier load remains.
	 */
	public boolean hasVia() {
		if (m_bDataLoaded)
			return m_hasVia;
		else {
			return new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					return jniHasVia(m_viewId);
				}
			}.execute();
		}		
	}
	
	/**
	 * firstPart picks which of the two cached halves to return, and the same flag is passed
	 * unchanged to the native fallback.
	 */
	public String getFromValue(final boolean firstPart) {
		if (m_bDataLoaded)
			if (firstPart)
				return m_fromValueFirstPart;
			else
				return m_fromValueSecondPart;
		else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetFromValue(m_viewId, firstPart);
				}
			}.execute();
		}
	}

	/**
	 * Same two-part selection as getFromValue, for the destination.
	 */
	public String getToValue(final boolean firstPart) {
		if (m_bDataLoaded)
			if (firstPart)
				return m_toValueFirstPart;
			else
				return m_toValueSecondPart;
		else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetToValue(m_viewId, firstPart);
				}
			}.execute();
		}
	}

	/**
	 * Same two-part selection for the via point; hasVia tells whether it applies.
	 */
	public String getViaValue(final boolean firstPart) {
		if (m_bDataLoaded)
			if (firstPart)
				return m_viaValueFirstPart;
			else
				return m_viaValueSecondPart;
		else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetViaValue(m_viewId, firstPart);
				}
			}.execute();
		}
	}

	/**
	 * After loading, this reflects the item's flag, which loadItemsStates can change without a
	 * full reload.
	 */
	public boolean leftButtonIsEnabled() {
		if (m_bDataLoaded && m_leftItem != null)
			return m_leftItem.isActionBarItemEnabled();
		else {
			return new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					return jniLeftButtonIsEnabled(m_viewId);
				}
			}.execute();
		}
	}

	public boolean rightButtonIsEnabled() {
		if (m_bDataLoaded && m_rightItem != null)
			return m_rightItem.isActionBarItemEnabled();
		else {
			return new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					return jniRightButtonIsEnabled(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * Reads from the right item, so it is true only if loadItems saw a progress bar.
	 */
	public boolean rightButtonHasProgressBar() {
		if (m_bDataLoaded && m_rightItem != null)
			return m_rightItem.hasProgressBar();
		else {
			return new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					return jniRightButtonHasProgressBar(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * Visibility can change between full loads through didUpdateRightButtonProgressValue.
	 */
	public boolean rightButtonProgressBarIsVisible() {
		if (m_bDataLoaded && m_rightItem != null)
			return m_rightItem.progressBarIsVisible();
		else {
			return new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {
					return jniRightButtonProgressBarIsVisible(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * Boxes the item's float so both branches return a Float.
	 */
	public Float getRightButtonProgressValue() {
		if (m_bDataLoaded && m_rightItem != null)
			return new Float(m_rightItem.getProgressBarValue());
		else {
			return new EngineCall<Float>() {
				@Override
				protected Float callEngine() {
					return jniGetRightButtonProgressValue(m_viewId);
				}
			}.execute();
		}
	}

	/**
	 * Visibility is set before the value, and the action bar is notified only after both are
	 * stored. An unknown id or an unbuilt right item drops the update.
	 */
	private static void didUpdateRightButtonProgressValue(final long viewId, final float value, final boolean progressBarIsVisible) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
				if (searchBarData == null || searchBarData.m_rightItem == null)
					return;

				searchBarData.m_rightItem.setProgressBarIsVisible(progressBarIsVisible);
				searchBarData.m_rightItem.setProgressBarValue(value);

				GEMActionBarData.getInstance().didUpdateSearchBarRightButtonProgressValue(searchBarData);

			}
		});
	}

	// ------------- Search Bar Cpp calls --------------
	public static native void jniDidPushRightButton(long viewId);

	public static native void jniDidPushPopupAction(long viewId, int index);

	public static native void jniDidTapFilter(long viewId);

	public static native void jniDidTapRightFilterButton(long viewId);

	public static native void jniDidChangeFilterValue(long viewId, String newValue);

	public static native byte[] jniGetLeftButtonIcon(long viewId, int width, int height);

	public static native byte[] jniGetRightButtonIcon(long viewId, int width, int height);

	public static native byte[] jniGetFilterIcon(long viewId, int width, int height);

	public static native byte[] jniGetSecondaryFilterIcon(long viewId, int width, int height);

	public static native int jniGetRightFilterIconId(long viewId);

	public static native int jniGetFilterIconId(long viewId);

	public static native String jniGetFilterHint(long viewId);

	public static native String jniGetLeftButtonLabel(long viewId);

	public static native String jniGetRightButtonLabel(long viewId);

	public static native String jniGetFilterValue(long viewId);

	public static native boolean jniLeftButtonIsEnabled(long viewId);

	public static native boolean jniRightButtonIsEnabled(long viewId);

	public static native boolean jniHasRouteOverviewAppearance(long viewId);

	public static native boolean jniHasVia(long viewId);
	
	public static native String jniGetFromValue(long viewId, boolean firstPart);

	public static native String jniGetToValue(long viewId, boolean firstPart);

	public static native String jniGetViaValue(long viewId, boolean firstPart);

	public static native boolean jniRightButtonHasProgressBar(long viewId);

	public static native boolean jniRightButtonProgressBarIsVisible(long viewId);

	public static native float jniGetRightButtonProgressValue(long viewId);

	public static native void jniDidPushLeftButton(long viewId);

	public static native void jniNotifyCloseView(long viewId);
}
