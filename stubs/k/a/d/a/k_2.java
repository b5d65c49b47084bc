// Stands in for the Flutter engine's MethodChannel under its compiled name, with its handler (c)
// and result (d_2), joined to Flutter's own types.
package k.a.d.a;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class k_2 extends MethodChannel {

    public interface c extends MethodChannel.MethodCallHandler {
        void i(j_2 call, d_2 result);

        @Override
        default void onMethodCall(MethodCall call, MethodChannel.Result result) {
            i(new j_2(call.method, call.arguments), new d_2() {
                @Override
                public void success(Object value) {
                    result.success(value);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    result.error(errorCode, errorMessage, errorDetails);
                }

                @Override
                public void notImplemented() {
                    result.notImplemented();
                }
            });
        }
    }

    public interface d_2 extends MethodChannel.Result {
        default void a(Object value) {
            success(value);
        }

        default void b(String errorCode, String errorMessage, Object errorDetails) {
            error(errorCode, errorMessage, errorDetails);
        }

        default void c() {
            notImplemented();
        }
    }

    public k_2(k.a.d.a.c messenger, String name) {
        super(messenger, name);
    }

    /** setMethodCallHandler */
    public void e(c handler) {
        setMethodCallHandler(handler);
    }

    /** invokeMethod */
    public void c(String method, Object arguments) {
        invokeMethod(method, arguments);
    }
}
