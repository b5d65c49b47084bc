/*
 * Exposes the preview and overlay layout resource ids as constants.
 */
package app.camera;

public final class LayoutResources {

    public static final int previewLayout = R.layout.preview_layout;
    public static final int overlayLayout = R.layout.overlay_layout;
}
