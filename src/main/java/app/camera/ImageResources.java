/*
 * Exposes two drawable resource ids as constants for the camera icons.
 */
package app.camera;

public final class ImageResources {
    public static final int cameraIcon = R.drawable.ic_photo_camera;
    public static final int switchIcon = R.drawable.ic_photo_camera_switch;
}
