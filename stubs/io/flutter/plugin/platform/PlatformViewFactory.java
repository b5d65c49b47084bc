// Stands in for the Flutter engine's PlatformViewFactory; the codec goes unused, as values pass
// uncoded.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {

    public PlatformViewFactory(StandardMessageCodec codec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
