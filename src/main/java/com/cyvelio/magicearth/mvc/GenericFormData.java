/*
 * Lets Android UI code read and drive a form whose contents live in native engine code, with each
 * form addressed by a long view id. The engine calls createView, which builds a GenericFormData
 * for the id and asks the engine whether the form is a scroll list with a move action. Based on
 * that answer it hands an intent for either a list or a plain form activity to GenericViewsManager
 * on the UI thread. Each instance getter or notifier wraps one static native method in an
 * EngineCall, passing the instance's view id plus group, row, button or action indexes, and
 * returns what execute gives back. Update and release callbacks from the engine are always posted
 * to the UI handler and reach only the static activity field. Updates are passed on only when
 * their id matches the most recently constructed view.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.EngineCall;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.mvc.genericformlist.GenericFormListActivity;
import com.cyvelio.magicearth.util.UIUtils;

/**
 * Java-side bridge for a generic form owned by the engine. Each getter or notifier passes the view
 * id its instance was built with to a native call, wrapped in an EngineCall. The activity (the one
 * set last) and the id that the update callbacks are matched against (the view built last) are
 * static.
 */
public class GenericFormData {

    /**
     * The view constructed last, replaced by each constructor call. The update callbacks pass on
     * only its updates.
     */
    private static long lastViewId;
    /** The view this instance was built for; every instance method queries it. */
    private long viewId;
    /**
     * Shared by every instance: setActivity replaces it, releaseGenericForm finishes it, and
     * didUpdateValue and didUpdateAllValues forward to it. Each of those checks for null first, so
     * updates that arrive before any activity is set are dropped.
     */
    private static R66GenericFormActivity activity;

    // called from engine
    private static void createView(final long activityId, final long viewId) {
        // Building the intent and calling display both happen inside this runnable, so they run on
        // the UI thread whether it is executed inline or posted.
        Runnable run = new Runnable(){
            @Override
            public void run() {
                Intent i;
                // Constructing the data object here makes the new view the last one before the
                // activity is started.
                GenericFormData data = new GenericFormData(viewId);
                // The argument is the id passed in, which here equals data's own id, so the
                // shadowing parameter and the field agree. A true answer routes to
                // GenericFormListActivity; false, or a null result mapped to false, routes to
                // GenericFormActivity.
                if (data.isGenericFormScrollListWithMoveAction(viewId)) {
                    i = new Intent(Native.getTopActivity(), GenericFormListActivity.class);
                }
                else {
                    i = new Intent(Native.getTopActivity(), GenericFormActivity.class);
                }

                // The started activity finds both ids under these exact keys, so any code reading
                // them must use the same strings.
                i.putExtra("r66.viewId", viewId);
                i.putExtra("r66.activityId", activityId);
                // The intent is marked to start in a new task and is then passed to
                // GenericViewsManager.display rather than started directly here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GenericViewsManager.getInstance().display(i);
            }
        };

        // Compares the thread ids of the caller and of the looper behind the UI handler. On the UI
        // thread the runnable runs at once and the method returns; from any other thread it is
        // queued. Running inline avoids deferring the view until after the current UI message when
        // the engine already calls from the UI thread.
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            run.run();
            return;
        }

