// Stands in for the Bluetooth client library's notify response (compiled name).
package com.inuker.bluetooth.library.j.k;

import java.util.UUID;

public interface c {
    /** each notification */
    void a(UUID service, UUID character, byte[] value);

    /** once, when notifying is set up */
    void b(int code);
}
