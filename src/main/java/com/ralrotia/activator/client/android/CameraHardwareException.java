package com.ralrotia.activator.client.android;

/**
 * Thrown when the camera driver or hardware is not available.
 */
public class CameraHardwareException extends Exception {
	private static final long serialVersionUID = -4453804913829319918L;

    public CameraHardwareException() {
    }

    /**
     * Wraps the runtime failure raised while opening the camera.
     */
    public CameraHardwareException(Throwable throwable) {
        super(throwable);
    }
}
