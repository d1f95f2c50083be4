/*
 * Connects one address-search screen to a native engine. Public instance methods send taps, field
 * edits and queries to the jni functions for this object's viewId through EngineCall. The private
 * static methods take a viewId, look up the widgets registered for it in the static maps, and
 * update them on the UI thread. Result rows are Item objects filled on demand: reloadData counts
 * rows on the engine thread into aux, refreshAdapterData copies aux into items on the UI thread
 * and notifies the registered activity, and getItem fetches a row's label and image the first time
 * it is read. Widgets must be registered under a viewId before the static updaters can reach them,
 * and those updaters read engine values through the static searchAddressData.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAddressData {
    /**
     * Address fields cross the jni boundary as their ordinal ints: EASCountry is 0, EASState 1,
     * EASCity 2, EASStreet 3, EASStreetNumber 4 and EASCrossing 5. EASCount is 6, the number of
     * real fields, and matches no widget in the static updaters.
     */
    enum TAddressSearchField {
        EASCountry,
        EASState,
        EASCity,
        EASStreet,
        EASStreetNumber,
        EASCrossing,
        EASCount
    }

    /**
     * One result row at position index, which is also the row index passed to the jni calls. Its
     * label and image stay empty until reload runs, and getItem runs it whenever mIsLoaded is
     * false.
     */
    class Item {
        private int index;
        private boolean mIsLoaded;
        /**
         * True only when the engine reports an image for this row; mContentImage is null whenever
         * this is false.
         */
        private boolean mHasContentImage;
        private Bitmap mContentImage;
        private String mLabel;

        public Item(int index) {
            this.index  = index;
            mIsLoaded = false;
        }

        /**
         * Fetches the image flag, the image and the label for this row from the engine, on the
         * engine thread. mIsLoaded is set once the task has been handed to
         * executeTaskOnEngineThread, so later getItem calls reuse these fields instead of fetching
         * again.
         */
        private void reload() {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    mHasContentImage = jniHasContentImage(viewId, index);
                    if (mHasContentImage) {
                        // The image is requested as a square at the generic icon size.
                        // UIUtils.createBitmap is given the same width and height, so the request
                        // and the decode must use matching sizes.
                        int width = UIUtils.IconSizes.genericIcon.size;
                        int height = UIUtils.IconSizes.genericIcon.size;
                        byte[] byteArray = jniGetContentImage(viewId, index, width, height);
                        mContentImage = UIUtils.createBitmap(byteArray, width, height);
                    } else {
                        mContentImage = null;
                    }
                    mLabel = jniGetText(viewId, index);
                }
            };
            executeTaskOnEngineThread(task);
            mIsLoaded = true;
        }
    }

    /**
     * The most recently constructed instance. The static updaters below read engine values through
     * it, whatever viewId they were given.
     */
    static SearchAddressData searchAddressData;
    /**
     * Per-view registries keyed by viewId. Each widget is put here by its register method and
     * removed by the matching unregister method, and the static updaters skip a view whose entry
     * is missing.
     */
    static HashMap<Long, SearchAddressActivity> searchAddressActivity = new HashMap<Long, SearchAddressActivity>();
    static HashMap<Long, SearchAddressAdapter> searchAddressAdapter = new HashMap<Long, SearchAddressAdapter>();
    static HashMap<Long, ImageButton> searchAddressFlagIcon = new HashMap<Long, ImageButton>();
    static HashMap<Long, ImageButton> searchAddressSearchButton = new HashMap<Long, ImageButton>();
    static HashMap<Long, EditText> searchAddressState = new HashMap<Long, EditText>();
    static HashMap<Long, EditText> searchAddressCity = new HashMap<Long, EditText>();
    static HashMap<Long, EditText> searchAddressStreet = new HashMap<Long, EditText>();
    static HashMap<Long, EditText> searchAddressStreetNumber = new HashMap<Long, EditText>();
    static HashMap<Long, EditText> searchAddressCrossing = new HashMap<Long, EditText>();
    static HashMap<Long, ListView> searchAddressListView = new HashMap<Long, ListView>();
    /**
     * Starts true. didChangeFieldValue clears it through setShouldChangeText(false) just before
     * writing engine text into a field, and shouldChangeText() reports its current value.
     */
    public boolean shouldChangeText = true;

    /**
     * items is the list that the row accessors and getItemsCount read on the UI thread. aux is the
     * staging list that reloadData fills on the engine thread before refreshAdapterData copies it
     * into items.
     */
    public List<Item> items;
    public List<Item> aux;

    /**
     * Engine view handle passed as the first argument of every jni call made by this instance.
     */
    private long viewId;

    /**
     * Setting searchAddressData here means a newer instance replaces an older one for all the
     * static updaters, even ones working with a different viewId.
     */
    public SearchAddressData(long viewId) {
        this.viewId = viewId;
        items = new ArrayList<Item>();
        aux = new ArrayList<Item>();
        searchAddressData = this;
    }

    /**
     * Returns null for a negative or out-of-range position, for example position 5 when items
     * holds 5 rows. Otherwise it returns the row, loading its text and image on first use.
     */
    public Item getItem(int position) {
        if (items == null || position < 0 || position >= items.size())
            return null;
        Item item = items.get(position);
        if (!item.mIsLoaded)
            item.reload();
        return item;
    }

    /**
     * Uses the same bounds check as getItem but never triggers a reload, so reloadData can reuse
     * the existing Item object at an index without fetching its data.
     */
    private Item getOldItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * aux is emptied on the calling thread before the task is queued, and then refilled inside the
     * task.
     */
    public void reloadData() {
        if (aux == null) {
            aux = new ArrayList<Item>();
        } else {
            aux.clear();
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Rows that already exist keep their Item object but are marked unloaded, so their
                // label and image are fetched again; positions beyond the old size get new Items.
                // Example: with 3 old items and n = 5, aux gets the 3 old objects plus 2 new ones.
                // With n = 2, only the first 2 old items are carried over.
                int n = jniGetItemsCount(viewId);
                for (int i = 0; i < n; ++i) {
                    Item item = getOldItem(i);
                    if (item != null) {
                        item.mIsLoaded = false;
                    } else {
                        item = new Item(i);
                    }
                    aux.add(item);
                }
                // Called once aux is complete; refreshAdapterData moves to the UI thread by
                // itself.
                refreshAdapterData();
            }
        };
        executeTaskOnEngineThread(task);
    }

    /**
     * Runs the task inline when the caller is already on the engine handler's thread, so it is not
     * queued behind the call that is running it. From any other thread it wraps the task in an
     * EngineCall.
     */
    public void executeTaskOnEngineThread(final Runnable task) {
        final long engineThreadId = GEMApplication.getInstance().getEngineHandler().getThreadId();
        if (Thread.currentThread().getId() == engineThreadId) {
            task.run();
        } else {
            new EngineCall<Boolean>() {
                @Override
                protected Boolean callEngine() {
                    task.run();
                    return true;
                }
            }.execute();
        }
    }

    /**
     * Replaces the contents of items with aux on the UI thread, so the adapter only sees the list
     * change on the thread that draws it. It then asks the activity registered for this viewId to
     * redraw.
     */
    public void refreshAdapterData() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (items == null) {
                    items = new ArrayList<Item>();
                } else {
                    items.clear();
                }
                // After this copy, items holds its own references to the same Item objects, so a
                // later aux.clear in reloadData does not empty items.
                if (aux != null)
                    items.addAll(aux);
                if (searchAddressActivity.get(viewId) != null)
                    searchAddressActivity.get(viewId).notifyDataChanged();
            }
        };

        final Handler uiHandler = GEMApplication.getInstance().getUIHandler();

        // Runs inline when the caller is on the UI looper's thread; otherwise it posts the task to
        // that looper.
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }

    public static void registerSearchAddressActivity(long viewId, SearchAddressActivity v) {
        searchAddressActivity.put(viewId, v);
    }

    public static void unregisterSearchAddressActivity(long viewId) {
        searchAddressActivity.remove(viewId);
    }

    /**
     * These register methods fill the same kind of per-view map as registerSearchAddressActivity.
     * Registering again under a viewId replaces the earlier widget, and unregistering an absent
     * viewId has no effect.
     */
    public static void registerMapCurrentAdapter(long viewId, SearchAddressAdapter v) {
        searchAddressAdapter.put(viewId, v);
    }

    public static void unregisterMapCurrentAdapter(long viewId) {
        searchAddressAdapter.remove(viewId);
    }

    public static void registerMapCurrentFlagIcon(long viewId, ImageButton v) {
        searchAddressFlagIcon.put(viewId, v);
    }

    public static void unregisterMapCurrentFlagIcon(long viewId) {
        searchAddressFlagIcon.remove(viewId);
    }

    public static void registerMapCurrentState(long viewId, EditText v) {
        searchAddressState.put(viewId, v);
    }

    public static void unregisterMapCurrentState(long viewId) {
        searchAddressState.remove(viewId);
    }

    public static void registerMapCurrentCity(long viewId, EditText v) {
        searchAddressCity.put(viewId, v);
    }

    public static void unregisterMapCurrentCity(long viewId) {
        searchAddressCity.remove(viewId);
    }

    public static void registerMapCurrentStreet(long viewId, EditText v) {
        searchAddressStreet.put(viewId, v);
    }

    public static void unregisterMapCurrentStreet(long viewId) {
        searchAddressStreet.remove(viewId);
    }

    public static void registerMapCurrentStreetNumber(long viewId, EditText v) {
        searchAddressStreetNumber.put(viewId, v);
    }

    public static void unregisterMapCurrentStreetNumber(long viewId) {
        searchAddressStreetNumber.remove(viewId);
    }

    public static void registerMapCurrentCrossing(long viewId, EditText v) {
        searchAddressCrossing.put(viewId, v);
    }

    public static void unregisterMapCurrentCrossing(long viewId) {
        searchAddressCrossing.remove(viewId);
    }

    public static void registerMapCurrentSearchButton(long viewId, ImageButton v) {
        searchAddressSearchButton.put(viewId, v);
    }

    public static void unregisterMapCurrentSearchButton(long viewId) {
        searchAddressSearchButton.remove(viewId);
    }

    public static void registerMapCurrentListView(long viewId, ListView v) {
        searchAddressListView.put(viewId, v);
    }

    public static void unregisterMapCurrentListView(long viewId) {
        searchAddressListView.remove(viewId);
    }

    public long getViewId() {
        return viewId;
    }

    /**
     * Builds an intent for SearchAddressActivity from the current top activity, carrying both ids
     * as extras, and hands it to GenericViewsManager to display instead of starting it directly.
     */
    private static void createView(final long activityId, final long viewId) {
        // The activity starter must be executed on the UI thread, so we are posting with the handler
        final Handler uiHandler = GEMApplication.getInstance().getUIHandler();
        Runnable activityStarter = new Runnable() {
            @Override
            public void run() {
                // Create the view and display it
                Intent intent = new Intent(Native.getTopActivity(),
                                SearchAddressActivity.class);

                // The ids travel as long extras under these two keys, so any reader must use the
                // same key names and the long type.
                intent.putExtra("gem.viewId", viewId);
                intent.putExtra("gem.activityId", activityId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GenericViewsManager.getInstance().display(intent);
            }
        };
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            activityStarter.run();
        } else
            uiHandler.post(activityStarter);
    }

    public boolean shouldChangeText() {
        return shouldChangeText;
    }

    public void setShouldChangeText(boolean b) {
        shouldChangeText = b;
    }

    /**
     * Finishes the registered activity if there is one; the activity's entry is not removed from
     * the maps here.
     */
    private static void releaseSearchAddressActivity(long viewId) {
        if (searchAddressActivity.get(viewId) != null)
            searchAddressActivity.get(viewId).finish();
    }

    /**
     * Posted through AppUtils.runOnUIThread so that the progress view is only changed on the UI
     * thread. Nothing happens if no activity is registered for viewId.
     */
    private static void showBusyIndicator(final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (searchAddressActivity.get(viewId) != null) {
                    searchAddressActivity.get(viewId).setProgressViewVisibility(true);
                }
            }
        });
    }

    /**
     * Unlike showBusyIndicator, when no activity is registered for viewId this hides the progress
     * view on the top activity instead, provided that activity is a GEMActionBarActivity.
     */
    private static void hideBusyIndicator(final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (searchAddressActivity.get(viewId) != null) {
                    searchAddressActivity.get(viewId).setProgressViewVisibility(false);
                } else if (Native.getTopActivity() != null) {
                    if (Native.getTopActivity() instanceof GEMActionBarActivity) {

                        ((GEMActionBarActivity) Native.getTopActivity())
                                .setProgressViewVisibility(false);
                    }
                }
            }
        });
    }

    /**
     * If both the shared instance and the activity for viewId exist, the reload is posted to the
     * UI thread now. Otherwise the task is parked in SearchAddressActivity.updateItems, and the
     * task clears that slot once it has run.
     */
    private static void didUpdateAllItems(final long viewId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (searchAddressData != null) {
                    searchAddressData.reloadData();
                }
                SearchAddressActivity.updateItems = null;
            }
        };
        if (searchAddressData != null && searchAddressActivity.get(viewId) != null) {
            GEMApplication.getInstance().getUIHandler().post(task);
        } else {
            SearchAddressActivity.updateItems = task;
        }
    }

    /**
     * Asks the registered activity to refresh its submit button image on the UI thread; it does
     * nothing if no activity is registered.
     */
    private static void didUpdateSearchButtonIcon(final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SearchAddressActivity activity = searchAddressActivity.get(viewId);
                if (activity != null) {
                    activity.updateSubmitButtonImage();
                }
            }
        });
    }

    /**
     * Fetches the flag bitmap from the engine through the shared instance while running on the UI
     * thread. If the engine yields no bitmap, the button keeps its current image.
     */
    private static void didUpdateCountryIcon(final long viewId) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchAddressFlagIcon.get(viewId) != null) {
                    Bitmap bitmap = searchAddressData.getCountryIcon();
                    if (bitmap != null) {
                        BitmapDrawable bmpd = new BitmapDrawable(bitmap);
                        searchAddressFlagIcon.get(viewId).setImageDrawable(bmpd);
                    }
                }
            }
        });
    }

    /**
     * Sets the search button's enabled state for viewId from the engine's answer, read through the
     * shared instance at the moment the post runs.
     */
    private static void didChangeSearchButtonState(final long viewId) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchAddressSearchButton.get(viewId) != null) {
                    searchAddressSearchButton.get(viewId).setEnabled(searchAddressData.isSearchButtonEnabled());
                }
            }
        });
    }

    /**
     * Maps the field ordinal to its registered EditText. EASCountry and EASCount have no text
     * field, so they leave et null and nothing happens.
     */
    private static void requestFocus(final long viewId, final int field) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                SearchAddressActivity activity = searchAddressActivity.get(viewId);
                if (activity != null) {
                    EditText et = null;
                    if (field == TAddressSearchField.EASState.ordinal()) {
                        et = searchAddressState.get(viewId);

                    } else if (field == TAddressSearchField.EASCity.ordinal()) {
                        et = searchAddressCity.get(viewId);

                    } else if (field == TAddressSearchField.EASStreet.ordinal()) {
                        et = searchAddressStreet.get(viewId);

                    } else if (field == TAddressSearchField.EASStreetNumber.ordinal()) {
                        et = searchAddressStreetNumber.get(viewId);

                    } else if (field == TAddressSearchField.EASCrossing.ordinal()) {
                        et = searchAddressCrossing.get(viewId);
                    }

                    if (et != null) {
                        // The EditText that currently has focus gets its cursor moved to position
                        // 0 before focus moves away.
                        if (activity.getCurrentFocus() != null && activity.getCurrentFocus() instanceof EditText)
                            ((EditText) activity.getCurrentFocus()).setSelection(0);
                        // Making the target clickable and focusable first lets requestFocus
                        // succeed even if didChangeFieldState disabled the field earlier.
                        et.setClickable(true);
                        et.setFocusable(true);
                        et.setFocusableInTouchMode(true);
                        et.requestFocus();
                        // SHOW_IMPLICIT asks for the soft keyboard without forcing it, so the
                        // system may decline to show it.
                        InputMethodManager lManager = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
    }

    /**
     * Copies the engine's current value for one field into its EditText on the UI thread, clearing
     * shouldChangeText before each setText.
     */
    private static void didChangeFieldValue(final long viewId, final int field) {
        GEMLog.debug(SearchAddressData.class, "SearchAddressData.didChangeFieldValue(): field = " + field);
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (field == TAddressSearchField.EASState.ordinal()) {
                    if (searchAddressState.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressState.get(viewId).setText(
                                searchAddressData.getValue(TAddressSearchField.EASState.ordinal()));
                        // State, StreetNumber and Crossing always put the cursor after the new
                        // text; for example, after writing a 6-character value the selection is at
                        // 6.
                        searchAddressState.get(viewId).setSelection(
                                searchAddressState.get(viewId).getText().length());

                    }
                } else if (field == TAddressSearchField.EASCity.ordinal()) {
                    if (searchAddressCity.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressCity.get(viewId).setText(
                                searchAddressData.getValue(TAddressSearchField.EASCity.ordinal()));
                        // City puts the cursor at the end only while the field has focus.
                        // Otherwise it moves the cursor to 0, so the start of the text is shown.
                        if (searchAddressCity.get(viewId).hasFocus())
                            searchAddressCity.get(viewId).setSelection(
                                    searchAddressCity.get(viewId).getText().length());
                        else
                            searchAddressCity.get(viewId).setSelection(0);
                    }
                } else if (field == TAddressSearchField.EASStreet.ordinal()) {
                    if (searchAddressStreet.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressStreet.get(viewId).setText(
                                searchAddressData.getValue(TAddressSearchField.EASStreet.ordinal()));
                        // Street first places the cursor at the end, then keeps it there or moves
                        // it to 0 depending on focus. The final position therefore follows the
                        // same rule as City.
                        searchAddressStreet.get(viewId).setSelection(
                                searchAddressStreet.get(viewId).getText().length());
                        if (searchAddressStreet.get(viewId).hasFocus())
                            searchAddressStreet.get(viewId).setSelection(
                                    searchAddressStreet.get(viewId).getText().length());
                        else
                            searchAddressStreet.get(viewId).setSelection(0);
                    }
                } else if (field == TAddressSearchField.EASStreetNumber.ordinal()) {
                    if (searchAddressStreetNumber.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressStreetNumber.get(viewId).setText(
                                searchAddressData.getValue(TAddressSearchField.EASStreetNumber.ordinal()));
                        searchAddressStreetNumber.get(viewId).setSelection(
                                searchAddressStreetNumber.get(viewId).getText().length());

                    }
                } else if (field == TAddressSearchField.EASCrossing.ordinal()) {
                    if (searchAddressCrossing.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressCrossing.get(viewId).setText(
                                searchAddressData.getValue(TAddressSearchField.EASCrossing.ordinal()));
                        searchAddressCrossing.get(viewId).setSelection(
                                searchAddressCrossing.get(viewId).getText().length());

                    }
                }
            }
        });
    }

    /**
     * Copies the engine's enabled state onto one field: the field's EditText becomes enabled,
     * clickable and focusable together, or loses all three.
     */
    private static void didChangeFieldState(final long viewId, final int field) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                EditText et = null;
                if (field == TAddressSearchField.EASState.ordinal()) {
                    et = searchAddressState.get(viewId);
                } else if (field == TAddressSearchField.EASCity.ordinal()) {
                    et = searchAddressCity.get(viewId);
                } else if (field == TAddressSearchField.EASStreet.ordinal()) {
                    et = searchAddressStreet.get(viewId);
                } else if (field == TAddressSearchField.EASStreetNumber.ordinal()) {
                    et = searchAddressStreetNumber.get(viewId);
                } else if (field == TAddressSearchField.EASCrossing.ordinal()) {
                    et = searchAddressCrossing.get(viewId);
                }
                if (et != null) {
                    boolean enabled = searchAddressData.isEnabled(field);
                    et.setEnabled(enabled);
                    et.setClickable(enabled);
                    et.setFocusable(enabled);
                    et.setFocusableInTouchMode(enabled);
                }
                // The country field has no EditText. Its flag button is dimmed to alpha 128 of
                // 255, about half opacity, when disabled, and restored to 255 when enabled.
                if (field == TAddressSearchField.EASCountry.ordinal()) {
                    ImageButton ib = searchAddressFlagIcon.get(viewId);
                    if (ib != null) {
                        boolean enabled = searchAddressData.isEnabled(field);
                        ib.setEnabled(enabled);
                        if (enabled) {
                            ib.setImageAlpha(255);
                        } else {
                            ib.setImageAlpha(128);
                        }
                    }
                }
            }
        });
    }

    // ************************* ENGINE CALLS **************************

    public static native void jniDidChangeFieldValue(long viewId, int addressField, String newString);

    /**
     * Every native call takes the engine view handle first. The static updaters compare field
     * values against TAddressSearchField ordinals, and index arguments are row positions.
     */
    public static native void jniDidTapCountryButton(long viewId);

    public static native void jniDidTapField(long viewId, int addressField);

    public static native void jniDidTapItem(long viewId, int i);

    public static native void jniDidTapSearchButton(long viewId);

    public static native byte[] jniGetContentImage(long viewId, int index, int w, int h);

    public static native byte[] jniGetCountryIcon(long viewId, int w, int h);

    public static native String jniGetHint(long viewId, int field);

    public static native int jniGetItemsCount(long viewId);

    public static native byte[] jniGetSearchButtonIcon(long viewId, int w, int h);

    public static native String jniGetText(long viewId, int i);

    public static native String jniGetTitle(long viewId);

    public static native String jniGetValue(long viewId, int field);

    public static native boolean jniHasContentImage(long viewId, int index);

    public static native boolean jniIsEnabled(long viewId, int field);

    public static native boolean jniIsSearchButtonEnabled(long viewId);

    public static native boolean jniIsVisible(long viewId, int field);

    public static native void jniNotifyCloseView(long viewId);

    public static native boolean jniOnHardwareButtonPressed(long viewId, int a_hardwareButton);

    /**
     * Each wrapper below makes one jni call through EngineCall with this instance's viewId. The
     * wrappers that return a value hand back whatever execute() yields.
     */
    public void notifyCloseView() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(viewId);
                return null;
            }
        }.execute();
    }

    /**
     * The result is boxed, so a caller that unboxes it must be ready for whatever execute()
     * returns.
     */
    public Boolean onHardwareButtonPressed(final int hardwareButton) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniOnHardwareButtonPressed(viewId, hardwareButton);
            }
        }.execute();
    }

    public void didTapSearchButton() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapSearchButton(viewId);
                return null;
            }
        }.execute();
    }

    public void didTapCountryButton() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapCountryButton(viewId);
                return null;
            }
        }.execute();
    }

    public void didTapItem(final int index) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapItem(viewId, index);
                return null;
            }
        }.execute();
    }

    public void didChangeFieldValue(final int field, final String newValue) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidChangeFieldValue(viewId, field, newValue);
                return null;
            }
        }.execute();
    }

    public void didTapField(final int field) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapField(viewId, field);
                return null;
            }
        }.execute();
    }

    /**
     * Requests a square image at the small generic icon size and decodes it with those same
     * dimensions, so the two values must stay in step.
     */
    public Bitmap getCountryIcon() {
        final int w = UIUtils.IconSizes.genericIconSmall.size;
        final int h = UIUtils.IconSizes.genericIconSmall.size;
        byte[] byteArray = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetCountryIcon(viewId, w, h);
            }
        }.execute();
        return UIUtils.createBitmap(byteArray, w, h);
    }

    /**
     * Same pattern as getCountryIcon, but at the badge icon size.
     */
    public Bitmap getSearchButtonIcon() {
        final int w = UIUtils.IconSizes.badgeIcon.size;
        final int h = UIUtils.IconSizes.badgeIcon.size;
        byte[] byteArray = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetSearchButtonIcon(viewId, w, h);
            }
        }.execute();
        return UIUtils.createBitmap(byteArray, w, h);
    }

    /**
     * Returns a row's cached image, loading the row on first access. It is null when the position
     * is out of range or the row has no image.
     */
    public Bitmap getItemContentImage(int position) {
        Item item = getItem(position);
        if (item != null) {
            return item.mContentImage;
        } else
            return null;
    }
    /**
     * Unlike getItemContentImage, this asks the engine directly on every call and stores nothing
     * in an Item.
     */
    public Bitmap getContentImage(final int index) {
        final int w = UIUtils.IconSizes.genericIcon.size;
        final int h = UIUtils.IconSizes.genericIcon.size;
        byte[] byteArray = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetContentImage(viewId, index, w, h);
            }
        }.execute();

        return UIUtils.createBitmap(byteArray, w, h);
    }

    public String getTitle() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetTitle(viewId);
            }
        }.execute();
    }

    public String getHint(final int field) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetHint(viewId, field);
            }
        }.execute();
    }

    public String getValue(final int field) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetValue(viewId, field);
            }
        }.execute();
    }

    /**
     * Out-of-range positions give an empty string rather than null, so callers can set the text
     * without a null check.
     */
    public String getItemText(int position) {
        Item item = getItem(position);
        if (item != null) {
            return item.mLabel;
        } else {
            return "";
        }
    }
    /**
     * Direct engine query with no caching, separate from the Item labels that getItemText returns.
     */
    public String getText(final int index) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetText(viewId, index);
            }
        }.execute();
    }

    public Boolean isSearchButtonEnabled() {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsSearchButtonEnabled(viewId);
            }
        }.execute();
    }

    /**
     * Returns false for an out-of-range position, and otherwise loads the row first if needed.
     */
    public boolean itemHasContentImage(int position) {
        Item item = getItem(position);
        if (item != null) {
            return item.mHasContentImage;
        } else {
            return false;
        }
    }

    /**
     * Direct engine query; it does not update any Item's cached flag.
     */
    public Boolean hasContentImage(final int index) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniHasContentImage(viewId, index);
            }
        }.execute();
    }

    public Boolean isEnabled(final int field) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsEnabled(viewId, field);
            }
        }.execute();
    }

    public Boolean isVisible(final int field) {
        return new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsVisible(viewId, field);
            }
        }.execute();
    }

    /**
     * Counts the UI-side items list, not the engine's rows. It stays at the old size until
     * refreshAdapterData has copied aux in, and returns 0 if items is null.
     */
    public Integer getItemsCount() {
        if (items == null)
            return 0;
        return items.size();
    }
}
