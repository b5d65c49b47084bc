// Stands in for the Bluetooth client library's GATT profile of a connected device (compiled name).
package com.inuker.bluetooth.library.k;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public class c {
    public final List<BluetoothGattService> services;

    public c(List<BluetoothGattService> services) {
        this.services = services;
    }
}
