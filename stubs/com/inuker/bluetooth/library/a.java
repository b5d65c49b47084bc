// Stands in for the Bluetooth client library's client (compiled name), which is not served. It does
// the work through android.bluetooth: LE scans, GATT connections with retries and timeouts,
// characteristic write, read and notify, and each address's link state. Results reach the caller
// on the main thread, as the radio's callbacks come from elsewhere.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.j.k.CodeResponse;
import com.inuker.bluetooth.library.j.k.Response;
import com.inuker.bluetooth.library.m.g_2;
import com.inuker.bluetooth.library.m.h_2;
import com.inuker.bluetooth.library.n.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.inuker.bluetooth.library.n.a.log;

public class a {
    /** status listeners' codes */
    static final int STATUS_CONNECTED = 16;
    static final int STATUS_DISCONNECTED = 32;
    static final int FAILED = -1;
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private BluetoothAdapter.LeScanCallback scanCallback;
    private com.inuker.bluetooth.library.m.l.b scanResponse;
    private final Runnable scanTimeUp = () -> endScan().c();

    public a(Context context) {
        this.context = context;
        b.setContext(context);
    }

    /** Bluetooth LE supported */
    public boolean k() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && b.adapter() != null;
    }

    /** Bluetooth on */
    public boolean l() {
        return b.adapter() != null && b.adapter().isEnabled();
    }

    /** switch Bluetooth on */
    public boolean m() {
        return b.adapter() != null && b.adapter().enable();
    }

    /** scan */
    public void g(g_2 request, com.inuker.bluetooth.library.m.l.b response) {
        a();
        scanResponse = response;
        scanCallback = (device, rssi, scanRecord) -> handler.post(() -> {
            if (scanResponse == response) {
                response.a(new h_2(device, rssi, scanRecord));
            }
        });
        if (!b.adapter().startLeScan(scanCallback)) {
            scanCallback = null;
            log("scan could not start");
            response.b();
            return;
        }
        log("scan started for " + request.duration + " ms");
        response.d();
        handler.postDelayed(scanTimeUp, request.duration);
    }

    /** stop scan */
    public void a() {
        if (scanCallback != null) {
            endScan().b();
        }
    }

    private com.inuker.bluetooth.library.m.l.b endScan() {
        handler.removeCallbacks(scanTimeUp);
        b.adapter().stopLeScan(scanCallback);
        scanCallback = null;
        com.inuker.bluetooth.library.m.l.b response = scanResponse;
        scanResponse = null;
        log("scan ended");
        return response;
    }

    private Connection connection(String mac) {
        return connections.computeIfAbsent(mac, Connection::new);
    }

    /** connection status, as BluetoothProfile numbers it */
    public int j(String mac) {
        Connection connection = connections.get(mac);
        return connection == null ? BluetoothProfile.STATE_DISCONNECTED : connection.state;
    }

    /** connect */
    public void i(String mac, com.inuker.bluetooth.library.j.i.a options,
            Response<com.inuker.bluetooth.library.k.c> response) {
        Connection connection = connection(mac);
        if (connection.state == BluetoothProfile.STATE_CONNECTED) {
            handler.post(() -> response.a(0, connection.profile()));
            return;
        }
        connection.connectResponse = response;
        connection.options = options;
        connection.connectTries = 0;
        connection.discoverTries = 0;
        connection.connect();
    }

    /** add status listener */
    public void f(String mac, com.inuker.bluetooth.library.j.h.a listener) {
        List<com.inuker.bluetooth.library.j.h.a> listeners = connection(mac).listeners;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** remove status listener */
    public void c(String mac, com.inuker.bluetooth.library.j.h.a listener) {
        connection(mac).listeners.remove(listener);
    }

    /** disconnect */
    public void d(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.connectResponse = null;
            connection.close();
            connection.setState(BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** write */
    public void b(String mac, UUID service, UUID character, byte[] value, CodeResponse response) {
        Connection connection = connection(mac);
        BluetoothGattCharacteristic characteristic = connection.characteristic(service, character);
        if (characteristic == null) {
            handler.post(() -> response.a(FAILED));
            return;
        }
        // Requests go straight to the GATT here with no queue, while the library queues each
        // device's requests so that they run one at a time. Android allows only one pending GATT
        // operation, so a call made while another is in flight gets false and reports -1.
        connection.writes.put(character, response);
        characteristic.setValue(value);
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            connection.writes.remove(character);
            handler.post(() -> response.a(FAILED));
        }
    }

    /** notify */
    public void h(String mac, UUID service, UUID character, com.inuker.bluetooth.library.j.k.c response) {
        Connection connection = connection(mac);
        BluetoothGattCharacteristic characteristic = connection.characteristic(service, character);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            handler.post(() -> response.b(FAILED));
            return;
        }
        connection.notifies.put(character, response);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifies.remove(character);
            handler.post(() -> response.b(FAILED));
        }
    }

    /** read */
    public void e(String mac, UUID service, UUID character, Response<byte[]> response) {
        Connection connection = connection(mac);
        BluetoothGattCharacteristic characteristic = connection.characteristic(service, character);
        if (characteristic == null) {
            handler.post(() -> response.a(FAILED, null));
            return;
        }
        connection.reads.put(character, response);
        if (!connection.gatt.readCharacteristic(characteristic)) {
            connection.reads.remove(character);
            handler.post(() -> response.a(FAILED, null));
        }
    }

    /** One address's link: its GATT client, state, status listeners and pending requests. */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_DISCONNECTED;
        final List<com.inuker.bluetooth.library.j.h.a> listeners = new ArrayList<>();
        Response<com.inuker.bluetooth.library.k.c> connectResponse;
        com.inuker.bluetooth.library.j.i.a options;
        int connectTries;
        int discoverTries;
        final Runnable connectTimeUp = this::connectFailed;
        final Runnable discoverTimeUp = this::discoverFailed;
        final Map<UUID, CodeResponse> writes = new HashMap<>();
        final Map<UUID, Response<byte[]>> reads = new HashMap<>();
        final Map<UUID, com.inuker.bluetooth.library.j.k.c> notifies = new HashMap<>();

        Connection(String mac) {
            this.mac = mac;
        }

        com.inuker.bluetooth.library.k.c profile() {
            return new com.inuker.bluetooth.library.k.c(gatt.getServices());
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
            return gattService == null ? null : gattService.getCharacteristic(character);
        }

        void setState(int newState) {
            if (state == newState) {
                return;
            }
            state = newState;
            log(mac + " state " + newState);
            int status = newState == BluetoothProfile.STATE_CONNECTED ? STATUS_CONNECTED
                    : newState == BluetoothProfile.STATE_DISCONNECTED ? STATUS_DISCONNECTED : 0;
            if (status != 0) {
                for (com.inuker.bluetooth.library.j.h.a listener : new ArrayList<>(listeners)) {
                    listener.e(mac, status);
                }
            }
        }

        void connect() {
            log("connecting " + mac + ", try " + (connectTries + 1));
            setState(BluetoothProfile.STATE_CONNECTING);
            gatt = b.h(mac).connectGatt(context, false, this);
            handler.postDelayed(connectTimeUp, options.connectTimeout);
        }

        void close() {
            handler.removeCallbacks(connectTimeUp);
            handler.removeCallbacks(discoverTimeUp);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        void connectFailed() {
            close();
            if (connectTries++ < options.connectRetry) {
                connect();
            } else {
                connectDone(FAILED);
            }
        }

        void discover() {
            handler.postDelayed(discoverTimeUp, options.serviceDiscoverTimeout);
            if (!gatt.discoverServices()) {
                discoverFailed();
            }
        }

        void discoverFailed() {
            handler.removeCallbacks(discoverTimeUp);
            if (discoverTries++ < options.serviceDiscoverRetry) {
                discover();
            } else {
                close();
                connectDone(FAILED);
            }
        }

        void connectDone(int code) {
            Response<com.inuker.bluetooth.library.k.c> response = connectResponse;
            connectResponse = null;
            setState(code == 0 ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
            log("connect " + mac + " done: " + code);
            if (response != null) {
                response.a(code, code == 0 ? profile() : null);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
            handler.post(() -> {
                if (changed != gatt) {
                    return;
                }
                boolean up = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
                if (connectResponse == null) {
                    if (!up) {
                        close();
                        setState(BluetoothProfile.STATE_DISCONNECTED);
                    }
                } else if (up) {
                    handler.removeCallbacks(connectTimeUp);
                    discover();
                } else {
                    connectFailed();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt changed, int status) {
            handler.post(() -> {
                if (changed != gatt || connectResponse == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    handler.removeCallbacks(discoverTimeUp);
                    connectDone(0);
                } else {
                    discoverFailed();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt changed, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                CodeResponse response = writes.remove(characteristic.getUuid());
                if (response != null) {
                    // The raw GATT status is passed on here, and reads and notify set-up below do
                    // the same. The library reports 0 on success and its failure code -1 for any
                    // other status.
                    response.a(status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt changed, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(changed, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt changed, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            handler.post(() -> {
                Response<byte[]> response = reads.remove(characteristic.getUuid());
                if (response != null) {
                    response.a(status, value);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt changed, BluetoothGattDescriptor descriptor, int status) {
            UUID character = descriptor.getCharacteristic().getUuid();
            handler.post(() -> {
                com.inuker.bluetooth.library.j.k.c response = notifies.get(character);
                if (response == null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    notifies.remove(character);
                }
                response.b(status);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(changed, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic, byte[] value) {
            UUID service = characteristic.getService().getUuid();
            handler.post(() -> {
                com.inuker.bluetooth.library.j.k.c response = notifies.get(characteristic.getUuid());
                if (response != null) {
                    response.a(service, characteristic.getUuid(), value);
                }
            });
        }
    }
}
