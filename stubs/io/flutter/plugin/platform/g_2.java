// Stands in for the Flutter engine's default PlatformView bodies (compiled name); they do nothing.
package io.flutter.plugin.platform;

import android.view.View;

public final class g_2 {
    public static void a(h_2 view, View flutterView) {
    }

    public static void b(h_2 view) {
    }

    public static void c(h_2 view) {
    }

    public static void d(h_2 view) {
    }
}
