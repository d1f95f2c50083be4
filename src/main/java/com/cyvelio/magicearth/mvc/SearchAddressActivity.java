/*
 * Runs an address search screen with a country flag button, an optional state field, city, street,
 * street number and crossing fields, a search button and a result list, all driven by a
 * SearchAddressData model chosen by the "r66.viewId" intent extra. onCreate builds the model,
 * registers this activity and its widgets with SearchAddressData under that view id, and sends
 * every touch, text change, item tap, key and button tap back to the model. onResume shows or
 * hides the state field as the model says, and onDestroy tells the model the view is closing and
 * removes the registrations. The flag/city row and the street field are laid out side by side or
 * stacked, depending on orientation and window width.
 */
package com.cyvelio.magicearth.mvc;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.UIUtils;
import com.cyvelio.magicearth.widgets.HintSizeEditText;

public class SearchAddressActivity extends R66GenericActivity {

    public EditText city;
    EditText street;
    EditText streetNumber;
    EditText crossing;
    ImageButton submit_button;
    HintSizeEditText state;
    /**
     * Set once a text watcher is on the state field, so hiding and showing it again does not add a
     * second one; addTextChangedListener keeps every watcher it is given.
     */
    private boolean stateWatcherAdded;
    ListView listView;
    SearchAddressAdapter adapter;
    private SearchAddressData data;

    /**
     * Static, so it is shared by every instance; when set, onCreate posts it to the UI handler as
     * its last step.
     */
    public static Runnable updateItems = null;
    /**
     * When set, item taps remove it from the UI handler before passing the tap to the model.
     */
    private Runnable hideKeyboard;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without an SD card or an initialized engine, onCreate stops here and leaves data and all
        // widgets null; onResume repeats this check, and the other methods test data or the widget
        // for null.
        if (R66Application.isSdCardPresent() == false
            || R66Application.getInstance().isEngineInitialized() == false)
            return;

        final Bundle extras = getIntent().getExtras();
        final long activityId = getIntent().getLongExtra("r66.activityId", -1);

        addActivityToStack(activityId, this);
        // getExtras() is null when the intent has no extras, and then this line throws a
        // NullPointerException, so the launching intent must carry "r66.viewId".
        data = new SearchAddressData(extras.getLong("r66.viewId"));
        if (data == null)
            return;

        // Every registration below is keyed by the model's view id and has a matching unregister
        // call in onDestroy.
        SearchAddressData.registerSearchAddressActivity(data.getViewId(), this);

        setContentView(R.layout.search_address_view);
        setTitle(data.getTitle());

