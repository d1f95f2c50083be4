package com.lorvonex.androidsphere.map.egl

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

/**
 * Both arguments must be non-null, or construction throws.
 */
internal class GEMEglConfigChooser(egl: EGL10?, eglDisplay: EGLDisplay?) : BaseEglConfigChooser(egl!!, eglDisplay!!) {
    companion object {
        // sample count used when scoring configs
        var configAttr: Int = 0
        /**
         * The first three entries of MANDATORY_CONFIG_ATTRIBUTES_SET are RGB565.
         */
        const val COUNT_656_CNFG = 3
        /**
         * Order is preference: RGB565 first, then RGBA8888, then RGB888. Within each group, depth
         * and stencil come before none.
         */
        private val MANDATORY_CONFIG_ATTRIBUTES_SET = arrayOf(
            GEMEglConfigAttributes.R5G6B5A0D16S4,
            GEMEglConfigAttributes.R5G6B5A0D16S0,
            GEMEglConfigAttributes.R5G6B5A0D0S0,

            GEMEglConfigAttributes.R8G8B8A8D16S4,
            GEMEglConfigAttributes.R8G8B8A8D16S0,
            GEMEglConfigAttributes.R8G8B8A8D0S0,

            GEMEglConfigAttributes.R8G8B8A0D16S4,
            GEMEglConfigAttributes.R8G8B8A0D16S0,
            GEMEglConfigAttributes.R8G8B8A0D0S0
        )
        /**
         * Shared, mutable array. Element [1] is overwritten by chooseConfig, which affects every
         * instance.
         */
        private val DIFFERENTIATING_CONFIG_ATTRIBUTES = intArrayOf(
            EGL10.EGL_SAMPLES, 4 /*replaced by configAttr*/,

            EGL10.EGL_SAMPLE_BUFFERS,
            1,

            EGL10.EGL_NONE
        )
    }

    var bestConfig565: EGLConfig? = null
    var bestConfig888: EGLConfig? = null

    override fun chooseConfig(): EGLConfig? {
        DIFFERENTIATING_CONFIG_ATTRIBUTES[1] = configAttr


        val count = MANDATORY_CONFIG_ATTRIBUTES_SET.size
        var bestConfig: EGLConfig? = null
        for (index in 0 until count) {
            val mandatoryConfigAttributes = MANDATORY_CONFIG_ATTRIBUTES_SET[index]
            val configCount = getMatchingConfigsCount(mandatoryConfigAttributes.ATTRIBUTES)
            if (configCount == null || configCount == 0) {
                continue
            }
            val configs = getMatchingConfigs(mandatoryConfigAttributes.ATTRIBUTES)!!
            // Skips the entry if the second query returned a different number of configs than the
            // count.
            if (configs.size != configCount) {
                continue
            }
            val config = chooseBestConfig(
                configs,
                mandatoryConfigAttributes.ATTRIBUTES,
                DIFFERENTIATING_CONFIG_ATTRIBUTES
            ) ?: continue

            // The first match overall is returned, so a 565 config wins whenever one exists.
            if (bestConfig == null) {
                bestConfig = config
            }
            if (bestConfig565 == null && index < COUNT_656_CNFG) { // rgb565
                bestConfig565 = config
            }
            // Stops at the first non-565 match. If none matches, the loop runs out and
            // bestConfig888 stays null.
            if (bestConfig888 == null && index >= COUNT_656_CNFG) { // others
                bestConfig888 = config
                break
            }

        }
        return bestConfig
    }

    private fun chooseBestConfig(
        configs: Array<EGLConfig?>,
        mandatoryAttributes: IntArray,
        differentiatingAttributes: IntArray
    ): EGLConfig? {
        val configsCount = configs.size
        var bestConfig: EGLConfig? = null
        // Score is the sum of absolute differences from the requested values, and the lowest score
        // wins; ties keep the earlier config. A 8/8/8 config for a 5/6/5 request adds 3+2+3=8. An
        // unreadable attribute counts as 0.
        var bestScore = Int.MAX_VALUE
        for (index in 0 until configsCount) {
            val config = configs[index]
            var score = 0
            var i = 0
            while (i < mandatoryAttributes.size) {
                val attribute = mandatoryAttributes[i]
                if (EGL10.EGL_NONE == attribute) {
                    break
                }

                val value = mandatoryAttributes[i + 1]
                val configValue = getConfigAttribute(config, attribute) ?: 0
                score += Math.abs((value - configValue).toDouble()).toInt()

                i += 2
            }

            i = 0
            while (i < differentiatingAttributes.size) {
                val attribute = differentiatingAttributes[i]
                if (EGL10.EGL_NONE == attribute) {
                    break
                }

                val value = differentiatingAttributes[i + 1]
                val configValue = getConfigAttribute(config, attribute) ?: 0
                score += Math.abs((value - configValue).toDouble()).toInt()

                i += 2
            }

            if (score < bestScore) {
                bestScore = score
                bestConfig = config
            }
        }
        return bestConfig
    }

    override fun getBestConfig(b565Config: Boolean): EGLConfig? {
        return if (b565Config) {
            // Throws if chooseConfig found no config of the requested kind.
            bestConfig565!!
        } else {
            bestConfig888!!
        }
    }
}
