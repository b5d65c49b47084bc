// Stands in for the Flutter engine's MethodCall under its compiled name.
package k.a.d.a;

import io.flutter.plugin.common.MethodCall;

public class j_2 extends MethodCall {
    /** method */
    public final String a;
    /** arguments */
    public final Object b;

    public j_2(String method, Object arguments) {
        super(method, arguments);
        this.a = method;
        this.b = arguments;
    }

    public <T> T a(String key) {
        return argument(key);
    }

    public boolean c(String key) {
        return hasArgument(key);
    }
}
