package com.cyvelio.android.engine;

/**
 * An exception that can occur when working with the engine.
 *
 */
public class EngineException extends RuntimeException {

    /**
     * Unchecked, so callers of execute need not declare it.
     */
    public EngineException(String message) {
        super(message);
    }
}
