/*
 * Bridges a native-engine public transport time view, identified by viewId, to an Android
 * activity. The private static createView launches PublicTransportTimeActivity on the UI thread,
 * and releasePublicTransportTimeView finishes the one stored in a static map keyed by view id.
 * Register, unregister and getView manage that map. Each instance getter or setter wraps one
 * native call in an EngineCall and executes it, substituting defaults where the result may be null
 * or out of range.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.content.Intent;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;

import java.util.HashMap;

public class PublicTransportTimeViewData {
    private long viewId;
    /**
     * Static and shared across all instances, so it holds one activity per view id. Registering
     * twice for the same id replaces the earlier activity.
     */
    private static HashMap<Long, PublicTransportTimeActivity> publicTransportTimeActivitiesMap = new HashMap<Long, PublicTransportTimeActivity>();

    public long getViewId() {
        return viewId;
    }

    public static native int jniGetViewOpenStyle(long viewId);

    public PublicTransportTimeViewData(long viewId) {
        this.viewId = viewId;
    }

    /**
     * Builds the intent from the current top activity and hands it to GenericViewsManager for
     * display. NEW_TASK is added because the launch is not tied to a calling activity's task. Any
     * reader of these extras must use the exact keys "gem.viewId" and "gem.activityId".
     */
    private static void createView(final long activityId, final long fViewId) {
        AppUtils.runOnUIThread(new Runnable() {
            public void run() {
                Activity topActivity = Native.getTopActivity();
                Intent i = new Intent(topActivity, PublicTransportTimeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("gem.viewId", fViewId);
                i.putExtra("gem.activityId", activityId);
                GenericViewsManager.getInstance().display(i);
            }
        });
    }

    /**
     * Stores the activity under this instance's viewId, which is the key getView and
     * releasePublicTransportTimeView later look up.
     */
    public void registerPublicTransportTimeActivity(PublicTransportTimeActivity aActivity) {
        publicTransportTimeActivitiesMap.put(viewId, aActivity);
    }

    /**
     * Removes by the given id rather than this instance's viewId, so it can drop any view's entry.
     */
    public void unregisterPublicTransportTimeActivity(long aViewId) {
        publicTransportTimeActivitiesMap.remove(aViewId);
    }

    public PublicTransportTimeActivity getView() {
        return publicTransportTimeActivitiesMap.get(viewId);
    }

    /**
     * The lookup happens inside the runnable, so it sees whatever is registered when the UI thread
     * runs it. The activity is finished only if present and not already finishing. The map entry
     * itself stays until unregister is called.
     */
    private static void releasePublicTransportTimeView(final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            public void run() {
                PublicTransportTimeActivity dlg = publicTransportTimeActivitiesMap.get(viewId);
                if (dlg != null)
                    if (!dlg.isFinishing())
                        dlg.finish();
            }
        });
    }

    public static native int jniGetItemsCount(long viewId);

    public int getItemsCount() {
        EngineCall<Integer> ec = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetItemsCount(getViewId());
            }
        };
        // The result is checked for null, and 0 is used in that case, so callers always get a
        // plain int count.
        Integer res = ec.execute();
        if (res != null)
            return res;
        else
            return 0;
    }

    public static native String jniGetItemLabel(long viewId, int itemIndex);

    public String getItemLabel(final int itemIndex) {
        EngineCall<String> ec = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetItemLabel(getViewId(), itemIndex);
            }
        };
        String res = ec.execute();
        // Only item indices 0 through 3 are padded with two spaces on each side, for example "Now"
        // becomes "  Now  ". Other indices are returned exactly as the engine gave them.
        if (itemIndex >= 0 && itemIndex <= 3)
            res = "  " + res + "  ";
        return res;
    }

    public static native String jniGetLeftButtonLabel(long viewId);

    public String getLeftButtonLabel() {
        EngineCall<String> ec = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetLeftButtonLabel(getViewId());
            }
        };
        return ec.execute();
    }

    public static native String jniGetRightButtonLabel(long viewId);

    public String getRightButtonLabel() {
        EngineCall<String> ec = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetRightButtonLabel(getViewId());
            }
        };
        return ec.execute();
    }

    public static native String jniGetTitle(long viewId);

    public String getTitle() {
        EngineCall<String> ec = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetTitle(getViewId());
            }
        };
        return ec.execute();
    }

    public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
        EngineCall<UIGenericViewData.TViewOpenStyle> ec = new EngineCall<UIGenericViewData.TViewOpenStyle>() {
            @Override
            protected UIGenericViewData.TViewOpenStyle callEngine() {
                int index = jniGetViewOpenStyle(viewId);
                // Out-of-range codes fall back to the first constant. For example, with three
                // constants, a code of 5 or -1 both yield values()[0].
                if (index >= 0 && index < UIGenericViewData.TViewOpenStyle.values().length)
                    return UIGenericViewData.TViewOpenStyle.values()[index];
                else
                    return UIGenericViewData.TViewOpenStyle.values()[0];
            }
        };
        return ec.execute();
    }

    public static native void jniNotifyCloseView(long viewId);

    /**
     * Tells the engine the view is closing. Nothing is returned, and the registry map is left
     * untouched.
     */
    public void notifyCloseView() {
        EngineCall<Void> ec = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(getViewId());
                return null;
            }
        };
        ec.execute();
    }

    public static native void jniSetArrivalTime(long viewId, long eta, boolean arrivalTimeSelected);

    /**
     * Forwards the time and the arrival-selected flag together in a single engine call.
     */
    public void setArrivalTime(final long eta, final boolean arrivalTimeSelected) {
        EngineCall<Void> ec = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniSetArrivalTime(getViewId(), eta, arrivalTimeSelected);
                return null;
            }
        };
        ec.execute();
    }

    public static native void jniSetDepartureTime(long viewId, long etd);
    
    /**
     * Forwards the departure time in a single engine call.
     */
    public void setDepartureTime(final long etd) {
        EngineCall<Void> ec = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniSetDepartureTime(getViewId(), etd);
                return null;
            }
        };
        ec.execute();
    }

    public static native int jniGetSelectedItem(long viewId);

    public int getSelectedItem() {
        EngineCall<Integer> ec = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetSelectedItem(getViewId());
            }
        };
        // Same null-to-0 default as getItemsCount, so a failed call reads as item 0 selected.
        Integer res = ec.execute();
        if (res != null)
            return res;
        else
            return 0;
    }

    /**
     * Returns the engine's raw bytes unchanged. They are not parsed here, and the array is null if
     * execute yields null.
     */
    public byte[] getReferenceTime(){
        EngineCall<byte[]> ec = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetReferenceTime(viewId);
            }
        };
        return ec.execute();
    }

    public static native byte[] jniGetReferenceTime(long viewId);
}
