package com.cyvelio.android.engine;

import com.cyvelio.android.app.GEMApplication;

/**
 * Encapsulates a UI call. Using {@link #execute()} you can cause a
 * UI method to be executed on the UI thread on which the application itself
 * has been started without having to worry about the location from where you called
 * it.
 * <p>
 * In order to use this class, it needs to be derived to return a type that
 * corresponds to the return type of the UI method you want to call. In
 * the derived class has to define a method {@link #callUI()} which
 * will contain a call to the corresponding UI method.
 * <p>
 * Here is an example of how to make use of it:
 * <pre><code>
 * {@code
 * Integer askSomething() {
 *     UICall<Integer> uiCall = new UICall<Integer>() {
 *         protected Integer callUI() {
 *             return someUIClass.askSomething();
 *         }
 *     };
 *     return uiCall.execute();
 * }
 * }
 * </code></pre>
 * This design allows for utilization of anonymous classes.
 *
 */
public abstract class UICall<T> implements Runnable {

    private EngineResult<T> result;

    /**
     * <p>
     * By calling this method you actually tell the method {@link #callUI()}
     * to be executed on the UI thread. This means that the execution of this call
     * is asynchronous and, therefore, this method will wait until the
     * corresponding UI call has been completed and then return its result
     * to the caller.
     * <p>
     * For details about the return type returned by the call to the UI please see
     * {@link #callUI()}.
     * @throws EngineException
     *   An exception caused by the call to the UI method.
     *
     * @return <i>{@code <T>}</i><code><b>:</b></code>
     *   The result (if any) produced by corresponding UI method when called on
     *   {@link #callUI()}.
     */
    @SuppressWarnings("null")
    public T execute() {
        // A fresh result is created per call. run reads this field, so it must be set before
        // posting.
        result = new EngineResult<T>();
        result.setWaiting(true);

        // If execute is called on the UI thread, the call runs directly instead of being posted,
        // since that thread would otherwise block below waiting for itself.
        if (GEMApplication.getInstance().getUIHandler().getLooper().getThread() == Thread.currentThread()) {
            run();
        } else {
            GEMApplication.getInstance().getUIHandler().post(this);
        }

        synchronized (result) {
            // An interrupt ends the wait early; the interrupt status is kept and the call fails.
            try {
                // If run already finished before this thread got the monitor, the flag is false
                // and no wait happens. The loop also absorbs early wakeups.
                while (result.isWaiting()) {
                    result.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new EngineException("Interrupted while waiting for the UI thread to complete this call");
            }
        }

        if (result.isException()) {
            Thread.dumpStack();
            throw new EngineException("An error occured on the engine side as a result of calling this method");
        }

        return result.getData();
    }

    /**
     * The method that will contain the call to the corresponding method on the
     * UI objects that want to be executed on the UI thread.
     * <p>
     * Here is an example of how this could be implemented:
     * <pre><code>
     * {@code
     * public UIWrapper {
     *     private UIClass ui;
     *     ...
     *     Integer askSomething() {
     *         UICall<Integer> uiCall = new UICall<Integer>() {
     *             protected Integer callUI() {
     *                 return ui.askSomething();
     *             }
     *         };
     *         return uiCall.execute();
     *     }
     *     ...
     * }
     * }
     * </code></pre>
     * This design allows for utilization of anonymous classes.
     *
     * @return <i>{@code <T>}</i><code><b>:</b></code>
     *   An optional object that is returned by the corresponding UI method
     *   when called (if the method returns something).
     */
    protected abstract T callUI();

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // callUI runs while holding result's monitor. execute therefore cannot see the flag change
        // before the data or the exception flag is set.
        synchronized (result) {
            try {
                T data = callUI();
                result.setData(data);
            } catch (Throwable e) {
                e.printStackTrace();
                result.setException(true);
            } finally {
                // Placed in finally so the waiting thread is released even if callUI throws.
                result.setWaiting(false);
                result.notify();
            }
        }
    }
}
