/*
 * Serves a Flutter method channel named hxk_plugin: on attach it registers itself as the handler
 * and keeps the application context, and onMethodCall dispatches each call by name. The calls
 * cover the platform version, cropping a square region out of an image file, and checking or
 * opening the device location settings. They also create, update, delete and check calendar events
 * through CalendarHelper. Cropping applies the EXIF rotation and returns PNG bytes, using two
 * static helpers: getExifRotation picks the angle, and bitmapToBytes encodes and recycles the
 * bitmap. The context field is set in onAttachedToEngine and used by the location and calendar
 * calls, so those need the plugin attached first.
 */
package app.plugin.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.calendar.CalendarEvent;
import app.calendar.CalendarHelper;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class ToolsPlugin implements FlutterPlugin, MethodCallHandler {
    private MethodChannel channel;
    /**
     * Application context taken from the binding, used to reach the content resolver and to start
     * activities.
     */
    private Context context;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "hxk_plugin");
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    /**
     * Each branch answers the Result exactly once.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if ("crop".equals(call.method)) {
            // The crop box arrives as fractions left, top, right and bottom of the image as shown
            // upright. They are mapped onto the stored pixel grid, whose axes differ when EXIF
            // says the file is rotated.
            String path = call.argument("path");
            int rotation = getExifRotation(path);
            double left, top;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the stored width and height into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The region is always a square whose side comes from the span right minus left.
            // Bottom only shifts the box's position, and only in the 180 and 270 branches.
            double size;
            // Example for 90 degrees on a stored 4000x3000 file: top 0.1, left 0.2 and right 0.8
            // give left 400, top 3000 - 2400 = 600 and size 0.6 × 3000 = 1800. The region spans
            // 400..2200 by 600..2400.
            if (rotation == 90) {
                left = (Double) call.argument("top") * options.outWidth;
                top = options.outHeight - (Double) call.argument("right") * options.outHeight;
                size = ((Double) call.argument("right") - (Double) call.argument("left")) * options.outHeight;
            } else if (rotation == 270) {
                left = options.outWidth - (Double) call.argument("bottom") * options.outWidth;
                top = (Double) call.argument("left") * options.outHeight;
                size = ((Double) call.argument("right") - (Double) call.argument("left")) * options.outHeight;
            } else if (rotation == 180) {
                left = options.outWidth - (Double) call.argument("right") * options.outWidth;
                top = options.outHeight - (Double) call.argument("bottom") * options.outHeight;
                size = ((Double) call.argument("right") - (Double) call.argument("left")) * options.outWidth;
            } else {
                // Unrotated example on a 4000x3000 file: left 0.25, top 0.1 and right 0.75 give
                // the square 1000..3000 by 300..2300.
                left = (Double) call.argument("left") * options.outWidth;
                top = (Double) call.argument("top") * options.outHeight;
                size = ((Double) call.argument("right") - (Double) call.argument("left")) * options.outWidth;
            }
            InputStream inputStream = null;
            Bitmap image = null;
            try {
                inputStream = new FileInputStream(path);
                BitmapRegionDecoder rangeDecode = BitmapRegionDecoder.newInstance(inputStream, false);
                // Coordinates are rounded to whole pixels, and by Rect's convention the right and
                // bottom edges are exclusive.
                Rect range = new Rect((int) Math.round(left), (int) Math.round(top), (int) Math
                        .round(left + size), (int) Math.round(top + size));
                image = rangeDecode.decodeRegion(range, new BitmapFactory.Options());
                // The decoder holds native memory, so it is released as soon as the region bitmap
                // exists.
                rangeDecode.recycle();
                if (image != null) {
                    byte[] bytes;
                    // Turns the cut region by the EXIF angle so the returned image is upright;
                    // filtering smooths the resampled pixels.
                    if (rotation != 0) {
                        Matrix matrixRotate = new Matrix();
                        matrixRotate.setRotate(rotation);
                        Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image
                                .getHeight(), matrixRotate, true);
                        // bitmapToBytes recycles the rotated copy, and the finally block recycles
                        // the unrotated region. PNG is lossless, so the quality value has no
                        // effect.
                        bytes = bitmapToBytes(rotated, Bitmap.CompressFormat.PNG, 100);
                    } else {
                        bytes = bitmapToBytes(image, Bitmap.CompressFormat.PNG, 100);
                    }
                    result.success(bytes);
                    // The finally block still runs after this return, closing the stream and
                    // recycling the region.
                    return;
                }
            } catch (IOException ex) {
                // answered with the error reply below
            } catch (OutOfMemoryError e) {
                // answered with the error reply below
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (image != null && !image.isRecycled()) {
                    image.recycle();
                }
            }
            // Reached when decoding yields no bitmap, the file cannot be opened or read, or memory
            // runs out.
            result.error("-1", "出错", null);
        } else if ("checkLocationIsOpen".equals(call.method)) {
            result.success(isLocationEnabled());
        } else if ("openLocationSetting".equals(call.method)) {
            openLocationSettings();
            // Replies as soon as the settings screen has been requested, without waiting for the
            // user.
            result.success(null);
        } else if ("createCalenderEvent".equals(call.method)) {
            createCalendarEvent(call, result);
        } else if ("updateCalenderEvent".equals(call.method)) {
            updateCalendarEvent(call, result);
        } else if ("deleteCalenderEvent".equals(call.method)) {
            deleteCalendarEvent(call, result);
        } else if ("isHaveCalenderEvent".equals(call.method)) {
            isEventExists(call, result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * On KitKat and newer the location mode setting decides, and a missing setting counts as off.
     * Older releases count location as on when the list of allowed providers is non-empty.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure
                    .LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The application context is not an activity, so a new task flag is needed to start the
        // settings screen from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes the given object if it is not null and swallows any exception, so callers can use it
     * in finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns an empty array for a null bitmap. Otherwise it compresses into memory and recycles
     * the bitmap, so callers must not draw or encode it afterwards.
     */
    public static byte[] bitmapToBytes(final Bitmap bitmap, final Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, baos);
            recycleBitmap(bitmap);
            return baos.toByteArray();
        } finally {
            closeQuietly(baos);
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, undefined, mirrored and
     * transposed orientations give 0, as do a null path and a file whose EXIF data cannot be read.
     */
    public static int getExifRotation(String imagePath) {
        if (imagePath == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e("Error getting Exif data", e.toString());
            return 0;
        }
    }

    //添加日历代码--start
    public void createCalendarEvent(MethodCall call, Result result) {
        String title = call.argument("title");
        String note = call.argument("note");
        List alert = call.argument("alert");
        Long startTime = call.argument("startTime");
        Long endTime = call.argument("endTime");
        String eventId = call.argument("eventId");
        // allDay must be present because it is unboxed into an int. The alert list is passed on
        // unchecked, and its entries are later read as Integer minutes.
        int allDay = call.argument("allDay");
        String rRule = call.argument("rRule");
        CalendarEvent calendarEvent = new CalendarEvent(title, note, alert, eventId, startTime, endTime, allDay, rRule);
        String id = CalendarHelper.insertEvent(context, calendarEvent);
        result.success(id);
    }

    /**
     * Takes the same arguments as create, but eventId must be a numeric string; alert and allDay
     * are carried along but the update does not write them.
     */
    public void updateCalendarEvent(MethodCall call, Result result) {
        String title = call.argument("title");
        String note = call.argument("note");
        List alert = call.argument("alert");
        Long startTime = call.argument("startTime");
        Long endTime = call.argument("endTime");
        String eventId = call.argument("eventId");
        int allDay = call.argument("allDay");
        String rRule = call.argument("rRule");
        CalendarEvent calendarEvent = new CalendarEvent(title, note, alert, eventId, startTime, endTime, allDay, rRule);
        String id = CalendarHelper.updateEvent(context, calendarEvent);
        result.success(id);
    }

    public void deleteCalendarEvent(MethodCall call, Result result) {
        String eventId = call.argument("eventId");
        // Replies with deleteEvent's boolean, so a negative id such as "-1" gives false.
        result.success(CalendarHelper.deleteEvent(context, eventId));
    }

    /**
     * Replies 0 when the event row exists and -1 otherwise. The helper needs a resolver stored by
     * an earlier create, update or delete call in this process.
     */
    public void isEventExists(MethodCall call, Result result) {
        String eventId = call.argument("eventId");
        result.success(CalendarHelper.eventExists(eventId));
    }
    //--end
}