        uiHandler.post(run);
    }

    /**
     * Also makes this view the last one, which the update callbacks are matched against.
     */
    public GenericFormData(long id) {
        viewId = id;
        lastViewId = id;
    }

    /**
     * Static, so it reports lastViewId, the most recently constructed view, not the id of any
     * particular instance. The update callbacks filter against this value.
     */
    public static long getViewId() {
        return lastViewId;
    }

    /**
     * An instance method that writes the static field, so whichever instance calls it last sets
     * the activity for all instances and for the static callbacks.
     */
    public void setActivity(R66GenericFormActivity a) {
        activity = a;
    }

    /**
     * Finishes the activity set last, if any; with none set it does nothing.
     */
    public static void releaseGenericForm() {
        if (activity != null) activity.finish();
    }

    /**
     * Private and not called from Java in this class, so keep its name and empty parameter list as
     * they are for the code that reaches it from outside.
     */
    private static void JNICallback_releaseGenericForm()
    {
        // Always posts, even when already on the UI thread, unlike createView, so the finish
        // happens after the current UI message completes. It carries no view id and so does no
        // lastViewId check.
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGenericForm();
            }
        });
    }

    /**
     * Forwards one changed row, by group and row id, to the current activity; with no activity the
     * update has no effect.
     */
    public static void didUpdateValue(final int groupID, final int rowID){
        if (activity != null) {
            activity.didUpdateValue(groupID, rowID);
        }
    }

    /**
     * The id is compared inside the posted runnable, so it is checked against lastViewId as it
     * stands when the runnable runs, not when the engine called. For example, if the engine
     * reports a change for view 5 and a new GenericFormData(7) is built before the post runs,
     * getViewId returns 7 and the update is ignored.
     */
    private static void JNICallback_didUpdateValue(final long viewId, final int groupID, final int rowID)
    {
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getViewId() == viewId) {
                    GenericFormData.didUpdateValue(groupID, rowID);
                }
            }
        });
    }

    /**
     * Asks the current activity to refresh every value; with a null activity nothing happens.
     */
    public static void didUpdateAllValues(){
        if (activity != null) {
            activity.didUpdateAllValues();
        }
    }

    /**
     * Same delayed filter as JNICallback_didUpdateValue: the update reaches the activity only if
     * viewId still equals lastViewId when the posted runnable runs.
     */
    private static void JNICallback_didUpdateAllValues(final long viewId){
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getViewId() == viewId) {
                    GenericFormData.didUpdateAllValues();
                }
            }
        });
    }

    /**
     * Every getter and notifier from here on follows one pattern: an anonymous EngineCall whose
     * callEngine makes a single native call with this instance's viewId, and whose execute result
     * is returned. The index is passed along without a range check on the Java side.
     */
    public String getButtonLabel(final int index){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetButtonLabel(viewId, index);
            }
        };
        return r.execute();
    }

    public int getButtonsCount(){

        EngineCall<Integer> r = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetButtonsCount(viewId);
            }
        };

        return r.execute();
    }

    /**
     * Group ids go straight to the engine; getGroupsCount reports how many groups the engine has
     * for this view.
     */
    public String getGroupFooter(final int id){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetGroupFooter(viewId, id);
            }
        };
        return r.execute();
    }

    public String getGroupHeader(final int id){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetGroupHeader(viewId, id);
            }
        };
        return r.execute();
    }

    public int getGroupsCount(){
        EngineCall<Integer> r = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetGroupsCount(viewId);
            }
        };
        return r.execute();
    }

    /**
     * Declaration order fixes the ordinals, KTNormal 0 through KTUri 7, so inserting or reordering
     * constants changes which constant any ordinal-based lookup yields.
     */
    public enum TKeyboardType {
        KTNormal,
        KTIntNumber,
        KTFPNumber,
        KTEMail,
        KTSearch,
        KTSearchCoordinates,
        KTPhoneNumber,
        KTUri
    }

    /**
     * Returns the engine's raw integer code for the hint; no enum conversion happens here, unlike
     * getValueType.
     */
    public int getHintType(final int groupId, final int rowId){
        EngineCall<Integer> r = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetHintType(viewId, groupId, rowId);
            }
        };
        return r.execute();
    }
    /**
     * Reads the hint text through jniGetHintAsString; hasHint is the separate query for whether a
     * row has a hint at all.
     */
    public String getHint(final int groupId, final int rowId){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetHintAsString(viewId, groupId, rowId);
            }
        };
        return r.execute();
    }

    public String getValueAsString(final int groupId, final int rowId){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetValueAsString(viewId, groupId, rowId);
            }
        };
        return r.execute();
    }

    /**
     * Returns the boxed Integer from execute, whereas getRowsCount and getKeyboardType return int.
     */
    public Integer getValueAsInt(final int groupId, final int rowId){
        EngineCall<Integer> r = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetValueAsInt(viewId, groupId, rowId);
            }
        };
        return r.execute();
    }

    /**
     * considerIterationStep goes to the native parameter declared as forPickerWheel; the flag is
     * only passed along and has no Java-side effect.
     */
    public Double getValueAsReal(final int groupId, final int rowId, final boolean considerIterationStep){
        EngineCall<Double> r = new EngineCall<Double>() {
            @Override
            protected Double callEngine() {
                return jniGetValueAsReal(viewId, groupId, rowId, considerIterationStep);
            }
        };
        return r.execute();
    }

    /**
     * Value, lower bound and upper bound in formatted form each come from a separate native call;
     * the AsString variants below are distinct native entry points.
     */
    public String getFormattedValue(final int groupId, final int rowId){

        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetFormattedValue(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }
    public String getFormattedLowerBoundValue(final int groupId, final int rowId){

        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetFormattedLowerBoundValue(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    public String getFormattedUpperBoundValue(final int groupId, final int rowId){

        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetFormattedUpperBoundValue(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    /**
     * Step, lower bound and upper bound as strings each take one native call, addressed by the
     * same group and row ids.
     */
    public String getIterationStepAsString(final int groupId, final int rowId){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetIterationStepAsString(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }
    public String getLowerBoundValueAsString(final int groupId, final int rowId){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetLowerBoundValueAsString(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    public String getUpperBoundValueAsString(final int groupId, final int rowId){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetUpperBoundValueAsString(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }


    public String getLabel(final int groupId, final int rowId){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetLabel(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    public String getDetailedText(final int groupId, final int rowId){
        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetDetailedText(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    /**
     * Rows are counted per group, so a group id and a row id together address one cell in every
     * per-row call.
     */
    public int getRowsCount(final int groupId){

        EngineCall<Integer> r = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {

                return jniGetRowsCount(viewId, groupId);
            }
        };

        return r.execute();
    }

    /**
     * Returns the engine's integer as it is; nothing here converts it to TKeyboardType.
     */
    public int getKeyboardType(final int groupId, final int rowId){

        EngineCall<Integer> r = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {

                return jniGetKeyboardType(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    /**
     * Form title, queried with the view id alone, with no group or row.
     */
    public String getTitle(){

        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetTitle(viewId);
            }
        };

        return r.execute();
    }

    public CachedViewData.StatusValueType getValueType(final int groupId, final int rowId) {

        EngineCall<CachedViewData.StatusValueType> r = new EngineCall<CachedViewData.StatusValueType>() {
            @Override
            protected CachedViewData.StatusValueType callEngine() {
                int valueType = jniGetValueType(viewId, groupId, rowId);

                // Any code outside the enum's index range is replaced by 0, so an unknown code
                // gives the first StatusValueType constant instead of throwing
                // ArrayIndexOutOfBoundsException. For example, -1 becomes 0, and so does a code
                // equal to values().length.
                if (valueType < 0 || valueType > CachedViewData.StatusValueType.values().length - 1) valueType = 0;
                return CachedViewData.StatusValueType.values()[valueType];
            }
        };

        return r.execute();
    }

    /**
     * Returns a boxed Boolean, whereas hasHint and isRowEnabled unbox to boolean.
     */
    public Boolean isValueBounded(final int groupId, final int rowId) {
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {

                return jniIsValueBounded(viewId, groupId, rowId);
            }
        };
        return r.execute();
    }

    public boolean hasHint(final int groupId, final int rowId) {

        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {

                return jniHasHint(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    public boolean isRowEnabled(final int groupId, final int rowId) {
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {

                return jniIsRowEnabled(viewId, groupId, rowId);
            }
        };

        return r.execute();
    }

    /**
     * Notifiers return nothing: callEngine makes the native call and yields null to satisfy the
     * Void type.
     */
    public void notifyButtonPressed(final int buttonIndex) {
        EngineCall<Void> r = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyButtonPressed(viewId, buttonIndex);
                return null;
            }
        };

        r.execute();
    }

    /**
     * Uses its own native entry, separate from notifyButtonPressed and its button index.
     */
    public void notifySubmitButtonPressed() {

        EngineCall<Void> r = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifySubmitButtonPressed(viewId);
                return null;
            }
        };

        r.execute();
    }

    /**
     * callEngine always yields true after the native call, so the return carries no verdict from
     * the engine; checkIsValueAllowed is the call that asks the engine whether a value is
     * acceptable.
     */
    public boolean didChangeValue(final int groupId, final int rowId, final String newValue) {
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                jniDidChangeValue(viewId, groupId, rowId, newValue);

                return true;
            }
        };

        return r.execute();
    }

    /**
     * Java picks the overload from the static type of newValue: a String goes to
     * jniDidChangeValue, a double here to jniDidChangeValueAsReal, and an int to
     * jniDidChangeValueAsInt. A float or long argument widens to this double overload.
     */
    public boolean didChangeValue(final int groupId, final int rowId, final double newValue){
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                jniDidChangeValueAsReal(viewId, groupId, rowId, newValue);

                return true;
            }
        };
        return r.execute();
    }

    /**
     * Chosen for int arguments, for example didChangeValue(0, 2, 5) sends 5 through
     * jniDidChangeValueAsInt; like the other overloads its callEngine always yields true.
     */
    public boolean didChangeValue(final int groupId, final int rowId, final int newValue){
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                jniDidChangeValueAsInt(viewId, groupId, rowId, newValue);

                return true;
            }
        };
        return r.execute();
    }

    /**
     * The one change-related call whose answer comes from the engine: it passes the candidate
     * string and returns the engine's boolean.
     */
    public boolean checkIsValueAllowed(final int groupId, final int rowId, final String newValue) {

        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {

                return jniCheckIsValueAllowed(viewId, groupId, rowId, newValue);
            }
        };

        return r.execute();
    }

    /**
     * Only tells the engine that the view is closing; finishing the activity is done separately by
     * releaseGenericForm.
     */
    public void notifyCloseView() {

        EngineCall<Void> r = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(viewId);

                return null;
            }
        };

        r.execute();
    }

    public Boolean onHardwareButtonPressed(final int hwButton) {
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                // The primitive result is mapped to the shared Boolean constants, and the method
                // returns a Boolean rather than a boolean.
                return jniOnHardwareButtonPressed(viewId, hwButton) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return r.execute();
    }

    public UIGenericViewData.TViewStyle getFormStyleType()
    {
        EngineCall<UIGenericViewData.TViewStyle> r = new EngineCall<UIGenericViewData.TViewStyle>() {
            @Override
            protected UIGenericViewData.TViewStyle callEngine() {
                int viewStyle = jniGetFormStyleType(viewId);

                // Same clamping as getValueType: a style code below 0 or past the last TViewStyle
                // constant becomes 0, the first constant.
                if (viewStyle < 0 || viewStyle > UIGenericViewData.TViewStyle.values().length - 1) viewStyle = 0;
                return UIGenericViewData.TViewStyle.values()[viewStyle];
            }
        };

        return r.execute();
    }

    public boolean getViewStatusValueAsBoolean(final int groupId, final int rowId) {

        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniGetViewStatusValueAsBoolean(viewId, groupId, rowId) ;
            }
        };

        // A null from execute becomes false here, so callers always get a primitive;
        // hasContentImage, hasStatusImage and isGenericFormScrollListWithMoveAction use the same
        // guard.
        Boolean retVal = r.execute();
        return retVal != null ? retVal.booleanValue() : false;
    }

    /**
     * Pushes a toggled boolean for one row to the engine; getViewStatusValueAsBoolean reads it
     * back.
     */
    public void onViewStatusValueChanged(final int groupId, final int rowId, final boolean boolValue) {

        EngineCall<Void> r = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {

                jniOnViewStatusValueChanged(viewId, groupId, rowId, boolValue);

                return null;
            }
        };

        r.execute();
    }

    public boolean hasContentImage(final int groupId, final int rowId) {
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniHasContentImage(viewId, groupId, rowId) ;
            }
        };

        Boolean retVal = r.execute();
        return retVal != null ? retVal.booleanValue() : false;
    }

    public Bitmap getContentImage(final int groupId, final int rowId) {
        // One size is used for both width and height, both when asking the engine for pixels and
        // when building the Bitmap, so the bytes are read at the same dimensions they were
        // requested at.
        final int sz = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> r = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetContentImage(viewId, groupId, rowId, sz, sz) ;
            }
        };

        // The raw bytes and the same size go to UIUtils.createBitmap, which builds the returned
        // Bitmap.
        byte[] img = r.execute();
        return UIUtils.createBitmap(img, sz, sz);
    }

    public boolean hasStatusImage(final int groupId, final int rowId) {
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniHasStatusImage(viewId, groupId, rowId) ;
            }
        };

        Boolean retVal = r.execute();
        return retVal != null ? retVal.booleanValue() : false;
    }

    /**
     * Same scheme as getContentImage: the generic icon size is requested from the engine and
     * reused for the Bitmap.
     */
    public Bitmap getStatusImage(final int groupId, final int rowId) {
        final int sz = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> r = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetStatusImage(viewId, groupId, rowId, sz, sz) ;
            }
        };

        byte[] img = r.execute();
        return UIUtils.createBitmap(img, sz, sz);
    }

    /**
     * Passes a source cell, a destination cell and the chosen action index to the engine in that
     * order; all five ints go through unchanged.
     */
    public void didChooseAction(final int sourceGroupId, final int sourceRowId,
                                final int destinationGroupId, final int destinationRowId,
                                final int actionIndex) {

        EngineCall<Void> r = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidChooseAction(viewId, sourceGroupId, sourceRowId, destinationGroupId, destinationRowId, actionIndex) ;

                return null;
            }
        };

        r.execute();
    }

    /**
     * Returns the boxed Integer from execute; actionIndex values used with getItemAction and
     * getItemActionLabel are passed to the engine without a Java-side range check.
     */
    public Integer getItemActionsCount(final int groupId, final int rowId) {
        EngineCall<Integer> r = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {

                return jniGetItemActionsCount(viewId, groupId, rowId);
            }
        };
        return r.execute();
    }

    public UIGenericViewData.TItemActions getItemAction(final int groupId, final int rowId, final int actionIndex) {
        EngineCall<UIGenericViewData.TItemActions> r = new EngineCall<UIGenericViewData.TItemActions>() {
            @Override
            protected UIGenericViewData.TItemActions callEngine() {
                int action = jniGetItemAction(viewId, groupId, rowId, actionIndex);

                // Out-of-range codes map to IANoAction instead of to the first constant, unlike
                // getValueType and getFormStyleType. For example, a code of -1, or one equal to
                // values().length, yields IANoAction.
                if (action < 0 || action >= UIGenericViewData.TItemActions.values().length) {
                    return UIGenericViewData.TItemActions.IANoAction;
                }

                return UIGenericViewData.TItemActions.values()[action];
            }
        };

        return r.execute();
    }

    public String getItemActionLabel(final int groupId, final int rowId, final int actionIndex) {

        EngineCall<String> r = new EngineCall<String>() {
            @Override
            protected String callEngine() {

                return jniGetItemActionLabel(viewId, groupId, rowId, actionIndex);
            }
        };

        return r.execute();
    }

    /**
     * The parameter shadows the viewId field, so this checks the given view, not necessarily the
     * one this instance was built for.
     */
    public boolean isGenericFormScrollListWithMoveAction(final long viewId) {
        EngineCall<Boolean> r = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {

                return jniIsGenericFormScrollListWithMoveAction(viewId);
            }
        };

        // A null from execute is turned into false, which sends createView to GenericFormActivity.
        Boolean retVal = r.execute();
        return retVal != null ? retVal.booleanValue() : false;
    }


    /**
     * All native methods are static and take the view id first. Renaming one, changing a parameter
     * type or moving the class changes the JNI symbol the runtime looks up, so the native library
     * must change in step.
     */
    public static native String jniGetButtonLabel(long viewId, int index);
    public static native int jniGetButtonsCount(long viewId);
    public static native String jniGetGroupFooter(long viewId, int id);
    public static native String jniGetGroupHeader(long viewId, int id);
    public static native int jniGetGroupsCount(long viewId);
    public static native int jniGetHintType(long viewId, int groupId, int rowId);
    public static native String jniGetHintAsString(long viewId, int groupId, int rowId);
    public static native String jniGetValueAsString(long viewId, int groupId, int rowId);
    public static native int jniGetValueAsInt(long viewId, int groupId, int rowId);
    /**
     * forPickerWheel is the native-side name for what getValueAsReal calls considerIterationStep.
     */
    public static native double jniGetValueAsReal(long viewId, int groupId, int rowId, boolean forPickerWheel);
    public static native String jniGetFormattedValue(long viewId, int groupID, int rowID);
    public static native String jniGetFormattedLowerBoundValue(long viewId, int groupID, int rowID);
    public static native String jniGetFormattedUpperBoundValue(long viewId, int groupID, int rowID);
    public static native String jniGetIterationStepAsString(long viewId, int groupID, int rowID);
    public static native String jniGetLowerBoundValueAsString(long viewId, int groupID, int rowID);
    public static native String jniGetUpperBoundValueAsString(long viewId, int groupID, int rowID);
    public static native String jniGetLabel(long viewId, int groupId, int rowId);
    public static native String jniGetDetailedText(long viewId, int groupId, int rowId);
    public static native int jniGetRowsCount(long viewId, int groupId);
    public static native int jniGetKeyboardType(long viewId, int groupId, int rowId);
    public static native String jniGetTitle(long viewId);
    public native static int jniGetValueType(long viewId, int groupId, int rowId);
    public static native boolean jniIsValueBounded(long viewId, int groupId, int rowID);
    public static native boolean jniHasHint(long viewId, int groupId, int rowId);
    public static native boolean jniIsRowEnabled(long viewId, int groupId, int rowID);
    public static native void jniNotifyButtonPressed(long viewId, int buttonIndex);
    public static native void jniNotifySubmitButtonPressed(long viewId);
    public static native void jniDidChangeValue(long viewId, int groupId, int rowID, String newValue);
    public static native void jniDidChangeValueAsReal(long viewId, int groupId, int rowID, double newValue);
    public static native void jniDidChangeValueAsInt(long viewId, int groupId, int rowID, int newValue);
    public static native boolean jniCheckIsValueAllowed(long viewId, int groupId, int rowID, String newValue);
    public static native void jniNotifyCloseView(long viewId);
    public static native boolean jniOnHardwareButtonPressed(long viewId, int hwButton);
    public static native int jniGetFormStyleType(long viewId);
    public static native boolean jniGetViewStatusValueAsBoolean(long viewId, int groupId, int rowID);
    public static native void jniOnViewStatusValueChanged(long viewId, int groupId, int rowID, boolean boolValue);

    public static native boolean jniHasContentImage(long viewId, int groupId, int rowID);
    /**
     * sizeX and sizeY receive the same icon size from the Java side, for both the content and
     * status images.
     */
    public static native byte[] jniGetContentImage(long viewId, int groupId, int rowID, int sizeX, int sizeY);
    public static native boolean jniHasStatusImage(long viewId, int groupId, int rowID);
    public static native byte[] jniGetStatusImage(long viewId, int groupId, int rowID, int sizeX, int sizeY);

    public static native void jniDidChooseAction(long viewId, int sourceGroupId, int sourceRowId, int destinationGroupId, int destinationRowId, int actionIndex);
    public static native int jniGetItemActionsCount(long viewId, int groupId, int rowId);
    public static native int jniGetItemAction(long viewId, int groupId, int rowId, int actionIndex);
    public static native String jniGetItemActionLabel(long viewId, int groupId, int rowId, int actionIndex);

    /**
     * Takes the view id as an argument rather than an instance field, as every native method here
     * does; createView passes the id of the view it is opening.
     */
    public static native boolean jniIsGenericFormScrollListWithMoveAction(long viewId);

}
