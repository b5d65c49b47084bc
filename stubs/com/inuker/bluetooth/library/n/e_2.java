// Stands in for the Bluetooth client library's text utilities (compiled name).
package com.inuker.bluetooth.library.n;

public final class e_2 {
    /** true when the text is not empty */
    public static boolean b(String text) {
        return text != null && !text.isEmpty();
    }
}
