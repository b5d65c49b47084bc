// Stands in for the camera library's picture size (compiled name), sorted by width, then height.
package g.d.a.a;

public final class k_2 implements Comparable<k_2> {
    final int width;
    final int height;

    k_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** width */
    public int d() {
        return width;
    }

    boolean hasRatio(a ratio) {
        return width * ratio.y == height * ratio.x;
    }

    @Override
    public int compareTo(k_2 other) {
        return width != other.width ? Integer.compare(width, other.width) : Integer.compare(height, other.height);
    }
}
