/*
 * Connects a Flutter method channel to a Bluetooth client library object held in `client`. Dart
 * method calls are dispatched in `onMethodCall`, and most of them only start an operation and
 * answer 0 at once. The outcomes of scans, connections, reads, writes and notifications come back
 * later as `channel.invokeMethod` events. Those callbacks share `channel`, which is null after
 * detach, and the `scanning` flag, which the scan callbacks keep up to date. `onAttachedToEngine`
 * must run before any method call, because it creates `client` and stores `binding`.
 */
package plugin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.inuker.bluetooth.library.k.c;
import com.inuker.bluetooth.library.m.g_2;
import com.inuker.bluetooth.library.m.h_2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import plugin.message.Message;
import plugin.message.MessageParser;
import plugin.parser.DeviceMessageParser;

/**
 * BluetoothPlugin
 */
public class BluetoothPlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Set to null on detach. Results that can still arrive after that check for null first, and the
     * device receiver is unregistered then.
     */
    private MethodChannel channel;

    /**
     * Created only in `onAttachedToEngine` and only when still null, so a later re-attach reuses
     * the same instance.
     */
    com.inuker.bluetooth.library.a client;

    /**
     * Set true by the scan-start callback and false by the cancel and stop callbacks. `stopScan`,
     * `connect` and `dispose` call `client.a()` only while it is true.
     */
    private boolean scanning;

    /**
     * Set to the MAC of the last connect attempt whose result code was 0. Disconnecting never
     * clears it, and detach reads it.
     */
    private String connectedAddress;

    /**
     * At most one receiver is registered at a time, because `registerReceiver` unregisters the
     * previous one before replacing it.
     */
    private DeviceFoundReceiver deviceReceiver;

    // 消息解析对象
    private MessageParser parser;

    /**
     * Kept so the receiver methods can reach the application context outside attach and detach.
     */
    private FlutterPluginBinding binding;

    public BluetoothPlugin() {
        new com.inuker.bluetooth.library.l.i.d_2() {
            @Override
            public void e(String mac, int status) {

            }
        };
    }

    /**
     * 设备未配对时进行配对
     *
     * @param mac 设备的mac地址
     */
    private void bond(String mac) {
        // The bonded-list match uses case-sensitive `equals`, so a MAC that differs only in letter
        // case counts as unbonded and leads to `createBond`.
        boolean deviceBonded = false;
        // 如果配对列表没有存在则进行配对
        Collection<BluetoothDevice> bondDevices = com.inuker.bluetooth.library.n.b.d();
        for (BluetoothDevice device : bondDevices) {
            if (device.getAddress().equals(mac)) {
                deviceBonded = true;
                break;
            }
        }
        if (!deviceBonded) {
            BluetoothDevice bluetoothDevice = com.inuker.bluetooth.library.n.b.h(mac);
            // `createBond` exists only from API 19 (KITKAT). On older platforms, and when no
            // device is returned for the MAC, nothing happens.
            if (bluetoothDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bluetoothDevice.createBond();
            }
        }
    }

    /**
     * 设备是否有指定的Uuid
     *
     * @param uuids       设备的uuid
     * @param serviceUuid 需要查找的指定Uuid
     * @return 是否发现有指定的Uuid
     */
    private boolean hasServiceUuid(List<ParcelUuid> uuids, String serviceUuid) {
        // A device that reports no UUID list never matches.
        if(uuids == null){
            return false;
        }
        for (ParcelUuid uuid : uuids) {
            // `UUID.toString` gives the lowercase hyphenated form, so the case-insensitive compare
            // also accepts an uppercase filter string of the same form.
            if (serviceUuid.equalsIgnoreCase(uuid.getUuid().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param connectResult 连接处理结果
     */
    private void onConnectResult(String mac, int code, c connectResult) {
        // Only code 0 counts as success. It records the MAC, emits the success event, and then
        // passes `connectListener` to `client.f`, so status events follow only connections that
        // succeeded here. Any other code emits `deviceConnectFail` with that code.
        if (code == 0) {
            connectedAddress = mac;
            if (channel != null) {
                channel.invokeMethod("deviceConnectSuccess", code);
            }
            client.f(mac, connectListener);
        } else if (channel != null) {
            channel.invokeMethod("deviceConnectFail", code);
        }
    }

    /**
     * @param code 写入结果
     */
    private void onWriteResult(int code) {
        if (channel == null) {
            return;
        }
        // Code 0 gives `deviceWriteSuccess`. Every other code, including negative ones, gives
        // `deviceWriteFail` carrying the code.
        if (code == 0) {
            channel.invokeMethod("deviceWriteSuccess", code);
        } else {
            channel.invokeMethod("deviceWriteFail", code);
        }
    }

    /**
     * 读取到设备消息返回
     *
     * @param code  结果编码
     * @param bytes 读取到的消息
     */
    private void onReadResult(int code, byte[] bytes) {
        if (channel == null) {
            return;
        }
        if (code == 0) {
            // A successful read with a null or empty payload sends no event at all, so Dart sees
            // neither success nor failure.
            if (bytes == null || bytes.length == 0) {
                return;
            }
            // The bytes are decoded with the platform default charset.
            channel.invokeMethod("deviceReadSuccess", new String(bytes));
        } else {
            channel.invokeMethod("deviceReadFail", code);
        }
    }

    /**
     * 开始扫描设备
     *
     * @param serviceUuid 需要查找的指定uuid设备
     */
    private void startScan(final String serviceUuid) {
        g_2.b builder = new g_2.b();
        builder.b(15000);
        g_2 request = builder.a();
        // The four callbacks are wired as follows: `a` reports each device, `b` emits
        // `searchCanceled`, `c` emits `searchStopped`, and `d` emits `searchStarted`. Each of them
        // updates `scanning`.
        client.g(request, new com.inuker.bluetooth.library.m.l.b() {
            @Override
            public void a(h_2 device) {
                // Devices with a null or empty name are dropped before parsing, even if they
                // advertise the wanted service.
                if (channel == null || device == null || device.a.getName() == null || device.a.getName().length() <= 0) {
                    return;
                }
                // `ScanRecord.parse` returns null only for null bytes. A malformed packet yields a
                // record with null lists, and such a record passes the filter below.
                ScanRecord scanRecord = ScanRecord.parse(device.c);
                if (scanRecord != null) {
                    List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
                    // A device is rejected only when it advertises a UUID list, a non-empty filter
                    // is given, and no entry matches. For example, with filter ffe0, a device
                    // listing only 180d is dropped, while a device listing no UUIDs is still
                    // reported.
                    if (serviceUuids != null && serviceUuid != null && !serviceUuid.isEmpty() && !hasServiceUuid(serviceUuids, serviceUuid)) {
                        return;
                    }
                }
                // 需要处理的数据
                Map<String, String> deviceMap = new HashMap<>();
                deviceMap.put("deviceName", device.a.getName());
                deviceMap.put("deviceAddress", device.a.getAddress());
                // Every map value is a string, so RSSI is sent as its decimal text.
                deviceMap.put("deviceRssi", String.valueOf(device.b));

                if (scanRecord != null && scanRecord.getManufacturerData() != null && scanRecord.getManufacturerData().size() > 0) {
                    for (int i = 0; i < scanRecord.getManufacturerData().size(); i++) {
                        byte[] bytes = scanRecord.getManufacturerData().valueAt(i);
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int j = 0; j < bytes.length; j++) {
                            // Masking gives 0..255, and one-digit values get a leading zero. For
                            // example, bytes {0x0A, 0xFF} become "0aff".
                            int v = bytes[j] & 0xFF;
                            String hv = Integer.toHexString(v);
                            if (hv.length() < 2) {
                                stringBuilder.append(0);
                            }
                            stringBuilder.append(hv);
                        }
                        // Each manufacturer entry gets its own key: "scanRecord" followed by the
                        // decimal id. For example, id 300 gives key "scanRecord300".
                        deviceMap.put("scanRecord" + scanRecord.getManufacturerData().keyAt(i), stringBuilder.toString());
                    }
                }
                channel.invokeMethod("deviceFounded", deviceMap);
            }

            @Override
            public void b() {
                scanning = false;
                if (channel != null) {
                    channel.invokeMethod("searchCanceled", null);
                }
            }

            @Override
            public void c() {
                scanning = false;
                if (channel != null) {
                    channel.invokeMethod("searchStopped", null);
                }
            }

            @Override
            public void d() {
                scanning = true;
                if (channel != null) {
                    channel.invokeMethod("searchStarted", null);
                }
            }
        });
    }

    /**
     * 设备连接状态改变
     */
    private final com.inuker.bluetooth.library.j.h.a connectListener = new com.inuker.bluetooth.library.j.h.a() {
        // Kept in a final field so the same instance goes to `client.f` after connecting and to
        // `client.c` on disconnect.
        @Override
        public void e(String mac, int connectStatus) {
            if (channel == null) {
                return;
            }
            // 16 maps to `statusConnected` and 32 maps to `statusDisconnected`. Every other status
            // is ignored.
            switch (connectStatus) {
                case 16:
                    channel.invokeMethod("statusConnected", mac);
                    // 连接成功
                    break;
                case 32:
                    // 断开连接
                    channel.invokeMethod("statusDisconnected", mac);
                    break;
                default:
                    break;
            }
        }
    };

    // 创建方法通道并初始化蓝牙客户端
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The handler is set on the new channel, and the client is created with the application
        // context only the first time.
        binding = flutterPluginBinding;
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.hexinkang.kang/ble");
        channel.setMethodCallHandler(this);
        if (client == null) {
            client = new com.inuker.bluetooth.library.a(flutterPluginBinding.getApplicationContext());
        }
    }

    // 清理资源
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler and channel are cleared first, so callbacks arriving later see null and
        // skip. Then the receiver is unregistered, and `client.d` is called for the remembered MAC
        // when `e_2.b` accepts it.
        channel.setMethodCallHandler(null);
        channel = null;
        if (deviceReceiver != null) {
            binding.getApplicationContext().unregisterReceiver(deviceReceiver);
            deviceReceiver = null;
        }
        if (client != null && com.inuker.bluetooth.library.n.e_2.b(connectedAddress)) {
            client.d(connectedAddress);
        }
    }

    /**
     * @param bytes 接收到设备的数据
     */
    void handleReceivedBytes(byte[] bytes) {
        // Null or empty notifications are ignored before the parser is created.
        if (bytes == null || bytes.length == 0) {
            return;
        }

        // 初始化解析器,并进行解析
        if (parser == null) {
            // The parser is created once and kept, so any state it holds carries across
            // notification packets.
            parser = new DeviceMessageParser();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are fed one at a time as unsigned values. Every non-null result is emitted, so
            // one packet can yield several messages or none.
            Message message = parser.parse(bytes[i] & 0xFF);
            if (message != null && channel != null) {
                channel.invokeMethod("message", message.getContent());
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Branches ending in `break` reach `result.success(0)` at the bottom, while branches
        // ending in `return` answer for themselves.
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        switch (call.method) {
            case "init":
                // The reply is an error when `client.k()` is false, -1 when both `l()` and `m()`
                // are false, and otherwise 0.
                if (!client.k()) {
                    result.error("-1", "手机不支持蓝牙", null);
                    return;
                }
                if (!client.l() && !client.m()) {
                    result.success(-1);
                    return;
                }
                break;
            case "startScan":
                // 开始扫描
                String serviceUuid = call.argument("service");
                // A null or empty `service` argument means no UUID filtering. The reply of 0 is
                // sent before any scan event.
                startScan(serviceUuid);
                break;
            case "stopScan":
                // 停止扫描
                if (scanning) {
                    client.a();
                }
                break;
            case "connectStatus":
                String connectMac = call.argument("mac");
                // The client's status value is returned directly, which skips the trailing
                // `success(0)`.
                int connectStatus = client.j(connectMac);
                result.success(connectStatus);
                return;
            case "connect":
                // 是否有正在扫描
                if (scanning) {
                    client.a();
                }
                String mac = call.argument("mac");
                String bond = call.argument("bond");
                int connectRetryNumber = call.argument("connectRetryNumber");
                // bond为真,则先进行配对
                if (bond != null && !bond.isEmpty()) {
                    bond(mac);
                }
                com.inuker.bluetooth.library.j.i.a.b builder = new com.inuker.bluetooth.library.j.i.a.b();
                // A retry number of 0 is replaced by 60 for both the `f` and `h` settings. For
                // example, 3 is passed as 3 and 0 becomes 60.
                builder.f(connectRetryNumber == 0 ? 60 : connectRetryNumber);
                builder.g(5000);
                builder.h(connectRetryNumber == 0 ? 60 : connectRetryNumber);
                builder.i(3000);
                com.inuker.bluetooth.library.j.i.a options = builder.e();
                // The lambda captures `mac` so that `onConnectResult` can record which device
                // connected. The reply of 0 comes before the result does.
                client.i(mac, options, (code, profile) -> onConnectResult(mac, code, profile));
                break;
            case "write":
                String macW = call.argument("mac");
                // `service` and `character` must be UUID strings in the standard hyphenated form.
                UUID serviceUuidW = UUID.fromString(call.argument("service"));
                UUID charaUuidW = UUID.fromString(call.argument("character"));
                byte[] valueW = call.argument("message");
                client.b(macW, serviceUuidW, charaUuidW, valueW, code -> onWriteResult(code));
                break;
            case "notify":
                String macN = call.argument("mac");
                UUID serviceUuidN = UUID.fromString(call.argument("service"));
                UUID charaUuidN = UUID.fromString(call.argument("character"));
                // Every notified value goes through `handleReceivedBytes`. The outcome of the
                // subscription arrives in `b` as `deviceNotifySuccess` or `deviceNotifyFail`.
                client.h(macN, serviceUuidN, charaUuidN, new com.inuker.bluetooth.library.j.k.c() {
                    @Override
                    public void a(UUID service, UUID character, byte[] value) {
                        handleReceivedBytes(value);
                    }

                    @Override
                    public void b(int code) {
                        if (channel == null) {
                            return;
                        }
                        if (code == 0) {
                            channel.invokeMethod("deviceNotifySuccess", code);
                        } else {
                            channel.invokeMethod("deviceNotifyFail", code);
                        }
                    }
                });
                break;
            case "read":
                String macR = call.argument("mac");
                UUID serviceUuidR = UUID.fromString(call.argument("service"));
                UUID charaUuidR = UUID.fromString(call.argument("character"));
                client.e(macR, serviceUuidR, charaUuidR, (code, bytes) -> onReadResult(code, bytes));
                break;
            case "disconnect":
                // With a non-empty `mac`, only that device is handled and the reply is sent
                // immediately. Otherwise each device in the list from `n.b.f()` is handled in the
                // same way.
                if (call.hasArgument("mac")) {
                    String macDisconnect = call.argument("mac");
                    if (macDisconnect != null && !macDisconnect.isEmpty()) {
                        client.d(macDisconnect);
                        // 取消连接监听
                        client.c(macDisconnect, connectListener);
                        result.success(0);
                        return;
                    }
                }
                List<BluetoothDevice> devices = com.inuker.bluetooth.library.n.b.f();
                if (devices.size() > 0) {
                    for (BluetoothDevice device : devices) {
                        client.d(device.getAddress());
                        // 取消连接监听
                        client.c(device.getAddress(), connectListener);
                    }
                }
                break;
            case "dispose":
                // `dispose` only stops a running scan. It leaves connections and the receiver in
                // place.
                if (scanning) {
                    // 停止扫描
                    client.a();
                }
                break;
            case "openLog":
                // The static flag becomes true only when `arguments` is a non-null `true`.
                com.inuker.bluetooth.library.n.a.a = call.arguments != null && (boolean) call.arguments;
                return;
            case "registerReceiver":
                // The filter covers only `ACTION_FOUND`, so the receiver's discovery-started and
                // discovery-finished branches are never reached through this registration.
                if (deviceReceiver != null) {
                    binding.getApplicationContext().unregisterReceiver(deviceReceiver);
                }
                deviceReceiver = new DeviceFoundReceiver();
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                binding.getApplicationContext().registerReceiver(deviceReceiver, filter);
                result.success(1);
                return;
            case "unregisterReceiver":
                if (deviceReceiver != null) {
                    binding.getApplicationContext().unregisterReceiver(deviceReceiver);
                    deviceReceiver = null;
                }
                result.success(1);
                return;
            case "getSdkInt":
                result.success(Build.VERSION.SDK_INT);
                return;
            default:
                result.notImplemented();
                return;
        }
        result.success(0);
    }

    /**
     * Declared as an inner class so it can reach the plugin's `channel`. It reports name and
     * address only, and it does not drop unnamed devices the way the scan path does.
     */
    public class DeviceFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Map<String, String> deviceMap = new HashMap<>();
                deviceMap.put("deviceName", device.getName());
                deviceMap.put("deviceAddress", device.getAddress());
                channel.invokeMethod("deviceFounded", deviceMap);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                // 搜索蓝牙设备开始
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // 搜索蓝牙设备结束
            }
        }
    }

}
