// Stands in for the Bluetooth client library's scan response (compiled name).
package com.inuker.bluetooth.library.m.l;

import com.inuker.bluetooth.library.m.h_2;

public interface b {
    /** device found */
    void a(h_2 device);

    /** canceled */
    void b();

    /** stopped: the scan's time ran out */
    void c();

    /** started */
    void d();
}