        ImageButton flag_icon = (ImageButton) findViewById(R.id.flag_icon);
        flag_icon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                data.didTapCountryButton();
            }
        });
        Drawable icon = new BitmapDrawable(data.getCountryIcon());
        flag_icon.setImageDrawable(icon);

        state = (HintSizeEditText) findViewById(R.id.state);

        city = (EditText) findViewById(R.id.city);

        street = (EditText) findViewById(R.id.street);
        streetNumber = (EditText) findViewById(R.id.street_number);
        crossing = (EditText) findViewById(R.id.crossing);
        submit_button = (ImageButton) findViewById(R.id.submit_button);
        listView = (ListView) findViewById(R.id.recent_list);
        // Scroll state changes come back through listScrollChanged at the end of this class, which
        // adds or removes the top container shadow.
        setListScrollListener(listView, (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
        // Rows do not take focus, so a tap on a row reaches the list's item click listener.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                // The pending hideKeyboard callback is cancelled first, so it cannot run after the
                // model has handled the tap.
                if(hideKeyboard != null)
                    R66Application.getInstance().getUIHandler().removeCallbacks(hideKeyboard);
                data.didTapItem(position);
            }
        });
        adapter = new SearchAddressAdapter(this, data);
        SearchAddressData.registerMapCurrentAdapter(data.getViewId(), adapter);
        SearchAddressData.registerMapCurrentFlagIcon(data.getViewId(), flag_icon);
        SearchAddressData.registerMapCurrentSearchButton(data.getViewId(), submit_button);
        SearchAddressData.registerMapCurrentCity(data.getViewId(), city);
        SearchAddressData.registerMapCurrentStreet(data.getViewId(), street);
        SearchAddressData.registerMapCurrentStreetNumber(data.getViewId(), streetNumber);
        SearchAddressData.registerMapCurrentCrossing(data.getViewId(), crossing);
        SearchAddressData.registerMapCurrentListView(data.getViewId(), listView);

        city.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent ev)
            {
                // Each field takes focus, then reports itself to the model by the enum ordinal, so
                // the model's field numbers must follow the TAddressSearchField order; returning
                // false lets the EditText still handle the touch itself.
                v.requestFocusFromTouch();
                data.didTapField(SearchAddressData.TAddressSearchField.EASCity.ordinal());
                return false;
            }
        });
        street.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent ev)
            {
                v.requestFocusFromTouch();
                data.didTapField(SearchAddressData.TAddressSearchField.EASStreet.ordinal());
                return false;
            }
        });
        streetNumber.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent ev)
            {
                v.requestFocusFromTouch();
                data.didTapField(SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal());
                return false;
            }
        });
        crossing.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent ev)
            {
                v.requestFocusFromTouch();
                data.didTapField(SearchAddressData.TAddressSearchField.EASCrossing.ordinal());
                return false;
            }
        });

        // Each watcher carries its field, so edits reach the model tagged with the field they came
        // from.
        TextWatcher txw_city_field = new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASCity);
        city.addTextChangedListener(txw_city_field);

        TextWatcher txw_street_field = new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASStreet);
        street.addTextChangedListener(txw_street_field);

        TextWatcher txw_street_number_field = new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASStreetNumber);
        streetNumber.addTextChangedListener(txw_street_number_field);

        TextWatcher txw_crossing_field = new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASCrossing);
        crossing.addTextChangedListener(txw_crossing_field);

        setAddressFieldImeAction(city);
        setAddressFieldImeAction(street);
        setAddressFieldImeAction(streetNumber);
        setAddressFieldImeAction(crossing);

        listView.setAdapter(adapter);

        city.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASCity.ordinal()));
        street.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASStreet.ordinal()));
        streetNumber.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal()));
        crossing.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASCrossing.ordinal()));

        // Hints and enabled states come from the model once here; the state field gets the same
        // setup later in setStateField.
        setAddressFieldEnabledState(city, SearchAddressData.TAddressSearchField.EASCity.ordinal());
        setAddressFieldEnabledState(street, SearchAddressData.TAddressSearchField.EASStreet.ordinal());
        setAddressFieldEnabledState(streetNumber, SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal());
        setAddressFieldEnabledState(crossing, SearchAddressData.TAddressSearchField.EASCrossing.ordinal());
        setSubmitButtonEnabledState();
        setAddressFieldPadding(city);
        setAddressFieldPadding(street);
        setAddressFieldPadding(streetNumber);
        setAddressFieldPadding(crossing);

        submit_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                data.didTapSearchButton();
            }
        });

        // The submit button's background from the layout becomes the pressed-state image for both
        // the submit and flag buttons; every other state shows the transparent drawable.
        Drawable drawable = submit_button.getBackground();

        submit_button.setBackgroundDrawable(getButtonBackground(drawable));
        submit_button.setImageDrawable(getSubmitButtonImage());

        flag_icon = (ImageButton) findViewById(R.id.flag_icon);
        flag_icon.setBackgroundDrawable(getButtonBackground(drawable));

        // The side-by-side layout is used only in landscape when the window is wider than screen
        // width times multiWindowMinWidthScale; for example, a 1920 px screen and a scale of 0.5
        // need a window wider than 960 px, otherwise the layout file's arrangement stays.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getWindow().getAttributes().width > getScreenWidth() * multiWindowMinWidthScale){
            setAddressFieldsLandscapeLayoutParams();
        }
        // On API levels below 11, top padding is added to the city/street container and the submit
        // button.
        if(android.os.Build.VERSION.SDK_INT < 11)
        {
            findViewById(R.id.city_street_container).setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_separatorLine), 0, 0);
            submit_button.setPadding(0, UIUtils.getSizeInPixels(2), 0, 0);
        }
        // Posting instead of calling directly runs updateItems after onCreate has returned.
        if(updateItems != null)
            R66Application.getInstance().getUIHandler().post(updateItems);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (R66Application.isSdCardPresent() == false
            || R66Application.getInstance().isEngineInitialized() == false)
            return;

        if(data != null)
        {
            // The model is asked again on every resume, so the state field follows the model's
            // latest visibility.
            boolean stateVisibility = data.isVisible(SearchAddressData.TAddressSearchField.EASState.ordinal());
            setStateField(stateVisibility);
        }
        if(state != null)
        {
            // The keyboard state is set 150 ms later through the state field's own message queue,
            // not at once.
            state.postDelayed(new Runnable()
            {
                public void run()
                {
                    setKeyboardVisibilityState(state);
                }
            }, 150);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (data != null)
        {
            // The model is told about the close before the widgets it might use are unregistered.
            data.notifyCloseView();

            SearchAddressData.unregisterSearchAddressActivity(data.getViewId());
            SearchAddressData.unregisterMapCurrentAdapter(data.getViewId());
            SearchAddressData.unregisterMapCurrentFlagIcon(data.getViewId());
            SearchAddressData.unregisterMapCurrentSearchButton(data.getViewId());
            SearchAddressData.unregisterMapCurrentState(data.getViewId());
            SearchAddressData.unregisterMapCurrentCity(data.getViewId());
            SearchAddressData.unregisterMapCurrentStreet(data.getViewId());
            SearchAddressData.unregisterMapCurrentStreetNumber(data.getViewId());
            SearchAddressData.unregisterMapCurrentCrossing(data.getViewId());
            SearchAddressData.unregisterMapCurrentListView(data.getViewId());
        }

        removeActivityFromStack(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // a hardware key consumed by the data model is not passed on
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back, Menu and Search map to THardwareButton ordinals; any other key, or a key the
            // model does not consume, goes to the superclass.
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

    /**
     * With no model, false lets the key fall through to default handling.
     */
    private boolean onHardwareButtonPressed(int hardwareKey) {
        if(data!=null)
            return data.onHardwareButtonPressed(hardwareKey);

        return false;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The currently focused view, which may be null, decides the keyboard state for the new
        // configuration.
        setKeyboardVisibilityState(this.getCurrentFocus(), newConfig);
        // In single-window mode, or in any non-landscape orientation, the layout changes at once;
        // landscape in multi-window mode is left to onWindowAttributesChanged, which checks the
        // window width.
        if(R66Application.isApplicationInSingleWindowMode() || (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)){
            setAddressFieldsLayoutParams(newConfig.orientation);
        }
    }

    @Override
    public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) {
        super.onWindowAttributesChanged(attrs);
        // Runs 20 ms later and reads the orientation only then. In multi-window landscape with a
        // threshold of 960 px, a side-by-side layout in an 800 px window becomes stacked, a 1200
        // px window gets side by side, and exactly 960 px changes nothing. In single-window
        // landscape, a stacked layout turns side by side.
        AppUtils.runDelayedOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    if (!R66Application.isApplicationInSingleWindowMode()) {
                        if(!layoutTypePortrait && attrs.width < (int) (getScreenWidth() * multiWindowMinWidthScale)){
                            setAddressFieldsLayoutParams(Configuration.ORIENTATION_PORTRAIT);
                        } else if(attrs.width > (int) (getScreenWidth() * multiWindowMinWidthScale)){
                            setAddressFieldsLayoutParams(Configuration.ORIENTATION_LANDSCAPE);
                        }
                    } else if(R66Application.isApplicationInSingleWindowMode() && layoutTypePortrait){
                        setAddressFieldsLayoutParams(Configuration.ORIENTATION_LANDSCAPE);
                    }
                }
            }
        }, 20);
    }

    /**
     * Hides the state field when it should not be visible; when it should be and is already shown,
     * it does nothing. Otherwise it registers, shows and focuses the field, then wires it like the
     * other fields. setOnTouchListener replaces any earlier listener, while the text watcher needs
     * the stateWatcherAdded guard.
     */
    private void setStateField(boolean visible)
    {
        if(data == null || state == null)
            return;

        if(!visible)
        {
            state.setVisibility(View.GONE);
            return;
        }

        if(state.isShown())
            return;

        // The state field is registered only here, when it is shown, unlike the other fields,
        // which onCreate registers.
        SearchAddressData.registerMapCurrentState(data.getViewId(), state);
        state.setVisibility(View.VISIBLE);
        state.requestFocus();

        state.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent ev)
            {
                v.requestFocusFromTouch();
                data.didTapField(SearchAddressData.TAddressSearchField.EASState.ordinal());
                return false;
            }
        });

        if(!stateWatcherAdded)
        {
            TextWatcher txw_state_field = new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASState);
            state.addTextChangedListener(txw_state_field);
            stateWatcherAdded = true;
        }
        setAddressFieldImeAction(state);

        state.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASState.ordinal()));
        setAddressFieldEnabledState(state, SearchAddressData.TAddressSearchField.EASState.ordinal());
        setAddressFieldPadding(state);
    }

    private void setAddressFieldsLayoutParams(int orientation){
        // The applied form is recorded so onWindowAttributesChanged knows which way to switch; any
        // orientation other than landscape, undefined included, counts as portrait.
        layoutTypePortrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            setAddressFieldsLandscapeLayoutParams();
        }
        else{
            setAddressFieldsPortraitLayoutParams();
        }
    }

    private void setAddressFieldsLandscapeLayoutParams() {
        int fieldMargin = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
        RelativeLayout.LayoutParams params;
        int w;
        // Half the screen width (single window) or half the window width, plus half the generic
        // icon size plus the margin; with integer division, a 1200 px window, a 48 px icon and a
        // 16 px margin give 600 + 24 + 16 = 640.
        int width_city = (R66Application.isApplicationInSingleWindowMode() ? getScreenWidth() : getWindow().getAttributes().width) / 2 + UIUtils.IconSizes.genericIcon.size/2 + fieldMargin;
        // A visible state field adds half its parameter width, for example 640 + 200 / 2 = 740.
        if(data!=null && state!=null && data.isVisible(SearchAddressData.TAddressSearchField.EASState.ordinal()))
            w = width_city + state.getParamWidth() / 2;
        else
            w = width_city;

        // findViewById returns null when the current layout has no flag_city_container, and then
        // the container is left alone.
        if(findViewById(R.id.flag_city_container) != null){
            RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
            _params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            findViewById(R.id.flag_city_container).setLayoutParams(_params);
        }
        if (street != null) {
            // The street field gets the same width w and sits on the trailing side of the
            // flag/city container: right of it in left-to-right scripts, left of it otherwise.
            params = getBaseLandscapeLayoutParams(fieldMargin, w);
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

    private RelativeLayout.LayoutParams getBaseLandscapeLayoutParams(int fieldMargin, int w) {
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The margin goes on the trailing side only: right for left-to-right scripts, left for
        // right-to-left.
        params.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : fieldMargin, 0, UIUtils.IS_LTR_SCRIPT ? fieldMargin : 0, 0);
        return params;
    }

    /**
     * Stacked form: the flag/city container fills the width and the street field goes full width
     * below it.
     */
    private void setAddressFieldsPortraitLayoutParams() {
        int fieldMargin = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);

        RelativeLayout.LayoutParams params;
        if(findViewById(R.id.flag_city_container) != null){
            RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            _params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            findViewById(R.id.flag_city_container).setLayoutParams(_params);
        }

        if (street != null) {
            params = getBasePortraitLayoutParams(fieldMargin);
            params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.BELOW, R.id.flag_city_container);
            // Equal margins on both sides replace the one-sided margins set by
            // getBasePortraitLayoutParams.
            params.setMargins(fieldMargin, 0, fieldMargin, 0);
            street.setLayoutParams(params);
        }
    }

    private RelativeLayout.LayoutParams getBasePortraitLayoutParams(int fieldMargin) {
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : fieldMargin, 0, UIUtils.IS_LTR_SCRIPT ? fieldMargin : 0, 0);
        return params;
    }

    /**
     * Redraws the rows from the model and jumps back to the first one; adapter and listView are
     * set only when onCreate gets past its early returns.
     */
    public void notifyDataChanged(){
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * The enabled state shows the model's search icon; the disabled state shows a copy from
     * UIUtils.getAlphaDrawable with alpha argument 120 at badge icon size, or the plain icon when
     * that returns null. Returns null when there is no model.
     */
    private StateListDrawable getSubmitButtonImage(){
        StateListDrawable states;

        if(data == null)
            return null;
        states = new StateListDrawable();
        Bitmap searchBitmap = data.getSearchButtonIcon();
        Drawable searchDrawable = new BitmapDrawable(searchBitmap);
        Drawable searchDrawableDisabled = UIUtils.getAlphaDrawable(getBaseContext(), searchBitmap, 120, UIUtils.IconSizes.badgeIcon.size, UIUtils.IconSizes.badgeIcon.size);
        states.addState(new int[] {android.R.attr.state_enabled}, searchDrawable);
        states.addState(new int[] {-android.R.attr.state_enabled}, searchDrawableDisabled != null ?  searchDrawableDisabled : searchDrawable);

        return states;
    }

    /**
     * StateListDrawable uses the first state that matches, so the wildcard entry has to come after
     * the pressed entry or it would hide it.
     */
    private StateListDrawable getButtonBackground(Drawable drawable){
        StateListDrawable drawableBackground = new StateListDrawable();

        if(drawable != null) {
            drawableBackground.addState(new int[] {android.R.attr.state_pressed}, drawable);
        }
        drawableBackground.addState(StateSet.WILD_CARD, getResources().getDrawable(R.drawable.r66_transparent));

        return drawableBackground;
    }

    /**
     * A key event that is not ACTION_DOWN is consumed only when it is Enter, so a hardware Enter
     * press acts on its down event and its up event does nothing. An IME action with no event,
     * IME_ACTION_SEARCH, or an Enter down event either hides the keyboard (when
     * getNaturalDeviceOrientation() is 0) or starts a search, but only if the submit button is
     * enabled.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
            } else if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if(getNaturalDeviceOrientation() == 0) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                else if(data != null && submit_button.isEnabled()) {
                    data.didTapSearchButton();
                }
                handled = true;
            }
            return handled;
        }
    };

    private void setAddressFieldImeAction(EditText addressField) {
        // Above API level 10, the keyboard is kept out of fullscreen and extract mode, so the
        // fields stay in view; older levels get only the search action.
        if(android.os.Build.VERSION.SDK_INT > 10) {
            addressField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        else {
            addressField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
        addressField.setOnEditorActionListener(mOnEditorActionListener);
    }

    /**
     * Clickable and focusable follow the enabled flag, so a disabled field cannot be focused by
     * touch; without a model, the field is enabled.
     */
    private void setAddressFieldEnabledState(EditText addressField, int fieldId) {
        if (addressField != null) {
            boolean enabled = true;

            if (data != null) {
                enabled = data.isEnabled(fieldId);
            }

            addressField.setEnabled(enabled);
            addressField.setClickable(enabled);
            addressField.setFocusable(enabled);
            addressField.setFocusableInTouchMode(enabled);
        }
    }

    /**
     * Without a model or a button, the button keeps its current enabled state.
     */
    private void setSubmitButtonEnabledState() {
        if (submit_button != null) {
            if (data != null) {
                submit_button.setEnabled(data.isSearchButtonEnabled());
            }
        }
    }

    private void setAddressFieldPadding(EditText addressField) {
        // Only the top and bottom padding come from the resource; the left and right padding are
        // kept.
        int m = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_editText_margin);
        addressField.setPadding(addressField.getPaddingLeft(), m, addressField.getPaddingRight(), m);
    }

    @Override
    protected void listScrollChanged(int scrollState) {
        // The shadow is removed only when scrolling is idle and the list is empty or its first
        // child's top is at 0; a list that is scrolling or scrolled shows it.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView != null && (listView.getChildCount() == 0 || (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0)))
            removeTopContainerShadow();
        else
            addTopContainerShadow();
    }
}
