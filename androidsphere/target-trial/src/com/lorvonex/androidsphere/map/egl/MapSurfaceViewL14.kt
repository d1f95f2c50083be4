package com.lorvonex.androidsphere.map.egl

import android.view.View
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.utils.IOrientationChangeListener

class MapSurfaceViewL14(activity: MapActivity) {
    /**
     * Throws if the view is missing or is not a MapTextureView.
     */
    var textureView: MapTextureView? = activity.findViewById<View>(R.id.texture_view) as MapTextureView

    init {
        // Resource 0 removes any background.
        textureView?.setBackgroundResource(0)
        textureView?.setParent(activity)
    }

    fun hasValidSurface(): Boolean {
        // False when textureView is null.
        return textureView?.isAvailable ?: false
    }

    fun startRendering() {
        textureView?.startRendering()
    }

    fun stopRendering() {
        textureView?.stopRendering()
    }

    val surface: View?
        get() = textureView

    fun setSurfaceVisibility(visibility: Int) {
        textureView?.visibility = visibility
    }

    fun recreateSurface() {
        textureView?.recreateSurface()
    }

    fun addListener(listener: IOrientationChangeListener) {
        textureView?.addListener(listener)
    }

    fun removeListener(listener: IOrientationChangeListener) {
        textureView?.removeListener(listener)
    }
}
