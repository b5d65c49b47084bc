/*
 * Creates camera platform views through the host's flutter/platform_views channel, then drives
 * each view through its own method channel named after the view id. The views are e_2 instances
 * read from the host's views map. takePicture reports the written file's path as an imagePath
 * event rather than in its reply.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;
import example.ExampleHost;
import g.d.a.a.e_2;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    /**
     * Ends in 7, the id that create() gives every view in these tests.
     */
    private static final String VIEW_CHANNEL = "com.hexinkang.kang/cameraview_platform_7";
    private final ExampleHost host = new ExampleHost();

    private e_2 create(String facing) {
        host.call("flutter/platform_views", "create",
                Map.of("id", 7, "viewType", "com.hexinkang.kang/cameraview", "params", Map.of("facing", facing)));
        // Reads the view back from the id the host stored it under.
        return (e_2) host.views.get(7).getView();
    }

    @Test
    public void createOpensTheCameraWithTheGivenFacing() {
        e_2 camera = create("0");
        assertTrue(camera.d());
        assertEquals(0, camera.getFacing());
        assertEquals(1, create("1").getFacing());
    }

    @Test
    public void takePictureWritesTheWidestInRangeSizeAndSendsItsPath() {
        create("0");
        assertEquals("reply: null", host.call(VIEW_CHANNEL, "takePicture", true).toString());
        ExampleHost.Event event = host.events.get(0);
        assertEquals(VIEW_CHANNEL + " imagePath", event.channel + " " + event.method);
        File picture = new File((String) event.arguments);
        // The picture goes to the app's external pictures directory under a numeric name ending in
        // .png. Decoding only the bounds then checks that the bytes are a 1280 x 960 JPEG.
        assertEquals(host.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picture.getParentFile());
        assertTrue(picture.getName().matches("\\d+\\.png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        assertEquals("image/jpeg 1280x960", bounds.outMimeType + " " + bounds.outWidth + "x" + bounds.outHeight);
    }

    @Test
    public void stopInitializeAndSwitchCamera() {
        e_2 camera = create("0");
        assertEquals("reply: 0", host.call(VIEW_CHANNEL, "stop", null).toString());
        assertEquals(false, camera.d());
        assertEquals("reply: null", host.call(VIEW_CHANNEL, "initialize", null).toString());
        assertTrue(camera.d());
        assertEquals("reply: null", host.call(VIEW_CHANNEL, "switchCamera", "1").toString());
        assertTrue(camera.d());
        assertEquals(1, camera.getFacing());
    }

    @Test
    public void disposeStopsTheCameraAndDropsTheViewChannel() {
        e_2 camera = create("0");
        host.views.get(7).dispose();
        assertEquals(false, camera.d());
        // After dispose the view's channel has no handler left, so the host answers not
        // implemented.
        assertEquals("not implemented", host.call(VIEW_CHANNEL, "stop", null).toString());
    }

    @Test
    public void imageSuffixKeepsKnownSuffixesOnly() {
        assertEquals(".jpg", CameraView.getImageSuffix("a.jpg"));
        assertEquals(".BMP", CameraView.getImageSuffix("dir/a.BMP"));
        // Only suffixes in certain exact spellings are kept: .jpg and .BMP pass, but .Jpg falls
        // back to .png. So do an unknown suffix, a name without one and a bare ".jpg". Null alone
        // gives .jpg.
        assertEquals(".png", CameraView.getImageSuffix("a.Jpg"));
        assertEquals(".png", CameraView.getImageSuffix("a.gif"));
        assertEquals(".png", CameraView.getImageSuffix("picture"));
        assertEquals(".png", CameraView.getImageSuffix(".jpg"));
        assertEquals(".jpg", CameraView.getImageSuffix(null));
    }
}
