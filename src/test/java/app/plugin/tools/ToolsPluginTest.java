/*
 * Tests the picture and location methods of the hxk_plugin channel under Robolectric. picture()
 * writes a two-colour JPEG with a chosen EXIF orientation, and crop() sends its path with
 * fractional bounds and decodes the PNG reply. isRed() tells the red half from the blue one
 * despite JPEG loss. The location checks go through Settings.Secure and the shadow application's
 * record of started activities.
 */
package app.plugin.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.provider.Settings;
import example.ExampleHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsPluginTest {

    private final ExampleHost host = new ExampleHost();

    /** A 40 x 20 JPEG: its upper half red and lower half blue, with the EXIF orientation given. */
    private String picture(int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                // Colours split by row, so after cropping the test can tell which stored half
                // landed where.
                bitmap.setPixel(x, y, y < 10 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(host.app.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // The orientation tag is added to the saved file, so the crop code has to read it from
        // disk.
        exif.saveAttributes();
        return file.getPath();
    }

    private Bitmap crop(String path, double left, double top, double right, double bottom) {
        // Bounds are fractions of the picture's width and height. On an upright 40 x 20 picture, 0
        // to 0.5 on both axes gives the 20 x 20 upper-left square.
        Map<String, Object> args = new HashMap<>(Map.of("left", left, "top", top, "right", right, "bottom", bottom));
        args.put("path", path);
        byte[] png = (byte[]) host.call("hxk_plugin", "crop", args).value;
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static boolean isRed(int color) {
        // Loose limits absorb the colour shifts that JPEG adds near the red-blue border.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void cropAnswersTheSquareOfAnUprightPicture() throws IOException {
        Bitmap square = crop(picture(ExifInterface.ORIENTATION_NORMAL), 0, 0, 0.5, 0.5);
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        // Row 5 lies in the red upper half, and row 15 in the blue lower half.
        assertEquals(true, isRed(square.getPixel(10, 5)));
        assertEquals(false, isRed(square.getPixel(10, 15)));
    }

    @Test
    public void cropTurnsATurnedPictureUpright() throws IOException {
        // Stored 40 x 20, shown turned 90 degrees: the stored upper half (red) is then on the right.
        Bitmap square = crop(picture(ExifInterface.ORIENTATION_ROTATE_90), 0, 0, 1, 0.5);
        // Upright, the picture is 20 wide and 40 high, so right 1 and bottom 0.5 give its upper 20
        // x 20 square. That square has red on its right side (x 15) and blue on its left (x 5).
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        assertEquals(true, isRed(square.getPixel(15, 10)));
        assertEquals(false, isRed(square.getPixel(5, 10)));
    }

    @Test
    public void cropOfAMissingFileAnswersError() {
        Map<String, Object> args = new HashMap<>(Map.of("left", 0.0, "top", 0.0, "right", 0.5, "bottom", 0.5));
        args.put("path", "/no/such/picture.jpg");
        // A file that cannot be read answers the error reply with code -1 instead of throwing.
        assertEquals("error: -1 出错", host.call("hxk_plugin", "crop", args).toString());
    }

    @Test
    public void exifRotationReadsThePureRotations() throws IOException {
        assertEquals(90, ToolsPlugin.getExifRotation(picture(ExifInterface.ORIENTATION_ROTATE_90)));
        assertEquals(180, ToolsPlugin.getExifRotation(picture(ExifInterface.ORIENTATION_ROTATE_180)));
        assertEquals(270, ToolsPlugin.getExifRotation(picture(ExifInterface.ORIENTATION_ROTATE_270)));
        // A flip is not a rotation and gives 0, as does a null path.
        assertEquals(0, ToolsPlugin.getExifRotation(picture(ExifInterface.ORIENTATION_FLIP_HORIZONTAL)));
        assertEquals(0, ToolsPlugin.getExifRotation(null));
    }

    @Test
    public void checkLocationIsOpenFollowsLocationMode() {
        // High accuracy counts as open, and off as closed.
        Settings.Secure.putInt(host.app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals("reply: true", host.call("hxk_plugin", "checkLocationIsOpen", null).toString());
        Settings.Secure.putInt(host.app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertEquals("reply: false", host.call("hxk_plugin", "checkLocationIsOpen", null).toString());
    }

    @Test
    public void openLocationSettingStartsTheSettingsScreenAndAnswers() {
        assertEquals("reply: null", host.call("hxk_plugin", "openLocationSetting", null).toString());
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // The flags are exactly NEW_TASK, which starting an activity from a non-activity context
        // needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }
}
