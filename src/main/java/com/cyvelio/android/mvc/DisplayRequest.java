package com.cyvelio.android.mvc;

/**
 * A view that GenericViewsManager shows in its turn; each request gets the next id of the manager, by which the
 * shown view acknowledges it.
 */
abstract class DisplayRequest {
	private final long id = GenericViewsManager.nextId();

	public long getId() {
		return id;
	}

	public abstract void display();
}
