/*
 * Picks an EGL framebuffer configuration by trying a fixed list of attribute sets in order, first
 * three 565 sets and then 888 sets. For each set that yields configs, it scores every candidate by
 * how far its values are from the wanted ones and keeps the closest. The first match found is
 * returned. Along the way it records the best 565 match and the best 888 match, which
 * getBestConfig hands out afterwards, so chooseConfig must run before getBestConfig gives anything
 * but null.
 */
package com.cyvelio.android.egl;

import com.cyvelio.android.logging.R66Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class R66EglConfigChooser extends BaseEglConfigChooser {
    /**
     * Index boundary in the attribute set array: positions 0 to 2 are 565 sets and positions from
     * 3 on are 888 sets.
     */
    final static int COUNT_656_CNFG = 3;

    // Sets of mandatory configuration attributes used while identifying best EGL configs;
    // the order of elements in this array DOES matter - this is the order in which the sets will be checked.
    // The first COUNT_656_CNFG sets are 565 configs, the rest are 888 configs.
    private static final BaseEglConfigChooser.R66EglConfigAttributes MANDATORY_CONFIG_ATTRIBUTES_SET[] = new R66EglConfigAttributes[] {
            //R5G6B5
            R66EglConfigAttributes.R5G6B5A0D16S4,
            R66EglConfigAttributes.R5G6B5A0D16S0,
            R66EglConfigAttributes.R5G6B5A0D0S0,
            //R8G8B8
            R66EglConfigAttributes.R8G8B8A8D16S4,
            R66EglConfigAttributes.R8G8B8A8D16S0,
            R66EglConfigAttributes.R8G8B8A8D0S0,
            R66EglConfigAttributes.R8G8B8A0D16S4,
            R66EglConfigAttributes.R8G8B8A0D16S0,
            R66EglConfigAttributes.R8G8B8A0D0S0
        };


    // Desired EGL_SAMPLES value; written into DIFFERENTIATING_CONFIG_ATTRIBUTES before choosing a config.
    public static int configAttr = 0;

	    // Attribute values used as criteria when choosing the "best" among multiple
	    // EGL configs returned for some list of mandatory criteria.
	    private static int[] DIFFERENTIATING_CONFIG_ATTRIBUTES = new int[]{
	        EGL10.EGL_SAMPLES, 4,
	    	EGL10.EGL_SAMPLE_BUFFERS, 1,
	        EGL10.EGL_NONE
	    };

    /**
     * Set by chooseConfig; stays null until a 565 set yields a match.
     */
    EGLConfig bestConfig565 = null;
    EGLConfig bestConfig888 = null;

    public R66EglConfigChooser(EGL10 egl, EGLDisplay display) {
        super(egl, display);
    }

    /**
     * Returns the first EGL configuration found to be matching the expected set of attributes,
     * remembering the best 565 and 888 configurations found on the way.
     *
     * @return The matching configuration, or null if such could not be found.
     */
    @Override
    public EGLConfig chooseConfig() {
        EGLConfig retConfig = null;
        // The array is static, so this write changes the sample count wanted by every instance;
        // EGL_SAMPLE_BUFFERS stays at 1 whatever configAttr is.
        DIFFERENTIATING_CONFIG_ATTRIBUTES[1] = configAttr;

        for (int q=0; q<MANDATORY_CONFIG_ATTRIBUTES_SET.length; ++q)
        {
            BaseEglConfigChooser.R66EglConfigAttributes mandatoryConfigAttributes = MANDATORY_CONFIG_ATTRIBUTES_SET[q];

            // A null count means the query itself failed, which is only logged; zero means no
            // config fits and the set is skipped quietly.
            Integer matchingCnt = getMatchingConfigsCount(mandatoryConfigAttributes.ATTRIBUTES);

            if (null == matchingCnt)
            {
                String attributesName = mandatoryConfigAttributes.name();
                int eglError = getEglError();

                R66Log.error(R66EglConfigChooser.class, "WARNING! Unable to retrieve matching EGL configs count for attributes "
                        + attributesName
                        + " (EGL error: "
                        + eglError
                        + ").");

                continue;
            }
            else if (0 == matchingCnt.intValue())
            {
                continue;
            }

            EGLConfig[] matchingConfigs = getMatchingConfigs(mandatoryConfigAttributes.ATTRIBUTES);
            // The configs are scored only when the number returned equals the count just reported;
            // a mismatch is logged as an error and the set is skipped.
            if ((null != matchingConfigs) && (matchingConfigs.length == matchingCnt))
            {
                EGLConfig matchingConfig = chooseBestConfig(matchingConfigs,
                                                            mandatoryConfigAttributes.ATTRIBUTES,
                                                            DIFFERENTIATING_CONFIG_ATTRIBUTES);
                if (null != matchingConfig)
                {
                    // Only the earliest set that matches decides the return value; later matches
                    // can only fill the 565 or 888 slots.
                    if (null == retConfig)
                    {
                        retConfig = matchingConfig;
                    }

                    if ((null == bestConfig565) && (q < COUNT_656_CNFG))
                    {
                        bestConfig565 = matchingConfig;
                    }

                    // Trace: if set 0 matches, it fills retConfig and bestConfig565, sets 1 and 2
                    // change nothing, and the first 888 match at q of 3 or more fills
                    // bestConfig888 and ends the loop. If no 565 set matches, the first 888 match
                    // fills both retConfig and bestConfig888.
                    if ((null == bestConfig888) && (q >= COUNT_656_CNFG))
                    {
                        bestConfig888 = matchingConfig;
                        break;
                    }
                }
            }
            else
            {
                String attributesName = mandatoryConfigAttributes.name();
                int eglError = getEglError();
                R66Log.error(R66EglConfigChooser.class,
                             "ERROR! Could not retrieve expected number of EGL configs for attributes "
                             + attributesName
                             + " (EGL error: "
                             + eglError
                             + ").");
            }
        } // for...

        return retConfig;
    } // chooseConfig

    /**
     * Scores each config by adding up the absolute difference between each wanted value and the
     * config's value. For example, wanting 16 when the config reports 24 adds 8, and wanting 0
     * samples when the config has 4 adds 4. The lowest total wins. Because the comparison is
     * strict, the earliest config wins a tie. An empty array returns null.
     */
    private final EGLConfig chooseBestConfig(EGLConfig[] configs, int[] mandatoryV1Attributes, int[] currentDifferentiatingAttributes) {
        EGLConfig bestMatchConfig = null;

        int minNumDiscrepancies = Integer.MAX_VALUE;
        for (int i = 0; i < configs.length; i++) {
            int discrepanciesCount = 0;

            {
                // The arrays are read as name/value pairs, two entries at a time, and reading
                // stops at EGL_NONE.
                for (int j = 0; j < mandatoryV1Attributes.length; j += 2) {
                    int mandatoryConfigAttributeName = mandatoryV1Attributes[j];
                    if (EGL10.EGL_NONE == mandatoryConfigAttributeName) {
                        break;
                    }

                    int mandatoryConfigAttributeValue = mandatoryV1Attributes[j + 1];
                    Integer matchingConfigAttributeValue = getConfigAttribute(configs[i], mandatoryConfigAttributeName);
                    // An attribute the config cannot report is scored as if its value were 0.
                    if (null == matchingConfigAttributeValue) {
                        matchingConfigAttributeValue = 0;
                    }
                    discrepanciesCount += Math.abs(mandatoryConfigAttributeValue - matchingConfigAttributeValue);
                }
            }

            {
                for (int j = 0; j < currentDifferentiatingAttributes.length; j += 2) {
                    int differentiatingAttributeName = currentDifferentiatingAttributes[j];
                    if (EGL10.EGL_NONE == differentiatingAttributeName) {
                        break;
                    }

                    int differentiatingAttributeValue = currentDifferentiatingAttributes[j + 1];
                    Integer matchingConfigAttributeValue = getConfigAttribute(configs[i], differentiatingAttributeName);
                    if (null == matchingConfigAttributeValue) {
                        matchingConfigAttributeValue = 0;
                    }
                    discrepanciesCount += Math.abs(differentiatingAttributeValue - matchingConfigAttributeValue);
                }
            }

            if (discrepanciesCount < minNumDiscrepancies) {
                bestMatchConfig = configs[i];
                minNumDiscrepancies = discrepanciesCount;
            }
        }

        return bestMatchConfig;
    }

    /* (non-Javadoc)
     * @see com.cyvelio.android.egl.BaseEglConfigChooser#getBestConfig(boolean)
     */
    @Override
    public EGLConfig getBestConfig(boolean b){
        // Passing true returns the 565 choice and passing false returns the 888 choice; either is
        // null if chooseConfig found no match of that kind.
        if (b) {
            return bestConfig565;
        }
        return bestConfig888;
    }
}
