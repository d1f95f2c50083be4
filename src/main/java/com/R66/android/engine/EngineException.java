package com.R66.android.engine;

/**
 * Encapsulates an exception thrown on the engine side.
 * 
 */
public class EngineException extends RuntimeException {

	/**
	 * Unchecked, so callers of EngineCall.execute need not declare it.
	 */
	public EngineException(String message) {
		super(message);
	}
}
