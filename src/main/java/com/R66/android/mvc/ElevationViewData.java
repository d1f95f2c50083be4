/*
 * Keeps a Java-side copy of the content of one elevation-profile view held by native code, and
 * passes the user's chart and button actions back to it. Each value is read through a static
 * native method keyed by the view id, wrapped in an EngineCall whose callEngine body does the work
 * and whose execute result is returned. The constructor and reloadData fill every field in one
 * pass. Each getter returns its field when it holds a valid value; otherwise it asks the native
 * side again and does not store the answer. A field counts as not loaded when it is null (strings,
 * bitmaps, arrays), below zero (counts and X values) or Integer.MIN_VALUE (Y bounds).
 */
package com.R66.android.mvc;

import android.graphics.Bitmap;

import com.R66.android.engine.EngineCall;
import com.R66.android.util.UIUtils;

/**
 * An instance is bound to one view id for its whole life, since m_viewId is private and assigned
 * only in the constructor; a different view needs a new instance.
 */
public class ElevationViewData {
    //Buttons
    public enum TElevationProfileButtonType {
        /**
         * Ordinal 0; the next three constants are 1, 2 and 3, so inserting or reordering constants
         * shifts every number sent by onPushButton.
         */
        EEPBTElevationAtDeparture,
        EEPBTElevationAtDestination,
        EEPBTMinElevation,
        EEPBTMaxElevation;
    }
    
    //Life cycle related
    private long    m_viewId;
    
    //Data
    private String  m_title;
    private String  m_chartTitle;
    /**
     * The X getters treat any value below zero as not loaded, not just -1, so a negative distance
     * from native code would never be served from the cache and would be queried again on each
     * call.
     */
    private double  m_chartMinValueX = -1;  //negative value means invalid
    private double  m_chartMaxValueX = -1;  //negative value means invalid
    private double  m_zoomThresholdDistX = -1;  //negative value means invalid
    /**
     * Elevations can be negative, so only this exact value means not loaded; a cached minimum of
     * -20, for example, is returned directly.
     */
    private int     m_chartMinValueY = Integer.MIN_VALUE;   //Integer.MIN_VALUE means invalid
    private int     m_chartMaxValueY = Integer.MIN_VALUE;   //Integer.MIN_VALUE means invalid
    private String  m_horizontalAxisUnit;
    private String  m_verticalAxisUnit;
    /**
     * A count of zero is a valid loaded value and is returned by its getter; only a negative count
     * makes the getter query native code.
     */
    private int     m_nChartVerticalBandsCount = -1;      //negative value means invalid
    /**
     * The three band arrays have the same length, the band count at load time, and entry i of each
     * describes band i; all three are null when that count is zero or below.
     */
    private double  m_nVerticalBandMinX[];
    private double  m_nVerticalBandMaxX[];
    private String  m_verticalBandLabels[];
    private String  m_startElevationLabel;
    private String  m_startElevation;
    private Bitmap  m_startElevationImage;
    private String  m_stopElevationLabel;
    private String  m_stopElevation;
    private Bitmap  m_stopElevationImage;
    private String  m_minElevationLabel;
    private String  m_minElevation;
    private Bitmap  m_minElevationImage;
    private String  m_maxElevationLabel;
    private String  m_maxElevation;
    private Bitmap  m_maxElevationImage;
    private String  m_uphillLabel;
    private String  m_uphill;
    private Bitmap  m_uphillImage;
    private String  m_downhillLabel;
    private String  m_downhill;
    private Bitmap  m_downhillImage;
    private String  m_climbsOnRouteLabel;
    /**
     * Sizes the two climbs-on-route arrays below, whose entries share an index: image i belongs
     * with label i.
     */
    private int     m_nClimbsOnRouteItemsCount = -1;       //negative value means invalid
    private Bitmap  m_climbsOnRouteItemsImages[];
    private String  m_climbsOnRouteItemsLabels[];
    private String  m_climbDetailsLabel;
    /**
     * Sets the width of each row of the label matrix and the length of the column label array.
     */
    private int     m_nClimbDetailsColumnsCount = -1;      //negative value means invalid
    private String  m_climbDetailsColumnLabels[];
    /**
     * Sets the length of the row image array and the number of rows in the label matrix.
     */
    private int     m_nClimbDetailsRowsCount = -1;  //negative value means invalid
    private Bitmap  m_climbDetailsItemsImages[];
    /**
     * Indexed [row][column] and sized rows by columns from the two counts above; null unless both
     * counts were positive at load.
     */
    private String  m_climbDetailsItemsLabels[][];
    private Bitmap  m_pinImage;
    
