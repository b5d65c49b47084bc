/*
 * Bridges Dart key-value storage calls to the Hawk library over a channel, supporting put, get,
 * delete and contains. Every key is prefixed with "flutter_" before it reaches Hawk, so Dart keys
 * stay apart from other keys in the same store. Recognised methods with missing or malformed
 * arguments fall through to a shared error reply with code "-1", while unknown methods get
 * notImplemented.
 */
package app.hawk;

import com.orhanobut.hawk.Hawk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;

public class HawkPlugin implements FlutterPlugin, MethodCallHandler {

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Setup runs only when Hawk.isBuilt() returns false, so attaching again does not repeat it.
        if (!Hawk.isBuilt()) {
            Hawk.init(flutterPluginBinding.getApplicationContext()).build();
        }
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.hexinkang.kang/hawk");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        Object arg = call.arguments;
        if ("put".equals(call.method)) {
            // Any other argument type, or a null key or value, falls through to the error reply.
            if (arg != null && arg instanceof HashMap) {
                HashMap argMap = (HashMap) arg;
                if (argMap.containsKey("key") &&
                        argMap.get("key") != null &&
                        argMap.containsKey("value") &&
                        argMap.get("value") != null) {
                    // Key "token" is stored as "flutter_token"; Hawk's boolean result goes back to
                    // Dart.
                    boolean putResult = Hawk.put(
                            "flutter_" + argMap.get("key"),
                            argMap.get("value"));
                    result.success(putResult);
                    return;
                }
            }
        } else if ("get".equals(call.method)) {
            if (arg != null && arg instanceof HashMap) {
                HashMap argMap = (HashMap) arg;
                if (argMap.containsKey("key") &&
                        argMap.get("key") != null) {
                    Object getObject;
                    // A non-null value acts as the default that Hawk.get returns when the key is
                    // absent.
                    if (argMap.containsKey("value") &&
                            argMap.get("value") != null) {
                        getObject = Hawk.get(
                                "flutter_" + argMap.get("key"),
                                argMap.get("value")
                        );
                    } else {
                        getObject = Hawk.get(
                                "flutter_" + argMap.get("key")
                        );
                    }
                    result.success(getObject);
                    return;
                }
            }
        } else if ("delete".equals(call.method)) {
            // Here the argument is the bare key, not a map; toString lets a number work, e.g. 5
            // becomes "flutter_5".
            if (arg != null) {
                boolean deleteResult = Hawk.delete("flutter_" + arg.toString());
                result.success(deleteResult);
                return;
            }
        } else if ("contains".equals(call.method)) {
            if (arg != null) {
                boolean containsResult = Hawk.contains("flutter_" + arg.toString());
                result.success(containsResult);
                return;
            }
        } else {
            // Returning here keeps unknown methods away from the error reply below.
            result.notImplemented();
            return;
        }
        // Reached only by put, get, delete or contains calls whose arguments failed their checks.
        result.error("-1", "参数错误", null);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is removed; Hawk is left initialised.
        channel.setMethodCallHandler(null);
    }
}
