/*
 * Drives an address-entry screen with country flag, optional state, city, street, street number
 * and crossing fields above a list of results, and passes every tap, edit and key to a
 * SearchAddressData built from the intent's view id. That data object supplies hints, enabled
 * states, icons and list rows, and calls back through notifyDataChanged and
 * updateSubmitButtonImage. onCreate registers this activity and each widget with SearchAddressData
 * under the view id, and onDestroy unregisters them under the same id. Layout switches between a
 * side-by-side landscape arrangement and a stacked portrait one, recomputed on configuration and
 * window-attribute changes.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.HintSizeEditText;

public class SearchAddressActivity extends GEMGenericActivity {
	// hide keyboard runnable
	private Runnable hideKeyboard;
	// update items runnable
	public static Runnable updateItems;
	// city text field
	public EditText city;
	// submit button
	ImageButton submit_button;
	// adapter
	SearchAddressAdapter adapter;
	// street text field
	EditText street;
	/**
	 * Street's top padding as inflated, captured in onCreate before setAddressFieldPadding can
	 * overwrite it; restored when switching to the landscape arrangement.
	 */
	int streetTopPading;
	// street number text field
	EditText streetNumber;
	// crossing text field;
	EditText crossing;
	// state text field;
	HintSizeEditText state;
	// address list view
	ListView listView;
	// the data
	private SearchAddressData data;
	// whether the state text watcher is attached
	private boolean stateWatcherAdded;

	/**
	 * Returns early without creating data when the SD card or engine is unavailable; the other
	 * lifecycle methods check data for null, so they tolerate that case.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With this early return data stays null, so onDestroy skips the notify and unregister
		// steps.
		if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized())
			return;

		Bundle bundle = this.getIntent().getExtras();
		// Falls back to -1 when the intent carries no activity id.
		long activityId = this.getIntent().getLongExtra("gem.activityId", -1);
		addActivityToStack(activityId, this);

		// create the data
		data = new SearchAddressData(bundle.getLong("gem.viewId"));
		long viewId = data.getViewId();
		// Makes this activity reachable from the data side under viewId; undone by
		// unregisterSearchAddressActivity in onDestroy.
		SearchAddressData.registerSearchAddressActivity(viewId, this);

		// setup the view
		setContentView(R.layout.search_address_view);

		// action bar
		addTitleToActionBar(data.getTitle());

		// flag icon
		ImageButton flag_icon = (ImageButton) findViewById(R.id.flag_icon);
		if (flag_icon != null) {
			flag_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					data.didTapCountryButton();
				}
			});
			// check if enabled and change the color accordingly
			if (!data.isEnabled(SearchAddressData.TAddressSearchField.EASCountry.ordinal())) {
				// the button is disabled
				flag_icon.setEnabled(false);
				// Alpha 128 of 255 draws the flag at about half opacity to show the country cannot
				// be changed.
				flag_icon.setImageAlpha(128);
			}
		}
		flag_icon.setImageDrawable(new BitmapDrawable(data.getCountryIcon()));

		// state text field
		state = (HintSizeEditText) findViewById(R.id.state);

		// get the city
		city = (EditText) findViewById(R.id.city);

		// get the street
		street = (EditText) findViewById(R.id.street);

		// streetnumber
		streetNumber = (EditText) findViewById(R.id.street_number);

		// crossing
		crossing = (EditText) findViewById(R.id.crossing);

		// submit button
		submit_button = (ImageButton) findViewById(R.id.submit_button);

		// recent items
		listView = (ListView) findViewById(R.id.recent_list);

		// layout type, 0 unless landscape
		int layoutPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;

		// street top padding
		if (street != null) {
			// Saved here because portrait layout later forces a 3-pixel-based top padding onto
			// street.
			streetTopPading = street.getPaddingTop();
		}

		// set a listener for the list scroll
		setListScrollListener(listView, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

		// set click listener for the items
		listView.setItemsCanFocus(false);
		// Hands the tapped row position to data; rows carry no ids of their own, since the adapter
		// reports 0 for every item id.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (hideKeyboard != null) {
					GEMApplication.getInstance().getUIHandler().removeCallbacks(hideKeyboard);
				}
				data.didTapItem(position);
			}
		});

		// construct the adapter
		adapter = new SearchAddressAdapter(this, data);

		// register the current fields
		SearchAddressData.registerMapCurrentAdapter(data.getViewId(), adapter);
		// The state field is not registered here; it is registered only when setStateField shows
		// it.
		SearchAddressData.registerMapCurrentFlagIcon(data.getViewId(), flag_icon);
		SearchAddressData.registerMapCurrentSearchButton(data.getViewId(), submit_button);
		SearchAddressData.registerMapCurrentCity(data.getViewId(), city);
		SearchAddressData.registerMapCurrentStreet(data.getViewId(), street);
		SearchAddressData.registerMapCurrentStreetNumber(data.getViewId(), streetNumber);
		SearchAddressData.registerMapCurrentCrossing(data.getViewId(), crossing);
		SearchAddressData.registerMapCurrentListView(data.getViewId(), listView);

		// add click listener for city
		city.setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the EditText still process the touch normally (cursor,
			// keyboard) after focus is taken and data is told which field was tapped.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				data.didTapField(SearchAddressData.TAddressSearchField.EASCity.ordinal());
				return false;
			}
		});
		// add click listener for street
		street.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				data.didTapField(SearchAddressData.TAddressSearchField.EASStreet.ordinal());
				return false;
			}
		});
		// add click listener for street number
		streetNumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				data.didTapField(SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal());
				return false;
			}
		});
		// add click listener for crossing
		crossing.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				data.didTapField(SearchAddressData.TAddressSearchField.EASCrossing.ordinal());
				return false;
			}
		});
		// add a text watcher
		city.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASCity));
		street.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASStreet));
		streetNumber.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASStreetNumber));
		crossing.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASCrossing));
		// set an ime listener
		setAddressFieldImeAction(city);
		setAddressFieldImeAction(street);
		setAddressFieldImeAction(streetNumber);
		setAddressFieldImeAction(crossing);

		// set the list
		listView.setAdapter(adapter);

		// set the hints and request focus to city field
		city.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASCity.ordinal()));
		// City gets the initial focus.
		city.requestFocus();
		street.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASStreet.ordinal()));
		streetNumber.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal()));
		crossing.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASCrossing.ordinal()));

		// set the enabled state of the fields
		setAddressFieldEnabledState(city, SearchAddressData.TAddressSearchField.EASCity.ordinal());
		setAddressFieldEnabledState(street, SearchAddressData.TAddressSearchField.EASStreet.ordinal());
		setAddressFieldEnabledState(streetNumber, SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal());
		setAddressFieldEnabledState(crossing, SearchAddressData.TAddressSearchField.EASCrossing.ordinal());

		// set the button enabled state
		setSubmitButtonEnabledState();
		// layoutPortrait is 1 in landscape and 0 otherwise, so street gets the small top padding
		// only in portrait and keeps its inflated padding in landscape.
		if (0 == layoutPortrait) {
			setAddressFieldPadding(street);
		}
		setAddressFieldPadding(streetNumber);
		setAddressFieldPadding(crossing);

		// set the send button behavior
		submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.didTapSearchButton();
			}
		});

		// get the button background
		Drawable btnBg = submit_button.getBackground();
		// create the drawable for background and set it
		submit_button.setBackgroundDrawable(getButtonBackground(btnBg));
		// set the search button icon
		submit_button.setImageDrawable(getSubmitButtonImage());

		// country flag button
		ImageButton flagButton = (ImageButton) findViewById(R.id.flag_icon);
		// set the flag button background
		flagButton.setBackgroundDrawable(getButtonBackground(btnBg));

		// Starting in landscape applies the side-by-side arrangement immediately; portrait uses
		// the layout as inflated.
		if (layoutPortrait != 0) {
			// set the fields layout parameters
			setAddressFieldsLandscapeLayoutParams();
		}

		// fix borderline and button height if pre Honeycomb version of the OS
		if (Build.VERSION.SDK_INT < 11) {
			// Below API 11 the container gets a separator-line-sized top padding and the submit
			// button 2 pixels-from-dp of top padding.
			final int bottomSpacing = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_separatorLine);
			final View addressContainer = findViewById(R.id.city_street_container);
			addressContainer.setPadding(0, bottomSpacing, 0, 0);

			final int buttonSpacing = UIUtils.getSizeInPixels(2);
			submit_button.setPadding(0, buttonSpacing, 0, 0);
		}

		// Runs the shared static updateItems runnable, if some other code has set it, once the
		// view is built.
		if (SearchAddressActivity.updateItems != null) {
			GEMApplication.getInstance().getUIHandler().post(SearchAddressActivity.updateItems);
		}
	}

	/**
	 * Brings the state field in line with data's visibility; if state is hidden while it held
	 * focus, focus moves to city so it does not stay on a gone view.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized())
			return;

		// check if we need to show or hide state
		if (data != null && state != null) {
			boolean isVisible = data.isVisible(SearchAddressData.TAddressSearchField.EASState.ordinal());
			if (isVisible) {
				if (!state.isShown())
					setStateField(isVisible);
			} else {
				boolean isFocused = state.isFocused();
				state.setVisibility(View.GONE);
				if (isFocused) {
					if (city != null) {
						city.requestFocus();
					}
				}
			}
		}
		// handle virtual keyboard
		setKeyboardVisibilityState(getCurrentFocus());

	}

	/**
	 * Unregisters every widget under the same viewId used when registering, including state even
	 * if it was never shown; data is told the view closed only when notifyCloseView() allows it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (data != null) {
			long viewId = data.getViewId();

			if (notifyCloseView()) {
				data.notifyCloseView();
			}
			SearchAddressData.unregisterSearchAddressActivity(viewId);

			// unregister the fields
			SearchAddressData.unregisterMapCurrentAdapter(viewId);
			SearchAddressData.unregisterMapCurrentFlagIcon(viewId);
			SearchAddressData.unregisterMapCurrentSearchButton(viewId);
			SearchAddressData.unregisterMapCurrentState(viewId);
			SearchAddressData.unregisterMapCurrentCity(viewId);
			SearchAddressData.unregisterMapCurrentStreet(viewId);
			SearchAddressData.unregisterMapCurrentStreetNumber(viewId);
			SearchAddressData.unregisterMapCurrentCrossing(viewId);
			SearchAddressData.unregisterMapCurrentListView(viewId);
		}

		removeActivityFromStack(this);
	}

	/**
	 * Back, Menu and Search are offered to data as THardwareButton ordinals; only when data does
	 * not consume the key does the default handling in super run, for example Back finishing the
	 * activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean keyHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal())) {
				keyHandled = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal())) {
				keyHandled = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal())) {
				keyHandled = true;
			}
		}

		if (!keyHandled) {
			return super.onKeyUp(keyCode, event);
		} else {
			return keyHandled;
		}
	}

	/**
	 * Returns false when data is null, so keys fall through to the default handling.
	 */
	private boolean onHardwareButtonPressed(int button) {
		if (data != null) {
			return data.onHardwareButtonPressed(button);
		}
		return false;
	}

	/**
	 * Relayouts immediately, except when turning to landscape in multi-window mode, where
	 * onWindowAttributesChanged chooses the arrangement from the window width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setKeyboardVisibilityState(getCurrentFocus(), newConfig);
		if (GEMApplication.isApplicationInSingleWindowMode() || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
			setAddressFieldsLayoutParams(newConfig.orientation);
	}

	/**
	 * In landscape multi-window mode, a window narrower than screen width times
	 * multiWindowMinWidthScale gets the portrait arrangement and a wider one the landscape one;
	 * for a 1920 screen and a scale of 0.5 the threshold is 960, so width 900 goes portrait. A
	 * width exactly equal to the threshold changes nothing, and single-window mode restores
	 * landscape if portrait was in use. The check runs after a delay of 20.
	 */
	@Override
	public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) {
		super.onWindowAttributesChanged(attrs);
		AppUtils.runDelayedOnUIThread(new Runnable() {
			@Override
			public void run() {
				// adjust the layout when the activity is in multi window mode
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (!GEMApplication.isApplicationInSingleWindowMode()) {
						if (!layoutTypePortrait && attrs.width < (int) (getScreenWidth() * multiWindowMinWidthScale)) {
							setAddressFieldsLayoutParams(Configuration.ORIENTATION_PORTRAIT);
						} else if (attrs.width > (int) (getScreenWidth() * multiWindowMinWidthScale)) {
							setAddressFieldsLayoutParams(Configuration.ORIENTATION_LANDSCAPE);
						}
					} else if (GEMApplication.isApplicationInSingleWindowMode() && layoutTypePortrait) {
						setAddressFieldsLayoutParams(Configuration.ORIENTATION_LANDSCAPE);

					}
				}
			}
			// run with small delay
		}, 20);
	}

	// the state field
	private void setStateField(boolean visible) {
		// Returns early when state is already shown, so listeners and registration are not redone;
		// stateWatcherAdded keeps a second text watcher from being added if state is hidden and
		// shown again, while the touch and editor listeners are simply replaced.
		if (data != null && state != null) {
			if (!visible) {
				state.setVisibility(View.GONE);
			} else {
				if (state.isShown()) {
					// state is already shown
					return;
				}
				// show the view and handle the events
				SearchAddressData.registerMapCurrentState(data.getViewId(), state);
				state.setVisibility(View.VISIBLE);
				state.requestFocus();

				// click listener for state
				state.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.requestFocusFromTouch();
						data.didTapField(SearchAddressData.TAddressSearchField.EASState.ordinal());
						return false;
					}
				});
				// add a text watcher
				if (!stateWatcherAdded) {
					state.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASState));
					stateWatcherAdded = true;
				}
				// set an ime listener
				setAddressFieldImeAction(state);
				// set hint
				state.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASState.ordinal()));
				// set the enabled state
				setAddressFieldEnabledState(state, SearchAddressData.TAddressSearchField.EASState.ordinal());
			}
		}
	}

	/**
	 * layoutTypePortrait is true for every orientation other than landscape, including undefined.
	 */
	private void setAddressFieldsLayoutParams(int newOrientation) {
		layoutTypePortrait = (newOrientation == Configuration.ORIENTATION_LANDSCAPE) ? false : true;

		if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setAddressFieldsLandscapeLayoutParams();
			if (street != null) {
				street.setPadding(street.getPaddingLeft(), streetTopPading, street.getPaddingRight(), street.getPaddingBottom());
			}
		} else {
			this.setAddressFieldsPortraitLayoutParams();
			if (street != null) {
				this.setAddressFieldPadding(street);
			}
		}
	}

	/**
	 * Gives the flag/city container a computed width at the start side and places street with the
	 * same width beside it at the end side, vertically centered.
	 */
	private void setAddressFieldsLandscapeLayoutParams() {
		int defaultPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);

		int width = 0;
		if (GEMApplication.isApplicationInSingleWindowMode()) {
			// if single window mode is on simply use the screen width without looking at status bar
			width = getScreenWidth();
		} else {
			// In multi window mode use the width reported from the window attributes
			width = getWindow().getAttributes().width;
		}

		// Half the window plus half the generic icon plus padding, e.g. a 1280 window, 48 icon and
		// 16 padding give 640 + 24 + 16 = 680; a visible state field adds half its parameter
		// width.
		width = width / 2 + (UIUtils.IconSizes.genericIcon.size / 2) + defaultPadding;

		if (data != null && state != null) {
			if (data.isVisible(SearchAddressData.TAddressSearchField.EASState.ordinal())) {
				width += state.getParamWidth() / 2;
			}
		}
		if (findViewById(R.id.flag_city_container) != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			findViewById(R.id.flag_city_container).setLayoutParams(params);
		}

		// adjust the width of street field
		if (street != null) {
			RelativeLayout.LayoutParams params = getBaseLandscapeLayoutParams(defaultPadding, width);
			if (UIUtils.IS_LTR_SCRIPT) {
				params.addRule(RelativeLayout.RIGHT_OF, R.id.flag_city_container);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				params.addRule(RelativeLayout.LEFT_OF, R.id.flag_city_container);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			street.setLayoutParams(params);
		}
	}

	/**
	 * The margin goes on the end side: right in left-to-right scripts, left otherwise.
	 */
	private RelativeLayout.LayoutParams getBaseLandscapeLayoutParams(int defaultPadding, int width) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : defaultPadding, 0, UIUtils.IS_LTR_SCRIPT ? defaultPadding : 0, 0);
		return params;
	}

	/**
	 * Stacks the container and street, both full width, with street below the container.
	 */
	private void setAddressFieldsPortraitLayoutParams() {
		int defaultPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);

		RelativeLayout.LayoutParams params;
		if (findViewById(R.id.flag_city_container) != null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			findViewById(R.id.flag_city_container).setLayoutParams(params);
		}
		if (street != null) {
			params = getBasePortraitLayoutParams(defaultPadding);

			params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.BELOW, R.id.flag_city_container);
			// Replaces the one-sided margins from getBasePortraitLayoutParams, so street ends up
			// with defaultPadding on both sides.
			params.setMargins(defaultPadding, 0, defaultPadding, 0);
			street.setLayoutParams(params);
		}
	}

	private RelativeLayout.LayoutParams getBasePortraitLayoutParams(int defaultPadding) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : defaultPadding, 0, UIUtils.IS_LTR_SCRIPT ? defaultPadding : 0, 0);
		return params;
	}

	/**
	 * Called from the data side after the result items change; redraws the list and scrolls back
	 * to the first row.
	 */
	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

	// get the submit button icon
	private StateListDrawable getSubmitButtonImage() {
		StateListDrawable drawable = null;

		// Returns null when data is null; otherwise the enabled state shows the data's search icon
		// and the disabled state an alpha-120 copy sized to the badge icon.
		if (data == null) {
			return null;
		}

		drawable = new StateListDrawable();

		Bitmap bm = data.getSearchButtonIcon();

		BitmapDrawable d = new BitmapDrawable(bm);

		// create alpha version of the bubble
		BitmapDrawable transp_d = UIUtils.getAlphaDrawable(getBaseContext(), bm, 120, UIUtils.IconSizes.badgeIcon.size, UIUtils.IconSizes.badgeIcon.size);

		// fall back to the normal icon when no alpha version is available
		drawable.addState(new int[] { android.R.attr.state_enabled }, d);
		// StateListDrawable uses the first matching state set, so the enabled entry must precede
		// the disabled one.
		drawable.addState(new int[] { -android.R.attr.state_enabled }, (transp_d != null) ? transp_d : d);

		return drawable;
	}

	/**
	 * Rebuilds the icon so a changed search icon from data takes effect.
	 */
	public void updateSubmitButtonImage() {
		if (submit_button != null) {
			submit_button.setImageDrawable(getSubmitButtonImage());
		}
	}

	/**
	 * Pressed shows the given background; the empty state set matches every state, so it must come
	 * last and makes all other states transparent.
	 */
	private StateListDrawable getButtonBackground(Drawable d) {
		StateListDrawable drawable = new StateListDrawable();
		if (d != null) {
			drawable.addState(new int[] { android.R.attr.state_pressed }, d);
		}
		drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.gem_transparent));
		return drawable;
	}

	// the OnEditorActionListener
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Key events other than ACTION_DOWN do nothing; an Enter release is still reported as
			// handled so it is not processed again.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ? true : false;
			}
			// Fires on the search action, on an action with no key event, or on Enter; when
			// getNaturalDeviceOrientation() returns 0 it only hides the keyboard, otherwise it
			// starts the search if the submit button is enabled.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (getNaturalDeviceOrientation() == 0) {
					// hide soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} else {
					if (data != null && submit_button.isEnabled()) {
						// search
						data.didTapSearchButton();
					}
				}
				return true;
			}
			return false;
		}
	};

	private void setAddressFieldImeAction(EditText addressField) {
		// Above API 10 the flags keep the search field from switching to the extract UI or
		// fullscreen editor.
		if (Build.VERSION.SDK_INT > 10) {
			// search action without extract UI and fullscreen editor
			addressField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		} else {
			// plain search action on old API
			addressField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		}
		addressField.setOnEditorActionListener(mOnEditorActionListener);
	}

	/**
	 * Without data the field defaults to enabled; disabling also removes clickability and
	 * focusability so the field cannot take touch focus.
	 */
	private void setAddressFieldEnabledState(EditText field, int field_id) {
		if (field == null) {
			return;
		}
		boolean isEnabled = true;
		if (data != null) {
			isEnabled = data.isEnabled(field_id);
		}
		field.setEnabled(isEnabled);
		field.setClickable(isEnabled);
		field.setFocusable(isEnabled);
		field.setFocusableInTouchMode(isEnabled);
	}

	private void setSubmitButtonEnabledState() {
		if (submit_button != null && data != null) {
			submit_button.setEnabled(data.isSearchButtonEnabled());
		}
	}

	/**
	 * Only the top padding changes, set to 3 converted by UIUtils.getSizeInPixels; the other sides
	 * keep their current values.
	 */
	private void setAddressFieldPadding(EditText addressField) {
		final int topPadding = UIUtils.getSizeInPixels(3);
		addressField.setPadding(addressField.getPaddingLeft(), topPadding, addressField.getPaddingRight(), addressField.getPaddingBottom());
	}

	/**
	 * Removes the top shadow only when at the top: y is 0 and the list is empty or its first
	 * child's top is 0; any other position shows the shadow.
	 */
	@Override
	protected void listScrollChanged(int y) {
		if ((y == 0) && (listView != null)
				&& ((listView.getChildCount() == 0) || ((listView.getChildAt(0) != null) && (listView.getChildAt(0).getTop() == y)))) {
			removeTopContainerShadow();
		} else {
			addTopContainerShadow();
		}
	}
}
