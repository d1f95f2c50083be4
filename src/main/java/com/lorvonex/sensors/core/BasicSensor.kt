/*
 * Base sensor that ties a RunningObject state machine to one optional listener and to a list of
 * Android permissions. start copies the preferences into mConfig, moves the machine to Starting
 * and checks permissions. It then calls internalStart and settles in Running or Stopped by its
 * result, while stop passes through Stopping to Stopped around internalStop. Subclasses override
 * internalStart and internalStop and push readings out through notifyNewData. The init block
 * forwards each state change the machine reports to the listener.
 */
package com.lorvonex.sensors.core

import android.content.Context
import com.lorvonex.datatypes.GPSenseData
import com.lorvonex.internal.RunningObject
import com.lorvonex.sdk.util.Util
import java.util.LinkedHashMap

open class BasicSensor(
    val mContext: Context,
    val permissionsRequired: ArrayList<String> = arrayListOf()
) {
    protected var mConfig: MutableMap<String, String> = LinkedHashMap()
    protected val stateMachine: RunningObject = RunningObject(false)

    private var listener: ISensorListener? = null

    /**
     * An ended interruption puts the machine back to Running, otherwise it goes to Interrupted;
     * the result is false when no listener is set.
     */
    fun notifyInterruptionEvent(value: EInterruptionReason, ended: Boolean): Boolean {
        if (ended)
            stateMachine.updateState(RunningObject.EState.Running)
        else
            stateMachine.updateState(RunningObject.EState.Interrupted)
        return listener?.onInterruptionEvent(value, ended)?.run { true } ?: false
    }

    protected fun notifyNewData(value: GPSenseData): Boolean {
        return listener?.onNewData(value)?.run { true } ?: false
    }

    private fun notifyStateChanged(value: RunningObject.EState): Boolean {
        return listener?.onStateChanged(value)?.run { true } ?: false
    }

    /**
     * Runs after stateMachine is initialized above, so the callback is registered before any start
     * or stop call can change state.
     */
    init {
        stateMachine.setOnStateChanged {
            notifyStateChanged(it)
        }
    }

    open fun setListener(value: ISensorListener?) {
        this.listener = value
    }

    @Suppress("unused", "MemberVisibilityCanBePrivate")
    private fun nGetState() = state.value

    open val state: RunningObject.EState
        get() = stateMachine.state


    private fun nGetPermissionStatus() = getPermissionsStatus().value

    /**
     * Example with two required permissions where only one is granted: hasPermissions(true) fails,
     * hasPermissions(false) passes, so the status is PermissionRestricted.
     */
    open fun getPermissionsStatus(): EPermissionStatus {
        return when {
            hasPermissions(true) -> EPermissionStatus.PermissionGranted
            hasPermissions(false) -> EPermissionStatus.PermissionRestricted
            else -> EPermissionStatus.PermissionDenied
        }
    }

    /**
     * With mustHaveAll, returns false at the first missing permission and true only when every one
     * is granted; without it, returns true if any is granted. An empty list counts as granted
     * either way.
     */
    fun hasPermissions(mustHaveAll: Boolean): Boolean {
        if (permissionsRequired.size == 0) return true
        var hasOnePermission = false
        permissionsRequired.forEach { permission->
            val permissionGranted = Util.hasPermission(mContext, permission)
            if (!permissionGranted && mustHaveAll) {
                return false
            } else if (!hasOnePermission && permissionGranted) {
                hasOnePermission = true
            }
        }

        return hasOnePermission
    }

    fun getPreferences() = mConfig

    @Suppress("unused")
    private fun nStart(preferences: Map<String, String>?) = start(preferences).value

    /**
     * This method starts the sensor
     */
    open fun start(preferences: Map<String, String>?): EErrorCode {
        // Copies the map so later changes by the caller don't reach mConfig; null gives an empty
        // map. This runs before the state check, so a refused start still replaces the config.
        mConfig = preferences?.let { LinkedHashMap(it) } ?: LinkedHashMap()
        try {
            if (!stateMachine.updateState(RunningObject.EState.Starting)) return EErrorCode.InvalidState
            // Only one granted permission is needed to start, the same rule that yields
            // PermissionRestricted.
            if (!hasPermissions(false)) {
                stateMachine.updateState(RunningObject.EState.Stopped)
                return EErrorCode.NoPermission
            }
            // The base internalStart returns OperationFailed, so a subclass that doesn't override
            // it always ends Stopped.
            val res = internalStart(mConfig)
            try {
                if (res != EErrorCode.OperationSucceeded)
                    stateMachine.updateState(RunningObject.EState.Stopped)
                else stateMachine.updateState(RunningObject.EState.Running)
            } catch (e: Exception) {
                e.printStackTrace()
                stateMachine.updateState(RunningObject.EState.Stopped)
                return EErrorCode.Error
            }
            return res
        } catch (e: Exception) {
            e.printStackTrace()
            stateMachine.updateState(RunningObject.EState.Stopped)
            return EErrorCode.Error
        }
    }

    @Suppress("unused")
    private fun nStop() = stop().value

    /**
     * This method stops the sensor
     */
    open fun stop(): EErrorCode {
        // Errors from internalStop are printed and ignored; the sensor still ends Stopped and the
        // call reports success.
        try {
            stateMachine.updateState(RunningObject.EState.Stopping)
            internalStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stateMachine.updateState(RunningObject.EState.Stopped)
        return EErrorCode.OperationSucceeded
    }

    protected open fun internalStart(preferences: Map<String, String>): EErrorCode {
        return EErrorCode.OperationFailed
    }

    protected open fun internalStop() {}
}
