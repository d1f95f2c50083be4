package com.lorvonex.sdk.util

import android.os.Handler
import android.os.HandlerThread
import com.lorvonex.sdk.core.ITimerListener

/**
 * SdkHandler running tasks and a periodic timer on a dedicated handler thread.
 */
public class GemSdkHandler : SdkHandler() {

    /**
     * The thread on which the handler runs.
     */
    public var mHandlerThread = HandlerThread("GemSdkThread")

    /**
     * The Handler which is used to execute the required native methods.
     */
    public lateinit var mBackgroundHandler: Handler

    /**
     * The (single) object in charge of emitting synchronous timer events typically used to keep the
     * engine running.
     */
    @Volatile
    public var mTimerListener: ITimerListener? = null

    init {
        // The thread must be started first, because looper is null for a thread that is not alive.
        mHandlerThread.start()
        // Each message re-posts itself every 25 ms and notifies the timer listener.
        mBackgroundHandler = Handler(mHandlerThread.looper) {
            val ret = GemCall.runSynced {
                // The next tick is scheduled before onTimer runs. A listener that throws therefore
                // does not stop the timer, and onTimer time counts toward the 25 ms period.
                mBackgroundHandler.sendMessageDelayed(mBackgroundHandler.obtainMessage(1), 25)
                mTimerListener?.onTimer()
                return@runSynced true
            }

            return@Handler ret ?: true
        }

        // This single message starts the only tick chain. Runnables sent through post() bypass
        // this callback, so they never add ticks.
        mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(1))
    }

    /**
     * Sets the ITimerListener to be called on each timer tick.
     * @param timerListener - the ITimerListener to be set.
     */
    override fun setTimerListener(timerListener: ITimerListener) {
        GemCall.runSynced {
            this.mTimerListener = timerListener
        }
    }

    /**
     * Stops the Handler
     */
    override fun stopTimer() {
        // Messages already due still run, but the pending delayed tick is dropped. After this,
        // post() and postDelayed() return false, and the thread cannot be restarted.
        mHandlerThread.quitSafely()
    }

    /**
     * Sets the ITimerListener to null
     */
    override fun clearTimerListener() {
        GemCall.runSynced {
            this.mTimerListener = null
        }
    }

    /**
     * Returns the id of the associated Thread
     * @return Long - the id of the associated Thread
     */
    override fun threadId(): Long {
        return mHandlerThread.id
    }

    /**
     * Runs the task on the thread handled by this class.
     * @param task Runnable - the task to be performed.
     * @return Boolean - The success of the operation
     */
    override fun post(task: Runnable): Boolean {
        // Tasks are wrapped in GemCall.runSynced, as timer ticks are. A false result means the
        // looper has quit and the task will not run.
        return mBackgroundHandler.post { GemCall.runSynced { task.run() } }
    }

    /**
     * Runs the task on the thread handled by this class after the given delay.
     * @param task Runnable - the task to be performed.
     * @param delay Long - the delay after which the task is performed
     * @return Boolean - The success of the operation
     */
    override fun postDelayed(task: Runnable, delay: Long): Boolean {
        return mBackgroundHandler.postDelayed({ GemCall.runSynced { task.run() } }, delay)
    }
}
