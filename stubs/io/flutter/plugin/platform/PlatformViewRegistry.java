// Stands in for the Flutter engine's PlatformViewRegistry; a(...) is its compiled name.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {

    boolean registerViewFactory(String viewType, i_2 factory);

    default boolean a(String viewType, i_2 factory) {
        return registerViewFactory(viewType, factory);
    }
}
