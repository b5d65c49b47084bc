// Stands in for the Flutter engine's PlatformViewFactory (compiled name).
package io.flutter.plugin.platform;

import android.content.Context;

import k.a.d.a.r;

public abstract class i_2 {
    private final r codec;

    public i_2(r codec) {
        this.codec = codec;
    }

    /** create */
    public abstract h_2 a(Context context, int id, Object args);
}
