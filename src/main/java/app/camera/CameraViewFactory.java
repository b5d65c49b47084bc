package app.camera;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class CameraViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public CameraViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(final Context context, int id, Object args) {

        // args is what passed from dart side when initiating CameraView
        Map<String, Object> params = (Map<String, Object>) args;

        // args is cast unchecked. A non-Map throws ClassCastException here, and null fails later in
        // setupCamera.
        return new CameraView(context, this.messenger, id, params);
    }
}
