// Stands in for the Bluetooth client library's log (compiled name): a is the log switch.
package com.inuker.bluetooth.library.n;

import android.util.Log;

public final class a {
    public static boolean a;

    public static void log(String message) {
        if (a) {
            Log.i("BluetoothClient", message);
        }
    }
}
