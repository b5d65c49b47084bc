// Stands in for the camera library's aspect ratio (compiled name); the camera library is not served.
package g.d.a.a;

public final class a {
    final int x;
    final int y;

    private a(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** of */
    public static a h(int x, int y) {
        return new a(x, y);
    }
}
