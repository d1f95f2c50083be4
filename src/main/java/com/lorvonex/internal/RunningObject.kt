/*
 * Thread-safe state machine: updateState checks allowStateUpdateTo against the current state under
 * the object's monitor, then stores the new state and calls the callback while still holding that
 * lock. The pause states Pausing, Paused and Resuming are reachable only when allowPause was set
 * at construction.
 */
package com.lorvonex.internal

class RunningObject(
  private val allowPause: Boolean = false,
) {
  enum class EState(val value: Int) {
    Stopped(0x0),
    Starting(1),
    Running(2),
    Stopping(3),
    Pausing(4),
    Paused(5),
    Resuming(6),
    Interrupted(7);

    override fun toString(): String {
      return value.toString();
    }

  };

  private var callback: ((EState) -> Unit)? = null
  fun setOnStateChanged(cb: ((EState) -> Unit)?) {
    callback = cb
  }

  private var currentState: EState = EState.Stopped
  open val state
    get() = synchronized(this) { currentState }

  open val isRunning get() = state == EState.Running
  open val isPaused get() = state == EState.Paused
  open val isStopped get() = state == EState.Stopped

  /**
   * Stopped is always allowed, and Stopping is allowed from any state except Stopped. For example,
   * with allowPause false, Running to Pausing returns false.
   */
  open fun allowStateUpdateTo(newState: EState): Boolean {
    val state = this.state
    return when (newState) {
      EState.Stopped -> true
      EState.Starting -> (state == EState.Stopped)
      EState.Running -> (state == EState.Starting) || (state == EState.Resuming) || (state == EState.Interrupted)
      EState.Pausing -> allowPause && (state == EState.Running)
      EState.Paused -> allowPause && (state == EState.Pausing)
      EState.Resuming -> allowPause && (state == EState.Paused)
      EState.Interrupted -> (state == EState.Running)
      EState.Stopping -> (state != EState.Stopped)
    }
  }

  open fun updateState(value: EState): Boolean {
    synchronized(this) {
      // Requesting the current state returns false and skips the callback.
      if (state != value) {
        if (!allowStateUpdateTo(value)) {
          return false
        }

        currentState = value
        // The callback runs inside the synchronized block, so other threads calling updateState
        // wait until it returns.
        callback?.let {
          it(value)
        }

        return true
      }
    }

    return false
  }
}
