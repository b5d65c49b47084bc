package app.ecg;

import android.os.Build;

import io.flutter.embedding.engine.i.a.b;

import k.a.d.a.j_2;
import k.a.d.a.k_2;

/** EcgPlugin */
public class EcgPlugin implements io.flutter.embedding.engine.i.a, k_2.c {

  private k_2 channel;

  @Override
  public void d(b flutterPluginBinding) {
    // This name must match the channel name on the Dart side.
    channel = new k_2(flutterPluginBinding.b(), "ecg_plugin");
    channel.e(this);
  }

  @Override
  public void i(j_2 call, k_2.d_2 result) {
    // Only "getPlatformVersion" is answered with the Android release; any other name takes the
    // else branch.
    if (call.a.equals("getPlatformVersion")) {
      result.a("Android " + Build.VERSION.RELEASE);
    } else {
      result.c();
    }
  }

  @Override
  public void g(b binding) {
    channel.e(null);
  }
}
