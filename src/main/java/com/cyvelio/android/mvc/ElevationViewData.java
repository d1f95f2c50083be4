/*
 * Caches and serves what an elevation-profile screen shows for one engine view id: titles, axis
 * ranges and units, vertical bands, elevation and gain figures with icons, climb lists and tables,
 * sections, and surface, road and steepness breakdowns. The constructor and reloadData pull all of
 * it from native methods in one EngineCall. Most getters return the cached value unless it still
 * holds its unset marker (null, -1 or Integer.MIN_VALUE), in which case they ask the engine again.
 * A static map from view id to instance lets the private static callbacks find the live object,
 * then reload it or forward chart-interval, pin and close events to the attached ElevationProfile.
 * User actions on the charts and buttons go the other way through the jniOn methods, and every
 * callback except createView does nothing until setElevationProfile has attached a profile.
 */
package com.cyvelio.android.mvc;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class ElevationViewData
{
	enum TElevationProfileSectionType
	{
		EEPSTTraffic,
		EEPSTElevation,
		EEPSTClimbDetails,
		EEPSTRoads,
		EEPSTSurfaces,
		EEPSTSteepness,
		EEPSTUnknown,
	};
	
	/**
	 * Passed to the engine by ordinal in onPushButton, so the declaration order is the value the
	 * engine receives: EEPBTElevationAtDeparture is 0 and EEPBTMaxElevation is 3.
	 */
	public enum TElevationProfileButtonType
	{
		EEPBTElevationAtDeparture,
		EEPBTElevationAtDestination,
		EEPBTMinElevation,
		EEPBTMaxElevation
	}
	
	/**
	 * Registry of live instances keyed by view id. The constructor fills it, and notifyCloseView
	 * or closeView empties it. A second instance built with the same id replaces the first, and
	 * the static callbacks look objects up here at the moment they run.
	 */
	static Map<Long, ElevationViewData> s_instancesMap =  new HashMap<Long, ElevationViewData>();
	
	private long m_viewId;
	
	private String					m_title;
	private String					m_chartTitle;
	
	/**
	 * The X values use -1.0 as the not-loaded marker. The getters treat any negative value as
	 * missing and query the engine again, so a negative value from the engine is never served from
	 * cache.
	 */
	private double					m_chartMinValueX				= -1.0;
	private double					m_chartMaxValueX				= -1.0;
	private double					m_zoomThresholdDistX			= -1.0;
	
	/**
	 * Integer.MIN_VALUE marks the Y bounds as not loaded, since a real elevation can be negative;
	 * only that exact value makes the getters query the engine.
	 */
	private int						m_chartMinValueY				= Integer.MIN_VALUE;
	private int						m_chartMaxValueY				= Integer.MIN_VALUE;
							 
	private String					m_horizontalAxisUnit;
	private String					m_verticalAxisUnit;
	
	/**
	 * Holds -1 until the first load; getChartVerticalBandsCount serves any value of 0 or more from
	 * cache.
	 */
	private int						m_nChartVerticalBandsCount		= -1;
	
	/**
	 * Parallel arrays indexed by band number, all of length m_nChartVerticalBandsCount, or all
	 * null when the last load reported no bands.
	 */
	private double[]				m_nVerticalBandMinX;
	private double[]				m_nVerticalBandMaxX;
	private String[]				m_verticalBandLabels;
	
	private String					m_startElevation;
	private Bitmap					m_startElevationImage;
	
	private String					m_stopElevation;
	private Bitmap					m_stopElevationImage;
	
	private String					m_minElevation;
	private Bitmap					m_minElevationImage;
	
	private String					m_maxElevation;
	private Bitmap					m_maxElevationImage;
	
	/**
	 * Uphill and downhill come from the same native methods, called with bUp true and false
	 * respectively.
	 */
	private String					m_uphillLabel;
	private String					m_uphill;
	private Bitmap					m_uphillImage;
	
	private String					m_downhillLabel;
	private String					m_downhill;
	private Bitmap				    m_downhillImage;
	
	private String					m_climbsOnRouteLabel;
	/**
	 * Holds -1 until loaded; the image and label arrays below share this length when it is
	 * positive.
	 */
	private int						m_nClimbsOnRouteItemsCount	= -1;
	private Bitmap[]				m_climbsOnRouteItemsImages;
	private String[]				m_climbsOnRouteItemsLabels;
	
	private String					m_climbDetailsLabel;
	/**
	 * The climb details table has m_nClimbDetailsRowsCount rows and this many columns. Each row
	 * has one image and one label per column, stored as m_climbDetailsItemsLabels[row][column].
	 */
	private int						m_nClimbDetailsColumnsCount	= -1;
	private String[]				m_climbDetailsColumnLabels;
	
	private int						m_nClimbDetailsRowsCount	= -1;
	private Bitmap[]				m_climbDetailsItemsImages;
	private String[][]				m_climbDetailsItemsLabels;
	
	private Bitmap				   	m_pinImage;
	
	/**
	 * Sections pair a title with an engine type code at the same index; getSectionTitle looks
	 * titles up by type, not by position.
	 */
	private int					   	m_sectionsCount;
	private String[]			   	m_sectionsTitle;
	private int[]				   	m_sectionsType;
	
	private Bitmap 					m_topHeaderImage;

	/**
	 * The ordinals are sent to jniGetSteepnessLegendImage, and the codes from
	 * jniGetSteepnessImageType are mapped back as 0, 1, 2, so the order must stay Up, Down, Plain.
	 */
	enum TSteepnessImageType
	{
		ESITUp,
		ESITDown,
		ESITPlain
	}
	
	// defined size for the images
	private int					m_width  = UIUtils.IconSizes.genericIcon.size;
	/**
	 * Every bitmap in this class is requested from the engine and decoded at this one square size,
	 * taken from the generic icon size.
	 */
	private int					m_height = UIUtils.IconSizes.genericIcon.size;
	
	// SURFACE Chart Data 
	private int 				m_surfaceTypesCount;
	/**
	 * Parallel arrays indexed by surface entry, reallocated only when m_surfaceTypesCount is
	 * positive; colors are stored already converted to Android color ints.
	 */
	private int[] 				m_surfaceTypeColor;
	private String[] 			m_surfaceTypeName;
	private String[] 			m_surfaceTypeFullName;
	private String[] 			m_surfaceTypeLength;
	private double[] 			m_surfacePercentWidth;
	
	// ROADS Chart Data
	private int 				m_roadTypesCount;
	/**
	 * Same layout as the surface arrays, sized by m_roadTypesCount.
	 */
	private int[] 				m_roadTypeColor;
	private String[] 			m_roadTypeName;
	private String[] 			m_roadTypeFullName;
	private String[] 			m_roadTypeLength;
	private double[] 			m_roadTypePercentWidth;
	
	// STEEPNESS Chart Data 
	private int 				m_steepnessTypesCount;
	/**
	 * Same layout as the surface arrays, sized by m_steepnessTypesCount, plus one image-type code
	 * per entry.
	 */
	private int[]				m_steepnessTypeColor;
	private String[] 			m_steepnessTypeName;
	private String[] 			m_steepnessTypeFullName;
	private String[] 			m_steepnessTypeLength;
	private double[] 			m_steepnessTypePercentWidth;
	/**
	 * Raw engine codes, converted to TSteepnessImageType only when read through
	 * getSteepnessImageType.
	 */
	private int[]				m_steepnessImageType;
	
	/**
	 * Loaded only when the steepness count is positive, so otherwise they keep their previous
	 * value, or null before any such load.
	 */
	private Bitmap					m_steepnessLegendUpImage;
	private Bitmap					m_steepnessLegendDownImage;
	private Bitmap					m_steepnessLegendPlainImage;
	
	/**
	 * Screen-side object fed by the static callbacks. While it is null, closeView,
	 * didUpdateElevationChartInterval, didUpdateAllItems and didUpdatePinPositionOnMap ignore this
	 * instance.
	 */
	private ElevationProfile 	m_elevationProfile;
	
	public void setElevationProfile(ElevationProfile elevationProfile)
	{
		m_elevationProfile = elevationProfile;
	}
	
	/**
	 * Registration happens after loadData, so the instance is reachable from the callbacks only
	 * once its fields are filled.
	 */
	public ElevationViewData(long viewId)
	{
		m_viewId = viewId;
		loadData();
		s_instancesMap.put(viewId, this);
	}
	
	/**
	 * Resets the chart to its full X range by reporting it to the engine with bUpdateMap true. The
	 * getters fall back to the engine if the cached bounds are negative.
	 */
	public void zoomToInitialState()
	{
		onChartIntervalUpdate(getChartMinValueX(), getChartMaxValueX(), true);
	}
	
	/**
	 * Forwards orientation changes to the attached profile; does nothing when no profile is
	 * attached.
	 */
	public void onConfigChanged(boolean bLandscape)
	{
		if (m_elevationProfile != null)
			m_elevationProfile.onConfigChanged(bLandscape);
	}
	
	/**
	 * Reloads every cached field but, unlike didUpdateAllItems, does not call refresh on the
	 * attached profile.
	 */
	public void reloadData()
	{
		loadData();
	}
	
	public long getViewId()
	{
		return m_viewId;
	}
	
	/**
	 * Refills every cached field from the engine in one engine call. Each array is reallocated
	 * only when its count is positive. When a count comes back zero or negative, the count field
	 * is updated; the vertical band and climb arrays are cleared, the other arrays from the
	 * previous load (or null on the first load) are kept. Index-checked getters bound themselves
	 * by array length, so they can still return those entries.
	 */
	private void loadData()
	{
		// All native reads run inside a single EngineCall so the fields are filled in one pass;
		// the Void result is discarded.
		new EngineCall<Void>() {

			@Override
			protected Void callEngine()
			{
				m_title = jniGetTitle(m_viewId);
				m_chartTitle = jniGetChartTitle(m_viewId);
				
				// A negative value stored here makes the cache check in getChartMinValueX fail, so
				// that getter queries the engine on every call.
				m_chartMinValueX = jniGetChartMinValueX(m_viewId);
				m_chartMaxValueX = jniGetChartMaxValueX(m_viewId);
				m_zoomThresholdDistX = jniGetZoomTresholdDistX(m_viewId);
				
				m_chartMinValueY = jniGetChartMinValueY(m_viewId);
				m_chartMaxValueY = jniGetChartMaxValueY(m_viewId);
				
				m_horizontalAxisUnit = jniGetHorizontalAxisUnit(m_viewId);
				m_verticalAxisUnit = jniGetVerticalAxisUnit(m_viewId);
				
				// The count is stored before the arrays, so getChartVerticalBandsCount reflects
				// this load even when no bands follow.
				m_nChartVerticalBandsCount = jniGetChartVerticalBandsCount(m_viewId);
				
				if(m_nChartVerticalBandsCount > 0)
				{
					m_nVerticalBandMinX  = new double [m_nChartVerticalBandsCount];
					m_nVerticalBandMaxX = new double [m_nChartVerticalBandsCount];
					m_verticalBandLabels = new String [m_nChartVerticalBandsCount];
					
					for(int i = 0 ; i < m_nChartVerticalBandsCount ; i ++)
					{
						m_nVerticalBandMinX[i] = jniGetVerticalBandMinX(m_viewId, i);
						m_nVerticalBandMaxX[i] = jniGetVerticalBandMaxX(m_viewId, i);
						m_verticalBandLabels[i] = jniGetVerticalBandLabel(m_viewId, i);
					}
				}
				else
				{
					// Clearing here makes the index-checked band getters fall through to the
					// engine instead of serving bands from an older load.
					m_nVerticalBandMinX = null;
					m_nVerticalBandMaxX = null;
					m_verticalBandLabels = null;
				}
				
				m_startElevation = jniGetStartElevation(m_viewId);
				// The native method returns image bytes at the requested size, and
				// UIUtils.createBitmap builds a Bitmap of that same width and height.
				m_startElevationImage = UIUtils.createBitmap(jniGetStartElevationImage(m_viewId, m_width, m_height), m_width, m_height);
				
				m_stopElevation = jniGetStopElevation(m_viewId);
				m_stopElevationImage = UIUtils.createBitmap(jniGetStopElevationImage(m_viewId, m_width, m_height), m_width, m_height);
				
				m_minElevation = jniGetMinElevation(m_viewId);
				m_minElevationImage = UIUtils.createBitmap(jniGetMinElevationImage(m_viewId, m_width, m_height), m_width, m_height);
				
				m_maxElevation = jniGetMaxElevation(m_viewId);
				m_maxElevationImage = UIUtils.createBitmap(jniGetMaxElevationImage(m_viewId, m_width, m_height), m_width, m_height);
				
				// The boolean picks uphill (true) or downhill (false) from the same native label,
				// value and image methods.
				m_uphillLabel = jniGetGainLabel(m_viewId, true);
				m_uphill = jniGetGain(m_viewId, true);
				m_uphillImage = UIUtils.createBitmap(jniGetGainImage(m_viewId, m_width, m_height, true), m_width, m_height);
				
				m_downhillLabel = jniGetGainLabel(m_viewId, false);
				m_downhill = jniGetGain(m_viewId, false);
				m_downhillImage = UIUtils.createBitmap(jniGetGainImage(m_viewId, m_width, m_height, false), m_width, m_height);
				
				m_climbsOnRouteLabel = jniGetClimbsOnRouteLabel(m_viewId);
				m_nClimbsOnRouteItemsCount = jniGetClimbsOnRouteItemsCount(m_viewId);
				
				if(m_nClimbsOnRouteItemsCount > 0)
				{
					m_climbsOnRouteItemsImages = new Bitmap [m_nClimbsOnRouteItemsCount];
					m_climbsOnRouteItemsLabels = new String [m_nClimbsOnRouteItemsCount];
					
					// Each climb item costs two native calls, one for its icon and one for its
					// label, so three climbs mean six calls.
					for(int i = 0 ; i < m_nClimbsOnRouteItemsCount ; i ++)
					{
						byte[] image = jniGetClimbsOnRouteItemImage(m_viewId, i, m_width, m_height);
						m_climbsOnRouteItemsImages[i] = UIUtils.createBitmap(image, m_width, m_height);
						m_climbsOnRouteItemsLabels[i] = jniGetClimbsOnRouteItemLabel(m_viewId, i);
					}
				}
				else
				{
					m_climbsOnRouteItemsImages = null;
					m_climbsOnRouteItemsLabels = null;
				}
				
				m_climbDetailsLabel = jniGetClimbDetailsLabel(m_viewId);
				m_nClimbDetailsColumnsCount = jniGetClimbDetailsColumnsCount(m_viewId);
				
				// Columns are read before rows because the row table below is sized by both
				// counts. When the column count is not positive, the old column labels are kept,
				// but the row table is cleared by the check that follows.
				if(m_nClimbDetailsColumnsCount > 0)
				{
					m_climbDetailsColumnLabels = new String [m_nClimbDetailsColumnsCount];
					for(int i = 0 ; i < m_nClimbDetailsColumnsCount ; i ++)
					{
						m_climbDetailsColumnLabels[i] = jniGetClimbDetailsColumnLabel(m_viewId, i);
					}
				}
				
				m_nClimbDetailsRowsCount = jniGetClimbDetailsRowsCount(m_viewId);
				// Rows without columns, or the reverse, count as an empty table, and both item
				// arrays become null. For example, 3 rows and 4 columns give three images and a 3
				// by 4 label grid filled by 12 native label calls.
				if(m_nClimbDetailsRowsCount > 0 && m_nClimbDetailsColumnsCount > 0)
				{
					m_climbDetailsItemsImages = new Bitmap [m_nClimbDetailsRowsCount];
					m_climbDetailsItemsLabels = new String [m_nClimbDetailsRowsCount][m_nClimbDetailsColumnsCount];
					for(int i = 0 ; i < m_nClimbDetailsRowsCount ; i ++)
					{
						byte[] image = jniGetClimbDetailsItemImage(m_viewId, i, m_width, m_height);
						m_climbDetailsItemsImages[i] = UIUtils.createBitmap(image, m_width, m_height);
						
						for(int j = 0 ; j < m_nClimbDetailsColumnsCount ; j ++)
						{
							m_climbDetailsItemsLabels[i][j] = jniGetClimbDetailsItemLabel(m_viewId, i, j);
						}
					}
				}
				else
				{
					m_climbDetailsItemsImages = null;
					m_climbDetailsItemsLabels = null;
				}
				
				m_pinImage = UIUtils.createBitmap(jniGetPinImage(m_viewId, m_width, m_height), m_width, m_height);
				
				// The header image comes from the general jniGetImage call at the same icon size.
				m_topHeaderImage = UIUtils.createBitmap(jniGetImage(m_viewId, m_width, m_height), m_width, m_height);
				
				m_sectionsCount = jniGetSectionsCount(m_viewId);
				if(m_sectionsCount > 0)
				{
					m_sectionsTitle = new String [m_sectionsCount];
					m_sectionsType  = new int [m_sectionsCount];
					for(int i = 0 ; i < m_sectionsCount ; i++)
					{
						m_sectionsTitle[i] = jniGetSectionTitle(m_viewId, i);
						m_sectionsType[i]  = jniGetSectionType(m_viewId, i);
					}
				}
				
				m_surfaceTypesCount = jniGetSurfaceTypesCount(m_viewId);
				if(m_surfaceTypesCount > 0)
				{
					m_surfaceTypeColor = new int [m_surfaceTypesCount];
					m_surfaceTypeName = new String [m_surfaceTypesCount];
					m_surfaceTypeFullName = new String [m_surfaceTypesCount];
					m_surfaceTypeLength = new String [m_surfaceTypesCount];
					m_surfacePercentWidth = new double [m_surfaceTypesCount];
					
					for(int i = 0 ; i < m_surfaceTypesCount ; i++)
					{
						// The engine color is split into red, green and blue with the UIUtils
						// helpers and repacked with Color.rgb, so the stored color is always fully
						// opaque.
						int color = jniGetSurfaceTypeColor(m_viewId, i);
						m_surfaceTypeColor[i]      = Color.rgb(UIUtils.GEMR_COLOR(color), 
									   							   UIUtils.GEMG_COLOR(color), 
									   							   UIUtils.GEMB_COLOR(color));	
						m_surfaceTypeName[i] 	   = jniGetSurfaceTypeName(m_viewId, i);
						m_surfaceTypeFullName[i]   = jniGetSurfaceTypeFullName(m_viewId, i);
						m_surfaceTypeLength[i]	   = jniGetSurfaceTypeLength(m_viewId, i);
						m_surfacePercentWidth[i]   = jniGetSurfaceTypePercentWidth(m_viewId, i);
					}
				}
				
				m_roadTypesCount = jniGetRoadTypesCount(m_viewId);
				if(m_roadTypesCount > 0)
				{
					m_roadTypeColor = new int [m_roadTypesCount];
					m_roadTypeName = new String [m_roadTypesCount];
					m_roadTypeFullName = new String [m_roadTypesCount];
					m_roadTypeLength = new String [m_roadTypesCount];
					m_roadTypePercentWidth = new double [m_roadTypesCount];
					
					for(int i = 0 ; i < m_roadTypesCount ; i++)
					{
						// Same opaque RGB repacking as for surface colors.
						int color = jniGetRoadTypeColor(m_viewId, i);
						m_roadTypeColor[i]      = Color.rgb(UIUtils.GEMR_COLOR(color), 
									   						   UIUtils.GEMG_COLOR(color), 
									   						   UIUtils.GEMB_COLOR(color));
						m_roadTypeName[i] 	    = jniGetRoadTypeName(m_viewId, i);
						m_roadTypeFullName[i]   = jniGetRoadTypeFullName(m_viewId, i);
						m_roadTypeLength[i]		= jniGetRoadTypeLength(m_viewId, i);
						m_roadTypePercentWidth[i] = jniGetRoadTypePercentWidth(m_viewId, i);
					}
				}
				
				m_steepnessTypesCount = jniGetSteepnessTypesCount(m_viewId);
				if(m_steepnessTypesCount > 0)
				{
					m_steepnessTypeColor 		  = new int [m_steepnessTypesCount];
					m_steepnessTypeName			  = new String [m_steepnessTypesCount];
					m_steepnessTypeFullName	      = new String [m_steepnessTypesCount];
					m_steepnessTypeLength         = new String [m_steepnessTypesCount];
					m_steepnessTypePercentWidth   = new double [m_steepnessTypesCount];
					m_steepnessImageType		  = new int [m_steepnessTypesCount];
					
					for(int i = 0 ; i < m_steepnessTypesCount ; i++)
					{
						int color = jniGetSteepnessTypeColor(m_viewId, i);
						m_steepnessTypeColor[i]      = Color.rgb(UIUtils.GEMR_COLOR(color), 
												   						   UIUtils.GEMG_COLOR(color), 
												   						   UIUtils.GEMB_COLOR(color));
						m_steepnessTypeName[i] 	     = jniGetSteepnessTypeName(m_viewId, i);
						m_steepnessTypeFullName[i]   = jniGetSteepnessTypeFullName(m_viewId, i);
						m_steepnessTypeLength[i]	 = jniGetSteepnessTypeLength(m_viewId, i);
						m_steepnessTypePercentWidth[i]   = jniGetSteepnessTypePercentWidth(m_viewId, i);
						// Raw code per entry; getSteepnessImageType reads 0, 1 and 2 as up, down
						// and plain.
						m_steepnessImageType[i]			 = jniGetSteepnessImageType(m_viewId, i);
					}
					
					// The three legend icons are requested by TSteepnessImageType ordinal: 0 for
					// up, 1 for down, 2 for plain.
					m_steepnessLegendUpImage = UIUtils.createBitmap(jniGetSteepnessLegendImage(m_viewId, TSteepnessImageType.ESITUp.ordinal(), m_width, m_height), 
																	m_width, m_height);
					
					m_steepnessLegendDownImage = UIUtils.createBitmap(jniGetSteepnessLegendImage(m_viewId, TSteepnessImageType.ESITDown.ordinal(), m_width, m_height), 
																	  m_width, m_height);
					
					m_steepnessLegendPlainImage = UIUtils.createBitmap(jniGetSteepnessLegendImage(m_viewId, TSteepnessImageType.ESITPlain.ordinal(), m_width, m_height), 
																	   m_width, m_height);
				}
				return null;
			}
		}.execute();
	}
	
	// jni callbacks
	private static void createView(final long viewId)
	{
		// Opens the slider for this id as an elevation profile view, or does nothing when there is
		// no map activity or slide view. No lookup in s_instancesMap is made here.
		AppUtils.postOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				MainMapActivity activity = Native.getMapActivity();
				if(activity != null && activity.getSlideView() != null)
					activity.getSlideView().openSlider(viewId, SlideViewController.TSliderViewType.ESVTElevationProfileView);
			}
		});
	}
	
	/**
	 * Closes the slider only when a registered instance with an attached profile exists. Otherwise
	 * the call does nothing and any registered entry stays in the map.
	 */
	private static void closeView(final long viewId)
	{
		AppUtils.postOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				ElevationViewData instance = s_instancesMap.get(viewId);
				if(instance != null &&
				   instance.m_elevationProfile != null)
				{
					// The entry is removed before the slider closes, so later callbacks for this
					// id return early.
					s_instancesMap.remove(viewId);
					
					MainMapActivity activity = Native.getMapActivity();
					if(activity != null && activity.getSlideView() != null)
						activity.getSlideView().closeSlider(viewId);
				}
			}
		});
	}
	
	/**
	 * Passes the engine's new visible X interval to the profile; skipped when the id is unknown or
	 * has no profile.
	 */
	private static void didUpdateElevationChartInterval(final long viewId, final double minX, final double maxX)
	{
		AppUtils.postOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				ElevationViewData instance = s_instancesMap.get(viewId);
				if(instance == null ||
				   instance.m_elevationProfile == null)
					return;
				
				instance.m_elevationProfile.updateElevationChartInterval(minX, maxX);
			}
		});
	}
	
	
	/**
	 * Reloads every cached field and then refreshes the profile. This order makes refresh read the
	 * new values rather than the previous load.
	 */
	private static void didUpdateAllItems(final long viewId)
	{
		AppUtils.postOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				ElevationViewData instance = s_instancesMap.get(viewId);
				if(instance == null ||
				   instance.m_elevationProfile == null)
					return;
				
				instance.loadData();
				instance.m_elevationProfile.refresh();
			}
		});
	}
	
	/**
	 * Moves the profile's pin to the given distance; skipped when the id is unknown or has no
	 * profile.
	 */
	private static void didUpdatePinPositionOnMap(final long viewId, final double distance)
	{
		AppUtils.postOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				ElevationViewData instance = s_instancesMap.get(viewId);
				if(instance == null ||
				   instance.m_elevationProfile == null)
					return;
				
				instance.m_elevationProfile.didUpdatePinPosition(distance);
			}
		});
	}
	
	/**
	 * ****************************************
	 * <p/>
	 * Data access
	 * <p/>
	 * ****************************************
	 */
	
	// TITLE
	
	public String getTitle()
	{
		// Served from the cache filled by loadData. A null title, whether never loaded or returned
		// as null by the engine, leads to a fresh native query on each call and is not stored
		// back.
		if(m_title != null)
			return m_title;
			
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetTitle(m_viewId);
			}
		}.execute();	
	}
	
	public String getChartTitle()
	{
		if(m_chartTitle != null)
			return m_chartTitle;
			
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetChartTitle(m_viewId);
			}
		}.execute();	
	}
	
	// X values
	
	public double getChartMinValueX()
	{
		// Zero is a valid cached bound; only negative values, including the -1.0 initial marker,
		// go to the engine. For example, a cached 0.0 is returned, while a cached -1.0 triggers
		// jniGetChartMinValueX.
		if(m_chartMinValueX >= 0)
			return m_chartMinValueX;
			
		return new EngineCall<Double>() {
			@Override
			protected Double callEngine()
			{
				return jniGetChartMinValueX(m_viewId);
			}
		}.execute();
	}
	
	public double getChartMaxValueX()
	{
		if(m_chartMaxValueX >= 0)
			return m_chartMaxValueX;
		
		return new EngineCall<Double>() {
			@Override
			protected Double callEngine()
			{
				return jniGetChartMaxValueX(m_viewId);
			}
		}.execute();
	}
	
	public double getZoomTresholdDistX()
	{
		// Same negative-means-missing rule as the X bounds.
		if(m_zoomThresholdDistX >= 0)
			return m_zoomThresholdDistX;
		
		return new EngineCall<Double>() {
			@Override
			protected Double callEngine()
			{
				return jniGetZoomTresholdDistX(m_viewId);
			}
		}.execute();
	}
	
	// Y values
	
	public int getChartMinValueY()
	{
		// Any value other than Integer.MIN_VALUE, including negative elevations such as -12, is
		// returned from cache.
		if(m_chartMinValueY != Integer.MIN_VALUE)
			return m_chartMinValueY;
		
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine()
			{
				return jniGetChartMinValueY(m_viewId);
			}
		}.execute();
	}
	
	public int getChartMaxValueY()
	{
		if(m_chartMaxValueY != Integer.MIN_VALUE)
			return m_chartMaxValueY;
		
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine()
			{
				return jniGetChartMaxValueY(m_viewId);
			}
		}.execute();
	}
	
	/**
	 * Never cached: each call asks the engine for nValues Y values and returns the array from the
	 * native method.
	 */
	public int[] getChartYValues(final int nValues)
	{
		return new EngineCall<int[]>() {
			@Override
			protected int[] callEngine()
			{
				return jniGetChartYValues(m_viewId, nValues);
			}
		}.execute();
	}
	
	// y value for specified distance
	
	public int getChartYValue(final double dist)
	{
		// Always answered by the engine, never from cache.
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine()
			{
				return jniGetChartYValue(m_viewId, dist);
			}
		}.execute();
	}
	
	// AXIS UNITS
	
	public String getHorizontalAxisUnit()
	{
		if(m_horizontalAxisUnit != null)
			return m_horizontalAxisUnit;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetHorizontalAxisUnit(m_viewId);
			}
		}.execute();
	}
	
	public String getVerticalAxisUnit()
	{
		if(m_verticalAxisUnit != null)
			return m_verticalAxisUnit;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetVerticalAxisUnit(m_viewId);
			}
		}.execute();
	}
	
	
	// VERTICAL BANDS
	
	public int getChartVerticalBandsCount()
	{
		// Zero is a valid cached answer, so a view with no bands does not query again; only the -1
		// initial marker does.
		if(m_nChartVerticalBandsCount >= 0)
			return m_nChartVerticalBandsCount;
		
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine()
			{
				return jniGetChartVerticalBandsCount(m_viewId);
			}
		}.execute();
	}
	
	public double getVerticalBandMinX(final int index)
	{
		// Returns the cached minimum when the index is inside the loaded array and the value is
		// not negative. Otherwise the engine is queried for that index, which also covers indices
		// past the loaded count.
		if(m_nVerticalBandMinX != null && 
		    index >= 0 &&
		    index < m_nVerticalBandMinX.length &&
		    m_nVerticalBandMinX[index]>= 0)
			return m_nVerticalBandMinX[index];
		
		return new EngineCall<Double>() {
			@Override
			protected Double callEngine()
			{
				return jniGetVerticalBandMinX(m_viewId, index);
			}
		}.execute();
	}

	public double getVerticalBandMaxX(final int index)
	{
		// Same rule as getVerticalBandMinX, applied to the maximum.
		if(m_nVerticalBandMaxX != null && 
		    index >= 0 &&
		    index < m_nVerticalBandMaxX.length &&
		    m_nVerticalBandMaxX[index]>= 0)
			return m_nVerticalBandMaxX[index];
		
		return new EngineCall<Double>() {
			@Override
			protected Double callEngine()
			{
				return jniGetVerticalBandMaxX(m_viewId, index);
			}
		}.execute();
	}
	
	public String getVerticalBandLabel(final int index)
	{
		// A null cached label at a valid index also falls through to the engine.
		if(m_verticalBandLabels != null && 
		    index >= 0 &&
		    index < m_verticalBandLabels.length &&
		    m_verticalBandLabels[index] != null)
			return m_verticalBandLabels[index];
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetVerticalBandLabel(m_viewId, index);
			}
		}.execute();
	}
	
	
	// TOP ELEVATION DATA
	
	public String getStartElevation()
	{
		if(m_startElevation != null)
			return m_startElevation;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetStartElevation(m_viewId);
			}
		}.execute();
	}
	
	public Bitmap getStartElevationImage()
	{
		// With a null cache, a new Bitmap is built from a fresh engine call each time; the result
		// is not stored back.
		if(m_startElevationImage != null)
			return m_startElevationImage;
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine()
			{
				return jniGetStartElevationImage(m_viewId, m_width, m_height);
			}
		}.execute(), m_width, m_height);
	}
	
	public String getStopElevation()
	{
		if(m_stopElevation != null)
			return m_stopElevation;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetStopElevation(m_viewId);
			}
		}.execute();
	}
	
	public Bitmap getStopElevationImage()
	{
		if(m_stopElevationImage != null)
			return m_stopElevationImage;
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine()
			{
				return jniGetStopElevationImage(m_viewId, m_width, m_height);
			}
		}.execute(), m_width, m_height);
	}
	
	public String getMinElevation()
	{
		if(m_minElevation != null)
			return m_minElevation;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetMinElevation(m_viewId);
			}
		}.execute();
	}
	
	public Bitmap getMinElevationImage()
	{
		if(m_minElevationImage != null)
			return m_minElevationImage;
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine()
			{
				return jniGetMinElevationImage(m_viewId, m_width, m_height);
			}
		}.execute(), m_width, m_height);
	}
	
	public String getMaxElevation()
	{
		if(m_maxElevation != null)
			return m_maxElevation;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetMaxElevation(m_viewId);
			}
		}.execute();
	}
	
	public Bitmap getMaxElevationImage()
	{
		if(m_maxElevationImage != null)
			return m_maxElevationImage;
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine()
			{
				return jniGetMaxElevationImage(m_viewId, m_width, m_height);
			}
		}.execute(), m_width, m_height);
	}
	
	
	// Uphill/Downhill
	
	public String getGainLabel(final boolean bUp)
	{
		// Each direction has its own cache: true reads the uphill field and false the downhill
		// one. A null in the chosen field sends the query to the engine with the same flag.
		if(bUp && m_uphillLabel != null)
			return m_uphillLabel;
		
		if(!bUp && m_downhillLabel != null)
			return m_downhillLabel;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetGainLabel(m_viewId, bUp);
			}
		}.execute();
	}
	
	public String getGain(final boolean bUp)
	{
		if(bUp && m_uphill != null)
			return m_uphill;
		
		if(!bUp && m_downhill != null)
			return m_downhill;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetGain(m_viewId, bUp);
			}
		}.execute();
	}
	
	public Bitmap getGainImage(final boolean bUp)
	{
		// Same per-direction caching as getGainLabel, but a miss builds a new Bitmap each call.
		if(bUp && m_uphillImage != null)
			return m_uphillImage;
		
		if(!bUp && m_downhillImage != null)
			return m_downhillImage;
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine()
			{
				return jniGetGainImage(m_viewId, m_width, m_height, bUp);
			}
		}.execute(), m_width, m_height);
	}
	
	
	// CLIMBS ON ROUTE
	
	public String getClimbsOnRouteLabel()
	{
		if(m_climbsOnRouteLabel != null)
			return m_climbsOnRouteLabel;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetClimbsOnRouteLabel(m_viewId);
			}
		}.execute();
	}
	
	public int getClimbsOnRouteItemsCount()
	{
		// Zero climbs is a valid cached count; only -1 goes to the engine.
		if(m_nClimbsOnRouteItemsCount >= 0)
			return m_nClimbsOnRouteItemsCount;
		
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine()
			{
				return jniGetClimbsOnRouteItemsCount(m_viewId);
			}
		}.execute();
	}
	
	public Bitmap getClimbsOnRouteItemImage(final int index)
	{
		// Unlike the band getters, a null entry inside the array is returned as it is; only a null
		// array or an out-of-range index goes to the engine.
		if(m_climbsOnRouteItemsImages != null &&
		   index >= 0 &&
		   index < m_climbsOnRouteItemsImages.length)
			return m_climbsOnRouteItemsImages[index];
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine()
			{
				return jniGetClimbsOnRouteItemImage(m_viewId, index, m_width, m_height);
			}
		}.execute(), m_width, m_height);
	}
	
	public String getClimbsOnRouteItemLabel(final int index)
	{
		// Same index rule as getClimbsOnRouteItemImage: a null label at a valid index is returned,
		// not requeried.
		if(m_climbsOnRouteItemsLabels != null &&
		   index >= 0 &&
		   index < m_climbsOnRouteItemsLabels.length)
			return m_climbsOnRouteItemsLabels[index];
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetClimbsOnRouteItemLabel(m_viewId, index);
			}
		}.execute();
	}
	
	
	// CLIMB DETAILS
	
	public String getClimbDetailsLabel()
	{
		if(m_climbDetailsLabel != null)
			return m_climbDetailsLabel;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetClimbDetailsLabel(m_viewId);
			}
		}.execute();
	}
	
	public int getClimbDetailsColumnsCount()
	{
		if(m_nClimbDetailsColumnsCount >= 0)
			return m_nClimbDetailsColumnsCount;
		
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine()
			{
				return jniGetClimbDetailsColumnsCount(m_viewId);
			}
		}.execute();
	}
	
	public String getClimbDetailsColumnLabel(final int index)
	{
		// The array can still hold labels from an earlier load when the latest column count was
		// not positive, and those are served here.
		if(m_climbDetailsColumnLabels != null &&
		   index >= 0 &&
		   index < m_climbDetailsColumnLabels.length)
			return m_climbDetailsColumnLabels[index];
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine()
			{
				return jniGetClimbDetailsColumnLabel(m_viewId, index);
			}
		}.execute();
	}
	
	public int getClimbDetailsRowsCount()
	{
		if(m_nClimbDetailsRowsCount >= 0)
			return m_nClimbDetailsRowsCount;
		
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine()
			{
				return jniGetClimbDetailsRowsCount(m_viewId);
			}
		}.execute();
	}
	
	public Bitmap getClimbDetailsItemImage(final int index)
	{
		// The labels array is tested for null while the images array is indexed. loadData always
		// sets or clears both together, so one being null means the other is too.
		if( m_climbDetailsItemsLabels == null || 
			index < 0 || 
			index >= m_climbDetailsItemsImages.length)
		{
			return UIUtils.createBitmap(new EngineCall<byte[]>() {
				@Override
				protected byte[] callEngine()
				{
					return jniGetClimbDetailsItemImage(m_viewId, index, m_width, m_height);
				}
			}.execute(), m_width, m_height);
		}
	
		return m_climbDetailsItemsImages[index];
	}
	
	public String getClimbDetailsItemLabel(final int row, final int column)
	{
		// Bounds come from the count fields, not the array sizes. loadData fills the grid only
		// when both counts are positive and nulls it otherwise, so in-range indices fit the grid.
		// For example, with 2 rows and 3 columns, (1, 2) is served from cache while (2, 0) goes to
		// the engine.
		if( m_climbDetailsItemsLabels == null||
			row < 0 || 
			row >= m_nClimbDetailsRowsCount || 
			column < 0 ||
			column >= m_nClimbDetailsColumnsCount)
		{
			return new EngineCall<String>() {
				@Override
				protected String callEngine()
				{
					return jniGetClimbDetailsItemLabel(m_viewId, row, column);
				}
			}.execute();
		}
	
		return m_climbDetailsItemsLabels[row][column];
	}
	
	// PIN IMAGE
	
	public Bitmap getPinImage()
	{
		if(m_pinImage != null)
			return m_pinImage;
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine()
			{
				return jniGetPinImage(m_viewId, m_width, m_height);
			}
		}.execute(), m_width, m_height);
	}
	
	// Sections data
	
	public int getSectionsCount()
	{
		// No engine fallback: the count from the last load is returned as it is.
		return m_sectionsCount;
	}
	
	/**
	 * Looks a title up by section type code, not by position, and returns the first match. Returns
	 * null when no section has that type or when the arrays are missing, empty or of different
	 * lengths. For example, types {3, 1} with titles {"A", "B"} give "B" for type 1.
	 */
	public String getSectionTitle(int type)
	{
		if( m_sectionsType == null || 
			m_sectionsType.length <= 0 || 
			m_sectionsTitle == null || 
			m_sectionsTitle.length != m_sectionsType.length)
		{
			return null;
		}
		
		for(int i = 0 ; i < m_sectionsType.length ; i++)
		{
			if(m_sectionsType[i] == type)
				return m_sectionsTitle[i];
		}
		
		return null;
	}
	
	public int getSectionType(int index)
	{
		// Returns -1 when the array is missing or the index is outside it.
		if( m_sectionsType == null ||
			index < 0 ||
			index >= m_sectionsType.length)
		{
			return -1;
		}
		
		return m_sectionsType[index];
	}
	
	// IMAGES
	
	public Bitmap getTopHeaderImage()
	{
		// No engine fallback; null until a load has fetched the header image.
		return m_topHeaderImage;
	}
	
	/**
	 * Picks one of the three preloaded legend icons. They stay null until a load with a positive
	 * steepness count has run, and that null is returned unchanged.
	 */
	public Bitmap getSteepnessLegendImage(TSteepnessImageType type)
	{
		Bitmap retBitmap = null;
		switch(type)
		{
			case ESITUp:
				retBitmap = m_steepnessLegendUpImage;
				break;
			case ESITDown:
				retBitmap = m_steepnessLegendDownImage;
				break;
			case ESITPlain:
				retBitmap = m_steepnessLegendPlainImage;	
				break;
		}
		
		return retBitmap;
	}

	/**
	 * ****************************************
	 * <p/>
	 * Charts Data
	 * <p/>
	 * ****************************************
	 */
	
	public int getSurfaceTypesCount()
	{
		// Like the other chart counts, returned from the last load without an engine fallback.
		return m_surfaceTypesCount;
	}
	
	public int getSurfaceTypeColor(int index)
	{
		if( m_surfaceTypeColor == null ||
			index < 0 || 
			index >= m_surfaceTypeColor.length)
		{
			// 0 is returned for missing data, and as an Android color int that is fully
			// transparent black.
			return 0;
		}
		return m_surfaceTypeColor[index];
	}
	
	public String getSurfaceTypeName(final int index)
	{
		// The surface, road and steepness getters never consult the engine; a missing array or bad
		// index yields null for text.
		if( m_surfaceTypeName == null ||
			index < 0 ||
			index >= m_surfaceTypeName.length)
		{
			return null;
		}
			
		return m_surfaceTypeName[index];
	}
	
	public String getSurfaceTypeFullName(final int index)
	{
		if( m_surfaceTypeFullName == null ||
			index < 0 ||
			index >= m_surfaceTypeFullName.length)
		{
			return null;
		}
			
		return m_surfaceTypeFullName[index];
	}
	
	public String getSurfaceTypeLength(int index)
	{
		if( m_surfaceTypeLength == null ||
			index < 0 ||
			index >= m_surfaceTypeLength.length)
		{
			return null;
		}
		
		return m_surfaceTypeLength[index];
		
	}
	
	public double getSurfacePercentWidth(int index)
	{
		if( m_surfacePercentWidth == null ||
			index < 0 ||
			index >= m_surfacePercentWidth.length)
		{
			// A missing entry reads as 0 percent.
			return 0;
		}
		
		return m_surfacePercentWidth[index];
		
	}
	
	public int getRoadTypesCount()
	{
		return m_roadTypesCount;
	}
	
	public int getRoadTypeColor(int index)
	{
		if( m_roadTypeColor == null ||
			index < 0 ||
			index >= m_roadTypeColor.length)
		{
			// Same 0 fallback as getSurfaceTypeColor.
			return 0;
		}
			
		return m_roadTypeColor[index];
	}
	
	public String getRoadTypeName(final int index)
	{
		if( m_roadTypeName == null ||
			index < 0 ||
			index >= m_roadTypeName.length)
		{
			return null;
		}
			
		return m_roadTypeName[index];
	}
	
	public String getRoadTypeFullName(final int index)
	{
		if( m_roadTypeFullName == null ||
			index < 0 ||
			index >= m_roadTypeFullName.length)
		{
			return null;
		}
			
		return m_roadTypeFullName[index];
	}
	
	public String getRoadTypeLength(int index)
	{
		if( m_roadTypeLength == null ||
			index < 0 ||
			index >= m_roadTypeLength.length)
		{
			return null;
		}
		
		return m_roadTypeLength[index];
		
	}
	
	public double getRoadTypePercentWidth(int index)
	{
		if( m_roadTypePercentWidth == null ||
			index < 0 ||
			index >= m_roadTypePercentWidth.length)
		{
			// Same 0 fallback as getSurfacePercentWidth.
			return 0;
		}
		
		return m_roadTypePercentWidth[index];
		
	}
	
	public int getSteepnessTypesCount()
	{
		return m_steepnessTypesCount;
	}
	
	public int getSteepnessTypeColor(int index)
	{
		if( m_steepnessTypeColor == null ||
			index < 0 || 
			index >= m_steepnessTypeColor.length)
		{
			// Same transparent 0 fallback as the other chart colors.
			return 0;
		}
		return m_steepnessTypeColor[index];
	}
	
	public String getSteepnessTypeName(final int index)
	{
		if( m_steepnessTypeName == null ||
			index < 0 ||
			index >= m_steepnessTypeName.length)
		{
			return null;
		}
			
		return m_steepnessTypeName[index];
	}
	
	public String getSteepnessTypeFullName(final int index)
	{
		if( m_steepnessTypeFullName == null ||
			index < 0 ||
			index >= m_steepnessTypeFullName.length)
		{
			return null;
		}
			
		return m_steepnessTypeFullName[index];
	}
	
	public String getSteepnessTypeLength(int index)
	{
		if( m_steepnessTypeLength == null ||
			index < 0 ||
			index >= m_steepnessTypeLength.length)
		{
			return null;
		}
		
		return m_steepnessTypeLength[index];
		
	}
	
	public double getSteepnessTypePercentWidth(int index)
	{
		if( m_steepnessTypePercentWidth == null ||
			index < 0 ||
			index >= m_steepnessTypePercentWidth.length)
		{
			return 0;
		}
		
		return m_steepnessTypePercentWidth[index];
		
	}
	
	public TSteepnessImageType getSteepnessImageType(int index)
	{
		// Out-of-range indices and unknown codes both default to ESITUp. Code 1 gives ESITDown, 2
		// gives ESITPlain, and anything else, such as 5 or -1, gives ESITUp.
		if( m_steepnessImageType == null ||
			index < 0 ||
			index >= m_steepnessImageType.length)
		{
			return TSteepnessImageType.ESITUp;
		}
		
		TSteepnessImageType type = TSteepnessImageType.ESITUp;
		int steepnessImageType = m_steepnessImageType[index];
		if(steepnessImageType == 0)
			type = TSteepnessImageType.ESITUp;
		else if(steepnessImageType == 1)
			type = TSteepnessImageType.ESITDown;
		else if(steepnessImageType == 2)
			type = TSteepnessImageType.ESITPlain;
		
		return type;	
	}
	
	/**
	 * ****************************************
	 * <p/>
	 * Update Properties
	 * <p/>
	 * ****************************************
	 */
	
	public void onTouchChart(final int eventId, final double x)
	{
		// Forwards the touch event id and X value to the engine; no cached field changes here and
		// the Void result is ignored.
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				jniOnTouchChart(m_viewId, eventId, x);
				return null;
			}
		}.execute();		
	}
	
	public void onZoomChart(final double minX, final double maxX)
	{
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				// Reports the zoomed X range to the engine without touching the cached bounds,
				// which keep describing the full chart.
				jniOnZoomChart(m_viewId, minX, maxX);
				return null;
			}
		}.execute();
	}
	
	public void onScrollChart(final double minX, final double maxX)
	{
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				// Reports the scrolled X range; as with zoom, the cached data is left alone.
				jniOnScrollChart(m_viewId, minX, maxX);
				return null;
			}
		}.execute();
	}
	
	public void onChartIntervalUpdate(final double minX, final double maxX, final boolean bUpdateMap)
	{
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				// bUpdateMap is passed through unchanged; zoomToInitialState sends true.
				jniOnChartIntervalUpdate(m_viewId, minX, maxX, bUpdateMap);
				return null;
			}
		}.execute();
	}
	
	public void onTouchSurfaceChart(final int eventId, final double x)
	{
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				// Same forwarding as onTouchChart, aimed at the surface chart.
				jniOnTouchSurfaceChart(m_viewId, eventId, x);
				return null;
			}
		}.execute();
	}
	
	public void onTouchRoadsChart(final int eventId, final double x)
	{
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				// Same forwarding as onTouchChart, aimed at the roads chart.
				jniOnTouchRoadsChart(m_viewId, eventId, x);
				return null;
			}
		}.execute();
	}
	
	public void onTouchSteepnessChart(final int eventId, final double x)
	{
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				// Same forwarding as onTouchChart, aimed at the steepness chart.
				jniOnTouchSteepnessChart(m_viewId, eventId, x);
				return null;
			}
		}.execute();
	}
	
	public void onPushButton(final TElevationProfileButtonType buttonType)
	{
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				// For example, EEPBTMinElevation arrives at the engine as 2.
				jniOnPushButton(m_viewId, buttonType.ordinal());
				return null;
			}
		}.execute();
	}
	
	public void notifyCloseView()
	{
		// The instance is unregistered first, so callbacks already posted for this id find no
		// instance when they run and return early; the engine is told afterwards.
		s_instancesMap.remove(m_viewId);
		
		new EngineCall<Void>() {
			@Override
			protected Void callEngine()
			{
				jniNotifyCloseView(m_viewId);
				return null;
			}
		}.execute();
	}
	
	/* native */ 
	public static native String jniGetTitle(long viewId);
	public static native String jniGetChartTitle(long viewId);
	
	public static native double jniGetChartMinValueX(long viewId);
	public static native double jniGetChartMaxValueX(long viewId);
	public static native double jniGetZoomTresholdDistX(long viewId);
	public static native int jniGetChartMinValueY(long viewId);
	public static native int jniGetChartMaxValueY(long viewId);
	public static native String jniGetHorizontalAxisUnit(long viewId);
	public static native String jniGetVerticalAxisUnit(long viewId);
	
	public static native int jniGetChartVerticalBandsCount(long viewId);
	public static native double jniGetVerticalBandMinX(long viewId, int index);
	public static native double jniGetVerticalBandMaxX(long viewId, int index);
	public static native String jniGetVerticalBandLabel(long viewId, int index);
	
	public static native String jniGetStartElevation(long viewId);
	/**
	 * Image natives take the requested pixel size and return the bytes that UIUtils.createBitmap
	 * builds into a Bitmap of that same size.
	 */
	public static native byte[] jniGetStartElevationImage(long viewId, int width, int height);
	
	public static native String jniGetStopElevation(long viewId);
	public static native byte[] jniGetStopElevationImage(long viewId, int width, int height);
	
	public static native String jniGetMinElevation(long viewId);
	public static native byte[] jniGetMinElevationImage(long viewId, int width, int height);
	
	public static native String jniGetMaxElevation(long viewId);
	public static native byte[] jniGetMaxElevationImage(long viewId, int width, int height);
	
	public static native String jniGetGainLabel(long viewId, boolean bUp);
	public static native String jniGetGain(long viewId, boolean bUp);
	public static native byte[] jniGetGainImage(long viewId, int width, int height, boolean bUp);
	
	public static native String jniGetClimbsOnRouteLabel(long viewId);
	public static native int jniGetClimbsOnRouteItemsCount(long viewId);
	public static native byte[] jniGetClimbsOnRouteItemImage(long viewId, int index, int width, int height); 
	public static native String jniGetClimbsOnRouteItemLabel(long viewId, int index);
	
	public static native String jniGetClimbDetailsLabel(long viewId);
	public static native int jniGetClimbDetailsColumnsCount(long viewId);
	public static native String jniGetClimbDetailsColumnLabel(long viewId, int column);
	public static native int jniGetClimbDetailsRowsCount(long viewId);
	public static native byte[] jniGetClimbDetailsItemImage(long viewId, int row, int width, int height);
	public static native String jniGetClimbDetailsItemLabel(long viewId, int row, int column);
	
	public static native byte[] jniGetPinImage(long viewId, int width, int height);
	
	public static native int jniGetSectionsCount(long viewId);
	public static native String jniGetSectionTitle(long viewId, int index);
	public static native int jniGetSectionType(long viewId, int index);
	
	public static native byte[] jniGetImage(long viewId, int width, int height);
	
	public static native int jniGetSurfaceTypesCount(long viewId);
	public static native int jniGetSurfaceTypeColor(long viewId, int index);
	public static native String jniGetSurfaceTypeName(long viewId, int index);
	public static native String jniGetSurfaceTypeFullName(long viewId, int index);
	public static native String jniGetSurfaceTypeLength(long viewId, int index);
	public static native double jniGetSurfaceTypePercentWidth(long viewId, int index);
	
	public static native int jniGetRoadTypesCount(long viewId);
	public static native int jniGetRoadTypeColor(long viewId, int index);
	public static native String jniGetRoadTypeName(long viewId, int index);
	public static native String jniGetRoadTypeFullName(long viewId, int index);
	public static native String jniGetRoadTypeLength(long viewId, int index);
	public static native double jniGetRoadTypePercentWidth(long viewId, int index);
	
	public static native int jniGetSteepnessTypesCount(long viewId);
	public static native int jniGetSteepnessTypeColor(long viewId, int index);
	public static native String jniGetSteepnessTypeName(long viewId, int index);
	public static native String jniGetSteepnessTypeFullName(long viewId, int index);
	public static native String jniGetSteepnessTypeLength(long viewId, int index);
	public static native double jniGetSteepnessTypePercentWidth(long viewId, int index);
	public static native int jniGetSteepnessImageType(long viewId, int index);
	/**
	 * imageType is a TSteepnessImageType ordinal: 0 up, 1 down, 2 plain.
	 */
	public static native byte[] jniGetSteepnessLegendImage(long viewId, int imageType, int width, int height);
	
	/**
	 * nValues sets how many Y values the engine returns in one array.
	 */
	public static native int[] jniGetChartYValues(long viewId, int nValues);
	public static native int jniGetChartYValue(long viewId, double dist);

	public static native void jniOnTouchChart(long viewId, int eventId, double x);
	public static native void jniOnZoomChart(long viewId, double minX, double maxX);
	public static native void jniOnScrollChart(long viewId, double minX, double maxX);
	public static native void jniOnChartIntervalUpdate(long viewId, double minX, double maxX, boolean bUpdateMap);
	public static native void jniOnTouchSurfaceChart(long viewId, int eventId, double x);
	public static native void jniOnTouchRoadsChart(long viewId, int eventId, double x);
	public static native void jniOnTouchSteepnessChart(long viewId, int eventId, double x);
	public static native void jniOnPushButton(long viewId, int buttonType);
	public static native void jniNotifyCloseView(long viewId);
}
