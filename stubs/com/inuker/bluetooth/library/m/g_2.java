// Stands in for the Bluetooth client library's scan request (compiled name): a BLE scan of a set
// duration. The library is not served.
package com.inuker.bluetooth.library.m;

public class g_2 {
    public final int duration;

    g_2(int duration) {
        this.duration = duration;
    }

    /** builder */
    public static class b {
        private int duration;

        /** scan BLE devices for ms */
        public b b(int ms) {
            duration = ms;
            return this;
        }

        /** build */
        public g_2 a() {
            return new g_2(duration);
        }
    }
}
