/*
 * Builds advertisement bytes by hand and checks what the parser makes of them, under Robolectric
 * so that ParcelUuid can run on a plain JVM. The cases cover every field type in one record, the
 * little-endian reading of 2-, 4- and 16-byte UUIDs, and a field that overruns the data.
 */
package plugin.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.ParcelUuid;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanRecordTest {

    /**
     * Keeps the low eight bits of each int, so 0xF4 becomes -12, and char literals such as 'T'
     * pass as their codes without casts.
     */
    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void parseReadsEachFieldKindAndStopsAtZeroLength() {
        // Each field is a length byte, which counts the type byte and the data, then the type,
        // then the data. The zero length stops parsing, so the trailing 0xFF bytes add no second
        // manufacturer entry.
        ScanRecord record = ScanRecord.parse(bytes(
                0x02, 0x01, 0x06,                               // flags
                0x05, 0x03, 0x0D, 0x18, 0x0F, 0x18,             // 16-bit UUIDs
                0x05, 0x05, 0x78, 0x56, 0x34, 0x12,             // 32-bit UUID
                0x05, 0x09, 'T', 'e', 's', 't',                 // local name
                0x02, 0x0A, 0xF4,                               // TX power
                0x05, 0xFF, 0x4C, 0x00, 0x0A, 0xFF,             // manufacturer 0x004C
                0x04, 0x16, 0x0D, 0x18, 0x55,                   // service data
                0x00, 0xFF, 0xFF));                             // zero length, then nothing read
        assertEquals(List.of(ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("12345678-0000-1000-8000-00805f9b34fb")), record.getServiceUuids());
        assertEquals(1, record.getManufacturerData().size());
        // The first two data bytes, 0x4C 0x00, read little-endian as 0x004C, give the key 76. The
        // remaining two bytes are the value.
        assertArrayEquals(bytes(0x0A, 0xFF), record.getManufacturerData().get(76));
        assertEquals("ScanRecord [mAdvertiseFlags=6, mServiceUuids=" + record.getServiceUuids()
                + ", mTxPowerLevel=-12, mDeviceName=Test]", record.toString());
    }

    @Test
    public void uuidsOfEachSizeAreLittleEndian() {
        // The bytes 0x0D 0x18 reverse to 0x180D, which is placed into the base UUID; the 16-byte
        // array is reversed whole.
        assertEquals("0000180d-0000-1000-8000-00805f9b34fb", UuidUtils.parseUuidFrom(bytes(0x0D, 0x18)).toString());
        assertEquals("12345678-0000-1000-8000-00805f9b34fb",
                UuidUtils.parseUuidFrom(bytes(0x78, 0x56, 0x34, 0x12)).toString());
        assertEquals("00112233-4455-6677-8899-aabbccddeeff", UuidUtils.parseUuidFrom(bytes(
                0xFF, 0xEE, 0xDD, 0xCC, 0xBB, 0xAA, 0x99, 0x88, 0x77, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 0x00)).toString());
        assertThrows(IllegalArgumentException.class, () -> UuidUtils.parseUuidFrom(bytes(1, 2, 3)));
        ScanRecord record = ScanRecord.parse(bytes(0x11, 0x07, 0xFF, 0xEE, 0xDD, 0xCC, 0xBB, 0xAA, 0x99, 0x88,
                0x77, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 0x00));
        assertEquals(List.of(ParcelUuid.fromString("00112233-4455-6677-8899-aabbccddeeff")), record.getServiceUuids());
    }

    @Test
    public void malformedRecordGivesTheEmptyRecord() {
        // The second field claims 9 bytes but only 4 follow, and the test expects every field to
        // be unset, even the sound flags field before it.
        ScanRecord record = ScanRecord.parse(bytes(0x02, 0x01, 0x06, 0x09, 0xFF, 0x4C, 0x00, 0x01));
        assertNull(record.getServiceUuids());
        assertNull(record.getManufacturerData());
        // Unset flags read -1, and an unset TX power reads Integer.MIN_VALUE.
        assertEquals("ScanRecord [mAdvertiseFlags=-1, mServiceUuids=null, mTxPowerLevel=-2147483648, mDeviceName=null]",
                record.toString());
        // A sound record with no UUID field also gives null rather than an empty list.
        assertNull(ScanRecord.parse(bytes(0x02, 0x01, 0x06)).getServiceUuids());
    }
}
