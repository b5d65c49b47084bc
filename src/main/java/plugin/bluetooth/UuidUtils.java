/*
 * Turns the UUID bytes of an advertisement into a ParcelUuid. A 2- or 4-byte short UUID is read
 * little-endian and added into the high 32 bits of the base UUID. Sixteen bytes are read as two
 * little-endian longs, the low half first.
 */
package plugin.bluetooth;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * UUIDs as an advertisement carries them: little-endian, 16- and 32-bit ones inside the Bluetooth
 * base UUID 0000xxxx-0000-1000-8000-00805F9B34FB.
 */
public final class UuidUtils {

    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

    public static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
        if (uuidBytes == null) {
            throw new IllegalArgumentException("uuidBytes cannot be null");
        }
        ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
        switch (uuidBytes.length) {
            case 2:
                // The mask keeps the value unsigned. Bytes 0xFF, 0xFF read as the short -1, which
                // the mask turns into 0xFFFF rather than a negative long that would spill into the
                // upper bits.
                return fromShortUuid(buffer.getShort() & 0xFFFFL);
            case 4:
                return fromShortUuid(buffer.getInt() & 0xFFFFFFFFL);
            case 16:
                long lsb = buffer.getLong();
                long msb = buffer.getLong();
                return new ParcelUuid(new UUID(msb, lsb));
            default:
                throw new IllegalArgumentException("uuidBytes length invalid - " + uuidBytes.length);
        }
    }

    private static ParcelUuid fromShortUuid(long shortUuid) {
        return new ParcelUuid(new UUID(BASE_UUID.getMostSignificantBits() + (shortUuid << 32),
                BASE_UUID.getLeastSignificantBits()));
    }
}
