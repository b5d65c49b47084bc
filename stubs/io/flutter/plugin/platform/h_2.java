// Stands in for the Flutter engine's PlatformView (compiled name): the view and its lifecycle hooks.
package io.flutter.plugin.platform;

import android.view.View;

public interface h_2 {
    View getView();

    /** dispose */
    void b();

    void c();

    void d(View view);

    void e();

    void f();
}
