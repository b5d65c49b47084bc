// Stands in for the Flutter engine's FlutterPlugin and its binding under their compiled names,
// joined to Flutter's own types.
package io.flutter.embedding.engine.i;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface a extends FlutterPlugin {

    void d(b binding);

    void g(b binding);

    @Override
    default void onAttachedToEngine(FlutterPluginBinding binding) {
        d((b) binding);
    }

    @Override
    default void onDetachedFromEngine(FlutterPluginBinding binding) {
        g((b) binding);
    }

    class b extends FlutterPluginBinding {
        public b(Context applicationContext, k.a.d.a.c binaryMessenger, PlatformViewRegistry platformViewRegistry) {
            super(applicationContext, binaryMessenger, platformViewRegistry);
        }

        public Context a() {
            return getApplicationContext();
        }

        public k.a.d.a.c b() {
            return (k.a.d.a.c) getBinaryMessenger();
        }

        public PlatformViewRegistry d() {
            return getPlatformViewRegistry();
        }
    }
}
