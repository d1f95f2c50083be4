/*
 * Shows one engine-described list view as an Android screen and keeps it in step with the engine.
 * Static entry points look at the view's style and either launch this activity or a grid or
 * expandable variant, push a filter overlay into the current screen, or open the sliding panel on
 * the map screen. onCreate builds a CachedViewData from the serialized view data and registers it
 * and the list adapter with JNI_Callbacks under the view id. It then lays out an optional
 * directions bar, header, filter box, top buttons and bottom buttons around the list.
 * Engine-driven updates arrive through public methods that run on the UI thread, either inline or
 * posted. A static map from view id to the latest instance lets callers find the activity, and
 * onDestroy undoes registrations only while they still belong to this instance.
 */
package com.R66.android.mvc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Activity.THardwareButton;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.map.MainMapActivity;
import com.R66.android.map.slider.SlideView;
import com.R66.android.map.slider.SlidingUpPanelLayout;
import com.R66.android.mvc.UIGenericViewData.EButtonsPosition;
import com.R66.android.mvc.UIGenericViewData.TField;
import com.R66.android.mvc.UIGenericViewData.THeaderButtonsAlignment;
import com.R66.android.mvc.UIGenericViewData.THeaderType;
import com.R66.android.mvc.UIGenericViewData.TItemActions;
import com.R66.android.mvc.UIGenericViewData.TViewOpenStyle;
import com.R66.android.mvc.UIGenericViewData.TViewStyle;
import com.R66.android.util.AppUtils;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.DirectionsEditText;
import com.R66.android.widgets.MergeAdapter;
import com.R66.android.widgets.R66FilterView;
import com.R66.android.widgets.draglistview.DragController;
import com.R66.android.widgets.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most setup that touches views found in onCreate is posted to the application's UI handler. It
 * therefore runs after onCreate returns, in the order it was posted, and later code relies on that
 * order.
 */
public class GenericActivity extends R66GenericActivity
{
	/**
	 * Serialized view description taken from the launching intent. It is null when the intent
	 * carried none; onCreate then sets no layout, and the handlers that check it do nothing.
	 */
	UIGenericViewData data;
	/**
	 * Local cache of the view's content and state, built from data in onCreate. It is registered
	 * with JNI_Callbacks under mViewId only while it is the cache stored for that id.
	 */
	CachedViewData cachedViewData;
	/**
	 * Latest GenericActivity created for each view id. A newer instance for the same id overwrites
	 * the entry, and onDestroy removes the entry only if it still points at the dying instance.
	 * This lets destroyActivity tell whether any instance of the view is still alive.
	 */
	static Map<Long, GenericActivity> instancesMap = new HashMap<Long, GenericActivity>();
	/**
	 * Set once loadHeader has run, whether or not it built anything. updateHeader clears it so
	 * that the next loadHeader call rebuilds the header.
	 */
	boolean headerLoaded = false;

    // menu selection customization
    int selectedChapter;
	/**
	 * Chapter and item of the last long-pressed row, stored by the long-click listener. The
	 * context menu and both item-selection handlers read them to know which item an action
	 * targets.
	 */
	int selectedItem;

    /**
     * Result of Native.makeKeyboardVisible taken in onResume. While true, every later keyboard
     * update forces the soft keyboard instead of applying the normal visibility state.
     */
    private boolean forceKeyboard = false;
	private LinearLayout mGenericActivityTopContainer;
    private LinearLayout mGenericActivityBottomContainer;
    private RelativeLayout mGenericActivityRootView;

    // Draggable List support
    private SectionController sectionController;
    /**
     * hasMoveAction picks the drag-capable layout and MoveAdapter in onCreate. canMoveItems
     * decides whether drag listeners are attached, and reloadData reads it again from the view
     * data.
     */
    boolean hasMoveAction;
    boolean canMoveItems;
    /**
     * Adapter shown by the list and registered with JNI_Callbacks. reloadData empties and refills
     * this same object instead of replacing it, so the registered reference stays valid.
     */
    MergeAdapter adapter;
    ListView mGenericList;

    // Cached view data map
    public HashMap<Long, CachedViewData> map = new HashMap<Long, CachedViewData>();

	/**
	 * Both flags come from intent extras added by handleStartActivity. hasStatusIValue is passed
	 * to CachedViewData and to each CustomAdapter; hasDirectionsField puts the route entry bar at
	 * the top.
	 */
	boolean hasStatusIValue;
	boolean hasDirectionsField;
	/**
	 * True when the directions bar occupies the top. While it is true, bottom buttons are never
	 * laid out.
	 */
	private boolean isButtonBarPlacedOnTop;
    private boolean themeColorNight = false;
	private long mViewId;
	/**
	 * Recomputed in onResume. Grouped style, or a list that dims while filtering, makes reloadData
	 * build its CustomAdapters and headers in grouped form.
	 */
	private boolean groupedStyle;
	/**
	 * Filter overlay created lazily by setFilterView and added to the root view. It is hidden
	 * again in onPause.
	 */
	private R66FilterView filterView;
	private boolean isThemable;
	/**
	 * Style of the view, fixed in onCreate. It stays null when onCreate skipped setup, so
	 * comparisons against it are false then.
	 */
	private TViewStyle activityStyle;
	private Runnable hideKeyboard;

    // Kind of generic activity to start
    private enum GenericActivityType
    {
        /**
         * The ordinals of these constants are what the three-argument startGenericActivity
         * receives and what handleStartActivity compares against. The two-argument form always
         * passes GATGeneric.
         */
        GATGeneric,
        GATDirections,
        GATSettings
    }

	/**
	 * Runs handleStartActivity on the UI thread. It runs inline when the caller is already on the
	 * looper thread of the application's UI handler, and is posted to that handler otherwise. The
	 * public update methods further down use the same dispatch.
	 */
	private static void startGenericActivity(final long activityId, final long viewId)
	{
		Runnable preactivationTask = new Runnable()
		{
			@Override
			public void run()
			{
                handleStartActivity(activityId, viewId, GenericActivityType.GATGeneric.ordinal());
			}
		};


		Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
		if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
		{
			preactivationTask.run();
		}
		else
		{
			uiThreadHandler.post(preactivationTask);
		}
	}

