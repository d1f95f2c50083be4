package com.cyvelio.android.egl;

import com.cyvelio.android.logging.GEMLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GEMEglConfigChooser extends BaseEglConfigChooser{
    /**
     * Indexes below this count are classed as 565 in chooseConfig, so the first entries of
     * MANDATORY_CONFIG_ATTRIBUTES_SET must stay the RGB565 ones.
     */
    static final int COUNT_656_CNFG = 3;	// number of RGB565 entries at the start of MANDATORY_CONFIG_ATTRIBUTES_SET

    // Attributes specifying publicly acceptable EGL config properties that
    // the consumer of the GEMEGL wrapper can make use of.
	private static final GEMEglConfigAttributes[] MANDATORY_CONFIG_ATTRIBUTES_SET = new GEMEglConfigAttributes[] {
        GEMEglConfigAttributes.R5G6B5A0D16S4,	// prefer stencil if possible

        GEMEglConfigAttributes.R5G6B5A0D16S0,	//16bit depth, but no stencil
        GEMEglConfigAttributes.R5G6B5A0D0S0,	// no stencil at all
        GEMEglConfigAttributes.R8G8B8A8D16S4,
        GEMEglConfigAttributes.R8G8B8A8D16S0,
        GEMEglConfigAttributes.R8G8B8A8D0S0,
        GEMEglConfigAttributes.R8G8B8A0D16S4,
        GEMEglConfigAttributes.R8G8B8A0D16S0,
        GEMEglConfigAttributes.R8G8B8A0D0S0,
    };

	// Preferred multisampling; the sample count is overwritten with configAttr
	private static int[] DIFFERENTIATING_CONFIG_ATTRIBUTES = {
		    EGL10.EGL_SAMPLES,		 4,
		    EGL10.EGL_SAMPLE_BUFFERS, 	1,
		    EGL10.EGL_NONE};

	/**
	 * Static, so every chooser shares it. It is copied into the EGL_SAMPLES target on each
	 * chooseConfig; EGL_SAMPLE_BUFFERS stays 1.
	 */
	public static int configAttr = 0;

	/**
	 * Null until chooseConfig finds a match for that group. Never reset, so a later call keeps
	 * earlier values.
	 */
	EGLConfig bestConfig565 = null;
	EGLConfig bestConfig888 = null;

	public GEMEglConfigChooser(EGL10 egl, EGLDisplay eglDisplay) {
		super(egl, eglDisplay);
	}
	public EGLConfig chooseConfig() {
		EGLConfig myEglConfigChosen = null;
		int i;
		DIFFERENTIATING_CONFIG_ATTRIBUTES[1] = configAttr;
		for (i = 0; i < MANDATORY_CONFIG_ATTRIBUTES_SET.length; i++) {
			GEMEglConfigAttributes attrs = MANDATORY_CONFIG_ATTRIBUTES_SET[i];

			Integer expectedConfigsCount;
			// The count comes first so that entries with no match are skipped before any array is
			// built.
			expectedConfigsCount = getMatchingConfigsCount(attrs.ATTRIBUTES);
			if (null == expectedConfigsCount) {
				String attrsEnumName = attrs.name();
				int nEglError = getEglError();
				GEMLog.error(GEMEglConfigChooser.class, "WARNING! Unable to retrieve matching EGL configs count for attributes "
								+ attrsEnumName + " (EGL error: " + nEglError + ").");
				continue;
			}
			if (expectedConfigsCount.intValue() == 0) {
				continue;
			}
			EGLConfig[] configs = getMatchingConfigs(attrs.ATTRIBUTES);
			// A count that differs between the two queries is treated like a failed query.
			if (null == configs
					|| configs.length != expectedConfigsCount.intValue()) {
				String attrsEnumName = attrs.name();
				int nEglError = getEglError();
				GEMLog.error(GEMEglConfigChooser.class, "ERROR! Could not retrieve expected number of EGL configs for attributes "
								+ attrsEnumName + " (EGL error: " + nEglError + ").");
				continue;
			}

			EGLConfig nextConfig = chooseBestConfig(configs,
					attrs.ATTRIBUTES, DIFFERENTIATING_CONFIG_ATTRIBUTES);
			if (nextConfig == null) {
				continue;
			}
			// The first entry that matches wins, so a 565 match takes precedence as the return
			// value.
			if (myEglConfigChosen == null) {
				myEglConfigChosen = nextConfig;
			}
			if (bestConfig565 == null && i < COUNT_656_CNFG) {
				bestConfig565 = nextConfig;
			}
			// After a 565 match the loop keeps going until the first 888 match. That match ends
			// the loop, so later entries are never queried.
			if (bestConfig888 == null && i >= COUNT_656_CNFG) {
				// Stop at the first matching 888 config
				bestConfig888 = nextConfig;
				break;
			}
		}

        return myEglConfigChosen;
	}

    /**
    * From a list of eligible EGL configs, this method selects the one
    * that best matches the given test target. The one where the is the
    * least delta is kept.
    */
    private final EGLConfig chooseBestConfig(EGLConfig[] aEglConfigs,
            int[] aTargetAttributes,
            int[] aWeightAttributes) {
        // Score is the sum of absolute differences. Target R5 G6 B5 A0 D16 S4 versus a candidate
        // with D24 S8 and otherwise equal values gives 8 + 4 = 12. The renderable type mask is
        // compared numerically too: ES1|ES2 = 5 against 4 adds 1.
        EGLConfig neglBest = null;
        int nScoreBest = Integer.MAX_VALUE;

        // For each eligible EGL config
        for (EGLConfig nEglCandidate : aEglConfigs) {

            Integer attribute;
            int nAttribute;
            int nScore = 0;
            int nTargetValue;
            int nCndtValue;

            // Add the EGL config attribute delta from the
            // acceptable minimums
            for (int i = 0; i < aTargetAttributes.length;i += 2) {
                nAttribute = aTargetAttributes[i];

                if (EGL10.EGL_NONE == nAttribute) {
                    break;
                }

                nTargetValue = aTargetAttributes[i + 1];
                attribute = getConfigAttribute(nEglCandidate, nAttribute);

                nCndtValue = (attribute != null ? attribute.intValue() : 0);
                nScore += Math.abs(nTargetValue - nCndtValue);
            }

            // Add the EGL config attribute deltas from the
            // preferential values
            for (int i = 0; i < aWeightAttributes.length;
                            i += 2) {
                nAttribute = aWeightAttributes[i];

                if (EGL10.EGL_NONE == nAttribute) {
                    break;
                }

                nTargetValue = aWeightAttributes[i + 1];
                attribute = getConfigAttribute(nEglCandidate, nAttribute);

                nCndtValue = (attribute != null ? attribute.intValue() : 0);
                nScore += Math.abs(nTargetValue - nCndtValue);
            }

            // Keep the one where the is the least delta
            if (nScore < nScoreBest) {
                nScoreBest = nScore;
                neglBest = nEglCandidate;
            }
        }

        return neglBest;
    }

	@Override
	public EGLConfig getBestConfig(boolean b565) {
		// Null before chooseConfig runs or when no config of that group matched.
		return b565 ? bestConfig565 : bestConfig888;
	}

}	// class GEMEglConfigChooser
