/*
 * Wraps an e_2 view as a Flutter platform view. The view is configured once in the constructor
 * from creation parameters, then driven by Dart calls on a channel whose name ends with the view
 * id. The pictureCallback object picks a picture size by d() bounds. It writes each non-empty byte
 * array it receives to a timestamped file under the app's external pictures directory, then
 * reports that path to Dart as "imagePath".
 */
package app.camera;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import g.d.a.a.e_2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.SortedSet;

import okio.BufferedSink;
import okio.Okio;

public class CameraView implements PlatformView, MethodCallHandler {

    private Context context;
    private MethodChannel channel;
    /**
     * Created once in setupCamera and returned by getView.
     */
    private e_2 camera;

    public CameraView(final Context context, BinaryMessenger messenger, int id, Map<String, Object> param) {
        this.context = context;

        // The id gives each view instance its own channel.
        String channelName = "com.hexinkang.kang/cameraview_platform_" + id;
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(this);

        setupCamera(param);
    }
    private void setupCamera(Map<String, Object> params) {
        if (camera == null) {
            camera = new e_2(context, false);

            camera.setExposureCompensation(-1f);

            // pictureCallback is already set here, since field initializers run before the
            // constructor body calls setupCamera.
            camera.a(pictureCallback);
            camera.setAutoFocus(true);

            // "0" selects facing 0, anything else facing 1
            if (!"0".equals(params.get("facing").toString())) {
                // Reached when toString is not "0"; an Integer 0 and a String "0" both take the
                // else branch.
                camera.setFacing(1);
            } else {
              camera.setFacing(0);
            }

            camera.e();
        }
    }

    /**
     * Get Image file's extension
     * @param path String
     * @return String
     */
    public static String getImageSuffix(String path) {
        try {
            int dotIndex = path.lastIndexOf(".");
            // -1 means no dot and 0 means a leading one, as in ".png"; both give ".png".
            if (dotIndex <= 0) {
                return ".png";
            }
            // The suffix runs from the last dot to the end and matching is case-sensitive:
            // "a.JPEG" keeps ".JPEG", while "a.Jpg" and "/x.d/f" fall back to ".png".
            String suffix = path.substring(dotIndex);
            switch (suffix) {
                case ".jpeg":
                case ".jpg":
                case ".WEBP":
                case ".bmp":
                case ".BMP":
                case ".PNG":
                case ".webp":
                case ".JPEG":
                case ".png":
                    return suffix;
                default:
                    return ".png";
            }
        } catch (Exception e) {
            // A null path throws inside the try and lands here, returning ".jpg".
            e.printStackTrace();
            return ".jpg";
        }
    }

    private e_2.a pictureCallback = new e_2.a() {

        @Override
        public void b(e_2 camera) {
            // pick the last 4:3 size whose d() lies between 800 and 5000
            SortedSet<g.d.a.a.k_2> pictureSizes = camera.c(g.d.a.a.a.h(4, 3));
            if (pictureSizes != null && pictureSizes.size() > 0) {
                g.d.a.a.k_2 resultSize = null;
                // If d() gives 640, 1200, 4000, 6000 in iteration order, the inclusive bounds skip
                // 640 and 6000 and keep 4000, the last size in range.
                for (g.d.a.a.k_2 size : pictureSizes) {
                    if (size.d() > 5000 || size.d() < 800) {
                        continue;
                    }
                    resultSize = size;
                }
                if (resultSize != null) {
                    camera.setPictureSize(resultSize);
                } else {
                    // last() is the highest element in the set's order, which is also the last one
                    // the loop visits.
                    camera.setPictureSize(pictureSizes.last());
                }
            }
        }

        @Override
        public void e(e_2 camera, byte[] data, int degrees) {
            if (data.length > 0 && camera != null) {
                Log.d("FlutterCameraView", "onPictureTaken" + data.length);
                camera.f();

                String dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
                String suffix = getImageSuffix(dir);
                File picFile= new File(dir, System.currentTimeMillis() + suffix);
                // The sink closes either way; a write error returns before sendImagePath.
                try (BufferedSink sink = Okio.buffer(Okio.sink(picFile))) {
                    sink.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                sendImagePath(picFile.toString());
            }
        }
    };

    void sendImagePath(String path) {
        if (channel != null) {
            channel.invokeMethod("imagePath", path);
        }
    }

    /**
     * Unknown methods and every branch but stop reply success(null); stop replies 0.
     */
    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if ("initialize".equals(call.method)) {
            if (!camera.d()) {
                camera.e();
                camera.setAutoFocus(true);
            }
        } else if ("switchCamera".equals(call.method)) {
            camera.f();

            // Here arguments is cast to String, so a numeric value throws ClassCastException.
            if (!"0".equals((String) call.arguments)) {
                camera.setFacing(1);
            } else {
                camera.setFacing(0);
            }

            camera.e();
            camera.setAutoFocus(true);

        } else if ("stop".equals(call.method)) {
            camera.f();
            result.success(0);
            return;
        } else if ("takePicture".equals(call.method)) {
            // The reply carries no path; the path comes later through the imagePath call.
            if (call.arguments != null && camera != null) {
                camera.g(new g.d.a.a.j_2());
            }
        }
        result.success(null);
    }

    @Override
    public View getView() { return camera; }

    @Override
    public void dispose() {
        // Nulling the channel makes sendImagePath drop any later picture.
        camera.f();
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }

    @Override
    public void onFlutterViewAttached(View view) {
        PlatformView.super.onFlutterViewAttached(view);
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }
}
