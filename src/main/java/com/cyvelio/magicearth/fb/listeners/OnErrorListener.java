/*
 * Callback interface that reports a failure either as a text reason or as a caught throwable.
 */
package com.cyvelio.magicearth.fb.listeners;

public interface OnErrorListener {

	public void onFail(String reason);

	public void onException(Throwable throwable);
}
