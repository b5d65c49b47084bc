/*
 * Registers a CameraViewFactory, given the engine's messenger, under a fixed view type name on
 * attach; detaching does nothing, so the registration is left in place.
 */
package app.camera;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/** CameraViewPlugin */
public class CameraViewPlugin implements FlutterPlugin {
  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
    flutterPluginBinding
            .getPlatformViewRegistry()
            .registerViewFactory("com.hexinkang.kang/cameraview", new CameraViewFactory(messenger));
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
  }
}
