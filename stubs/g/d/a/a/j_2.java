// Stands in for the camera library's picture options (compiled name); it has none.
package g.d.a.a;

public class j_2 {
}
