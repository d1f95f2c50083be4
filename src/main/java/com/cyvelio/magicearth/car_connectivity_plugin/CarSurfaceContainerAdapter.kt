package com.cyvelio.magicearth.car_connectivity_plugin

import androidx.car.app.SurfaceContainer

import com.lorvonex.sdk.androidauto.GemSurfaceContainerAdapter

/**
 * The Android-Auto implementation of [GemSurfaceContainerAdapter]: forwards straight to the
 * [androidx.car.app.SurfaceContainer] the host vends.
 */
class CarSurfaceContainerAdapter(
    private val surfaceContainer: SurfaceContainer
) : GemSurfaceContainerAdapter() {
    /**
     * Each getter reads the wrapped container on every call, so nothing is cached here.
     */
    override fun getHeight() = surfaceContainer.height
    override fun getWidth() = surfaceContainer.width
    override fun getDpi() = surfaceContainer.dpi
    override fun getSurface() = surfaceContainer.surface
}
