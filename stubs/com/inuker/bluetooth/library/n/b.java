// Stands in for the Bluetooth client library's Bluetooth utilities (compiled name), through
// android.bluetooth and the context that the client was made with.
package com.inuker.bluetooth.library.n;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class b {
    static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    static BluetoothManager manager() {
        return context.getSystemService(BluetoothManager.class);
    }

    public static BluetoothAdapter adapter() {
        return manager().getAdapter();
    }

    /** bonded devices */
    public static Set<BluetoothDevice> d() {
        BluetoothAdapter adapter = adapter();
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        return devices == null ? Collections.emptySet() : devices;
    }

    /** the remote device of an address */
    public static BluetoothDevice h(String mac) {
        BluetoothAdapter adapter = adapter();
        return adapter == null ? null : adapter.getRemoteDevice(mac);
    }

    /** connected BLE devices */
    public static List<BluetoothDevice> f() {
        return manager().getConnectedDevices(BluetoothProfile.GATT);
    }
}
