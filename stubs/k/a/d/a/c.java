// Stands in for the Flutter engine's BinaryMessenger under its compiled name.
package k.a.d.a;

import io.flutter.plugin.common.BinaryMessenger;

public interface c extends BinaryMessenger {
}
