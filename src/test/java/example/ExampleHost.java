/*
 * Stands in for the Flutter engine under Robolectric. The constructor registers the calendar
 * provider and the Bluetooth LE feature, then attaches each plugin through one shared binding
 * whose messenger and view registry are this host. Plugins put channel handlers and view factories
 * into its maps. call() routes a method call to its handler and drains the main looper, and
 * everything a plugin sends back is kept in events, in order. Tests read events and views directly
 * and clear them as they need.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;

import app.camera.CameraViewPlugin;
import app.ecg.EcgPlugin;
import app.hawk.HawkPlugin;
import app.plugin.tools.ToolsPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import plugin.bluetooth.BluetoothPlugin;
import provider.calendar.CalendarProvider;

/**
 * Does the Flutter engine's part, which is not served: inside Robolectric it sets up what the phone
 * would have, attaches every plugin as the app's plugin registrant would, passes method calls to the
 * channels' handlers and keeps the events that plugins send back.
 */
public class ExampleHost implements BinaryMessenger, PlatformViewRegistry {

    /** A plugin's invokeMethod, as the host received it. */
    public static class Event {
        public final String channel;
        public final String method;
        public final Object arguments;

        Event(String channel, MethodCall call) {
            this.channel = channel;
            this.method = call.method;
            this.arguments = call.arguments;
        }

        @Override
        public String toString() {
            return "event " + channel + " " + method + ": " + format(arguments);
        }
    }

    /** The answer to one call: success, error, not implemented, or none yet. */
    public static class Reply implements MethodChannel.Result {
        /**
         * Stays "no reply" unless the handler answers, and a later answer overwrites an earlier
         * one.
         */
        public String kind = "no reply";
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            kind = "reply";
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            kind = "error";
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            kind = "not implemented";
        }

        @Override
        public String toString() {
            // Byte arrays print only their length, through format.
            return kind.equals("reply") ? "reply: " + format(value)
                    : kind.equals("error") ? "error: " + errorCode + " " + errorMessage : kind;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The order matters, because tests reach plugins by index: plugins[2] is HawkPlugin and
     * plugins[4] is BluetoothPlugin.
     */
    public final FlutterPlugin[] plugins = {
            new ToolsPlugin(), new EcgPlugin(), new HawkPlugin(), new CameraViewPlugin(), new BluetoothPlugin()};
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final Map<String, PlatformViewFactory> factories = new HashMap<>();
    public final Map<Integer, PlatformView> views = new HashMap<>();
    public final List<Event> events = new ArrayList<>();
    /**
     * One binding serves every plugin, so a plugin attached again sees the same application,
     * messenger and registry.
     */
    final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, this, this);

    public ExampleHost() {
        // Registered before any plugin attaches, so calendar queries reach this provider from the
        // start.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The platform-views channel is handled by the host itself, not by a plugin.
        handlers.put("flutter/platform_views", this::platformViews);
        for (FlutterPlugin plugin : plugins) {
            attach(plugin);
        }
    }

    public void attach(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }

    public void detach(FlutterPlugin plugin) {
        plugin.onDetachedFromEngine(binding);
    }

    /** Hands the call to its channel's handler, then lets the main looper run what is due. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        // Idling runs posted work that is already due before the reply is returned. Delayed work
        // waits until a test advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private void platformViews(MethodCall call, MethodChannel.Result result) {
        PlatformViewFactory factory = factories.get(call.<String>argument("viewType"));
        // Only create is served, and only for a view type that some plugin registered.
        if (!"create".equals(call.method) || factory == null) {
            result.notImplemented();
            return;
        }
        int id = call.argument("id");
        // The view is kept under its id, so a test can reach it and dispose of it.
        views.put(id, factory.create(app, id, call.argument("params")));
        result.success(id);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            // A null handler removes the channel, which is how a detached plugin stops answering.
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        events.add(new Event(channel, call));
    }

    @Override
    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        // The first factory for a view type wins; a second registration answers false and changes
        // nothing.
        return factories.putIfAbsent(viewType, factory) == null;
    }

    static String format(Object value) {
        return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : String.valueOf(value);
    }
}
