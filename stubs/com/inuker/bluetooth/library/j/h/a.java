// Stands in for the Bluetooth client library's connection-status listener (compiled name): told 16
// when the link comes up and 32 when it goes down.
package com.inuker.bluetooth.library.j.h;

import com.inuker.bluetooth.library.l.i.d_2;

public interface a extends d_2 {
}
