/*
 * Unchecked exception that EngineCall throws when callEngine fails on the engine thread.
 */
package com.cyvelio.magicearth.engine;

public class EngineException extends RuntimeException {
	public EngineException(String msg) {
		super(msg);
	}
}
