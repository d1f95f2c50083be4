package com.cyvelio.android.engine;

/**
 * Indicates that a call to the engine was made before it was initialized.
 *
 */
public class EngineNotInitializedException extends EngineException {

    /**
     * A subclass of EngineException, so handlers for that type also catch this.
     */
    public EngineNotInitializedException() {
        super("A call to the engine was made before initializing it.");
    }
}
