// Stands in for the Flutter engine's StandardMessageCodec; values pass uncoded.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