    //Preferred sizes
    private int     m_width = UIUtils.IconSizes.genericIcon.size,
                    m_height = UIUtils.IconSizes.genericIcon.size;
    
    //C'or
    public ElevationViewData(long viewId) {
        // Must be set before loadData, because every native read below is keyed by this id.
        m_viewId = viewId;
        
        // Loads eagerly, so constructing the object queries every value from native code once.
        loadData();
    }
    
    /* Reload local cache */
    public void reloadData() {
        // Overwrites every cached field, and sets the band, climbs-on-route and climb-detail
        // arrays back to null when their counts come back zero or below.
        loadData();
    }
    
    public long getViewId() {
        return m_viewId;
    }
    
    /**
     * Caches data from data model locally.
     */
    private void loadData() {
        // All reads run in a single callEngine body, so one execute call fills the whole cache.
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                //Data
                m_title = jniGetTitle(m_viewId);
                m_chartTitle = jniGetChartTitle(m_viewId);
                m_chartMinValueX = jniGetChartMinValueX(m_viewId);
                m_chartMaxValueX = jniGetChartMaxValueX(m_viewId);
                m_zoomThresholdDistX = jniGetZoomTresholdDistX(m_viewId);
                m_chartMinValueY = jniGetChartMinValueY(m_viewId);
                m_chartMaxValueY = jniGetChartMaxValueY(m_viewId);
                m_horizontalAxisUnit = jniGetHorizontalAxisUnit(m_viewId);
                m_verticalAxisUnit = jniGetVerticalAxisUnit(m_viewId);
                // The count is read before the arrays because it sets their size; a count of 3,
                // for example, gives three arrays of length 3 and nine native calls for indices 0
                // to 2.
                m_nChartVerticalBandsCount = jniGetChartVerticalBandsCount(m_viewId);
                if(m_nChartVerticalBandsCount > 0) {
                    m_nVerticalBandMinX = new double[m_nChartVerticalBandsCount];
                    m_nVerticalBandMaxX = new double[m_nChartVerticalBandsCount];
                    m_verticalBandLabels = new String[m_nChartVerticalBandsCount];
                    for(int i=0; i<m_nChartVerticalBandsCount; ++i) {
                        m_nVerticalBandMinX[i] = jniGetVerticalBandMinX(m_viewId, i);
                        m_nVerticalBandMaxX[i] = jniGetVerticalBandMaxX(m_viewId, i);
                        m_verticalBandLabels[i] = jniGetVerticalBandLabel(m_viewId, i);
                    }
                } else {
                    // A zero or negative count leaves these null, which the band getters take as
                    // not cached, so their reads go to native code.
                    m_nVerticalBandMinX = null;
                    m_nVerticalBandMaxX = null;
                    m_verticalBandLabels = null;
                }
                m_startElevationLabel = jniGetStartElevationLabel(m_viewId);
                m_startElevation = jniGetStartElevation(m_viewId);
                // Native code returns the image as bytes at m_width by m_height, and createBitmap
                // turns them into a Bitmap of the same size; the other single images below follow
                // this pattern.
                m_startElevationImage = UIUtils.createBitmap(jniGetStartElevationImage(m_viewId, m_width, m_height),
                        m_width, m_height);
                m_stopElevationLabel = jniGetStopElevationLabel(m_viewId);
                m_stopElevation = jniGetStopElevation(m_viewId);
                m_stopElevationImage = UIUtils.createBitmap(jniGetStopElevationImage(m_viewId, m_width, m_height),
                        m_width, m_height);
                m_minElevationLabel = jniGetMinElevationLabel(m_viewId);
                m_minElevation = jniGetMinElevation(m_viewId);
                m_minElevationImage = UIUtils.createBitmap(jniGetMinElevationImage(m_viewId, m_width, m_height),
                        m_width, m_height);
                m_maxElevationLabel = jniGetMaxElevationLabel(m_viewId);
                m_maxElevation = jniGetMaxElevation(m_viewId);
                m_maxElevationImage = UIUtils.createBitmap(jniGetMaxElevationImage(m_viewId, m_width, m_height),
                        m_width, m_height);
                // The same three native methods serve both directions: true returns the uphill
                // values and false the downhill ones.
                m_uphillLabel = jniGetGainLabel(m_viewId, true);
                m_uphill = jniGetGain(m_viewId, true);
                m_uphillImage = UIUtils.createBitmap(jniGetGainImage(m_viewId, m_width, m_height, true),
                        m_width, m_height);
                m_downhillLabel = jniGetGainLabel(m_viewId, false);
                m_downhill = jniGetGain(m_viewId, false);
                m_downhillImage = UIUtils.createBitmap(jniGetGainImage(m_viewId, m_width, m_height, false),
                        m_width, m_height);
                m_climbsOnRouteLabel = jniGetClimbsOnRouteLabel(m_viewId);
                m_nClimbsOnRouteItemsCount = jniGetClimbsOnRouteItemsCount(m_viewId);
                if(m_nClimbsOnRouteItemsCount > 0) {
                    m_climbsOnRouteItemsImages = new Bitmap[m_nClimbsOnRouteItemsCount];
                    m_climbsOnRouteItemsLabels = new String[m_nClimbsOnRouteItemsCount];
                    for(int i=0; i<m_nClimbsOnRouteItemsCount; ++i) {
                        // Each item's image bytes are turned into a Bitmap straight away, so only
                        // Bitmaps are stored in the array.
                        byte[] nClimbsOnRouteItemsImage = jniGetClimbsOnRouteItemImage(m_viewId, i,
                                m_width, m_height);
                        m_climbsOnRouteItemsImages[i] = UIUtils.createBitmap(nClimbsOnRouteItemsImage, m_width,
                                m_height);
                        m_climbsOnRouteItemsLabels[i] = jniGetClimbsOnRouteItemLabel(m_viewId, i);
                    }
                } else {
                    m_climbsOnRouteItemsImages = null;
                    m_climbsOnRouteItemsLabels = null;
                }
                m_climbDetailsLabel = jniGetClimbDetailsLabel(m_viewId);
                // Columns are read before rows because the label matrix needs both sizes before it
                // can be allocated.
                m_nClimbDetailsColumnsCount = jniGetClimbDetailsColumnsCount(m_viewId);
                if(m_nClimbDetailsColumnsCount > 0) {
                    m_climbDetailsColumnLabels = new String[m_nClimbDetailsColumnsCount];
                    for(int i=0; i<m_nClimbDetailsColumnsCount; ++i) {
                        m_climbDetailsColumnLabels[i] = jniGetClimbDetailsColumnLabel(m_viewId, i);
                    }
                }
                m_nClimbDetailsRowsCount = jniGetClimbDetailsRowsCount(m_viewId);
                // The matrix is built only when both counts are positive; with 2 rows and 4
                // columns, for example, this makes 2 row images, a 2 by 4 label array and 8 label
                // calls.
                if(m_nClimbDetailsRowsCount > 0 && m_nClimbDetailsColumnsCount > 0) {
                    m_climbDetailsItemsImages = new Bitmap[m_nClimbDetailsRowsCount];
                    m_climbDetailsItemsLabels = new String[m_nClimbDetailsRowsCount][m_nClimbDetailsColumnsCount];
                    for(int i=0; i<m_nClimbDetailsRowsCount; ++i) {
                        byte[] climbDetailsItemImage = jniGetClimbDetailsItemImage(m_viewId, i,
                                m_width, m_height);
                        m_climbDetailsItemsImages[i] = UIUtils.createBitmap(climbDetailsItemImage, m_width,
                                m_height);
                        for(int j=0; j<m_nClimbDetailsColumnsCount; ++j) {
                            m_climbDetailsItemsLabels[i][j] = jniGetClimbDetailsItemLabel(m_viewId, i, j); 
                        }
                    }
                } else {
                    // Images and labels are always set together here and in the branch above, so
                    // they are both null or both sized by the row count; getClimbDetailsItemImage
                    // relies on this.
                    m_climbDetailsItemsImages = null;
                    m_climbDetailsItemsLabels = null;
                }
                m_pinImage = UIUtils.createBitmap(jniGetPinImage(m_viewId, m_width, m_height),
                        m_width, m_height);
                // The call has type Void, so null is the only value it can return.
                return null;
            }

        }.execute();
    }
    
    /**
     * A non-null cached title is returned; otherwise the native value is returned without being
     * stored, so each call asks native code again until reloadData caches a value. The string
     * getters below follow the same pattern.
     */
    public String getTitle() {
        if(m_title != null)
            return m_title;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetTitle(m_viewId);
                }
    
            }.execute();
    }

    public String getChartTitle() {
        if(m_chartTitle != null)
            return m_chartTitle;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetChartTitle(m_viewId);
                }
            }.execute();
    }

    /**
     * The test is >= 0, so the -1 sentinel and any other negative value both cause a native read.
     */
    public double getChartMinValueX() {
        if(m_chartMinValueX >= 0)
            return m_chartMinValueX;
        else
            return new EngineCall<Double>() {
                @Override
                protected Double callEngine() {
                    return jniGetChartMinValueX(m_viewId);
                }

            }.execute();
    }
    
    public double getChartMaxValueX() {
        if(m_chartMaxValueX >= 0)
            return m_chartMaxValueX;
        else
            return new EngineCall<Double>() {
                @Override
                protected Double callEngine() {
                    return jniGetChartMaxValueX(m_viewId);
                }
    
            }.execute();
    }
    
    /**
     * Uses the same below-zero rule as the chart X bounds, with the -1 sentinel as its unset
     * state.
     */
    public double getZoomTresholdDistX() {
        if(m_zoomThresholdDistX >= 0)
            return m_zoomThresholdDistX;
        else
            return new EngineCall<Double>() {
                @Override
                protected Double callEngine() {
                    return jniGetZoomTresholdDistX(m_viewId);
                }
    
            }.execute();
    }
    
    /**
     * Only Integer.MIN_VALUE triggers a native read, so any negative elevation that was loaded is
     * returned from the cache.
     */
    public int getChartMinValueY() {
        if(m_chartMinValueY != Integer.MIN_VALUE)
            return m_chartMinValueY;
        else
            return new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetChartMinValueY(m_viewId);
                }
            }.execute();
    }
    
    public int getChartMaxValueY() {
        if(m_chartMaxValueY != Integer.MIN_VALUE)
            return m_chartMaxValueY;
        else
            return new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetChartMaxValueY(m_viewId);
                }
            }.execute();
    }
    
    /**
     * Never cached: each call asks native code for nValues samples, and the array comes back
     * exactly as native code returns it.
     */
    public int[] getChartYValues(final int nValues) {
        return new EngineCall<int[]>() {
            @Override
            protected int[] callEngine() {
                return jniGetChartYValues(m_viewId, nValues);
            }
        }.execute();
    }
    
    /**
     * Never cached: each call asks native code for the Y value at horizontal position dist.
     */
    public int getChartYValue(final double dist) {
        return new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetChartYValue(m_viewId, dist);
            }
        }.execute();
    }

    public String getHorizontalAxisUnit() {
        if(m_horizontalAxisUnit != null)
            return m_horizontalAxisUnit;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetHorizontalAxisUnit(m_viewId);
                }
    
            }.execute();
    }
    
    public String getVerticalAxisUnit() {
        if(m_verticalAxisUnit != null)
            return m_verticalAxisUnit;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetVerticalAxisUnit(m_viewId);
                }
    
            }.execute();
    }
    
    /**
     * Zero is returned from the cache as a real "no bands" answer; only the -1 sentinel or another
     * negative value causes a native read.
     */
    public int getChartVerticalBandsCount() {
        if(m_nChartVerticalBandsCount >= 0)
            return m_nChartVerticalBandsCount;
        else
            return new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetChartVerticalBandsCount(m_viewId);
                }
    
            }.execute();
    }
    
    /**
     * The cached value is used only when the array exists, the index is in range and the entry is
     * not negative. Otherwise the index goes to native code unchanged; with 3 bands, for example,
     * index 5 is sent to jniGetVerticalBandMinX.
     */
    public double getVerticalBandMinX(final int index) {
        if (m_nVerticalBandMinX != null && index >= 0 && index < m_nVerticalBandMinX.length
              && m_nVerticalBandMinX[index] >= 0)
            return m_nVerticalBandMinX[index];
        else
            return new EngineCall<Double>() {
                @Override
                protected Double callEngine() {
                    return jniGetVerticalBandMinX(m_viewId, index);
                }
            }.execute();
    }

    /**
     * Same rules as getVerticalBandMinX, applied to the band's upper bound.
     */
    public double getVerticalBandMaxX(final int index) {
        if (m_nVerticalBandMaxX != null && index >= 0 && index < m_nVerticalBandMaxX.length
              && m_nVerticalBandMaxX[index] >= 0)
            return m_nVerticalBandMaxX[index];
        else
            return new EngineCall<Double>() {
                @Override
                protected Double callEngine() {
                    return jniGetVerticalBandMaxX(m_viewId, index);
                }
            }.execute();
    }
    
    /**
     * A null label at a valid index also falls through to a native read, as does any out-of-range
     * index.
     */
    public String getVerticalBandLabel(final int index) {
        if (m_verticalBandLabels != null && index >= 0 && index < m_verticalBandLabels.length
              && m_verticalBandLabels[index] != null)
            return m_verticalBandLabels[index];
        else
            return new EngineCall<String>() {
                    @Override
                    protected String callEngine() {
                        return jniGetVerticalBandLabel(m_viewId, index);
                    }
                }.execute();
    }

    public String getStartElevationLabel() {
        if(m_startElevationLabel != null)
            return m_startElevationLabel;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetStartElevationLabel(m_viewId);
                }
            }.execute();
    }

    public String getStartElevation() {
        if(m_startElevation != null)
            return m_startElevation;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetStartElevation(m_viewId);
                }
            }.execute();
    }

    /**
     * A null cached bitmap triggers a fresh native image at the preferred size, which is turned
     * into a Bitmap but not stored.
     */
    public Bitmap getGetStartElevationImage() {
        if(m_startElevationImage != null)
            return m_startElevationImage;
        else
            return UIUtils.createBitmap( new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetStartElevationImage(m_viewId, m_width, m_height);
                    }
                }.execute(), m_width, m_height);
    }

    public String getStopElevationLabel() {
        if(m_stopElevationLabel != null)
            return m_stopElevationLabel;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetStopElevationLabel(m_viewId);
                }
            }.execute();
    }

    public String getStopElevation() {
        if(m_stopElevation != null)
            return m_stopElevation;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetStopElevation(m_viewId);
                }
            }.execute();
    }

    public Bitmap getStopElevationImage() {
        if(m_stopElevationImage != null)
            return m_stopElevationImage;
        else
            return UIUtils.createBitmap(new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetStopElevationImage(m_viewId, m_width, m_height);
                    }
                }.execute(), m_width, m_height);
    }
    
    public String getMinElevationLabel() {
        if(m_minElevationLabel != null)
            return m_minElevationLabel;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetMinElevationLabel(m_viewId);
                }
            }.execute();
    }

    public String getMinElevation() {
        if(m_minElevation != null)
            return m_minElevation;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetMinElevation(m_viewId);
                }
            }.execute();
    }

    public Bitmap getMinElevationImage() {
        if(m_minElevationImage != null)
            return m_minElevationImage;
        else
            return UIUtils.createBitmap(new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetMinElevationImage(m_viewId, m_width, m_height);
                    }
                }.execute(), m_width, m_height);
    }

    public String getMaxElevationLabel() {
        if(m_maxElevationLabel != null)
            return m_maxElevationLabel;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetMaxElevationLabel(m_viewId);
                }
            }.execute();
    }

    public String getMaxElevation() {
        if(m_maxElevation != null)
            return m_maxElevation;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetMaxElevation(m_viewId);
                }
            }.execute();
    }
    
    public Bitmap getMaxElevationImage() {
        if(m_maxElevationImage != null)
            return m_maxElevationImage;
        else
            return UIUtils.createBitmap(new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetMaxElevationImage(m_viewId, m_width, m_height);
                    }
                }.execute(), m_width, m_height);
    }

    /**
     * bUp chooses which cached field to check; if that field is null, the same flag goes to native
     * code, so uphill and downhill never mix.
     */
    public String getGainLabel(final boolean bUp) {
        if(bUp && m_uphillLabel != null)
            return m_uphillLabel;
        else if(!bUp && m_downhillLabel != null)
            return m_downhillLabel;
        else
            return new EngineCall<String>() {
                    @Override
                    protected String callEngine() {
                        return jniGetGainLabel(m_viewId, bUp);
                    }
                }.execute();
    }

    /**
     * Same rule as getGainLabel, applied to the gain value strings.
     */
    public String getGain(final boolean bUp) {
        if(bUp && m_uphill != null)
            return m_uphill;
        else if(!bUp && m_downhill != null)
            return m_downhill;
        else
            return new EngineCall<String>() {
                    @Override
                    protected String callEngine() {
                        return jniGetGain(m_viewId, bUp);
                    }
                }.execute();
    }

    /**
     * Falls back to a native image for the requested direction at the preferred size, without
     * storing it.
     */
    public Bitmap getGainImage(final boolean bUp) {
        if(bUp && m_uphillImage != null)
            return m_uphillImage;
        else if(!bUp && m_downhillImage != null)
            return m_downhillImage;
        else
            return UIUtils.createBitmap(new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetGainImage(m_viewId, m_width, m_height, bUp);
                    }
                }.execute(), m_width, m_height);
    }

    public String getClimbsOnRouteLabel() {
        if(m_climbsOnRouteLabel != null)
            return m_climbsOnRouteLabel;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetClimbsOnRouteLabel(m_viewId);
                }
            }.execute();
    }

    /**
     * A cached count of zero or more is returned as is; only a negative value re-queries native
     * code.
     */
    public int getClimbsOnRouteItemsCount() {
        if(m_nClimbsOnRouteItemsCount >= 0)
            return m_nClimbsOnRouteItemsCount;
        else
            return new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetClimbsOnRouteItemsCount(m_viewId);
                }
            }.execute();
    }

    /**
     * For an in-range index the cached element is returned as stored, with no null check on the
     * element itself, unlike getVerticalBandLabel.
     */
    public Bitmap getClimbsOnRouteItemImage(final int index) {
        if(m_climbsOnRouteItemsImages != null && index >= 0 && index < m_climbsOnRouteItemsImages.length)
            return m_climbsOnRouteItemsImages[index];
        else
            return UIUtils.createBitmap(new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetClimbsOnRouteItemImage(m_viewId, index, m_width, m_height);
                    }
                }.execute(), m_width, m_height);
    }

    /**
     * An index outside the cached array, or a null array, goes to native code unchanged.
     */
    public String getClimbsOnRouteItemLabel(final int index) {
        if(m_climbsOnRouteItemsLabels != null && index >= 0 && index < m_climbsOnRouteItemsLabels.length)
            return m_climbsOnRouteItemsLabels[index];
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetClimbsOnRouteItemLabel(m_viewId, index);
                }
            }.execute();
    }

    public String getClimbDetailsLabel() {
        if(m_climbDetailsLabel != null)
            return m_climbDetailsLabel;
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetClimbDetailsLabel(m_viewId);
                }
            }.execute();
    }
    
    /**
     * Zero is a valid cached answer here; only a negative value causes a native read.
     */
    public int getClimbDetailsColumnsCount() {
        if(m_nClimbDetailsColumnsCount >= 0)
            return m_nClimbDetailsColumnsCount;
        else
            return new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetClimbDetailsColumnsCount(m_viewId);
                }
            }.execute();
    }

    /**
     * Serves the column header from the cache when the array exists and the index is within its
     * length; otherwise it asks native code with the same index.
     */
    public String getClimbDetailsColumnLabel(final int index) {
        if(m_climbDetailsColumnLabels != null && index >= 0 && index < m_climbDetailsColumnLabels.length)
            return m_climbDetailsColumnLabels[index];
        else
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetClimbDetailsColumnLabel(m_viewId, index);
                }
            }.execute();
    }
    
    /**
     * Zero is a valid cached answer here; only a negative value causes a native read.
     */
    public int getClimbDetailsRowsCount() {
        if(m_nClimbDetailsRowsCount >= 0)
            return m_nClimbDetailsRowsCount;
        else
            return new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetClimbDetailsRowsCount(m_viewId);
                }
            }.execute();
    }

    /**
     * The null test is on the label matrix while the bound is the image array's length; loadData
     * always assigns both together, so when the matrix is non-null the image array is too, with
     * one entry per row.
     */
    public Bitmap getClimbDetailsItemImage(final int index) {
        if(m_climbDetailsItemsLabels != null && index >= 0 && index < m_climbDetailsItemsImages.length)
            return m_climbDetailsItemsImages[index];
        else {
            return UIUtils.createBitmap(new EngineCall<byte[]>() {
                        @Override
                        protected byte[] callEngine() {
                            return jniGetClimbDetailsItemImage(m_viewId, index, m_width, m_height);
                        }
                    }.execute(), m_width, m_height);
        }
    }

    /**
     * Bounds are checked against the cached counts, not the array lengths; these match because the
     * matrix was allocated from the same counts in the same pass. With 2 rows and 4 columns, for
     * example, (1, 3) is served from the cache and (2, 0) goes to native code.
     */
    public String getClimbDetailsItemLabel(final int row, final int column) {
        if(m_climbDetailsItemsLabels != null && row >= 0 && row < m_nClimbDetailsRowsCount
            && column >= 0 && column < m_nClimbDetailsColumnsCount)
            return m_climbDetailsItemsLabels[row][column];
        else {
            return new EngineCall<String>() {
                @Override
                protected String callEngine() {
                    return jniGetClimbDetailsItemLabel(m_viewId, row, column);
                }
            }.execute();
        }
    }
    
    /**
     * The pin image follows the same rule as the other single images: cached if present, otherwise
     * fetched at the preferred size and not stored.
     */
    public Bitmap getPinImage() {
        if(m_pinImage != null)
            return m_pinImage;
        else
            return UIUtils.createBitmap(new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetPinImage(m_viewId, m_width, m_height);
                    }
                }.execute(), m_width, m_height);
    }
    
    /**
     * Interactions with the elevation profile chart cause this function to be called in order to notify
     * the Engine the current state of the chart.
     * @param eventId
     * @param x curent chart x value (ie. distance in meters on horizontal axis of the profile)
     */
    public void onTouchChart(final int eventId, final double x) {
        // eventId and x go to native code unchanged; no cached field is touched, so getters keep
        // their old values until reloadData.
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniOnTouchChart(m_viewId, eventId, x);
                return null;
            }
        }.execute();
    }
    
    /**
     * Called when user zooms in the elevation profile.
     * @param minX new zoomed chart's viewport min value for x axis (distance on horizontal axis of the profile)
     * @param maxX new zoomed chart's viewport max value for x axis (distance on horizontal axis of the profile)
     */
    public void onZoomChart(final double minX, final double maxX) {
        // Only forwards the new X range; the cached chart bounds are not updated here.
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniOnZoomChart(m_viewId, minX, maxX);
                return null;
            }
        }.execute();
    }
    
    /**
     * Called when user scrolls left or right in the elevation profile.
     * @param viewportLeftX current chart's viewport left boundary (distance on horizontal axis in the profile)
     * @param viewportRightX current chart's viewport right boundary (distance on horizontal axis in the profile)
     */
    public void onScrollChart(final double viewportLeftX, final double viewportRightX) {
        // Forwards the viewport edges unchanged; this class keeps no viewport state of its own.
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniOnScrollChart(m_viewId, viewportLeftX, viewportRightX);
                return null;
            }
        }.execute();
    }
    
    /**
     * Called when current visible viewport interval changes.
     * @param minX new chart's viewport min value for x axis (distance on horizontal axis of the profile)
     * @param maxX new chart's viewport max value for x axis (distance on horizontal axis of the profile)
     * @param bUpdateMap tells if corresponding map should be updated
     */
    public void onChartIntervalUpdate(final double minX, final double maxX, final boolean bUpdateMap) {
        // bUpdateMap goes to native code as given, along with the new range.
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniOnChartIntervalUpdate(m_viewId, minX, maxX, bUpdateMap);
                return null;
            }
        }.execute();
    }

    /**
     * Pass on to the Engine notification that user has pushed a button in the Graph View.
     * @param buttonType
     */
    public void onPushButton(final TElevationProfileButtonType buttonType) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                // The ordinal is sent rather than the constant, so the native side sees 0 to 3 in
                // declaration order.
                jniOnPushButton(m_viewId, buttonType.ordinal());
                return null;
            }
        }.execute();
    }
    
    /**
     * Tells the engine side that the local user just closed the elevation profile view.
     */
    public void notifyCloseView() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                // Only the view id is sent; the cached data stays in this object after the call.
                jniNotifyCloseView(m_viewId);
                return null;
            }
        }.execute();
    }
    
    /* Native functions */
    public static native String    jniGetTitle(long viewId);
    /**
     * Every native method is static and takes the view id first, so native code selects the view
     * by that id, not by the Java instance.
     */
    public static native String    jniGetChartTitle(long viewId);
    public static native double    jniGetChartMinValueX(long viewId);
    public static native double    jniGetChartMaxValueX(long viewId);
    public static native double    jniGetZoomTresholdDistX(long viewId);
    public static native int       jniGetChartMinValueY(long viewId);
    public static native int       jniGetChartMaxValueY(long viewId);
    /**
     * nValues is passed through as given; the length of the returned array is decided by native
     * code.
     */
    public static native int[]     jniGetChartYValues(long viewId, int nValues);
    public static native int       jniGetChartYValue(long viewId, double dist);
    public static native String    jniGetHorizontalAxisUnit(long viewId);
    public static native String    jniGetVerticalAxisUnit(long viewId);
    public static native int       jniGetChartVerticalBandsCount(long viewId);
    public static native double    jniGetVerticalBandMinX(long viewId, int index);
    public static native double    jniGetVerticalBandMaxX(long viewId, int index);
    public static native String    jniGetVerticalBandLabel(long viewId, int index);
    public static native String    jniGetStartElevationLabel(long viewId);
    public static native String    jniGetStartElevation(long viewId);
    /**
     * The image methods take the target width and height so native code can render the bytes at
     * the size that createBitmap then uses.
     */
    public static native byte[]    jniGetStartElevationImage(long viewId, int width, int height);
    public static native String    jniGetStopElevationLabel(long viewId);
    public static native String    jniGetStopElevation(long viewId);
    public static native byte[]    jniGetStopElevationImage(long viewId, int width, int height);
    public static native String    jniGetMinElevationLabel(long viewId);
    public static native String    jniGetMinElevation(long viewId);
    public static native byte[]    jniGetMinElevationImage(long viewId, int width, int height);
    public static native String    jniGetMaxElevationLabel(long viewId);
    public static native String    jniGetMaxElevation(long viewId);
    public static native byte[]    jniGetMaxElevationImage(long viewId, int width, int height);
    public static native String    jniGetGainLabel(long viewId, boolean bUp);
    public static native String    jniGetGain(long viewId, boolean bUp);
    /**
     * The direction flag comes after the size arguments here, while the label and value methods
     * take it right after the view id.
     */
    public static native byte[]    jniGetGainImage(long viewId, int width, int height, boolean bUp);
    public static native String    jniGetClimbsOnRouteLabel(long viewId);
    public static native int       jniGetClimbsOnRouteItemsCount(long viewId);
    /**
     * Per-item image calls take the item index before the size arguments.
     */
    public static native byte[]    jniGetClimbsOnRouteItemImage(long viewId, int index, int width, int height);
    public static native String    jniGetClimbsOnRouteItemLabel(long viewId, int index);
    public static native String    jniGetClimbDetailsLabel(long viewId);
    public static native int       jniGetClimbDetailsColumnsCount(long viewId);
    public static native String    jniGetClimbDetailsColumnLabel(long viewId, int index);
    public static native int       jniGetClimbDetailsRowsCount(long viewId);
    public static native byte[]    jniGetClimbDetailsItemImage(long viewId, int index, int width, int height);
    /**
     * row selects a climb-details row and column selects an entry within it, matching the
     * [row][column] layout of the cached matrix.
     */
    public static native String    jniGetClimbDetailsItemLabel(long viewId, int row, int column);
    public static native byte[]    jniGetPinImage(long viewId, int width, int height);
    public static native void      jniOnTouchChart(long viewId, int eventId, double x);
    public static native void      jniOnZoomChart(long viewId, double minX, double maxX);
    public static native void      jniOnScrollChart(long viewId, double minX, double maxX);
    /**
     * The last flag is forwarded from onChartIntervalUpdate as given.
     */
    public static native void      jniOnChartIntervalUpdate(long viewId, double minX, double maxX, boolean bUpdateMap);
    public static native void      jniOnPushButton(long viewId, int buttonType);
    public static native void      jniNotifyCloseView(long viewId);
    
}
