/*
 * Connects a native public-transport station view to the Android UI. Each instance holds a native
 * view id and passes queries and user taps to static jni methods through EngineCall. Native code
 * calls back into the private static methods, which post to the UI thread and look up the
 * IPublicTransportStationView registered under that id in a static map. A UI component must
 * register before callbacks can reach it, and must unregister itself, because releaseView calls
 * close but leaves the map entry in place.
 */
package com.cyvelio.android.mvc;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

public class PublicTransportStationData
{
    /**
     * Native view handle passed as the first argument to every jni call. It is set once in the
     * constructor and is also this instance's key into the shared view map.
     */
    private long m_viewId;

    public PublicTransportStationData(long viewId)
    {
        m_viewId = viewId;
    }

    public long getViewId()
    {
        return m_viewId;
    }

    // called by JNI
    @SuppressWarnings("unused")
    private static void createView(final long viewId)
    {
        AppUtils.postOnUIThread(() ->
        {
        });
    }

    /**
     * Shared by all instances and by the JNI callbacks. Entries are added only by register and
     * removed only by unregister. Each id holds at most one view, so registering again under the
     * same id replaces the earlier view.
     */
    private static HashMap<Long, IPublicTransportStationView> publicTransportStationViewMap = new HashMap<>();


    public interface IPublicTransportStationView {

        void didUpdateAllItems();

        void close();

    }

    /**
     * Stores the view under this instance's own id. A native callback for that id that runs before
     * this finds no entry and is dropped.
     */
    public void registerPublicTransportTimeActivity(IPublicTransportStationView view) {

        publicTransportStationViewMap.put(m_viewId, view);

    }

    /**
     * Takes the id as a parameter instead of using m_viewId, so any id's entry can be removed.
     * Removing an id that has no entry changes nothing.
     */
    public void unregisterPublicTransportTimeActivity(long viewId) {

        publicTransportStationViewMap.remove(viewId);

    }

    /**
     * Returns null if no view is registered under this instance's id or it has already been
     * unregistered.
     */
    public IPublicTransportStationView getView() {

        return publicTransportStationViewMap.get(m_viewId);

    }

    // called by JNI
    @SuppressWarnings("unused")
    private static void releaseView(final long viewId)
    {
        AppUtils.postOnUIThread(() ->
        {
            // The lookup happens inside the posted runnable. The view used is therefore whichever
            // one is registered when the UI thread runs it, not when native made the call.
            IPublicTransportStationView view = publicTransportStationViewMap.get(viewId);
            // A release for an id with no registered view is silently ignored.
            if (view != null) {
                view.close();
            }

        });
    }

    // called by JNI
    @SuppressWarnings("unused")
    private static void didUpdateAllItems(final long viewId) {

        AppUtils.postOnUIThread(() ->
        {
            // The same deferred lookup as in releaseView, so an update that arrives after
            // unregister is dropped.
            IPublicTransportStationView view = publicTransportStationViewMap.get(viewId);
            if (view != null) {
                view.didUpdateAllItems();
            }

        });

    }

    public native static int jniGetStationsCount(long viewId);

    public int getStationsCount() {

        // execute returns whatever callEngine returns, so the count passes from native to the
        // caller unchanged.
        return new EngineCall<Integer>() {
            @Override protected Integer callEngine() {
                return jniGetStationsCount(m_viewId);
            }
        }.execute();

    }

    public native static int jniGetAgenciesCount(long viewId);

    public int getAgenciesCount() {

        return new EngineCall<Integer>() {
            @Override protected Integer callEngine() {
                return jniGetAgenciesCount(m_viewId);
            }
        }.execute();

    }

    public native static String jniGetStopName(long viewId, int stationIndex);

    public String getStopName(final int stationIndex)  {

        return new EngineCall<String>() {
            @Override protected String callEngine() {
                return jniGetStopName(m_viewId, stationIndex);
            }
        }.execute();

    }

    public native static String jniGetAgencyName(long viewId, int stationIndex);

    public String getAgencyName(final int stationIndex)  {

        return new EngineCall<String>() {
            @Override protected String callEngine() {
                return jniGetAgencyName(m_viewId, stationIndex);
            }
        }.execute();

    }

    public native static String jniGetAgencyUrl(long viewId, int stationIndex);

    public String getAgencyUrl(final int stationIndex)  {

        return new EngineCall<String>() {
            @Override protected String callEngine() {
                return jniGetAgencyUrl(m_viewId, stationIndex);
            }
        }.execute();

    }

    public native static int jniGetRoutesCount(long viewId, int stationIndex);

    public int getRoutesCount(final int stationIndex) {

        return new EngineCall<Integer>() {
            @Override protected Integer callEngine() {
                return jniGetRoutesCount(m_viewId, stationIndex);
            }
        }.execute();

    }

