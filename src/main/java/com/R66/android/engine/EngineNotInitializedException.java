/*
 * Exception with a fixed message for an engine call made before initialization.
 */
package com.R66.android.engine;

public class EngineNotInitializedException extends EngineException {

	public EngineNotInitializedException() {
		super("A call to the engine was made before initializing it.");
	}
}
