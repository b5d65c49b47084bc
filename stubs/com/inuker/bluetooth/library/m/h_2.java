// Stands in for the Bluetooth client library's scan result (compiled name).
package com.inuker.bluetooth.library.m;

import android.bluetooth.BluetoothDevice;

public class h_2 {
    public final BluetoothDevice a;
    /** rssi */
    public final int b;
    /** the raw advertisement */
    public final byte[] c;

    public h_2(BluetoothDevice device, int rssi, byte[] scanRecord) {
        a = device;
        b = rssi;
        c = scanRecord;
    }
}
