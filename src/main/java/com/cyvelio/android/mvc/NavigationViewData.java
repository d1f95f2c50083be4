/*
 * Holds one snapshot of navigation display state, read from the native engine for a single view
 * id, and passes engine-side notifications on to the map activity that shows it. The constructor
 * and load() read panel content, traffic, demo, social-alarm, safety-alarm and ADAS data through
 * jni* calls wrapped in EngineCall. Along the way they turn raw icon bytes into Bitmaps and engine
 * colors into Android ARGB ints, and the getters then just return the stored fields. The private
 * static methods post work to the UI thread, find the activity by view id in a shared static map,
 * and have it reload or refresh; registerActivity adds the map entry and notifyCloseView removes
 * it. Route-instruction icons and texts are fetched on demand and cached in arrays that
 * fillRouteDescriptionInfo sizes.
 */
package com.cyvelio.android.mvc;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

/**
 * An instance is bound to one engine view id for its whole life. On each nav-info update the same
 * object is reloaded in place rather than replaced, so a field set by one load keeps its value
 * until a later load overwrites it.
 */
public class NavigationViewData {
    /**
     * Engine handle passed to every jni* call and used as this object's key in m_activitiesMap.
     */
    private long m_viewId;
    private boolean m_bHasNavigationPanel;
    /**
     * Set only while a navigation panel exists. When jniHasNavigationPanel returns false, load()
     * leaves the previous value in place.
     */
    private TNavigationPanelContentType m_nNavigationPanelContentType;
    private boolean m_bIsRecording;
    private boolean m_bHasSafetyAlarm;
    private String m_safetyAlarmDistance;
    private String m_safetyAlarmDistanceUnit;
    /**
     * Null when there is no safety alarm. Its width comes from the engine through TImageWidth; its
     * height is the header content size.
     */
    private Bitmap m_safetyAlarmBitmap;

    private String m_turnInstructionText;
    private String m_distanceToNextTurn;
    private String m_distanceToNextTurnUnit;
    private Bitmap m_turnBitmap;
    private boolean m_bHasLaneInfo;
    private Bitmap m_laneBitmap;
    private boolean m_bHasNextRoadCode;
    private Bitmap m_nextRoadCodeBitmap;
    private boolean m_bHasSignPostInfo;
    private Bitmap m_signPostInfoBitmap;
    /**
     * Filled only when the content type is kNPCTStatus.
     */
    private String m_statusText;
    private boolean m_bHasTrafficInfo;

    private boolean m_bHasDemoPanel;
    /**
     * Loaded at most once per object: later loads keep the first non-null text even if the
     * engine's text changes.
     */
    private String m_demoPanelText;

    // traffic event data.
    private String m_trafficEventDescription;
    private String m_distanceToTraffic;
    private String m_distanceToTrafficPrefix;
    private String m_distanceToTrafficUnit;

    private String m_trafficDelayDistance;
    private String m_trafficDelayDistanceUnit;
    private String m_trafficDelayTime;
    private String m_trafficDelayTimeUnit;

    /**
     * Already converted to an Android ARGB int by transformColor.
     */
    private int m_nTrafficBackgroundColor;
    private Bitmap m_trafficEventBitmap;
    /**
     * Null when there is no traffic info or when the engine returns no bytes for the
     * end-of-section icon.
     */
    private Bitmap m_endOfSectionBitmap;

    // social event data.
    private boolean m_bHasSocialAlarm;
    private String m_socialAlarmScore;
    private String m_socialAlarmDistance;
    private String m_socialAlarmDistanceUnit;
    private Bitmap m_socialAlarmBitmap;
    /**
     * The thumb icons below are created only while the alarm is thumbable, and only once per
     * object; once non-null they are reused by every later load.
     */
    private boolean m_socialAlarmIsThumbable;
    private Bitmap m_socialAlarmThumbUpBitmap;
    private Bitmap m_socialAlarmThumbDownBitmap;
    /**
     * These three colors are stored after transformColor, ready for Android views.
     */
    private int m_nSocialAlarmLightBackgroundColor;
    private int m_nSocialAlarmDarkBackgroundColor;
    private int m_nSocialAlarmTextColor;
    
    // ADAS data.
    private int m_nAdasImagesCount;
    private int m_nAdasImageBackgroundColor;
    private Bitmap[] m_adasBitmaps;
    /**
     * Index reported by the engine, stored as is; this class does not check it against the image
     * count.
     */
    private int m_nAdasFlashIconIndex;
    
    /**
     * Zero both before the first fill and when the engine reports an empty list. The getters below
     * treat zero as "not filled yet" and query the engine again.
     */
    private int m_nRouteInstructionsListCount;
    private int m_nCurrentRouteInstructionIndex;
    /**
     * Per-index caches sized by fillRouteDescriptionInfo and filled lazily by the getters; a null
     * slot means the entry has not been fetched yet.
     */
    private Bitmap[] m_routeInstructionBitmap;
    private String[] m_routeInstructionInfo;
    