    /**
     * Same dispatch as the two-argument form, but passes the caller's GenericActivityType ordinal
     * through unchanged.
     */
    private static void startGenericActivity(final long activityId, final long viewId, final int genericActivityType)
    {
        Runnable preactivationTask = new Runnable()
        {
            @Override
            public void run()
            {
                handleStartActivity(activityId, viewId, genericActivityType);
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if ( Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId() )
        {
            preactivationTask.run();
        }
        else
        {
            uiThreadHandler.post(preactivationTask);
        }
    }

    private static void startGenericBackgroundActivity(long viewId)
    {
    }

    /**
     * Builds a UIGenericViewData for viewId and branches on it. Grid views open
     * GenericGridActivity and menu views open nothing. Filter views are applied to the top
     * activity's filter overlay. Resizable lists reuse the map screen's sliding panel, collapsed
     * to its initial height. Normal, grouped and dialog views open GenericExpandableListActivity
     * or this class. Any other style, and every case handled in place, leaves intent null, so
     * nothing is displayed.
     */
    private static void handleStartActivity( long activityId, long viewId, int genericActivityType )
    {
        final Intent intent;
        final UIGenericViewData viewData = new UIGenericViewData(viewId);

        // isGrid is checked before the style, so a grid view opens the grid activity whatever its
        // style type is.
        if ( viewData.isGrid() )
        {
            intent = new Intent(Native.getTopActivity(), GenericGridActivity.class);
        }
        else if ( viewData.getStyleType() == TViewStyle.EVSMenu )
        {
            // Do nothing
            intent = null;
        }
        else if ( viewData.getStyleType() == TViewStyle.EVSFilter )
        {
            // Nothing happens when there is no top activity or it is of another type. Inside the
            // runnable, the cast applies to whichever activity is on top when the runnable runs.
            if ( Native.getTopActivity() != null )
            {
                if ( Native.getTopActivity() instanceof GenericActivity )
                {
                    AppUtils.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((GenericActivity)Native.getTopActivity()).setFilterView(viewData);
                        }
                    });
                }
                else if ( Native.getTopActivity() instanceof PublicTransportRoutesActivity )
                {
                    AppUtils.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((PublicTransportRoutesActivity)Native.getTopActivity()).setFilterView(viewData);
                        }
                    });
                }
            }
            intent = null;
        }
        else if ( viewData.getStyleType() == TViewStyle.EVSResizableList )
        {
            // Only the map screen hosts the sliding panel; on any other top activity the view is
            // ignored.
            if ( Native.getTopActivity() != null && Native.getTopActivity() instanceof MainMapActivity )
            {
                SlideView slideView = ((MainMapActivity) Native.getTopActivity()).getSlideView();
                if ( slideView != null )
                {
                    slideView.initSlidingLayoutPortrait(viewId);
                    slideView.getSlidingUpPaneLayout().setPanelHeight(slideView.getPanelHeightAtBeginning());
                    slideView.getSlidingUpPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
            intent = null;
        }
        else if ( viewData.getStyleType() == TViewStyle.EVSNormal ||
                viewData.getStyleType() == TViewStyle.EVSGrouped ||
                viewData.getStyleType() == TViewStyle.EVSDialog )
        {
            if ( viewData.isExpandable() )
            {
                intent = new Intent(Native.getTopActivity(), GenericExpandableListActivity.class);
            }
            else
            {
                intent = new Intent(Native.getTopActivity(), GenericActivity.class);
            }


            // Only these two types add an extra, and onCreate reads each one back with false as
            // the default. GATGeneric leaves both off.
            if ( genericActivityType == GenericActivityType.GATDirections.ordinal() )
            {
                intent.putExtra("hasDirectionsField",true);
            }
            else if ( genericActivityType == GenericActivityType.GATSettings.ordinal() )
            {
                intent.putExtra("hasStatusIValue", true);
            }
        }
        else
        {
            intent = null;
        }

        // The whole view data object is passed as the serializable view-id extra, so onCreate does
        // not rebuild it. The activity id travels alongside so onCreate can add this activity to
        // that stack.
        if ( intent != null )
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("r66.viewId", viewData);
            intent.putExtra("r66.activityId", activityId);

            GenericViewsManager.getInstance().display(intent);
        }
    }

	/**
	 * Full setup runs only when the SD card is present and the engine is initialized. Otherwise,
	 * and when the intent has no view data, the activity is created with no content view of its
	 * own. Order matters: the theme flag and the style ordinal in the bundle must be ready before
	 * super.onCreate. The content view must exist before any findViewById. The adapter and cache
	 * must be registered before the posted list setup and the container setup use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        if ( R66Application.isSdCardPresent() &&
                R66Application.getInstance().isEngineInitialized()== true )
        {
            data = (UIGenericViewData) getIntent().getSerializableExtra("r66.viewId");
            if (data == null)
            {
                setActivityThemable();
                super.onCreate(savedInstanceState);
                return;
            }

            hasStatusIValue = getIntent().getBooleanExtra("hasStatusIValue", false);
            hasDirectionsField = getIntent().getBooleanExtra("hasDirectionsField", false);
            long activityId = getIntent().getLongExtra("r66.activityId", -1);
            cachedViewData = new CachedViewData( data , hasStatusIValue, false);
            activityStyle = data.getStyleType();
            hasMoveAction = cachedViewData.supportMoveAction();
            canMoveItems = cachedViewData.canMoveItems();

            m_bSupportsFiltering = cachedViewData.supportsFiltering();
            m_bGroupedStyle = (activityStyle == TViewStyle.EVSGrouped);

            setActivityThemable();
            // A fresh bundle is used when there is no saved state, so super.onCreate always finds
            // the activity type key. When saved state exists, that same bundle receives the key.
            Bundle bundle = savedInstanceState;
            if ( bundle == null )
            {
                bundle = new Bundle();
            }
            bundle.putInt("r66.activity.type", activityStyle.ordinal());
            super.onCreate(bundle);
            addActivityToStack(activityId, this);
            // The instance is entered in the map before its layout is set, so getInstance can
            // already return it while the rest of onCreate runs.
            instancesMap.put(data.getViewId(), this);

            // Resizable lists set no content view here. The lookups below then return null, and
            // the null checks skip the list and container work.
            if ( activityStyle == TViewStyle.EVSDialog )
            {
                this.setContentView(R.layout.generic_activity_dialog_style);
            }
            else if ( activityStyle != TViewStyle.EVSResizableList )
            {
                if(hasMoveAction)
                {
                    this.setContentView(R.layout.generic_form_list_activity);
                }
                else
                {
                    this.setContentView(R.layout.generic_activity);
                }
            }

            if ( activityStyle == TViewStyle.EVSDialog )
            {
                addTitleToDialogView(cachedViewData.getTitle());
            }

            // if have a MoveAction we must create a General DragListView
            mGenericList = (ListView) this.findViewById(R.id.generic_activity_custom_list);
            // With a move action the list is cast to DragListView, so the form list layout must
            // provide one under this id. A SectionController is created whenever that list exists.
            // Its drop, float view and touch listeners are attached only when items can move, and
            // reloadData adds or removes them if that changes.
            if(hasMoveAction)
            {
                adapter = new MoveAdapter();
                if(mGenericList != null)
                {
                    DragListView dlv = ((DragListView) mGenericList);   //casting
                    sectionController = new SectionController(dlv,(MoveAdapter) adapter);
                    if(canMoveItems)
                    {
                        dlv.setDropListener((MoveAdapter) adapter);
                        dlv.setFloatViewManager(sectionController);
                        dlv.setOnTouchListener(sectionController);
                    }
                }
            }
            else
            {
                adapter = new MergeAdapter();
            }
            // Registration under the view id lets JNI_Callbacks route engine callbacks for this
            // view to this cache and adapter. onResume registers them again and onDestroy removes
            // them.
            mViewId = data.getViewId();
            JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
            JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);


            mGenericActivityRootView = (RelativeLayout) findViewById(R.id.generic_activity_root_view);
            if ( mGenericActivityRootView != null )
            {
                // Only the grouped style gets a root background, with the night or day color
                // chosen by the current theme.
                if ( activityStyle == TViewStyle.EVSGrouped )
                {

                    mGenericActivityRootView.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night : R.color.generic_form_view_root);
                }
            }

            mGenericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
            mGenericActivityBottomContainer = (LinearLayout) findViewById(R.id.generic_activity_bottom_container);

            // setGenericListView posts its work, so the list receives its adapter and listeners
            // after onCreate returns. setTopAndBottomContainers runs now and posts its own bar
            // inflation after it.
            setGenericListView();

			isButtonBarPlacedOnTop = false;
            setTopAndBottomContainers();


            // Do this in the last step always
            if (cachedViewData.getViewOpenStyle() == TViewOpenStyle.KVOSFromBottomToTop)
            {
                // The slide-in animation replaces the default start transition; other open styles
                // keep the default.
                overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
            }
            else if (cachedViewData.getViewOpenStyle() == TViewOpenStyle.KVOSFromLeftToRight)
            {
                overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom);
            }



        }
        else
        {
            super.onCreate(savedInstanceState);
        }
	}

    @Override
    public boolean isThemable()
    {
        return isThemable;
    }

    /**
     * Builds the menu for the row saved by the long-click listener, with one entry per item
     * action. Each entry uses the action id as its item id, so onContextItemSelected can hand that
     * id back to the view data. Move actions are left out because they are done by dragging. From
     * API 19 the labels go through UIUtils.getLargeResizedText.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if ( data == null )
        {
            return;
        }
        int count = data.getItemActionsCount(selectedChapter, selectedItem);
        for (int i = 0; i < count; i++)
        {
            int actionId = data.getItemActionId(selectedChapter, selectedItem, i);
            // To discuss: maybe this should be done first to get the context menu shorter
            if(actionId != TItemActions.IAMove.ordinal())
            {
	            if(Build.VERSION.SDK_INT < 19)
		            menu.add(0, actionId, 0, data.getItemActionLabel(selectedChapter, selectedItem, i));
	            else
		            menu.add(0, actionId, 0, UIUtils.getLargeResizedText(data.getItemActionLabel(selectedChapter, selectedItem, i)));
            }
        }
    }

	/**
	 * A menu item whose title is a SpannableStringBuilder is treated as an item action for the
	 * selected row. The home button is first offered to the engine as a back press, and the
	 * activity finishes only when the engine does not consume it.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		if ((data != null) && (item.getTitle() instanceof SpannableStringBuilder))
		{
			data.didChooseAction(selectedChapter, selectedItem, item.getItemId());
			return true;
		}
        if(item.getItemId() == android.R.id.home)
        {
			if (!onHardwareButtonPressed(THardwareButton.EHBBack.ordinal()))
			{
				finish();
			}
			return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Below API 19 every context item is treated as an item action, matching the plain labels
     * added there. From API 19 only items with a SpannableStringBuilder title are.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if ((data != null) && ((item.getTitle() instanceof SpannableStringBuilder) || (Build.VERSION.SDK_INT < 19)))
		{
			data.didChooseAction(selectedChapter, selectedItem, item.getItemId());
			return true;
		}
		return super.onContextItemSelected(item);
	}

	 /**
	  * Re-applies state that may have changed while the activity was away: grouped drawing, the
	  * JNI registrations, and the cache's link back to this activity. The cache's data is reloaded
	  * if it holds no chapters. Keyboard handling comes last; a list that dims while filtering
	  * hides the keyboard and skips it.
	  */
	 @Override
	 protected void onResume()
	 {
		super.onResume();

		if (R66Application.isSdCardPresent() && (R66Application.getInstance().isEngineInitialized()))
		{
			groupedStyle = ( activityStyle == TViewStyle.EVSGrouped );

            boolean bDimList = (data != null) ? data.dimListWhenFiltering() : false;
            if ( bDimList )
			{
                // Hide the keyboard if the list was dimmed and focus was set to a filtering value element
                hideKeyboard(getCurrentFocus());
                groupedStyle = true;
            }

            // Grouped drawing, whether from the style or from dimming, draws the selector over the
            // rows.
            if ( groupedStyle && (mGenericList != null) )
			{
				mGenericList.setDrawSelectorOnTop(true);
			}

            // Registered again so that, after resuming, engine callbacks for this view id reach
            // this activity's adapter and cache.
            JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);

            if(cachedViewData != null)
			{
				JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
				cachedViewData.setActivity(this);
				// An empty cache asks for its data again; a cache that already has chapters keeps
				// them.
				if(cachedViewData.getChaptersCount() == 0)
				{
					cachedViewData.reloadData();
				}
			}

            // The keyboard is only awakened after the cachedViewData has been set up
			if ( bDimList )
			{
                return;
            }

			// The engine decides whether the keyboard must be forced. The result is kept for later
			// configuration changes and directions-bar refreshes.
			forceKeyboard = Native.makeKeyboardVisible();
			if(forceKeyboard)
				forceSoftKeyboard(getCurrentFocus());
			else
				setKeyboardVisibilityState(getCurrentFocus());

		}
	 }

	@Override
	protected void onPause()
	{
		super.onPause();

		// Once hidden here, the overlay stays hidden until setFilterView shows it again. Meanwhile
		// onConfigurationChanged treats the activity as not filtering.
		if ((filterView != null) && (filterView.isShown()))
		{
			filterView.setVisibility(View.GONE);
		}

	}

	/**
	 * The JNI registrations are removed only if the registered cache is this instance's, because a
	 * newer activity for the same view id may have replaced them. notifyCloseView decides whether
	 * a destroy timer starts. In every case the cache is then released and detached from this
	 * activity, and the map and activity stack entries are dropped.
	 */
	@Override
	protected void onDestroy()
	{
        super.onDestroy();

        if ( cachedViewData != null )
		{
            if ( cachedViewData == JNI_Callbacks.getCachedViewData(mViewId) )
		   {
		      JNI_Callbacks.unregisterMapCachedViewData(mViewId);
		      JNI_Callbacks.unregisterMapCurrentAdapter(mViewId);
		   }

		   if (notifyCloseView())
		   {
		      // Start a timer to destroy the activity
		      startDestroyActivityTimer();
		   }

		   cachedViewData.releaseMVC();
		   cachedViewData.setActivity(null);
        }

		if ( data != null && instancesMap.get(data.getViewId()) == this )
		{
            instancesMap.remove(data.getViewId());
        }

		removeActivityFromStack(this);
	}

	/**
	 * Closes the view on the cache only when no GenericActivity is registered for its view id, so
	 * a newer instance of the same view keeps it open.
	 */
	@Override
	public void destroyActivity()
	{
		if ((cachedViewData != null) && (instancesMap.get(cachedViewData.getViewId()) == null))
		{
			cachedViewData.notifyCloseView();
		}
	}

	/**
	 * Back, menu and search key releases are offered to the engine first. Any key the engine does
	 * not consume, and every other key, falls through to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if (onHardwareButtonPressed(THardwareButton.EHBBack.ordinal()))
            {
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (onHardwareButtonPressed(THardwareButton.EHBMenu.ordinal()))
			{
				return true;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			if (onHardwareButtonPressed(THardwareButton.EHBSearch.ordinal()))
			{
				return true;
			}
		}

        return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns false when there is no cache, so the key then gets its default handling.
	 */
	private boolean onHardwareButtonPressed(int hardwareButton)
	{
		if(cachedViewData != null)
		{
			return cachedViewData.onHardwareButtonPressed(hardwareButton);
		}
		return false;
	}
    
    /**
     * A directions bar that is showing is rebuilt for the new configuration, which also re-applies
     * the keyboard. Otherwise the keyboard state is re-applied with the new configuration, unless
     * the list dims while filtering or the overlay is shown. A shown overlay is redrawn in either
     * case.
     */
    @Override
    public void onConfigurationChanged(Configuration configStatus)
    {
    	super.onConfigurationChanged(configStatus);
		if (hasDirectionsField && (mGenericActivityTopContainer != null) && (mGenericActivityTopContainer.getChildCount() > 0))
		{
            refreshTopDirectionsBar();
        }
		// Do not change visibility state if filtering or grouped style mode
		else if ( (data != null) && !data.dimListWhenFiltering() && ((filterView == null) || !filterView.isShown()) )
		{
			if(forceKeyboard)
				forceSoftKeyboard(getCurrentFocus());
			else
				setKeyboardVisibilityState(getCurrentFocus(),configStatus);
		}


		if ( (filterView != null) && (filterView.isShown()) )
		{
				filterView.invalidate();
		}
	}

    /**
     * Only landscape is handled here. In multi-window mode the directions bar is rebuilt in two
     * cases: the window is narrower than screen width times multiWindowMinWidthScale while
     * layoutTypePortrait is false, or wider while it is true. A width exactly at the threshold
     * triggers neither. For example, a screen width of 2000 with a scale of 0.5 gives a 1000 pixel
     * threshold. In single-window mode a portrait layout is always rebuilt.
     */
    @Override
    public void onWindowAttributesChanged (WindowManager.LayoutParams params)
    {
        super.onWindowAttributesChanged(params);
        if ( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE )
        {
  	      return;
        }
		if (hasDirectionsField && (mGenericActivityTopContainer != null) && (mGenericActivityTopContainer.getChildCount() > 0))
		{
            if ( !R66Application.isApplicationInSingleWindowMode() )
			{
				if ( (params.width < (int) (getScreenWidth() * multiWindowMinWidthScale)) && !layoutTypePortrait )
                {
                    refreshTopDirectionsBar();
                }

                if ( (params.width > (int) (getScreenWidth() * multiWindowMinWidthScale)) && layoutTypePortrait )
                {
                    refreshTopDirectionsBar();
                }
            }
			else if ( R66Application.isApplicationInSingleWindowMode() && layoutTypePortrait )
            {
                refreshTopDirectionsBar();
            }
        }
		// Top and right buttons are realigned after window changes, except in full-screen mode.
		if (!getFullScreenMode() && (cachedViewData != null) && (cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal()) || cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal())))
		{
            updateButtonsAlignment();
        }
    }

    /**
     * Assumes child 0 of the top container is the directions bar added by setTopDirectionsBar. It
     * swaps in a freshly built route view, so every field, hint and button reflects the cache's
     * current state. Focus returns to the field the cache marks as focused, which is found by id
     * because setRouteField gives each field its TField ordinal as id.
     */
    private void refreshTopDirectionsBar()
    {
        if ( mGenericActivityTopContainer != null )
        {
            RelativeLayout directionsBarView = (RelativeLayout) mGenericActivityTopContainer.getChildAt(0);
			if (directionsBarView != null)
            {
                LinearLayout routeViewContainer = (LinearLayout) directionsBarView.findViewById(R.id.directions_bar_route_view_container);
                RelativeLayout directionsRoutesView = getDirectionsRoutesView();
                routeViewContainer.removeAllViews();
                routeViewContainer.addView(directionsRoutesView);
                setViewFocus(directionsRoutesView, cachedViewData.getFocusedField().ordinal());
                
				// Force the keyboard to set the new layout of the directions bar pushing the map up or down
				if(forceKeyboard)
					forceSoftKeyboard(getCurrentFocus());
				else
					setKeyboardVisibilityState(getCurrentFocus()); 
               
            }
        }
    }

    /**
     * fieldId is a TField ordinal, matching the ids given in setRouteField. Nothing happens when
     * the view has no such field.
     */
    private void setViewFocus(View view, int fieldId)
    {
        if ( view.findViewById(fieldId) != null )
        {
            view.findViewById(fieldId).requestFocus();
        }
    }

    /**
     * Dialog-style views are not themable. Both onCreate paths call this before super.onCreate, so
     * isThemable already has its value when the base class runs.
     */
    private void setActivityThemable()
    {
        isThemable = true;
        if ( (data != null) && (data.getStyleType() == TViewStyle.EVSDialog) )
        {
            isThemable = false;
        }
    }

    /**
     * Posted, so it runs after onCreate has finished. It sets fast scroll, grouped or dimmed
     * styling, the adapter, and the click, long-click and scroll listeners on the list. Layouts
     * without a list are skipped.
     */
    private void setGenericListView()
    {
        R66Application.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mGenericList == null)
                    return;

                themeColorNight = ThemeManager.areNightColorsSet();

                // If the CachedViewData supports fast scroll
                if (cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled())
                {
                    mGenericList.setFastScrollEnabled(true);
                }
                else
                {
                    mGenericList.setFastScrollEnabled(false);
                }

                // Grouped lists and lists that dim while filtering lose their divider and get side
                // padding. A grouped list that also filters gets a negative top padding equal to
                // the toolbar padding, which pulls its first row up toward the bar.
                if (activityStyle == TViewStyle.EVSGrouped || (data != null && data.dimListWhenFiltering()))
                {
                    mGenericList.setDivider(null);
                    mGenericList.setClipToPadding(true);
                    int paddingMargin = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
                    int toolbarPadding = 0;
                    if ((activityStyle == TViewStyle.EVSGrouped) && (m_bSupportsFiltering))
                    {
                        toolbarPadding = -UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
                    }
                    mGenericList.setPadding(paddingMargin, toolbarPadding, paddingMargin, 0);
                }

                if (activityStyle == TViewStyle.EVSDialog)
                {
                    mGenericList.setDividerHeight(1);
                }

                registerForContextMenu(mGenericList);

                mGenericList.setAdapter(adapter);

                // A tap first cancels any pending keyboard-hide runnable. It then maps the adapter
                // position to the cached item's chapter and index. Taps on section headers are
                // ignored, since headers are not CachedViewData.Item objects.
                mGenericList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, final View v, final int index,
                                            long position)
                    {
                        if (hideKeyboard != null)
                        {
                            R66Application.getInstance().getUIHandler().removeCallbacks(hideKeyboard);
                        }

                        Object object = adapter.getItem(index);
                        if (object != null && object instanceof CachedViewData.Item)
                        {
                            CachedViewData.Item item = (CachedViewData.Item) object;
                            cachedViewData.onTap(item.chapter, item.index);
                        }
                    }
                });
                // selectedChapter, selectedItem
                mGenericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {
                    // Stores the long-pressed item for the context menu. Returning false when the
                    // item has actions lets the list go on to show the context menu registered
                    // above. Returning true consumes the press, so headers and items without
                    // actions show no menu.
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View v, int index,
                                                   long arg3)
                    {
                        Object object = adapter.getItem(index);

                        if (object != null && object instanceof CachedViewData.Item)
                        {
                            CachedViewData.Item item = (CachedViewData.Item) object;
                            selectedChapter = item.chapter;
                            selectedItem = item.index;
                            if (data != null)
                            {
                                Integer numActions = data.getItemActionsCount(selectedChapter, selectedItem);
                                if (numActions > 0)
                                {
                                    return false;
                                }
                            }
                        }

                        // By default, if we get here the long press acts as selection, so consume the event
                        return true;
                    }
                });

                // The input method manager is handed to setListScrollListener, which uses it on
                // scroll.
                final InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // the mGenericList will be responsible to hide keyboard on scroll
                setListScrollListener(mGenericList, inputManager);

            }
        });
    }

	// set top and bottom container buttons
	private void setTopAndBottomContainers()
	{
		// Builds the list's RelativeLayout rules from top to bottom. At the top the list sits
		// below the directions bar or header, at the parent top, or below the top container for
		// dialogs. Next the action bar gets a filter box, top buttons or the title. Last the list
		// goes above the bottom buttons or to the parent bottom; dialogs get neither bottom rule.
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (hasDirectionsField)
			{
	            listParams.addRule(RelativeLayout.BELOW,R.id.generic_activity_top_bar_container);
	            // Marking the bar as placed on top stops bottom buttons from being added below the
	            // list.
	            isButtonBarPlacedOnTop = true;
				setTopDirectionsBar();
			}
		else
		{
			if ((cachedViewData != null) && (cachedViewData.hasHeader()) && !hasDirectionsField)
			{
				listParams.addRule(RelativeLayout.BELOW,R.id.generic_activity_top_bar_container);
				loadHeader();
			}
			else if(activityStyle != TViewStyle.EVSDialog)
			{
				listParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if(mGenericActivityTopContainer != null)
				{
					mGenericActivityTopContainer.setVisibility(View.GONE);
				}
			}
			else
			{
				listParams.addRule(RelativeLayout.BELOW,R.id.generic_activity_top_bar_container);
			}
		}

        // The filter box text is chosen in this order: the current filter text, else the hint,
        // else the view title. bEmpty stays true unless real filter text exists. For example, an
        // empty filter with the hint Search gives the title Search and bEmpty true.
        if ( m_bSupportsFiltering )
		{
			String hint = cachedViewData.getFilterHint();
			String title = cachedViewData.getFilter();
			int imageBtnRes = cachedViewData.getFilterIconId();

			boolean bEmpty = true;
			if ( (title != null) && !title.isEmpty() )
			{
				bEmpty = false;
			}
			else
			{
				if ( (hint != null) && !hint.isEmpty() )
				{
					title = hint;
				}
				else
				{
					title = cachedViewData.getTitle();
				}
			}
			// When this returns null, setTopFilterBar uses the search box from its own inflated
			// filtering bar instead.
			EditText searchBoxET = addFilteringToActionBar(title,bEmpty,imageBtnRes,hint);
			setTopFilterBar(searchBoxET);
		}
		else if(cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal()) || cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal()))
		{
			if ( hasDirectionsField )
				addTopButtonsToActionBar(cachedViewData, true);
			else
				addTopButtonsToActionBar(cachedViewData, false);
		}
		else if ( !hasDirectionsField )
		{
			String title = cachedViewData.getTitle();
			addTitleToActionBar(title);
		}

		// Bottom buttons are placed only when at least one exists and the directions bar is not on
		// top. Dialogs keep their own layout and get no ABOVE rule.
		if(cachedViewData.hasButtons(EButtonsPosition.EBPBottom.ordinal()))
		{
			int buttonsCount = cachedViewData.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
			if(buttonsCount > 0 && !isButtonBarPlacedOnTop)
			{
				if(data != null && data.getStyleType() != TViewStyle.EVSDialog)
				{
					listParams.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
				}
				setBottomButtons(buttonsCount);
			}
		}
		else if(data != null && data.getStyleType() != TViewStyle.EVSDialog)
		{
			listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		if(mGenericList != null)
		{
			mGenericList.setLayoutParams(listParams); 
		}

	}

	/**
	 * Repeats the list placement after each reload without touching the action bar. Unlike
	 * setTopAndBottomContainers, it shows the top container again when a header exists. It calls
	 * loadHeader, which rebuilds only after updateHeader cleared headerLoaded, and it hides the
	 * bottom container when there are no bottom buttons. setBottomButtons is posted again on each
	 * call but clears its container first, so buttons are not duplicated.
	 */
	private void refreshGenericListLayoutParams()
	{
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (hasDirectionsField)
		{
			listParams.addRule(RelativeLayout.BELOW,R.id.generic_activity_top_bar_container);
			isButtonBarPlacedOnTop = true;
		}
		else
		{
			if ((cachedViewData != null) && (cachedViewData.hasHeader()))
			{
				listParams.addRule(RelativeLayout.BELOW,R.id.generic_activity_top_bar_container);
				loadHeader();

				if(mGenericActivityTopContainer != null)
				{
					mGenericActivityTopContainer.setVisibility(View.VISIBLE);
				}
			}
			else if( activityStyle != TViewStyle.EVSDialog)
			{
				listParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if(mGenericActivityTopContainer != null)
				{
					mGenericActivityTopContainer.setVisibility(View.GONE);
				}
			}
			else
			{
				listParams.addRule(RelativeLayout.BELOW,R.id.generic_activity_top_bar_container);
			}
		}

		if(cachedViewData.hasButtons(EButtonsPosition.EBPBottom.ordinal()))
		{
			int buttonsCount = cachedViewData.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
			if(buttonsCount > 0 && !isButtonBarPlacedOnTop)
			{
				if(data != null && data.getStyleType() != TViewStyle.EVSDialog)
				{
					listParams.addRule(RelativeLayout.ABOVE, R.id.generic_activity_bottom_container);
				}
				setBottomButtons(buttonsCount); 
			}
		}
		else
		{
			if(data != null && data.getStyleType() != TViewStyle.EVSDialog)
			{
				listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			mGenericActivityBottomContainer.setVisibility(View.GONE);
		}

		if(mGenericList != null)
		{
			mGenericList.setLayoutParams(listParams);
		}
	}

    /**
     * Posted work that wires a search box to the cache. The box is the one passed in, or else the
     * one in a freshly inflated filtering bar, which is then added to the top container; if
     * neither exists the work stops. Key actions submit, text changes reach the cache after a
     * short delay, and right-side buttons are placed next to the box. Focus and cursor position
     * are set last.
     */
    private void setTopFilterBar(final EditText searchBoxET)
    {
        R66Application.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                LayoutInflater inflater = getLayoutInflater();
                RelativeLayout filterContainerView = (RelativeLayout) inflater.inflate(
                        R.layout.generic_activity_filtering_bar, null, false);

                int imageBtnRes = 0;
                EditText searchBox = searchBoxET;

                if ( searchBoxET == null )
                {
                    if ( filterContainerView != null )
                    {
                        searchBox = (EditText) filterContainerView.findViewById(R.id.filter_bar_search_box);
                    }
                }

                if ( searchBox == null )
                {
                    return;
                }

                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event)
                    {
                        // A null event comes from an IME action and counts as a submit, as do the
                        // search action and an Enter key-down. The keyboard is hidden only when
                        // the cache reports the submit as handled. Enter key-ups are consumed so
                        // they do not trigger a second submit.
                        if ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN))
                        {
                            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null) ||
                                    (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            {

                                if (genericKeyboardSubmitButtonClicked())
                                {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                                return true;
                            }
                        }
                        else
                        {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            {

                                return true;
                            }
                        }
                        return false;
                    }
                });

                final EditText searchBoxField = searchBox;
                searchBox.addTextChangedListener(new TextWatcher()
                {
                    private TextChangeNotifier notifier = null;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after)
                    {
                        cachedViewData.stopImageLoader();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Filter changes are notified with a short delay; pending changes only update the text
                        if (notifier != null)
                        {
                            notifier.setCharSequence(s);
                        }
                        else
                        {
                            // The first change schedules a notifier 100 ms later. Changes made
                            // before it fires only replace its text, so typing a then b within 100
                            // ms sends one filter value, ab, to the cache. run clears notifier, so
                            // the next change starts a new delay.
                            notifier = new TextChangeNotifier(s);
                            notifier.start();
                        }

                        // The icon state follows the current text; a null or zero-length sequence
                        // counts as empty.
                        int imageBtnRes = 0;
                        if ( cachedViewData != null )
                        {
                            imageBtnRes = cachedViewData.getFilterIconId();
                        }

                        // Icons depend on whether the search string is empty
                        boolean bEmpty = false;
                        if ( (s == null) || (s.length() == 0) )
                        {
                            bEmpty = true;
                        }

                        setEditTextIcons(searchBoxField, imageBtnRes, bEmpty);

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        if (mGenericList == null)
                            return;

                        // Fast scroll is read from the cache again after every edit, with the same
                        // condition setGenericListView uses.
                        if (!cachedViewData.supportFastScroll() || !cachedViewData.isFastScrollEnabled())
                        {
                            mGenericList.setFastScrollEnabled(false);
                        }
                        else
                        {
                            mGenericList.setFastScrollEnabled(true);
                        }
                    }

                    class TextChangeNotifier implements Runnable
                    {
                        private CharSequence charSequence;

                        TextChangeNotifier(CharSequence cs)
                        {
                            charSequence = cs;
                        }

                        public void setCharSequence(CharSequence cs)
                        {
                            this.charSequence = cs;
                        }

                        @Override
                        public void run()
                        {
                            // Sends the latest text stored by setCharSequence, not the text
                            // present when the notifier was scheduled.
                            cachedViewData.didChangeFilterValue(charSequence.toString());
                            notifier = null;
                        }

                        public void start()
                        {
                            R66Application.getInstance().getUIHandler().postDelayed(this, 100);
                        }
                    }
                });
                searchBox.setVisibility(View.VISIBLE);

                // Place the right buttons next to the search box
                if (cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal()))
                {
                    int buttonsCount = cachedViewData.getButtonsCount(EButtonsPosition.EBPRight.ordinal());
                    if (buttonsCount > 0)
                    {
                        // The action bar's custom view is cast to LinearLayout. A box without
                        // layout params gets zero width and weight 1, so it fills what the
                        // appended buttons leave. The right margin is cleared so the buttons sit
                        // directly against the box.
                        if (getSupportActionBar() != null)
                        {
                            LinearLayout container = (LinearLayout) getSupportActionBar().getCustomView();
                            LinearLayout.LayoutParams paramSearchBox = (LinearLayout.LayoutParams) searchBox.getLayoutParams();

                            if ( paramSearchBox == null )
                            {
                                paramSearchBox = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                            }

                            // Right margin must be 0
                            paramSearchBox.rightMargin = 0;

                            searchBox.setLayoutParams(paramSearchBox);

                            addTopButtonsToView(container, cachedViewData, EButtonsPosition.EBPRight.ordinal(), buttonsCount);

                            // Adjust the right content inset of the toolbar
                            adjustToolbarRightInset();
                        }
                    }
                }

                // Only a box from the inflated bar gets its text, hint and icons here. The action
                // bar path received the title, empty flag, icon and hint when
                // addFilteringToActionBar was called.
                if (searchBoxET == null)
                {
                    String hint = null;
                    String title = null;
                    if (cachedViewData != null)
                    {
                        imageBtnRes = cachedViewData.getFilterIconId();
                        title = cachedViewData.getFilter();
                        hint = cachedViewData.getFilterHint();

                    }

                    // With filter text, the box shows that text and sets the hint only if the hint
                    // is non-empty. Without filter text, it shows the hint, which may be null.
                    boolean bEmpty = false;
                    if ((title != null) && (title.length() != 0))
                    {
                        bEmpty = false;
                    }
                    else
                    {
                        bEmpty = true;
                    }

                    setEditTextIcons(searchBox, imageBtnRes, bEmpty);
                    if (!bEmpty)
                    {
                        searchBox.setText(title);
                        if ((hint != null) && (hint.length() > 0))
                        {
                            searchBox.setHint(hint);
                        }
                    }
                    else
                    {
                        searchBox.setHint(hint);
                    }
                    if (mGenericActivityTopContainer != null)
                    {
                        mGenericActivityTopContainer.addView(filterContainerView);
                    }
                }

                // Focus is requested only outside landscape. A non-empty box puts the cursor after
                // its last character.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                {
                    searchBox.requestFocus();
                }

                if ((searchBox.getText() != null) && !searchBox.getText().toString().isEmpty())
                {
                    searchBox.setSelection(searchBox.getText().length());
                }

                setSearchBoxOnTouchListener(searchBox);

            }
        });

    }

    /**
     * Posted, so it runs after this method's caller returns and before any filter bar posted
     * later. The directions bar therefore becomes child 0 of the top container, which
     * refreshTopDirectionsBar and updateExtraButtonState rely on.
     */
    private void setTopDirectionsBar()
    {
        R66Application.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                LayoutInflater inflater = getLayoutInflater();
                RelativeLayout directionsBarView = (RelativeLayout) inflater.inflate(
                        R.layout.generic_activity_directions_bar, null);
                LinearLayout routeViewContainer = (LinearLayout) directionsBarView.findViewById(R.id.directions_bar_route_view_container);

                RelativeLayout directionsRoutesView = getDirectionsRoutesView();
                routeViewContainer.addView(directionsRoutesView);

                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
                {
                    // Extra top padding on pre-Honeycomb devices
                    routeViewContainer.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0, 0);
                }

                if (mGenericActivityTopContainer != null)
                {
                    mGenericActivityTopContainer.addView(directionsBarView);
                }

            }
        });

    }

    /**
     * The top container shadow is removed only when the list is at its very top: scroll offset 0
     * and either no children or a first child whose top is 0. Any other case shows the shadow, for
     * example scrollY 0 with the first row at -12.
     */
    @Override
    protected void listScrollChanged(int mScrollY)
    {
        if ((mScrollY == 0) && (mGenericList != null) && ((mGenericList.getChildCount() == 0) || ((mGenericList.getChildAt(0) != null) && (mGenericList.getChildAt(0).getTop() == 0))))
				{
            removeTopContainerShadow();
        }
        else
        {
            addTopContainerShadow();
        }
    }

    /**
     * Inflates a new route view and fills it from the cache. It sets the switch button, the
     * departure and destination fields with hint icons, the optional via fields, the extra
     * buttons, each field's enabled state, and the optional public transport bar.
     * layoutTypePortrait is reset to false first, so the switch button uses the non-portrait icon
     * fraction. Via fields and their extra buttons appear only when the cache has those items. The
     * destination extra button is shown or hidden explicitly.
     */
    private RelativeLayout getDirectionsRoutesView()
    {
        layoutTypePortrait = false;
        RelativeLayout directionsRoutesView = (RelativeLayout) getLayoutInflater().inflate(R.layout.directions_bar_route_view, null);

        if(directionsRoutesView != null)
        {

            ImageButton directionsSwitchButton = (ImageButton) directionsRoutesView.findViewById(R.id.directions_bar_route_switch_button);
            DirectionsEditText departureField = (DirectionsEditText) directionsRoutesView.findViewById(R.id.directions_bar_route_departure);
            DirectionsEditText destinationField = (DirectionsEditText) directionsRoutesView.findViewById(R.id.directions_bar_route_destination);

            setDirectionsSwitchButton(directionsSwitchButton);
            setRouteField(departureField,TField.EFDeparture);
            setRouteField(destinationField,TField.EFDestination);

            ImageView departureHint = (ImageView) directionsRoutesView.findViewById(R.id.r66_departure_hint);
            ImageView destinationHint = (ImageView) directionsRoutesView.findViewById(R.id.r66_destination_hint);
            setHintImage(departureHint,TField.EFDeparture);
            setHintImage(destinationHint,TField.EFDestination);

            if(cachedViewData != null)
            {
                boolean viad1Added = cachedViewData.hasItem(TField.EFVia1.ordinal());
                boolean viad2Added = cachedViewData.hasItem(TField.EFVia2.ordinal());

                boolean destinationExtraButtonExists = cachedViewData.hasExtraButton(TField.EFDestination.ordinal());
                boolean via1ExtraButtonExists = cachedViewData.hasExtraButton(TField.EFVia1.ordinal());
                boolean via2ExtraButtonExists = cachedViewData.hasExtraButton(TField.EFVia2.ordinal());

                boolean destinationExtraButtonState = cachedViewData.isExtraButtonEnabled(TField.EFDestination.ordinal());
                boolean via1ExtraButtonState = cachedViewData.isExtraButtonEnabled(TField.EFVia1.ordinal());
                boolean via2ExtraButtonState = cachedViewData.isExtraButtonEnabled(TField.EFVia2.ordinal());

                // If have public transport bar
                boolean hasPublicTransportBar = cachedViewData.hasPTBar();

                if(departureField != null)
                {
                    if (!cachedViewData.isDirectionsFieldEnabled( TField.EFDeparture.ordinal() ))
                    {
                        departureField.disableField();
                    }
                }

                if(destinationField != null)
                {
                    if (!cachedViewData.isDirectionsFieldEnabled( TField.EFDestination.ordinal() ))
                    {
                        destinationField.disableField();
                    }
                }

                if(viad1Added)
                {
                    View viaContainer = directionsRoutesView.findViewById(R.id.directions_bar_route_via1_container);
                    if(viaContainer != null)
                    {
                        viaContainer.setVisibility(View.VISIBLE);
                        DirectionsEditText via = (DirectionsEditText) directionsRoutesView.findViewById(R.id.directions_bar_route_via1);
                        setRouteField(via,TField.EFVia1);
                        ImageView via1Hint = (ImageView) directionsRoutesView.findViewById(R.id.r66_via1_hint);
                        setHintImage(via1Hint,TField.EFVia1);
                        if(via1ExtraButtonExists)
                        {
                            ImageView via1ExtraButton = (ImageView) directionsRoutesView.findViewById(R.id.r66_via1_extra_button);
                            if(via1ExtraButton != null)
                            {
                                via1ExtraButton.setVisibility(View.VISIBLE);
                                setExtraButtonImage(via1ExtraButton,TField.EFVia1,via1ExtraButtonState);
                            }
                        }
                        if(via != null)
                        {
                            if (!cachedViewData.isDirectionsFieldEnabled( TField.EFVia1.ordinal() ))
                            {
                                via.disableField();
                                // A disabled first via field is ellipsized at the end for
                                // left-to-right scripts; for other scripts ellipsizing is turned
                                // off.
                                via.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
                            }
                        }
                    }
                }
                if(viad2Added)
                {
                    View viaContainer = directionsRoutesView.findViewById(R.id.directions_bar_route_via2_container);
                    if(viaContainer != null)
                    {
                        viaContainer.setVisibility(View.VISIBLE);
                        DirectionsEditText via = (DirectionsEditText) directionsRoutesView.findViewById(R.id.directions_bar_route_via2);
                        setRouteField(via,TField.EFVia2);
                        ImageView via2Hint = (ImageView) directionsRoutesView.findViewById(R.id.r66_via2_hint);
                        setHintImage(via2Hint,TField.EFVia2);

                        if(via2ExtraButtonExists)
                        {
                            ImageView via2ExtraButton = (ImageView) directionsRoutesView.findViewById(R.id.r66_via2_extra_button);
                            if(via2ExtraButton != null)
                            {
                                via2ExtraButton.setVisibility(View.VISIBLE);
                                setExtraButtonImage(via2ExtraButton,TField.EFVia2,via2ExtraButtonState);
                            }
                        }
                    }
                }
                ImageView destinationExtraButton = (ImageView) directionsRoutesView.findViewById(R.id.r66_destination_extra_button);
                if(destinationExtraButton != null)
                {
                    if(destinationExtraButtonExists)
                    {
                        destinationExtraButton.setVisibility(View.VISIBLE);
                        setExtraButtonImage(destinationExtraButton,TField.EFDestination,destinationExtraButtonState);
                    }
                    else
                    {
                        destinationExtraButton.setVisibility(View.GONE);
                    }
                }

                // Fill data to the public transport bar if this exists
                if ( hasPublicTransportBar )
                {
                    View ptBarRoot = directionsRoutesView.findViewById(R.id.directions_pt_bar_container);
                    if ( ptBarRoot != null )
                    {
                        ptBarRoot.setVisibility(View.VISIBLE);
                        ImageView leftIcon = (ImageView) ptBarRoot.findViewById(R.id.directions_pt_bar_left_icon);
                        ImageView rightIcon = (ImageView) ptBarRoot.findViewById(R.id.directions_pt_bar_right_icon);
                        TextView descriptionView = (TextView) ptBarRoot.findViewById(R.id.directions_pt_bar_description_text);

                        // Each side icon is set and made clickable only when the cache supplies a
                        // bitmap for it; its taps go to the matching cache handler.
                        if ( leftIcon != null )
                        {
                            Bitmap leftBitmap = cachedViewData.getPTBarLeftIcon();
                            if ( leftBitmap != null )
                            {
                                leftIcon.setImageBitmap(leftBitmap);
                                leftIcon.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        cachedViewData.onPushPTBarLeftButton();
                                    }
                                });
                            }
                        }
                        if ( rightIcon != null )
                        {
                            Bitmap rightBitmap = cachedViewData.getPTBarRightIcon();
                            if ( rightBitmap != null )
                            {
                                rightIcon.setImageBitmap(rightBitmap);
                                rightIcon.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        cachedViewData.onPushPTBarRightButton();

                                    }
                                });
                            }
                        }
                        if ( descriptionView != null )
                        {
                            String description = cachedViewData.getPTBarDescriptionText();
                            descriptionView.setText(description);
                        }
                    }
                }

            }
        }
        return directionsRoutesView;
    }

    /**
     * Posted. Dialog style fills the inner buttons container with buttons inflated from the dialog
     * button layout, each with equal weight. Other styles add plain Buttons straight into the
     * bottom container. Each button's id is its index, 0 to buttonsCount minus 1, and that id is
     * how the click handler, updateBottomButton and updateAllBottomButtons name it to the cache.
     * Old buttons are removed first. With no buttons or no container, the bottom container is
     * hidden.
     */
    private void setBottomButtons(final int buttonsCount)
    {
        R66Application.getInstance().getUIHandler().post(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            int positionDesired = EButtonsPosition.EBPBottom.ordinal();

                                                            boolean isDialogStyle = (activityStyle == TViewStyle.EVSDialog);
                                                            LinearLayout groupButtons = null;

                                                            if(isDialogStyle)
                                                            {
                                                                groupButtons = (LinearLayout) mGenericActivityBottomContainer.findViewById(
                                                                        R.id.generic_activity_bottom_container_buttons);
                                                            }
                                                            else
                                                            {
                                                                groupButtons = mGenericActivityBottomContainer;
                                                            }

                                                            if(buttonsCount > 0 && groupButtons != null)
                                                            {
                                                                groupButtons.removeAllViews();
                                                                int index = 0;
                                                                while (index < buttonsCount)
                                                                {
                                                                    Button genericButton = null;

                                                                    if(isDialogStyle)
                                                                    {
                                                                        genericButton = (Button) LayoutInflater.from(
                                                                                GenericActivity.this).inflate(
                                                                                R.layout.r66_alert_dialog_button, null);
                                                                    }
                                                                    else
                                                                    {
                                                                        genericButton = new Button(getBaseContext());
                                                                    }

                                                                    if(genericButton != null)
                                                                    {
                                                                        genericButton.setId(index);
                                                                        genericButton.setText(cachedViewData.getButtonLabel(positionDesired,
                                                                                index));
                                                                        genericButton.setEnabled(
                                                                                cachedViewData.isButtonEnabled(
                                                                                        positionDesired, index));
                                                                        genericButton.setOnClickListener(new View.OnClickListener()
                                                                        {
                                                                            @Override
                                                                            public void onClick(View v)
                                                                            {
                                                                                genericButtonClicked(
                                                                                        positionDesired, v.getId());
                                                                            }
                                                                        });
                                                                        if(isDialogStyle)
                                                                        {
                                                                            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams
                                                                                    (
                                                                                            0,
                                                                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                            1
                                                                                    );
                                                                            genericButton.setLayoutParams(buttonLayoutParams);
                                                                        }
                                                                        groupButtons.addView(genericButton);
                                                                    }
                                                                    index++;
                                                                }
                                                                mGenericActivityBottomContainer.setVisibility(View
                                                                        .VISIBLE);
                                                            }
                                                            else
                                                            {
                                                                mGenericActivityBottomContainer.setVisibility(
                                                                        View.GONE);
                                                            }

                                                        }
                                                    }

        );

	}

    /**
     * Scales the cache's switch icon by a fraction resource chosen by layout type. The icon is
     * rotated only when the natural device orientation is 0 and the layout is not portrait. A
     * missing unrotated icon is replaced by a transparent bitmap of the generic button size.
     */
    private void setDirectionsSwitchButton( ImageButton button )
    {
        if (button == null)
        {
            return;
        }

        int fractionId = (layoutTypePortrait) ? R.fraction.r66_direction_switch_portrait_button_icon :
                R.fraction.r66_direction_switch_button_icon;
        float factor = getResources().getFraction(fractionId, 1, 1);

        boolean rotatedIcon = false;
        if (getNaturalDeviceOrientation() != 0 || layoutTypePortrait )
        {
            rotatedIcon = false;
        }
        else
        {
            rotatedIcon = true;
        }

        Bitmap bmp = cachedViewData.getSwitchFieldsButtonIcon(factor);
        if ( rotatedIcon )
        {
            Bitmap auxBmp = null;

            // The rotated icon is a square of side iconSize, cut from the top-left of the bitmap
            // and turned 90 degrees. The cut is made only when iconSize is positive and not wider
            // than the bitmap. For instance, a base size of 48 with a factor of 0.75 gives a 36
            // pixel square.
            int iconSize = (int) (UIUtils.IconSizes.genericButtonIcon.size * factor);
            if ( bmp == null )
            {
                auxBmp = UIUtils.getTransparentBitmap(iconSize, iconSize);
            }
            else
            {
                if ( (iconSize > 0) && (iconSize <= bmp.getWidth()) )
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    auxBmp = Bitmap.createBitmap(bmp, 0, 0, iconSize, iconSize, matrix, true);
                }
            }
            button.setImageDrawable(new BitmapDrawable(auxBmp));
        }
        else
        {
            if ( bmp == null )
            {
                bmp = UIUtils.getTransparentBitmap(UIUtils.IconSizes.genericButtonIcon.size, UIUtils.IconSizes.genericButtonIcon.size);
            }
            button.setImageDrawable(new BitmapDrawable(bmp));
        }

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchFieldsButtonClicked();
            }
        });
    }

    /**
     * The field id is set to the TField ordinal before setFieldImeOptions, which reads it to give
     * the destination GO; every later lookup by field id also depends on it. The field that tracks
     * the current location shows the cache's location text and no hint, while the others show
     * their hint and text. The field the cache marks as focused gets focus and the keyboard.
     */
    private void setRouteField( DirectionsEditText field, TField fieldId )
    {
        field.setId(fieldId.ordinal());

        setFieldImeOptions(field);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                // Search hides the keyboard unless desiredScreenOrientationAndSize holds. Go
                // submits to the cache. Next is consumed, which keeps focus, when the cache says
                // the next field cannot be reached. Every other case returns false and gets the
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if(!desiredScreenOrientationAndSize())
                    {
                    	InputMethodManager imm = (InputMethodManager) getSystemService(
                    			Context.INPUT_METHOD_SERVICE);
                    	if (imm != null)
                    	{
                    		imm.hideSoftInputFromWindow(v
                    				.getWindowToken(), 0);
                    	}
					}
                    return true;
                }
                else if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    if ( cachedViewData != null )
                    {
                        cachedViewData.onPushKeyboardSubmitButton();
                    } // end if ( cachedViewData != null)
                    return true;
                }
                else if(actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    if ( (cachedViewData != null) && (!cachedViewData.canMoveToNextField()) )
                    {
                        return true;
                    }
                }
	            return false;
            }
        });

        String text = null;
        if(cachedViewData.getFieldForCurrentLocation() == fieldId)
        {
            text = cachedViewData.getCurrentLocationText();
            field.setFieldInCurrentLocationState();
        }
        else
        {
            String hint = cachedViewData.getFieldHint(fieldId.ordinal());
            field.setHint(hint);
            text = cachedViewData.getFieldText(fieldId.ordinal());
        }
        // Empty text leaves the field untouched, so its hint stays visible.
        if(text != null && text.length() > 0)
        {
            field.setText(text);
        }
        // The cache itself is the text watcher and focus listener, so edits and focus moves in
        // every route field reach it directly.
        field.addTextChangedListener(cachedViewData);
        field.setOnFocusChangedListener(cachedViewData);
        field.setOnTouchListener( (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE) );

        if(cachedViewData.getFocusedField() == fieldId)
        {
            field.requestFocus();
            if(forceKeyboard)
	        forceSoftKeyboard(field);
	    else
                setKeyboardVisibilityState(field);
        }

    }

    public void setHintImage(ImageView imageView, TField fieldId)
    {
        if(cachedViewData != null && imageView != null)
        {
            Bitmap image = cachedViewData.getFieldHintIcon(fieldId.ordinal());
            if(image != null)
            {
                imageView.setImageBitmap(image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    /**
     * A disabled extra button is tinted dark grey and loses its click handler. An enabled one
     * clears the tint and sends taps to the cache with its field ordinal. Nothing changes when the
     * cache has no icon for the field.
     */
    public void setExtraButtonImage(ImageView imageView, final TField fieldId, boolean extraButtonState)
    {
        if(cachedViewData != null && imageView != null)
        {
            Bitmap image = cachedViewData.getExtraButtonIcon(fieldId.ordinal());
            if(image != null)
            {
                imageView.setImageBitmap(image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (!extraButtonState)
                {
                    imageView.setColorFilter(Color.DKGRAY);
                    imageView.setOnClickListener(null);
                }
                else
                {
                    imageView.setColorFilter(null);
                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            cachedViewData.onPushExtraButton(fieldId.ordinal());
                        }
                    });
                }
            }
        }
    }

    /**
     * Only directions-bar views set an IME action here. It is Search in the layout
     * isSearchImeOption describes; otherwise Go for the destination and Next for other fields. The
     * base class is called afterwards for every field.
     */
    @Override
    public void setFieldImeOptions(EditText field)
    {
        int imeOption = EditorInfo.IME_ACTION_NEXT;

        if ( hasDirectionsField )
        {
            if ( isSearchImeOption() )
            {
                imeOption = EditorInfo.IME_ACTION_SEARCH;
            }
            else
            {
                imeOption = (field.getId() == TField.EFDestination.ordinal()) ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_NEXT;
            }
            field.setImeOptions(imeOption);
        }

        super.setFieldImeOptions(field);
    }

    /**
     * True only in landscape, below Honeycomb, when desiredScreenSize is false.
     */
    private boolean isSearchImeOption()
    {
        return ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) && !desiredScreenSize());
    }

	/**
	 * These handlers forward straight to the cache. The submit result decides whether the filter
	 * box hides the keyboard.
	 */
	private void genericButtonClicked(int position, int buttonId)
    {
        cachedViewData.onPushButton(position, buttonId);
    }
	
	private void genericFilterBarButtonClicked(int buttonId)
	{
        cachedViewData.onPushFilterBarButton(buttonId);
	}
	
	private boolean genericKeyboardSubmitButtonClicked()
	{
        return cachedViewData.onPushKeyboardSubmitButton();
	}
	
    private void switchFieldsButtonClicked()
    {
        cachedViewData.onPushSwitchFieldsButton();
    }

    /**
     * Returns the latest instance registered for the view id, or null when none is registered.
     */
    public static GenericActivity getInstance(long viewId)
    {
        GenericActivity result = instancesMap.get(viewId);

        return result;
    }

    /**
     * Applies the cache's updated data to the list, returning early if the list, adapter, view
     * data or updated data is missing. It first syncs the drag listeners with the view's current
     * move permission. It then builds one CustomAdapter per chapter, each preceded by a
     * CustomHeaderAdapter when the chapter has a title or the style is grouped. The shared adapter
     * is emptied, the cache takes and clears the updated data, and the new parts are copied in, so
     * the adapter registered with JNI_Callbacks never changes.
     */
    public void reloadData(CachedViewData cachedView)
    {
        if (cachedView == null)
            return;
        if ((mGenericList == null) || (adapter == null) || (data == null) || (cachedView.getUpdatedData() == null))
            return;

		// Only move-action views have the drag list and MoveAdapter. For them, a change in
		// canMoveItems attaches or detaches the drop, float view and touch listeners.
		if( (mGenericList instanceof DragListView) && (adapter instanceof MoveAdapter) )
		{
			boolean reloadCanMoveItems = data.canMoveItems();
			// check from cachedViewData if my moving property has changed then set/reset
			if(reloadCanMoveItems != canMoveItems)
			{
				canMoveItems = reloadCanMoveItems;
				// set controller section...
				DragListView dlv = (DragListView) mGenericList;
				if(canMoveItems)
				{
					dlv.setDropListener((MoveAdapter) adapter);
					dlv.setFloatViewManager(sectionController);
					dlv.setOnTouchListener(sectionController);
				}
				else
				{
					dlv.setDropListener(null);
					dlv.setFloatViewManager(null);
					dlv.setOnTouchListener(null);
				}
			}
		}

        MergeAdapter newAdapter = new MergeAdapter();

        boolean bFastScroll = false;
        if ( cachedView.getUpdatedData() != null )
        {

            // For example, two chapters titled A and empty in a non-grouped list give header A,
            // then chapter 0's rows, then chapter 1's rows with no header.
            for (int i =0; i <cachedView.getUpdatedData().getChaptersCount();i++) {
                CustomAdapter customAdapter = new CustomAdapter( this, cachedView, i, hasStatusIValue, groupedStyle, ThemeManager.areNightColorsSet());
				String sectionTitleInline = cachedView.getUpdatedData().getChapterTitle(i);
                if(sectionTitleInline.length() > 0 || groupedStyle)
				{
					newAdapter.addAdapter(new CustomHeaderAdapter( GenericActivity.this, sectionTitleInline, groupedStyle, cachedView, i ));
				}
                newAdapter.addAdapter(customAdapter);
            }
        }
        // Updating the property only if there is something to update.
        if ( cachedView.getUpdatedData() != null )
        {
            // Fast scroll is on only when the updated data both supports and enables it.
            if ( cachedView.getUpdatedData().getSupportFastScroll() && cachedView.getUpdatedData().getIsFastScrollEnabled() )
            {
                bFastScroll = true;
            }

            mGenericList.setFastScrollEnabled(bFastScroll);
        }
        adapter.removeData();
        cachedViewData.updateCachedData(cachedView.getUpdatedData());
        cachedViewData.clearUpdatedData();
        adapter.addAllData(newAdapter);
        adapter.notifyDataSetChanged();
        if (sectionController != null)
        {
            // Section positions are every adapter entry that is not a CachedViewData.Item, which
            // means each header. They are added in increasing order, and onDragFloatView's search
            // relies on that order.
            sectionController.clearSections();
            for (int p = 0; p < adapter.getCount(); p++)
                if (!(adapter.getItem(p) instanceof CachedViewData.Item)) sectionController.addSectionPosition(p);
        }
        // newAdapter is emptied once its parts have been copied. The list placement and bottom
        // buttons are then refreshed for the new data.
        newAdapter.removeData();
        refreshGenericListLayoutParams();

    }

    /**
     * Re-reads one route field from the cache, finding it by its TField ordinal id inside the
     * route container. The current-location field shows the location text and the others their own
     * text. When that text is null or empty, the field is cleared and its hint restored. The found
     * view is cast to DirectionsEditText, so fieldId must name a route field.
     */
    public void refreshFieldValue(final int fieldId)
    {
        Runnable preactivationTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (mGenericActivityTopContainer == null)
                {
                    return;
                }
                final LinearLayout topView = (LinearLayout) mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
                if ( topView != null )
                {
                    EditText field = (EditText) topView.findViewById(fieldId);
                    String text = null;

                    if ( field == null )
                    {
                        return;
                    }
                    if(cachedViewData.getFieldForCurrentLocation().ordinal() == fieldId)
                    {
                        ((DirectionsEditText)field).inCurrentLocation(true);
                        text = cachedViewData.getCurrentLocationText();

                    }
                    else
                    {
                        ((DirectionsEditText)field).inCurrentLocation(false);
                        text = cachedViewData.getFieldText(fieldId);

                    }
                    ((DirectionsEditText)field).setRefreshText(true);

                    if(text != null && text.length() > 0)
                    {
                        field.setText(text);
                    }
                    else
                    {
                        field.setText("");
                        String hint = cachedViewData.getFieldHint(fieldId);
                        field.setHint(hint);
                    }
                }
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            preactivationTask.run();
        }
        else
        {
            uiThreadHandler.post(preactivationTask);
        }

    }

    /**
     * Moves focus to the route field with this TField ordinal id. Nothing happens if the bar or
     * the field is absent.
     */
    public void requestFocus(final int fieldId)
    {
        Runnable requestFocusTask = new Runnable()
        {
            @Override
            public void run()
            {
				if (mGenericActivityTopContainer != null)
				{
					final LinearLayout topView = (LinearLayout) mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
            		if ( topView != null )
            		{
						final EditText editText = (EditText) topView.findViewById(fieldId);
						if ( editText != null )
						{
							editText.requestFocus();
						}
					}
				}
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            requestFocusTask.run();
        }
        else
        {
            uiThreadHandler.post(requestFocusTask);
        }

    }

    /**
     * Enables the route field with this id. Views that are not DirectionsEditText, and ids not
     * found in the route container, are ignored.
     */
    public void enableField(final int fieldId)
    {
        Runnable enableFieldTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (mGenericActivityTopContainer != null)
                {
                    LinearLayout topView = (LinearLayout) mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
                    if ( topView != null )
                    {
                        View field = topView.findViewById(fieldId);
                        if ( field != null )
                        {
                            if(field instanceof DirectionsEditText)
                            {
                                DirectionsEditText directionsField = (DirectionsEditText) field;
                                directionsField.enableField();
                            }
                        }
                    }
                }
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            enableFieldTask.run();
        }
        else
        {
            uiThreadHandler.post(enableFieldTask);
        }

    }

    /**
     * Counterpart of enableField, with the same lookup and the same cases ignored.
     */
    public void disableField(final int fieldId)
    {
        Runnable disableFieldTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (mGenericActivityTopContainer != null)
                {
                    LinearLayout topView = (LinearLayout) mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
                    if ( topView != null )
                    {
                        View field = topView.findViewById(fieldId);
                        if ( field != null )
                        {
                            if(field instanceof DirectionsEditText)
                            {
                                DirectionsEditText directionsField = (DirectionsEditText) field;
                                directionsField.disableField();
                            }
                        }
                    }
                }
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            disableFieldTask.run();
        }
        else
        {
            uiThreadHandler.post(disableFieldTask);
        }
    }

    /**
     * Bottom buttons are updated by id. Every other position goes to updateTopButton with this
     * activity's cache.
     */
    public void updateButton(final int position, final int buttonId)
    {
    	Runnable preactivationTask = new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			if(position == EButtonsPosition.EBPBottom.ordinal())
    			{
    				updateBottomButton(buttonId);
    			}
    			else
    			{
    				updateTopButton(cachedViewData, position, buttonId);
    			}
    		}
    	};

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            preactivationTask.run();
        }
        else
        {
            uiThreadHandler.post(preactivationTask);
        }
    }

    /**
     * Only the label is refreshed. The lookup by id works because setBottomButtons gives each
     * button its index as id, and findViewById also finds buttons inside the dialog's inner
     * container.
     */
    private void updateBottomButton(final int buttonId)
    {
        if ((mGenericActivityBottomContainer != null) && (mGenericActivityBottomContainer.getChildCount() > 0))
        {
            int position = EButtonsPosition.EBPBottom.ordinal();
            if ( mGenericActivityBottomContainer.findViewById(buttonId) != null )
            {
                Button genericButton = (Button) mGenericActivityBottomContainer.findViewById(buttonId);
                genericButton.setText(cachedViewData.getButtonLabel(position, buttonId));
            }
        }
    }

    public void updateAllButtons(final int position)
    {
    	Runnable preactivationTask = new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			if(position == EButtonsPosition.EBPBottom.ordinal())
    			{
    				updateAllBottomButtons();
    			}
    			else
    			{
    				updateAllTopButtons(cachedViewData, position);
    			}
    		}
    	};

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            preactivationTask.run();
        }
        else
        {
            uiThreadHandler.post(preactivationTask);
        }
    }

    /**
     * Relabels every child of the bottom button row, using each child's id as the cache's button
     * index. In dialog style the row is the inner buttons container.
     */
    private void updateAllBottomButtons()
    {
        LinearLayout groupButtons = mGenericActivityBottomContainer;
        if ((groupButtons != null) && (activityStyle == TViewStyle.EVSDialog))
        {
            groupButtons = (LinearLayout) groupButtons.findViewById(R.id.generic_activity_bottom_container_buttons);
        }
        if (groupButtons != null)
        {
            int childCount = groupButtons.getChildCount();
            int position = EButtonsPosition.EBPBottom.ordinal();
            for (int i = 0; i < childCount; i++)
            {
                View childView = groupButtons.getChildAt(i);
                if (childView != null)
                {
                    Button genericButton = (Button) childView;
                    genericButton.setText(cachedViewData.getButtonLabel(position, childView.getId()));
                }
            }
        }
    }

    public void updateSwitchButton()
    {
        Runnable preactivationTask = new Runnable()
        {
            @Override
            public void run()
            {
                updateActionSwitch(cachedViewData);
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            preactivationTask.run();
        }
        else
        {
            uiThreadHandler.post(preactivationTask);
        }
    }

    /**
     * With a directions bar, the bar is rebuilt at once. Otherwise headerLoaded is cleared, so the
     * next refreshGenericListLayoutParams, run by reloadData, rebuilds the header through
     * loadHeader.
     */
    public void updateHeader()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if ( hasDirectionsField )
                {
                    refreshTopDirectionsBar();
                }
                else 
                {
                    headerLoaded = false;
                }
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            task.run();
        }
        else
        {
            uiThreadHandler.post(task);
        }
    }

    /**
     * Only the destination field's extra button is handled; any other field value leaves the bar
     * unchanged. The button is shown with its current icon and state, or hidden when the cache no
     * longer has it.
     */
    public void updateExtraButtonState(final int field)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if (mGenericActivityTopContainer != null && cachedViewData != null)
                {
                    RelativeLayout directionsBarView = (RelativeLayout) mGenericActivityTopContainer.getChildAt(0);
                    if(directionsBarView != null)
                    {
                        LinearLayout routeViewContainer = (LinearLayout) directionsBarView.findViewById(R.id.directions_bar_route_view_container);
                        if(routeViewContainer != null)
                        {
                            if (field == TField.EFDestination.ordinal())
                            {
                                ImageView destinationExtraButton = (ImageView) routeViewContainer.findViewById(R.id.r66_destination_extra_button);
                                if(destinationExtraButton != null)
                                {
                                    boolean destinationExtraButtonExists = cachedViewData.hasExtraButton(TField.EFDestination.ordinal());
                                    boolean destinationExtraButtonState = cachedViewData.isExtraButtonEnabled(TField.EFDestination.ordinal());
                                    if (destinationExtraButtonExists)
                                    {
                                        destinationExtraButton.setVisibility(View.VISIBLE);
                                        setExtraButtonImage(destinationExtraButton,TField.EFDestination,destinationExtraButtonState);
                                    }
                                    else
                                    {
                                        destinationExtraButton.setVisibility(View.GONE);
                                    }
                                    destinationExtraButton.invalidate();
                                }
                            }
                        }
                    }
                }
            }
        };

        Handler uiThreadHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiThreadHandler.getLooper().getThread().getId())
        {
            task.run();
        }
        else
        {
            uiThreadHandler.post(task);
        }
    }

    private void updateButtonsAlignment()
    {
        if ( hasDirectionsField )
        {
            updateTopButtonsAlignment(cachedViewData, true);
        }
        else
        {
            updateTopButtonsAlignment(cachedViewData, false);
        }
    }
   
   /**
    * The cached view data map is cleared after the base finish runs.
    */
   @Override
   public void finish()
   {
      super.finish();
      if (this.map != null)
      {
    	  this.map.clear();
      }
   }

    /**
     * Sums the heights of the list's child views for positions 0 to getCount minus 1. A position
     * without a child view adds 0, and an absent list gives 0.
     */
    public int getTListHeight()
    {
        if (mGenericList == null)
        {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < mGenericList.getCount(); i++)
        {
            View child = mGenericList.getChildAt(i);
            height += (child != null) ? child.getHeight() : 0;
        }
        return height;
    }

    public boolean isButtonBarPlacedOnTop()
    {
        return isButtonBarPlacedOnTop;
    }

    /**
     * The overlay is created once, sized by the shorter screen side, and added to the root view.
     * Later calls give it the new view data and show it again. Layouts without the root view get
     * no overlay.
     */
    public void setFilterView(UIGenericViewData viewData)
    {
        if (mGenericActivityRootView != null)
        {
            if (filterView == null)
            {
                filterView = new R66FilterView(this, viewData, ThemeManager.areNightColorsSet(),
                        Math.min(getScreenWidth(), getScreenHeight()));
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

    /**
     * position is an adapter position, so header entries count toward it.
     */
    public void scrollTo(int position)
    {
        if (mGenericList != null)
        {
            mGenericList.setSelection(position);
        }
    }

    /**
     * The box text is cleared before the new hint is set, so the hint is what shows.
     */
    public void didUpdateFilterHint()
    {
        if (cachedViewData != null)
        {
            EditText searchBox = (EditText) findViewById(R.id.r66_edit_text_search);
            if (searchBox != null)
            {
                String hint = cachedViewData.getFilterHint();
                searchBox.setText("");
                searchBox.setHint(hint);
            }
        }
    }

    /**
     * The icon state is empty when the cache's filter is null or empty.
     */
    public void didUpdateFilterIcon()
    {
        if (cachedViewData != null)
        {
            EditText searchBox = (EditText) findViewById(R.id.r66_edit_text_search);
            if (searchBox != null)
            {
                String filter = cachedViewData.getFilter();
                setEditTextIcons(searchBox, cachedViewData.getFilterIconId(), (filter == null) || filter.isEmpty());
            }
        }
    }

    /**
     * Builds the header once per headerLoaded cycle as a row of header button images from the view
     * data, replacing whatever the top container held. Location-details headers and views without
     * header buttons build nothing but are still marked loaded. Left alignment uses the scrollable
     * layout with fixed-size buttons and side margins. Otherwise each button gets weight 1, so
     * they share the width. One LayoutParams object is shared by all buttons.
     */
    private void loadHeader()
    {
        if (headerLoaded)
        {
            return;
        }

        if ((mGenericActivityTopContainer != null) && (data != null) && (cachedViewData != null)
                && (cachedViewData.getHeaderType() != THeaderType.EHTLocationDetails.ordinal()))
        {
            int buttonsCount = data.getHeaderButtonsCount();
            if (buttonsCount > 0)
            {
                // Left aligned buttons are placed in a scrollable header
                boolean leftAligned = (data.getHeaderButtonsAlignment() == THeaderButtonsAlignment.EHBALeft.ordinal());
                RelativeLayout headerView;
                if (leftAligned)
                {
                    headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.generic_list_header_scroll_view, null, false);
                }
                else
                {
                    headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.generic_list_header_view, null, false);
                }

                if (headerView != null)
                {
                    LinearLayout buttonsContainer = (LinearLayout) headerView.findViewById(R.id.header_horizontal_container);
                    if (buttonsContainer != null)
                    {
                        LinearLayout.LayoutParams buttonParams;
                        if (leftAligned)
                        {
                            buttonParams = new LinearLayout.LayoutParams(UIUtils.IconSizes.genericIcon.size,
                                    UIUtils.IconSizes.genericIcon.size);
                            int margin = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
                            buttonParams.setMargins(margin, 0, margin, 0);
                        }
                        else
                        {
                            buttonParams = new LinearLayout.LayoutParams(UIUtils.IconSizes.genericIcon.size,
                                    UIUtils.IconSizes.genericIcon.size, 1.0f);
                        }
                        buttonParams.gravity = Gravity.CENTER_VERTICAL;

                        for (int i = 0; i < buttonsCount; i++)
                        {
                            ImageView headerButton = new ImageView(this);
                            headerButton.setImageBitmap(data.getHeaderButtonImage(i));
                            headerButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            headerButton.setLayoutParams(buttonParams);
                            final int buttonIndex = i;
                            headerButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (data != null)
                                    {
                                        data.didTapHeaderButton(buttonIndex);
                                    }
                                }
                            });
                            buttonsContainer.addView(headerButton);
                        }

                        buttonsContainer.setMinimumHeight(UIUtils.ListItemSizes.mediumHeight.size);
                        mGenericActivityTopContainer.removeAllViews();
                        mGenericActivityTopContainer.addView(headerView);

                        // A single button also reacts to taps on the whole header
                        if (buttonsCount == 1)
                        {
                            headerView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (data != null)
                                    {
                                        data.didTapHeaderButton(0);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        headerLoaded = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Instance state is not saved
    }

	/**
	 * Drag controller for the move list that keeps each drag inside one section. mDivPos holds the
	 * adapter positions of section headers, filled by reloadData, and mPos holds the position
	 * being dragged. Removing items by dragging is turned off.
	 */
	private class SectionController extends DragController
	{
		private DragListView mDlv;
		private MoveAdapter mAdapter;
		private int mPos;
		private ArrayList<Integer> mDivPos;
		private int origHeight = -1;


		public SectionController(DragListView dlv, MoveAdapter adapter)
		{
			super(dlv, 0, 0, 0);
			mDivPos = new ArrayList<Integer>();
            setRemoveEnabled(false);
            mDlv = dlv;
            mAdapter = adapter;


		}


        /**
         * Returns the hit position only when the touch lies in the handle strip and not on a
         * section header. The strip width is the status icon size plus the left item padding, plus
         * extra padding in grouped style. In left-to-right scripts the strip is at the right edge:
         * with width 1080 and a strip of 120, only x above 960 starts a drag. In right-to-left
         * scripts it is at the left edge, up to the strip width.
         */
        @Override
        public int startDragPosition(MotionEvent ev)
		{
			if ( (mDlv == null) || (ev == null) ) return -1;

            int res = super.dragHandleHitPosition(ev);
            if (mDivPos.contains(res))
            {
                return -1; // do not allow dragging section dividers
            }

            // Extra padding for the handle in grouped style
            int rightSectionPadding = 0;
			int width = mDlv.getWidth();
			if (activityStyle == TViewStyle.EVSGrouped)
			{
				rightSectionPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding);

			}
            int iconSize = UIUtils.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize) + UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) + rightSectionPadding;
            if (!UIUtils.IS_LTR_SCRIPT)
            {
                if ((int) ev.getX() > iconSize )
                {
                    // Touch is outside the handle area
                    return -1;
                }
            }
            else
            {
                if ((int) ev.getX() > (width - iconSize) )
                {
                    // Touch is inside the handle area
                    return res;
                }

                else
                {
                    return -1;
                }

            }

			return res;
		}

		/**
		 * The adapter's own view for the position becomes the floating row, drawn with the handle
		 * section background. The position is recorded for onDragFloatView.
		 */
		@Override
		public View onCreateFloatView(int position)
		{
			if ( (mAdapter == null) || (mDlv == null) ) return null;

			mPos = position;
			View v = mAdapter.getView(position, null, mDlv);
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section));
			v.getBackground().setLevel(10000);
			return v;
		}

		/**
		 * Finds the nearest header before and after the dragged position and clamps the float view
		 * between them. Because mDivPos is ascending, the loop keeps the last header below mPos
		 * and stops at the first one above. For headers at 0, 4 and 9 with mPos 6, that gives 4
		 * and 9. A header scrolled off screen has no child view, so that side is not clamped.
		 */
		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint)
		{
			// make sure we can't drag beyond the conf sections
            if ( mDlv == null ) return;

			int first = mDlv.getFirstVisiblePosition();
			int divHeight = mDlv.getDividerHeight();

			if (origHeight == -1) {
				// lazy init
				origHeight = floatView.getHeight();
			}

			int lastSectionID = -1;
			int sectionID = Integer.MAX_VALUE;
			for (int id : mDivPos) {
				if ((id < mPos) && (id > lastSectionID)) {
					lastSectionID = id;
				} else if ((id > mPos) && (id < sectionID)) {
					sectionID = id;
					break;
				}
			}

            View lastDiv = null;
			View div = null;
			if (lastSectionID != -1) {
				lastDiv = mDlv.getChildAt(lastSectionID - first);
			}
			if (sectionID != Integer.MAX_VALUE) {
				div = mDlv.getChildAt(sectionID - first);
			}

			if (lastDiv != null) {

				// The float view may not rise above the previous header's bottom plus one divider
				// height. Its own bottom may not pass the next header's top minus one divider
				// height.
				int limit = lastDiv.getBottom() + divHeight;
				if (floatPoint.y < limit) {
					floatPoint.y = limit;
				}
			}

			if (div != null) {
				int limit = div.getTop() - divHeight - floatView.getHeight();
				if (floatPoint.y > limit) {
					floatPoint.y = limit;
				}
			}
		}

		@Override
		public void onDestroyFloatView(View floatView)
		{
			// do nothing
		}

		public void addSectionPosition(int pos) { mDivPos.add(pos); }
		public void clearSections() { mDivPos.clear(); }

	}

    /**
     * ListAdapter used when enabling move drag on items
     */
    private class MoveAdapter extends MergeAdapter implements DragListView.DropListener
    {

        public MoveAdapter()
        {
        }

        /**
         * Converts the adapter positions to the cached items' own index values and reports the
         * move to both the view data and the cache. Dragging the row at position 2 onto position 4
         * therefore uses those rows' index fields, not 2 and 4. Drops onto the same position, onto
         * headers, or without data or cache are ignored.
         */
        @Override
        public void drop(int from, int to)
        {
        	Object fromItem = getItem(from), toItem = getItem(to);
        	if(from != to && GenericActivity.this.data != null && GenericActivity.this.cachedViewData != null
        			&& fromItem instanceof CachedViewData.Item && toItem instanceof CachedViewData.Item)
        	{
        		from = ((CachedViewData.Item) fromItem).index;
        		to = ((CachedViewData.Item) toItem).index;
				// Moves are always reported within chapter 0, by item index.
				GenericActivity.this.data.didChooseMoveAction(0, from, 0, to);
				GenericActivity.this.cachedViewData.moveItem(0, from, to);
                notifyDataSetChanged();
            }
		}
    }
}
