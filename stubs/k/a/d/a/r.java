// Stands in for the Flutter engine's StandardMessageCodec (compiled name); values pass uncoded.
package k.a.d.a;

public class r {
    public static final r a_4 = new r();
}
