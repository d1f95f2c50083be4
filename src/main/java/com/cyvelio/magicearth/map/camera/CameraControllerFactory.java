package com.cyvelio.magicearth.map.camera;

public class CameraControllerFactory {

	/**
	 * Returns a new FroYoCameraController on every call; no instance is shared.
	 */
	public static ICameraController getController() {
		return new FroYoCameraController();
	}
	
}
