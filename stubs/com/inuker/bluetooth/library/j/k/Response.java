// Stands in for the Bluetooth client library's response of a code and its data (a connect's, a read's).
package com.inuker.bluetooth.library.j.k;

public interface Response<T> {
    void a(int code, T data);
}
