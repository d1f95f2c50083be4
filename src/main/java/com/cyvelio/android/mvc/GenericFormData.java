/*
 * Connects the native engine's generic form views (groups of rows with labels, values, bounds,
 * hints, images, item actions and buttons) to Android activities. A static map keyed by the
 * engine's view id holds one GenericFormData per live form. createView registers an entry and
 * hands an Intent to GenericViewsManager; the activity that opens then attaches itself through
 * setActivity. Each engine query or notification is wrapped in an EngineCall and addressed by
 * viewId plus group and row indexes. Engine callbacks are posted to the UI handler and routed
 * through the map to the attached activity, so they are dropped once an entry is released,
 * unregistered or closed.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.mvc.genericformlist.GenericFormListActivity;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

public class GenericFormData {
	/**
	 * Eight keyboard kinds; getKeyboardType below returns the engine's raw int and does not
	 * convert it to this enum.
	 */
	public enum TKeyboardType {
		KTNormal, KTIntNumber, KTFPNumber, KTEMail, KTSearch, KTSearchCoordinates, KTPhoneNumber, KTUri
	};

	/**
	 * Registry of live forms keyed by engine view id. The JNI callbacks and createView touch it
	 * only from the UI thread, through posts or inline runs. A second registration under the same
	 * id replaces the earlier entry, so lookups then reach only the newest instance and its
	 * activity.
	 */
	static HashMap<Long, GenericFormData> mapCachedFormViews = new HashMap<Long, GenericFormData>();
	/**
	 * Engine-side identifier for the form; it is the first argument of every native call and the
	 * registry key.
	 */
	private long viewId;
	/**
	 * Null until setActivity is called; the static update and release methods check for null and
	 * skip the activity when none is attached.
	 */
	private GEMGenericFormActivity activity;

	/**
	 * Creates and registers the form data, then picks the activity class. Forms the engine reports
	 * as scroll lists with a move action get GenericFormListActivity; all others get
	 * GenericFormActivity.
	 */
	private static void createView(final long activityId, final long viewId) {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				Intent intent;
				// Constructing registers the instance before any activity exists, so callbacks for
				// this id find an entry even before setActivity runs.
				GenericFormData formData = new GenericFormData(viewId);
				// The viewId is passed explicitly because the method's parameter shadows the
				// field; here both hold the same id.
				if (formData.isGenericFormScrollListWithMoveAction(viewId))
					intent = new Intent(Native.getTopActivity(), GenericFormListActivity.class);
				else
					intent = new Intent(Native.getTopActivity(), GenericFormActivity.class);

				// Both ids go into the Intent under the gem.viewId and gem.activityId keys;
				// activityId is used nowhere else in this class.
				intent.putExtra("gem.viewId", viewId);
				intent.putExtra("gem.activityId", activityId);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				GenericViewsManager.getInstance().display(intent);
			}
		};

		// Running inline on the UI thread hands the Intent to display before createView returns;
		// posting delays it to a later pass of the UI looper.
		Handler mainThreadHandler = GEMApplication.getInstance().getUIHandler();

		// run directly when already on the UI thread, otherwise post to it
		if (Thread.currentThread().getId() == mainThreadHandler.getLooper().getThread().getId())
			action.run();
		else
			mainThreadHandler.post(action);
	}

	/**
	 * Registration is a side effect. Creating another instance for an id that already has a form
	 * replaces that form's entry and loses its activity link.
	 */
	public GenericFormData(long viewId) {
		this.viewId = viewId;
		mapCachedFormViews.put(this.viewId, this);
	}

	public long getViewId() {
		return viewId;
	}

	/**
	 * Called once the activity exists. Until then, updates for this id are dropped, not queued.
	 */
	public void setActivity(GEMGenericFormActivity activity) {
		this.activity = activity;
	}

	/**
	 * Finishes the attached activity, if any, then removes the entry. An unknown id does nothing.
	 * This runs on the UI thread when reached through JNICallback_releaseGenericForm.
	 */
	public static void releaseGenericForm(final long viewId) {
		GenericFormData formData = mapCachedFormViews.get(viewId);
		if (formData != null) {
			if (formData.activity != null)
				formData.activity.finish();

			mapCachedFormViews.remove(viewId);
		}
	}

	/**
	 * Forwards one cell's change to the activity. It is ignored when the id is unregistered or no
	 * activity is attached yet. Indexes pass through unchecked.
	 */
	public static void didUpdateValue(long viewId, int groupIndex, int rowIndex) {
		GenericFormData cachedForm = mapCachedFormViews.get(viewId);
		if (cachedForm != null && cachedForm.activity != null)
			cachedForm.activity.didUpdateValue(groupIndex, rowIndex);
	}

	/**
	 * Same lookup as didUpdateValue, but asks the activity to refresh every row.
	 */
	public static void didUpdateAllValues(long viewId) {
		GenericFormData cachedForm = mapCachedFormViews.get(viewId);
		if (cachedForm != null && cachedForm.activity != null)
			cachedForm.activity.didUpdateAllValues();
	}

	/**
	 * Each getter below follows one pattern: an anonymous EngineCall whose callEngine calls the
	 * matching static native method with this form's viewId and the given indexes, and execute()
	 * returns that result.
	 */
	public String getButtonLabel(final int buttonIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetButtonLabel(viewId, buttonIndex);
			}
		}.execute();
	}

	/**
	 * Unboxes the Integer from execute() to an int; getGroupsCount, getRowsCount, getHintType and
	 * getKeyboardType do the same.
	 */
	public int getButtonsCount() {
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return GenericFormData.jniGetButtonsCount(viewId);
			}
		}.execute().intValue();
	}

	public String getGroupFooter(final int groupIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetGroupFooter(viewId, groupIndex);
			}
		}.execute();
	}

	public String getGroupHeader(final int groupIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetGroupHeader(viewId, groupIndex);
			}
		}.execute();
	}

	public int getGroupsCount() {
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return GenericFormData.jniGetGroupsCount(viewId);
			}
		}.execute().intValue();
	}

	public int getHintType(final int groupIndex, final int rowIndex) {
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return GenericFormData.jniGetHintType(viewId, groupIndex, rowIndex);
			}
		}.execute().intValue();
	}

	public String getHint(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetHintAsString(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getValueAsString(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetValueAsString(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	/**
	 * Returns the boxed Integer as it is, unlike getRowsCount and similar getters, so callers
	 * receive the wrapper.
	 */
	public Integer getValueAsInt(final int groupIndex, final int rowIndex) {
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return GenericFormData.jniGetValueAsInt(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	/**
	 * checkForIntegerValue is forwarded to the engine unchanged; its effect is decided natively.
	 */
	public Double getValueAsReal(final int groupIndex, final int rowIndex, final boolean checkForIntegerValue) {
		return new EngineCall<Double>() {
			@Override
			protected Double callEngine() {
				return GenericFormData.jniGetValueAsReal(viewId, groupIndex, rowIndex, checkForIntegerValue);
			}
		}.execute();
	}

	public String getFormattedValue(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetFormattedValue(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getFormattedLowerBoundValue(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetFormattedLowerBoundValue(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getFormattedUpperBoundValue(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetFormattedUpperBoundValue(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getIterationStepAsString(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetIterationStepAsString(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getLowerBoundValueAsString(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetLowerBoundValueAsString(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getUpperBoundValueAsString(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetUpperBoundValueAsString(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getLabel(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetLabel(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public String getDetailedText(final int groupIndex, final int rowIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetDetailedText(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public int getRowsCount(final int groupIndex) {
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return GenericFormData.jniGetRowsCount(viewId, groupIndex);
			}
		}.execute().intValue();
	}

	public int getKeyboardType(final int groupIndex, final int rowIndex) {
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return GenericFormData.jniGetKeyboardType(viewId, groupIndex, rowIndex);
			}
		}.execute().intValue();
	}

	public String getTitle() {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetTitle(viewId);
			}
		}.execute();
	}

	/**
	 * Maps the engine's int to a StatusValueType by ordinal. Values from 0 to length-1 index
	 * values() directly. Anything else, for example -1 or length, falls back to the first constant
	 * instead of raising ArrayIndexOutOfBoundsException.
	 */
	public CachedViewData.StatusValueType getValueType(final int groupIndex, final int rowIndex) {
		return new EngineCall<CachedViewData.StatusValueType>() {
			@Override
			protected CachedViewData.StatusValueType callEngine() {
				int intResult = GenericFormData.jniGetValueType(viewId, groupIndex, rowIndex);
				if (intResult >= 0 && intResult <= CachedViewData.StatusValueType.values().length - 1)
					return CachedViewData.StatusValueType.values()[intResult];

				return CachedViewData.StatusValueType.values()[0];
			}
		}.execute();
	}

	/**
	 * Returns the boxed Boolean; hasHint and isRowEnabled unbox theirs instead.
	 */
	public Boolean isValueBounded(final int groupIndex, final int rowIndex) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniIsValueBounded(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	public boolean hasHint(final int groupIndex, final int rowIndex) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniHasHint(viewId, groupIndex, rowIndex);
			}
		}.execute().booleanValue();
	}

	public boolean isRowEnabled(final int groupIndex, final int rowIndex) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniIsRowEnabled(viewId, groupIndex, rowIndex);
			}
		}.execute().booleanValue();
	}

	public void notifyButtonPressed(final int buttonIndex) {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				GenericFormData.jniNotifyButtonPressed(viewId, buttonIndex);
				return null;
			}
		}.execute();
	}

	public void notifySubmitButtonPressed() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				GenericFormData.jniNotifySubmitButtonPressed(viewId);
				return null;
			}
		}.execute();
	}

	/**
	 * The three didChangeValue overloads send a String, double or int to different native setters
	 * and always return true. The native calls return nothing, so the result carries no success
	 * signal. Java picks the overload by argument type: didChangeValue(0, 1, 5) reaches
	 * jniDidChangeValueAsInt, and didChangeValue(0, 1, 5.0) reaches jniDidChangeValueAsReal.
	 */
	public boolean didChangeValue(final int groupIndex, final int rowIndex, final String newValue) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				GenericFormData.jniDidChangeValue(viewId, groupIndex, rowIndex, newValue);
				return Boolean.TRUE;
			}
		}.execute().booleanValue();
	}

	public boolean didChangeValue(final int groupIndex, final int rowIndex, final double newValue) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				GenericFormData.jniDidChangeValueAsReal(viewId, groupIndex, rowIndex, newValue);
				return Boolean.TRUE;
			}
		}.execute().booleanValue();
	}

	public boolean didChangeValue(final int groupIndex, final int rowIndex, final int newValue) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				GenericFormData.jniDidChangeValueAsInt(viewId, groupIndex, rowIndex, newValue);
				return Boolean.TRUE;
			}
		}.execute().booleanValue();
	}

	/**
	 * Lets the engine accept or reject text for a cell, using the same group and row addressing as
	 * the setters.
	 */
	public boolean checkIsValueAllowed(final int groupIndex, final int rowIndex, final String valueToCheck) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniCheckIsValueAllowed(viewId, groupIndex, rowIndex, valueToCheck);
			}
		}.execute().booleanValue();
	}

	/**
	 * Drops the registry entry before telling the engine. Any didUpdateValue or release callback
	 * for this id that runs afterwards finds no entry and does nothing. The activity is not
	 * finished here.
	 */
	public void notifyCloseView() {
		mapCachedFormViews.remove(this.viewId);
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				GenericFormData.jniNotifyCloseView(viewId);
				return null;
			}
		}.execute();
	}

	/**
	 * Removes only the registry entry; unlike notifyCloseView, it does not notify the engine.
	 */
	public void unregister() {
		mapCachedFormViews.remove(this.viewId);
	}

	/**
	 * Reads the activity through the registry rather than this instance's field. It returns null
	 * once the id is unregistered, and returns the newer instance's activity if another object has
	 * re-registered the same id.
	 */
	public GEMGenericFormActivity getView() {
		GenericFormData cachedForm = mapCachedFormViews.get(viewId);
		if (cachedForm != null)
			return cachedForm.activity;

		return null;
	}

	/**
	 * Converts the primitive result to the matching Boolean constant, reporting whether the engine
	 * handled the button.
	 */
	public Boolean onHardwareButtonPressed(final int buttonId) {
		return new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniOnHardwareButtonPressed(viewId, buttonId) ? Boolean.TRUE
						: Boolean.FALSE;
			}
		}.execute();
	}


	/**
	 * The three JNICallback_ methods always post to the UI handler, even when already on the UI
	 * thread, so the work runs on a later looper pass. As a result, the registry and activity are
	 * touched only on the UI thread.
	 */
	private static void JNICallback_releaseGenericForm(final long viewId) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				releaseGenericForm(viewId);
			}
		});
	}

	private static void JNICallback_didUpdateValue(final long viewId, final int groupIndex,
			final int rowIndex) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				didUpdateValue(viewId, groupIndex, rowIndex);
			}
		});
	}

	private static void JNICallback_didUpdateAllValues(final long viewId) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				didUpdateAllValues(viewId);
			}
		});
	}

	/**
	 * Uses the same ordinal mapping and first-constant fallback as getValueType, applied to the
	 * form's style.
	 */
	public UIGenericViewData.TViewStyle getFormStyleType() {
		return new EngineCall<UIGenericViewData.TViewStyle>() {
			@Override
			protected UIGenericViewData.TViewStyle callEngine() {
				int intResult = GenericFormData.jniGetFormStyleType(viewId);
				if (intResult >= 0 && intResult <= UIGenericViewData.TViewStyle.values().length - 1)
					return UIGenericViewData.TViewStyle.values()[intResult];

				return UIGenericViewData.TViewStyle.values()[0];
			}
		}.execute();
	}

	/**
	 * A null result from execute() is treated as false, here and in hasContentImage,
	 * hasStatusImage, isGenericFormScrollListWithMoveAction and hasForwardIndicator.
	 */
	public boolean getViewStatusValueAsBoolean(final int groupIndex, final int rowIndex) {
		Boolean retVal = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniGetViewStatusValueAsBoolean(viewId, groupIndex, rowIndex);
			}
		}.execute();

		return retVal != null ? retVal.booleanValue() : false;
	}

	/**
	 * Sends the row's new boolean status value to the engine; nothing is returned or cached on the
	 * Java side.
	 */
	public void onViewStatusValueChanged(final int groupIndex, final int rowIndex,
			final boolean newValue) {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				GenericFormData.jniOnViewStatusValueChanged(viewId, groupIndex, rowIndex, newValue);
				return null;
			}
		}.execute();
	}

	public boolean hasContentImage(final int groupIndex, final int rowIndex) {
		Boolean retVal = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniHasContentImage(viewId, groupIndex, rowIndex);
			}
		}.execute();

		return retVal != null ? retVal.booleanValue() : false;
	}

	/**
	 * Requests a square image of genericIcon.size per side and decodes the returned bytes into a
	 * Bitmap of the same width and height. size is a final local, so the native request and
	 * createBitmap use one value.
	 */
	public Bitmap getContentImage(int groupIndex, int rowIndex) {
		final int size = UIUtils.IconSizes.genericIcon.size;
		byte[] encodedImage = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return GenericFormData.jniGetContentImage(viewId, groupIndex, rowIndex, size, size);
			}
		}.execute();

		return UIUtils.createBitmap(encodedImage, size, size);
	}

	public boolean hasStatusImage(final int groupIndex, final int rowIndex) {
		Boolean retVal = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniHasStatusImage(viewId, groupIndex, rowIndex);
			}
		}.execute();

		return retVal != null ? retVal.booleanValue() : false;
	}

	/**
	 * Same flow as getContentImage, but for the row's status image.
	 */
	public Bitmap getStatusImage(int groupIndex, int rowIndex) {
		final int size = UIUtils.IconSizes.genericIcon.size;
		byte[] encodedImage = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return GenericFormData.jniGetStatusImage(viewId, groupIndex, rowIndex, size, size);
			}
		}.execute();

		return UIUtils.createBitmap(encodedImage, size, size);
	}

	/**
	 * Reports a chosen item action to the engine, passing the source and destination cells as
	 * separate group and row pairs plus the action index, all unchanged.
	 */
	public void didChooseAction(final int sourceGroupIndex, final int sourceRowIndex,
			final int destinationGroupIndex, final int destinationRowIndex, final int actionIndex) {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				GenericFormData.jniDidChooseAction(viewId, sourceGroupIndex, sourceRowIndex, destinationGroupIndex, destinationRowIndex, actionIndex);
				return null;
			}
		}.execute();
	}

	/**
	 * Returns the boxed Integer count as it is; the index range for getItemAction and
	 * getItemActionLabel is decided by the engine.
	 */
	public Integer getItemActionsCount(final int groupIndex, final int rowIndex) {
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return GenericFormData.jniGetItemActionsCount(viewId, groupIndex, rowIndex);
			}
		}.execute();
	}

	/**
	 * Maps the engine's int to TItemActions by ordinal. Any value outside 0 to length-1 yields
	 * IANoAction, unlike getValueType, which falls back to the first constant.
	 */
	public UIGenericViewData.TItemActions getItemAction(final int groupIndex, final int rowIndex, final int actionIndex) {
		return new EngineCall<UIGenericViewData.TItemActions>() {
			@Override
			protected UIGenericViewData.TItemActions callEngine() {
				int intResult = GenericFormData.jniGetItemAction(viewId, groupIndex, rowIndex, actionIndex);
				if (intResult >= 0 && intResult < UIGenericViewData.TItemActions.values().length)
					return UIGenericViewData.TItemActions.values()[intResult];

				return UIGenericViewData.TItemActions.IANoAction;
			}
		}.execute();
	}

	public String getItemActionLabel(final int groupIndex, final int rowIndex, final int actionIndex) {
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return GenericFormData.jniGetItemActionLabel(viewId, groupIndex, rowIndex, actionIndex);
			}
		}.execute();
	}

	/**
	 * Takes the id as a parameter instead of using the field, so createView can query the engine
	 * for any view id; the instance's own viewId is not consulted.
	 */
	public boolean isGenericFormScrollListWithMoveAction(final long viewId) {
		Boolean retObj = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniIsGenericFormScrollListWithMoveAction(viewId);
			}
		}.execute();

		return retObj != null ? retObj.booleanValue() : false;
	}

	public boolean hasForwardIndicator(final int groupIndex, final int rowIndex) {
		Boolean retVal = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return GenericFormData.jniHasForwardIndicator(viewId, groupIndex, rowIndex);
			}
		}.execute();

		return retVal != null ? retVal.booleanValue() : false;
	}

	// Native methods
	public static native boolean jniCheckIsValueAllowed(long viewId, int groupIndex, int rowIndex,
			String valueToCheck);
	public static native void jniDidChangeValue(long viewId, int groupIndex, int rowIndex,
			String newValue);
	public static native void jniDidChangeValueAsReal(long viewId, int groupIndex, int rowIndex,
			double newValue);
	public static native void jniDidChangeValueAsInt(long viewId, int groupIndex, int rowIndex,
			int newValue);
	public static native String jniGetButtonLabel(long viewId, int buttonIndex);
	public static native int jniGetButtonsCount(long viewId);
	public static native String jniGetDetailedText(long viewId, int groupIndex, int rowIndex);
	public static native String jniGetFormattedLowerBoundValue(long viewId, int groupIndex,
			int rowIndex);
	public static native String jniGetFormattedUpperBoundValue(long viewId, int groupIndex,
			int rowIndex);
	public static native String jniGetFormattedValue(long viewId, int groupIndex, int rowIndex);
	public static native String jniGetGroupFooter(long viewId, int groupIndex);
	public static native String jniGetGroupHeader(long viewId, int groupIndex);
	public static native int jniGetGroupsCount(long viewId);
	public static native String jniGetHintAsString(long viewId, int groupIndex, int rowIndex);
	public static native int jniGetHintType(long viewId, int groupIndex, int rowIndex);
	public static native String jniGetIterationStepAsString(long viewId, int groupIndex, int rowIndex);
	public static native String jniGetLabel(long viewId, int groupIndex, int rowIndex);
	public static native int jniGetKeyboardType(long viewId, int groupIndex, int rowIndex);
	public static native String jniGetLowerBoundValueAsString(long viewId, int groupIndex,
			int rowIndex);
	public static native int jniGetRowsCount(long viewId, int groupIndex);
	public static native String jniGetTitle(long viewId);
	public static native String jniGetUpperBoundValueAsString(long viewId, int groupIndex,
			int rowIndex);
	public static native int jniGetValueAsInt(long viewId, int groupIndex, int rowIndex);
	public static native double jniGetValueAsReal(long viewId, int groupIndex, int rowIndex,
			boolean checkForIntegerValue);
	public static native String jniGetValueAsString(long viewId, int groupIndex, int rowIndex);
	public static native int jniGetValueType(long viewId, int groupIndex, int rowIndex);
	public static native boolean jniHasContentImage(long viewId, int groupIndex, int rowIndex);
	public static native boolean jniHasForwardIndicator(long viewId, int groupIndex, int rowIndex);
	public static native boolean jniHasStatusImage(long viewId, int groupIndex, int rowIndex);
	public static native boolean jniHasHint(long viewId, int groupIndex, int rowIndex);
	public static native boolean jniIsValueBounded(long viewId, int groupIndex, int rowIndex);
	public static native boolean jniIsRowEnabled(long viewId, int groupIndex, int rowIndex);
	public static native void jniNotifyButtonPressed(long viewId, int buttonIndex);
	public static native void jniNotifyCloseView(long viewId);
	public static native void jniNotifySubmitButtonPressed(long viewId);
	public static native boolean jniOnHardwareButtonPressed(long viewId, int buttonId);
	public static native boolean jniGetViewStatusValueAsBoolean(long viewId, int groupIndex,
			int rowIndex);
	public static native void jniOnViewStatusValueChanged(long viewId, int groupIndex, int rowIndex,
			boolean newValue);
	public static native int jniGetFormStyleType(long viewId);
	/**
	 * iconWidth and iconHeight both receive genericIcon.size from this class, so the requested
	 * image is square.
	 */
	public static native byte[] jniGetContentImage(long viewId, int groupIndex, int rowIndex, int iconWidth, int iconHeight);
	public static native byte[] jniGetStatusImage(long viewId, int groupIndex, int rowIndex, int iconWidth, int iconHeight);
	public static native void jniDidChooseAction(long viewId, int sourceGroupIndex, int sourceRowIndex,
			int destinationGroupIndex, int destinationRowIndex, int actionIndex);
	public static native int jniGetItemActionsCount(long viewId, int groupIndex, int rowIndex);
	public static native int jniGetItemAction(long viewId, int groupIndex, int rowIndex,
			int actionIndex);
	public static native String jniGetItemActionLabel(long viewId, int groupIndex, int rowIndex,
			int actionIndex);
	/**
	 * createView passes a form's view id here, the same id used for every other native call.
	 */
	public static native boolean jniIsGenericFormScrollListWithMoveAction(long listViewId);
}
