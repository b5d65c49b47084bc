package app.camera;

import io.flutter.embedding.engine.i.a.b;

import k.a.d.a.c;

/** CameraViewPlugin */
public class CameraViewPlugin implements io.flutter.embedding.engine.i.a {
  @Override
  public void d(b flutterPluginBinding) {
    c messenger = flutterPluginBinding.b();
    // One factory, holding this messenger, builds every view registered under this view type.
    flutterPluginBinding
            .d()
            .a("com.hexinkang.kang/cameraview", new CameraViewFactory(messenger));
  }

  @Override
  public void g(b binding) {
  }
}
