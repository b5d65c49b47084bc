// Stands in for the Flutter engine's PlatformViewFactory (compiled name); the codec goes unused, as
// values pass uncoded.
package io.flutter.plugin.platform;

import android.content.Context;

import k.a.d.a.r;

public abstract class i_2 {

    public i_2(r codec) {
    }

    /** create */
    public abstract h_2 a(Context context, int id, Object args);
}
