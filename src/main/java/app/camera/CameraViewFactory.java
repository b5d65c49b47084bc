package app.camera;

import android.content.Context;

import io.flutter.plugin.platform.h_2;
import io.flutter.plugin.platform.i_2;

import java.util.Map;

import k.a.d.a.c;
import k.a.d.a.r;

public class CameraViewFactory extends i_2 {
    private final c messenger;

    public CameraViewFactory(c messengerParam) {
        super(r.a_4);
        this.messenger = messengerParam;
    }

    @Override
    public h_2 a(final Context context, int id, Object o) {

        // o is what passed from dart side when initiating CameraView
        Map<String, Object> params = (Map<String, Object>) o;

        // o is cast unchecked. A non-Map throws ClassCastException here, and null fails later in
        // setupCamera.
        return new CameraView(context, this.messenger, id, params);
    }
}