    public native static String jniGetRouteShortName(long viewId, final int stationIndex, final int routeIndex);

    public String getRouteShortName(final int stationIndex, final int routeIndex) {

        return new EngineCall<String>() {
            @Override protected String callEngine() {
                return jniGetRouteShortName(m_viewId, stationIndex, routeIndex);
            }
        }.execute();

    }

    public native static String jniGetRouteLongName(long viewId, final int stationIndex, final int routeIndex);

    public String getRouteLongName(final int stationIndex, final int routeIndex) {

        return new EngineCall<String>() {
            @Override protected String callEngine() {
                return jniGetRouteLongName(m_viewId, stationIndex, routeIndex);
            }
        }.execute();

    }

    public native static int jniGetRouteColor(long viewId, final int stationIndex, final int routeIndex);

    public int getRouteColor(final int stationIndex, final int routeIndex) {

        // The raw native value holds all four colour channels in one int.
        int routeColor = new EngineCall<Integer>() {
            @Override protected Integer callEngine() {
                return jniGetRouteColor(m_viewId, stationIndex, routeIndex);
            }
        }.execute();

        // The four UIUtils helpers each extract one channel, and Color.argb repacks them into an
        // Android colour int that can be given directly to views.
        return Color.argb(
                UIUtils.GEMA_COLOR(routeColor),
                UIUtils.GEMR_COLOR(routeColor),
                UIUtils.GEMG_COLOR(routeColor),
                UIUtils.GEMB_COLOR(routeColor));

    }

    public native static int jniGetRouteTextColor(long viewId, final int stationIndex, final int routeIndex);

    public int getRouteTextColor(final int stationIndex, final int routeIndex) {

        int routeTextColor = new EngineCall<Integer>() {
            @Override protected Integer callEngine() {
                return jniGetRouteTextColor(m_viewId, stationIndex, routeIndex);
            }
        }.execute();

        return Color.argb(
                UIUtils.GEMA_COLOR(routeTextColor),
                UIUtils.GEMR_COLOR(routeTextColor),
                UIUtils.GEMG_COLOR(routeTextColor),
                UIUtils.GEMB_COLOR(routeTextColor));

    }

    public native static byte[] jniGetRouteIcon(long viewId, int stationIndex, int routeIndex, int height, NavigationViewData.TImageWidth outWidth);

    public Bitmap getRouteIcon(final int stationIndex, final int routeIndex) {

        // The icon is requested at a fixed height taken from the generic icon size.
        int height = UIUtils.IconSizes.genericIcon.size;
        // Starts at 0 and is passed into the native call. Its width field is read back afterwards
        // as the width of the returned pixel data.
        NavigationViewData.TImageWidth outWidth = new NavigationViewData.TImageWidth(0);

        byte[] bitmapData = new EngineCall<byte[]>() {
            @Override protected byte[] callEngine() {
                return jniGetRouteIcon(m_viewId, stationIndex, routeIndex, height, outWidth);
            }
        }.execute();

        // The bytes are interpreted with the width read back from outWidth and the same height
        // that was requested, so both values must match what native used when it produced the
        // data.
        return UIUtils.createBitmap(bitmapData, outWidth.width, height);

    }

    public native static long jniGetTripsDataId(long viewId, int stationIndex);

    /**
     * Returns a native id for the trip data of the given station.
     */
    public long getTripsDataId(final int stationIndex) {

        return new EngineCall<Long>() {
            @Override protected Long callEngine() {
                return jniGetTripsDataId(m_viewId, stationIndex);
            }
        }.execute();

    }

    public native static void jniNotifyCloseView(long viewId);

    /**
     * Only informs native that the view is closing. It does not touch the view map, so the UI side
     * still has to call unregister with the same id.
     */
    public void notifyCloseView() {

        new EngineCall<Void>() {
            @Override protected Void callEngine() {
                jniNotifyCloseView(m_viewId);
                return null;
            }
        }.execute();
    }

    public native static void jniDidTapRoute(long viewId, int stationIndex, int routeIndex);

    /**
     * Forwards the tap to native and returns nothing; any UI effect comes from native code.
     */
    public void didTapRoute(final int stationIndex, final int routeIndex) {

        new EngineCall<Void>() {
            @Override protected Void callEngine() {
                jniDidTapRoute(m_viewId, stationIndex, routeIndex);
                return null;
            }
        }.execute();

    }

    public native static void jniDidTapAgencyUrl(long viewId, int stationIndex);

    /**
     * Like didTapRoute, this takes only the station index, and whatever happens next is decided by
     * native code.
     */
    public void didTapAgencyUrl(final int stationIndex) {

        new EngineCall<Void>() {
            @Override protected Void callEngine() {
                jniDidTapAgencyUrl(m_viewId, stationIndex);
                return null;
            }
        }.execute();

    }

}
