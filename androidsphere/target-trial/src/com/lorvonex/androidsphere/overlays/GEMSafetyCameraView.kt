package com.lorvonex.androidsphere.overlays

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMSafetyCameraView {
    private val safetyCameraFragmentsMap = HashMap<Long, SafetyCameraFragment>()

    /**
     * didCreateView is sent only the first time an id registers. Registering again only swaps the
     * fragment.
     */
    fun registerFragment(viewId: Long, fragment: SafetyCameraFragment) {
        if (!safetyCameraFragmentsMap.containsKey(viewId)) {
            GEMSdk.post { didCreateView(viewId) }
        }
        safetyCameraFragmentsMap[viewId] = fragment
    }

    private fun unregisterFragment(viewId: Long) {
        safetyCameraFragmentsMap.remove(viewId)
    }

    /**
     * Removing the entry before notifying means a second call sends nothing.
     */
    fun onViewClosed(viewId: Long) {
        if (safetyCameraFragmentsMap.containsKey(viewId)) {
            unregisterFragment(viewId)
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }


    // JNI methods.
    external fun didCreateView(viewId: Long)

    external fun getText(viewId: Long, field: Int): String

    external fun getImageAspectRatio(viewId: Long): Float

    external fun getImage(viewId: Long, width: Int, height: Int): ByteArray

    external fun didCloseView(viewId: Long)

    external fun didChangeViewSize(viewId: Long)

    /**
     * With no base map activity, the request is dropped and no fragment is created.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val activity = GEMApplication.baseMapActivity

            activity?.let {
                val safetyCameraFragment =
                    SafetyCameraFragment.newInstance(activity, viewId)
                activity.fragmentDispatcher.dispatchFragment(
                    safetyCameraFragment, "SafetyCameraFragment"
                )
            }
        }
    }

    /**
     * A fragment in the back stack is popped. Otherwise it is flagged to close itself later. A
     * fragment without a tag is left alone. The map entry is removed only through onViewClosed.
     */
    fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            val safetyCameraFragment = safetyCameraFragmentsMap[viewId]
            if (safetyCameraFragment != null) {
                val activity = GEMApplication.baseMapActivity
                val fragmentTag = safetyCameraFragment.tag

                if (fragmentTag != null) {
                    if (activity?.fragmentIsInStack(fragmentTag) == true) {
                        activity.fragmentDispatcher.popFragment(safetyCameraFragment)
                    } else {
                        safetyCameraFragment.shouldCloseFragment = true
                    }
                }
            }
        }
    }

    private fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post {
            val safetyCameraFragment = safetyCameraFragmentsMap[viewId]
            safetyCameraFragment?.refresh()
        }
    }

    // JNI types.
    @Suppress("EnumEntryName")
    enum class TSpeedCameraViewField {
        /**
         * Each entry's ordinal is the field index passed to getText, so entries must keep this
         * order.
         */
        EType,
        ESpeedLimitValue,
        ESpeedLimitUnit,
        ECameraStatusText,
        ECameraStatusValue,
        EDrivingDirectionText,
        EDrivingDirectionValue,
        ELocationText,
        ELocationValue,
        ETowardsText,
        ETowardsValue,
        EAddedToDatabaseText,
        EAddedToDatabaseValue
    }
}
