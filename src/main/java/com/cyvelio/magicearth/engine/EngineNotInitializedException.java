/*
 * EngineException with a fixed message for engine calls made before initialization.
 */
package com.cyvelio.magicearth.engine;

public class EngineNotInitializedException extends EngineException {
	public EngineNotInitializedException() {
		super("A call to the engine was made before initializing it.");
	}
}
