package app.hawk;

import com.orhanobut.hawk.Hawk;

import io.flutter.embedding.engine.i.a.b;

import java.util.HashMap;

import k.a.d.a.j_2;
import k.a.d.a.k_2;

public class HawkPlugin implements io.flutter.embedding.engine.i.a, k_2.c {

    private k_2 channel;

    @Override
    public void d(b flutterPluginBinding) {
        // Setup runs only when Hawk.isBuilt() returns false, so attaching again does not repeat it.
        if (!Hawk.isBuilt()) {
            Hawk.init(flutterPluginBinding.a()).build();
        }
        // Every operation below prefixes keys with "flutter_". The same Dart key therefore reaches
        // the same stored entry in put, get, delete and contains.
        channel = new k_2(flutterPluginBinding.b(), "com.hexinkang.kang/hawk");
        channel.e(this);
    }

    @Override
    public void i(j_2 call, k_2.d_2 result) {
        Object arg = call.b;
        if ("put".equals(call.a)) {
            // The argument must be a HashMap with non-null "key" and "value". Otherwise the call
            // falls through to the "-1" error.
            if (arg != null && arg instanceof HashMap) {
                HashMap argMap = (HashMap) arg;
                if (argMap.containsKey("key") &&
                        argMap.get("key") != null &&
                        argMap.containsKey("value") &&
                        argMap.get("value") != null) {
                    boolean putResult = Hawk.put(
                            "flutter_" + argMap.get("key"),
                            argMap.get("value"));
                    result.a(putResult);
                    return;
                }
            }
        } else if ("get".equals(call.a)) {
            if (arg != null && arg instanceof HashMap) {
                HashMap argMap = (HashMap) arg;
                if (argMap.containsKey("key") &&
                        argMap.get("key") != null) {
                    Object getObject;
                    // A non-null "value" is passed as a second argument. Without one, the
                    // single-argument lookup is used.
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
                    result.a(getObject);
                    return;
                }
            }
        } else if ("delete".equals(call.a)) {
            // The argument is used directly as the key via toString, not as a map.
            if (arg != null) {
                boolean deleteResult = Hawk.delete("flutter_" + arg.toString());
                result.a(deleteResult);
                return;
            }
        } else if ("contains".equals(call.a)) {
            if (arg != null) {
                boolean deleteResult = Hawk.contains("flutter_" + arg.toString());
                result.a(deleteResult);
                return;
            }
        } else {
            // Unknown methods return here, so they never reach the "-1" error below.
            result.c();
            return;
        }
        result.b("-1", "参数错误", null);
    }

    @Override
    public void g(b binding) {
        channel.e(null);
    }
}
