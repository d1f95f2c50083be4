/*
 * Adds a progress callback to the failure and exception callbacks it inherits.
 */
package com.cyvelio.magicearth.fb.listeners;

public interface OnThinkingListetener extends OnErrorListener {

	public void onThinking();
}
