/*
 * Picks an EGL frame-buffer config by trying a fixed, ordered list of attribute sets and scoring
 * every matching config against that set plus a multisample request. chooseConfig walks the list,
 * asks the base class for the count and then the configs that match each set, and hands them to
 * chooseBestConfig; the first winner is returned. Along the way it keeps the first winner from the
 * leading R5G6B5 sets and the first from the later sets in two fields, which getBestConfig later
 * returns, so chooseConfig must run first.
 */
package com.R66.android.egl;

import com.R66.android.logging.R66Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class R66EglConfigChooser extends BaseEglConfigChooser {
	/**
	 * Search order matters: the first three entries are the R5G6B5 sets counted by COUNT_656_CNFG,
	 * and the rest are eight-bit sets.
	 */
	private static final BaseEglConfigChooser.R66EglConfigAttributes[] MANDATORY_CONFIG_ATTRIBUTES_SET =
			{R66EglConfigAttributes.R5G6B5A0D16S4, R66EglConfigAttributes.R5G6B5A0D16S0,
					R66EglConfigAttributes.R5G6B5A0D0S0, R66EglConfigAttributes.R8G8B8A8D16S4,
					R66EglConfigAttributes.R8G8B8A8D16S0, R66EglConfigAttributes.R8G8B8A8D0S0,
					R66EglConfigAttributes.R8G8B8A0D16S4, R66EglConfigAttributes.R8G8B8A0D16S0,
					R66EglConfigAttributes.R8G8B8A0D0S0};
	
	/**
	 * Key/value pairs ending in EGL_NONE; slot 1, the EGL_SAMPLES value, is overwritten from
	 * configAttr on each chooseConfig call.
	 */
	private static int[] DIFFERENTIATING_CONFIG_ATTRIBUTES = { EGL10.EGL_SAMPLES, 4,
			EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_NONE };

	static final int COUNT_656_CNFG = 3;
	public static int configAttr =0;
	
	EGLConfig bestConfig565 = null;
	EGLConfig bestConfig888 = null;
	
	public R66EglConfigChooser(EGL10 egl10, EGLDisplay display) {
		super(egl10, display);
		
	}
	
	@Override
	public EGLConfig chooseConfig() {
		// With configAttr 0, a config with 4 samples and 1 sample buffer scores 4 + 0 = 4 here, so
		// configs without multisampling are preferred.
		DIFFERENTIATING_CONFIG_ATTRIBUTES[1] = configAttr;
		EGLConfig eglConfig = null;
		for (int i = 0; i < MANDATORY_CONFIG_ATTRIBUTES_SET.length; i++) {
			final BaseEglConfigChooser.R66EglConfigAttributes attrs = MANDATORY_CONFIG_ATTRIBUTES_SET[i];
			Integer numberOfConfigs = getMatchingConfigsCount(attrs.ATTRIBUTES);
			if (numberOfConfigs == null) {
				R66Log.error(
						R66EglConfigChooser.class,
						"WARNING! Unable to retrieve matching EGL configs count for attributes "
								+ attrs.name()
								+ " (EGL error: "
								+ getEglError() + ").");
				continue;
			} else if (numberOfConfigs == 0) {
				continue;
			}

			EGLConfig[] configs = getMatchingConfigs(attrs.ATTRIBUTES);
			// A count that disagrees with the returned array is treated like a failed query and
			// the set is skipped.
			if (configs == null || configs.length != numberOfConfigs) {
				R66Log.error(R66EglConfigChooser.class,
						"ERROR! Could not retrieve expected number of EGL configs for attributes "
								+ attrs.name()
								+ " (EGL error: "
								+ getEglError() + ").");
				continue;
			}
			
			EGLConfig bestConfig = chooseBestConfig(configs, attrs.ATTRIBUTES,
					DIFFERENTIATING_CONFIG_ATTRIBUTES);
			if (bestConfig != null) {
				// Only the first successful set becomes the return value, which may be an R5G6B5
				// config if one matched.
				if (eglConfig == null) {
					eglConfig = bestConfig;
				}
				
				if ((bestConfig565==null) && (i < COUNT_656_CNFG)) {
					bestConfig565 = bestConfig;
				}
				if ((bestConfig888==null) && (i >= COUNT_656_CNFG)) {
					bestConfig888 = bestConfig;
					// The search stops at the first eight-bit hit, so later sets are never
					// queried; if nothing matches, the method returns null and both fields stay
					// null.
					break;
				}
			}
			
		}
		return eglConfig;
	}
	
	/**
	 * Determines the best config according to specified attributes.
	 * 
	 * <p>
	 * Both the important and the differentiating attributes are scored
	 * according to the difference between the actual and requested values.
	 * Difference values are summed and the config with the lowest total
	 * score is the best.
	 * </p>
	 * 
	 * @param configs
	 * @param imp_attrs
	 * @param diff_attrs
	 * @return config
	 */
	private final EGLConfig chooseBestConfig(EGLConfig[] configs,
			int[] imp_attrs, int[] diff_attrs) {
		EGLConfig bestConfig = null;
		int bestScore = Integer.MAX_VALUE;

		// Ties keep the earlier config because only a strictly lower score replaces it; an empty
		// array yields null.
		for (EGLConfig config : configs) {
			int score = 0;
			for (int i = 0; i < imp_attrs.length; i += 2) {
				int key = imp_attrs[i];
				if (EGL10.EGL_NONE == key) {
					break;
				}
				int expected = imp_attrs[i + 1];
				Integer val = getConfigAttribute(config, key);
				// An attribute that cannot be read counts as 0, so requesting red 5 from a config
				// whose value is missing adds 5 to its score.
				int actual = (val == null) ? 0 : val;
				score += Math.abs(expected - actual);
			}
			for (int i = 0; i < diff_attrs.length; i += 2) {
				int key = diff_attrs[i];
				if (EGL10.EGL_NONE == key) {
					break;
				}
				int requested = diff_attrs[i + 1];
				Integer val = getConfigAttribute(config, key);
				int actual = (val == null) ? 0 : val;
				score += Math.abs(requested - actual);
			}
			if (score < bestScore) {
				bestScore = score;
				bestConfig = config;
			}
		}

		return bestConfig;

	}

	@Override
	public EGLConfig getBestConfig(boolean isTest15Run) {
		// Returns null until chooseConfig has stored a match of the requested kind.
		if (isTest15Run) {
			return bestConfig565;  
		} else {
			return bestConfig888;
		}
		
	}
	
	
	
	
	
}
