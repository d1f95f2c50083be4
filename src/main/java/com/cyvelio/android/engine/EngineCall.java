package com.cyvelio.android.engine;

import com.cyvelio.android.app.EngineHandler;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;

/**
 * Encapsulates an engine call. Using {@link #execute()} you can cause an
 * engine method to be executed on the engine thread without having to worry
 * about the location from where you called it.
 * <p>
 * In order to use this class, it needs to be derived to return a type that
 * corresponds to the return type of the engine method you want to call. In
 * the derived class has to define a method {@link #callEngine()} which
 * will contain a call to the corresponding engine method.
 * <p>
 * Here is an example of how to make use of it:
 * <pre><code>
 * {@code
 * Integer askSomething() {
 *     EngineCall<Integer> engineCall = new EngineCall<Integer>() {
 *         protected Integer callEngine() {
 *             return someEngineClass.askSomething();
 *         }
 *     };
 *     return engineCall.execute();
 * }
 * }
 * </code></pre>
 * This design allows for utilization of anonymous classes.
 *
 */
public abstract class EngineCall<T> implements Runnable {

    /**
     * Resolved once when the class loads, so GEMApplication and its engine handler must exist
     * before the first EngineCall is used.
     */
    private static final EngineHandler ENGINE_HANDLER = GEMApplication.getInstance().getEngineHandler();

    private static final long ENGINE_THREAD_ID = ENGINE_HANDLER.getThreadId();

    private EngineResult<T> result;

    /**
     * <p>
     * By calling this method you actually tell the method {@link #callEngine()}
     * to be executed. If the thread from which this method is called is not the engine
     * thread, then the call to the {@link #callEngine()} method will be posted on the
     * engine thread. In this case {@link #execute()} will no return immediately. Instead
     * it will wait until the corresponding engine call has been completed and then return
     * its result to the caller.
     * <p>
     * For details about the return type returned by the call to the engine please see
     * {@link #callEngine()}.
     * @throws EngineException
     *   An exception caused by the call to the engine method.
     *
     * @return <i>{@code <T>}</i><code><b>:</b></code>
     *   The result (if any) produced by corresponding engine method when called on
     *   {@link #callEngine()}.
     */
    @SuppressWarnings("null")
    public T execute() {
        // On the engine thread the call runs inline. Posting it and waiting there would block the
        // very thread that has to run it.
        if (Thread.currentThread().getId() == ENGINE_THREAD_ID) {
            return executeFromEngineThread();
        } else {
            return executeFromNonEngineThread();
        }
    }

    /**
     * Executes the call in {@link #callEngine()} made from the actual engine thread.
     *
     * @return <i>{@code <T>}</i><code><b>:</b></code>
     *   The result (if any) produced by corresponding engine method when called on
     *   {@link #callEngine()}.
     */
    private final T executeFromEngineThread() {
        return callEngine();
    }

    /**
     * Executes the call in {@link #callEngine()} made from a non-engine thread.
     *
     * @throws EngineException
     *   An exception caused by the call to the engine method.
     *
     * @return <i>{@code <T>}</i><code><b>:</b></code>
     *   The result (if any) produced by corresponding engine method when called on
     *   {@link #callEngine()}.
     */
    private final T executeFromNonEngineThread() {
        // A fresh result is created per call. One instance must not run execute on two threads at
        // once, because both would share this field.
        result = new EngineResult<T>();
        // The flag is set before posting because run may start at once. That way run is the one
        // that clears it, and the loop below cannot miss the change.
        result.setWaiting(true);

        // If the post is rejected, nothing will ever clear the waiting flag. The call therefore
        // returns null at once instead of waiting.
        if (!ENGINE_HANDLER.post(this)) {
            GEMLog.warn(EngineCall.class, "WARNING! Could not post call on engine thread!");
            return null;
        }
        // An interrupt does not end the wait early. The interrupt status is restored once the
        // call has completed.
        boolean interrupted = false;
        boolean waiting = true;
        while (waiting) {
            try {
                result.lock();
                // Looped so that a wakeup arriving before run has cleared the flag goes back to
                // waiting.
                while (result.isWaiting()) {
                    result.waitCondition();
                }
                waiting = false;
            } catch (InterruptedException e) {
                interrupted = true;
            } finally {
                result.unlock();
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // The engine-side throwable is only printed on the engine thread. The caller gets a new
        // EngineException without it as cause.
        if (result.isException()) {
            Thread.dumpStack();
            throw new EngineException("An error occurred on the engine side as a result of calling this method");
        }
        return result.getData();
    }

    /**
     * The method that will contain the call to the corresponding method on the
     * engine objects that want to be executed on the engine thread.
     * <p>
     * Here is an example of how this could be implemented:
     * <pre><code>
     * {@code
     * public EngineWrapper {
     *     private EngineClass engine;
     *     ...
     *     Integer askSomething() {
     *         EngineCall<Integer> engineCall = new EngineCall<Integer>() {
     *             protected Integer callEngine() {
     *                 return engine.askSomething();
     *             }
     *         };
     *         return engineCall.execute();
     *     }
     *     ...
     * }
     * }
     * </code></pre>
     * This design allows for utilization of anonymous classes.
     *
     * @return <i>{@code <T>}</i><code><b>:</b></code>
     *   An optional object that is returned by the corresponding engine method
     *   when called (if the method returns something).
     */
    protected abstract T callEngine();

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // The finally block always clears the flag and signals, even when callEngine throws, so
        // the waiting caller is always released.
        try {
            T data = callEngine();
            result.setData(data);
        } catch (Throwable e) {
            e.printStackTrace();
            result.setException(true);
        } finally {
            // The flag is changed and signalled under the same lock the waiter holds around its
            // check. The signal cannot fall between that check and the wait.
            result.lock();
            try {
                result.setWaiting(false);
                result.signalCondition();
            } finally {
                result.unlock();
            }
        }
    }
}
