// Stands in for the Bluetooth client library's listener of a device's (mac, status) (compiled name).
package com.inuker.bluetooth.library.l.i;

public interface d_2 {
    void e(String mac, int status);
}
