package com.lorvonex.androidsphere.overlays

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMTrafficEventView {
    private val trafficEventFragmentsMap = HashMap<Long, TrafficEventFragment>()

    /**
     * didCreateView is sent only the first time an id registers. Registering again, for example
     * with a recreated fragment, only replaces the stored fragment.
     */
    fun registerFragment(viewId: Long, fragment: TrafficEventFragment) {
        if (!trafficEventFragmentsMap.containsKey(viewId)) {
            GEMSdk.post { didCreateView(viewId) }
        }
        trafficEventFragmentsMap[viewId] = fragment
    }

    private fun unregisterFragment(viewId: Long) {
        trafficEventFragmentsMap.remove(viewId)
    }

    /**
     * The entry is removed before didCloseView, so repeated calls notify native code once.
     */
    fun onViewClosed(viewId: Long) {
        if (trafficEventFragmentsMap.containsKey(viewId)) {
            unregisterFragment(viewId)
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }

    // JNI methods.
    external fun didCreateView(viewId: Long)

    external fun hasDeleteAction(viewId: Long): Boolean

    external fun getText(viewId: Long, field: Int): String

    external fun getImageAspectRatio(viewId: Long): Float

    external fun getTransportMode(viewId: Long): Int

    external fun getImage(viewId: Long, width: Int, height: Int): ByteArray

    external fun didTapDeleteButton(viewId: Long)

    external fun didCloseView(viewId: Long)

    external fun didChangeViewSize(viewId: Long)

    /**
     * With no base map activity, the request is dropped and nothing is registered for this id.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val activity = GEMApplication.baseMapActivity

            activity?.let {
                val trafficEventFragment =
                    TrafficEventFragment.newInstance(activity, viewId)
                activity.fragmentDispatcher.dispatchFragment(
                    trafficEventFragment,
                    "TrafficEventFragment"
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
            val trafficEventFragment = trafficEventFragmentsMap[viewId]
            if (trafficEventFragment != null) {
                val activity = GEMApplication.baseMapActivity
                val fragmentTag = trafficEventFragment.tag

                if (fragmentTag != null) {
                    if (activity?.fragmentIsInStack(fragmentTag) == true) {
                        activity.fragmentDispatcher.popFragment(trafficEventFragment)
                    } else {
                        trafficEventFragment.shouldCloseFragment = true
                    }
                }
            }
        }
    }

    private fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post {
            val trafficEventFragment = trafficEventFragmentsMap[viewId]
            trafficEventFragment?.refresh()
        }
    }

    /**
     * This does nothing if the view is not registered yet.
     */
    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            val trafficEventFragment = trafficEventFragmentsMap[viewId]
            trafficEventFragment?.showProgressBar()
        }
    }

    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            val trafficEventFragment = trafficEventFragmentsMap[viewId]
            trafficEventFragment?.hideProgressBar()
        }
    }

    // JNI types.
    @Suppress("EnumEntryName")
    enum class TTrafficEventField {
        /**
         * Each entry's ordinal is the field index passed to getText, so entries must keep this
         * order.
         */
        EDescription,
        EDelayText,
        ELengthText,
        EFromText,
        EFromValue,
        EToText,
        EToValue,
        EValidFromText,
        EValidFromValue,
        EValidUntilText,
        EValidUntilValue
    }
}
