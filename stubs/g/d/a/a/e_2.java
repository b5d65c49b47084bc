// Stands in for the camera library's camera view (compiled name). The camera is a device: this
// plain View opens and closes a pretend camera with a fixed list of picture sizes, and a picture
// is a JPEG of a plain grey image at the picture size that was set.
package g.d.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class e_2 extends View {

    /** camera callback */
    public abstract static class a {
        /** opened */
        public void b(e_2 camera) {
        }

        /** picture taken */
        public void e(e_2 camera, byte[] data, int degrees) {
        }
    }

    private static final k_2[] SIZES = {
            new k_2(320, 240), new k_2(800, 600), new k_2(1280, 960), new k_2(6400, 4800),
            new k_2(1280, 720), new k_2(1920, 1080)};

    private final List<a> callbacks = new ArrayList<>();
    private boolean open;
    private int facing;
    private k_2 pictureSize = SIZES[0];

    public e_2(Context context, boolean fallback) {
        super(context);
    }

    public void setExposureCompensation(float compensation) {
    }

    /** add callback */
    public void a(a callback) {
        callbacks.add(callback);
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    /** start */
    public void e() {
        open = true;
        for (a callback : new ArrayList<>(callbacks)) {
            callback.b(this);
        }
    }

    /** stop */
    public void f() {
        open = false;
    }

    /** is open */
    public boolean d() {
        return open;
    }

    /** picture sizes of that ratio, ascending */
    public SortedSet<k_2> c(g.d.a.a.a ratio) {
        SortedSet<k_2> sizes = new TreeSet<>();
        for (k_2 size : SIZES) {
            if (size.hasRatio(ratio)) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    public void setPictureSize(k_2 size) {
        pictureSize = size;
    }

    /** take picture */
    public void g(j_2 options) {
        if (!open) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(pictureSize.width, pictureSize.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        for (a callback : new ArrayList<>(callbacks)) {
            callback.e(this, jpeg.toByteArray(), 0);
        }
    }
}
