// Stands in for the Bluetooth client library's response of a code alone (a write's).
package com.inuker.bluetooth.library.j.k;

public interface CodeResponse {
    void a(int code);
}