    /**
     * Shared by all instances: maps a view id to the activity showing it, so the static engine
     * callbacks can find their target. Entries are added by registerActivity and removed by
     * unregisterActivity.
     */
    private static HashMap<Long, MainMapActivity> m_activitiesMap = new HashMap<Long, MainMapActivity>();
    
    /**
     * Runs on the UI thread. If no map activity is available, nothing is created and the view id
     * stays unregistered. The constructor loads engine data before the object is registered and
     * handed to openNavigationView, so the activity receives a filled object.
     */
    private static void createView(final long viewId) {
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity mainMapActivity = Native.getMapActivity();
                if (mainMapActivity != null) {
                    NavigationViewData navigationData =
                        new NavigationViewData(viewId);
                    navigationData.registerActivity(mainMapActivity);
                    mainMapActivity.openNavigationView(navigationData);
                }
            }
        });
    }
    
    /**
     * Replaces any activity already stored for this view id.
     */
    public void registerActivity(MainMapActivity activity) {
        m_activitiesMap.put(Long.valueOf(m_viewId), activity);
    }
    
    /**
     * After removal, the static callbacks for this view id find no activity and return without
     * doing anything.
     */
    public void unregisterActivity() {
        m_activitiesMap.remove(Long.valueOf(m_viewId));
    }
    
    /**
     * Returns null when no activity is registered for this view id.
     */
    public MainMapActivity getView() {
        return m_activitiesMap.get(Long.valueOf(m_viewId));
    }
    
    /**
     * Only asks the registered activity to close its navigation view. This method itself leaves
     * the map entry in place.
     */
    private static void releaseView(final long viewId) {
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity activity = m_activitiesMap.get(viewId);
                if (activity != null) {
                    activity.closeNavigationView();
                }
            }
        });
    }

    /**
     * load() runs before the constructor returns, so a new object already holds the engine's
     * current panel data.
     */
    public NavigationViewData(long viewId) {
        m_viewId = viewId;
        load();
    }
    
    /**
     * Order matters: load() maps the engine's integer content type to these constants by ordinal,
     * so 0 is kNPCTStatus, 1 is kNPCTNavInfo, 2 is kNPCTNavStepInfo and 3 is kNPCTUnknown.
     */
    public enum TNavigationPanelContentType {
        kNPCTStatus,        ///< shows status information
        kNPCTNavInfo,       ///< shows turn-by-turn navigation information
        kNPCTNavStepInfo,   ///< shows information about the current step
        kNPCTUnknown        ///< guard
    }

    /**
     * Mutable holder passed to the width-returning icon calls. After each call, load() uses its
     * width field as the bitmap width. The starting value is 0 for the lane, road code and safety
     * icons and the computed sign-post width for sign posts.
     */
    static class TImageWidth {
        public int width;
        public TImageWidth(int w) { width = w; }
    }
    
    /**
     * Splits an engine color into alpha, red, green and blue with the UIUtils GEM*_COLOR helpers,
     * then repacks the channels with Color.argb into the int that Android views expect. Every
     * color this class stores passes through here.
     */
    private static int transformColor(int GEMAColor) {
        return Color.argb(UIUtils.GEMA_COLOR(GEMAColor),
                          UIUtils.GEMR_COLOR(GEMAColor),
                          UIUtils.GEMG_COLOR(GEMAColor),
                          UIUtils.GEMB_COLOR(GEMAColor));
    }
    
    /**
     * Reads one snapshot from the engine inside an EngineCall; it runs from the constructor and
     * again on each nav-info update. Which groups get loaded depends on the panel. Status content,
     * nav-info content or no panel at all go on to social, safety and ADAS data. Step-info and
     * unknown content stop after the panel part and leave those fields as they were.
     */
    private void load() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                // Square turn icon. Most other header icons below share the header content size
                // instead.
                final int navigationIconWidth = UIUtils.IconSizes.navigationIcon.size;
                final int navigationIconHeight = UIUtils.IconSizes.navigationIcon.size;
                final int safetyAlarmBitmapHeight =
                    UIUtils.IconSizes.headerContentImage.size;

                final int laneIconHeight = safetyAlarmBitmapHeight;
                final int nextRoadCodeIconHeight = safetyAlarmBitmapHeight;
                final int signPostIconHeight = UIUtils.IconSizes.signPostIcon.size;
                // Sign posts are wider than they are tall: with a height of 50, the width is
                // (int)(50 * 2.9F) = 145, truncated toward zero.
                final int signPostIconWidth = (int)(signPostIconHeight * 2.9F);

                final int endOfTrafficEventIconWidth = safetyAlarmBitmapHeight;
                final int endOfTrafficEventIconHeight = safetyAlarmBitmapHeight;
                final int trafficEventIconWidth = safetyAlarmBitmapHeight;
                final int trafficEventIconHeight = safetyAlarmBitmapHeight;
                final int socialAlarmIconWidth = safetyAlarmBitmapHeight;
                final int socialAlarmIconHeight = safetyAlarmBitmapHeight;

                // Cleared only for panel content other than status and nav info; it stays true
                // when there is no panel at all.
                boolean bKeepLoading = true;

                // navigation panel data
                m_bHasNavigationPanel =
                    jniHasNavigationPanel(m_viewId);
                if (m_bHasNavigationPanel) {
                    int type = jniGetContentType(m_viewId);
                    // Get the content type safely.
                    if (type >= 0 && type < TNavigationPanelContentType.values().length) {
                        m_nNavigationPanelContentType =
                            TNavigationPanelContentType.values()[type];
                    } else {
                        m_nNavigationPanelContentType =
                            TNavigationPanelContentType.kNPCTNavInfo;
                    }
                    // Status content loads only the text; the turn, lane, traffic and demo fields
                    // keep any earlier values.
                    if (m_nNavigationPanelContentType ==
                        TNavigationPanelContentType.kNPCTStatus) {
                        m_statusText = jniGetStatusText(m_viewId);
                    }
                    else if (m_nNavigationPanelContentType ==
                        TNavigationPanelContentType.kNPCTNavInfo) {
                        m_turnInstructionText = jniGetTurnInstruction(m_viewId);
                        m_distanceToNextTurn =
                            jniGetDistanceToNextTurn(m_viewId);
                        m_distanceToNextTurnUnit =
                            jniGetDistanceToNextTurnUnit(m_viewId);
                        // The turn icon is requested and decoded at the fixed navigation icon size
                        // in both dimensions.
                        m_turnBitmap = UIUtils.createBitmap(
                            jniGetTurnIcon(m_viewId,
                                           navigationIconWidth,
                                           navigationIconHeight),
                            navigationIconWidth, navigationIconHeight);
                        // The lane, road code and sign post icons each use TImageWidth, so the
                        // engine decides the width while the height is fixed here.
                        m_bHasLaneInfo = jniHasLaneIcon(m_viewId);
                        if (m_bHasLaneInfo) {
                            TImageWidth imageWidth = new TImageWidth(0);
                            byte[] iconImage = jniGetLaneIcon(m_viewId,
                                                              laneIconHeight,
                                                              imageWidth);
                            m_laneBitmap = UIUtils.createBitmap(
                                iconImage, imageWidth.width, laneIconHeight);
                        } else {
                            m_laneBitmap = null;
                        }
                        
                        m_bHasNextRoadCode = jniHasNextRoadCode(m_viewId);
                        if (m_bHasNextRoadCode) {
                            TImageWidth imageWidth = new TImageWidth(0);
                            byte[] iconImage =  jniGetNextRoadCodeIcon(m_viewId,
                                                                       nextRoadCodeIconHeight,
                                                                       imageWidth);
                            m_nextRoadCodeBitmap = UIUtils.createBitmap(
                                iconImage, imageWidth.width,
                                nextRoadCodeIconHeight);
                        } else {
                            m_nextRoadCodeBitmap = null;
                        }

                        m_bHasSignPostInfo = jniHasSignPostInfo(m_viewId);
                        if (m_bHasSignPostInfo) {
                            // Unlike the lane and road code icons, the sign post starts from the
                            // computed 2.9:1 width instead of 0.
                            TImageWidth imageWidth = new TImageWidth(signPostIconWidth);
                            byte[] iconImage =  jniGetSignPostInfoIcon(m_viewId,
                                                                       signPostIconHeight,
                                                                       imageWidth);
                            m_signPostInfoBitmap = UIUtils.createBitmap(
                                iconImage, imageWidth.width,
                                signPostIconHeight);
                        } else {
                            m_signPostInfoBitmap = null;
                        }

                        m_bHasTrafficInfo =
                            jniHasTrafficInfo(m_viewId);
                        // When traffic info is off, only the two bitmaps are cleared. The
                        // description, distance, delay and color fields keep earlier values, so
                        // callers should check hasTrafficInfo first.
                        if (m_bHasTrafficInfo) {
                            m_trafficEventDescription =
                                jniGetTrafficEventDescription(m_viewId);
                            m_distanceToTraffic =
                                jniGetDistanceToTraffic(m_viewId);
                            m_distanceToTrafficPrefix =
                                jniGetDistanceToTrafficPrefix(m_viewId);
                            m_distanceToTrafficUnit =
                                jniGetDistanceToTrafficUnit(m_viewId);
                            m_trafficDelayDistance =
                                jniGetTrafficDelayDistance(m_viewId);
                            m_trafficDelayDistanceUnit =
                                jniGetTrafficDelayDistanceUnit(m_viewId);
                            m_trafficDelayTime =
                                jniGetTrafficDelayTime(m_viewId);
                            m_trafficDelayTimeUnit =
                                jniGetTrafficDelayTimeUnit(m_viewId);
                            m_nTrafficBackgroundColor =
                                transformColor(jniGetTrafficBackgroundColor(m_viewId));
                            m_trafficEventBitmap = UIUtils.createBitmap(
                                jniGetTrafficIcon(m_viewId, trafficEventIconWidth, trafficEventIconHeight),
                                trafficEventIconWidth, trafficEventIconHeight);
                            // The end-of-section icon is optional: null bytes give a null bitmap
                            // without calling createBitmap.
                            byte[] endOfSectionTrafficIcon = jniGetEndOfSectionTrafficIcon(m_viewId, endOfTrafficEventIconWidth, endOfTrafficEventIconHeight);
                            if (endOfSectionTrafficIcon != null) {
                                m_endOfSectionBitmap = UIUtils.createBitmap(endOfSectionTrafficIcon, endOfTrafficEventIconWidth, endOfTrafficEventIconHeight);                            }
                            else {
                                m_endOfSectionBitmap = null;
                            }
                        } else {
                            m_trafficEventBitmap = null;
                            m_endOfSectionBitmap = null;
                        }

                        m_bHasDemoPanel = jniHasDemoPanel(m_viewId);
                        // The m_bHasDemoPanel flag is refreshed on each load, but the text itself
                        // is fetched only while it is still null.
                        if (m_bHasDemoPanel) {
                            // demo text is loaded only once
                            if(m_demoPanelText == null) {
                                m_demoPanelText = jniGetDemoPanelText(m_viewId); 
                            }
                        }
                        // Recording state is read only for nav-info content; other content types
                        // leave the previous value.
                        m_bIsRecording = jniIsRecording(m_viewId);
                    }
                    else {
                        // kNPCTNavStepInfo and kNPCTUnknown end the load here, so social, safety
                        // and ADAS fields are not touched.
                        bKeepLoading = false;
                    }
                }
                
                // Also reached when there is no navigation panel, so alarms and ADAS images still
                // load without a panel.
                if (bKeepLoading) {
                    // social event data.
                    m_bHasSocialAlarm = jniHasSocialAlarm(m_viewId);
                    // Without a social alarm, only m_socialAlarmBitmap is cleared. Score,
                    // distance, colors and thumb icons keep their earlier values.
                    if (m_bHasSocialAlarm) {
                        m_socialAlarmScore = jniGetSocialAlarmScore(m_viewId);
                        m_socialAlarmDistance =
                            jniGetSocialAlarmDistance(m_viewId);
                        m_socialAlarmDistanceUnit =
                            jniGetSocialAlarmDistanceUnit(m_viewId);
                        m_socialAlarmBitmap = UIUtils.createBitmap(
                            jniGetSocialAlarmIcon(m_viewId,
                                                  socialAlarmIconWidth,
                                                  socialAlarmIconHeight),
                            socialAlarmIconWidth, socialAlarmIconHeight);
                        m_socialAlarmIsThumbable =
                            jniSocialAlarmIsThumbable(m_viewId);
                        // Each thumb icon is created at most once per object; a thumbable alarm in
                        // a later load reuses the first pair.
                        if (m_socialAlarmIsThumbable) {
                            if(m_socialAlarmThumbUpBitmap == null){
                                m_socialAlarmThumbUpBitmap = UIUtils.createBitmap(
                                    jniGetSocialAlarmThumbUpIcon(m_viewId,
                                                                 socialAlarmIconWidth,
                                                                 socialAlarmIconHeight),
                                    socialAlarmIconWidth, socialAlarmIconHeight);
                            }
                            if(m_socialAlarmThumbDownBitmap == null){
                                m_socialAlarmThumbDownBitmap = UIUtils.createBitmap(
                                    jniGetSocialAlarmThumbDownIcon(m_viewId,
                                                                   socialAlarmIconWidth,
                                                                   socialAlarmIconHeight),
                                    socialAlarmIconWidth, socialAlarmIconHeight);
                            }
                        }
                        // Each engine color is converted before storage, so the getters return
                        // ready-to-use Android ints.
                        m_nSocialAlarmLightBackgroundColor =
                            transformColor(jniGetSocialAlarmLightBackgroundColor(m_viewId));
                        m_nSocialAlarmDarkBackgroundColor =
                            transformColor(jniGetSocialAlarmDarkBackgroundColor(m_viewId));
                        m_nSocialAlarmTextColor =
                            transformColor(jniGetSocialAlarmTextColor(m_viewId));
                    } else {
                        m_socialAlarmBitmap = null;
                    }

                    m_bHasSafetyAlarm = jniHasSafetyAlarm(m_viewId);
                    if (m_bHasSafetyAlarm) {
                        m_safetyAlarmDistance = jniGetSafetyAlarmDistance(m_viewId);
                        m_safetyAlarmDistanceUnit = jniGetSafetyAlarmDistanceUnit(m_viewId);
                        TImageWidth imageWidth = new TImageWidth(0);
                        // Same width-out pattern as the lane icon, starting from 0; the returned
                        // width and the header height size the bitmap.
                        byte[] iconImage = jniGetSafetyAlarmIcon(m_viewId,
                                                          safetyAlarmBitmapHeight,
                                                          imageWidth);
                        m_safetyAlarmBitmap = UIUtils.createBitmap(iconImage, imageWidth.width, safetyAlarmBitmapHeight);
                    } else {
                        m_safetyAlarmBitmap = null;
                    }
                    
                    // ADAS images use the social alarm size, which equals the header content size,
                    // for both dimensions. For a count of 3, the loop fills a new three-entry
                    // array from indices 0, 1 and 2.
                    m_nAdasImagesCount = NavigationViewData.jniGetAdasImagesCount(m_viewId); 
                    if (m_nAdasImagesCount > 0) {
                        m_nAdasImageBackgroundColor = transformColor(NavigationViewData.jniGetAdasImageBackgroundColor(m_viewId));
                        m_adasBitmaps = new Bitmap[m_nAdasImagesCount];
                        for (int i = 0; i < m_nAdasImagesCount; ++i) {
                            m_adasBitmaps[i] = UIUtils.createBitmap(
                                    jniGetAdasImage(m_viewId, i, socialAlarmIconWidth, socialAlarmIconHeight),
                                    socialAlarmIconWidth, socialAlarmIconHeight);
                        }
                        // Read only when at least one image exists; with a count of zero the
                        // previous index stays.
                        m_nAdasFlashIconIndex = NavigationViewData.jniGetAdasFlashIconIndex(m_viewId);
                    }
                    else {
                        // With no images the array is dropped, but the background color and flash
                        // index keep their earlier values.
                        m_adasBitmaps = null;
                    }
                }
                
                return null;
            }
        }.execute();
    }

    public boolean hasNavigationPanel() {
        return m_bHasNavigationPanel;
    }

    /**
     * Meaningful only while hasNavigationPanel() is true. Otherwise it holds the value from an
     * earlier load, or null if no panel has ever been seen.
     */
    public TNavigationPanelContentType getNavigationPanelContentType() {
        return m_nNavigationPanelContentType;
    }

    public String getStatusText() {
        return m_statusText;
    }

    public String getTurnInstructionText() {
        return m_turnInstructionText;
    }

    public String getDistanceToNextTurn() {
        return m_distanceToNextTurn;
    }

    public String getDistanceToNextTurnUnit() {
        return m_distanceToNextTurnUnit;
    }

    public Bitmap getTurnBitmap() {
        return m_turnBitmap;
    }

    public boolean hasLaneInfo() {
        return m_bHasLaneInfo;
    }

    public Bitmap getLaneBitmap() {
        return m_laneBitmap;
    }

    public boolean hasNextRoadCode() {
        return m_bHasNextRoadCode;
    }

    public Bitmap getNextRoadCodeBitmap() {
        return m_nextRoadCodeBitmap;
    }

    public boolean hasSignPostInfo() {
        return m_bHasSignPostInfo;
    }

    public Bitmap getSignPostInfoBitmap() {
        return m_signPostInfoBitmap;
    }

    public boolean hasTrafficInfo() {
        return m_bHasTrafficInfo;
    }

    public String getTrafficEventDescription() {
        return m_trafficEventDescription;
    }

    public String getDistanceToTraffic() {
        return m_distanceToTraffic;
    }

    public String getDistanceToTrafficPrefix() {
        return m_distanceToTrafficPrefix;
    }

    public String getDistanceToTrafficUnit() {
        return m_distanceToTrafficUnit;
    }

    public String getTrafficDelayDistance() {
        return m_trafficDelayDistance;
    }

    public String getTrafficDelayDistanceUnit() {
        return m_trafficDelayDistanceUnit;
    }

    public String getTrafficDelayTime() {
        return m_trafficDelayTime;
    }

    public String getTrafficDelayTimeUnit() {
        return m_trafficDelayTimeUnit;
    }

    public int getTrafficBackgroundColor() {
        return m_nTrafficBackgroundColor;
    }

    public Bitmap getTrafficEventBitmap() {
        return m_trafficEventBitmap;
    }

    public Bitmap getEndOfSectionBitmap() {
        return m_endOfSectionBitmap;
    }

    public boolean hasDemoPanel() {
        return m_bHasDemoPanel;
    }

    public String getDemoPanelText() {
        return m_demoPanelText;
    }

    public boolean hasSocialAlarm() {
        return m_bHasSocialAlarm;
    }

    public String getSocialAlarmScore() {
        return m_socialAlarmScore;
    }

    public String getSocialAlarmDistance() {
        return m_socialAlarmDistance;
    }

    public String getSocialAlarmDistanceUnit() {
        return m_socialAlarmDistanceUnit;
    }

    public Bitmap getSocialAlarmBitmap() {
        return m_socialAlarmBitmap;
    }

    public boolean socialAlarmIsThumbable() {
        return m_socialAlarmIsThumbable;
    }

    public Bitmap getSocialAlarmThumbUpBitmap() {
        return m_socialAlarmThumbUpBitmap;
    }

    public Bitmap getSocialAlarmThumbDownBitmap() {
        return m_socialAlarmThumbDownBitmap;
    }

    public int getSocialAlarmLightBackgroundColor() {
        return m_nSocialAlarmLightBackgroundColor;
    }

    public int getSocialAlarmDarkBackgroundColor() {
        return m_nSocialAlarmDarkBackgroundColor;
    }

    public int getSocialAlarmTextColor() {
        return m_nSocialAlarmTextColor;
    }

    public boolean hasSafetyAlarm() {
        return m_bHasSafetyAlarm;
    }

    public String getSafetyAlarmDistance() {
        return m_safetyAlarmDistance;
    }

    public String getSafetyAlarmDistanceUnit() {
        return m_safetyAlarmDistanceUnit;
    }

    public Bitmap getSafetyAlarmBitmap() {
        return m_safetyAlarmBitmap;
    }

    public boolean isRecording() {
        return m_bIsRecording;
    }
    
    public int getAdasImagesCount() {
        return m_nAdasImagesCount;
    }
    
    public int getAdasImageBackgroundColor() {
        return m_nAdasImageBackgroundColor;
    }

    /**
     * Returns null instead of throwing when no images are loaded or the id falls outside
     * 0..length-1, for example id 3 with three images.
     */
    public Bitmap getAdasBitmap(int id) {
        if (m_adasBitmaps != null && id >= 0 && id < m_adasBitmaps.length) {
            return m_adasBitmaps[id];
        } else {
            return null;
        }
    }

    public int getAdasFlashIconIndex() {
        return m_nAdasFlashIconIndex;
    }
    
    /**
     * Engine callback. On the UI thread it reloads the activity's current NavigationViewData in
     * place and then tells the activity to refresh. Nothing happens if the view id has no
     * registered activity or the activity holds no data. The data object comes from the activity,
     * not from the map.
     */
    private static void didUpdateNavInfo(final long viewId) {
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity activity = m_activitiesMap.get(Long.valueOf(viewId));
                if(activity != null) {
                    NavigationViewData data = activity.getNavigationViewData();
                    if(data != null) { 
                        data.load();
                        activity.didUpdateNavInfo();
                    }
                }
            }
        });
    }

    /**
     * Resets the route-instruction caches: new arrays of nulls sized to the engine's count, or
     * null arrays for an empty list, so every icon and text is fetched again on first use. The
     * current index is refreshed at the same time.
     */
    public void fillRouteDescriptionInfo() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                m_nRouteInstructionsListCount = jniGetRouteInstructionsListCount(m_viewId);
                m_nCurrentRouteInstructionIndex = jniGetCurrentRouteInstructionIndex(m_viewId);
                if(m_nRouteInstructionsListCount > 0) {
                    m_routeInstructionBitmap = new Bitmap[m_nRouteInstructionsListCount];
                    m_routeInstructionInfo = new String[m_nRouteInstructionsListCount];
                }
                else {
                    m_routeInstructionBitmap = null;
                    m_routeInstructionInfo = null;
                }
                return null;
            }
        }.execute();
    }

    /**
     * Re-sizes the lists, which drops all cached icons and texts, before the activity is told that
     * the list changed.
     */
    private static void didUpdateRouteInstructionsList(final long viewId) {
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity activity = m_activitiesMap.get(Long.valueOf(viewId));
                if (activity != null) {
                    NavigationViewData data = activity.getNavigationViewData();
                    if (data != null) {
                        data.fillRouteDescriptionInfo();
                        activity.didUpdateRouteInstructionsList();
                    }
                }
            }
        });
    }
    
    /**
     * Stores the index pushed by the engine directly, with no further engine call, then tells the
     * activity. The instruction caches are left untouched.
     */
    private static void didUpdateCurrentRouteInstructionIndex(final long viewId, final int index) {
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity activity = m_activitiesMap.get(Long.valueOf(viewId));
                if (activity != null) {
                    NavigationViewData data = activity.getNavigationViewData();
                    if (data != null) {
                        data.m_nCurrentRouteInstructionIndex = index;
                        activity.didUpdateCurrentRouteInstructionIndex();
                    }
                }
            }
        });
    }

    /**
     * Refreshes only the ADAS fields of the activity's data, using the header content size for
     * every image, then calls the activity's didUpdateAdasInfo. The engine is read with the
     * callback's viewId rather than the data object's own id.
     */
    private static void didUpdateAdasInfo(final long viewId) {
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                final MainMapActivity activity = m_activitiesMap.get(viewId);
                if(activity != null) {
                    final NavigationViewData data = activity.getNavigationViewData();
                    if(data != null) {
                        new EngineCall<Void>() {
                            @Override
                            protected Void callEngine() {
                                data.m_nAdasImagesCount = NavigationViewData.jniGetAdasImagesCount(viewId);
                                if (data.m_nAdasImagesCount > 0) {
                                    data.m_nAdasImageBackgroundColor = transformColor(NavigationViewData.jniGetAdasImageBackgroundColor(viewId));
                                    data.m_nAdasFlashIconIndex = NavigationViewData.jniGetAdasFlashIconIndex(viewId);
                                    final int width = UIUtils.IconSizes.headerContentImage.size;
                                    final int height = UIUtils.IconSizes.headerContentImage.size;
                                    data.m_adasBitmaps = new Bitmap[data.m_nAdasImagesCount];
                                    for (int i = 0; i < data.m_nAdasImagesCount; ++i) {
                                        data.m_adasBitmaps[i] = UIUtils.createBitmap(
                                            jniGetAdasImage(viewId, i, width, height),
                                            width, height);
                                    }
                                } else {
                                    data.m_adasBitmaps = null;
                                }
                                return null;
                            }
                        }.execute();
                        activity.didUpdateAdasInfo();
                    }
                }
            }
        });
    }
    
    /**
     * Forwards the timeout only when the activity holds navigation data; this class does not store
     * the value.
     */
    private static void setSocialEventPanelTimeout(final long viewId, final int timeout) {
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity activity = m_activitiesMap.get(Long.valueOf(viewId));
                if(activity != null) {
                    NavigationViewData data = activity.getNavigationViewData();
                    if(data != null) {
                        activity.setSocialEventPanelTimeout(timeout);
                    }
                }
            }
        });
    }

    /**
     * A count of zero triggers a fresh fillRouteDescriptionInfo before the index is returned, so
     * for an empty route every call asks the engine again.
     */
    public int getCurrentRouteInstructionIndex() {
        if(m_nRouteInstructionsListCount == 0) {
            fillRouteDescriptionInfo();
        }
        return m_nCurrentRouteInstructionIndex;
    }
    
    /**
     * Same zero check as getCurrentRouteInstructionIndex; the result is the count after that
     * refill.
     */
    public int getRouteInstructionsListCount() {
        if(m_nRouteInstructionsListCount == 0) {
            fillRouteDescriptionInfo();
        }
        return m_nRouteInstructionsListCount;
    }
    
    /**
     * Returns the cached icon when the index lies inside the cache array; otherwise it asks the
     * engine for an image at navigation icon size. With 5 instructions, index 2 is fetched once
     * and stored, while index 7 is fetched on every call and never stored.
     */
    public Bitmap getRouteInstructionIcon(final int index) {
        boolean indexIsValid = (m_routeInstructionBitmap != null && index >= 0 && index < m_routeInstructionBitmap.length);
        if(indexIsValid && m_routeInstructionBitmap[index] != null) {
            return m_routeInstructionBitmap[index];
        }
        final int width = UIUtils.IconSizes.navigationIcon.size;
        final int height = UIUtils.IconSizes.navigationIcon.size;
        byte[] rawImage = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetRouteInstructionIcon(m_viewId, index, width, height);
            }
        }.execute();
        Bitmap bitmap = UIUtils.createBitmap(rawImage, width, height);
        if(indexIsValid) {
            m_routeInstructionBitmap[index] = bitmap;
        }
        return bitmap;
    }
    
    /**
     * Not cached: every call goes to the engine with this view id and the given index.
     */
    public String getRouteInstructionDistance(final int index) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetRouteInstructionDistance(m_viewId, index);
            }
        }.execute();
    }

    /**
     * Not cached, like the distance: every call queries the engine.
     */
    public String getRouteInstructionDistanceUnit(final int index) {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetRouteInstructionDistanceUnit(m_viewId, index);
            }
        }.execute();
    }
    
    /**
     * Forwards the tap to the engine for this view id; no field of this object changes here.
     */
    public void didTapSocialPanelThumbUp() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapSocialPanelThumbUp(m_viewId);
                return null;
            }
        }.execute();
    }
    
    /**
     * Forwards the tap to the engine for this view id; no field of this object changes here.
     */
    public void didTapSocialPanelThumbDown() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapSocialPanelThumbDown(m_viewId);
                return null;
            }
        }.execute();
    }

    /**
     * Same caching rule as getRouteInstructionIcon: a valid index is stored after its first fetch,
     * and others are fetched on every call. A null text from the engine is stored but still counts
     * as missing, so the next call asks again.
     */
    public String getRouteInstructionInfo(final int index) {
        boolean indexIsValid = (m_routeInstructionInfo != null && index >= 0 && index < m_routeInstructionInfo.length);
        if(indexIsValid && m_routeInstructionInfo[index] != null) {
            return m_routeInstructionInfo[index];
        }
        String info = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetRouteInstructionInfo(m_viewId, index);
            }
        }.execute();
        if(indexIsValid) {
            m_routeInstructionInfo[index] = info;
        }
        return info;
    }
    
    /**
     * Removes the map entry before telling the engine, so engine callbacks for this view id that
     * run afterwards find no activity and do nothing.
     */
    public void notifyCloseView(){
        unregisterActivity();
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(m_viewId);
                return null;
            }
        }.execute();
    }

    // JNI's

    public static native boolean jniHasNavigationPanel(long viewId);
    /**
     * The result is read as an ordinal of TNavigationPanelContentType; load() range-checks it
     * before use.
     */
    public static native int jniGetContentType(long viewId);
    public static native boolean jniIsRecording(long viewId);

    // Navigation panel
    public static native String jniGetTurnInstruction(long viewId);
    public static native String jniGetDistanceToNextTurn(long viewId);
    public static native String jniGetDistanceToNextTurnUnit(long viewId);
    public static native byte[] jniGetTurnIcon(long viewId, int width, int height);
    public static native boolean jniHasLaneIcon(long viewId);
    /**
     * Fills iconWidth with the image width used to decode the bytes; the road code, sign post and
     * safety alarm icon calls follow the same pattern.
     */
    public static native byte[] jniGetLaneIcon(long viewId, int height, TImageWidth iconWidth);
    
    public static native boolean jniHasNextRoadCode(long viewId);
    public static native byte[] jniGetNextRoadCodeIcon(
        long viewId, int height, TImageWidth iconWidth);

    public static native boolean jniHasSignPostInfo(long viewId);
    public static native byte[] jniGetSignPostInfoIcon(
        long viewId, int height, TImageWidth iconWidth);

    public static native boolean jniHasSafetyAlarm(long viewId);
    public static native String jniGetSafetyAlarmDistance(long viewId);
    public static native String jniGetSafetyAlarmDistanceUnit(long viewId);
    public static native byte[] jniGetSafetyAlarmIcon(
        long viewId, int height, TImageWidth iconWidth);

    public static native String jniGetStatusText(long viewId);
    public static native boolean jniHasTrafficInfo(long viewId);

    // Traffic event
    public static native String jniGetTrafficEventDescription(long viewId);
    public static native String jniGetDistanceToTraffic(long viewId);
    public static native String jniGetDistanceToTrafficPrefix(long viewId);
    public static native String jniGetDistanceToTrafficUnit(long viewId);
    public static native String jniGetTrafficDelayDistance(long viewId);
    public static native String jniGetTrafficDelayDistanceUnit(long viewId);
    public static native String jniGetTrafficDelayTime(long viewId);
    public static native String jniGetTrafficDelayTimeUnit(long viewId);
    /**
     * Returns an engine-format color; load() converts it with transformColor before storing.
     */
    public static native int jniGetTrafficBackgroundColor(long viewId);
    public static native byte[] jniGetTrafficIcon(long viewId, int width, int height);
    public static native byte[] jniGetEndOfSectionTrafficIcon(long viewId, int width, int height);

    // Demo panel
    public static native boolean jniHasDemoPanel(long viewId);
    public static native String jniGetDemoPanelText(long viewId);
    
    // Social event
    public static native boolean jniHasSocialAlarm(long viewId);
    public static native String jniGetSocialAlarmScore(long viewId);
    public static native String jniGetSocialAlarmDistance(long viewId);
    public static native String jniGetSocialAlarmDistanceUnit(long viewId);
    /**
     * load() passes the same square size for both size arguments here and for the two thumb icon
     * calls.
     */
    public static native byte[] jniGetSocialAlarmIcon(long viewId, int height, int width);
    public static native boolean jniSocialAlarmIsThumbable(long viewId);
    public static native byte[] jniGetSocialAlarmThumbUpIcon(long viewId, int height, int width);
    public static native byte[] jniGetSocialAlarmThumbDownIcon(long viewId, int height, int width);
    public static native int jniGetSocialAlarmLightBackgroundColor(long viewId);
    public static native int jniGetSocialAlarmDarkBackgroundColor(long viewId);
    public static native int jniGetSocialAlarmTextColor(long viewId);
    public static native void jniDidTapSocialPanelThumbUp(long viewId);
    public static native void jniDidTapSocialPanelThumbDown(long viewId);
    
    // ADAS images
    public static native int jniGetAdasImagesCount(long viewId);
    /**
     * In both callers, imageIndex runs from 0 to jniGetAdasImagesCount - 1.
     */
    public static native byte[] jniGetAdasImage(long viewId, int imageIndex, int width, int height);
    public static native int jniGetAdasImageBackgroundColor(long viewId);
    public static native int jniGetAdasFlashIconIndex(long viewId);

    // Route instructions list
    public static native int jniGetRouteInstructionsListCount(long viewId);
    /**
     * The stored index is also updated without a query, through
     * didUpdateCurrentRouteInstructionIndex.
     */
    public static native int jniGetCurrentRouteInstructionIndex(long viewId);
    public static native void jniGoToPreviousRouteInstruction(long viewId);
    public static native void jniGoToNextRouteInstruction(long viewId);
    public static native byte[] jniGetRouteInstructionIcon(long viewId, int instructionIndex, int width, int height);
    public static native String jniGetRouteInstructionDistance(long viewId, int instructionIndex);
    public static native String jniGetRouteInstructionDistanceUnit(long viewId, int instructionIndex);
    public static native String jniGetRouteInstructionInfo(long viewId, int instructionIndex);

    public static native void jniDidTapTurnIcon(long viewId);
    public static native void jniDidTapTurnInstruction(long viewId);
    public static native void jniDidTapTrafficPanel(long viewId);
    
    /**
     * Called from notifyCloseView after the activity has been removed from m_activitiesMap.
     */
    public static native void jniNotifyCloseView(long viewId);
}
